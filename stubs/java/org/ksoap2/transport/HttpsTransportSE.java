// Stand-in for the ksoap2 library (not served by any registry), written from the app's calls.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsTransportSE extends HttpTransportSE {

    private final String url;
    private final int timeout;
    private final HttpsServiceConnectionSE connection = new HttpsServiceConnectionSE();

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.url = "https://" + host + ":" + port + file;
        this.timeout = timeout;
    }

    @Override
    public ServiceConnection getServiceConnection() {
        return connection;
    }

    @Override
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        HttpsURLConnection http = (HttpsURLConnection) new URL(url).openConnection();
        if (connection.sslSocketFactory != null) {
            http.setSSLSocketFactory(connection.sslSocketFactory);
        }
        http.setConnectTimeout(timeout);
        http.setReadTimeout(timeout);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // This stub wraps the action in quotes, while ksoap2 sends the action as given. This stub
        // also leaves out the User-Agent, "Connection: close" and "Accept-Encoding: gzip" headers
        // that ksoap2 sets.
        http.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try {
            try (OutputStream out = http.getOutputStream()) {
                envelope.write(out);
            }
            int code = http.getResponseCode();
            if (code != HttpsURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + http.getResponseMessage() + " from " + url);
            }
            try (InputStream in = http.getInputStream()) {
                envelope.parse(in);
            }
        } finally {
            http.disconnect();
        }
    }
}
