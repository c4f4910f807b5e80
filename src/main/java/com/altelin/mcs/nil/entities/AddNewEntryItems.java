/*
 * Holds the values for a new entry in twenty-four string fields, each with a plain getter and
 * setter and no validation, conversion or default other than null. Several fields come in code and
 * name pairs, such as accd with acname, dlycd with dlyname, colrowcd with colrowname and brkcd
 * with brkname. Nothing here keeps a pair consistent, so callers must set both halves. Balances,
 * dates and colours are stored as text exactly as given.
 */
package com.altelin.mcs.nil.entities;

public class AddNewEntryItems {
    /**
     * Package-private, so code in the entities package can read or write these fields directly and
     * bypass the accessors. Each one starts as null until it is set.
     */
    String payee,chlno,vono,accd,chldt,chqno,chqdt,bank,duedt,acclbal,acclbalcolor,trdt,refr,acname,dlycd,rem2,dlyname,rem1,bkclbal,bkname,colrowcd,colrowname,brkcd,brkname;

    /**
     * Each getter in this class returns exactly what was last set, or null if nothing was set; no
     * empty-string default is applied.
     */
    public String getBrkname() {
        return brkname;
    }

    public void setBrkname(String brkname) {
        this.brkname = brkname;
    }

    public String getBrkcd() {
        return brkcd;
    }

    public void setBrkcd(String brkcd) {
        this.brkcd = brkcd;
    }

    public String getColrowcd() {
        return colrowcd;
    }

    public void setColrowcd(String colrowcd) {
        this.colrowcd = colrowcd;
    }

    public String getColrowname() {
        return colrowname;
    }

    public void setColrowname(String colrowname) {
        this.colrowname = colrowname;
    }

    public String getRem1() {
        return rem1;
    }

    public void setRem1(String rem1) {
        this.rem1 = rem1;
    }

    public String getChldt() {
        return chldt;
    }

    public void setChldt(String chldt) {
        this.chldt = chldt;
    }

    public String getBkclbal() {
        return bkclbal;
    }

    public void setBkclbal(String bkclbal) {
        this.bkclbal = bkclbal;
    }

    public String getBkname() {
        return bkname;
    }

    public void setBkname(String bkname) {
        this.bkname = bkname;
    }

    public String getTrdt() {
        return trdt;
    }

    public void setTrdt(String trdt) {
        this.trdt = trdt;
    }

    public String getRefr() {
        return refr;
    }

    public void setRefr(String refr) {
        this.refr = refr;
    }

    public String getRem2() {
        return rem2;
    }

    public void setRem2(String rem2) {
        this.rem2 = rem2;
    }

    public String getDlycd() {
        return dlycd;
    }

    public void setDlycd(String dlycd) {
        this.dlycd = dlycd;
    }

    public String getDlyname() {
        return dlyname;
    }

    public void setDlyname(String dlyname) {
        this.dlyname = dlyname;
    }

    public String getAcname() {
        return acname;
    }

    public void setAcname(String acname) {
        this.acname = acname;
    }

    public String getAcclbal() {
        return acclbal;
    }

    public void setAcclbal(String acclbal) {
        this.acclbal = acclbal;
    }

    public String getAccd() {
        return accd;
    }

    public void setAccd(String accd) {
        this.accd = accd;
    }

    public String getChlno() {
        return chlno;
    }

    public void setChlno(String chlno) {
        this.chlno = chlno;
    }

    public String getVono() {
        return vono;
    }

    public void setVono(String vono) {
        this.vono = vono;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getChqno() {
        return chqno;
    }

    public void setChqno(String chqno) {
        this.chqno = chqno;
    }

    public String getChqdt() {
        return chqdt;
    }

    public void setChqdt(String chqdt) {
        this.chqdt = chqdt;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getDuedt() {
        return duedt;
    }

    public void setDuedt(String duedt) {
        this.duedt = duedt;
    }

    /**
     * acclbalcolor is held as text, not as a parsed colour value; whatever string is set comes
     * back unchanged for the caller to interpret.
     */
    public String getAcclbalcolor() {
        return acclbalcolor;
    }

    public void setAcclbalcolor(String acclbalcolor) {
        this.acclbalcolor = acclbalcolor;
    }


}
