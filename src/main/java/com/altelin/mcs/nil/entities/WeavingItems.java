package com.altelin.mcs.nil.entities;

/**
 * One weaving row: a group (account and item with count and totals) or a single piece. Filled by Gson: each field's name is its JSON key.
 */
public class WeavingItems {
    private String date;
    private String item_code;
    private String cartoon_number;
    private String meters;
    private String weight;
    private String account_name;
    private String item_name;
    private String account_code;
    private String total_meters;
    private String total_weight;
    private int total_no;

    public String getDate() {
        return date;
    }

    public String getItem_code() {
        return item_code;
    }

    public String getCartoon_number() {
        return cartoon_number;
    }

    public String getMeters() {
        return meters;
    }

    public String getWeight() {
        return weight;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getAccount_code() {
        return account_code;
    }

    public String getTotal_meters() {
        return total_meters;
    }

    public String getTotal_weight() {
        return total_weight;
    }

    public int getTotal_no() {
        return total_no;
    }
}
