/*
 * Mutable holder for one entry: twelve string fields, five Double fields, two boolean flags and an
 * int, each with a matching getter and setter that store and return the value without checks or
 * conversion. It does not implement Parcelable, unlike the invoice entry classes, and it computes
 * nothing from its values: rate and the quantities are stored exactly as given.
 */
package com.altelin.mcs.nil.entities;

public class EntryItems {

    /**
     * Package-private, so code in the same package can read or write these fields directly without
     * going through the accessors.
     */
    String qlcd, qlid, qlname, rem1, rem2, clbal, color,unit1,unit2,unit3,unit4,unit;

    public String getRem2() {
        return rem2;
    }

    public void setRem2(String rem2) {
        this.rem2 = rem2;
    }

    public String getQlcd() {
        return qlcd;
    }

    public void setQlcd(String qlcd) {
        this.qlcd = qlcd;
    }

    public String getUnit1() {
        return unit1;
    }

    public void setUnit1(String unit1) {
        this.unit1 = unit1;
    }

    public String getUnit3() {
        return unit3;
    }

    public void setUnit3(String unit3) {
        this.unit3 = unit3;
    }

    public String getRem1() {
        return rem1;
    }

    public void setRem1(String rem1) {
        this.rem1 = rem1;
    }

    public String getUnit2() {
        return unit2;
    }

    public void setUnit2(String unit2) {
        this.unit2 = unit2;
    }

    public String getQlid() {
        return qlid;
    }

    public void setQlid(String qlid) {
        this.qlid = qlid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit4() {
        return unit4;
    }

    public void setUnit4(String unit4) {
        this.unit4 = unit4;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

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

    /**
     * Returns a boxed Double that stays null until setRate is called, and unboxing that null into
     * a double throws NullPointerException; the same holds for the qty getters below.
     */
    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Double getQty1() {
        return qty1;
    }

    public void setQty1(Double qty1) {
        this.qty1 = qty1;
    }

    public Double getQty2() {
        return qty2;
    }

    public void setQty2(Double qty2) {
        this.qty2 = qty2;
    }

    public Double getQty3() {
        return qty3;
    }

    public void setQty3(Double qty3) {
        this.qty3 = qty3;
    }

    public Double getQty4() {
        return qty4;
    }

    public void setQty4(Double qty4) {
        this.qty4 = qty4;
    }

    /**
     * The boolean getters use the is prefix, and both flags read false until their setters are
     * called.
     */
    public boolean isItem_discount() {
        return item_discount;
    }

    public void setItem_discount(boolean item_discount) {
        this.item_discount = item_discount;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    /**
     * These fields are declared after the accessors, which has no effect on behaviour. The Double
     * fields start null, the booleans false, and i starts at 0.
     */
    Double rate,qty1,qty2,qty3,qty4;
    boolean item_discount,free;
    int i=0;
}
