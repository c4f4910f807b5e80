package com.altelin.mcs.nil.entities;

/**
 * One receipt or issue line of an item's ledger. Filled by Gson: each field's name is its JSON key.
 */
public class InventoryTransactionsItems {
    private String date;
    private String cno;
    private String ino;
    private String bkcd;
    private String accd;
    private String qty;
    private String color;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCno() {
        return cno;
    }

    public void setCno(String cno) {
        this.cno = cno;
    }

    public String getIno() {
        return ino;
    }

    public void setIno(String ino) {
        this.ino = ino;
    }

    public String getBkcd() {
        return bkcd;
    }

    public void setBkcd(String bkcd) {
        this.bkcd = bkcd;
    }

    public String getAccd() {
        return accd;
    }

    public void setAccd(String accd) {
        this.accd = accd;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
