package com.belnorex.community.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.R;
import com.belnorex.community.util.SSL;
import com.belnorex.community.util.model.BookingSession;
import com.belnorex.community.util.model.Facility;
import com.belnorex.community.util.model.FacilityBooking;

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


/* GetBookingSession */
/* ===================================================== */

    public static class GetBookingSession extends AsyncTask<Object, Object, WSOutput> {

        final String METHOD_NAME = "GetBookingSession";

        Context context;
        String authToken;
        Long bookingDate;
        Integer facilityID;


        // Constructor 1
        public GetBookingSession(Context context, String authToken, Long bookingDate, Integer facilityID) {

            this.context = context;
            this.authToken = authToken;
            this.bookingDate = bookingDate;
            this.facilityID = facilityID;

        }


        @Override
        protected WSOutput doInBackground(Object... params) {

            //Use this to add parameters
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);
            // Parent Tree - cultureInfo
            PropertyInfo noteNamePI = new PropertyInfo();
            noteNamePI.setNamespace("https://soap-service.example");
            noteNamePI.setName("cultureInfoCode");
            noteNamePI.setType(PropertyInfo.STRING_CLASS);
            noteNamePI.setValue("EN");
            request.addProperty(noteNamePI);

            // Parent Tree - authenticationToken
            PropertyInfo tokenPI = new PropertyInfo();
            tokenPI.setNamespace("https://soap-service.example");
            tokenPI.setName("authenticationToken");
            tokenPI.setType(String.class);
            tokenPI.setValue(authToken);
            request.addProperty(tokenPI);

            // Parent Tree - bookingDate
            PropertyInfo bookingDatePI = new PropertyInfo();
            bookingDatePI.setNamespace("https://soap-service.example");
            bookingDatePI.setName("bookingDate");
            bookingDatePI.setType(Long.class);
            bookingDatePI.setValue(bookingDate);
            request.addProperty(bookingDatePI);

            // Parent Tree - facilityID
            PropertyInfo facilityIDPI = new PropertyInfo();
            facilityIDPI.setNamespace("https://soap-service.example");
            facilityIDPI.setName("facilityID");
            facilityIDPI.setType(Integer.class);
            facilityIDPI.setValue(facilityID);
            request.addProperty(facilityIDPI);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE ht = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000 );

            try { // Set up for ignoring certificate error
                if (ht.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE sc = (HttpsServiceConnectionSE) ht.getServiceConnection();
                    sc.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) { e.printStackTrace(); }


            try {

                // Invoke web service
                ht.call("https://soap-service.example/" + METHOD_NAME, envelope);

                // Get the response
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                if ( response.hasProperty("ReturnData") ) {
                    wsOutput.ReturnData = response.getPrimitiveProperty("ReturnData"); // whatever it is

                    // ReturnData 1: hourly booking sessions
                    if (Integer.valueOf(wsOutput.ReturnData.toString()) == 1 ) {

                        if ( response.hasProperty("HourBookingSessionList") ) {

                            // Create the list
                            ArrayList<BookingSession> bookingSessionList = new ArrayList<>();
                            SoapObject sessionSoapObjects = (SoapObject) response.getProperty("HourBookingSessionList");


                            // loop within that list for each booking session
                            for (int i = 0; i < sessionSoapObjects.getPropertyCount(); i++) {
                                SoapObject sessionSoapObject = (SoapObject) sessionSoapObjects.getProperty(i);

                                Long startTime = Long.valueOf(sessionSoapObject.getPrimitiveProperty("StartTime").toString());
                                Long endTime = Long.valueOf(sessionSoapObject.getPrimitiveProperty("EndTime").toString());

                                BookingSession bookingSession = new BookingSession();
                                bookingSession.setStartTime(startTime);
                                bookingSession.setEndTime(endTime);

                                // Add to the list
                                bookingSessionList.add(bookingSession);
                            }

                            wsOutput.BookingSessionList = bookingSessionList;

                        }
                    }


                    // ReturnData 2: daily booking sessions
                    if (Integer.valueOf(wsOutput.ReturnData.toString()) == 2 ) {

                        if ( response.hasProperty("DayBookingSessionList") ) {

                            // Create the list
                            ArrayList<BookingSession> bookingSessionList = new ArrayList<>();
                            SoapObject sessionSoapObjects = (SoapObject) response.getProperty("DayBookingSessionList");


                            // loop within that list for each booking session
                            for (int i = 0; i < sessionSoapObjects.getPropertyCount(); i++) {
                                SoapObject sessionSoapObject = (SoapObject) sessionSoapObjects.getProperty(i);

                                Long bookedDate = Long.valueOf(sessionSoapObject.getPrimitiveProperty("BookedDate").toString());

                                BookingSession bookingSession = new BookingSession();
                                bookingSession.setBookedDate(bookedDate);

                                // Add to the list
                                bookingSessionList.add(bookingSession);
                            }

                            wsOutput.BookingSessionList = bookingSessionList;

                        }
                    }



                } // if ( response.hasProperty("ReturnData") ) {


                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();


                return wsOutput;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }



        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            // Notify the listener, if one is set
            if (listener != null)
                listener.onCallback(wsOutput);

        }
    }

    public static class GetFacilityBookingDetail extends AsyncTask<Object, Object, WSOutput> {

        final String METHOD_NAME = "GetFacilityBookingDetail";

        Context context;
        String authToken;
        Integer bookingID;


        // Constructor 1
        public GetFacilityBookingDetail(Context context, String authToken, Integer bookingID) {

            this.context = context;
            this.authToken = authToken;
            this.bookingID = bookingID;

        }


        @Override
        protected WSOutput doInBackground(Object... params) {

            //Use this to add parameters
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);
            // Parent Tree - cultureInfo
            PropertyInfo noteNamePI = new PropertyInfo();
            noteNamePI.setNamespace("https://soap-service.example");
            noteNamePI.setName("cultureInfoCode");
            noteNamePI.setType(PropertyInfo.STRING_CLASS);
            noteNamePI.setValue("EN");
            request.addProperty(noteNamePI);

            // Parent Tree - authenticationToken
            PropertyInfo tokenPI = new PropertyInfo();
            tokenPI.setNamespace("https://soap-service.example");
            tokenPI.setName("authenticationToken");
            tokenPI.setType(String.class);
            tokenPI.setValue(authToken);
            request.addProperty(tokenPI);

            // Parent Tree - bookingID
            PropertyInfo bookingIDPI = new PropertyInfo();
            bookingIDPI.setNamespace("https://soap-service.example");
            bookingIDPI.setName("bookingID");
            bookingIDPI.setType(Integer.class);
            bookingIDPI.setValue(bookingID);
            request.addProperty(bookingIDPI);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE ht = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000 );

            try { // Set up for ignoring certificate error
                if (ht.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE sc = (HttpsServiceConnectionSE) ht.getServiceConnection();
                    sc.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) { e.printStackTrace(); }


            try {

                // Invoke web service
                ht.call("https://soap-service.example/" + METHOD_NAME, envelope);

                // Get the response
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                if ( response.hasProperty("FacilityBooking") ) {
                    SoapObject facilityBookingSoapObject = (SoapObject) response.getProperty("FacilityBooking");


                    Integer facilityBookID = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("FacilityBookID").toString());
                    Integer propID = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("PropID").toString());
                    String propName = facilityBookingSoapObject.getPrimitiveProperty("PropName").toString();
                    Long unitID = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("UnitID").toString());
                    String unitNo = facilityBookingSoapObject.getPrimitiveProperty("UnitNo").toString();
                    Integer facilityID = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("FacilityID").toString());
                    String facilityName = facilityBookingSoapObject.getPrimitiveProperty("FacilityName").toString();
                    Long bookDateFrom = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookDateFrom").toString());
                    Long bookDateTo = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookDateTo").toString());
                    Integer bookType = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookType").toString());
                    Integer approvalStatus = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("ApprovalStatus").toString());


                    FacilityBooking facilityBooking = new FacilityBooking();
                    facilityBooking.setFacilityBookID(facilityBookID);
                    facilityBooking.setPropID(propID);
                    facilityBooking.setPropName(propName);
                    facilityBooking.setUnitID(unitID);
                    facilityBooking.setUnitNo(unitNo);
                    facilityBooking.setFacilityID(facilityID);
                    facilityBooking.setFacilityName(facilityName);
                    facilityBooking.setBookDateFrom(bookDateFrom);
                    facilityBooking.setBookDateTo(bookDateTo);
                    facilityBooking.setBookType(bookType);
                    facilityBooking.setApprovalStatus(approvalStatus);

                    wsOutput.FacilityBooking = facilityBooking;


                } // if ( response.hasProperty("FacilityBooking") ) {


                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();


                return wsOutput;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }



        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            // Notify the listener, if one is set
            if (listener != null)
                listener.onCallback(wsOutput);

        }
    }

    public static class GetFacilityBookingList extends AsyncTask<Object, Object, WSOutput> {

        final String METHOD_NAME = "GetFacilityBookingList";

        Context context;
        String authToken;


        // Constructor 1
        public GetFacilityBookingList(Context context, String authToken) {

            this.context = context;
            this.authToken = authToken;

        }


        @Override
        protected WSOutput doInBackground(Object... params) {

            //Use this to add parameters
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);
            // Parent Tree - cultureInfo
            PropertyInfo noteNamePI = new PropertyInfo();
            noteNamePI.setNamespace("https://soap-service.example");
            noteNamePI.setName("cultureInfoCode");
            noteNamePI.setType(PropertyInfo.STRING_CLASS);
            noteNamePI.setValue("EN");
            request.addProperty(noteNamePI);

            // Parent Tree - authenticationToken
            PropertyInfo tokenPI = new PropertyInfo();
            tokenPI.setNamespace("https://soap-service.example");
            tokenPI.setName("authenticationToken");
            tokenPI.setType(String.class);
            tokenPI.setValue(authToken);
            request.addProperty(tokenPI);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE ht = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000 );

            try { // Set up for ignoring certificate error
                if (ht.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE sc = (HttpsServiceConnectionSE) ht.getServiceConnection();
                    sc.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) { e.printStackTrace(); }


            try {

                // Invoke web service
                ht.call("https://soap-service.example/" + METHOD_NAME, envelope);

                // Get the response
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                if ( response.hasProperty("FacilityBookingList") ) {

                    // Create the list
                    ArrayList<FacilityBooking> facilityBookingList = new ArrayList<>();
                    SoapObject facilityBookingSoapObjects = (SoapObject) response.getProperty("FacilityBookingList");


                    // loop within that list for each facility booking
                    for (int i = 0; i < facilityBookingSoapObjects.getPropertyCount(); i++) {
                        SoapObject facilityBookingSoapObject = (SoapObject) facilityBookingSoapObjects.getProperty(i);


                        Integer facilityBookID = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("FacilityBookID").toString());
                        String facilityName = facilityBookingSoapObject.getPrimitiveProperty("FacilityName").toString();
                        String propName = facilityBookingSoapObject.getPrimitiveProperty("PropName").toString();
                        String unitNo = facilityBookingSoapObject.getPrimitiveProperty("UnitNo").toString();
                        Long bookDateFrom = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookDateFrom").toString());
                        Long bookDateTo = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookDateTo").toString());
                        Integer approvalStatus = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("ApprovalStatus").toString());
                        Long lastUpdate = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("LastUpdate").toString());


                        FacilityBooking facilityBooking = new FacilityBooking();
                        facilityBooking.setFacilityBookID(facilityBookID);
                        facilityBooking.setFacilityName(facilityName);
                        facilityBooking.setPropName(propName);
                        facilityBooking.setUnitNo(unitNo);
                        facilityBooking.setBookDateFrom(bookDateFrom);
                        facilityBooking.setBookDateTo(bookDateTo);
                        facilityBooking.setApprovalStatus(approvalStatus);
                        facilityBooking.setLastUpdate(lastUpdate);

                        // Add to the list
                        facilityBookingList.add(facilityBooking);
                    }

                    wsOutput.FacilityBookingList = facilityBookingList;

                } // if ( response.hasProperty("FacilityBookingList") ) {


                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();


                return wsOutput;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }



        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            // Notify the listener, if one is set
            if (listener != null)
                listener.onCallback(wsOutput);

        }
    }

    public static class GetFacilityDetail extends AsyncTask<Object, Object, WSOutput> {

        final String METHOD_NAME = "GetFacilityDetail";

        Context context;
        String authToken;
        Integer facilityID;


        // Constructor 1
        public GetFacilityDetail(Context context, String authToken, Integer facilityID) {

            this.context = context;
            this.authToken = authToken;
            this.facilityID = facilityID;

        }


        @Override
        protected WSOutput doInBackground(Object... params) {

            //Use this to add parameters
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);
            // Parent Tree - cultureInfo
            PropertyInfo noteNamePI = new PropertyInfo();
            noteNamePI.setNamespace("https://soap-service.example");
            noteNamePI.setName("cultureInfoCode");
            noteNamePI.setType(PropertyInfo.STRING_CLASS);
            noteNamePI.setValue("EN");
            request.addProperty(noteNamePI);

            // Parent Tree - authenticationToken
            PropertyInfo tokenPI = new PropertyInfo();
            tokenPI.setNamespace("https://soap-service.example");
            tokenPI.setName("authenticationToken");
            tokenPI.setType(String.class);
            tokenPI.setValue(authToken);
            request.addProperty(tokenPI);

            // Parent Tree - facilityID
            PropertyInfo facilityIDPI = new PropertyInfo();
            facilityIDPI.setNamespace("https://soap-service.example");
            facilityIDPI.setName("facilityID");
            facilityIDPI.setType(Integer.class);
            facilityIDPI.setValue(facilityID);
            request.addProperty(facilityIDPI);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE ht = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", 25000 );

            try { // Set up for ignoring certificate error
                if (ht.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE sc = (HttpsServiceConnectionSE) ht.getServiceConnection();
                    sc.setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) { e.printStackTrace(); }


            try {

                // Invoke web service
                ht.call("https://soap-service.example/" + METHOD_NAME, envelope);

                // Get the response
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                if ( response.hasProperty("Facility") ) {
                    SoapObject facilitySoapObject = (SoapObject) response.getProperty("Facility");


                    Integer facilityRunID = Integer.valueOf(facilitySoapObject.getPrimitiveProperty("Facility_RunID").toString());
                    Integer propID = Integer.valueOf(facilitySoapObject.getPrimitiveProperty("PropID").toString());
                    String propName = facilitySoapObject.getPrimitiveProperty("PropName").toString();
                    String facilityName = facilitySoapObject.getPrimitiveProperty("FacilityName").toString();
                    String description = facilitySoapObject.getPrimitiveProperty("Description").toString();
                    String openTime = facilitySoapObject.getPrimitiveProperty("OpenTime").toString();
                    String closeTime = facilitySoapObject.getPrimitiveProperty("CloseTime").toString();
                    Integer bookingIntervalUnit = Integer.valueOf(facilitySoapObject.getPrimitiveProperty("BookingIntervalUnit").toString());
                    String personInCharge = facilitySoapObject.getPrimitiveProperty("PersonInCharge").toString();
                    String personInChargeContact = facilitySoapObject.getPrimitiveProperty("PersonInChargeContact").toString();
                    String noOfLevel = facilitySoapObject.getPrimitiveProperty("NoOfLevel").toString();
                    Boolean maintenanceInProgress = Boolean.valueOf(facilitySoapObject.getPrimitiveProperty("MaintenanceInProgress").toString());
                    Boolean enableBooking = Boolean.valueOf(facilitySoapObject.getPrimitiveProperty("EnableBooking").toString());
                    String rulzLink = facilitySoapObject.getPrimitiveProperty("RulzLink").toString();
                    String photo = "";
                    if ( facilitySoapObject.hasProperty("Photo") ) photo = facilitySoapObject.getPrimitiveProperty("Photo").toString();


                    Facility facility = new Facility();
                    facility.setFacility_RunID(facilityRunID);
                    facility.setPropID(propID);
                    facility.setPropName(propName);
                    facility.setFacilityName(facilityName);
                    facility.setDescription(description);
                    facility.setOpenTime(openTime);
                    facility.setCloseTime(closeTime);
                    facility.setBookingIntervalUnit(bookingIntervalUnit);
                    facility.setPersonInCharge(personInCharge);
                    facility.setPersonInChargeContact(personInChargeContact);
                    facility.setNoOfLevel(noOfLevel);
                    facility.setMaintenanceInProgress(maintenanceInProgress);
                    facility.setEnableBooking(enableBooking);
                    facility.setRulzLink(rulzLink);
                    facility.setPhoto(photo);

                    wsOutput.Facility = facility;


                } // if ( response.hasProperty("Facility") ) {


                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();


                return wsOutput;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }



        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            // Notify the listener, if one is set
            if (listener != null)
                listener.onCallback(wsOutput);

        }
    }



}
