/*
 * Holds an item row as fourteen strings and one Double and can be sent between Android components
 * as a Parcelable. Only ten fields are parcelled: ItemCode, ItemId, unit1 to unit4, rate, Amount,
 * Remark_1 and Remark_2. writeToParcel writes them and the protected Parcel constructor reads them
 * back in the same order. qlcd, qlname, clbal, unit and color have accessors but are not written,
 * so they come back null after a round trip. ItemCode, ItemId, Amount, Remark_1 and Remark_2 have
 * no accessors in this class.
 */
package com.altelin.mcs.nil.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class InvoiceFormTwoItems implements Parcelable {

    String ItemCode, ItemId, clbal, qlcd, qlname, unit, color,unit1,unit2, unit3,unit4,Amount,Remark_1,Remark_2;
    Double rate;

    /**
     * This is the only constructor, so instances are created through CREATOR from a Parcel.
     * readDouble yields a primitive that is autoboxed into rate, so a restored rate is never null.
     */
    protected InvoiceFormTwoItems(Parcel in) {
        ItemCode = in.readString();
        ItemId = in.readString();
        unit1 = in.readString();
        unit2 = in.readString();
        unit3 = in.readString();
        unit4 = in.readString();
        rate = in.readDouble();
        Amount = in.readString();
        Remark_1 = in.readString();
        Remark_2 = in.readString();
    }

    public static final Creator<InvoiceFormTwoItems> CREATOR = new Creator<InvoiceFormTwoItems>() {
        @Override
        public InvoiceFormTwoItems createFromParcel(Parcel in) {
            return new InvoiceFormTwoItems(in);
        }

        @Override
        public InvoiceFormTwoItems[] newArray(int size) {
            return new InvoiceFormTwoItems[size];
        }
    };

    public String getUnit4() {
        return unit4;
    }

    public void setUnit4(String unit4) {
        this.unit4 = unit4;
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

    public String getUnit2() {
        return unit2;
    }

    public void setUnit2(String unit2) {
        this.unit2 = unit2;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ItemCode);
        dest.writeString(ItemId);
        dest.writeString(unit1);
        dest.writeString(unit2);
        dest.writeString(unit3);
        dest.writeString(unit4);
        // writeDouble unboxes rate, so rate must be non-null when the object is written; otherwise
        // a NullPointerException is thrown.
        dest.writeDouble(rate);
        dest.writeString(Amount);
        dest.writeString(Remark_1);
        dest.writeString(Remark_2);
    }
}
