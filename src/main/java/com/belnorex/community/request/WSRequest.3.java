package com.belnorex.community.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.R;
import com.belnorex.community.util.SSL;
import com.belnorex.community.util.VCUtil;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;

public class WSRequest {

    private static OnCallbackListener listener;

    public static class UpdateUnitMember extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "UpdateUnitMember";

        Context context;
        String authToken;
        Long unitResidentRunID;
        Integer propID;
        Long unitID;
        String ownerName;
        String loginEmail;
        String mobileNo;
        String relation;
        Boolean status;

        public UpdateUnitMember(Context context, String authToken, Long unitResidentRunID, Integer propID, Long unitID, String ownerName, String loginEmail, String mobileNo, String relation, Boolean status) {
            this.context = context;
            this.authToken = authToken;
            this.unitResidentRunID = unitResidentRunID;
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
            final SoapObject so = new SoapObject("https://soap-vendor.example", METHOD_NAME);

            PropertyInfo pi = new PropertyInfo();
            pi.setNamespace("https://soap-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(String.class);
            pi.setValue("EN");
            so.addProperty(pi);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setNamespace("https://soap-vendor.example");
            pi2.setName("authenticationToken");
            pi2.setType(String.class);
            pi2.setValue(authToken);
            so.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setNamespace("https://soap-vendor.example");
            pi3.setName("unitResidentRunID");
            pi3.setType(Long.class);
            pi3.setValue(unitResidentRunID);
            so.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setNamespace("https://soap-vendor.example");
            pi4.setName("propID");
            pi4.setType(Integer.class);
            pi4.setValue(propID);
            so.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setNamespace("https://soap-vendor.example");
            pi5.setName("unitID");
            pi5.setType(Long.class);
            pi5.setValue(unitID);
            so.addProperty(pi5);

            PropertyInfo pi6 = new PropertyInfo();
            pi6.setNamespace("https://soap-vendor.example");
            pi6.setName("ownerName");
            pi6.setType(String.class);
            pi6.setValue(ownerName);
            so.addProperty(pi6);

            PropertyInfo pi7 = new PropertyInfo();
            pi7.setNamespace("https://soap-vendor.example");
            pi7.setName("loginEmail");
            pi7.setType(String.class);
            pi7.setValue(loginEmail);
            so.addProperty(pi7);

            PropertyInfo pi8 = new PropertyInfo();
            pi8.setNamespace("https://soap-vendor.example");
            pi8.setName("mobileNo");
            pi8.setType(String.class);
            pi8.setValue(mobileNo);
            so.addProperty(pi8);

            PropertyInfo pi9 = new PropertyInfo();
            pi9.setNamespace("https://soap-vendor.example");
            pi9.setName("relation");
            pi9.setType(String.class);
            pi9.setValue(relation);
            so.addProperty(pi9);

            PropertyInfo pi10 = new PropertyInfo();
            pi10.setNamespace("https://soap-vendor.example");
            pi10.setName("status");
            pi10.setType(Boolean.class);
            pi10.setValue(status);
            so.addProperty(pi10);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(so);

            HttpsTransportSE httpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (httpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) httpTransport.getServiceConnection())
                            .setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Object response = null;
            try {
                httpTransport.call("https://soap-vendor.example/UpdateUnitMember", envelope);
                SoapObject responseData = (SoapObject) envelope.getResponse();
                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(responseData.getProperty("ReturnCode").toString());
                wsOutput.ErrorMessage = responseData.getProperty("ErrorMessage").toString();
                response = wsOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (WSOutput) response;
        }

        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCallback(result);
            }
        }
    }

    public static class RemoveUnitMember extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "RemoveUnitMember";

        Context context;
        String authToken;
        Long unitResidentRunID;

        public RemoveUnitMember(Context context, String authToken, Long unitResidentRunID) {
            this.context = context;
            this.authToken = authToken;
            this.unitResidentRunID = unitResidentRunID;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            final SoapObject so = new SoapObject("https://soap-vendor.example", METHOD_NAME);

            PropertyInfo pi = new PropertyInfo();
            pi.setNamespace("https://soap-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(String.class);
            pi.setValue("EN");
            so.addProperty(pi);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setNamespace("https://soap-vendor.example");
            pi2.setName("authenticationToken");
            pi2.setType(String.class);
            pi2.setValue(authToken);
            so.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setNamespace("https://soap-vendor.example");
            pi3.setName("unitResidentRunID");
            pi3.setType(Long.class);
            pi3.setValue(unitResidentRunID);
            so.addProperty(pi3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(so);

            HttpsTransportSE httpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (httpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) httpTransport.getServiceConnection())
                            .setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Object response = null;
            try {
                httpTransport.call("https://soap-vendor.example/RemoveUnitMember", envelope);
                SoapObject responseData = (SoapObject) envelope.getResponse();
                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(responseData.getPrimitiveProperty("ReturnCode").toString());
                wsOutput.ErrorMessage = responseData.getPrimitiveProperty("ErrorMessage").toString();
                response = wsOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (WSOutput) response;
        }

        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCallback(result);
            }
        }
    }

    public static class EnrollFace extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "EnrollFace";

        Context context;
        String authToken;
        String  base64Img;
        Long    visitorRunID;
        Boolean saveToDB;

        public EnrollFace(Context context, String authToken, String base64Img, Long visitorRunID, Boolean saveToDB) {
            this.context = context;
            this.authToken = authToken;
            this.base64Img = base64Img;
            this.visitorRunID = visitorRunID;
            this.saveToDB = saveToDB;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            final SoapObject so = new SoapObject("https://soap-vendor.example", METHOD_NAME);

            PropertyInfo pi = new PropertyInfo();
            pi.setNamespace("https://soap-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(String.class);
            pi.setValue("EN");
            so.addProperty(pi);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setNamespace("https://soap-vendor.example");
            pi2.setName("authenticationToken");
            pi2.setType(String.class);
            pi2.setValue(authToken);
            so.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setNamespace("https://soap-vendor.example");
            pi3.setName("base64Img");
            pi3.setType(String.class);
            pi3.setValue(base64Img);
            so.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setNamespace("https://soap-vendor.example");
            pi4.setName("visitorRunID");
            pi4.setType(Integer.class);
            pi4.setValue(visitorRunID);
            so.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setNamespace("https://soap-vendor.example");
            pi5.setName("saveToDB");
            pi5.setType(Boolean.class);
            pi5.setValue(saveToDB);
            so.addProperty(pi5);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(so);

            HttpsTransportSE httpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (httpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) httpTransport.getServiceConnection())
                            .setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Object response = null;
            try {
                httpTransport.call("https://soap-vendor.example/EnrollFace", envelope);
                SoapObject responseData = (SoapObject) envelope.getResponse();
                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(responseData.getProperty("ReturnCode").toString());
                wsOutput.ErrorMessage = responseData.getProperty("ErrorMessage").toString();
                response = wsOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (WSOutput) response;
        }

        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCallback(result);
            }
        }
    }

    public static class AddVisitor extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "AddVisitor";

        Context context;
        String authToken;
        Integer propID;
        Long unitID;
        Integer facilityBookID;
        Long startDate;
        Long endDate;
        Integer    checkInType;
        Integer    visitPurpose;
        String vehicleNo;
        String visitorName;
        String visitorIDNo;
        String visitorMobile;
        String visitorEmail;
        String nationality;

        public AddVisitor(
                Context context,
                String authToken,
                Integer propID,
                Long unitID,
                Integer facilityBookID,
                Long startDate,
                Long endDate,
                Integer visitPurpose,
                String vehicleNo,
                String visitorName,
                String visitorIDNo,
                String visitorMobile,
                String visitorEmail,
                String nationality
        ) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
            this.facilityBookID = facilityBookID;
            this.startDate = startDate;
            this.endDate = endDate;
            this.visitPurpose = visitPurpose;
            this.vehicleNo = vehicleNo;
            this.visitorName = visitorName;
            this.visitorIDNo = visitorIDNo;
            this.visitorMobile = visitorMobile;
            this.visitorEmail = visitorEmail;
            this.nationality = nationality;
            // check-in type 2 when the visitor comes with a vehicle, 1 otherwise
            if (VCUtil.isNullOrEmpty(vehicleNo)) {
                checkInType = 1;
            } else {
                checkInType = 2;
            }
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            final SoapObject so = new SoapObject("https://soap-vendor.example", METHOD_NAME);

            PropertyInfo pi = new PropertyInfo();
            pi.setNamespace("https://soap-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(String.class);
            pi.setValue("EN");
            so.addProperty(pi);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setNamespace("https://soap-vendor.example");
            pi2.setName("authenticationToken");
            pi2.setType(String.class);
            pi2.setValue(authToken);
            so.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setNamespace("https://soap-vendor.example");
            pi3.setName("propID");
            pi3.setType(Integer.class);
            pi3.setValue(propID);
            so.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setNamespace("https://soap-vendor.example");
            pi4.setName("unitID");
            pi4.setType(Long.class);
            pi4.setValue(unitID);
            so.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setNamespace("https://soap-vendor.example");
            pi5.setName("facilityBookID");
            pi5.setType(Integer.class);
            pi5.setValue(facilityBookID);
            so.addProperty(pi5);

            PropertyInfo pi6 = new PropertyInfo();
            pi6.setNamespace("https://soap-vendor.example");
            pi6.setName("inviteType");
            pi6.setType(Integer.class);
            pi6.setValue(1);
            so.addProperty(pi6);

            PropertyInfo pi7 = new PropertyInfo();
            pi7.setNamespace("https://soap-vendor.example");
            pi7.setName("startDate");
            pi7.setType(Long.class);
            pi7.setValue(startDate);
            so.addProperty(pi7);

            PropertyInfo pi8 = new PropertyInfo();
            pi8.setNamespace("https://soap-vendor.example");
            pi8.setName("endDate");
            pi8.setType(Long.class);
            pi8.setValue(endDate);
            so.addProperty(pi8);

            PropertyInfo pi9 = new PropertyInfo();
            pi9.setNamespace("https://soap-vendor.example");
            pi9.setName("checkInType");
            pi9.setType(Integer.class);
            pi9.setValue(checkInType);
            so.addProperty(pi9);

            PropertyInfo pi10 = new PropertyInfo();
            pi10.setNamespace("https://soap-vendor.example");
            pi10.setName("visitPurpose");
            pi10.setType(Integer.class);
            pi10.setValue(visitPurpose);
            so.addProperty(pi10);

            PropertyInfo pi11 = new PropertyInfo();
            pi11.setNamespace("https://soap-vendor.example");
            pi11.setName("vehicleNo");
            pi11.setType(String.class);
            pi11.setValue(vehicleNo);
            so.addProperty(pi11);

            PropertyInfo pi12 = new PropertyInfo();
            pi12.setNamespace("https://soap-vendor.example");
            pi12.setName("visitorName");
            pi12.setType(String.class);
            pi12.setValue(visitorName);
            so.addProperty(pi12);

            PropertyInfo pi13 = new PropertyInfo();
            pi13.setNamespace("https://soap-vendor.example");
            pi13.setName("visitorIDNo");
            pi13.setType(String.class);
            pi13.setValue(visitorIDNo);
            so.addProperty(pi13);

            PropertyInfo pi14 = new PropertyInfo();
            pi14.setNamespace("https://soap-vendor.example");
            pi14.setName("visitorMobile");
            pi14.setType(String.class);
            pi14.setValue(visitorMobile);
            so.addProperty(pi14);

            PropertyInfo pi15 = new PropertyInfo();
            pi15.setNamespace("https://soap-vendor.example");
            pi15.setName("visitorEmail");
            pi15.setType(String.class);
            pi15.setValue(visitorEmail);
            so.addProperty(pi15);

            PropertyInfo pi16 = new PropertyInfo();
            pi16.setNamespace("https://soap-vendor.example");
            pi16.setName("visitorNationality");
            pi16.setType(String.class);
            pi16.setValue(nationality);
            so.addProperty(pi16);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(so);

            HttpsTransportSE httpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (httpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) httpTransport.getServiceConnection())
                            .setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Object response = null;
            try {
                httpTransport.call("https://soap-vendor.example/AddVisitor", envelope);
                SoapObject responseData = (SoapObject) envelope.getResponse();
                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(responseData.getProperty("ReturnCode").toString());
                if (responseData.hasProperty("ReturnData")) {
                    wsOutput.ReturnData = responseData.getPrimitiveProperty("ReturnData");
                }

                wsOutput.ErrorMessage = responseData.getProperty("ErrorMessage").toString();
                response = wsOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (WSOutput) response;
        }

        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCallback(result);
            }
        }
    }

}
