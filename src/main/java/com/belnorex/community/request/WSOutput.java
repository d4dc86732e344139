/*
 * Carries one web service result as public fields. MethodName names the call, ReturnCode is
 * compared with Code values, and only the fields that call fills are read. The booking screens,
 * for example, switch on MethodName and read Facility, BookingSessionList or FacilityBookingList.
 * They take a new token or the session type from ReturnData as text.
 */
package com.belnorex.community.request;

import com.belnorex.community.util.model.AccessMethod;
import com.belnorex.community.util.model.BookingSession;
import com.belnorex.community.util.model.Facility;
import com.belnorex.community.util.model.FacilityBooking;
import com.belnorex.community.util.model.Invoice;
import com.belnorex.community.util.model.Notification;
import com.belnorex.community.util.model.PropertyUnit;
import com.belnorex.community.util.model.Purpose;
import com.belnorex.community.util.model.UnitMember;
import com.belnorex.community.util.model.UserInfo;
import com.belnorex.community.util.model.Visitor;
import com.belnorex.community.util.model.VisitorFormCustom;

import java.util.ArrayList;

/**
 * Result of a web service call, handed to WSRequest.OnCallbackListener.
 */
public class WSOutput {

    /**
     * ReturnCode is a plain int, so callers compare it with getCode() rather than with the enum
     * itself.
     */
    public enum Code {
        Success(0),
        AuthTokenExpired(100),
        NoRecordFound(101);

        private final int code;

        Code(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Callers dispatch on this exact string, such as "GetFacilityDetail" or "RefreshToken".
     */
    public String MethodName;
    public int ReturnCode;
    public String ErrorMessage;
    /**
     * Untyped. Callers read it with toString(), for example a new token, or a number parsed with
     * Integer.valueOf.
     */
    public Object ReturnData;
    public String ReturnJsonData;

    public UserInfo UserInfo;
    public Invoice Invoice;
    public ArrayList<Invoice> InvoiceList;
    public ArrayList<BookingSession> BookingSessionList;
    public FacilityBooking FacilityBooking;
    public ArrayList<FacilityBooking> FacilityBookingList;
    public Facility Facility;
    public ArrayList<Facility> FacilityList;
    public UnitMember UnitMember;
    public ArrayList<UnitMember> UnitMemberList;
    public ArrayList<Purpose> PurposeList;
    public VisitorFormCustom VisitorFormCustom;
    public AccessMethod AccessMethod;
    public ArrayList<PropertyUnit> PropertyList;
    public Visitor VisitorDetail;
    public ArrayList<Visitor> VisitorHistoryList;
    public Notification NotificationDetail;
    public ArrayList<Notification> NotificationList;
}
