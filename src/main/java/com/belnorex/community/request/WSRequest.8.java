package com.belnorex.community.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.R;
import com.belnorex.community.util.SSL;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.Notification;
import com.belnorex.community.util.model.Visitor;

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

//region Visitor History
    public static class SearchVisitor extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "SearchVisitor";

        Context context;
        String authToken, keyword;
        Integer pageNumber;

        public SearchVisitor(Context context, String authToken, String keyword, Integer pageNumber) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.keyword = keyword;
            this.pageNumber = pageNumber;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);

            PropertyInfo cultureInfoCode = new PropertyInfo();
            cultureInfoCode.setNamespace("https://soap-service.example");
            cultureInfoCode.setName("cultureInfoCode");
            cultureInfoCode.setType(PropertyInfo.STRING_CLASS);
            cultureInfoCode.setValue("EN");
            request.addProperty(cultureInfoCode);

            PropertyInfo authenticationToken = new PropertyInfo();
            authenticationToken.setNamespace("https://soap-service.example");
            authenticationToken.setName("authenticationToken");
            authenticationToken.setType(PropertyInfo.STRING_CLASS);
            authenticationToken.setValue(authToken);
            request.addProperty(authenticationToken);

            PropertyInfo keywordProperty = new PropertyInfo();
            keywordProperty.setNamespace("https://soap-service.example");
            keywordProperty.setName("keyword");
            keywordProperty.setType(PropertyInfo.STRING_CLASS);
            keywordProperty.setValue(keyword);
            request.addProperty(keywordProperty);

            PropertyInfo pageNumberProperty = new PropertyInfo();
            pageNumberProperty.setNamespace("https://soap-service.example");
            pageNumberProperty.setName("pageNumber");
            pageNumberProperty.setType(PropertyInfo.INTEGER_CLASS);
            pageNumberProperty.setValue(pageNumber);
            request.addProperty(pageNumberProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  25000);

            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-service.example/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                if (response.hasProperty("PreregisterHistory")) {
                    ArrayList<Visitor> visitorHistoryList = new ArrayList<Visitor>();
                    SoapObject preregisterHistory = (SoapObject) response.getProperty("PreregisterHistory");
                    for (int i = 0; i < preregisterHistory.getPropertyCount(); i++) {
                        SoapObject item = (SoapObject) preregisterHistory.getProperty(i);

                        Long visitorId = Long.valueOf(item.getProperty("Visitor_RunID").toString());
                        String visitorName = item.getProperty("VisitorName").toString();
                        String propertyName = item.getProperty("PropName").toString();
                        String unitNo = item.getProperty("UnitNo").toString();
                        Long visitDateFrom = Long.valueOf(item.getProperty("VisitDateFrom").toString());
                        Long lastUpdate = Long.valueOf(item.getProperty("LastUpdate").toString());
                        visitorHistoryList.add(new Visitor(visitorId, visitorName, propertyName, unitNo, visitDateFrom, 0L, VCUtil.convetTimestampToDate(lastUpdate, "dd MMM yy", false), -1));
                    }
                    wsOutput.VisitorHistoryList = visitorHistoryList;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return  null;
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    public static class GetPreregisterHistoryList extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "GetPreregisterHistoryList";

        Context context;
        String authToken;
        Integer pageNumber;

        public GetPreregisterHistoryList(Context context, String authToken, Integer pageNumber) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.pageNumber = pageNumber;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);

            PropertyInfo cultureInfoCode = new PropertyInfo();
            cultureInfoCode.setNamespace("https://soap-service.example");
            cultureInfoCode.setName("cultureInfoCode");
            cultureInfoCode.setType(PropertyInfo.STRING_CLASS);
            cultureInfoCode.setValue("EN");
            request.addProperty(cultureInfoCode);

            PropertyInfo authenticationToken = new PropertyInfo();
            authenticationToken.setNamespace("https://soap-service.example");
            authenticationToken.setName("authenticationToken");
            authenticationToken.setType(PropertyInfo.STRING_CLASS);
            authenticationToken.setValue(authToken);
            request.addProperty(authenticationToken);

            PropertyInfo pageNumberProperty = new PropertyInfo();
            pageNumberProperty.setNamespace("https://soap-service.example");
            pageNumberProperty.setName("pageNumber");
            pageNumberProperty.setType(PropertyInfo.INTEGER_CLASS);
            pageNumberProperty.setValue(pageNumber);
            request.addProperty(pageNumberProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  25000);

            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-service.example/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                if (response.hasProperty("PreregisterHistory")) {
                    ArrayList<Visitor> visitorHistoryList = new ArrayList<Visitor>();
                    SoapObject preregisterHistory = (SoapObject) response.getProperty("PreregisterHistory");
                    for (int i = 0; i < preregisterHistory.getPropertyCount(); i++) {
                        SoapObject item = (SoapObject) preregisterHistory.getProperty(i);

                        Long visitorId = Long.valueOf(item.getProperty("Visitor_RunID").toString());
                        String visitorName = item.getProperty("VisitorName").toString();
                        String propertyName = item.getProperty("PropName").toString();
                        String unitNo = item.getProperty("UnitNo").toString();
                        Long visitDateFrom = Long.valueOf(item.getProperty("VisitDateFrom").toString());
                        Long lastUpdate = Long.valueOf(item.getProperty("LastUpdate").toString());
                        visitorHistoryList.add(new Visitor(visitorId, visitorName, propertyName, unitNo, visitDateFrom, 0L, VCUtil.convetTimestampToDate(lastUpdate, "dd MMM yy", false), -1));
                    }
                    wsOutput.VisitorHistoryList = visitorHistoryList;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return  null;
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    public static class GetInviteHistoryList extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "GetInviteHistoryList";

        Context context;
        String authToken;
        Integer pageNumber;

        public GetInviteHistoryList(Context context, String authToken, Integer pageNumber) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.pageNumber = pageNumber;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);

            PropertyInfo cultureInfoCode = new PropertyInfo();
            cultureInfoCode.setNamespace("https://soap-service.example");
            cultureInfoCode.setName("cultureInfoCode");
            cultureInfoCode.setType(PropertyInfo.STRING_CLASS);
            cultureInfoCode.setValue("EN");
            request.addProperty(cultureInfoCode);

            PropertyInfo authenticationToken = new PropertyInfo();
            authenticationToken.setNamespace("https://soap-service.example");
            authenticationToken.setName("authenticationToken");
            authenticationToken.setType(PropertyInfo.STRING_CLASS);
            authenticationToken.setValue(authToken);
            request.addProperty(authenticationToken);

            PropertyInfo pageNumberProperty = new PropertyInfo();
            pageNumberProperty.setNamespace("https://soap-service.example");
            pageNumberProperty.setName("pageNumber");
            pageNumberProperty.setType(PropertyInfo.INTEGER_CLASS);
            pageNumberProperty.setValue(pageNumber);
            request.addProperty(pageNumberProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  25000);

            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-service.example/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                if (response.hasProperty("InviteHistory")) {
                    ArrayList<Visitor> visitorHistoryList = new ArrayList<Visitor>();
                    SoapObject inviteHistory = (SoapObject) response.getProperty("InviteHistory");
                    for (int i = 0; i < inviteHistory.getPropertyCount(); i++) {
                        SoapObject item = (SoapObject) inviteHistory.getProperty(i);

                        Long visitorId = Long.valueOf(item.getProperty("Visitor_RunID").toString());
                        String visitorName = item.getProperty("VisitorName").toString();
                        String propertyName = item.getProperty("PropName").toString();
                        String unitNo = item.getProperty("UnitNo").toString();
                        Long visitDateFrom = Long.valueOf(item.getProperty("VisitDateFrom").toString());
                        Long visitDateTo = Long.valueOf(item.getProperty("VisitDateTo").toString());
                        Integer invitationStatus = Integer.valueOf(item.getProperty("InvitationStatus").toString());
                        Long lastUpdate = Long.valueOf(item.getProperty("LastUpdate").toString());
                        visitorHistoryList.add(new Visitor(visitorId, visitorName, propertyName, unitNo, visitDateFrom, visitDateTo, VCUtil.convetTimestampToDate(lastUpdate, "dd MMM yy", false), invitationStatus));
                    }
                    wsOutput.VisitorHistoryList = visitorHistoryList;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return  null;
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    public static class GetNotificationDetail extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "GetNotificationDetail";

        Context context;
        String authToken;
        Integer notId;

        public GetNotificationDetail(Context context, String authToken, Integer notId) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.notId = notId;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);

            PropertyInfo cultureInfoCode = new PropertyInfo();
            cultureInfoCode.setNamespace("https://soap-service.example");
            cultureInfoCode.setName("cultureInfoCode");
            cultureInfoCode.setType(PropertyInfo.STRING_CLASS);
            cultureInfoCode.setValue("EN");
            request.addProperty(cultureInfoCode);

            PropertyInfo authenticationToken = new PropertyInfo();
            authenticationToken.setNamespace("https://soap-service.example");
            authenticationToken.setName("authenticationToken");
            authenticationToken.setType(PropertyInfo.STRING_CLASS);
            authenticationToken.setValue(authToken);
            request.addProperty(authenticationToken);

            PropertyInfo notIdProperty = new PropertyInfo();
            notIdProperty.setNamespace("https://soap-service.example");
            notIdProperty.setName("notId");
            notIdProperty.setType(PropertyInfo.INTEGER_CLASS);
            notIdProperty.setValue(notId);
            request.addProperty(notIdProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  25000);

            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-service.example/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                if (response.hasProperty("NotificationDetail")) {
                    SoapObject notificationDetail = (SoapObject) response.getProperty("NotificationDetail");

                    int id = Integer.valueOf(notificationDetail.getPrimitiveProperty("Not_RunID").toString());
                    String propertyName = notificationDetail.getPrimitiveProperty("PropName").toString();
                    String title = notificationDetail.getPrimitiveProperty("Not_Title").toString();
                    String description = notificationDetail.getPrimitiveProperty("Not_Description").toString();
                    String content = notificationDetail.getPrimitiveProperty("Not_Content").toString();
                    int senderType = Integer.valueOf(notificationDetail.getPrimitiveProperty("Not_SenderType").toString());
                    long parentId = Long.valueOf(notificationDetail.getPrimitiveProperty("Not_ParentID").toString());
                    int type = Integer.valueOf(notificationDetail.getPrimitiveProperty("Not_Type").toString());
                    long lastUpdatedDate = Long.valueOf(notificationDetail.getPrimitiveProperty("Last_Updated_Date").toString());

                    Notification notification = new Notification();
                    notification.setId(id);
                    notification.setPropName(propertyName);
                    notification.setTitle(title);
                    notification.setDescription(description);
                    notification.setContent(content);
                    notification.setSenderType(senderType);
                    notification.setNotParentID(parentId);
                    notification.setNotType(type);
                    notification.setDate(lastUpdatedDate);
                    wsOutput.NotificationDetail = notification;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return  null;
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    public static class GetNotificationList extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "GetNotificationList";

        Context context;
        String authToken;
        Integer pageNumber;

        public GetNotificationList(Context context, String authToken, Integer pageNumber) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.pageNumber = pageNumber;
        }

        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);

            PropertyInfo cultureInfoCode = new PropertyInfo();
            cultureInfoCode.setNamespace("https://soap-service.example");
            cultureInfoCode.setName("cultureInfoCode");
            cultureInfoCode.setType(PropertyInfo.STRING_CLASS);
            cultureInfoCode.setValue("EN");
            request.addProperty(cultureInfoCode);

            PropertyInfo authenticationToken = new PropertyInfo();
            authenticationToken.setNamespace("https://soap-service.example");
            authenticationToken.setName("authenticationToken");
            authenticationToken.setType(PropertyInfo.STRING_CLASS);
            authenticationToken.setValue(authToken);
            request.addProperty(authenticationToken);

            PropertyInfo pageNumberProperty = new PropertyInfo();
            pageNumberProperty.setNamespace("https://soap-service.example");
            pageNumberProperty.setName("pageNumber");
            pageNumberProperty.setType(PropertyInfo.INTEGER_CLASS);
            pageNumberProperty.setValue(pageNumber);
            request.addProperty(pageNumberProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  25000);

            try {
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.allowAllSSL());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-service.example/" + METHOD_NAME, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                if (response.hasProperty("NotificationList")) {
                    ArrayList<Notification> notificationList = new ArrayList<Notification>();
                    SoapObject notifications = (SoapObject) response.getProperty("NotificationList");
                    for (int i = 0; i < notifications.getPropertyCount(); i++) {
                        SoapObject item = (SoapObject) notifications.getProperty(i);

                        int id = Integer.valueOf(item.getProperty("Not_RunID").toString());
                        String title = item.getProperty("Not_Title").toString();
                        String description = item.getProperty("Not_Description").toString();
                        boolean readStatus = Boolean.valueOf(item.getProperty("Read_Status").toString());
                        long lastUpdatedDate = Long.valueOf(item.getProperty("Last_Updated_Date").toString());

                        Notification notification = new Notification();
                        notification.setId(id);
                        notification.setTitle(title);
                        notification.setDescription(description);
                        notification.setReadStatus(readStatus);
                        notification.setDate(lastUpdatedDate);
                        notificationList.add(notification);
                    }
                    wsOutput.NotificationList = notificationList;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return  null;
        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }
}
