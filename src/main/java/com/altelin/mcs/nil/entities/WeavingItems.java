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

    public void setDate(String date) {
        this.date = date;
    }

    public String getItem_code() {
        return item_code;
    }

    public void setItem_code(String item_code) {
        this.item_code = item_code;
    }

    public String getCartoon_number() {
        return cartoon_number;
    }

    public void setCartoon_number(String cartoon_number) {
        this.cartoon_number = cartoon_number;
    }

    public String getMeters() {
        return meters;
    }

    public void setMeters(String meters) {
        this.meters = meters;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getAccount_code() {
        return account_code;
    }

    public void setAccount_code(String account_code) {
        this.account_code = account_code;
    }

    public String getTotal_meters() {
        return total_meters;
    }

    public void setTotal_meters(String total_meters) {
        this.total_meters = total_meters;
    }

    public String getTotal_weight() {
        return total_weight;
    }

    public void setTotal_weight(String total_weight) {
        this.total_weight = total_weight;
    }

    public int getTotal_no() {
        return total_no;
    }

    public void setTotal_no(int total_no) {
        this.total_no = total_no;
    }
}
