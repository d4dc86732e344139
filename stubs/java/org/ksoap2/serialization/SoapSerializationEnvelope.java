// Stand-in for the ksoap2 library (not served by any registry), written from the app's calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    // Always true in effect: no xsi:type is written.
    public boolean implicitTypes;

    private SoapObject bodyOut;
    private Object response;

    // Only SOAP 1.1 (VER10) is written.
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    public Object getResponse() {
        return response;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>")
                .append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo property : bodyOut.properties) {
            // Names are trimmed here, so a padded name such as " userID" goes out as "userID",
            // while ksoap2 writes a property's name as it was given.
            String name = property.name.trim();
            if (property.value == null) {
                xml.append('<').append(name).append("/>");
            } else {
                xml.append('<').append(name).append('>').append(escape(property.value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void parse(InputStream in) throws IOException {
        Element envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply", e);
        }
        Element body = firstChild(envelope);
        while (body != null && !"Body".equals(body.getLocalName())) {
            body = nextSibling(body);
        }
        Element methodResponse = body == null ? null : firstChild(body);
        if (methodResponse == null) {
            throw new IOException("SOAP reply without a body");
        }
        // This stub throws a SOAP fault from parse as a plain IOException carrying the faultstring
        // text, while ksoap2 keeps the fault as the parsed body and throws it as a SoapFault from
        // getResponse.
        if ("Fault".equals(methodResponse.getLocalName())) {
            Element faultString = firstChild(methodResponse);
            while (faultString != null && !"faultstring".equals(faultString.getLocalName())) {
                faultString = nextSibling(faultString);
            }
            throw new IOException("SOAP fault: " + (faultString == null ? methodResponse : faultString).getTextContent());
        }
        Element result = firstChild(methodResponse);
        response = result == null ? null : convert(result);
    }

    private static Object convert(Element element) {
        Element child = firstChild(element);
        if (child == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = nextSibling(child)) {
            PropertyInfo property = new PropertyInfo();
            property.setName(child.getLocalName());
            property.setValue(convert(child));
            object.addProperty(property);
        }
        return object;
    }

    private static Element firstChild(Element element) {
        Node node = element.getFirstChild();
        while (node != null && !(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static Element nextSibling(Element element) {
        Node node = element.getNextSibling();
        while (node != null && !(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
