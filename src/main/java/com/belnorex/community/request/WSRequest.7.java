package com.belnorex.community.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.R;
import com.belnorex.community.util.SSL;
import com.belnorex.community.util.model.AccessMethod;
import com.belnorex.community.util.model.PropertyUnit;
import com.belnorex.community.util.model.Visitor;
import com.belnorex.community.util.model.VisitorFormCustom;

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

    public static class GetVisitorFormCustomization extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        final String METHOD_NAME = "GetVisitorFormCustomization";
        String authToken;
        Integer propID;

        public GetVisitorFormCustomization(Context context, String authToken, Integer propID) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
        }

        protected WSOutput doInBackground(Object... arg0) {
            String NAMESPACE = "https://ws-namespace.example";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo pi = null;

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("cultureInfoCode");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue("EN");
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("authenticationToken");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(authToken);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("propID");
            pi.setType(PropertyInfo.INTEGER_CLASS);
            pi.setValue(propID);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.allowAllSSL());
            }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                WSOutput WSReturn = new WSOutput();
                WSReturn.MethodName = METHOD_NAME;
                WSReturn.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("VisitorFormCustomization")) {
                    SoapObject customizationObject = (SoapObject) response.getProperty("VisitorFormCustomization");
                    // the logo is read but not stored; an empty logo is set below
                    if (customizationObject.hasProperty("CustLogo"))
                        customizationObject.getPrimitiveProperty("CustLogo").toString();

                    Boolean custICVisible = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustICVisible").toString());
                    Boolean custICRequired = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustICRequired").toString());
                    Boolean custPhoneVisible = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustPhoneVisible").toString());
                    Boolean custPhoneRequired = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustPhoneRequired").toString());
                    Boolean custShowDefaultPurpose = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustShowDefaultPurpose").toString());
                    String country = customizationObject.getProperty("Country").toString();

                    VisitorFormCustom visitorFormCustom = new VisitorFormCustom();
                    visitorFormCustom.setCustLogo("");
                    visitorFormCustom.setCustICVisible(custICVisible);
                    visitorFormCustom.setCustICRequired(custICRequired);
                    visitorFormCustom.setCustPhoneVisible(custPhoneVisible);
                    visitorFormCustom.setCustPhoneRequired(custPhoneRequired);
                    visitorFormCustom.setCustShowDefaultPurpose(custShowDefaultPurpose);
                    visitorFormCustom.setCountry(country);

                    WSReturn.VisitorFormCustom = visitorFormCustom;
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(WSOutput WSReturn) {
            super.onPostExecute(WSReturn);
            if (listener != null) {
                listener.onCallback(WSReturn);
            }
        }
    }

    public static class GetAccessMethod extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        final String METHOD_NAME = "GetAccessMethod";
        String authToken;
        Integer propID;
        Long unitID;

        public GetAccessMethod(Context context, String authToken, Integer propID, long unitID) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
        }

        protected WSOutput doInBackground(Object... arg0) {
            String NAMESPACE = "https://ws-namespace.example";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo pi = null;

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("cultureInfoCode");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue("EN");
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("authenticationToken");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(authToken);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("propID");
            pi.setType(PropertyInfo.INTEGER_CLASS);
            pi.setValue(propID);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("unitID");
            pi.setType(PropertyInfo.LONG_CLASS);
            pi.setValue(unitID);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                WSOutput WSReturn = new WSOutput();
                WSReturn.MethodName = METHOD_NAME;
                WSReturn.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("AccessMethod")) {
                    SoapObject accessObject = (SoapObject) response.getProperty("AccessMethod");
                    Boolean enableFacialRecognition = Boolean.valueOf(accessObject.getPrimitiveProperty("EnableFacialRecognition").toString());
                    Boolean enableLPR = Boolean.valueOf(accessObject.getPrimitiveProperty("EnableLPR").toString());
                    Boolean enableQRCode = Boolean.valueOf(accessObject.getPrimitiveProperty("EnableQRCode").toString());

                    AccessMethod AccessMethod = new AccessMethod(enableFacialRecognition, enableLPR, enableQRCode);
                    WSReturn.AccessMethod = AccessMethod;
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(WSOutput WSReturn) {
            super.onPostExecute(WSReturn);
            if (listener != null) {
                listener.onCallback(WSReturn);
            }
        }
    }

    public static class GetUnitsOwned extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        final String METHOD_NAME = "GetUnitsOwned";
        String authToken;
        Integer propID;
        public GetUnitsOwned(Context context, String authToken, Integer propID) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
        }

        protected WSOutput doInBackground(Object... arg0) {
            String NAMESPACE = "https://ws-namespace.example";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo pi = null;

            pi = new PropertyInfo();
        pi.setNamespace(NAMESPACE);
        pi.setName("cultureInfoCode");
        pi.setType(PropertyInfo.STRING_CLASS);
        pi.setValue("EN");
        request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setNamespace(NAMESPACE);
        pi.setName("authenticationToken");
        pi.setType(PropertyInfo.STRING_CLASS);
        pi.setValue(authToken);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("propID");
            pi.setType(PropertyInfo.INTEGER_CLASS);
            pi.setValue(propID);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                WSOutput WSReturn = new WSOutput();
                WSReturn.MethodName = METHOD_NAME;
                WSReturn.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("PropertyOwned")) {
                    ArrayList<PropertyUnit> list = new ArrayList<>();
                    SoapObject listObject = (SoapObject) response.getProperty("PropertyOwned");
                    for (int i = 0; i < listObject.getPropertyCount(); i++) {
                        SoapObject unitObject = (SoapObject) listObject.getProperty(i);
                        Long unitID = Long.valueOf(unitObject.getPrimitiveProperty("Unit_RunID").toString());
                        String unitNo = unitObject.getPrimitiveProperty("UnitNo").toString();
                        Boolean isDefault = Boolean.valueOf(unitObject.getPrimitiveProperty("IsDefault").toString());
                        PropertyUnit PropertyUnit = new PropertyUnit();
                        PropertyUnit.setUnitID(unitID);
                        PropertyUnit.setUnitNo(unitNo);
                        PropertyUnit.setIsDefault(isDefault);
                        list.add(PropertyUnit);
                    }
                    WSReturn.PropertyList = list;
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    protected void onPostExecute(WSOutput WSReturn) {
        super.onPostExecute(WSReturn);
            if (listener != null) {
                listener.onCallback(WSReturn);
            }
    }
}

    public static class GetPropertiesOwned extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        final String METHOD_NAME = "GetPropertiesOwned";
        String authToken;
        Boolean fullDetail;

        public GetPropertiesOwned(Context context, String authToken,
                                  Boolean fullDetail) {
            this.context = context;
            this.authToken = authToken;
            this.fullDetail = fullDetail;
        }

    protected WSOutput doInBackground(Object... arg0) {
        String NAMESPACE = "https://ws-namespace.example";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        PropertyInfo pi = null;

        pi = new PropertyInfo();
        pi.setNamespace(NAMESPACE);
        pi.setName("cultureInfoCode");
        pi.setType(PropertyInfo.STRING_CLASS);
        pi.setValue("EN");
        request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setNamespace(NAMESPACE);
        pi.setName("authenticationToken");
        pi.setType(PropertyInfo.STRING_CLASS);
        pi.setValue(authToken);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("fullDetail");
            pi.setType(PropertyInfo.BOOLEAN_CLASS);
            pi.setValue(fullDetail);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                WSOutput WSReturn = new WSOutput();
                WSReturn.MethodName = METHOD_NAME;
                WSReturn.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("PropertyOwned")) {
                    ArrayList<PropertyUnit> list = new ArrayList<>();
                    SoapObject listObject = (SoapObject) response.getProperty("PropertyOwned");
                    for (int i = 0; i < listObject.getPropertyCount(); i++) {
                        SoapObject unitObject = (SoapObject) listObject.getProperty(i);
                        Integer propID = Integer.valueOf(unitObject.getPrimitiveProperty("PropID").toString());
                        String propName = unitObject.getPrimitiveProperty("PropName").toString();
                        Boolean isDefault = Boolean.valueOf(unitObject.getPrimitiveProperty("IsDefault").toString());
                        PropertyUnit PropertyUnit = new PropertyUnit();
                        PropertyUnit.setPropID(propID);
                        PropertyUnit.setPropName(propName);
                        PropertyUnit.setIsDefault(isDefault);
                        if (unitObject.hasProperty("Photo"))
                            PropertyUnit.setPhoto(unitObject.getPrimitiveProperty("Photo").toString());
                        if (unitObject.hasProperty("Unit_RunID"))
                            PropertyUnit.setUnitID(Long.valueOf(unitObject.getPrimitiveProperty("Unit_RunID").toString()));
                        if (unitObject.hasProperty("UnitNo"))
                            PropertyUnit.setUnitNo(unitObject.getPrimitiveProperty("UnitNo").toString());
                        if (unitObject.hasProperty("Address"))
                            PropertyUnit.setAddress(unitObject.getPrimitiveProperty("Address").toString());
                        list.add(PropertyUnit);
                    }
                    WSReturn.PropertyList = list;
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    protected void onPostExecute(WSOutput WSReturn) {
        super.onPostExecute(WSReturn);
            if (listener != null) {
                listener.onCallback(WSReturn);
            }
    }
}

    public static class GetHistoryDetail extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        final String METHOD_NAME = "GetHistoryDetail";
        String authToken;
        Long visitorRunID;

        public GetHistoryDetail(Context context, String authToken,
                                Long visitorRunID) {
            this.context = context;
            this.authToken = authToken;
            this.visitorRunID = visitorRunID;
        }

    protected WSOutput doInBackground(Object... arg0) {
        String NAMESPACE = "https://ws-namespace.example";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        PropertyInfo pi = null;

        pi = new PropertyInfo();
        pi.setNamespace(NAMESPACE);
        pi.setName("cultureInfoCode");
        pi.setType(PropertyInfo.STRING_CLASS);
        pi.setValue("EN");
        request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setNamespace(NAMESPACE);
        pi.setName("authenticationToken");
        pi.setType(PropertyInfo.STRING_CLASS);
        pi.setValue(authToken);
        request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("visitorRunID");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(visitorRunID);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", 25000);
            try {
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                WSOutput WSReturn = new WSOutput();
                WSReturn.MethodName = METHOD_NAME;
                WSReturn.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                if (response.hasProperty("HistoryDetail")) {
                    SoapObject histObject = (SoapObject) response.getProperty("HistoryDetail");

                    long VisitorRunID = Long.valueOf(histObject.getPrimitiveProperty("Visitor_RunID").toString());
                    String VisitorName = histObject.getPrimitiveProperty("VisitorName").toString();
                    String VisitorIDNo = histObject.getPrimitiveProperty("VisitorIDNo").toString();
                    String VisitorMobile = histObject.getPrimitiveProperty("VisitorMobile").toString();
                    String VisitorEmail = histObject.getPrimitiveProperty("VisitorEmail").toString();
                    String VehicleNo = "";
                    if (histObject.hasProperty("VehicleNo"))
                        VehicleNo = histObject.getPrimitiveProperty("VehicleNo").toString();

                    String VisitorNationality = histObject.getPrimitiveProperty("VisitorNationality").toString();
                    Integer PropID = Integer.valueOf(histObject.getPrimitiveProperty("PropID").toString());
                    String PropName = histObject.getPrimitiveProperty("PropName").toString();
                    Long UnitID = Long.valueOf(histObject.getPrimitiveProperty("UnitID").toString());
                    String UnitNo = histObject.getPrimitiveProperty("UnitNo").toString();
                    Integer PurposeID = Integer.valueOf(histObject.getPrimitiveProperty("PurposeID").toString());
                    String Purpose = histObject.getPrimitiveProperty("Purpose").toString();
                    long StartDate = Long.valueOf(histObject.getPrimitiveProperty("StartDate").toString());
                    long EndDate = Long.valueOf(histObject.getPrimitiveProperty("EndDate").toString());
                    String CardNo = "";
                    if (histObject
                            .hasProperty("CardNo"))
                        CardNo = histObject
                                .getPrimitiveProperty("CardNo")
                                .toString();
                    int InviteStatus = Integer.valueOf(histObject.getPrimitiveProperty("InvitationStatus").toString());

                    Visitor visitorDetail = new Visitor();
                    visitorDetail.setID(VisitorRunID);
                    visitorDetail.setVisitorName(VisitorName);
                    visitorDetail.setVisitorIDNo(VisitorIDNo);
                    visitorDetail.setVisitorMobile(VisitorMobile);
                    visitorDetail.setVisitorEmail(VisitorEmail);
                    visitorDetail.setVehicleNo(VehicleNo);
                    visitorDetail.setVisitorNationality(VisitorNationality);
                    visitorDetail.setPurposeID(PurposeID);
                    visitorDetail.setPropID(PropID);
                    visitorDetail.setPropertyName(PropName);
                    visitorDetail.setUnitID(UnitID);
                    visitorDetail.setUnitNo(UnitNo);
                    visitorDetail.setPurpose(Purpose);
                    visitorDetail.setDateTimeFrom(StartDate);
                    visitorDetail.setDateTimeTo(EndDate);
                    visitorDetail.setCardNo(CardNo);
                    visitorDetail.setInviteStatus(InviteStatus);
                    WSReturn.VisitorDetail = visitorDetail;
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    protected void onPostExecute(WSOutput WSReturn) {
        super.onPostExecute(WSReturn);
            if (listener != null) {
                listener.onCallback(WSReturn);
            }
        }
    }
}
