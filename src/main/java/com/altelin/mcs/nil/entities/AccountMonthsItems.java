/*
 * Carries one month's figures and a colour as text, and can be passed between Android components
 * as a Parcelable. The only constructor is private and reads from a Parcel, so new instances come
 * from CREATOR. writeToParcel writes the five strings in the same order that the constructor reads
 * them.
 */
package com.altelin.mcs.nil.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountMonthsItems implements Parcelable {
    private String monthName,monthBal,monthDebit,monthCredit;
    private String color;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together; otherwise values land in the wrong fields.
     */
    private AccountMonthsItems(Parcel in) {
        monthName = in.readString();
        monthBal = in.readString();
        monthDebit = in.readString();
        monthCredit=in.readString();
        color=in.readString();
    }

    public static final Creator<AccountMonthsItems> CREATOR = new Creator<AccountMonthsItems>() {
        @Override
        public AccountMonthsItems createFromParcel(Parcel in) {
            return new AccountMonthsItems(in);
        }
        @Override
        public AccountMonthsItems[] newArray(int size) {
            return new AccountMonthsItems[size];
        }
    };

    public String getMonthName() {
        return monthName;
    }
    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }
    public String getMonthBal() {
        return monthBal;
    }
    public void setMonthBal(String monthBal) {
        this.monthBal = monthBal;
    }
    public String getMonthDebit() {
        return monthDebit;
    }
    public void setMonthDebit(String monthDebit) {
        this.monthDebit = monthDebit;
    }
    public String getMonthCredit() {
        return monthCredit;
    }
    public void setMonthCredit(String monthCredit) {
        this.monthCredit = monthCredit;
    }
    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns zero because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(monthName);
        dest.writeString(monthBal);
        dest.writeString(monthDebit);
        dest.writeString(monthCredit);
        dest.writeString(color);
    }
}
