/*
 * Mutable bean that carries product data together with order-level figures: name, image, size,
 * prices, quantities, ids, rating, wish data, payment mode, delivery days, date, order id and
 * amounts, each behind a plain getter and setter. The class has no constructor logic and no
 * validation, so each value is stored exactly as a setter receives it. Every amount is an int, so
 * prices and totals hold only whole units, while the rating is a float. It implements Parcelable,
 * and describeContents returns 0, the value for content that holds no file descriptors.
 */
package com.taldalix.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class Product implements Parcelable {
    /**
     * A new Product starts with null strings and zero numbers, so any field read before its setter
     * runs yields null or 0.
     */
    private String ProductName;
    private String ProductImage;
    private int ProductPrice;
    private int ProductMrp;
    private int ProductID;
    /**
     * Stored separately from ProductMaxQty; setProductQty accepts any int, so the two are not
     * compared here.
     */
    private int ProductQty ;
    private String ProductSize;
    private int ProductDiscount;
    private int ProductMaxQty;
    private int ProductVendorID;
    /**
     * The only fractional field: a rating such as 4.5 keeps its half, which an int field would
     * drop.
     */
    private float ProductRating;
    private int ProductWishCount;
    private int ProWishId;
    private int ProductMapId;
    private String PaymentMod;
    private int ProductCatID;
    private int ProductBrandID;
    private int ProDispatchDays;
    private int ProTotalDays;
    /**
     * Kept as text, not parsed, so getDate returns exactly the format the setter was given.
     */
    private String Date;
    private String OrderID;
    private String TT;
    private String ProductVendorName;
    /**
     * The order amounts are stored independently; nothing here derives one from another, so a
     * subtotal, coupon, wallet and shipping figure set by a caller are returned as given, whether
     * or not they add up.
     */
    private int ProductTotalAmount;
    private int SubTotalAmount;
    private int CouponAmount;
    private int WalletAmount;
    private int ShipCharge;

    public int getCouponAmount() {
        return CouponAmount;
    }

    public void setCouponAmount(final int couponAmount) {
        CouponAmount = couponAmount;
    }

    public int getSubTotalAmount() {
        return SubTotalAmount;
    }

    public void setSubTotalAmount(final int subTotalAmount) {
        SubTotalAmount = subTotalAmount;
    }

    public int getProductCatID() {
        return ProductCatID;
    }

    public void setProductCatID(final int productCatID) {
        ProductCatID = productCatID;
    }

    public int getProductBrandID() {
        return ProductBrandID;
    }

    public void setProductBrandID(final int productBrandID) {
        ProductBrandID = productBrandID;
    }

    public int getProDispatchDays() {
        return ProDispatchDays;
    }

    public void setProDispatchDays(final int proDispatchDays) {
        ProDispatchDays = proDispatchDays;
    }

    public int getProTotalDays() {
        return ProTotalDays;
    }

    public void setProTotalDays(final int proTotalDays) {
        ProTotalDays = proTotalDays;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(final String orderID) {
        OrderID = orderID;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(final String date) {
        Date = date;
    }

    public int getProductMapId() {
        return ProductMapId;
    }

    public void setProductMapId(final int productMapId) {
        ProductMapId = productMapId;
    }

    public float getProductRating() {
        return ProductRating;
    }

    public void setProductRating(final float productRating) {
        ProductRating = productRating;
    }

    public int getProductWishCount() {
        return ProductWishCount;
    }

    public void setProductWishCount(final int productWishCount) {
        ProductWishCount = productWishCount;
    }

    public int getProWishId() {
        return ProWishId;
    }

    public void setProWishId(final int proWishId) {
        ProWishId = proWishId;
    }

    public int getProductVendorID() {
        return ProductVendorID;
    }

    public void setProductVendorID(final int productVendorID) {
        ProductVendorID = productVendorID;
    }

    public String getProductSize() {
        return ProductSize;
    }

    public void setProductSize(final String productSize) {
        ProductSize = productSize;
    }

    public int getProductDiscount() {
        return ProductDiscount;
    }

    public void setProductDiscount(final int productDiscount) {
        ProductDiscount = productDiscount;
    }

    public int getProductMaxQty() {
        return ProductMaxQty;
    }

    public void setProductMaxQty(final int productMaxQty) {
        ProductMaxQty = productMaxQty;
    }

    public int getProductQty() {
        return ProductQty;
    }

    public void setProductQty(final int productQty) {
        ProductQty = productQty;
    }

    public int getProductID() {
        return ProductID;
    }

    public void setProductID(final int productID) {
        ProductID = productID;
    }

    public String getProductImage() {
        return ProductImage;
    }

    public void setProductImage(final String productImage) {
        ProductImage = productImage;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(final String productName) {
        ProductName = productName;
    }

    public int getProductPrice() {
        return ProductPrice;
    }

    public void setProductPrice(final int productPrice) {
        ProductPrice = productPrice;
    }

    public int getProductMrp() {
        return ProductMrp;
    }

    public void setProductMrp(final int productMrp) {
        ProductMrp = productMrp;
    }

    public String getPaymentMod() {
        return PaymentMod;
    }

    public void setPaymentMod(final String paymentMod) {
        PaymentMod = paymentMod;
    }

    /**
     * 0 tells Parcelable that the content contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

    }

    public String getTT() {
        return TT;
    }

    /**
     * The parameter has the same name as the field, so this. is required; without it the parameter
     * would be assigned to itself and the field would stay unchanged.
     */
    public void setTT(final String TT) {
        this.TT = TT;
    }

    public String getProductVendorName() {
        return ProductVendorName;
    }

    public void setProductVendorName(final String productVendorName) {
        ProductVendorName = productVendorName;
    }

    public int getProductTotalAmount() {
        return ProductTotalAmount;
    }

    public void setProductTotalAmount(final int productTotalAmount) {
        ProductTotalAmount = productTotalAmount;
    }

    public int getWalletAmount() {
        return WalletAmount;
    }

    public void setWalletAmount(final int walletAmount) {
        WalletAmount = walletAmount;
    }

    public int getShipCharge() {
        return ShipCharge;
    }

    public void setShipCharge(final int shipCharge) {
        ShipCharge = shipCharge;
    }
}
