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

    public String getCno() {
        return cno;
    }

    public String getIno() {
        return ino;
    }

    public String getBkcd() {
        return bkcd;
    }

    public String getAccd() {
        return accd;
    }

    public String getQty() {
        return qty;
    }

    public String getColor() {
        return color;
    }
}
