/*
 * Holds one property unit: property ID and name, unit ID and number, address, photo and a default
 * flag. setPropID and setIsDefault take boxed values and so accept null, which can clear those
 * fields. setUnitID takes a primitive long, so a unit ID once set can't be cleared.
 */
package com.belnorex.community.util.model;

public class PropertyUnit {

    private Integer mPropID;
    private String mPropName;
    private Long mUnitID;
    private String mUnitNo;
    private String mAddress;
    private String mPhoto;

    /**
     * Boolean with three states: true, false, or null when unset or cleared through
     * setIsDefault(null).
     */
    private Boolean mIsDefault;

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public Integer getPropID() {
        return mPropID;
    }

    public void setPropID(Integer propID) {
        mPropID = propID;
    }

    public String getPropName() {
        return mPropName;
    }

    public void setPropName(String propName) {
        mPropName = propName;
    }

    public Long getUnitID() {
        return mUnitID;
    }

    public void setUnitID(long unitID) {
        mUnitID = unitID;
    }

    public String getUnitNo() {
        return mUnitNo;
    }

    public void setUnitNo(String unitNo) {
        mUnitNo = unitNo;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public Boolean getIsDefault() {
        return mIsDefault;
    }

    public void setIsDefault(Boolean defaultProp) {
        mIsDefault = defaultProp;
    }
}
