/*
 * Holds one visitor invitation: the visitor's identity and contact details, vehicle and
 * nationality, the property and unit visited, the purpose, a from and to value, a card number, an
 * invite date and an invite status. Fields are filled by setters or by the eight-argument
 * constructor. A static factory builds a list of fixed sample entries. Every setter except
 * setUnitID takes a boxed value and accepts null.
 */
package com.belnorex.community.util.model;

import java.util.ArrayList;
import java.util.Random;

public class Visitor {

    private Long mID;
    private String mVisitorName;
    private String mVisitorIDNo;
    private String mVisitorMobile;
    private String mVisitorEmail;
    private String mVehicleNo;
    private String mVisitorNationality;


    private String mPropertyName;

    private String mUnitNo;

    private String mPurpose;

    /**
     * mPropID and mUnitID sit alongside mPropertyName and mUnitNo. The eight-argument constructor
     * fills only the names, so the IDs stay null unless set separately.
     */
    private Integer mPropID;
    private Long mUnitID;
    private Integer mPurposeID;
    private Long mDateTimeFrom;
    private Long mDateTimeTo;
    private String mCardNo;
    /**
     * A String with no setter, so it can be given a value only through the eight-argument
     * constructor.
     */
    private String mInviteDate;
    private Integer mInviteStatus;


    /**
     * Leaves every field null. mInviteDate stays null for instances made this way, since nothing
     * else can set it.
     */
    public Visitor() {

    }

    /**
     * Fills the ID, visitor name, property name, unit number, from and to values, invite date and
     * invite status. The ID-number, contact, vehicle, nationality, purpose, card and ID fields
     * other than mID stay null.
     */
    public Visitor(Long id, String visitorName, String propertyName, String unitNo, Long dateTimeFrom, Long dateTimeTo, String inviteDate, Integer inviteStatus) {
        mID = id;
        mVisitorName = visitorName;
        mPropertyName = propertyName;
        mUnitNo = unitNo;
        mDateTimeFrom = dateTimeFrom;
        mDateTimeTo = dateTimeTo;
        mInviteDate = inviteDate;
        mInviteStatus = inviteStatus;
    }

    public Long getID() {
        return mID;
    }

    public void setID(Long ID) {
        mID = ID;
    }

    public String getVisitorName() {
        return mVisitorName;
    }

    public void setVisitorName(String visitorName) {
        mVisitorName = visitorName;
    }

    public String getVisitorIDNo() {
        return mVisitorIDNo;
    }

    public void setVisitorIDNo(String visitorIDNo) {
        mVisitorIDNo = visitorIDNo;
    }

    public String getVisitorMobile() {
        return mVisitorMobile;
    }

    public void setVisitorMobile(String visitorMobile) {
        mVisitorMobile = visitorMobile;
    }

    public String getVisitorEmail() {
        return mVisitorEmail;
    }

    public void setVisitorEmail(String visitorEmail) {
        mVisitorEmail = visitorEmail;
    }

    public String getVehicleNo() {
        return mVehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        mVehicleNo = vehicleNo;
    }

    public String getVisitorNationality() {
        return mVisitorNationality;
    }

    public void setVisitorNationality(String visitorNationality) {
        mVisitorNationality = visitorNationality;
    }

    public Integer getPropID() {
        return mPropID;
    }

    public void setPropID(Integer propID) {
        mPropID = propID;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    public Long getUnitID() {
        return mUnitID;
    }

    /**
     * Takes a primitive long, unlike the other ID setters, so setUnitID can't clear mUnitID back
     * to null.
     */
    public void setUnitID(long unitID) {
        mUnitID = unitID;
    }

    public String getUnitNo() {
        return mUnitNo;
    }

    public void setUnitNo(String unitNo) {
        mUnitNo = unitNo;
    }

    public Integer getPurposeID() {
        return mPurposeID;
    }

    public void setPurposeID(Integer purposeID) {
        mPurposeID = purposeID;
    }

    public String getPurpose() {
        return mPurpose;
    }

    public void setPurpose(String purpose) {
        mPurpose = purpose;
    }

    public Long getDateTimeFrom() {
        return mDateTimeFrom;
    }

    public void setDateTimeFrom(Long dateTimeFrom) {
        mDateTimeFrom = dateTimeFrom;
    }

    public Long getDateTimeTo() {
        return mDateTimeTo;
    }

    public void setDateTimeTo(Long dateTimeTo) {
        mDateTimeTo = dateTimeTo;
    }

    public String getCardNo() {
        return mCardNo;
    }

    public void setCardNo(String cardNo) {
        mCardNo = cardNo;
    }


    public String getInviteDate() {
        return mInviteDate;
    }

    public Integer getInviteStatus() {
        return mInviteStatus;
    }

    public void setInviteStatus(Integer inviteStatus) {
        mInviteStatus = inviteStatus;
    }

    // Builds placeholder visitors with a random invite status from 1 to 4
    public static ArrayList<Visitor> createVisitorList(int numVisitor) {
        // For numVisitor 3, the list holds IDs 1, 2 and 3 with names Name 1 to Name 3. For zero or
        // a negative count the loop never runs and the list is empty.
        ArrayList<Visitor> visitors = new ArrayList<Visitor>();

        for (int i = 1; i <= numVisitor; i++) {
            // Every entry shares the same property name, unit number, from and to values and
            // invite date. Only the ID, name and invite status vary, and a new Random is created
            // for each entry.
            visitors.add(new Visitor(Long.valueOf(i), "Name " + i, "DEMO PROPERTY", "1001", Long.parseLong("1595252260"), Long.parseLong("1595252611"), "16 JAN 20", new Random().nextInt(4) + 1));
        }

        return visitors;
    }
}
