package com.belnorex.community.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.R;
import com.belnorex.community.util.SSL;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;

// Background tasks that call the web service and pass their results to a shared callback listener.
public class WSRequest {
    private static OnCallbackListener listener;

    /**
     * Get user name
     */
    public static class GetLoginName extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        final String METHOD_NAME = "GetLoginName"; //Web method name

        public GetLoginName(Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject Request = new SoapObject("https://service.example", METHOD_NAME); // Set the namespace and method name

            PropertyInfo param1 = new PropertyInfo();
            param1.setNamespace("https://service.example");
            param1.setName("cultureInfoCode");
            param1.setType(PropertyInfo.STRING_CLASS);
            param1.setValue("EN");
            Request.addProperty(param1);

            PropertyInfo param2 = new PropertyInfo();
            param2.setNamespace("https://service.example");
            param2.setName("authenticationToken");
            param2.setType(PropertyInfo.STRING_CLASS);
            param2.setValue(authToken);
            Request.addProperty(param2);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", 25000);

            // Accepting invalid certificates
            try {
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            //Request information
            try {
                Http.call("https://service.example/" + METHOD_NAME, soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    /**
     * Get total property count
     */
    public static class GetTotalPropertyCount extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        final String METHOD_NAME = "GetTotalPropertyCount"; //Web method name

        public GetTotalPropertyCount(Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject Request = new SoapObject("https://service.example", METHOD_NAME); // Set the namespace and method name

            PropertyInfo param1 = new PropertyInfo();
            param1.setNamespace("https://service.example");
            param1.setName("cultureInfoCode");
            param1.setType(PropertyInfo.STRING_CLASS);
            param1.setValue("EN");
            Request.addProperty(param1);

            PropertyInfo param2 = new PropertyInfo();
            param2.setNamespace("https://service.example");
            param2.setName("authenticationToken");
            param2.setType(PropertyInfo.STRING_CLASS);
            param2.setValue(authToken);
            Request.addProperty(param2);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", 25000);

            // Accepting invalid certificates
            try {
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            //Request information
            try {
                Http.call("https://service.example/" + METHOD_NAME, soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    /**
     * Change default property for active user
     */
    public static class ChangeDefaultProperty extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        Integer propID;
        Long unitID;
        final String METHOD_NAME = "ChangeDefaultProperty"; //Web method name

        public ChangeDefaultProperty(Context context, String authToken, int propID, long unitID) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject Request = new SoapObject("https://service.example", METHOD_NAME); // Set the namespace and method name

            PropertyInfo param1 = new PropertyInfo();
            param1.setNamespace("https://service.example");
            param1.setName("cultureInfoCode");
            param1.setType(PropertyInfo.STRING_CLASS);
            param1.setValue("EN");
            Request.addProperty(param1);

            PropertyInfo param2 = new PropertyInfo();
            param2.setNamespace("https://service.example");
            param2.setName("authenticationToken");
            param2.setType(PropertyInfo.STRING_CLASS);
            param2.setValue(authToken);
            Request.addProperty(param2);

            PropertyInfo param3 = new PropertyInfo();
            param3.setNamespace("https://service.example");
            param3.setName("propID");
            param3.setType(PropertyInfo.LONG_CLASS);
            param3.setValue(propID);
            Request.addProperty(param3);

            PropertyInfo param4 = new PropertyInfo();
            param4.setNamespace("https://service.example");
            param4.setName("unitID");
            param4.setType(PropertyInfo.LONG_CLASS);
            param4.setValue(unitID);
            Request.addProperty(param4);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", 25000);

            // Accepting invalid certificates
            try {
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            //Request information
            try {
                Http.call("https://service.example/" + METHOD_NAME, soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    /**
     * Get default Property of visitor
     */
    public static class GetDefaultProperty extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        final String METHOD_NAME = "GetDefaultProperty"; //Web method name

        public GetDefaultProperty(Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject Request = new SoapObject("https://service.example", METHOD_NAME); // Set the namespace and method name

            PropertyInfo param1 = new PropertyInfo();
            param1.setNamespace("https://service.example");
            param1.setName("cultureInfoCode");
            param1.setType(PropertyInfo.STRING_CLASS);
            param1.setValue("EN");
            Request.addProperty(param1);

            PropertyInfo param2 = new PropertyInfo();
            param2.setNamespace("https://service.example");
            param2.setName("authenticationToken");
            param2.setType(PropertyInfo.STRING_CLASS);
            param2.setValue(authToken);
            Request.addProperty(param2);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", 25000);

            // Accepting invalid certificates
            try {
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            //Request information
            try {
                Http.call("https://service.example/" + METHOD_NAME, soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    //Change new password
    public static class ChangePassword extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        String newPassword;
        final String METHOD_NAME = "ChangePassword"; //Web method name

        public ChangePassword(Context context, String authToken, String newPassword) {
            this.context = context;
            this.authToken = authToken;
            this.newPassword = newPassword;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject Request = new SoapObject("https://service.example", METHOD_NAME); // Set the namespace and method name

            PropertyInfo param1 = new PropertyInfo();
            param1.setNamespace("https://service.example");
            param1.setName("cultureInfoCode");
            param1.setType(PropertyInfo.STRING_CLASS);
            param1.setValue("EN");
            Request.addProperty(param1);

            PropertyInfo param2 = new PropertyInfo();
            param2.setNamespace("https://service.example");
            param2.setName("authenticationToken");
            param2.setType(PropertyInfo.STRING_CLASS);
            param2.setValue(authToken);
            Request.addProperty(param2);

            PropertyInfo param3 = new PropertyInfo();
            param3.setNamespace("https://service.example");
            param3.setName("newPassword");
            param3.setType(PropertyInfo.STRING_CLASS);
            param3.setValue(newPassword);
            Request.addProperty(param3);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", 25000);

            // Accepting invalid certificates
            try {
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            //Request information
            try {
                Http.call("https://service.example/" + METHOD_NAME, soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    //Update invitation status.
    public static class UpdateInviteStatus extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        Long visitorRunID;
        Integer status;
        final String METHOD_NAME = "UpdateInviteStatus"; //Web method name

        public UpdateInviteStatus(Context context, String authToken, Long visitorRunID, Integer status) {
            this.context = context;
            this.authToken = authToken;
            this.visitorRunID = visitorRunID;
            this.status = status;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject Request = new SoapObject("https://service.example", METHOD_NAME); // Set the namespace and method name

            PropertyInfo param1 = new PropertyInfo();
            param1.setNamespace("https://service.example");
            param1.setName("cultureInfoCode");
            param1.setType(PropertyInfo.STRING_CLASS);
            param1.setValue("EN");
            Request.addProperty(param1);

            PropertyInfo param2 = new PropertyInfo();
            param2.setNamespace("https://service.example");
            param2.setName("authenticationToken");
            param2.setType(PropertyInfo.STRING_CLASS);
            param2.setValue(authToken);
            Request.addProperty(param2);

            PropertyInfo param3 = new PropertyInfo();
            param3.setNamespace("https://service.example");
            param3.setName("visitorRunID");
            param3.setType(PropertyInfo.LONG_CLASS);
            param3.setValue(visitorRunID);
            Request.addProperty(param3);

            PropertyInfo param4 = new PropertyInfo();
            param4.setNamespace("https://service.example");
            param4.setName("status");
            param4.setType(PropertyInfo.INTEGER_CLASS);
            param4.setValue(status);
            Request.addProperty(param4);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", 25000);

            // Accepting invalid certificates
            try {
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            //Request information
            try {
                Http.call("https://service.example/" + METHOD_NAME, soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    //Get Face Image
    public static class GetFace extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        Long visitorRunID;
        final String METHOD_NAME = "GetFace"; //Web method name

        public GetFace(Context context, String authToken, Long visitorRunID) {
            this.context = context;
            this.authToken = authToken;
            this.visitorRunID = visitorRunID;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject Request = new SoapObject("https://service.example", METHOD_NAME); // Set the namespace and method name

            PropertyInfo param1 = new PropertyInfo();
            param1.setNamespace("https://service.example");
            param1.setName("cultureInfoCode");
            param1.setType(PropertyInfo.STRING_CLASS);
            param1.setValue("EN");
            Request.addProperty(param1);

            PropertyInfo param2 = new PropertyInfo();
            param2.setNamespace("https://service.example");
            param2.setName("authenticationToken");
            param2.setType(PropertyInfo.STRING_CLASS);
            param2.setValue(authToken);
            Request.addProperty(param2);

            PropertyInfo param3 = new PropertyInfo();
            param3.setNamespace("https://service.example");
            param3.setName("visitorRunID");
            param3.setType(PropertyInfo.INTEGER_CLASS);
            param3.setValue(visitorRunID);
            Request.addProperty(param3);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", 25000);

            // Accepting invalid certificates
            try {
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            //Request information
            try {
                Http.call("https://service.example/" + METHOD_NAME, soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getPrimitiveProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }
}
