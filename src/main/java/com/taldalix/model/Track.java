/*
 * Mutable holder for one order's tracking details: the item's name, image, price and quantity,
 * payment mode, logistics name and AWB number, order and modification dates as strings, one status
 * string per stage, and a list of status entries. The list is a raw List, so reading an element
 * yields Object. The getStatus/setStatus pair and the getOrderStatus/setOrderStatus pair both read
 * and replace that same list field.
 */
package com.taldalix.model;

import java.util.ArrayList;
import java.util.List;

public class Track {
    private String OrderID ;
    private String ProName ;
    private String ProImage ;
    private String PaymentMode ;
    private int  ProPrice ;
    private int   ProQty ;
    /**
     * Starts as an empty ArrayList, so a new Track returns an empty list rather than null unless a
     * setter later passes null. Both getters return this same live list, so adding to a returned
     * list changes this Track's status.
     */
    private List OrderStatus = new ArrayList<>();
    private String LogisticName ;
    /**
     * An int can hold at most 2147483647, so a longer digit string cannot be stored here.
     */
    private int AWBNumber ;
    private String OrderDate ;
    private String ModifyDate ;
    private String ShipingStatus ;
    private String OnProcessStatus ;
    private String DispatchStatus ;
    private String InTransitStatus ;
    private String DeliveryStatus ;
    private String CancelStatus;

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getProName() {
        return ProName;
    }

    public void setProName(String proName) {
        ProName = proName;
    }

    public String getProImage() {
        return ProImage;
    }

    public void setProImage(String proImage) {
        ProImage = proImage;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        PaymentMode = paymentMode;
    }

    public int getProPrice() {
        return ProPrice;
    }

    public void setProPrice(int proPrice) {
        ProPrice = proPrice;
    }

    public int getProQty() {
        return ProQty;
    }

    public void setProQty(int proQty) {
        ProQty = proQty;
    }

    /**
     * Same field as getOrderStatus; the two getters always return the same list object.
     */
    public List getStatus() {
        return OrderStatus;
    }

    public void setStatus(List orderStatus) {
        OrderStatus = orderStatus;
    }

    public String getLogisticName() {
        return LogisticName;
    }

    public void setLogisticName(String logisticName) {
        LogisticName = logisticName;
    }

    public int getAWBNumber() {
        return AWBNumber;
    }

    /**
     * The parameter shadows the field, so this. is what makes the assignment reach the field.
     */
    public void setAWBNumber(int AWBNumber) {
        this.AWBNumber = AWBNumber;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String modifyDate) {
        ModifyDate = modifyDate;
    }

    public String getShipingStatus() {
        return ShipingStatus;
    }

    public void setShipingStatus(String shipingStatus) {
        ShipingStatus = shipingStatus;
    }

    public String getOnProcessStatus() {
        return OnProcessStatus;
    }

    public void setOnProcessStatus(String onProcessStatus) {
        OnProcessStatus = onProcessStatus;
    }

    public String getDispatchStatus() {
        return DispatchStatus;
    }

    public void setDispatchStatus(String dispatchStatus) {
        DispatchStatus = dispatchStatus;
    }

    public String getInTransitStatus() {
        return InTransitStatus;
    }

    public void setInTransitStatus(String inTransitStatus) {
        InTransitStatus = inTransitStatus;
    }

    public String getDeliveryStatus() {
        return DeliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        DeliveryStatus = deliveryStatus;
    }

    public String getCancelStatus() {
        return CancelStatus;
    }

    public void setCancelStatus(String cancelStatus) {
        CancelStatus = cancelStatus;
    }

    public List getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(List orderStatus) {
        OrderStatus = orderStatus;
    }
}
