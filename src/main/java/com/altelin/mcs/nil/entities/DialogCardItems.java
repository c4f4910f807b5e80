/*
 * Groups a list of RowItem objects with two string values, color and srno, exposed through getters
 * and setters that do no copying or validation.
 */
package com.altelin.mcs.nil.entities;

import java.util.ArrayList;

public class DialogCardItems {
    ArrayList<RowItem> data;
    String color,srno;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSrno() {
        return srno;
    }

    public void setSrno(String srno) {
        this.srno = srno;
    }

    public ArrayList<RowItem> getData() {
        return data;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through
     * getData.
     */
    public void setData(ArrayList<RowItem> data) {
        this.data = data;
    }
}
