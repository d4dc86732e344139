/*
 * Holds a user's ID, email, type code and description, first and last names, gender code, mobile
 * number and date-of-birth value. Every setter takes a boxed type, so any field can be set back to
 * null.
 */
package com.belnorex.community.util.model;

public class UserInfo {

    private Integer User_RunID;
    private String Email;
    private Integer UserType;
    /**
     * Stored separately from UserType; setting one never updates the other.
     */
    private String UserTypeDesc;

    private String FirstName;
    private String LastName;

    /**
     * Gender and UserType are integer codes with no meaning defined here.
     */
    private Integer Gender;
    private String UserMobile;
    /**
     * Kept as a Long; this class applies no unit, format or time zone to it.
     */
    private Long UserDOB;

    public Integer getUser_RunID() {
        return User_RunID;
    }

    public void setUser_RunID(Integer user_RunID) {
        User_RunID = user_RunID;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public Integer getGender() {
        return Gender;
    }

    public void setGender(Integer gender) {
        Gender = gender;
    }

    public String getUserMobile() {
        return UserMobile;
    }

    public void setUserMobile(String userMobile) {
        UserMobile = userMobile;
    }

    public Long getUserDOB() {
        return UserDOB;
    }

    public void setUserDOB(Long userDOB) {
        UserDOB = userDOB;
    }


    /**
     * Returns the boxed code as stored, which is null until setUserType is called.
     */
    public Integer UserType() {
        return UserType;
    }

    public void setUserType(Integer userType) {
        UserType = userType;
    }

    public String getUserTypeDesc() {
        return UserTypeDesc;
    }

    public void setUserTypeDesc(String userTypeDesc) {
        UserTypeDesc = userTypeDesc;
    }
}
