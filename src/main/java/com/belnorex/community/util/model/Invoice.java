/*
 * Holds one invoice: its identifiers, number, name, description, amounts, paid status, due and
 * issue values and its line items. Fields start null and are filled through setters. The numeric
 * setters take primitives, so a set value can't be reset to null.
 */
package com.belnorex.community.util.model;

import java.util.ArrayList;

public class Invoice {

    private Long InvRunID;

    private Integer PropID;
    private Long UnitID;

    private String InvoiceNo;

    private String InvName;
    private String Description;
    /**
     * Amount and OutstandingAmount are independent Doubles. The class never derives one from the
     * other or from the line items' subtotals.
     */
    private Double Amount;
    private Double OutstandingAmount;

    /**
     * Stored as a raw integer code with no meaning defined here.
     */
    private Integer PaidStatus;
    /**
     * DueDate and IssueDate are separate Long values; nothing here orders or compares them.
     */
    private Long DueDate;
    private Long IssueDate;

    /**
     * Stored and returned by reference, so edits made to the list returned by getLstInvoiceItem()
     * change this invoice's items. The field is null until setLstInvoiceItem is called.
     */
    private ArrayList<InvoiceItem> LstInvoiceItem;

    public Long getInvRunID() {
        return InvRunID;
    }

    public void setInvRunID(long invRunID) {
        InvRunID = invRunID;
    }

    public Integer getPropId() {
        return PropID;
    }

    public void setPropID(int propID) {
        PropID = propID;
    }

    public Long getUnitID() {
        return UnitID;
    }

    public void setUnitID(long unitID) {
        UnitID = unitID;
    }

    public String getInvoiceNo() {
        return InvoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        InvoiceNo = invoiceNo;
    }

    public String getInvName() {
        return InvName;
    }

    public void setInvName(String invName) {
        InvName = invName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public Double getOutstandingAmount() {
        return OutstandingAmount;
    }

    public void setOutstandingAmount(double outstandingAmount) {
        OutstandingAmount = outstandingAmount;
    }

    public Integer getPaidStatus() {
        return PaidStatus;
    }

    public void setPaidStatus(int paidStatus) {
        PaidStatus = paidStatus;
    }

    public Long getDueDate() {
        return DueDate;
    }

    public void setDueDate(long dueDate) {
        DueDate = dueDate;
    }

    public Long getIssueDate() {
        return IssueDate;
    }

    public void setIssueDate(long issueDate) {
        IssueDate = issueDate;
    }

    public ArrayList<InvoiceItem> getLstInvoiceItem() {
        return LstInvoiceItem;
    }

    public void setLstInvoiceItem(ArrayList<InvoiceItem> lstInvoiceItem) {
        LstInvoiceItem = lstInvoiceItem;
    }
}
