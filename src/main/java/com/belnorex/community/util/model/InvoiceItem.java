/*
 * Holds one invoice line: item code, description, unit price, flat-rate flag, quantity and
 * subtotal, each null until its setter runs. SubTotal is stored as given and is never computed
 * here from UnitPrice and Quantity. The FlatRate flag changes nothing within this class.
 */
package com.belnorex.community.util.model;

public class InvoiceItem {

    private String ItemCode;
    private String Description;

    private Double UnitPrice;
    /**
     * Boolean that starts null, so unboxing getFlatRate() before setFlatRate is called throws
     * NullPointerException.
     */
    private Boolean FlatRate;
    private Integer Quantity;

    private Double SubTotal;

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Double getUnitPrice() {
        return UnitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        UnitPrice = unitPrice;
    }

    public Boolean getFlatRate() {
        return FlatRate;
    }

    public void setFlatRate(boolean flatRate) {
        FlatRate = flatRate;
    }

    public Integer getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public Double getSubTotal() {
        return SubTotal;
    }

    public void setSubTotal(double subTotal) {
        SubTotal = subTotal;
    }
}
