package com.altelin.mcs.nil.db;

/**
 * One recent search: the code and name of the account or item that was opened.
 */
public class RecentSearchModel {
    private int id;
    private String ccode;
    private String cname;

    public RecentSearchModel() {
    }

    public RecentSearchModel(String ccode, String cname) {
        this.ccode = ccode;
        this.cname = cname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
