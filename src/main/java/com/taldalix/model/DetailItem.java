package com.taldalix.model;

/**
 * One similar-product row of the detail screen's drawer. Prices are whole ints, discount is a
 * percentage, url is the full image URL and id the product map id.
 */
public class DetailItem {
    /**
     * There are no setters, so an item never changes after it is built.
     */
    private String name;
    private int mrp;
    private int price;
    private int discount;
    private String url;
    private int id;

    /**
     * title and icon are the drawer-row template values; nothing reads them, so they are not kept.
     */
    public DetailItem(String title, int icon, String name, int mrp, int price, int discount, String url, int id) {
        this.name = name;
        this.mrp = mrp;
        this.price = price;
        this.discount = discount;
        this.url = url;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getMrp() {
        return mrp;
    }

    public int getPrice() {
        return price;
    }

    public int getDiscount() {
        return discount;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }
}
