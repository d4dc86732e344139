/*
 * Holds a name, phone number and email as plain strings. They are filled either by the
 * three-argument constructor or by the empty constructor followed by setters.
 */
package com.belnorex.community.util.model;

public class Contact {

    private String mName;
    private String mPhoneNo;
    private String mEmail;

    /**
     * Leaves all three fields null, so each getter returns null until its setter has been called.
     */
    public Contact() {
    }

    public Contact(String name, String phoneNo, String email) {
        mName = name;
        mPhoneNo = phoneNo;
        mEmail = email;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoneNo() {
        return mPhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        mPhoneNo = phoneNo;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }
}
