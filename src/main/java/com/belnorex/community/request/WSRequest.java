package com.belnorex.community.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.R;
import com.belnorex.community.util.SSL;
import com.belnorex.community.util.model.UserInfo;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;

public class WSRequest {

    public interface OnCallbackListener {
        public void onCallback(WSOutput output);
    }

    private static WSRequest.OnCallbackListener listener;
    public void setOnCallbackListener(WSRequest.OnCallbackListener listener) {
        this.listener = listener;
    }

    static final String NAMESPACE = "https://service-vendor.example";
    private final static String APPLICATION_PATH="/VaultCommunity";


    static final int WS_TIMEOUT = 25000;
    static final boolean isHttpsRequest = true;

    public static class SendAlarm extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        final String METHOD_NAME = "SendAlarm";

        public SendAlarm (Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi;

            //region Add Request Params - SendAlarm

            // Culture Info
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue("EN");
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("authenticationToken");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(authToken);
            request.addProperty(pi);

            //endregion

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport;
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Define Return Object
            WSOutput returnOutput = null;

            // Call WS
            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject resSoap = (SoapObject) envelope.getResponse();

                returnOutput = new WSOutput();
                returnOutput.MethodName = METHOD_NAME;
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();


            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return returnOutput;
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);

            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    public static class PasswordRecovery extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String email;
        final String METHOD_NAME = "PasswordRecovery";

        public PasswordRecovery (Context context, String email) {
            this.context = context;
            this.email = email;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi;

            //region Add Request Params - PasswordRecovery

            // Culture Info
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue("EN");
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("email");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(email);
            request.addProperty(pi);

            //endregion

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport;
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Define Return Object
            WSOutput returnOutput = null;

            // Call WS
            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject resSoap = (SoapObject) envelope.getResponse();

                returnOutput = new WSOutput();
                returnOutput.MethodName = METHOD_NAME;
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();


            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return returnOutput;
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);

            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    public static class UserSignUp extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String email;
        String firstName;
        String lastName;
        String password;
        Boolean isSubscribe;
        Integer gender;

        final String METHOD_NAME = "UserSignUp";

        public UserSignUp (Context context,
                           String email,
                           String firstName,
                           String lastName,
                           String password,
                           Boolean isSubscribe,
                           Integer gender
        ) {
            this.context = context;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.password = password;
            this.isSubscribe = isSubscribe;
            this.gender = gender;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi;

            //region Add Request Params - UserSignUp

            // Culture Info
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue("EN");
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("email");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(email);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("firstName");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(firstName);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("lastName");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(lastName);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("password");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(password);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("isSubscribe");
            pi.setType(PropertyInfo.BOOLEAN_CLASS);
            pi.setValue(isSubscribe);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("gender");
            pi.setType(PropertyInfo.INTEGER_CLASS);
            pi.setValue(gender);
            request.addProperty(pi);

            //endregion

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport;
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Define Return Object
            WSOutput returnOutput = null;

            // Call WS
            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject resSoap = (SoapObject) envelope.getResponse();

                returnOutput = new WSOutput();
                returnOutput.MethodName = METHOD_NAME;
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return returnOutput;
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
     * getUserInfo
     */
    public static class GetUserInfo extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;

        final String METHOD_NAME = "GetUserInfo";

        public GetUserInfo (Context context,
                           String authToken
        ) {
            this.context = context;
            this.authToken = authToken;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi;

            //region Add Request Params - GetUserInfo

            // Culture Info
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue("EN");
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("authenticationToken");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(authToken);
            request.addProperty(pi);

            //endregion

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport;
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Define Return Object
            WSOutput returnOutput = null;

            // Call WS
            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject resSoap = (SoapObject) envelope.getResponse();

                returnOutput = new WSOutput();
                returnOutput.MethodName = METHOD_NAME;
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                if (resSoap.hasProperty("UserInfo")) {
                    SoapObject resUserInfo = (SoapObject) resSoap.getProperty("UserInfo");

                    Integer User_RunID = Integer.parseInt(resUserInfo.getProperty("User_RunID").toString());
                    String Email = resUserInfo.getPrimitiveProperty("Email").toString();
                    String FirstName = resUserInfo.getPrimitiveProperty("FirstName").toString();
                    String LastName = resUserInfo.getPrimitiveProperty("LastName").toString();
                    Integer Gender = Integer.parseInt(resUserInfo.getPrimitiveProperty("Gender").toString());
                    String UserMobile = resUserInfo.getPrimitiveProperty("UserMobile").toString();
                    Long UserDOB = Long.parseLong(resUserInfo.getPrimitiveProperty("UserDOB").toString());
                    Integer UserType = Integer.parseInt(resUserInfo.getPrimitiveProperty("UserType").toString());
                    String UserTypeDesc = resUserInfo.getPrimitiveProperty("UserTypeDesc").toString();

                    UserInfo userInfo = new UserInfo();
                    userInfo.setUser_RunID(User_RunID);
                    userInfo.setEmail(Email);
                    userInfo.setFirstName(FirstName);
                    userInfo.setLastName(LastName);
                    userInfo.setGender(Gender);
                    userInfo.setUserMobile(UserMobile);
                    userInfo.setUserDOB(UserDOB);
                    userInfo.setUserType(UserType);
                    userInfo.setUserTypeDesc(UserTypeDesc);

                    returnOutput.UserInfo = userInfo;
                }
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return returnOutput;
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
     * getUserPhoto
     */
    public static class GetUserPhoto extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;

        final String METHOD_NAME = "GetUserPhoto";

        public GetUserPhoto (Context context,
                            String authToken
        ) {
            this.context = context;
            this.authToken = authToken;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi;

            //region Add Request Params - GetUserPhoto

            // Culture Info
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue("EN");
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("authenticationToken");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(authToken);
            request.addProperty(pi);

            //endregion

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport;
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Define Return Object
            WSOutput returnOutput = null;

            // Call WS
            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject resSoap = (SoapObject) envelope.getResponse();

                returnOutput = new WSOutput();
                returnOutput.MethodName = METHOD_NAME;
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                if (resSoap.hasProperty("ReturnData")) {
                    returnOutput.ReturnData = resSoap.getPrimitiveProperty("ReturnData");
                }
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return returnOutput;
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);

            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    public static class UpdateUser extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        String img64;
        String firstName;
        String lastName;
        String phoneNo;
        Long dob;
        Integer gender;

        final String METHOD_NAME = "UpdateUser";

        public UpdateUser (Context context,
                           String authToken,
                           String img64,
                           String firstName,
                           String lastName,
                           String phoneNo,
                           Long dob,
                           Integer gender
        ) {
            this.context = context;
            this.authToken = authToken;
            this.img64 =  img64;
            this.firstName = firstName;
            this.lastName = lastName;
            this.phoneNo = phoneNo;
            this.dob = dob;
            this.gender = gender;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi;

            //region Add Request Params - UpdateUser

            // Culture Info
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue("EN");
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("authenticationToken");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(authToken);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("image64");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(img64);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("firstName");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(firstName);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("lastName");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(lastName);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("phoneNo");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(phoneNo);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("dob");
            pi.setType(PropertyInfo.LONG_CLASS);
            pi.setValue(dob);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("gender");
            pi.setType(PropertyInfo.INTEGER_CLASS);
            pi.setValue(gender);
            request.addProperty(pi);

            //endregion

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport;
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Define Return Object
            WSOutput returnOutput = null;

            // Call WS
            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject resSoap = (SoapObject) envelope.getResponse();

                returnOutput = new WSOutput();
                returnOutput.MethodName = METHOD_NAME;
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return returnOutput;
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
