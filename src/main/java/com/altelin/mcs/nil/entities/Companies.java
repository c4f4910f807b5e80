/*
 * Holds coyr, comcd and acname, built either empty, with all three fields null, or with all three
 * set at once.
 */
package com.altelin.mcs.nil.entities;

public class Companies {
    private String coyr,comcd;
    private String acname;
    public Companies(){

    }
    public Companies( String coyr,String comcd,String acname) {
        this.coyr=coyr;
        this.comcd=comcd;
        this.acname=acname;
    }

    public String getAcname() {
        return acname;
    }

    public void setAcname(String acname) {
        this.acname = acname;
    }

    public String getComcd() {
        return comcd;
    }

    public void setComcd(String comcd) {
        this.comcd = comcd;
    }

    public String getCoyr() {
        return coyr;
    }

    public void setCoyr(String coyr) {
        this.coyr = coyr;
    }
    /**
     * Returns acname, a spaced hyphen and comcd. For example, acname Main with comcd 01 gives Main
     * - 01, and a field that was never set prints as null.
     */
    @Override
    public String toString(){
        return acname+" - "+comcd;
    }
}
