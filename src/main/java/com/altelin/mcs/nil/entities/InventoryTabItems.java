/*
 * Plain holder for four strings: qlcd, qlname, clbal and color. Because clbal is kept as text, a
 * caller that compares or sums it must parse it first.
 */
package com.altelin.mcs.nil.entities;

public class InventoryTabItems {
    String qlcd, qlname, clbal, color;

    public String getQlname() {
        return qlname;
    }

    public void setQlname(String qlname) {
        this.qlname = qlname;
    }

    public String getClbal() {
        return clbal;
    }

    public void setClbal(String clbal) {
        this.clbal = clbal;
    }

    public String getQlcd() {
        return qlcd;
    }

    public void setQlcd(String qlcd) {
        this.qlcd = qlcd;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
