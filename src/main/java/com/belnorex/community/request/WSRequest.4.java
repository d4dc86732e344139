package com.belnorex.community.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.R;
import com.belnorex.community.util.SSL;
import com.belnorex.community.util.model.Invoice;
import com.belnorex.community.util.model.InvoiceItem;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;

public class WSRequest {
    private static OnCallbackListener listener;

    public static class AddUnitMember extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "AddUnitMember";
        Context context;
        String authToken;
        Integer propID;
        Long unitID;
        String ownerName;
        String loginEmail;
        String mobileNo;
        String relation;
        Boolean status;

        public AddUnitMember(final Context context, final String authToken, final Integer propID, final Long unitID, final String ownerName, final String loginEmail, final String mobileNo, final String relation, final Boolean status) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
            this.ownerName = ownerName;
            this.loginEmail = loginEmail;
            this.mobileNo = mobileNo;
            this.relation = relation;
            this.status = status;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            // Initialize request
            SoapObject request = new SoapObject("https://vc-namespace.example", METHOD_NAME);

            PropertyInfo info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("cultureInfoCode");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue("EN");
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("authenticationToken");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue(authToken);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("propID");
            info.setType(PropertyInfo.INTEGER_CLASS);
            info.setValue(propID);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("unitID");
            info.setType(PropertyInfo.LONG_CLASS);
            info.setValue(unitID);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("ownerName");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue(ownerName);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("loginEmail");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue(loginEmail);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("mobileNo");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue(mobileNo);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("relation");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue(relation);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("status");
            info.setType(PropertyInfo.BOOLEAN_CLASS);
            info.setValue(status);
            request.addProperty(info);

            // Initialize envelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);

            // Initialize client transport and allow all ssl
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                Object response = soapEnvelope.getResponse();
                SoapObject result = (SoapObject)response;

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                if(result.hasProperty("ReturnData")) {
                    output.ReturnData = result.getPrimitiveProperty("ReturnData");
                }

                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }

    public static class GetInvoiceDetail extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "GetInvoiceDetail";
        Context context;
        String authToken;
        Long invID;

        public GetInvoiceDetail(final Context context, final String authToken, final Long invID) {
            this.context = context;
            this.authToken = authToken;
            this.invID = invID;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            // Initialize request
            SoapObject request = new SoapObject("https://vc-namespace.example", METHOD_NAME);

            PropertyInfo info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("cultureInfoCode");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue("EN");
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("authenticationToken");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue(authToken);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("invID");
            info.setType(PropertyInfo.LONG_CLASS);
            info.setValue(invID);
            request.addProperty(info);

            // Initialize envelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);

            // Initialize client transport and allow all ssl
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                Object response = soapEnvelope.getResponse();
                SoapObject result = (SoapObject)response;

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                if(result.hasProperty("Invoice")) {
                    SoapObject object = (SoapObject) result.getProperty("Invoice");

                    Long inv_RunID = Long.valueOf(object.getPrimitiveProperty("Inv_RunID").toString());
                    Integer propID = Integer.valueOf(object.getPrimitiveProperty("PropID").toString());
                    Long unitID = Long.valueOf(object.getPrimitiveProperty("UnitID").toString());
                    String invoiceNo = object.getPrimitiveProperty("InvoiceNo").toString();
                    String invoiceName = object.getPrimitiveProperty("InvoiceName").toString();
                    String description = object.getPrimitiveProperty("Description").toString();
                    Double amount = Double.valueOf(object.getPrimitiveProperty("Amount").toString());
                    Double outstandingAmount = Double.valueOf(object.getPrimitiveProperty("OutstandingAmount").toString());
                    Integer paidStatus = Integer.valueOf(object.getPrimitiveProperty("PaidStatus").toString());
                    Long dueDate = Long.valueOf(object.getPrimitiveProperty("DueDate").toString());
                    Long issueDate = Long.valueOf(object.getPrimitiveProperty("IssueDate").toString());

                    Invoice invoice = new Invoice();
                    invoice.setInvRunID(inv_RunID);
                    invoice.setPropID(propID);
                    invoice.setUnitNo(unitID);
                    invoice.setInvoiceNo(invoiceNo);
                    invoice.setInvName(invoiceName);
                    invoice.setDescription(description);
                    invoice.setAmount(amount);
                    invoice.setOutstandingAmount(outstandingAmount);
                    invoice.setPaidStatus(paidStatus);
                    invoice.setDueDate(dueDate);
                    invoice.setIssueDate(issueDate);

                    if(object.hasProperty("LstInvoiceItem")) {
                        ArrayList<InvoiceItem> lstInvoiceItem = new ArrayList<>();
                        SoapObject lstInvoiceItemSoap = (SoapObject) object.getProperty("LstInvoiceItem");
                        for(int i = 0; i < lstInvoiceItemSoap.getPropertyCount(); i++) {
                            SoapObject invoiceItem = (SoapObject) lstInvoiceItemSoap.getProperty(i);
                            String itemCode = invoiceItem.getPrimitiveProperty("ItemCode").toString();
                            String description2 = invoiceItem.getPrimitiveProperty("Description").toString();
                            Double unitPrice = Double.valueOf(invoiceItem.getPrimitiveProperty("UnitPrice").toString());
                            Boolean flatRate = Boolean.valueOf(invoiceItem.getPrimitiveProperty("FlatRate").toString());
                            Integer quantity = Integer.valueOf(invoiceItem.getPrimitiveProperty("Quantity").toString());
                            Double subTotal = Double.valueOf(invoiceItem.getPrimitiveProperty("SubTotal").toString());

                            InvoiceItem item = new InvoiceItem();
                            item.setItemCode(itemCode);
                            item.setDescription(description2);
                            item.setUnitPrice(unitPrice);
                            item.setFlatRate(flatRate);
                            item.setQuantity(quantity);
                            item.setSubTotal(subTotal);

                            lstInvoiceItem.add(item);
                        }

                        invoice.setLstInvoiceItem(lstInvoiceItem);
                    }

                    output.Invoice = invoice;
                }

                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }

    public static class GetInvoiceList extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "GetInvoiceList";
        Context context;
        String authToken;
        Long unitID;

        public GetInvoiceList(Context context, String authToken, Long unitID) {
            this.context = context;
            this.authToken = authToken;
            this.unitID = unitID;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            // Initialize request
            SoapObject request = new SoapObject("https://vc-namespace.example", METHOD_NAME);

            PropertyInfo info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("cultureInfoCode");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue("EN");
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("authenticationToken");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue(authToken);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("unitID");
            info.setType(PropertyInfo.LONG_CLASS);
            info.setValue(unitID);
            request.addProperty(info);

            // Initialize envelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);

            // Initialize client transport and allow all ssl
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                Object response = soapEnvelope.getResponse();
                SoapObject result = (SoapObject)response;

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                if(result.hasProperty("InvoiceList")) {
                    ArrayList<Invoice> lstInvoice = new ArrayList<>();
                    SoapObject lstInvoiceSoap = (SoapObject)result.getProperty("InvoiceList");
                    for(int i = 0; i < lstInvoiceSoap.getPropertyCount(); i++) {
                        SoapObject invoiceSoap = (SoapObject) lstInvoiceSoap.getProperty(i);

                        Long inv_RunID = Long.valueOf(invoiceSoap.getPrimitiveProperty("Inv_RunID").toString());
                        String invoiceNo = invoiceSoap.getPrimitiveProperty("InvoiceNo").toString();
                        String invoiceName = invoiceSoap.getPrimitiveProperty("InvoiceName").toString();
                        Double amount = Double.valueOf(invoiceSoap.getPrimitiveProperty("Amount").toString());
                        Integer paidStatus = Integer.valueOf(invoiceSoap.getPrimitiveProperty("PaidStatus").toString());
                        Long dueDate = Long.valueOf(invoiceSoap.getPrimitiveProperty("DueDate").toString());
                        Double outstandingAmount = Double.valueOf(invoiceSoap.getPrimitiveProperty("OutstandingAmount").toString());
                        Long issueDate = Long.valueOf(invoiceSoap.getPrimitiveProperty("IssueDate").toString());

                        Invoice invoice = new Invoice();
                        invoice.setInvRunID(inv_RunID);
                        invoice.setInvoiceNo(invoiceNo);
                        invoice.setInvName(invoiceName);
                        invoice.setAmount(amount);
                        invoice.setPaidStatus(paidStatus);
                        invoice.setDueDate(dueDate);
                        invoice.setOutstandingAmount(outstandingAmount);
                        invoice.setIssueDate(issueDate);

                        lstInvoice.add(invoice);
                    }
                    output.InvoiceList = lstInvoice;
                }

                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }

    public static class CancelBooking extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "CancelBooking";
        Context context;
        String authToken;
        Integer bookID;

        public CancelBooking(Context context, String authToken, Integer bookID) {
            this.context = context;
            this.authToken = authToken;
            this.bookID = bookID;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            // Initialize request
            SoapObject request = new SoapObject("https://vc-namespace.example", METHOD_NAME);

            PropertyInfo info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("cultureInfoCode");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue("EN");
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("authenticationToken");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue(authToken);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("bookingID");
            info.setType(PropertyInfo.INTEGER_CLASS);
            info.setValue(bookID);
            request.addProperty(info);

            // Initialize envelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);

            // Initialize client transport and allow all ssl
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                Object response = soapEnvelope.getResponse();
                SoapObject result = (SoapObject)response;

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());
                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }

    public static class AddBooking extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "AddBooking";
        Context context;
        String authToken;
        Integer propID;
        Long unitID;
        Integer facilityID;
        Long bookingDate;

        public AddBooking(Context context, String authToken, Integer propID, Long unitID, Integer facilityID, Long bookingDate) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
            this.facilityID = facilityID;
            this.bookingDate = bookingDate;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            // Initialize request
            SoapObject request = new SoapObject("https://vc-namespace.example", METHOD_NAME);

            PropertyInfo info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("cultureInfoCode");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue("EN");
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("authenticationToken");
            info.setType(PropertyInfo.STRING_CLASS);
            info.setValue(authToken);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("propID");
            info.setType(PropertyInfo.INTEGER_CLASS);
            info.setValue(propID);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("unitID");
            info.setType(PropertyInfo.LONG_CLASS);
            info.setValue(unitID);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("facilityID");
            info.setType(PropertyInfo.INTEGER_CLASS);
            info.setValue(facilityID);
            request.addProperty(info);

            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("bookingDate");
            info.setType(PropertyInfo.LONG_CLASS);
            info.setValue(bookingDate);
            request.addProperty(info);

            // Initialize envelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);

            // Initialize client transport and allow all ssl
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                Object response = soapEnvelope.getResponse();
                SoapObject result = (SoapObject)response;

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                if(result.hasProperty("ReturnData")) {
                    output.ReturnData = result.getPrimitiveProperty("ReturnData");
                }

                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }
}
