/*
 * Holds one member linked to a property unit: property and unit IDs and names, owner name, login
 * email, mobile number, relation, a status flag, an account status code and an activation code.
 * Every field is boxed and null until its setter runs. The numeric and flag setters take
 * primitives, so those fields can't be reset to null once set.
 */
package com.belnorex.community.util.model;

public class UnitMember {

    /**
     * Separate from mUnitID below; the two Long fields are set independently and nothing here
     * links them.
     */
    private Long mUnitResidenceRunID;

    private Integer mPropID;
    private String mPropName;
    private Long mUnitID;
    private String mUnitNo;

    /**
     * Owner name, login email, mobile number and relation are stored as plain strings with no
     * format checks.
     */
    private String mOwnerName;
    private String mLoginEmail;
    private String mMobileNo;
    private String mRelation;

    /**
     * mStatus is a Boolean and mAccStatus below is an Integer code. They are stored separately,
     * and nothing here keeps them consistent with each other.
     */
    private Boolean mStatus;

    private Integer mAccStatus;
    /**
     * Stored as given and returned unchanged; this class neither generates nor checks it.
     */
    private String mActivationCode;

    public Long getUnitResidenceRunID() {
        return mUnitResidenceRunID;
    }

    public void setUnitResidenceRunID(long unitResidenceRunID) {
        mUnitResidenceRunID = unitResidenceRunID;
    }

    public Integer getPropID() {
        return mPropID;
    }

    public void setPropID(int propID) {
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

    public String getOwnerName() {
        return mOwnerName;
    }

    public void setOwnerName(String ownerName) {
        mOwnerName = ownerName;
    }

    public String getLoginEmail() {
        return mLoginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        mLoginEmail = loginEmail;
    }

    public String getMobileNo() {
        return mMobileNo;
    }

    public void setMobileNo(String mobileNo) {
        mMobileNo = mobileNo;
    }

    public String getRelation() {
        return mRelation;
    }

    public void setRelation(String relation) {
        mRelation = relation;
    }

    public Boolean getStatus() {
        return mStatus;
    }

    public void setStatus(boolean status) {
        mStatus = status;
    }


    public Integer getAccStatus() {
        return mAccStatus;
    }

    public void setAccStatus(int accStatus) {
        mAccStatus = accStatus;
    }

    public String getActivationCode() {
        return mActivationCode;
    }

    public void setActivationCode(String activationCode) {
        mActivationCode = activationCode;
    }
}
