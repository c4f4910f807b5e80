/*
 * Mutable holder for one transaction row's eight string values: vono, acname, amnt, trty, trdt,
 * accd, color and totqty1. Amounts, dates and quantities are kept as text exactly as set, so any
 * parsing or formatting happens wherever the values are produced or shown. Every field starts as
 * null and has a matching getter and setter.
 */
package com.altelin.mcs.nil.entities;

public class AccountsTransactionsItems {
    String vono,acname,amnt,trty,trdt,accd,color,totqty1;

    public String getAccd() {
        return accd;
    }

    public void setAccd(String accd) {
        this.accd = accd;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAmnt() {
        return amnt;
    }

    public void setAmnt(String amnt) {
        this.amnt = amnt;
    }

    public String getAcname() {
        return acname;
    }

    public void setAcname(String acname) {
        this.acname = acname;
    }

    public String getTrty() {
        return trty;
    }

    public void setTrty(String trty) {
        this.trty = trty;
    }

    public String getTrdt() {
        return trdt;
    }

    public void setTrdt(String trdt) {
        this.trdt = trdt;
    }

    public String getVono() {
        return vono;
    }

    public void setVono(String vono) {
        this.vono = vono;
    }

    public String getTotqty1() {
        return totqty1;
    }

    public void setTotqty1(String totqty1) {
        this.totqty1 = totqty1;
    }
}
