/*
 * Plain holder that pairs a qlcd string with a qlname string, with getters and setters that store
 * values unchanged.
 */
package com.altelin.mcs.nil.entities;

public class InventorySearchedItems {
    String qlcd, qlname;

    public String getQlname() {
        return qlname;
    }

    public void setQlname(String qlname) {
        this.qlname = qlname;
    }

    public String getQlcd() {
        return qlcd;
    }

    public void setQlcd(String qlcd) {
        this.qlcd = qlcd;
    }
}
