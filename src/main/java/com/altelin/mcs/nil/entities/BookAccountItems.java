/*
 * Holds one account's book figures as strings, including opbal, totdr, totcr and clbal, along with
 * address, color, toa and an onlyInvoice flag. Values are stored as given with no arithmetic;
 * clbal is not worked out from the other totals here, so callers set it themselves. The strings
 * start as null and onlyInvoice starts as false.
 */
package com.altelin.mcs.nil.entities;

public class BookAccountItems {
    String clbal,accd,totdr,acname,totcr,address,color,opbal,toa;
    /**
     * A primitive boolean, so it reads false until setOnlyInvoice(true) is called and can never be
     * null.
     */
    boolean onlyInvoice;

    public String getToa() {
        return toa;
    }

    public void setToa(String toa) {
        this.toa = toa;
    }

    public String getOpbal() {
        return opbal;
    }

    public void setOpbal(String opbal) {
        this.opbal = opbal;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAccd() {
        return accd;
    }

    public void setAccd(String accd) {
        this.accd = accd;
    }

    public String getTotcr() {
        return totcr;
    }

    public void setTotcr(String totcr) {
        this.totcr = totcr;
    }

    public String getAcname() {
        return acname;
    }

    public void setAcname(String acname) {
        this.acname = acname;
    }

    public String getClbal() {
        return clbal;
    }

    public void setClbal(String clbal) {
        this.clbal = clbal;
    }

    public String getTotdr() {
        return totdr;
    }

    public void setTotdr(String totdr) {
        this.totdr = totdr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isOnlyInvoice() {
        return onlyInvoice;
    }

    public void setOnlyInvoice(boolean onlyInvoice) {
        this.onlyInvoice = onlyInvoice;
    }
}
