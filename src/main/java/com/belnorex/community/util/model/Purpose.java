/*
 * Holds a purpose ID, its text and a default flag, set only by the constructor, with no setters.
 * All three are boxed, so any of them is null if the constructor received null.
 */
package com.belnorex.community.util.model;

public class Purpose {

    private Integer mPurposeRunID;
    private String mPurpose;
    private Boolean mIsDefault;

    public Purpose(Integer purposeRunID, String purpose, Boolean isDefault) {
        mPurposeRunID = purposeRunID;
        mPurpose = purpose;
        mIsDefault = isDefault;
    }

    public Integer getPurposeRunID() {
        return mPurposeRunID;
    }

    public String getPurpose() {
        return mPurpose;
    }

    public Boolean getIsDefault() {
        return mIsDefault;
    }
}
