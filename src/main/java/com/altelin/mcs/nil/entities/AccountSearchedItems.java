/*
 * Holds one account search result as two strings, accd and acname, which stay null until their
 * setters are called.
 */
package com.altelin.mcs.nil.entities;

public class AccountSearchedItems {
    String accd;
    String acname;

    public String getAccd() {
        return accd;
    }

    public void setAccd(String accd) {
        this.accd = accd;
    }

    public String getAcname() {
        return acname;
    }

    public void setAcname(String acname) {
        this.acname = acname;
    }
}
