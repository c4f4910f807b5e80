/*
 * Plain holder for gname, gbal, grpcd and color, all kept as strings with no checks or conversion.
 * The fields are package-private, so code in the same package can use them without the accessors,
 * and all start as null.
 */
package com.altelin.mcs.nil.entities;

public class AccountsTabItems {
    String gname,gbal,grpcd,color;

    public String getGname() {
        return gname;
    }

    public String getGbal() {
        return gbal;
    }

    public String getGrpcd() {
        return grpcd;
    }

    public String getColor() {
        return color;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setGbal(String gbal) {
        this.gbal = gbal;
    }

    public void setGrpcd(String grpcd) {
        this.grpcd = grpcd;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
