/*
 * Holds one notification: an ID, property name, title, description, content, sender and
 * notification type codes, a parent ID, a read flag and a date value. All fields are boxed and
 * null until set. The setters for numeric and flag fields take primitives, so a set value can't be
 * cleared.
 */
package com.belnorex.community.util.model;

public class Notification {

    private Integer ID;
    private String PropName;
    private String Title;
    private String Description;
    private String Content;

    /**
     * SenderType and NotType below are integer codes; their meanings are not defined in this
     * class.
     */
    private Integer SenderType;

    private Integer NotType;
    /**
     * Stored as a plain Long; nothing here looks up or checks the value.
     */
    private Long NotParentID;
    /**
     * Null until setReadStatus is called, so getReadStatus() can return null, which is distinct
     * from false.
     */
    private Boolean ReadStatus;
    /**
     * A Long field; java.util.Date is not imported here, so Date in this class means only this
     * field.
     */
    private Long Date;

    public Integer getID() {
        return ID;
    }

    public void setId(int id) {
        ID = id;
    }

    public String getPropName() {
        return PropName;
    }

    public void setPropName(String propName) {
        PropName = propName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public Integer getSenderType() {
        return SenderType;
    }

    public void setSenderType(int senderType) {
        SenderType = senderType;
    }

    public Integer getNotType() {
        return NotType;
    }

    public void setNotType(int notType) {
        NotType = notType;
    }

    public Long getNotParentID() {
        return NotParentID;
    }

    public void setNotParentID(long notParentID) {
        NotParentID = notParentID;
    }

    public Boolean getReadStatus() {
        return ReadStatus;
    }

    public void setReadStatus(boolean readStatus) {
        ReadStatus = readStatus;
    }

    public Long getDate() {
        return Date;
    }

    public void setDate(long date) {
        Date = date;
    }
}
