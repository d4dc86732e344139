/*
 * Represents one facility booking: the facility and property unit it belongs to, its from and to
 * values, a booking type, an approval state and a last-update value. Every field is boxed and
 * starts null. Each numeric setter takes a primitive, so a value once set can't be reset to null.
 */
package com.belnorex.community.util.model;

public class FacilityBooking {

    /**
     * FacilityBookID identifies this booking, while FacilityID further down refers to the
     * facility. Both are Integer and null until set.
     */
    private Integer FacilityBookID;
    private String FacilityName;
    private Integer PropID;
    private String PropName;
    private Long UnitID;
    private String UnitNo;

    private Integer FacilityID;
    /**
     * The class holds BookDateFrom and BookDateTo independently and never compares them or checks
     * their order.
     */
    private Long BookDateFrom;
    private Long BookDateTo;

    /**
     * BookType and ApprovalStatus are raw integer codes; this class gives no meaning to their
     * values.
     */
    private Integer BookType;
    private Integer ApprovalStatus;
    /**
     * Changes only through setLastUpdate; none of the other setters touch it when they change a
     * field.
     */
    private Long LastUpdate;

    public Integer getFacilityBookID() {
        return FacilityBookID;
    }

    public void setFacilityBookID(int facilityBookID) {
        FacilityBookID = facilityBookID;
    }

    public String getFacilityName() {
        return FacilityName;
    }

    public void setFacilityName(String facilityName) {
        FacilityName = facilityName;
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

    public Long getUnitID() {
        return UnitID;
    }

    public void setUnitID(long unitID) {
        UnitID = unitID;
    }

    public String getUnitNo() {
        return UnitNo;
    }

    public void setUnitNo(String unitNo) {
        UnitNo = unitNo;
    }

    public Integer getFacilityID() {
        return FacilityID;
    }

    public void setFacilityID(int facilityID) {
        FacilityID = facilityID;
    }

    public Long getBookDateFrom() {
        return BookDateFrom;
    }

    public void setBookDateFrom(long bookDateFrom) {
        BookDateFrom = bookDateFrom;
    }

    public Long getBookDateTo() {
        return BookDateTo;
    }

    public void setBookDateTo(long bookDateTo) {
        BookDateTo = bookDateTo;
    }

    public Integer getBookType() {
        return BookType;
    }

    public void setBookType(int bookType) {
        BookType = bookType;
    }

    public Integer getApprovalStatus() {
        return ApprovalStatus;
    }

    public void setApprovalStatus(int approvalStatus) {
        ApprovalStatus = approvalStatus;
    }

    public Long getLastUpdate() {
        return LastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        LastUpdate = lastUpdate;
    }
}
