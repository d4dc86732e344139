/*
 * Holds settings for a customised visitor form: a logo string, a country string, visible and
 * required flags for an IC field and a phone field, and a flag for showing a default purpose; each
 * value is only stored and returned, with no validation or derived state.
 */
package com.belnorex.community.util.model;

public class VisitorFormCustom {
    /**
     * Both strings stay null and every flag stays false until its setter is called.
     */
    private String CustLogo;
    private boolean CustICVisible;
    private boolean CustICRequired;
    private boolean CustPhoneVisible;
    private boolean CustPhoneRequired;
    private boolean CustShowDefaultPurpose;
    private String Country;

    public String getCustLogo() {
        return CustLogo;
    }

    public void setCustLogo(String custLogo) {
        CustLogo = custLogo;
    }

    public boolean getCustICVisible() {
        return CustICVisible;
    }

    /**
     * Setting visibility leaves the matching required flag unchanged, so a field can be marked
     * required while hidden.
     */
    public void setCustICVisible(boolean custICVisible) {
        CustICVisible = custICVisible;
    }

    public boolean getCustICRequired() {
        return CustICRequired;
    }

    public void setCustICRequired(boolean custICRequired) {
        CustICRequired = custICRequired;
    }

    public boolean getCustPhoneVisible() {
        return CustPhoneVisible;
    }

    public void setCustPhoneVisible(boolean custPhoneVisible) {
        CustPhoneVisible = custPhoneVisible;
    }

    public boolean getCustPhoneRequired() {
        return CustPhoneRequired;
    }

    public void setCustPhoneRequired(boolean custPhoneRequired) {
        CustPhoneRequired = custPhoneRequired;
    }

    public boolean getCustShowDefaultPurpose() {
        return CustShowDefaultPurpose;
    }

    public void setCustShowDefaultPurpose(boolean custShowDefaultPurpose) {
        CustShowDefaultPurpose = custShowDefaultPurpose;
    }

    public String getCountry() {
        return Country;
    }

    /**
     * The country is stored exactly as given, including null or empty.
     */
    public void setCountry(String country) {
        Country = country;
    }
}
