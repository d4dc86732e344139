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

public class WSRequest {

    private static OnCallbackListener listener;

    public interface OnCallbackListener {
        public void onCallback(WSOutput result);
    }

    // ================= GetToken =================
    public static class GetToken extends AsyncTask<Object, Object, WSOutput> {

        Context context;
        String email;
        String pass;

        final String METHOD_NAME = "GetToken";

        public GetToken(Context context, String email, String pass) {
            this.context = context;
            this.email = email;
            this.pass = pass;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            PropertyInfo info2 = new PropertyInfo();
            info2.setNamespace("https://soap-ns.example");
            info2.setName("loginId");
            info2.setType(PropertyInfo.STRING_CLASS);
            info2.setValue(email);
            request.addProperty(info2);

            PropertyInfo info3 = new PropertyInfo();
            info3.setNamespace("https://soap-ns.example");
            info3.setName("password");
            info3.setType(PropertyInfo.STRING_CLASS);
            info3.setValue(pass);
            request.addProperty(info3);

            PropertyInfo info4 = new PropertyInfo();
            info4.setNamespace("https://soap-ns.example");
            info4.setName("isMobileApp");
            info4.setType(PropertyInfo.BOOLEAN_CLASS);
            info4.setValue("1");
            request.addProperty(info4);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-ns.example" + "/" + METHOD_NAME, envelope);

                SoapObject result = (SoapObject) envelope.getResponse();

                WSOutput response = new WSOutput();
                response.MethodName = METHOD_NAME;
                response.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                if (result.hasProperty("ReturnData")) {
                    response.ReturnData = result.getProperty("ReturnData");
                }

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= GetFacebookToken =================
    public static class GetFacebookToken extends AsyncTask<Object, Object, WSOutput> {

        Context context;
        String fbAccessToken;
        String pictureUri;
        String first_name, last_name;
        String email, gender, birthday;

        final String METHOD_NAME = "GetFacebookLoginToken";

        public GetFacebookToken(Context context, String fbAccessToken, String pictureUri, String first_name, String last_name, String email, String gender, String birthday) {
            this.context = context;
            this.fbAccessToken = fbAccessToken;
            this.pictureUri = pictureUri;
            this.first_name = first_name;
            this.last_name = last_name;
            this.email = email;
            this.gender = gender;
            this.birthday = birthday;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            PropertyInfo info2 = new PropertyInfo();
            info2.setNamespace("https://soap-ns.example");
            info2.setName("isMobileApp");
            info2.setType(PropertyInfo.BOOLEAN_CLASS);
            info2.setValue("1");
            request.addProperty(info2);

            PropertyInfo info3 = new PropertyInfo();
            info3.setNamespace("https://soap-ns.example");
            info3.setName("fbAccessToken");
            info3.setType(PropertyInfo.STRING_CLASS);
            info3.setValue(fbAccessToken);
            request.addProperty(info3);

            PropertyInfo info4 = new PropertyInfo();
            info4.setNamespace("https://soap-ns.example");
            info4.setName("pictureUri");
            info4.setType(PropertyInfo.STRING_CLASS);
            info4.setValue(pictureUri);
            request.addProperty(info4);

            PropertyInfo info5 = new PropertyInfo();
            info5.setNamespace("https://soap-ns.example");
            info5.setName("first_name");
            info5.setType(PropertyInfo.STRING_CLASS);
            info5.setValue(first_name);
            request.addProperty(info5);

            PropertyInfo info6 = new PropertyInfo();
            info6.setNamespace("https://soap-ns.example");
            info6.setName("last_name");
            info6.setType(PropertyInfo.STRING_CLASS);
            info6.setValue(last_name);
            request.addProperty(info6);

            PropertyInfo info7 = new PropertyInfo();
            info7.setNamespace("https://soap-ns.example");
            info7.setName("email");
            info7.setType(PropertyInfo.STRING_CLASS);
            info7.setValue(email);
            request.addProperty(info7);

            PropertyInfo info8 = new PropertyInfo();
            info8.setNamespace("https://soap-ns.example");
            info8.setName("gender");
            info8.setType(PropertyInfo.STRING_CLASS);
            info8.setValue(gender);
            request.addProperty(info8);

            PropertyInfo info9 = new PropertyInfo();
            info9.setNamespace("https://soap-ns.example");
            info9.setName("birthday");
            info9.setType(PropertyInfo.STRING_CLASS);
            info9.setValue(birthday);
            request.addProperty(info9);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-ns.example" + "/" + METHOD_NAME, envelope);

                SoapObject result = (SoapObject) envelope.getResponse();

                WSOutput response = new WSOutput();

                response.MethodName = METHOD_NAME;
                response.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());


                if (result.hasProperty("ReturnData")) {
                    response.ReturnData = result.getProperty("ReturnData");
                    response.ReturnJsonData = result.getPrimitiveProperty("ReturnJsonData").toString();
                }

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= GetFirebaseToken =================
    public static class GetFirebaseToken extends AsyncTask<Object, Object, WSOutput> {

        Context context;
        String email;

        final String METHOD_NAME = "GetFirebaseToken";

        public GetFirebaseToken(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            PropertyInfo info2 = new PropertyInfo();
            info2.setNamespace("https://soap-ns.example");
            info2.setName("emailAddress");
            info2.setType(PropertyInfo.STRING_CLASS);
            info2.setValue(email);
            request.addProperty(info2);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-ns.example" + "/" + METHOD_NAME, envelope);

                SoapObject result = (SoapObject) envelope.getResponse();

                WSOutput response = new WSOutput();
                response.MethodName = METHOD_NAME;
                response.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                if (result.hasProperty("ReturnData")) {
                    response.ReturnData = result.getProperty("ReturnData");
                }

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= UpdateFirebaseToken =================
    public static class UpdateFirebaseToken extends AsyncTask<Object, Object, WSOutput> {

        Context context;
        String email;
        String token;

        final String METHOD_NAME = "UpdateFirebaseToken";

        public UpdateFirebaseToken(Context context, String email, String token) {
            this.context = context;
            this.email = email;
            this.token = token;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            PropertyInfo info2 = new PropertyInfo();
            info2.setNamespace("https://soap-ns.example");
            info2.setName("emailAddress");
            info2.setType(PropertyInfo.STRING_CLASS);
            info2.setValue(email);
            request.addProperty(info2);

            PropertyInfo info3 = new PropertyInfo();
            info3.setNamespace("https://soap-ns.example");
            info3.setName("firebaseToken");
            info3.setType(PropertyInfo.STRING_CLASS);
            info3.setValue(token);
            request.addProperty(info3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-ns.example" + "/" + METHOD_NAME, envelope);

                SoapObject result = (SoapObject) envelope.getResponse();

                WSOutput response = new WSOutput();
                response.MethodName = METHOD_NAME;
                response.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= CheckToken =================
    public static class CheckToken extends AsyncTask<Object, Object, WSOutput> {

        Context context;
        String authToken;

        final String METHOD_NAME = "CheckToken";

        public CheckToken(Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            PropertyInfo info2 = new PropertyInfo();
            info2.setNamespace("https://soap-ns.example");
            info2.setName("authenticationToken");
            info2.setType(PropertyInfo.STRING_CLASS);
            info2.setValue(authToken);
            request.addProperty(info2);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-ns.example" + "/" + METHOD_NAME, envelope);

                SoapObject result = (SoapObject) envelope.getResponse();

                WSOutput response = new WSOutput();
                response.MethodName = METHOD_NAME;
                response.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= RefreshToken =================
    public static class RefreshToken extends AsyncTask<Object, Object, WSOutput> {

        Context context;
        String userId;
        String password;
        String fbAccessToken;

        final String METHOD_NAME = "RefreshToken";

        public RefreshToken(Context context, String userId, String password, String fbAccessToken) {
            this.context = context;
            this.userId = userId;
            this.password = password;
            this.fbAccessToken = fbAccessToken;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            PropertyInfo info2 = new PropertyInfo();
            info2.setNamespace("https://soap-ns.example");
            info2.setName("userID");
            info2.setType(PropertyInfo.STRING_CLASS);
            info2.setValue(userId);
            request.addProperty(info2);

            PropertyInfo info3 = new PropertyInfo();
            info3.setNamespace("https://soap-ns.example");
            info3.setName("password");
            info3.setType(PropertyInfo.STRING_CLASS);
            info3.setValue(password);
            request.addProperty(info3);

            PropertyInfo info4 = new PropertyInfo();
            info4.setNamespace("https://soap-ns.example");
            info4.setName("isMobileApp");
            info4.setType(PropertyInfo.BOOLEAN_CLASS);
            info4.setValue(true);
            request.addProperty(info4);

            PropertyInfo info5 = new PropertyInfo();
            info5.setNamespace("https://soap-ns.example");
            info5.setName("fbAccessToken");
            info5.setType(PropertyInfo.STRING_CLASS);
            info5.setValue(fbAccessToken);
            request.addProperty(info5);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-ns.example" + "/" + METHOD_NAME, envelope);

                SoapObject result = (SoapObject) envelope.getResponse();

                WSOutput response = new WSOutput();
                response.MethodName = METHOD_NAME;
                response.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                if (result.hasProperty("ReturnData")) {
                    response.ReturnData = result.getProperty("ReturnData");
                }

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }
}
