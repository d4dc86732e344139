/*
 * Carries a facility's descriptive, contact and scheduling data in boxed fields, each with a
 * getter and setter. Each setter for a numeric or flag field takes a primitive, so once set that
 * field is never null again. A field that was never set returns null from its getter. Nothing here
 * checks or relates the fields to each other: the booking interval, the booking flag and the open
 * and close times are stored independently.
 */
package com.belnorex.community.util.model;

public class Facility {

    private String Photo;

    private Integer Facility_RunID;
    private Integer PropID;
    private String PropName;

    private String FacilityName;

    private String Description;

    /**
     * Open and close times are kept as unparsed strings with no enforced format, so any comparison
     * or arithmetic on them has to happen outside this class.
     */
    private String OpenTime;
    private String CloseTime;
    private Integer BookingIntervalUnit;

    private String PersonInCharge;
    private String PersonInChargeContact;

    /**
     * Stored as a String rather than a number, so it is returned exactly as set and never parsed
     * here.
     */
    private String NoOfLevel;

    /**
     * Both flags are Boolean and start null. Unboxing getMaintenanceInProgress() or
     * getEnableBooking() straight into a boolean throws NullPointerException if the matching
     * setter was never called.
     */
    private Boolean MaintenanceInProgress;
    private Boolean EnableBooking;

    private String RulzLink;

    public Integer getFacility_RunID() {
        return Facility_RunID;
    }

    /**
     * Takes a primitive int, so passing null to clear the ID is not possible once a value is set.
     */
    public void setFacility_RunID(int facility_RunID) {
        Facility_RunID = facility_RunID;
    }

    public Integer getPropID() {
        return PropID;
    }

    public void setPropID(int propID) {
        PropID = propID;
    }

    public String getPropName() {
        return PropName;
    }

    public void setPropName(String propName) {
        PropName = propName;
    }

    public String getFacilityName() {
        return FacilityName;
    }

    public void setFacilityName(String facilityName) {
        FacilityName = facilityName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getOpenTime() {
        return OpenTime;
    }

    public void setOpenTime(String openTime) {
        OpenTime = openTime;
    }

    public String getCloseTime() {
        return CloseTime;
    }

    public void setCloseTime(String closeTime) {
        CloseTime = closeTime;
    }

    public Integer getBookingIntervalUnit() {
        return BookingIntervalUnit;
    }

    public void setBookingIntervalUnit(int bookingIntervalUnit) {
        BookingIntervalUnit = bookingIntervalUnit;
    }

    public String getPersonInCharge() {
        return PersonInCharge;
    }

    public void setPersonInCharge(String personInCharge) {
        PersonInCharge = personInCharge;
    }

    public String getPersonInChargeContact() {
        return PersonInChargeContact;
    }

    public void setPersonInChargeContact(String personInChargeContact) {
        PersonInChargeContact = personInChargeContact;
    }

    public String getNoOfLevel() {
        return NoOfLevel;
    }

    public void setNoOfLevel(String noOfLevel) {
        NoOfLevel = noOfLevel;
    }

    public Boolean getMaintenanceInProgress() {
        return MaintenanceInProgress;
    }

    public void setMaintenanceInProgress(boolean maintenanceInProgress) {
        MaintenanceInProgress = maintenanceInProgress;
    }

    public Boolean getEnableBooking() {
        return EnableBooking;
    }

    public void setEnableBooking(boolean enableBooking) {
        EnableBooking = enableBooking;
    }

    public String getRulzLink() {
        return RulzLink;
    }

    public void setRulzLink(String rulzLink) {
        RulzLink = rulzLink;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }
}
