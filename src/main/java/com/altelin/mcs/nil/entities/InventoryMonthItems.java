/*
 * Carries five string values for one month row (monthName, monthReceipt, monthIssue, monthBal and
 * color) and can be passed between Android components as a Parcelable. Its only constructor is
 * private and reads from a Parcel, so code outside the class obtains instances through
 * CREATOR.createFromParcel, and the setters can change fields afterwards. writeToParcel and that
 * constructor must keep the same field order.
 */
package com.altelin.mcs.nil.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class InventoryMonthItems implements Parcelable {
    private String monthName, monthReceipt, monthIssue, monthBal, color;

    /**
     * Reads the strings in the exact order writeToParcel writes them. Swapping two reads would
     * silently put, for example, the receipt value into monthIssue.
     */
    private InventoryMonthItems(Parcel in) {
        monthName = in.readString();
        monthReceipt = in.readString();
        monthIssue = in.readString();
        monthBal = in.readString();
        color = in.readString();
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public String getMonthReceipt() {
        return monthReceipt;
    }

    public void setMonthReceipt(String monthReceipt) {
        this.monthReceipt = monthReceipt;
    }

    public String getMonthIssue() {
        return monthIssue;
    }

    public void setMonthIssue(String monthIssue) {
        this.monthIssue = monthIssue;
    }

    public String getMonthBal() {
        return monthBal;
    }

    public void setMonthBal(String monthBal) {
        this.monthBal = monthBal;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(monthName);
        dest.writeString(monthReceipt);
        dest.writeString(monthIssue);
        dest.writeString(monthBal);
        dest.writeString(color);
    }


    /**
     * Android looks up this public static final field by the name CREATOR when unparcelling, so
     * the name must stay.
     */
    public static final Creator<InventoryMonthItems> CREATOR = new Creator<InventoryMonthItems>() {
        @Override
        public InventoryMonthItems createFromParcel(Parcel in) {
            return new InventoryMonthItems(in);
        }

        @Override
        public InventoryMonthItems[] newArray(int size) {
            return new InventoryMonthItems[size];
        }
    };

}
