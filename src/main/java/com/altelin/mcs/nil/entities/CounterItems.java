/*
 * Mutable holder for three string values, refr, totamnt and color, each stored and returned
 * unchanged by a plain getter and setter with no checks or conversion.
 */
package com.altelin.mcs.nil.entities;

public class CounterItems {
    String refr,totamnt,color;

    public String getRefr() {
        return refr;
    }

    public void setRefr(String refr) {
        this.refr = refr;
    }

    public String getTotamnt() {
        return totamnt;
    }

    public void setTotamnt(String totamnt) {
        this.totamnt = totamnt;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
