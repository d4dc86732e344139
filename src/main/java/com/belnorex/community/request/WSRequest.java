/*
 * Wraps each operation of a SOAP web service in its own AsyncTask subclass. The constructor stores
 * the call's arguments; doInBackground builds a ksoap2 request that starts with cultureInfoCode
 * "EN" and then adds the operation's parameters, and posts it over HTTPS to port 443 of the host
 * read from R.string.server_domain. It then copies ReturnCode, any payload and ErrorMessage from
 * the response into a new WSOutput, and any exception during the call or the parsing makes the
 * task produce null instead. onPostExecute hands that result, null included, to one static
 * OnCallbackListener shared by every task, so callers tell results apart by WSOutput.MethodName.
 * As AsyncTask requires, each task instance can be executed once; a repeat call needs a new
 * instance.
 */
package com.belnorex.community.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.R;
import com.belnorex.community.util.SSL;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.AccessMethod;
import com.belnorex.community.util.model.BookingSession;
import com.belnorex.community.util.model.Facility;
import com.belnorex.community.util.model.FacilityBooking;
import com.belnorex.community.util.model.Invoice;
import com.belnorex.community.util.model.InvoiceItem;
import com.belnorex.community.util.model.Notification;
import com.belnorex.community.util.model.PropertyUnit;
import com.belnorex.community.util.model.Purpose;
import com.belnorex.community.util.model.UnitMember;
import com.belnorex.community.util.model.UserInfo;
import com.belnorex.community.util.model.Visitor;
import com.belnorex.community.util.model.VisitorFormCustom;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;

// Background tasks that call the web service and pass their results to a shared callback listener.
public class WSRequest {

    /**
     * Single callback that receives every task's result on the main thread, from onPostExecute.
     * The argument is either a WSOutput whose MethodName names the operation that finished, or
     * null when the network call, the cast of the response or any field parse threw an exception.
     */
    public interface OnCallbackListener {
        public void onCallback(WSOutput output);
    }

    /**
     * Static, so one listener is shared by all task classes and by every WSRequest instance; tasks
     * read it when they finish, not when they start.
     */
    private static WSRequest.OnCallbackListener listener;
    /**
     * Although this is an instance method it writes the static field, so the last call from any
     * WSRequest replaces the listener for all tasks, including ones already running. Passing null
     * silences every later result, because each onPostExecute skips the callback when the field is
     * null.
     */
    public void setOnCallbackListener(WSRequest.OnCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Namespace for the request element and the SOAPAction of SendAlarm, PasswordRecovery,
     * UserSignUp, GetUserInfo, GetUserPhoto and UpdateUser. The other tasks write their own
     * namespace literals or shadow this name with a local variable, so changing this constant does
     * not reach them.
     */
    static final String NAMESPACE = "https://service-vendor.example";
    /**
     * Joined with "/Service/VCService.asmx" to give "/VaultCommunity/Service/VCService.asmx", the
     * same endpoint path that later tasks spell out in full.
     */
    private final static String APPLICATION_PATH="/VaultCommunity";


    /**
     * Passed as the timeout argument of every HttpsTransportSE built here; ksoap2 reads it as
     * milliseconds, so a call that stalls for 25 seconds throws and the task yields null.
     */
    static final int WS_TIMEOUT = 25000;
    static final boolean isHttpsRequest = true;

    /**
     * Sends the caller's authentication token to the SendAlarm operation and reports back only
     * ReturnCode and ErrorMessage. The shape of this task, arguments kept in fields, one request
     * built and sent in doInBackground, one WSOutput delivered in onPostExecute, is repeated by
     * every task below.
     */
    public static class SendAlarm extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Used only to resolve R.string.server_domain inside doInBackground; the task keeps the
         * reference until it is garbage collected.
         */
        Context context;
        String authToken;
        /**
         * Doubles as the SOAP operation name and as WSOutput.MethodName, which is how the shared
         * listener recognises this result.
         */
        final String METHOD_NAME = "SendAlarm";

        /**
         * Stores the arguments without checks; a null authToken is sent as is and any rejection
         * comes back from the server in ReturnCode.
         */
        public SendAlarm (Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        /**
         * Runs on a background thread; the params passed to execute() are ignored because all
         * inputs come from the constructor. It returns a filled WSOutput, or null when any step
         * from the HTTP call to the last field read throws.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {

            // The request element takes its namespace and name from the constants, so the body
            // element becomes SendAlarm in that namespace.
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi;

            //region Add Request Params - SendAlarm

            // Culture Info
            pi = new PropertyInfo();
            // Every task in this class adds cultureInfoCode first, and always with the value "EN".
            pi.setNamespace("https://service-vendor.example");
            pi.setName("cultureInfoCode");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue("EN");
            request.addProperty(pi);

            // Properties are serialised in the order they are added, so the token goes into the
            // body after cultureInfoCode.
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("authenticationToken");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(authToken);
            request.addProperty(pi);

            //endregion

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            // With implicitTypes set, ksoap2 writes no xsi:type attributes on the values, leaving
            // the server to infer them from the element names.
            envelope.implicitTypes = true;
            // The request object becomes the body of the outgoing envelope; the response is read
            // back from this same envelope after call().
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport;
            // Host comes from the string resource, port is fixed at 443 and the path is
            // APPLICATION_PATH plus the service file, so a host change needs only the resource.
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                // When the transport's connection is an HttpsServiceConnectionSE, its socket
                // factory is replaced by the one from SSL.socketFactory(). If getServiceConnection
                // throws IOException, the trace is printed and the call below still goes ahead
                // with the connection as it is.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Define Return Object
            WSOutput returnOutput = null;

            // Call WS
            try {
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                // The cast assumes the first body element is a structured object; a primitive
                // response or a server fault makes this throw, and the task returns null.
                SoapObject resSoap = (SoapObject) envelope.getResponse();

                returnOutput = new WSOutput();
                returnOutput.MethodName = METHOD_NAME;
                // The value is converted through toString(), so a reply whose ReturnCode is "0"
                // gives 0, while a missing or non-numeric code throws and discards the whole
                // response.
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                // Read last; if ErrorMessage is missing, the exception also discards the
                // ReturnCode already parsed and the task yields null.
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();


            } catch (Exception e) {
                // No partial output escapes: whatever was filled in before the failure is dropped
                // and the listener receives null.
                e.printStackTrace();
                return null;
            }

            return returnOutput;
        }

        /**
         * Runs on the main thread after doInBackground, so listener code may touch views directly;
         * a null output is forwarded unchanged.
         */
        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);

            // Reads the static field at completion time, so the listener registered last before
            // the task finishes is the one called.
            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    /**
     * Asks the PasswordRecovery operation to act on an email address; the request carries no
     * authentication token, so the address alone identifies the account. Only ReturnCode and
     * ErrorMessage come back.
     */
    public static class PasswordRecovery extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Needed only for the server domain resource read in doInBackground.
         */
        Context context;
        String email;
        /**
         * Matches the SOAP operation and becomes WSOutput.MethodName, letting the listener tell
         * this reply from the others.
         */
        final String METHOD_NAME = "PasswordRecovery";

        /**
         * The email is stored as given; blank or malformed values are left for the server to
         * reject through ReturnCode.
         */
        public PasswordRecovery (Context context, String email) {
            this.context = context;
            this.email = email;
        }

        /**
         * Same flow as SendAlarm: build the request, post it, copy ReturnCode and ErrorMessage, or
         * return null on any exception.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {

            // Uses the shared NAMESPACE constant, so the body element is PasswordRecovery in that
            // namespace.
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

            // The email is the second and last parameter, after the fixed culture code.
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("email");
            pi.setType(PropertyInfo.STRING_CLASS);
            pi.setValue(email);
            request.addProperty(pi);

            //endregion

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            // Type attributes are suppressed so the email travels as a plain string element.
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport;
            // Same endpoint construction as the other tasks that use APPLICATION_PATH, with the
            // 25-second timeout.
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                // Swaps in the factory from SSL.socketFactory() when the connection is HTTPS; an
                // IOException here is printed and does not stop the call.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Define Return Object
            WSOutput returnOutput = null;

            // Call WS
            try {
                // Blocks this background thread until the server answers or WS_TIMEOUT elapses.
                androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
                SoapObject resSoap = (SoapObject) envelope.getResponse();

                returnOutput = new WSOutput();
                returnOutput.MethodName = METHOD_NAME;
                // parseInt and the later ErrorMessage read both sit inside the try, so a malformed
                // reply produces null rather than a half-filled WSOutput.
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();


            } catch (Exception e) {
                // The stack trace is the only record of the failure; the caller sees just a null
                // result.
                e.printStackTrace();
                return null;
            }

            return returnOutput;
        }

        /**
         * Forwards the outcome to the shared listener on the main thread.
         */
        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);

            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    /**
     * Registers a new account through UserSignUp with email, names, password, a subscription flag
     * and a gender code, and returns only ReturnCode and ErrorMessage. No authentication token is
     * sent.
     */
    public static class UserSignUp extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String email;
        String firstName;
        String lastName;
        String password;
        /**
         * Boxed so the caller may pass null; it is sent as typed Boolean content under the name
         * isSubscribe.
         */
        Boolean isSubscribe;
        /**
         * Integer code whose meaning is defined by the server; it is sent under the name gender
         * without any range check here.
         */
        Integer gender;

        final String METHOD_NAME = "UserSignUp";

        /**
         * Argument order must match the parameter list exactly, since several are Strings and
         * swapping two would go unnoticed by the compiler.
         */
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

        /**
         * Builds a seven-property request, culture code first, then the six sign-up values in the
         * order the constructor took them.
         */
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

            // The sign-up fields follow in this fixed order: email, firstName, lastName, password,
            // isSubscribe, gender.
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

            // Declared as BOOLEAN_CLASS so the property's type matches the Boolean field it
            // carries.
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("isSubscribe");
            pi.setType(PropertyInfo.BOOLEAN_CLASS);
            pi.setValue(isSubscribe);
            request.addProperty(pi);

            // Declared as INTEGER_CLASS to match the boxed gender code.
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
            // Same host, port, path and timeout as the other tasks built on APPLICATION_PATH.
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                // Replaces the HTTPS socket factory before the call; a failure here is printed and
                // the call proceeds.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // ReturnCode decides success for the caller; this task carries no other payload.
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();

            } catch (Exception e) {
                // Any failure, including a non-numeric ReturnCode, ends in a null result.
                e.printStackTrace();
                return null;
            }

            return returnOutput;
        }

        /**
         * Passes the result or null to the shared listener on the main thread.
         */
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
        /**
         * Only used to look up the server domain string.
         */
        Context context;
        String authToken;

        /**
         * Becomes WSOutput.MethodName, which a listener can compare against "GetUserInfo".
         */
        final String METHOD_NAME = "GetUserInfo";

        /**
         * Takes only the token; the server decides whose profile to return from it.
         */
        public GetUserInfo (Context context,
                           String authToken
        ) {
            this.context = context;
            this.authToken = authToken;
        }

        /**
         * Sends the token, then, if the response has a UserInfo element, maps it field by field
         * into a UserInfo model stored in WSOutput.UserInfo.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {
            // Body element GetUserInfo in the shared NAMESPACE.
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

            // The token is the only input besides the culture code.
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
            // Endpoint built from the resource host and APPLICATION_PATH, as in the tasks above.
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                // Socket factory replacement for HTTPS connections; an IOException is printed and
                // ignored.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // ReturnCode is parsed before the optional UserInfo block, so a reply without
                // UserInfo still yields an output carrying the code.
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                // UserInfo is optional; when absent, WSOutput.UserInfo keeps its default and the
                // caller must check it before use.
                if (resSoap.hasProperty("UserInfo")) {
                    SoapObject resUserInfo = (SoapObject) resSoap.getProperty("UserInfo");

                    // This field is read with getProperty while its siblings use
                    // getPrimitiveProperty; in both cases the value's text is parsed, so "42"
                    // becomes 42.
                    Integer User_RunID = Integer.parseInt(resUserInfo.getProperty("User_RunID").toString());
                    String Email = resUserInfo.getPrimitiveProperty("Email").toString();
                    String FirstName = resUserInfo.getPrimitiveProperty("FirstName").toString();
                    String LastName = resUserInfo.getPrimitiveProperty("LastName").toString();
                    // Gender, UserType and User_RunID must be whole numbers in text; any other
                    // text throws and the whole response is lost.
                    Integer Gender = Integer.parseInt(resUserInfo.getPrimitiveProperty("Gender").toString());
                    String UserMobile = resUserInfo.getPrimitiveProperty("UserMobile").toString();
                    // UserDOB is parsed as a long, so the server must send it as a whole number; a
                    // formatted date string here throws and the task returns null.
                    Long UserDOB = Long.parseLong(resUserInfo.getPrimitiveProperty("UserDOB").toString());
                    Integer UserType = Integer.parseInt(resUserInfo.getPrimitiveProperty("UserType").toString());
                    String UserTypeDesc = resUserInfo.getPrimitiveProperty("UserTypeDesc").toString();

                    // Every field set below was already parsed, so a single bad field prevents the
                    // model from being built at all.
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

                    // Attached only after all nine fields parsed without error.
                    returnOutput.UserInfo = userInfo;
                }
                // ErrorMessage is read after the profile, so a reply missing it is discarded even
                // if the profile parsed cleanly.
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();

            } catch (Exception e) {
                // A parse error anywhere in the profile lands here and the listener receives null.
                e.printStackTrace();
                return null;
            }

            return returnOutput;
        }

        /**
         * Delivers the profile, or null, to the shared listener.
         */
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
        /**
         * Kept only for the server domain lookup.
         */
        Context context;
        String authToken;

        /**
         * Reported back as WSOutput.MethodName so the listener can route the photo reply.
         */
        final String METHOD_NAME = "GetUserPhoto";

        /**
         * Takes only the token, as GetUserInfo does.
         */
        public GetUserPhoto (Context context,
                            String authToken
        ) {
            this.context = context;
            this.authToken = authToken;
        }

        /**
         * Sends the token and copies ReturnData, when present, into WSOutput.ReturnData
         * unconverted; the caller is responsible for turning it into an image.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {
            // Body element GetUserPhoto in the shared NAMESPACE.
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
            // Same endpoint and timeout as the other APPLICATION_PATH tasks.
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                // HTTPS socket factory replacement; an IOException is printed and the call
                // continues.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // ReturnData is optional; when missing, ReturnData in the output stays at its
                // default and the code and message are still returned.
                if (resSoap.hasProperty("ReturnData")) {
                    // Stored as the raw object getPrimitiveProperty returns, not as a String, so
                    // the listener must call toString() or cast it itself.
                    returnOutput.ReturnData = resSoap.getPrimitiveProperty("ReturnData");
                }
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();

            } catch (Exception e) {
                // Any failure, including a missing ErrorMessage, yields null.
                e.printStackTrace();
                return null;
            }

            return returnOutput;
        }

        /**
         * Hands the photo result or null to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);

            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    /**
     * Sends an edited profile through UpdateUser: token, image, names, phone number, date of birth
     * and gender. The reply carries only ReturnCode and ErrorMessage.
     */
    public static class UpdateUser extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        String authToken;
        /**
         * Image content as a String; it is sent under the name image64, not img64.
         */
        String img64;
        String firstName;
        String lastName;
        String phoneNo;
        /**
         * Boxed long sent with LONG_CLASS; the units are whatever the server expects, nothing here
         * converts them.
         */
        Long dob;
        /**
         * Integer code sent as is, like the gender in UserSignUp.
         */
        Integer gender;

        final String METHOD_NAME = "UpdateUser";

        /**
         * Eight arguments in a fixed order; the five Strings can be swapped silently, so callers
         * must follow this order.
         */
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

        /**
         * Builds an eight-property request in constructor order, except that the image goes out
         * under image64, posts it and reads back the code and message.
         */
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

            // The element name is image64 even though the field is img64; the server reads the
            // element name.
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

            // Date of birth travels as a LONG_CLASS property under the name dob.
            pi = new PropertyInfo();
            pi.setNamespace("https://service-vendor.example");
            pi.setName("dob");
            pi.setType(PropertyInfo.LONG_CLASS);
            pi.setValue(dob);
            request.addProperty(pi);

            // Gender is the last parameter in the request body.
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
            // Same endpoint construction as the other APPLICATION_PATH tasks.
            androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, APPLICATION_PATH + "/Service/VCService.asmx", WS_TIMEOUT);

            // Call WS - Try ignore ssl error
            try {
                // Replaces the HTTPS socket factory; failure here is printed and not fatal.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // Only the code and message are read; the updated profile is not echoed back, so
                // callers refetch it with GetUserInfo if they need it.
                returnOutput.ReturnCode = Integer.parseInt(resSoap.getProperty("ReturnCode").toString());
                returnOutput.ErrorMessage = resSoap.getProperty("ErrorMessage").toString();

            } catch (Exception e) {
                // Any exception yields null to the listener.
                e.printStackTrace();
                return null;
            }

            return returnOutput;
        }

        /**
         * Delivers the update outcome to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);

            if (listener != null) {
                listener.onCallback(output);
            }
        }

    }

    /**
     * Get user name
     */
    public static class GetLoginName extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Used only to read the server domain string.
         */
        Context context;
        String authToken;
        /**
         * Also copied into WSOutput.MethodName for the shared listener.
         */
        final String METHOD_NAME = "GetLoginName"; //Web method name

        /**
         * The token is the only input.
         */
        public GetLoginName(Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        /**
         * Sends the token and returns ReturnCode, ErrorMessage and, when present, the raw
         * ReturnData element.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {
            // This task writes its namespace as a literal instead of using NAMESPACE, and the
            // SOAPAction below repeats the same literal, so both must change together.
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

            // The endpoint path is written in full here rather than through APPLICATION_PATH; it
            // resolves to the same "/VaultCommunity/Service/VCService.asmx".
            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            // Accepting invalid certificates
            try {
                // When the connection is HTTPS its socket factory is replaced; an IOException is
                // printed and the request still goes out.
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // Integer.valueOf gives the same result as parseInt here; non-numeric text throws
                // and the task yields null.
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                // ReturnData is fetched with getProperty, so it may be a primitive or a nested
                // object; it is stored unconverted for the caller to interpret.
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                // Returned from inside the try, so there is no shared variable to reset; a throw
                // anywhere above skips this line.
                return output;
            } catch (Exception e) {
                // Exceptions are printed and turned into a null result.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Hands the result or null to the shared listener.
         */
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
        /**
         * Only for resolving the server domain.
         */
        Context context;
        String authToken;
        /**
         * Reported as MethodName so the listener can tell this count apart from other results.
         */
        final String METHOD_NAME = "GetTotalPropertyCount"; //Web method name

        /**
         * Token-only constructor, like GetLoginName.
         */
        public GetTotalPropertyCount(Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        /**
         * Same flow as GetLoginName: token in, code, message and raw ReturnData out, with null on
         * any exception.
         */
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

            // Full endpoint path, identical to the APPLICATION_PATH version.
            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            // Accepting invalid certificates
            try {
                // HTTPS socket factory replacement, with IOException printed and ignored.
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // The count, when present, stays in ReturnData unconverted; the caller parses it.
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Any exception, including a missing ErrorMessage, yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Hands the count result to the shared listener on the main thread.
         */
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
        /**
         * Context is kept only for the server domain lookup.
         */
        Context context;
        String authToken;
        /**
         * Boxed from the int constructor argument, so it is never null when built through this
         * constructor.
         */
        Integer propID;
        /**
         * Boxed from the long constructor argument, so it is never null either.
         */
        Long unitID;
        /**
         * Returned as WSOutput.MethodName for the listener.
         */
        final String METHOD_NAME = "ChangeDefaultProperty"; //Web method name

        /**
         * Takes primitives, so callers cannot pass null for the property or unit; autoboxing fills
         * the Integer and Long fields.
         */
        public ChangeDefaultProperty(Context context, String authToken, int propID, long unitID) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
        }

        /**
         * Sends token, propID and unitID and returns only ReturnCode and ErrorMessage; no
         * ReturnData is read.
         */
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

            // propID is the third property, after culture code and token.
            PropertyInfo param3 = new PropertyInfo();
            param3.setNamespace("https://service.example");
            param3.setName("propID");
            param3.setType(PropertyInfo.LONG_CLASS);
            param3.setValue(propID);
            Request.addProperty(param3);

            // unitID follows propID, completing the four-property request.
            PropertyInfo param4 = new PropertyInfo();
            param4.setNamespace("https://service.example");
            param4.setName("unitID");
            param4.setType(PropertyInfo.LONG_CLASS);
            param4.setValue(unitID);
            Request.addProperty(param4);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Full endpoint path written inline, the same as APPLICATION_PATH plus the service
            // file.
            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            // Accepting invalid certificates
            try {
                // Replaces the HTTPS socket factory; an IOException is printed and the call goes
                // ahead.
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // Only code and message are read; the caller learns the new default through
                // GetDefaultProperty if needed.
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Failures yield null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Forwards the outcome to the shared listener.
         */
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
        /**
         * Used only to resolve the server domain string.
         */
        Context context;
        String authToken;
        /**
         * Becomes WSOutput.MethodName.
         */
        final String METHOD_NAME = "GetDefaultProperty"; //Web method name

        /**
         * Token-only constructor.
         */
        public GetDefaultProperty(Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        /**
         * Sends the token and returns code, message and, when present, the raw ReturnData.
         */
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

            // Inline endpoint path, the same as elsewhere.
            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            // Accepting invalid certificates
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // ReturnData is optional and stored unconverted via getProperty, so it can be a
                // nested object rather than a plain value.
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Any exception yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Delivers the default-property reply to the shared listener.
         */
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
        /**
         * Only used for the server domain lookup.
         */
        Context context;
        String authToken;
        /**
         * Sent as is under the name newPassword; no length or content check happens on the client
         * here.
         */
        String newPassword;
        /**
         * Reported as MethodName.
         */
        final String METHOD_NAME = "ChangePassword"; //Web method name

        /**
         * Token plus the new password; the old password is not sent, the token alone authorises
         * the change.
         */
        public ChangePassword(Context context, String authToken, String newPassword) {
            this.context = context;
            this.authToken = authToken;
            this.newPassword = newPassword;
        }

        /**
         * Sends token and new password and returns only ReturnCode and ErrorMessage.
         */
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

            // The new password is the third and last property.
            PropertyInfo param3 = new PropertyInfo();
            param3.setNamespace("https://service.example");
            param3.setName("newPassword");
            param3.setType(PropertyInfo.STRING_CLASS);
            param3.setValue(newPassword);
            Request.addProperty(param3);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Inline endpoint path.
            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            // Accepting invalid certificates
            try {
                // HTTPS socket factory replacement; failure printed and ignored.
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // The caller decides success from this code; the reply carries no other data.
                output.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Any exception yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Hands the outcome to the shared listener.
         */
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
        /**
         * Used only for the server domain.
         */
        Context context;
        String authToken;
        /**
         * Boxed Long identifying the visitor record; sent as LONG_CLASS.
         */
        Long visitorRunID;
        /**
         * Integer status code; its meaning is defined by the server and it is sent unchecked.
         */
        Integer status;
        /**
         * Reported as WSOutput.MethodName.
         */
        final String METHOD_NAME = "UpdateInviteStatus"; //Web method name

        /**
         * Boxed parameters, so null is possible and is passed straight into the request.
         */
        public UpdateInviteStatus(Context context, String authToken, Long visitorRunID, Integer status) {
            this.context = context;
            this.authToken = authToken;
            this.visitorRunID = visitorRunID;
            this.status = status;
        }

        /**
         * Sends token, visitorRunID and status, then returns code, message and, when present, the
         * raw ReturnData.
         */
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

            // Visitor identifier goes third, after culture code and token.
            PropertyInfo param3 = new PropertyInfo();
            param3.setNamespace("https://service.example");
            param3.setName("visitorRunID");
            param3.setType(PropertyInfo.LONG_CLASS);
            param3.setValue(visitorRunID);
            Request.addProperty(param3);

            // Status goes last as an INTEGER_CLASS property.
            PropertyInfo param4 = new PropertyInfo();
            param4.setNamespace("https://service.example");
            param4.setName("status");
            param4.setType(PropertyInfo.INTEGER_CLASS);
            param4.setValue(status);
            Request.addProperty(param4);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Inline endpoint path.
            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            // Accepting invalid certificates
            try {
                // Replaces the HTTPS socket factory; an IOException is printed.
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // ReturnData is optional and kept unconverted.
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Any exception yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Forwards the result to the shared listener.
         */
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
        /**
         * Only for the server domain lookup.
         */
        Context context;
        String authToken;
        /**
         * The visitor whose face image is requested.
         */
        Long visitorRunID;
        /**
         * Reported as MethodName.
         */
        final String METHOD_NAME = "GetFace"; //Web method name

        /**
         * Token plus visitor identifier.
         */
        public GetFace(Context context, String authToken, Long visitorRunID) {
            this.context = context;
            this.authToken = authToken;
            this.visitorRunID = visitorRunID;
        }

        /**
         * Sends token and visitorRunID and returns code, message and, when present, ReturnData
         * read with getPrimitiveProperty.
         */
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

            // The visitor identifier is the third property.
            PropertyInfo param3 = new PropertyInfo();
            param3.setNamespace("https://service.example");
            param3.setName("visitorRunID");
            param3.setType(PropertyInfo.INTEGER_CLASS);
            param3.setValue(visitorRunID);
            Request.addProperty(param3);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Inline endpoint path.
            HttpsTransportSE Http = new HttpsTransportSE(context.getString(R.string.server_domain), 443,
                    "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            // Accepting invalid certificates
            try {
                // HTTPS socket factory replacement; an IOException is printed and the call
                // proceeds.
                if (Http.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) Http.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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
                // Unlike GetLoginName this reads ReturnData with getPrimitiveProperty, so the
                // image content arrives as a primitive value, still stored unconverted.
                if (response.hasProperty("ReturnData"))
                    output.ReturnData = response.getPrimitiveProperty("ReturnData");
                output.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Any exception yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Hands the face image reply to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null) {
                listener.onCallback(output);
            }
        }
    }

    /**
     * Edits an existing unit member identified by unitResidentRunID, sending property, unit, name,
     * login email, mobile number, relation and status. Only ReturnCode and ErrorMessage come back.
     */
    public static class UpdateUnitMember extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as WSOutput.MethodName; the SOAPAction below spells the same name as a literal.
         */
        final String METHOD_NAME = "UpdateUnitMember";

        Context context;
        String authToken;
        /**
         * Identifies the member record to edit; AddUnitMember has no such field because the server
         * creates the record.
         */
        Long unitResidentRunID;
        Integer propID;
        Long unitID;
        String ownerName;
        String loginEmail;
        String mobileNo;
        String relation;
        /**
         * Boxed Boolean sent as a typed property; null is passed through as is.
         */
        Boolean status;

        /**
         * Ten arguments, four of them adjacent Strings, so the order ownerName, loginEmail,
         * mobileNo, relation must be followed exactly.
         */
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

        /**
         * Builds a ten-property request, posts it and returns the code and message; on failure it
         * returns the still-null response variable.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {
            final SoapObject so = new SoapObject("https://soap-vendor.example", METHOD_NAME);

            PropertyInfo pi = new PropertyInfo();
            pi.setNamespace("https://soap-vendor.example");
            pi.setName("cultureInfoCode");
            // String.class is the same class as PropertyInfo.STRING_CLASS, so this declaration
            // matches the other tasks.
            pi.setType(String.class);
            pi.setValue("EN");
            so.addProperty(pi);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setNamespace("https://soap-vendor.example");
            pi2.setName("authenticationToken");
            pi2.setType(String.class);
            pi2.setValue(authToken);
            so.addProperty(pi2);

            // Record identifier first, then the property and unit it belongs to.
            PropertyInfo pi3 = new PropertyInfo();
            pi3.setNamespace("https://soap-vendor.example");
            pi3.setName("unitResidentRunID");
            // Long.class is what PropertyInfo.LONG_CLASS holds.
            pi3.setType(Long.class);
            pi3.setValue(unitResidentRunID);
            so.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setNamespace("https://soap-vendor.example");
            pi4.setName("propID");
            // Integer.class matches PropertyInfo.INTEGER_CLASS.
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
            // Boolean.class matches PropertyInfo.BOOLEAN_CLASS.
            pi10.setType(Boolean.class);
            pi10.setValue(status);
            so.addProperty(pi10);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(so);

            // Endpoint built inline with the resource host, port 443 and the full path.
            HttpsTransportSE httpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // When the connection is HTTPS its socket factory is replaced; an IOException is
                // printed and the call continues.
                if (httpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) httpTransport.getServiceConnection())
                            .setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stays null unless the whole response is read without error.
            WSOutput response = null;
            try {
                // The SOAPAction literal must be kept in step with the namespace literal and
                // METHOD_NAME above.
                httpTransport.call("https://soap-vendor.example/UpdateUnitMember", envelope);
                SoapObject responseData = (SoapObject) envelope.getResponse();
                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(responseData.getProperty("ReturnCode").toString());
                wsOutput.ErrorMessage = responseData.getProperty("ErrorMessage").toString();
                // Assigned only after both fields are read, so a failure part way through leaves
                // response null.
                response = wsOutput;
            } catch (Exception e) {
                // The exception is only printed; control falls through to return the null
                // response.
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Forwards the result, or null, to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCallback(result);
            }
        }
    }

    /**
     * Removes the unit member identified by unitResidentRunID and returns ReturnCode and
     * ErrorMessage.
     */
    public static class RemoveUnitMember extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName and repeated in the literal SOAPAction.
         */
        final String METHOD_NAME = "RemoveUnitMember";

        Context context;
        String authToken;
        /**
         * The only input besides the token; it names the member record to delete.
         */
        Long unitResidentRunID;

        /**
         * Token plus record identifier.
         */
        public RemoveUnitMember(Context context, String authToken, Long unitResidentRunID) {
            this.context = context;
            this.authToken = authToken;
            this.unitResidentRunID = unitResidentRunID;
        }

        /**
         * Builds a three-property request, posts it and returns the code and message, or null.
         */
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

            // The record identifier is the third property, sent as a Long.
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

            // Inline endpoint with the standard timeout.
            HttpsTransportSE httpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (httpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) httpTransport.getServiceConnection())
                            .setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Remains null unless parsing succeeds.
            WSOutput response = null;
            try {
                httpTransport.call("https://soap-vendor.example/RemoveUnitMember", envelope);
                SoapObject responseData = (SoapObject) envelope.getResponse();
                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                // This task reads ReturnCode and ErrorMessage with getPrimitiveProperty instead of
                // getProperty; the text of the value is parsed either way.
                wsOutput.ReturnCode = Integer.valueOf(responseData.getPrimitiveProperty("ReturnCode").toString());
                wsOutput.ErrorMessage = responseData.getPrimitiveProperty("ErrorMessage").toString();
                // Set only after both fields are read.
                response = wsOutput;
            } catch (Exception e) {
                // Printed; the method then returns the still-null response.
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Hands the removal outcome to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCallback(result);
            }
        }
    }

    /**
     * Sends a face image for a visitor to the EnrollFace operation, with a saveToDB flag, and
     * returns ReturnCode and ErrorMessage.
     */
    public static class EnrollFace extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName and spelled again in the literal SOAPAction.
         */
        final String METHOD_NAME = "EnrollFace";

        Context context;
        String authToken;
        /**
         * Image content as a String, sent under the name base64Img.
         */
        String  base64Img;
        Long    visitorRunID;
        /**
         * Boxed flag sent as a Boolean property; its effect is decided by the server.
         */
        Boolean saveToDB;

        /**
         * Token, image, visitor identifier and flag, in that order.
         */
        public EnrollFace(Context context, String authToken, String base64Img, Long visitorRunID, Boolean saveToDB) {
            this.context = context;
            this.authToken = authToken;
            this.base64Img = base64Img;
            this.visitorRunID = visitorRunID;
            this.saveToDB = saveToDB;
        }

        /**
         * Builds a five-property request, posts it and returns the code and message, or null when
         * anything throws.
         */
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

            // The image is the third property, ahead of the visitor identifier.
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

            // saveToDB is the last property.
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

            // Inline endpoint with the standard timeout; a large image must upload within it.
            HttpsTransportSE httpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (httpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) httpTransport.getServiceConnection())
                            .setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null until the response is fully read.
            WSOutput response = null;
            try {
                httpTransport.call("https://soap-vendor.example/EnrollFace", envelope);
                SoapObject responseData = (SoapObject) envelope.getResponse();
                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(responseData.getProperty("ReturnCode").toString());
                wsOutput.ErrorMessage = responseData.getProperty("ErrorMessage").toString();
                // Assigned only after code and message parse.
                response = wsOutput;
            } catch (Exception e) {
                // Printed; null is returned below.
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Delivers the enrolment outcome to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCallback(result);
            }
        }
    }

    /**
     * Registers a visitor through AddVisitor with property, unit, optional facility booking, visit
     * window, purpose and visitor details. It adds two values of its own, a fixed inviteType of 1
     * and a checkInType chosen from the vehicle number, and returns the code, message and optional
     * ReturnData.
     */
    public static class AddVisitor extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName and used in the literal SOAPAction.
         */
        final String METHOD_NAME = "AddVisitor";

        Context context;
        String authToken;
        Integer propID;
        Long unitID;
        /**
         * Facility booking to link the visit to; passed through as given, null included.
         */
        Integer facilityBookID;
        /**
         * Start of the visit window as a Long; sent unchanged under startDate.
         */
        Long startDate;
        Long endDate;
        /**
         * Not a constructor argument; it is set inside the constructor from vehicleNo.
         */
        Integer    checkInType;
        /**
         * Purpose identifier, sent under visitPurpose.
         */
        Integer    visitPurpose;
        String vehicleNo;
        String visitorName;
        String visitorIDNo;
        String visitorMobile;
        String visitorEmail;
        /**
         * Sent under the element name visitorNationality.
         */
        String nationality;

        /**
         * Thirteen arguments after the context, several adjacent Strings among them, so the order
         * must be followed exactly; checkInType is derived, not passed.
         */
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
            // Fields are assigned before checkInType is chosen, although the choice reads the
            // vehicleNo argument rather than the field.
            this.nationality = nationality;
            // check-in type 2 when the visitor comes with a vehicle, 1 otherwise
            if (VCUtil.isNullOrEmpty(vehicleNo)) {
                // Fixed once here; changing the vehicleNo field after construction does not
                // recompute it, so a new task is needed for a different vehicle.
                checkInType = 1;
            } else {
                checkInType = 2;
            }
        }

        /**
         * Builds a sixteen-property request, fourteen from fields plus the fixed inviteType and
         * the derived checkInType, posts it and returns code, message and ReturnData.
         */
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

            // facilityBookID is sent even when null; the request always carries this element.
            PropertyInfo pi5 = new PropertyInfo();
            pi5.setNamespace("https://soap-vendor.example");
            pi5.setName("facilityBookID");
            pi5.setType(Integer.class);
            pi5.setValue(facilityBookID);
            so.addProperty(pi5);

            // inviteType is fixed at 1 for every request built by this task; no field or argument
            // changes it.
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

            // Carries the 1 or 2 chosen in the constructor, for example 2 when a vehicle number
            // was given.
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

            // The nationality field is sent under the name visitorNationality.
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

            // Inline endpoint with the standard timeout.
            HttpsTransportSE httpTransport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (httpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) httpTransport.getServiceConnection())
                            .setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Remains null unless the reply is read in full.
            WSOutput response = null;
            try {
                httpTransport.call("https://soap-vendor.example/AddVisitor", envelope);
                SoapObject responseData = (SoapObject) envelope.getResponse();
                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(responseData.getProperty("ReturnCode").toString());
                // ReturnData is optional; when present it is stored unconverted from
                // getPrimitiveProperty.
                if (responseData.hasProperty("ReturnData")) {
                    wsOutput.ReturnData = responseData.getPrimitiveProperty("ReturnData");
                }

                wsOutput.ErrorMessage = responseData.getProperty("ErrorMessage").toString();
                // Set only after ErrorMessage is read, so a missing message still yields null.
                response = wsOutput;
            } catch (Exception e) {
                // Printed; the null response is returned.
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Hands the AddVisitor result to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCallback(result);
            }
        }
    }

    /**
     * Creates a new member on a unit through AddUnitMember, with name, login email, mobile number,
     * relation and status, and returns code, message and optional ReturnData.
     */
    public static class AddUnitMember extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName and joined to the namespace to make the SOAPAction.
         */
        final String METHOD_NAME = "AddUnitMember";
        Context context;
        String authToken;
        Integer propID;
        Long unitID;
        String ownerName;
        String loginEmail;
        String mobileNo;
        String relation;
        /**
         * Boxed status flag sent as BOOLEAN_CLASS.
         */
        Boolean status;

        /**
         * The final modifiers only stop reassignment inside the constructor; they do not change
         * what is stored. No unitResidentRunID is taken, unlike UpdateUnitMember.
         */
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

        /**
         * Builds a nine-property request, posts it and returns the output from inside the try; any
         * exception falls through to the null return at the end.
         */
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

            // propID is an INTEGER_CLASS property while unitID, below, is LONG_CLASS, following
            // the boxed types of the fields.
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

            // Status is the last property.
            info = new PropertyInfo();
            info.setNamespace("https://vc-namespace.example");
            info.setName("status");
            info.setType(PropertyInfo.BOOLEAN_CLASS);
            info.setValue(status);
            request.addProperty(info);

            // Initialize envelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            // Type attributes are suppressed, as in the other tasks.
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);

            // Initialize client transport and allow all ssl
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            // Replaces the socket factory on an HTTPS connection; an IOException is printed and
            // the call still goes ahead.
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.getResponse();

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                // ReturnData is optional and kept unconverted.
                if(result.hasProperty("ReturnData")) {
                    output.ReturnData = result.getPrimitiveProperty("ReturnData");
                }

                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                // Returned from inside the try, so the null return below is reached only after an
                // exception.
                return output;
            } catch (Exception e) {
                // Printed; execution continues to the null return.
                e.printStackTrace();
            }

            // Reached only when the try above threw.
            return null;
        }

        /**
         * Forwards the result, or null, to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }

    /**
     * Fetches one invoice by invID through GetInvoiceDetail and maps it, with its line items, into
     * an Invoice model stored in WSOutput.Invoice.
     */
    public static class GetInvoiceDetail extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName and joined into the SOAPAction.
         */
        final String METHOD_NAME = "GetInvoiceDetail";
        Context context;
        String authToken;
        /**
         * Invoice identifier, sent as LONG_CLASS under invID.
         */
        Long invID;

        /**
         * Token plus invoice identifier.
         */
        public GetInvoiceDetail(final Context context, final String authToken, final Long invID) {
            this.context = context;
            this.authToken = authToken;
            this.invID = invID;
        }

        /**
         * Sends token and invID, then, when an Invoice element is present, parses eleven header
         * fields and an optional list of items; any bad field makes the whole task return null.
         */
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

            // invID is the only input besides culture code and token.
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
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.getResponse();

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                // Invoice is optional; when absent, WSOutput.Invoice keeps its default and only
                // code and message are returned.
                if(result.hasProperty("Invoice")) {
                    SoapObject invoiceSoap = (SoapObject) result.getProperty("Invoice");

                    // Each header field is read as text and parsed; a missing field throws and
                    // nothing from this reply is delivered.
                    Long inv_RunID = Long.valueOf(invoiceSoap.getPrimitiveProperty("Inv_RunID").toString());
                    Integer propID = Integer.valueOf(invoiceSoap.getPrimitiveProperty("PropID").toString());
                    Long unitID = Long.valueOf(invoiceSoap.getPrimitiveProperty("UnitID").toString());
                    String invoiceNo = invoiceSoap.getPrimitiveProperty("InvoiceNo").toString();
                    String invoiceName = invoiceSoap.getPrimitiveProperty("InvoiceName").toString();
                    String description = invoiceSoap.getPrimitiveProperty("Description").toString();
                    // Parsed with Double.valueOf, so "150.50" becomes 150.5 and decimal text with
                    // a comma separator would throw.
                    Double amount = Double.valueOf(invoiceSoap.getPrimitiveProperty("Amount").toString());
                    Double outstandingAmount = Double.valueOf(invoiceSoap.getPrimitiveProperty("OutstandingAmount").toString());
                    // PaidStatus must be a whole number in text.
                    Integer paidStatus = Integer.valueOf(invoiceSoap.getPrimitiveProperty("PaidStatus").toString());
                    Long dueDate = Long.valueOf(invoiceSoap.getPrimitiveProperty("DueDate").toString());
                    Long issueDate = Long.valueOf(invoiceSoap.getPrimitiveProperty("IssueDate").toString());

                    Invoice invoice = new Invoice();
                    invoice.setInvRunID(inv_RunID);
                    invoice.setPropID(propID);
                    invoice.setUnitID(unitID);
                    invoice.setInvoiceNo(invoiceNo);
                    invoice.setInvName(invoiceName);
                    invoice.setDescription(description);
                    invoice.setAmount(amount);
                    invoice.setOutstandingAmount(outstandingAmount);
                    invoice.setPaidStatus(paidStatus);
                    invoice.setDueDate(dueDate);
                    invoice.setIssueDate(issueDate);

                    // Line items are optional; when the element is absent the Invoice carries no
                    // item list from this reply.
                    if(invoiceSoap.hasProperty("LstInvoiceItem")) {
                        ArrayList<InvoiceItem> lstInvoiceItem = new ArrayList<>();
                        SoapObject lstInvoiceItemSoap = (SoapObject) invoiceSoap.getProperty("LstInvoiceItem");
                        // Iterates over the child count, so an empty LstInvoiceItem gives an empty
                        // list rather than none; each child must be a SoapObject or the cast
                        // throws.
                        for(int i = 0; i < lstInvoiceItemSoap.getPropertyCount(); i++) {
                            SoapObject invoiceItem = (SoapObject) lstInvoiceItemSoap.getProperty(i);
                            String itemCode = invoiceItem.getPrimitiveProperty("ItemCode").toString();
                            String itemDescription = invoiceItem.getPrimitiveProperty("Description").toString();
                            Double unitPrice = Double.valueOf(invoiceItem.getPrimitiveProperty("UnitPrice").toString());
                            // Boolean.valueOf is true only for "true" ignoring case, so "True"
                            // gives true while "1" gives false.
                            Boolean flatRate = Boolean.valueOf(invoiceItem.getPrimitiveProperty("FlatRate").toString());
                            Integer quantity = Integer.valueOf(invoiceItem.getPrimitiveProperty("Quantity").toString());
                            // SubTotal is taken from the server as sent; it is not recomputed from
                            // UnitPrice and Quantity.
                            Double subTotal = Double.valueOf(invoiceItem.getPrimitiveProperty("SubTotal").toString());

                            InvoiceItem item = new InvoiceItem();
                            item.setItemCode(itemCode);
                            item.setDescription(itemDescription);
                            item.setUnitPrice(unitPrice);
                            item.setFlatRate(flatRate);
                            item.setQuantity(quantity);
                            item.setSubTotal(subTotal);

                            lstInvoiceItem.add(item);
                        }

                        // The list is attached only after every item parsed.
                        invoice.setLstInvoiceItem(lstInvoiceItem);
                    }

                    // Attached only after the header and items parsed.
                    output.Invoice = invoice;
                }

                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Any parse error in the header or items lands here and the task returns null.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Delivers the invoice reply to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }

    /**
     * Lists the invoices of one unit through GetInvoiceList and returns them as Invoice models in
     * WSOutput.InvoiceList.
     */
    public static class GetInvoiceList extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "GetInvoiceList";
        Context context;
        String authToken;
        /**
         * Unit whose invoices are listed, sent as LONG_CLASS.
         */
        Long unitID;

        /**
         * Token plus unit identifier.
         */
        public GetInvoiceList(Context context, String authToken, Long unitID) {
            this.context = context;
            this.authToken = authToken;
            this.unitID = unitID;
        }

        /**
         * Sends token and unitID, then turns each child of InvoiceList into an Invoice holding
         * eight summary fields.
         */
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

            // unitID is the only filter sent.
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
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.getResponse();

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                // InvoiceList is optional; without it the output has no list and the caller must
                // check for that.
                if(result.hasProperty("InvoiceList")) {
                    ArrayList<Invoice> lstInvoice = new ArrayList<>();
                    SoapObject lstInvoiceSoap = (SoapObject)result.getProperty("InvoiceList");
                    // One Invoice per child element in document order; an empty InvoiceList gives
                    // an empty list.
                    for(int i = 0; i < lstInvoiceSoap.getPropertyCount(); i++) {
                        SoapObject invoiceSoap = (SoapObject) lstInvoiceSoap.getProperty(i);

                        // List entries carry fewer fields than GetInvoiceDetail: no PropID,
                        // UnitID, Description or items are read here.
                        Long inv_RunID = Long.valueOf(invoiceSoap.getPrimitiveProperty("Inv_RunID").toString());
                        String invoiceNo = invoiceSoap.getPrimitiveProperty("InvoiceNo").toString();
                        String invoiceName = invoiceSoap.getPrimitiveProperty("InvoiceName").toString();
                        Double amount = Double.valueOf(invoiceSoap.getPrimitiveProperty("Amount").toString());
                        // A non-numeric PaidStatus in any entry throws and discards the whole
                        // list.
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
                    // Set only after every entry parsed.
                    output.InvoiceList = lstInvoice;
                }

                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Hands the invoice list to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }

    /**
     * Cancels a facility booking by its identifier through CancelBooking and returns only code and
     * message.
     */
    public static class CancelBooking extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "CancelBooking";
        Context context;
        String authToken;
        /**
         * Booking identifier; it is sent under the element name bookingID.
         */
        Integer bookID;

        /**
         * Token plus booking identifier.
         */
        public CancelBooking(Context context, String authToken, Integer bookID) {
            this.context = context;
            this.authToken = authToken;
            this.bookID = bookID;
        }

        /**
         * Sends the token and booking identifier and reads back the code and message.
         */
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

            // The field bookID goes out as bookingID.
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
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.getResponse();

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                // Success or failure is carried only in this code and the message.
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());
                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Forwards the cancellation outcome to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }

    /**
     * Books a facility for a unit on a date through AddBooking and returns code, message and
     * optional ReturnData.
     */
    public static class AddBooking extends AsyncTask<Object, Object, WSOutput> {
        final String METHOD_NAME = "AddBooking";
        Context context;
        String authToken;
        Integer propID;
        Long unitID;
        Integer facilityID;
        /**
         * Boxed Long sent unchanged under bookingDate; nothing here converts or validates it.
         */
        Long bookingDate;

        /**
         * Token, property, unit, facility and date, in that order.
         */
        public AddBooking(Context context, String authToken, Integer propID, Long unitID, Integer facilityID, Long bookingDate) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
            this.facilityID = facilityID;
            this.bookingDate = bookingDate;
        }

        /**
         * Sends six properties, posts them and returns code, message and any ReturnData.
         */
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

            // propID and facilityID are INTEGER_CLASS, unitID and bookingDate LONG_CLASS,
            // following the field types.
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

            // Booking date is the last property.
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
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                if(transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE ssl = (HttpsServiceConnectionSE) transport.getServiceConnection();
                    ssl.setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Call and process response
            try {
                transport.call("https://vc-namespace.example" + "/" + METHOD_NAME, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.getResponse();

                WSOutput output = new WSOutput();
                output.MethodName = METHOD_NAME;
                output.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                // ReturnData is optional and kept unconverted from getPrimitiveProperty.
                if(result.hasProperty("ReturnData")) {
                    output.ReturnData = result.getPrimitiveProperty("ReturnData");
                }

                output.ErrorMessage = result.getProperty("ErrorMessage").toString();
                return output;
            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Hands the booking outcome to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput result) {
            super.onPostExecute(result);
            if(listener != null)
                listener.onCallback(result);
        }
    }

/* GetBookingSession */
/* ===================================================== */

    public static class GetBookingSession extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Reported as MethodName and appended to the namespace for the SOAPAction.
         */
        final String METHOD_NAME = "GetBookingSession";

        /**
         * Only used for the server domain lookup.
         */
        Context context;
        String authToken;
        /**
         * Day being queried, sent as a Long under bookingDate.
         */
        Long bookingDate;
        Integer facilityID;


        // Constructor 1
        public GetBookingSession(Context context, String authToken, Long bookingDate, Integer facilityID) {

            // Stores token, date and facility for doInBackground; nothing is validated.
            this.context = context;
            this.authToken = authToken;
            this.bookingDate = bookingDate;
            this.facilityID = facilityID;

        }


        /**
         * Sends token, date and facility, then reads ReturnData as a mode number. Mode 1 fills
         * BookingSessionList from HourBookingSessionList with start and end times; mode 2 fills it
         * from DayBookingSessionList with booked dates.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {

            //Use this to add parameters
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);
            // Parent Tree - cultureInfo
            PropertyInfo cultureInfoPI = new PropertyInfo();
            cultureInfoPI.setNamespace("https://soap-service.example");
            cultureInfoPI.setName("cultureInfoCode");
            cultureInfoPI.setType(PropertyInfo.STRING_CLASS);
            cultureInfoPI.setValue("EN");
            request.addProperty(cultureInfoPI);

            // Parent Tree - authenticationToken
            PropertyInfo tokenPI = new PropertyInfo();
            tokenPI.setNamespace("https://soap-service.example");
            tokenPI.setName("authenticationToken");
            // String.class is the same as STRING_CLASS used for the culture code above.
            tokenPI.setType(String.class);
            tokenPI.setValue(authToken);
            request.addProperty(tokenPI);

            // Parent Tree - bookingDate
            PropertyInfo bookingDatePI = new PropertyInfo();
            // The date goes before the facility in the request body.
            bookingDatePI.setNamespace("https://soap-service.example");
            bookingDatePI.setName("bookingDate");
            bookingDatePI.setType(Long.class);
            bookingDatePI.setValue(bookingDate);
            request.addProperty(bookingDatePI);

            // Parent Tree - facilityID
            PropertyInfo facilityIDPI = new PropertyInfo();
            // facilityID is the last property.
            facilityIDPI.setNamespace("https://soap-service.example");
            facilityIDPI.setName("facilityID");
            facilityIDPI.setType(Integer.class);
            facilityIDPI.setValue(facilityID);
            request.addProperty(facilityIDPI);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE ht = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT );

            try { // Set up for ignoring certificate error
                // Replaces the socket factory on an HTTPS connection; an IOException is printed
                // and the call proceeds.
                if (ht.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE sc = (HttpsServiceConnectionSE) ht.getServiceConnection();
                    sc.setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) { e.printStackTrace(); }


            // The call and all parsing share one try, so a failure anywhere yields null.
            try {

                // Invoke web service
                ht.call("https://soap-service.example/" + METHOD_NAME, envelope);

                // Get the response
                SoapObject response = (SoapObject) envelope.getResponse();

                // Built after the response is cast, so a fault or non-object reply never produces
                // an output.
                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                // ReturnCode is set before the session parsing, but the output is returned only if
                // everything below succeeds.
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                // Without ReturnData no session list is built and the output carries only the code
                // and message.
                if ( response.hasProperty("ReturnData") ) {
                    wsOutput.ReturnData = response.getPrimitiveProperty("ReturnData"); // whatever it is

                    // ReturnData 1: hourly booking sessions
                    if (Integer.valueOf(wsOutput.ReturnData.toString()) == 1 ) {

                        // In mode 1 the hourly list is optional too; if it is missing,
                        // BookingSessionList stays unset even though ReturnData is 1.
                        if ( response.hasProperty("HourBookingSessionList") ) {

                            // Create the list
                            ArrayList<BookingSession> bookingSessionList = new ArrayList<>();
                            // The hourly list is read from its own element, separate from the
                            // daily one used in mode 2.
                            SoapObject sessionSoapObjects = (SoapObject) response.getProperty("HourBookingSessionList");


                            // loop within that list for each booking session
                            for (int i = 0; i < sessionSoapObjects.getPropertyCount(); i++) {
                                // One BookingSession per child; an empty list element yields an
                                // empty list.
                                SoapObject sessionSoapObject = (SoapObject) sessionSoapObjects.getProperty(i);

                                // Start and end must be whole numbers in text; they are stored
                                // unchanged.
                                Long startTime = Long.valueOf(sessionSoapObject.getPrimitiveProperty("StartTime").toString());
                                Long endTime = Long.valueOf(sessionSoapObject.getPrimitiveProperty("EndTime").toString());

                                BookingSession bookingSession = new BookingSession();
                                bookingSession.setStartTime(startTime);
                                bookingSession.setEndTime(endTime);

                                // Add to the list
                                bookingSessionList.add(bookingSession);
                            }

                            // Set only after every hourly entry parsed.
                            wsOutput.BookingSessionList = bookingSessionList;

                        }
                    }


                    // ReturnData 2: daily booking sessions
                    if (Integer.valueOf(wsOutput.ReturnData.toString()) == 2 ) {

                        // In mode 2 the daily list is optional; a missing element leaves
                        // BookingSessionList unset.
                        if ( response.hasProperty("DayBookingSessionList") ) {

                            // Create the list
                            ArrayList<BookingSession> bookingSessionList = new ArrayList<>();
                            // Daily entries come from a different element than hourly ones.
                            SoapObject sessionSoapObjects = (SoapObject) response.getProperty("DayBookingSessionList");


                            // loop within that list for each booking session
                            for (int i = 0; i < sessionSoapObjects.getPropertyCount(); i++) {
                                // One BookingSession per child; only BookedDate is set, so start
                                // and end keep their defaults.
                                SoapObject sessionSoapObject = (SoapObject) sessionSoapObjects.getProperty(i);

                                // BookedDate must be whole-number text.
                                Long bookedDate = Long.valueOf(sessionSoapObject.getPrimitiveProperty("BookedDate").toString());

                                BookingSession bookingSession = new BookingSession();
                                bookingSession.setBookedDate(bookedDate);

                                // Add to the list
                                bookingSessionList.add(bookingSession);
                            }

                            // Both modes write the same BookingSessionList field; a ReturnData of
                            // 3 or any other number leaves it unset.
                            wsOutput.BookingSessionList = bookingSessionList;

                        }
                    }



                } // if ( response.hasProperty("ReturnData") ) {


                // Read after the sessions, so a missing ErrorMessage discards sessions already
                // parsed.
                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();


                return wsOutput;

            } catch (Exception e) {
                // A ReturnData that is not integer text, such as "hour", throws in Integer.valueOf
                // and ends here with a null result.
                e.printStackTrace();
                return null;
            }



        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            // Passes the session result, or null, on to the shared listener.
            super.onPostExecute(wsOutput);

            // Notify the listener, if one is set
            if (listener != null)
                listener.onCallback(wsOutput);

        }
    }

    /**
     * Fetches one facility booking by identifier through GetFacilityBookingDetail and maps it into
     * a FacilityBooking stored in WSOutput.FacilityBooking.
     */
    public static class GetFacilityBookingDetail extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetFacilityBookingDetail";

        Context context;
        String authToken;
        /**
         * Booking identifier, sent under bookingID.
         */
        Integer bookingID;


        // Constructor 1
        public GetFacilityBookingDetail(Context context, String authToken, Integer bookingID) {

            // Stores the token and booking identifier.
            this.context = context;
            this.authToken = authToken;
            this.bookingID = bookingID;

        }


        /**
         * Sends token and bookingID, then, when a FacilityBooking element is present, parses
         * eleven fields into the model.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {

            //Use this to add parameters
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);
            // Parent Tree - cultureInfo
            PropertyInfo cultureInfoPI = new PropertyInfo();
            cultureInfoPI.setNamespace("https://soap-service.example");
            cultureInfoPI.setName("cultureInfoCode");
            cultureInfoPI.setType(PropertyInfo.STRING_CLASS);
            cultureInfoPI.setValue("EN");
            request.addProperty(cultureInfoPI);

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
            // The booking identifier is the only input besides the token.
            bookingIDPI.setName("bookingID");
            bookingIDPI.setType(Integer.class);
            bookingIDPI.setValue(bookingID);
            request.addProperty(bookingIDPI);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE ht = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT );

            try { // Set up for ignoring certificate error
                // HTTPS socket factory replacement; an IOException is printed.
                if (ht.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE sc = (HttpsServiceConnectionSE) ht.getServiceConnection();
                    sc.setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) { e.printStackTrace(); }


            // The call and the parsing share this try, so any failure yields null.
            try {

                // Invoke web service
                ht.call("https://soap-service.example/" + METHOD_NAME, envelope);

                // Get the response
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                // ReturnCode is set first; without a FacilityBooking element the output still
                // carries it.
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                // FacilityBooking is optional; when absent, WSOutput.FacilityBooking stays at its
                // default.
                if ( response.hasProperty("FacilityBooking") ) {
                    SoapObject facilityBookingSoapObject = (SoapObject) response.getProperty("FacilityBooking");


                    // Every field below is mandatory once the element exists; a missing one throws
                    // and the task returns null.
                    Integer facilityBookID = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("FacilityBookID").toString());
                    Integer propID = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("PropID").toString());
                    String propName = facilityBookingSoapObject.getPrimitiveProperty("PropName").toString();
                    Long unitID = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("UnitID").toString());
                    String unitNo = facilityBookingSoapObject.getPrimitiveProperty("UnitNo").toString();
                    Integer facilityID = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("FacilityID").toString());
                    String facilityName = facilityBookingSoapObject.getPrimitiveProperty("FacilityName").toString();
                    // From and to are parsed as longs and stored unchanged.
                    Long bookDateFrom = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookDateFrom").toString());
                    Long bookDateTo = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookDateTo").toString());
                    // BookType and ApprovalStatus are numeric codes parsed from text.
                    Integer bookType = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookType").toString());
                    Integer approvalStatus = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("ApprovalStatus").toString());


                    // Built only after all eleven values parsed.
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

                    // Attached only after all fields are set.
                    wsOutput.FacilityBooking = facilityBooking;


                } // if ( response.hasProperty("FacilityBooking") ) {


                // Read last; a missing ErrorMessage discards the booking already parsed.
                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();


                return wsOutput;

            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
                return null;
            }



        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            // Delivers the booking detail to the shared listener.
            super.onPostExecute(wsOutput);

            // Notify the listener, if one is set
            if (listener != null)
                listener.onCallback(wsOutput);

        }
    }

    /**
     * Lists the caller's facility bookings through GetFacilityBookingList and returns them as
     * FacilityBooking models in WSOutput.FacilityBookingList.
     */
    public static class GetFacilityBookingList extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetFacilityBookingList";

        /**
         * Used only for the server domain lookup.
         */
        Context context;
        String authToken;


        // Constructor 1
        public GetFacilityBookingList(Context context, String authToken) {

            // Takes only the token; the server decides which bookings to list.
            this.context = context;
            this.authToken = authToken;

        }


        /**
         * Sends only culture code and token, then maps each FacilityBookingList child into a
         * FacilityBooking with eight summary fields.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {

            //Use this to add parameters
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);
            // Parent Tree - cultureInfo
            PropertyInfo cultureInfoPI = new PropertyInfo();
            cultureInfoPI.setNamespace("https://soap-service.example");
            cultureInfoPI.setName("cultureInfoCode");
            cultureInfoPI.setType(PropertyInfo.STRING_CLASS);
            cultureInfoPI.setValue("EN");
            request.addProperty(cultureInfoPI);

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

            // Inline endpoint with the standard timeout.
            HttpsTransportSE ht = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT );

            try { // Set up for ignoring certificate error
                // HTTPS socket factory replacement; an IOException is printed.
                if (ht.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE sc = (HttpsServiceConnectionSE) ht.getServiceConnection();
                    sc.setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) { e.printStackTrace(); }


            // The call and the list parsing share this try.
            try {

                // Invoke web service
                ht.call("https://soap-service.example/" + METHOD_NAME, envelope);

                // Get the response
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                // The list element is optional; without it the output has no list.
                if ( response.hasProperty("FacilityBookingList") ) {

                    // Create the list
                    ArrayList<FacilityBooking> facilityBookingList = new ArrayList<>();
                    // Each child of this element must be a SoapObject, or the cast in the loop
                    // throws.
                    SoapObject facilityBookingSoapObjects = (SoapObject) response.getProperty("FacilityBookingList");


                    // loop within that list for each facility booking
                    for (int i = 0; i < facilityBookingSoapObjects.getPropertyCount(); i++) {
                        // One booking per child in document order; an empty element gives an empty
                        // list.
                        SoapObject facilityBookingSoapObject = (SoapObject) facilityBookingSoapObjects.getProperty(i);


                        // Summary entries carry no PropID, UnitID, FacilityID or BookType, unlike
                        // the detail call.
                        Integer facilityBookID = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("FacilityBookID").toString());
                        String facilityName = facilityBookingSoapObject.getPrimitiveProperty("FacilityName").toString();
                        String propName = facilityBookingSoapObject.getPrimitiveProperty("PropName").toString();
                        String unitNo = facilityBookingSoapObject.getPrimitiveProperty("UnitNo").toString();
                        Long bookDateFrom = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookDateFrom").toString());
                        Long bookDateTo = Long.valueOf(facilityBookingSoapObject.getPrimitiveProperty("BookDateTo").toString());
                        Integer approvalStatus = Integer.valueOf(facilityBookingSoapObject.getPrimitiveProperty("ApprovalStatus").toString());
                        // LastUpdate is parsed as a long and stored unformatted, unlike the
                        // history lists, which format it.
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

                    // Set only after every entry parsed.
                    wsOutput.FacilityBookingList = facilityBookingList;

                } // if ( response.hasProperty("FacilityBookingList") ) {


                // Read last; its absence discards the parsed list.
                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();


                return wsOutput;

            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
                return null;
            }



        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            // Hands the list result to the shared listener.
            super.onPostExecute(wsOutput);

            // Notify the listener, if one is set
            if (listener != null)
                listener.onCallback(wsOutput);

        }
    }

    /**
     * Fetches one facility's full description through GetFacilityDetail and maps it into a
     * Facility stored in WSOutput.Facility.
     */
    public static class GetFacilityDetail extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetFacilityDetail";

        Context context;
        String authToken;
        /**
         * Facility identifier, sent as an Integer.
         */
        Integer facilityID;


        // Constructor 1
        public GetFacilityDetail(Context context, String authToken, Integer facilityID) {

            // Stores the token and facility identifier.
            this.context = context;
            this.authToken = authToken;
            this.facilityID = facilityID;

        }


        /**
         * Sends token and facilityID, then, when a Facility element is present, parses fifteen
         * fields, of which only Photo may be missing.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {

            //Use this to add parameters
            SoapObject request = new SoapObject("https://soap-service.example", METHOD_NAME);
            // Parent Tree - cultureInfo
            PropertyInfo cultureInfoPI = new PropertyInfo();
            cultureInfoPI.setNamespace("https://soap-service.example");
            cultureInfoPI.setName("cultureInfoCode");
            cultureInfoPI.setType(PropertyInfo.STRING_CLASS);
            cultureInfoPI.setValue("EN");
            request.addProperty(cultureInfoPI);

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

            // Inline endpoint with the standard timeout.
            HttpsTransportSE ht = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT );

            try { // Set up for ignoring certificate error
                // HTTPS socket factory replacement; an IOException is printed.
                if (ht.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE sc = (HttpsServiceConnectionSE) ht.getServiceConnection();
                    sc.setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) { e.printStackTrace(); }


            // The call and the parsing share this try.
            try {

                // Invoke web service
                ht.call("https://soap-service.example/" + METHOD_NAME, envelope);

                // Get the response
                SoapObject response = (SoapObject) envelope.getResponse();

                WSOutput wsOutput = new WSOutput();
                wsOutput.MethodName = METHOD_NAME;
                wsOutput.ReturnCode = Integer.valueOf(response.getProperty("ReturnCode").toString());

                // Facility is optional; when absent, WSOutput.Facility stays at its default.
                if ( response.hasProperty("Facility") ) {
                    SoapObject facilitySoapObject = (SoapObject) response.getProperty("Facility");


                    Integer facilityRunID = Integer.valueOf(facilitySoapObject.getPrimitiveProperty("Facility_RunID").toString());
                    Integer propID = Integer.valueOf(facilitySoapObject.getPrimitiveProperty("PropID").toString());
                    String propName = facilitySoapObject.getPrimitiveProperty("PropName").toString();
                    String facilityName = facilitySoapObject.getPrimitiveProperty("FacilityName").toString();
                    String description = facilitySoapObject.getPrimitiveProperty("Description").toString();
                    // Open and close times are kept as the server's text, not parsed.
                    String openTime = facilitySoapObject.getPrimitiveProperty("OpenTime").toString();
                    String closeTime = facilitySoapObject.getPrimitiveProperty("CloseTime").toString();
                    // Must be whole-number text; anything else makes the whole reply null.
                    Integer bookingIntervalUnit = Integer.valueOf(facilitySoapObject.getPrimitiveProperty("BookingIntervalUnit").toString());
                    String personInCharge = facilitySoapObject.getPrimitiveProperty("PersonInCharge").toString();
                    String personInChargeContact = facilitySoapObject.getPrimitiveProperty("PersonInChargeContact").toString();
                    // NoOfLevel is stored as a String, not parsed as a number.
                    String noOfLevel = facilitySoapObject.getPrimitiveProperty("NoOfLevel").toString();
                    // Boolean.valueOf yields true only for "true" ignoring case; any other text,
                    // "1" included, gives false.
                    Boolean maintenanceInProgress = Boolean.valueOf(facilitySoapObject.getPrimitiveProperty("MaintenanceInProgress").toString());
                    Boolean enableBooking = Boolean.valueOf(facilitySoapObject.getPrimitiveProperty("EnableBooking").toString());
                    String rulzLink = facilitySoapObject.getPrimitiveProperty("RulzLink").toString();
                    // Defaults to an empty string so a facility without a photo still parses.
                    String photo = "";
                    // Photo is the only optional field here; every other one throws when missing.
                    if ( facilitySoapObject.hasProperty("Photo") ) photo = facilitySoapObject.getPrimitiveProperty("Photo").toString();


                    // Built only after all values parsed.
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

                    // Attached only when every field parsed.
                    wsOutput.Facility = facility;


                } // if ( response.hasProperty("Facility") ) {


                // Read last; its absence discards the facility.
                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();


                return wsOutput;

            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
                return null;
            }



        }

        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            // Delivers the facility detail to the shared listener.
            super.onPostExecute(wsOutput);

            // Notify the listener, if one is set
            if (listener != null)
                listener.onCallback(wsOutput);

        }
    }

    /**
     * Get (Bookable) Facility List by Property ID.
     * <p/>
     * @param authToken
     * @param propID
     * @param FilterBookableFacility
     */
    public static class GetFacilityList extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Reported as MethodName and joined to the local namespace for the SOAPAction.
         */
        final String METHOD_NAME = "GetFacilityList";
        Context context;
        String authToken;
        Integer propID;
        /**
         * Boxed flag sent under the element name filterBookableFacility; whether it filters is up
         * to the server.
         */
        Boolean FilterBookableFacility;

        /**
         * Token, property and the filter flag, in that order.
         */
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

        /**
         * Sends token, propID and the filter flag, then maps each FacilityList child into a
         * Facility with seven fields.
         */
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

            // The local PropertyInfo is named propID too, so the field must be read through
            // this.propID, as the setValue call does.
            PropertyInfo propID = new PropertyInfo();
            propID.setNamespace(NAMESPACE);
            propID.setName("propID");
            propID.setType(PropertyInfo.INTEGER_CLASS);
            propID.setValue(this.propID);
            Request.addProperty(propID);

            // The field FilterBookableFacility goes out under the lower-case name
            // filterBookableFacility.
            PropertyInfo filterBookableFacility = new PropertyInfo();
            filterBookableFacility.setNamespace(NAMESPACE);
            filterBookableFacility.setName("filterBookableFacility");
            filterBookableFacility.setType(PropertyInfo.BOOLEAN_CLASS);
            filterBookableFacility.setValue(this.FilterBookableFacility);
            Request.addProperty(filterBookableFacility);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            // Both envelope settings are applied before call(), so their order has no effect.
            envelope.setOutputSoapObject(Request);
            envelope.implicitTypes = true;

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(
                    context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            try {
                // The connection is fetched once and reused for the type check and the factory
                // replacement; an IOException is printed.
                ServiceConnection sc = transport.getServiceConnection();
                if (sc instanceof HttpsServiceConnectionSE)
                    ((HttpsServiceConnectionSE) sc).setSSLSocketFactory(SSL.socketFactory());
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

                // The list is optional; without it the output has no list.
                if (responseBody.hasProperty("FacilityList")) {
                    ArrayList<Facility> FacilityList = new ArrayList<>();
                    SoapObject facilities = (SoapObject) responseBody.getProperty("FacilityList");

                    for (int i = 0; i < facilities.getPropertyCount(); i++) {
                        SoapObject facility = (SoapObject) facilities.getProperty(i);
                        // Unboxed to int, so a missing or non-numeric id throws and the whole list
                        // is lost.
                        int Facility_RunID = Integer.valueOf(facility.getPrimitiveProperty("Facility_RunID").toString());
                        String PropName = facility.getPrimitiveProperty("PropName").toString();
                        String FacilityName = facility.getPrimitiveProperty("FacilityName").toString();
                        String Description = facility.getPrimitiveProperty("Description").toString();
                        // "true" in any case gives true; any other text gives false.
                        boolean MaintenanceInProgress = Boolean.valueOf(facility.getPrimitiveProperty("MaintenanceInProgress").toString());
                        boolean EnableBooking = Boolean.valueOf(facility.getPrimitiveProperty("EnableBooking").toString());

                        // Defaults to an empty string when an entry has no photo.
                        String Photo = "";
                        if (facility.hasProperty("Photo")) {
                            Photo = facility.getPrimitiveProperty("Photo").toString();
                        }

                        // Only seven fields are set; PropID, times and contacts are left at their
                        // defaults.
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

                    // Set only after every entry parsed.
                    output.FacilityList = FacilityList;
                }

                output.ErrorMessage = responseBody.getProperty("ErrorMessage").toString();

                return output;

            } catch (Exception e) {
                // Any failure falls through to the null return.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Hands the list result to the shared listener.
         */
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

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetUnitMember";
        Context context;
        String authToken;
        /**
         * The member record to fetch, sent as LONG_CLASS.
         */
        Long unitResidentRunID;

        /**
         * Token plus member record identifier.
         */
        public GetUnitMember(Context context, String authToken, Long unitResidentRunID) {
            this.context = context;
            this.authToken = authToken;
            this.unitResidentRunID = unitResidentRunID;
        }

        /**
         * Sends the record identifier and, when a UnitMember element comes back, parses twelve
         * fields into a UnitMember stored in WSOutput.UnitMember.
         */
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

            // The local PropertyInfo reuses the field's name, so this.unitResidentRunID supplies
            // the value.
            PropertyInfo unitResidentRunID = new PropertyInfo();
            unitResidentRunID.setNamespace(NAMESPACE);
            unitResidentRunID.setName("unitResidentRunID");
            unitResidentRunID.setType(PropertyInfo.LONG_CLASS);
            unitResidentRunID.setValue(this.unitResidentRunID);
            Request.addProperty(unitResidentRunID);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.setOutputSoapObject(Request);
            envelope.implicitTypes = true;

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(
                    context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            try {
                // HTTPS socket factory replacement via the fetched connection; an IOException is
                // printed.
                ServiceConnection sc = transport.getServiceConnection();
                if (sc instanceof HttpsServiceConnectionSE)
                    ((HttpsServiceConnectionSE) sc).setSSLSocketFactory(SSL.socketFactory());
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

                // UnitMember is optional; when absent, WSOutput.UnitMember stays at its default.
                if (responseBody.hasProperty("UnitMember")) {
                    SoapObject unitMember = (SoapObject) responseBody.getProperty("UnitMember");
                    // The request sends unitResidentRunID, but the response field read here is
                    // UnitResidenceRunID; both spellings must stay as they are.
                    long UnitResidenceRunID = Long.valueOf(unitMember.getPrimitiveProperty("UnitResidenceRunID").toString());
                    int PropID = Integer.valueOf(unitMember.getPrimitiveProperty("PropID").toString());
                    String PropName = unitMember.getPrimitiveProperty("PropName").toString();

                    long UnitID = Long.valueOf(unitMember.getPrimitiveProperty("UnitID").toString());
                    String UnitNo = unitMember.getPrimitiveProperty("UnitNo").toString();

                    String OwnerName = unitMember.getPrimitiveProperty("OwnerName").toString();
                    String LoginEmail = unitMember.getPrimitiveProperty("LoginEmail").toString();
                    String MobileNo = unitMember.getPrimitiveProperty("MobileNo").toString();
                    // Relation is read with getProperty while its neighbours use
                    // getPrimitiveProperty; its toString() text is stored either way.
                    String Relation = unitMember.getProperty("Relation").toString();

                    // "true" in any case gives true, anything else false.
                    Boolean Status = Boolean.valueOf(unitMember.getPrimitiveProperty("Status").toString());
                    // AccStatus is a numeric code; non-numeric text throws and the reply is lost.
                    int AccStatus = Integer.valueOf(unitMember.getPrimitiveProperty("AccStatus").toString());
                    String ActivationCode = unitMember.getPrimitiveProperty("ActivationCode").toString();

                    // Built only after all twelve values parsed.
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

                    // Attached only when every field parsed.
                    output.UnitMember = u;
                }
                output.ErrorMessage = responseBody.getProperty("ErrorMessage").toString();

                return output;

            } catch (Exception e) {
                // Any failure falls through to the null return.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Delivers the member detail to the shared listener.
         */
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

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetUnitMemberList";
        Context context;
        String authToken;
        /**
         * Unit whose members are listed, sent as LONG_CLASS.
         */
        Long unitID;

        /**
         * Token plus unit identifier.
         */
        public GetUnitMemberList(Context context, String authToken, Long unitID) {
            this.context = context;
            this.authToken = authToken;
            this.unitID = unitID;
        }

        /**
         * Sends unitID and maps each UnitMemberList child into a UnitMember with five fields,
         * stored in WSOutput.UnitMemberList.
         */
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

            // The local PropertyInfo shares the field's name; this.unitID supplies the value.
            PropertyInfo unitID = new PropertyInfo();
            unitID.setNamespace(NAMESPACE);
            unitID.setName("unitID");
            unitID.setType(PropertyInfo.LONG_CLASS);
            unitID.setValue(this.unitID);
            Request.addProperty(unitID);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.setOutputSoapObject(Request);
            envelope.implicitTypes = true;

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(
                    context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            try {
                // HTTPS socket factory replacement; an IOException is printed.
                ServiceConnection sc = transport.getServiceConnection();
                if (sc instanceof HttpsServiceConnectionSE)
                    ((HttpsServiceConnectionSE) sc).setSSLSocketFactory(SSL.socketFactory());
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

                // The list is optional; without it the output has no list.
                if (responseBody.hasProperty("UnitMemberList")) {
                    ArrayList<UnitMember> UnitMemberList = new ArrayList<>();
                    SoapObject members = (SoapObject) responseBody.getProperty("UnitMemberList");

                    // One UnitMember per child; an empty element gives an empty list.
                    for (int i = 0; i < members.getPropertyCount(); i++) {
                        SoapObject member = (SoapObject) members.getProperty(i);
                        // List entries carry only five fields; for email, status or activation
                        // code call GetUnitMember with this identifier.
                        long UnitResidenceRunID = Long.valueOf(member.getPrimitiveProperty("UnitResidenceRunID").toString());
                        String OwnerName = member.getPrimitiveProperty("OwnerName").toString();
                        String MobileNo = member.getPrimitiveProperty("MobileNo").toString();
                        // Read with getProperty, as in GetUnitMember.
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

                    // Set only after every entry parsed.
                    output.UnitMemberList = UnitMemberList;
                }
                output.ErrorMessage = responseBody.getProperty("ErrorMessage").toString();

                return output;
            } catch (Exception e) {
                // Any failure falls through to the null return.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Hands the member list to the shared listener.
         */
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

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetVisitPurposeByPropID";
        Context context;
        String authToken;
        Integer propID;
        Long unitID;
        /**
         * Boxed flag sent under the element name hideDefPurpose.
         */
        Boolean hideDefaultPurpose;

        /**
         * Token, property, unit and the flag, in that order.
         */
        public GetVisitPurposeByPropID(Context context, String authToken, Integer propID, Long unitID, Boolean hideDefaultPurpose) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
            this.hideDefaultPurpose = hideDefaultPurpose;
        }

        /**
         * Sends five properties and maps each PurposeList child into a Purpose, stored in
         * WSOutput.PurposeList.
         */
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

            // Local PropertyInfo variables reuse the field names below, so values are read through
            // this.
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

            // The field hideDefaultPurpose goes out under the shorter name hideDefPurpose.
            PropertyInfo hideDefaultPurpose = new PropertyInfo();
            hideDefaultPurpose.setNamespace(NAMESPACE);
            hideDefaultPurpose.setName("hideDefPurpose");
            hideDefaultPurpose.setType(PropertyInfo.STRING_CLASS);
            hideDefaultPurpose.setValue(this.hideDefaultPurpose);
            Request.addProperty(hideDefaultPurpose);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.setOutputSoapObject(Request);
            envelope.implicitTypes = true;

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(
                    context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);

            try {
                // HTTPS socket factory replacement; an IOException is printed.
                ServiceConnection sc = transport.getServiceConnection();
                if (sc instanceof HttpsServiceConnectionSE)
                    ((HttpsServiceConnectionSE) sc).setSSLSocketFactory(SSL.socketFactory());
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

                // The list is optional; without it the output has no list.
                if (responseBody.hasProperty("PurposeList")) {
                    ArrayList<Purpose> purposes = new ArrayList<>();
                    SoapObject purposeListSoap = (SoapObject) responseBody.getProperty("PurposeList");

                    // One Purpose per child in document order.
                    for (int i = 0; i < purposeListSoap.getPropertyCount(); i++) {
                        SoapObject purposeSoap = (SoapObject) purposeListSoap.getProperty(i);
                        // The id must be whole-number text; it is unboxed to int and reboxed for
                        // the constructor below.
                        int Purpose_RunID = Integer.valueOf(purposeSoap.getPrimitiveProperty("Purpose_RunID").toString());
                        String Purpose = purposeSoap.getPrimitiveProperty("Purpose").toString();
                        // Defaults to false so entries without IsDefault still parse.
                        Boolean IsDefault = false;

                        // Only IsDefault is optional; a missing id or text throws.
                        if (purposeSoap.hasProperty("IsDefault")) {
                            IsDefault = Boolean.valueOf(purposeSoap.getPrimitiveProperty("IsDefault").toString());
                        }

                        // Purpose is built through its constructor with id, text and default flag.
                        Purpose p = new Purpose(Integer.valueOf(Purpose_RunID), Purpose, IsDefault);

                        purposes.add(p);
                    }

                    // Set only after every entry parsed.
                    output.PurposeList = purposes;
                }
                output.ErrorMessage = responseBody.getProperty("ErrorMessage").toString();

                return output;

            } catch (Exception e) {
                // Any failure falls through to the null return.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Delivers the purpose list to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput output) {
            super.onPostExecute(output);
            if (listener != null)
                listener.onCallback(output);
        }

    }

    /**
     * Fetches a property's visitor form settings through GetVisitorFormCustomization and maps them
     * into a VisitorFormCustom stored in WSOutput.VisitorFormCustom.
     */
    public static class GetVisitorFormCustomization extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        /**
         * Reported as MethodName and joined to the local namespace for the SOAPAction.
         */
        final String METHOD_NAME = "GetVisitorFormCustomization";
        String authToken;
        Integer propID;

        /**
         * Token plus property identifier.
         */
        public GetVisitorFormCustomization(Context context, String authToken, Integer propID) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
        }

        protected WSOutput doInBackground(Object... arg0) {
            String NAMESPACE = "https://ws-namespace.example";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // One PropertyInfo variable is reassigned for each parameter; each assignment creates
            // a new object before it is added.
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

            // propID is the only input besides culture code and token.
            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("propID");
            pi.setType(PropertyInfo.INTEGER_CLASS);
            pi.setValue(propID);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.socketFactory());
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
                // The customisation element is optional; when absent, WSOutput.VisitorFormCustom
                // stays at its default.
                if (response.hasProperty("VisitorFormCustomization")) {
                    SoapObject customizationObject = (SoapObject) response.getProperty("VisitorFormCustomization");
                    // the logo is read but not stored; an empty logo is set below
                    if (customizationObject.hasProperty("CustLogo"))
                        customizationObject.getPrimitiveProperty("CustLogo").toString();

                    // Each flag is true only for "true" ignoring case; a missing flag throws and
                    // the reply is lost.
                    Boolean custICVisible = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustICVisible").toString());
                    Boolean custICRequired = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustICRequired").toString());
                    Boolean custPhoneVisible = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustPhoneVisible").toString());
                    Boolean custPhoneRequired = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustPhoneRequired").toString());
                    Boolean custShowDefaultPurpose = Boolean.valueOf(customizationObject.getPrimitiveProperty("CustShowDefaultPurpose").toString());
                    // Country is read with getProperty and stored as its toString() text.
                    String country = customizationObject.getProperty("Country").toString();

                    VisitorFormCustom visitorFormCustom = new VisitorFormCustom();
                    visitorFormCustom.setCustLogo("");
                    visitorFormCustom.setCustICVisible(custICVisible);
                    visitorFormCustom.setCustICRequired(custICRequired);
                    visitorFormCustom.setCustPhoneVisible(custPhoneVisible);
                    visitorFormCustom.setCustPhoneRequired(custPhoneRequired);
                    visitorFormCustom.setCustShowDefaultPurpose(custShowDefaultPurpose);
                    visitorFormCustom.setCountry(country);

                    // Attached only after all flags parsed.
                    WSReturn.VisitorFormCustom = visitorFormCustom;
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                // Any failure yields null.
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

    /**
     * Fetches which entry methods are enabled for a unit through GetAccessMethod and stores them
     * in WSOutput.AccessMethod.
     */
    public static class GetAccessMethod extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetAccessMethod";
        String authToken;
        Integer propID;
        /**
         * Boxed from the long constructor argument, so it is never null when built through this
         * constructor.
         */
        Long unitID;

        /**
         * unitID is a primitive long here; propID stays boxed and may be null.
         */
        public GetAccessMethod(Context context, String authToken, Integer propID, long unitID) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
            this.unitID = unitID;
        }

        /**
         * Sends propID and unitID and, when an AccessMethod element comes back, reads three flags
         * into an AccessMethod.
         */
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

            // unitID is the last property, as LONG_CLASS.
            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("unitID");
            pi.setType(PropertyInfo.LONG_CLASS);
            pi.setValue(unitID);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.socketFactory());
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
                // AccessMethod is optional; when absent, WSOutput.AccessMethod stays at its
                // default.
                if (response.hasProperty("AccessMethod")) {
                    SoapObject accessObject = (SoapObject) response.getProperty("AccessMethod");
                    // Each flag is true only for "true" ignoring case.
                    Boolean enableFacialRecognition = Boolean.valueOf(accessObject.getPrimitiveProperty("EnableFacialRecognition").toString());
                    Boolean enableLPR = Boolean.valueOf(accessObject.getPrimitiveProperty("EnableLPR").toString());
                    Boolean enableQRCode = Boolean.valueOf(accessObject.getPrimitiveProperty("EnableQRCode").toString());

                    // Built through the constructor in the order facial recognition, LPR, QR code;
                    // swapping arguments would mislabel them.
                    WSReturn.AccessMethod = new AccessMethod(enableFacialRecognition, enableLPR, enableQRCode);
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                // Any failure yields null.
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

    /**
     * Lists the units of one property returned by GetUnitsOwned, as PropertyUnit models in
     * WSOutput.PropertyList.
     */
    public static class GetUnitsOwned extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetUnitsOwned";
        String authToken;
        Integer propID;
        /**
         * Token plus property identifier.
         */
        public GetUnitsOwned(Context context, String authToken, Integer propID) {
            this.context = context;
            this.authToken = authToken;
            this.propID = propID;
        }

        /**
         * Sends propID and maps each child of PropertyOwned into a PropertyUnit with unit id, unit
         * number and default flag.
         */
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

            // propID is the only filter sent.
            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("propID");
            pi.setType(PropertyInfo.INTEGER_CLASS);
            pi.setValue(propID);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.socketFactory());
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
                // The element is named PropertyOwned here too, the same name GetPropertiesOwned
                // reads; without it the output has no list.
                if (response.hasProperty("PropertyOwned")) {
                    ArrayList<PropertyUnit> list = new ArrayList<>();
                    SoapObject listObject = (SoapObject) response.getProperty("PropertyOwned");
                    // One PropertyUnit per child; an empty element gives an empty list.
                    for (int i = 0; i < listObject.getPropertyCount(); i++) {
                        SoapObject unitObject = (SoapObject) listObject.getProperty(i);
                        // Unit_RunID fills the unitID property of the model.
                        Long unitID = Long.valueOf(unitObject.getPrimitiveProperty("Unit_RunID").toString());
                        String unitNo = unitObject.getPrimitiveProperty("UnitNo").toString();
                        // "true" in any case marks the default unit; other text gives false.
                        Boolean isDefault = Boolean.valueOf(unitObject.getPrimitiveProperty("IsDefault").toString());
                        PropertyUnit propertyUnit = new PropertyUnit();
                        propertyUnit.setUnitID(unitID);
                        propertyUnit.setUnitNo(unitNo);
                        propertyUnit.setIsDefault(isDefault);
                        list.add(propertyUnit);
                    }
                    // Both this task and GetPropertiesOwned write PropertyList, so the listener
                    // must check MethodName to know which shape of entry it holds.
                    WSReturn.PropertyList = list;
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                // Any failure yields null.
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

    /**
     * Lists the caller's properties through GetPropertiesOwned as PropertyUnit models in
     * WSOutput.PropertyList, with some fields filled only when present.
     */
    public static class GetPropertiesOwned extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetPropertiesOwned";
        String authToken;
        /**
         * Boxed flag sent under fullDetail; how much the server returns depends on it.
         */
        Boolean fullDetail;

        /**
         * Token plus the detail flag.
         */
        public GetPropertiesOwned(Context context, String authToken,
                                  Boolean fullDetail) {
            this.context = context;
            this.authToken = authToken;
            this.fullDetail = fullDetail;
        }

    /**
     * Sends the flag and maps each PropertyOwned child into a PropertyUnit with three required and
     * four optional fields.
     */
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

            // fullDetail is the only input besides culture code and token.
            pi = new PropertyInfo();
            pi.setNamespace(NAMESPACE);
            pi.setName("fullDetail");
            pi.setType(PropertyInfo.BOOLEAN_CLASS);
            pi.setValue(fullDetail);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.socketFactory());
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
                // Same element name as in GetUnitsOwned, but the entries here describe properties;
                // without it the output has no list.
                if (response.hasProperty("PropertyOwned")) {
                    ArrayList<PropertyUnit> list = new ArrayList<>();
                    SoapObject listObject = (SoapObject) response.getProperty("PropertyOwned");
                    for (int i = 0; i < listObject.getPropertyCount(); i++) {
                        SoapObject unitObject = (SoapObject) listObject.getProperty(i);
                        // PropID, PropName and IsDefault are required in every entry; a missing
                        // one throws and the list is lost.
                        Integer propID = Integer.valueOf(unitObject.getPrimitiveProperty("PropID").toString());
                        String propName = unitObject.getPrimitiveProperty("PropName").toString();
                        Boolean isDefault = Boolean.valueOf(unitObject.getPrimitiveProperty("IsDefault").toString());
                        PropertyUnit propertyUnit = new PropertyUnit();
                        propertyUnit.setPropID(propID);
                        propertyUnit.setPropName(propName);
                        propertyUnit.setIsDefault(isDefault);
                        // Photo, Unit_RunID, UnitNo and Address are each set only when present, so
                        // a reply without them still parses and those fields keep the model's
                        // defaults.
                        if (unitObject.hasProperty("Photo"))
                            propertyUnit.setPhoto(unitObject.getPrimitiveProperty("Photo").toString());
                        if (unitObject.hasProperty("Unit_RunID"))
                            propertyUnit.setUnitID(Long.valueOf(unitObject.getPrimitiveProperty("Unit_RunID").toString()));
                        if (unitObject.hasProperty("UnitNo"))
                            propertyUnit.setUnitNo(unitObject.getPrimitiveProperty("UnitNo").toString());
                        if (unitObject.hasProperty("Address"))
                            propertyUnit.setAddress(unitObject.getPrimitiveProperty("Address").toString());
                        list.add(propertyUnit);
                    }
                    // Set only after every entry parsed.
                    WSReturn.PropertyList = list;
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                // Any failure yields null.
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

    /**
     * Fetches one visitor record by identifier through GetHistoryDetail and maps it into a Visitor
     * stored in WSOutput.VisitorDetail.
     */
    public static class GetHistoryDetail extends AsyncTask<Object, Object, WSOutput> {
        Context context;
        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetHistoryDetail";
        String authToken;
        /**
         * Visitor record to fetch.
         */
        Long visitorRunID;

        /**
         * Token plus visitor identifier.
         */
        public GetHistoryDetail(Context context, String authToken,
                                Long visitorRunID) {
            this.context = context;
            this.authToken = authToken;
            this.visitorRunID = visitorRunID;
        }

    /**
     * Sends visitorRunID and, when a HistoryDetail element comes back, parses seventeen fields,
     * two of them optional, into a Visitor.
     */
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

            // visitorRunID is the only input besides culture code and token.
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

            // Inline endpoint with the standard timeout.
            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(context.getString(R.string.server_domain),
                    443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (androidHttpTransport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    HttpsServiceConnectionSE secureConnection = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
                    secureConnection.setSSLSocketFactory(SSL.socketFactory());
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
                // HistoryDetail is optional; when absent, WSOutput.VisitorDetail stays at its
                // default.
                if (response.hasProperty("HistoryDetail")) {
                    SoapObject histObject = (SoapObject) response.getProperty("HistoryDetail");

                    // The response field is Visitor_RunID, parsed as a long and stored through
                    // setID.
                    long VisitorRunID = Long.valueOf(histObject.getPrimitiveProperty("Visitor_RunID").toString());
                    String VisitorName = histObject.getPrimitiveProperty("VisitorName").toString();
                    String VisitorIDNo = histObject.getPrimitiveProperty("VisitorIDNo").toString();
                    String VisitorMobile = histObject.getPrimitiveProperty("VisitorMobile").toString();
                    String VisitorEmail = histObject.getPrimitiveProperty("VisitorEmail").toString();
                    // Defaults to an empty string so visits without a vehicle still parse.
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
                    // Start and end are parsed as longs and stored as the model's from and to
                    // times.
                    long StartDate = Long.valueOf(histObject.getPrimitiveProperty("StartDate").toString());
                    long EndDate = Long.valueOf(histObject.getPrimitiveProperty("EndDate").toString());
                    // Defaults to an empty string when no card is recorded.
                    String CardNo = "";
                    if (histObject
                            .hasProperty("CardNo"))
                        CardNo = histObject
                                .getPrimitiveProperty("CardNo")
                                .toString();
                    // The response field InvitationStatus becomes the model's InviteStatus; it
                    // must be whole-number text.
                    int InviteStatus = Integer.valueOf(histObject.getPrimitiveProperty("InvitationStatus").toString());

                    // Built only after every required field parsed.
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
                    // Attached only when every field parsed.
                    WSReturn.VisitorDetail = visitorDetail;
                }
                WSReturn.ErrorMessage = response.getProperty("ErrorMessage").toString();
                return WSReturn;
            } catch (Exception e) {
                // Any failure yields null.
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

//region Visitor History
    public static class SearchVisitor extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName; SearchVisitor and GetPreregisterHistoryList both fill
         * VisitorHistoryList, so the listener uses this name to tell them apart.
         */
        final String METHOD_NAME = "SearchVisitor";

        Context context;
        /**
         * keyword is the search text; neither it nor the token is checked here.
         */
        String authToken, keyword;
        /**
         * Page to fetch, sent as INTEGER_CLASS under pageNumber; paging rules are the server's.
         */
        Integer pageNumber;

        /**
         * Token, search text and page number.
         */
        public SearchVisitor(Context context, String authToken, String keyword, Integer pageNumber) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.keyword = keyword;
            this.pageNumber = pageNumber;
        }

        /**
         * Sends keyword and page and maps each PreregisterHistory child into a Visitor summary
         * stored in WSOutput.VisitorHistoryList.
         */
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

            // The keyword goes third, before the page number.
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

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  WS_TIMEOUT);

            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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

                // Results arrive under PreregisterHistory, the same element
                // GetPreregisterHistoryList reads; without it the output has no list.
                if (response.hasProperty("PreregisterHistory")) {
                    ArrayList<Visitor> visitorHistoryList = new ArrayList<Visitor>();
                    SoapObject preregisterHistory = (SoapObject) response.getProperty("PreregisterHistory");
                    // One Visitor per child; an empty element gives an empty list.
                    for (int i = 0; i < preregisterHistory.getPropertyCount(); i++) {
                        SoapObject item = (SoapObject) preregisterHistory.getProperty(i);

                        // Every item field is read with getProperty and parsed from its text; a
                        // missing field throws and the whole page is lost.
                        Long visitorId = Long.valueOf(item.getProperty("Visitor_RunID").toString());
                        String visitorName = item.getProperty("VisitorName").toString();
                        String propertyName = item.getProperty("PropName").toString();
                        String unitNo = item.getProperty("UnitNo").toString();
                        Long visitDateFrom = Long.valueOf(item.getProperty("VisitDateFrom").toString());
                        Long lastUpdate = Long.valueOf(item.getProperty("LastUpdate").toString());
                        // The end date is passed as 0L and the status as -1, since these entries
                        // carry neither; lastUpdate is passed through VCUtil.convetTimestampToDate
                        // with the pattern "dd MMM yy" before it reaches the model.
                        visitorHistoryList.add(new Visitor(visitorId, visitorName, propertyName, unitNo, visitDateFrom, 0L, VCUtil.convetTimestampToDate(lastUpdate, "dd MMM yy", false), -1));
                    }
                    // Set only after every entry parsed.
                    wsOutput.VisitorHistoryList = visitorHistoryList;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                // Any failure falls through to the null return.
                e.printStackTrace();
            }

            return  null;
        }

        /**
         * Hands the search page to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    /**
     * Lists one page of pre-registered visitors through GetPreregisterHistoryList; the parsing
     * matches SearchVisitor, without a keyword.
     */
    public static class GetPreregisterHistoryList extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName so the listener can tell this page from a SearchVisitor page.
         */
        final String METHOD_NAME = "GetPreregisterHistoryList";

        Context context;
        String authToken;
        Integer pageNumber;

        /**
         * Token plus page number.
         */
        public GetPreregisterHistoryList(Context context, String authToken, Integer pageNumber) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.pageNumber = pageNumber;
        }

        /**
         * Sends the page number and maps each PreregisterHistory child into a Visitor summary.
         */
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

            // The page number is the only filter.
            PropertyInfo pageNumberProperty = new PropertyInfo();
            pageNumberProperty.setNamespace("https://soap-service.example");
            pageNumberProperty.setName("pageNumber");
            pageNumberProperty.setType(PropertyInfo.INTEGER_CLASS);
            pageNumberProperty.setValue(pageNumber);
            request.addProperty(pageNumberProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  WS_TIMEOUT);

            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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

                // Optional list element; without it the output has no list.
                if (response.hasProperty("PreregisterHistory")) {
                    ArrayList<Visitor> visitorHistoryList = new ArrayList<Visitor>();
                    SoapObject preregisterHistory = (SoapObject) response.getProperty("PreregisterHistory");
                    // One Visitor per child in document order.
                    for (int i = 0; i < preregisterHistory.getPropertyCount(); i++) {
                        SoapObject item = (SoapObject) preregisterHistory.getProperty(i);

                        Long visitorId = Long.valueOf(item.getProperty("Visitor_RunID").toString());
                        String visitorName = item.getProperty("VisitorName").toString();
                        String propertyName = item.getProperty("PropName").toString();
                        String unitNo = item.getProperty("UnitNo").toString();
                        Long visitDateFrom = Long.valueOf(item.getProperty("VisitDateFrom").toString());
                        Long lastUpdate = Long.valueOf(item.getProperty("LastUpdate").toString());
                        // As in SearchVisitor, the end date is 0L, the status -1, and lastUpdate
                        // is formatted through VCUtil.convetTimestampToDate with "dd MMM yy".
                        visitorHistoryList.add(new Visitor(visitorId, visitorName, propertyName, unitNo, visitDateFrom, 0L, VCUtil.convetTimestampToDate(lastUpdate, "dd MMM yy", false), -1));
                    }
                    // Set only after every entry parsed.
                    wsOutput.VisitorHistoryList = visitorHistoryList;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                // Any failure falls through to the null return.
                e.printStackTrace();
            }

            return  null;
        }

        /**
         * Hands the page to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    /**
     * Lists one page of invitations through GetInviteHistoryList, as Visitor summaries that,
     * unlike the pre-register lists, include an end date and invitation status.
     */
    public static class GetInviteHistoryList extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName; this task also writes VisitorHistoryList, so the listener must
         * check this name.
         */
        final String METHOD_NAME = "GetInviteHistoryList";

        Context context;
        String authToken;
        Integer pageNumber;

        /**
         * Token plus page number.
         */
        public GetInviteHistoryList(Context context, String authToken, Integer pageNumber) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.pageNumber = pageNumber;
        }

        /**
         * Sends the page number and maps each InviteHistory child into a Visitor summary with
         * eight fields.
         */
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

            // The page number is the only filter.
            PropertyInfo pageNumberProperty = new PropertyInfo();
            pageNumberProperty.setNamespace("https://soap-service.example");
            pageNumberProperty.setName("pageNumber");
            pageNumberProperty.setType(PropertyInfo.INTEGER_CLASS);
            pageNumberProperty.setValue(pageNumber);
            request.addProperty(pageNumberProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  WS_TIMEOUT);

            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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

                // Results arrive under InviteHistory; without it the output has no list.
                if (response.hasProperty("InviteHistory")) {
                    ArrayList<Visitor> visitorHistoryList = new ArrayList<Visitor>();
                    SoapObject inviteHistory = (SoapObject) response.getProperty("InviteHistory");
                    // One Visitor per child; an empty element gives an empty list.
                    for (int i = 0; i < inviteHistory.getPropertyCount(); i++) {
                        SoapObject item = (SoapObject) inviteHistory.getProperty(i);

                        Long visitorId = Long.valueOf(item.getProperty("Visitor_RunID").toString());
                        String visitorName = item.getProperty("VisitorName").toString();
                        String propertyName = item.getProperty("PropName").toString();
                        String unitNo = item.getProperty("UnitNo").toString();
                        Long visitDateFrom = Long.valueOf(item.getProperty("VisitDateFrom").toString());
                        // Present in invitation entries, so the real end date is passed instead of
                        // the 0L used by the pre-register lists.
                        Long visitDateTo = Long.valueOf(item.getProperty("VisitDateTo").toString());
                        // Must be whole-number text; it replaces the -1 the other history lists
                        // pass.
                        Integer invitationStatus = Integer.valueOf(item.getProperty("InvitationStatus").toString());
                        Long lastUpdate = Long.valueOf(item.getProperty("LastUpdate").toString());
                        // lastUpdate is formatted through VCUtil.convetTimestampToDate with "dd
                        // MMM yy", as in the other history lists.
                        visitorHistoryList.add(new Visitor(visitorId, visitorName, propertyName, unitNo, visitDateFrom, visitDateTo, VCUtil.convetTimestampToDate(lastUpdate, "dd MMM yy", false), invitationStatus));
                    }
                    // Set only after every entry parsed.
                    wsOutput.VisitorHistoryList = visitorHistoryList;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                // Any failure falls through to the null return.
                e.printStackTrace();
            }

            return  null;
        }

        /**
         * Hands the invitation page to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    /**
     * Fetches one notification by identifier through GetNotificationDetail and maps it into a
     * Notification stored in WSOutput.NotificationDetail.
     */
    public static class GetNotificationDetail extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetNotificationDetail";

        Context context;
        String authToken;
        /**
         * Notification identifier, sent as INTEGER_CLASS under notId.
         */
        Integer notId;

        /**
         * Token plus notification identifier.
         */
        public GetNotificationDetail(Context context, String authToken, Integer notId) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.notId = notId;
        }

        /**
         * Sends notId and, when a NotificationDetail element comes back, parses nine fields into a
         * Notification.
         */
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

            // notId is the only input besides culture code and token.
            PropertyInfo notIdProperty = new PropertyInfo();
            notIdProperty.setNamespace("https://soap-service.example");
            notIdProperty.setName("notId");
            notIdProperty.setType(PropertyInfo.INTEGER_CLASS);
            notIdProperty.setValue(notId);
            request.addProperty(notIdProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  WS_TIMEOUT);

            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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

                // NotificationDetail is optional; when absent, WSOutput.NotificationDetail stays
                // at its default.
                if (response.hasProperty("NotificationDetail")) {
                    SoapObject notificationDetail = (SoapObject) response.getProperty("NotificationDetail");

                    // Every field is required and the numeric ones must parse; a single failure
                    // yields null for the whole reply.
                    int id = Integer.valueOf(notificationDetail.getPrimitiveProperty("Not_RunID").toString());
                    String propertyName = notificationDetail.getPrimitiveProperty("PropName").toString();
                    String title = notificationDetail.getPrimitiveProperty("Not_Title").toString();
                    String description = notificationDetail.getPrimitiveProperty("Not_Description").toString();
                    String content = notificationDetail.getPrimitiveProperty("Not_Content").toString();
                    int senderType = Integer.valueOf(notificationDetail.getPrimitiveProperty("Not_SenderType").toString());
                    // Parent id is parsed as a long and stored through setNotParentID.
                    long parentId = Long.valueOf(notificationDetail.getPrimitiveProperty("Not_ParentID").toString());
                    int type = Integer.valueOf(notificationDetail.getPrimitiveProperty("Not_Type").toString());
                    // Last_Updated_Date is stored unformatted as the notification's date.
                    long lastUpdatedDate = Long.valueOf(notificationDetail.getPrimitiveProperty("Last_Updated_Date").toString());

                    // Built only after all nine values parsed.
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
                    // Attached only when every field parsed.
                    wsOutput.NotificationDetail = notification;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                // Any failure falls through to the null return.
                e.printStackTrace();
            }

            return  null;
        }

        /**
         * Delivers the notification detail to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    /**
     * Lists one page of notifications through GetNotificationList as Notification summaries in
     * WSOutput.NotificationList.
     */
    public static class GetNotificationList extends AsyncTask<Object, Object, WSOutput> {
        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetNotificationList";

        Context context;
        String authToken;
        Integer pageNumber;

        /**
         * Token plus page number.
         */
        public GetNotificationList(Context context, String authToken, Integer pageNumber) {
            super();
            this.context = context;
            this.authToken = authToken;
            this.pageNumber = pageNumber;
        }

        /**
         * Sends the page number and maps each NotificationList child into a Notification with five
         * fields.
         */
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

            // The page number is the only filter.
            PropertyInfo pageNumberProperty = new PropertyInfo();
            pageNumberProperty.setNamespace("https://soap-service.example");
            pageNumberProperty.setName("pageNumber");
            pageNumberProperty.setType(PropertyInfo.INTEGER_CLASS);
            pageNumberProperty.setValue(pageNumber);
            request.addProperty(pageNumberProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx",  WS_TIMEOUT);

            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE)transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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

                // Optional list element; without it the output has no list.
                if (response.hasProperty("NotificationList")) {
                    ArrayList<Notification> notificationList = new ArrayList<Notification>();
                    SoapObject notifications = (SoapObject) response.getProperty("NotificationList");
                    // One Notification per child; an empty element gives an empty list.
                    for (int i = 0; i < notifications.getPropertyCount(); i++) {
                        SoapObject item = (SoapObject) notifications.getProperty(i);

                        // List entries are read with getProperty; content, sender and type are
                        // left for the detail call.
                        int id = Integer.valueOf(item.getProperty("Not_RunID").toString());
                        String title = item.getProperty("Not_Title").toString();
                        String description = item.getProperty("Not_Description").toString();
                        // Read_Status is true only for "true" ignoring case.
                        boolean readStatus = Boolean.valueOf(item.getProperty("Read_Status").toString());
                        long lastUpdatedDate = Long.valueOf(item.getProperty("Last_Updated_Date").toString());

                        Notification notification = new Notification();
                        notification.setId(id);
                        notification.setTitle(title);
                        notification.setDescription(description);
                        notification.setReadStatus(readStatus);
                        notification.setDate(lastUpdatedDate);
                        // Each entry is added only after its five values parsed.
                        notificationList.add(notification);
                    }
                    // Set only after every entry parsed.
                    wsOutput.NotificationList = notificationList;
                }

                wsOutput.ErrorMessage = response.getProperty("ErrorMessage").toString();

                return wsOutput;
            } catch (Exception e) {
                // Any failure falls through to the null return.
                e.printStackTrace();
            }

            return  null;
        }

        /**
         * Hands the notification page to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= GetToken =================
    public static class GetToken extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Used only to resolve the server domain.
         */
        Context context;
        String email;
        /**
         * Sent as is under the element name password.
         */
        String pass;

        /**
         * Reported as MethodName and appended to the namespace for the SOAPAction.
         */
        final String METHOD_NAME = "GetToken";

        /**
         * Login email and password; no token exists yet, so none is sent.
         */
        public GetToken(Context context, String email, String pass) {
            this.context = context;
            this.email = email;
            this.pass = pass;
        }

        /**
         * Sends culture code, login id, password and the isMobileApp flag, then returns code,
         * message and, when present, the raw ReturnData.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            // The email field is sent under the name loginId.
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

            // isMobileApp is a fixed value, the String "1", not taken from any argument.
            PropertyInfo info4 = new PropertyInfo();
            info4.setNamespace("https://soap-ns.example");
            info4.setName("isMobileApp");
            info4.setType(PropertyInfo.BOOLEAN_CLASS);
            info4.setValue("1");
            request.addProperty(info4);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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

                // ReturnData is optional and read with getProperty, so it may be a nested object;
                // it is stored unconverted for the caller.
                if (result.hasProperty("ReturnData")) {
                    response.ReturnData = result.getProperty("ReturnData");
                }

                // Read last; its absence discards the ReturnData already read.
                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                // Any failure yields null, which the listener must treat as a failed login
                // attempt.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Forwards the login result to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= GetFacebookToken =================
    public static class GetFacebookToken extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Used only to resolve the server domain.
         */
        Context context;
        String fbAccessToken;
        String pictureUri;
        /**
         * Both names are sent as plain Strings under first_name and last_name.
         */
        String first_name, last_name;
        /**
         * Gender and birthday stay Strings here and are sent unchanged, unlike the Integer gender
         * of UserSignUp.
         */
        String email, gender, birthday;

        /**
         * Differs from the class name: the operation and WSOutput.MethodName are
         * "GetFacebookLoginToken", so the listener must match that string.
         */
        final String METHOD_NAME = "GetFacebookLoginToken";

        /**
         * Eight arguments, seven of them adjacent Strings, so the order must be followed exactly.
         */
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

        /**
         * Sends culture code, isMobileApp and seven profile values, then returns code, message
         * and, when ReturnData is present, ReturnJsonData too.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            // isMobileApp comes second here, before the access token, unlike GetToken where it
            // comes last.
            PropertyInfo info2 = new PropertyInfo();
            info2.setNamespace("https://soap-ns.example");
            info2.setName("isMobileApp");
            info2.setType(PropertyInfo.BOOLEAN_CLASS);
            info2.setValue("1");
            request.addProperty(info2);

            // The external access token follows the mobile flag.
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

            // birthday is the last property.
            PropertyInfo info9 = new PropertyInfo();
            info9.setNamespace("https://soap-ns.example");
            info9.setName("birthday");
            info9.setType(PropertyInfo.STRING_CLASS);
            info9.setValue(birthday);
            request.addProperty(info9);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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


                // ReturnJsonData is read only when ReturnData is present.
                if (result.hasProperty("ReturnData")) {
                    response.ReturnData = result.getProperty("ReturnData");
                    // Once ReturnData exists, ReturnJsonData is required; if it is missing the
                    // read throws and the whole result becomes null.
                    response.ReturnJsonData = result.getPrimitiveProperty("ReturnJsonData").toString();
                }

                // Read after both data fields, so its absence discards them.
                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Forwards the login result to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= GetFirebaseToken =================
    public static class GetFirebaseToken extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Used only to resolve the server domain.
         */
        Context context;
        String email;

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "GetFirebaseToken";

        /**
         * Takes only an email address; no authentication token is sent.
         */
        public GetFirebaseToken(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        /**
         * Sends the email under emailAddress and returns code, message and, when present, the raw
         * ReturnData.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            // The email field goes out under the name emailAddress.
            PropertyInfo info2 = new PropertyInfo();
            info2.setNamespace("https://soap-ns.example");
            info2.setName("emailAddress");
            info2.setType(PropertyInfo.STRING_CLASS);
            info2.setValue(email);
            request.addProperty(info2);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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

                // ReturnData is optional and stored unconverted from getProperty.
                if (result.hasProperty("ReturnData")) {
                    response.ReturnData = result.getProperty("ReturnData");
                }

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Forwards the result to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= UpdateFirebaseToken =================
    public static class UpdateFirebaseToken extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Used only to resolve the server domain.
         */
        Context context;
        String email;
        /**
         * Token value sent under firebaseToken; no checks are made here.
         */
        String token;

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "UpdateFirebaseToken";

        /**
         * Email plus token; no authentication token is sent.
         */
        public UpdateFirebaseToken(Context context, String email, String token) {
            this.context = context;
            this.email = email;
            this.token = token;
        }

        /**
         * Sends email and token and returns only the code and message.
         */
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

            // The token follows the email, as the third and last property.
            PropertyInfo info3 = new PropertyInfo();
            info3.setNamespace("https://soap-ns.example");
            info3.setName("firebaseToken");
            info3.setType(PropertyInfo.STRING_CLASS);
            info3.setValue(token);
            request.addProperty(info3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-ns.example" + "/" + METHOD_NAME, envelope);

                SoapObject result = (SoapObject) envelope.getResponse();

                WSOutput response = new WSOutput();
                response.MethodName = METHOD_NAME;
                // Only code and message are read; no ReturnData is taken from this reply.
                response.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Forwards the update outcome to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= CheckToken =================
    public static class CheckToken extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Used only to resolve the server domain.
         */
        Context context;
        String authToken;

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "CheckToken";

        /**
         * Takes only the token being checked.
         */
        public CheckToken(Context context, String authToken) {
            this.context = context;
            this.authToken = authToken;
        }

        /**
         * Sends the token and returns only the code and message; the caller judges validity from
         * ReturnCode.
         */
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

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                transport.call("https://soap-ns.example" + "/" + METHOD_NAME, envelope);

                SoapObject result = (SoapObject) envelope.getResponse();

                WSOutput response = new WSOutput();
                response.MethodName = METHOD_NAME;
                // The code is the whole answer; a null output means the check itself failed, not
                // that the token was rejected.
                response.ReturnCode = Integer.valueOf(result.getProperty("ReturnCode").toString());

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Forwards the check result to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }

    // ================= RefreshToken =================
    public static class RefreshToken extends AsyncTask<Object, Object, WSOutput> {

        /**
         * Used only to resolve the server domain.
         */
        Context context;
        /**
         * Sent under the element name userID.
         */
        String userId;
        String password;
        /**
         * Sent alongside the password; both are passed through as given, nulls included.
         */
        String fbAccessToken;

        /**
         * Reported as MethodName and used in the SOAPAction.
         */
        final String METHOD_NAME = "RefreshToken";

        /**
         * User id, password and access token, in that order.
         */
        public RefreshToken(Context context, String userId, String password, String fbAccessToken) {
            this.context = context;
            this.userId = userId;
            this.password = password;
            this.fbAccessToken = fbAccessToken;
        }

        /**
         * Sends culture code, user id, password, isMobileApp and the access token, then returns
         * code, message and, when present, the raw ReturnData.
         */
        @Override
        protected WSOutput doInBackground(Object... params) {
            SoapObject request = new SoapObject("https://soap-ns.example", METHOD_NAME);

            PropertyInfo info1 = new PropertyInfo();
            info1.setNamespace("https://soap-ns.example");
            info1.setName("cultureInfoCode");
            info1.setType(PropertyInfo.STRING_CLASS);
            info1.setValue("EN");
            request.addProperty(info1);

            // The userId field goes out as userID.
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

            // isMobileApp here is the Boolean true, where GetToken and GetFacebookToken send the
            // String "1".
            PropertyInfo info4 = new PropertyInfo();
            info4.setNamespace("https://soap-ns.example");
            info4.setName("isMobileApp");
            info4.setType(PropertyInfo.BOOLEAN_CLASS);
            info4.setValue(true);
            request.addProperty(info4);

            // The access token is the last property.
            PropertyInfo info5 = new PropertyInfo();
            info5.setNamespace("https://soap-ns.example");
            info5.setName("fbAccessToken");
            info5.setType(PropertyInfo.STRING_CLASS);
            info5.setValue(fbAccessToken);
            request.addProperty(info5);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            // Inline endpoint with the standard timeout.
            HttpsTransportSE transport = new HttpsTransportSE(context.getString(R.string.server_domain), 443, "/VaultCommunity/Service/VCService.asmx", WS_TIMEOUT);
            try {
                // HTTPS socket factory replacement; an IOException is printed.
                if (transport.getServiceConnection() instanceof HttpsServiceConnectionSE) {
                    ((HttpsServiceConnectionSE) transport.getServiceConnection()).setSSLSocketFactory(SSL.socketFactory());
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

                // ReturnData is optional and stored unconverted from getProperty.
                if (result.hasProperty("ReturnData")) {
                    response.ReturnData = result.getProperty("ReturnData");
                }

                response.ErrorMessage = result.getProperty("ErrorMessage").toString();

                return response;
            } catch (Exception e) {
                // Any failure yields null.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Forwards the refresh result to the shared listener.
         */
        @Override
        protected void onPostExecute(WSOutput wsOutput) {
            super.onPostExecute(wsOutput);

            if (listener != null)
                listener.onCallback(wsOutput);
        }
    }
}
