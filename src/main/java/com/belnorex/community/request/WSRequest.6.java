package com.belnorex.community.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.R;
import com.belnorex.community.util.SSL;
import com.belnorex.community.util.model.Facility;
import com.belnorex.community.util.model.Purpose;
import com.belnorex.community.util.model.UnitMember;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;

public class WSRequest {

    private static OnCallbackListener listener;

    /**
     * Get (Bookable) Facility List by Property ID.
     * <p/>
     * @param authToken
     * @param propID
     * @param FilterBookableFacility
     */
    public static class GetFacilityList extends AsyncTask<Object, Object, WSOutput> {

        final String METHOD_NAME = "GetFacilityList";
        Context context;
        String authToken;
        Integer propID;
        Boolean FilterBookableFacility;

        public GetFacilityList(
                Context context,
                String authToken,
                Integer propID,
                Boolean FilterBookableFacility) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.FilterBookableFacility = FilterBookableFacility;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            String NAMESPACE = "https://soap-service.example";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo cultureInfoCode = new PropertyInfo();
            cultureInfoCode.setNamespace(NAMESPACE);
            cultureInfoCode.setName("cultureInfoCode");
            cultureInfoCode.setType(PropertyInfo.STRING_CLASS);
            cultureInfoCode.setValue("EN");
            Request.addProperty(cultureInfoCode);

            PropertyInfo authenticationToken = new PropertyInfo();
            authenticationToken.setNamespace(NAMESPACE);
            authenticationToken.setName("authenticationToken");
            authenticationToken.setType(PropertyInfo.STRING_CLASS);
            authenticationToken.setValue(authToken);
            Request.addProperty(authenticationToken);

            PropertyInfo propID = new PropertyInfo();
            propID.setNamespace(NAMESPACE);
            propID.setName("propID");
            propID.setType(PropertyInfo.INTEGER_CLASS);
            propID.setValue(this.propID);
            Request.addProperty(propID);

            PropertyInfo filterBookableFacility = new PropertyInfo();
            filterBookableFacility.setNamespace(NAMESPACE);
            filterBookableFacility.setName("filterBookableFacility");
            filterBookableFacility.setType(PropertyInfo.BOOLEAN_CLASS);
            filterBookableFacility.setValue(this.FilterBookableFacility);
            Request.addProperty(filterBookableFacility);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.setOutputSoapObject(Request);
            envelope.implicitTypes = true;

            HttpsTransportSE transport = new HttpsTransportSE(
                    context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", 25000);

            try {
                ServiceConnection sc = transport.getServiceConnection();
                if (sc instanceof HttpsServiceConnectionSE)
                    ((HttpsServiceConnectionSE) sc).setSSLSocketFactory(SSL.allowAllSSL());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String url = NAMESPACE + "/" + METHOD_NAME;
                transport.call(url, envelope);

                SoapObject responseBody = (SoapObject) envelope.getResponse();

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(responseBody.getProperty("ReturnCode").toString());

                if (responseBody.hasProperty("FacilityList")) {
                    ArrayList<Facility> FacilityList = new ArrayList<>();
                    SoapObject facilities = (SoapObject) responseBody.getProperty("FacilityList");

                    for (int i = 0; i < facilities.getPropertyCount(); i++) {
                        SoapObject facility = (SoapObject) facilities.getProperty(i);
                        int Facility_RunID = Integer.valueOf(facility.getPrimitiveProperty("Facility_RunID").toString());
                        String PropName = facility.getPrimitiveProperty("PropName").toString();
                        String FacilityName = facility.getPrimitiveProperty("FacilityName").toString();
                        String Description = facility.getPrimitiveProperty("Description").toString();
                        boolean MaintenanceInProgress = Boolean.valueOf(facility.getPrimitiveProperty("MaintenanceInProgress").toString());
                        boolean EnableBooking = Boolean.valueOf(facility.getPrimitiveProperty("EnableBooking").toString());

                        String Photo = "";
                        if (facility.hasProperty("Photo")) {
                            Photo = facility.getPrimitiveProperty("Photo").toString();
                        }

                        Facility f = new Facility();
                        f.setFacility_RunID(Facility_RunID);
                        f.setPropName(PropName);
                        f.setFacilityName(FacilityName);
                        f.setDescription(Description);
                        f.setMaintenanceInProgress(MaintenanceInProgress);
                        f.setEnableBooking(EnableBooking);
                        f.setPhoto(Photo);

                        FacilityList.add(f);
                    }

                    output.FacilityList = FacilityList;
                }

                output.ErrorMessage = responseBody.getProperty("ErrorMessage").toString();

                return output;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null)
                listener.onCallback(output);
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Get UnitMember of a UnitResidenceRunID
     * <p/>
     * @param authToken
     * @param unitResidentRunID
     */
    public static class GetUnitMember extends AsyncTask<Object, Object, WSOutput> {

        final String METHOD_NAME = "GetUnitMember";
        Context context;
        String authToken;
        Long unitResidentRunID;

        public GetUnitMember(Context context, String authToken, Long unitResidentRunID) {
            this.context = context;
            this.authToken = authToken;
            this.unitResidentRunID = unitResidentRunID;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            String NAMESPACE = "https://soap-service.example";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo cultureInfoCode = new PropertyInfo();
            cultureInfoCode.setNamespace(NAMESPACE);
            cultureInfoCode.setName("cultureInfoCode");
            cultureInfoCode.setType(PropertyInfo.STRING_CLASS);
            cultureInfoCode.setValue("EN");
            Request.addProperty(cultureInfoCode);

            PropertyInfo authenticationToken = new PropertyInfo();
            authenticationToken.setNamespace(NAMESPACE);
            authenticationToken.setName("authenticationToken");
            authenticationToken.setType(PropertyInfo.STRING_CLASS);
            authenticationToken.setValue(authToken);
            Request.addProperty(authenticationToken);

            PropertyInfo unitResidentRunID = new PropertyInfo();
            unitResidentRunID.setNamespace(NAMESPACE);
            unitResidentRunID.setName("unitResidentRunID ");
            unitResidentRunID.setType(PropertyInfo.LONG_CLASS);
            unitResidentRunID.setValue(this.unitResidentRunID);
            Request.addProperty(unitResidentRunID);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.setOutputSoapObject(Request);
            envelope.implicitTypes = true;

            HttpsTransportSE transport = new HttpsTransportSE(
                    context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", 25000);

            try {
                ServiceConnection sc = transport.getServiceConnection();
                if (sc instanceof HttpsServiceConnectionSE)
                    ((HttpsServiceConnectionSE) sc).setSSLSocketFactory(SSL.allowAllSSL());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String url = NAMESPACE + "/" + METHOD_NAME;
                transport.call(url, envelope);

                SoapObject responseBody = (SoapObject) envelope.getResponse();

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(responseBody.getProperty("ReturnCode").toString());

                if (responseBody.hasProperty("UnitMember")) {
                    SoapObject unitMember = (SoapObject) responseBody.getProperty("UnitMember");
                    long UnitResidenceRunID = Long.valueOf(unitMember.getPrimitiveProperty("UnitResidenceRunID").toString());
                    int PropID = Integer.valueOf(unitMember.getPrimitiveProperty("PropID").toString());
                    String PropName = unitMember.getPrimitiveProperty("PropName").toString();

                    long UnitID = Long.valueOf(unitMember.getPrimitiveProperty("UnitID").toString());
                    String UnitNo = unitMember.getPrimitiveProperty("UnitNo").toString();

                    String OwnerName = unitMember.getPrimitiveProperty("OwnerName").toString();
                    String LoginEmail = unitMember.getPrimitiveProperty("LoginEmail").toString();
                    String MobileNo = unitMember.getPrimitiveProperty("MobileNo").toString();
                    String Relation = unitMember.getProperty("Relation").toString();

                    Boolean Status = Boolean.valueOf(unitMember.getPrimitiveProperty("Status").toString());
                    int AccStatus = Integer.valueOf(unitMember.getPrimitiveProperty("AccStatus").toString());
                    String ActivationCode = unitMember.getPrimitiveProperty("ActivationCode").toString();

                    UnitMember u = new UnitMember();
                    u.setUnitResidenceRunID(UnitResidenceRunID);
                    u.setPropID(PropID);
                    u.setPropName(PropName);
                    u.setUnitID(UnitID);
                    u.setUnitNo(UnitNo);
                    u.setOwnerName(OwnerName);
                    u.setLoginEmail(LoginEmail);
                    u.setMobileNo(MobileNo);
                    u.setRelation(Relation);
                    u.setStatus(Status);
                    u.setAccStatus(AccStatus);
                    u.setActivationCode(ActivationCode);

                    output.UnitMember = u;
                }
                output.ErrorMessage = responseBody.getProperty("ErrorMessage").toString();

                return output;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null)
                listener.onCallback(output);
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Get Unit Member List of a UnitID
     * <p/>
     * @param authToken
     * @param unitID
     */
    public static class GetUnitMemberList extends AsyncTask<Object, Object, WSOutput> {

        final String METHOD_NAME = "GetUnitMemberList";
        Context context;
        String authToken;
        Long unitID;

        public GetUnitMemberList(Context context, String authToken, Long unitID) {
            this.context = context;
            this.authToken = authToken;
            this.unitID = unitID;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            String NAMESPACE = "https://soap-service.example";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo cultureInfoCode = new PropertyInfo();
            cultureInfoCode.setNamespace(NAMESPACE);
            cultureInfoCode.setName("cultureInfoCode");
            cultureInfoCode.setType(PropertyInfo.STRING_CLASS);
            cultureInfoCode.setValue("EN");
            Request.addProperty(cultureInfoCode);

            PropertyInfo authenticationToken = new PropertyInfo();
            authenticationToken.setNamespace(NAMESPACE);
            authenticationToken.setName("authenticationToken");
            authenticationToken.setType(PropertyInfo.STRING_CLASS);
            authenticationToken.setValue(authToken);
            Request.addProperty(authenticationToken);

            PropertyInfo unitID = new PropertyInfo();
            unitID.setNamespace(NAMESPACE);
            unitID.setName("unitID");
            unitID.setType(PropertyInfo.LONG_CLASS);
            unitID.setValue(this.unitID);
            Request.addProperty(unitID);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.setOutputSoapObject(Request);
            envelope.implicitTypes = true;

            HttpsTransportSE transport = new HttpsTransportSE(
                    context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", 25000);

            try {
                ServiceConnection sc = transport.getServiceConnection();
                if (sc instanceof HttpsServiceConnectionSE)
                    ((HttpsServiceConnectionSE) sc).setSSLSocketFactory(SSL.allowAllSSL());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String url = NAMESPACE + "/" + METHOD_NAME;
                transport.call(url, envelope);

                SoapObject responseBody = (SoapObject) envelope.getResponse();

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(responseBody.getProperty("ReturnCode").toString());

                if (responseBody.hasProperty("UnitMemberList")) {
                    ArrayList<UnitMember> UnitMemberList = new ArrayList<>();
                    SoapObject members = (SoapObject) responseBody.getProperty("UnitMemberList");

                    for (int i = 0; i < members.getPropertyCount(); i++) {
                        SoapObject member = (SoapObject) members.getProperty(i);
                        long UnitResidenceRunID = Long.valueOf(member.getPrimitiveProperty("UnitResidenceRunID").toString());
                        String OwnerName = member.getPrimitiveProperty("OwnerName").toString();
                        String MobileNo = member.getPrimitiveProperty("MobileNo").toString();
                        String Relation = member.getProperty("Relation").toString();
                        int AccStatus = Integer.valueOf(member.getPrimitiveProperty("AccStatus").toString());

                        UnitMember u = new UnitMember();
                        u.setUnitResidenceRunID(UnitResidenceRunID);
                        u.setOwnerName(OwnerName);
                        u.setMobileNo(MobileNo);
                        u.setRelation(Relation);
                        u.setAccStatus(AccStatus);

                        UnitMemberList.add(u);
                    }

                    output.UnitMemberList = UnitMemberList;
                }
                output.ErrorMessage = responseBody.getProperty("ErrorMessage").toString();

                return output;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null)
                listener.onCallback(output);
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Get Visit Purpose by Property ID
     * <p/>
     * @param authToken
     * @param propID
     * @param unitID
     * @param hideDefaultPurpose
     */
    public static class GetVisitPurposeByPropID extends AsyncTask<Object, Object, WSOutput> {

        final String METHOD_NAME = "GetVisitPurposeByPropID";
        Context context;
        String authToken;
        Integer propID;
        Long unitID;
        Boolean hideDefaultPurpose;

        public GetVisitPurposeByPropID(Context context, String authToken, Integer propID, Long unitID, Boolean hideDefaultPurpose) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
            this.hideDefaultPurpose = hideDefaultPurpose;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            String NAMESPACE = "https://soap-service.example";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo cultureInfoCode = new PropertyInfo();
            cultureInfoCode.setNamespace(NAMESPACE);
            cultureInfoCode.setName("cultureInfoCode");
            cultureInfoCode.setType(PropertyInfo.STRING_CLASS);
            cultureInfoCode.setValue("EN");
            Request.addProperty(cultureInfoCode);

            PropertyInfo authenticationToken = new PropertyInfo();
            authenticationToken.setNamespace(NAMESPACE);
            authenticationToken.setName("authenticationToken");
            authenticationToken.setType(PropertyInfo.STRING_CLASS);
            authenticationToken.setValue(authToken);
            Request.addProperty(authenticationToken);

            PropertyInfo propID = new PropertyInfo();
            propID.setNamespace(NAMESPACE);
            propID.setName("propID");
            propID.setType(PropertyInfo.INTEGER_CLASS);
            propID.setValue(this.propID);
            Request.addProperty(propID);

            PropertyInfo unitID = new PropertyInfo();
            unitID.setNamespace(NAMESPACE);
            unitID.setName("unitID");
            unitID.setType(PropertyInfo.LONG_CLASS);
            unitID.setValue(this.unitID);
            Request.addProperty(unitID);

            PropertyInfo hideDefaultPurpose = new PropertyInfo();
            hideDefaultPurpose.setNamespace(NAMESPACE);
            hideDefaultPurpose.setName("hideDefPurpose");
            hideDefaultPurpose.setType(PropertyInfo.STRING_CLASS);
            hideDefaultPurpose.setValue(this.hideDefaultPurpose);
            Request.addProperty(hideDefaultPurpose);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.setOutputSoapObject(Request);
            envelope.implicitTypes = true;

            HttpsTransportSE transport = new HttpsTransportSE(
                    context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", 25000);

            try {
                ServiceConnection sc = transport.getServiceConnection();
                if (sc instanceof HttpsServiceConnectionSE)
                    ((HttpsServiceConnectionSE) sc).setSSLSocketFactory(SSL.allowAllSSL());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String url = NAMESPACE + "/" + METHOD_NAME;
                transport.call(url, envelope);

                SoapObject responseBody = (SoapObject) envelope.getResponse();

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(responseBody.getProperty("ReturnCode").toString());

                if (responseBody.hasProperty("PurposeList")) {
                    ArrayList<Purpose> purposes = new ArrayList<>();
                    SoapObject arr = (SoapObject) responseBody.getProperty("PurposeList");

                    for (int i = 0; i < arr.getPropertyCount(); i++) {
                        SoapObject obj = (SoapObject) arr.getProperty(i);
                        int Purpose_RunID = Integer.valueOf(obj.getPrimitiveProperty("Purpose_RunID").toString());
                        String Purpose = obj.getPrimitiveProperty("Purpose").toString();
                        Boolean IsDefault = false;

                        if (obj.hasProperty("IsDefault")) {
                            IsDefault = Boolean.valueOf(obj.getPrimitiveProperty("IsDefault").toString());
                        }

                        Purpose p = new Purpose(Integer.valueOf(Purpose_RunID), Purpose, IsDefault);

                        purposes.add(p);
                    }

                    output.PurposeList = purposes;
                }
                output.ErrorMessage = responseBody.getProperty("ErrorMessage").toString();

                return output;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null)
                listener.onCallback(output);
        }

    }

}
