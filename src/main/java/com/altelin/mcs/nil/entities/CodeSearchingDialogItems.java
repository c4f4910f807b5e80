/*
 * Holds one row for a code search dialog: code, name, ref, remark, clbal and address, plus bnkcd,
 * bnkname, itemid, toa, ourt1, qlcd, qlname and a free flag. Each field has a plain getter and
 * setter with no checks. The fields are declared at several points in the class rather than
 * together. Their access levels differ, so some of them can also be used without the accessors.
 */
package com.altelin.mcs.nil.entities;

public class CodeSearchingDialogItems {
    /**
     * Public, so any caller can read or change code, name, ref, remark, clbal and address directly
     * and skip the setters.
     */
    public String code;
    public String name;
    public String ref;
    public String remark,clbal,address;

    public String getClbal() {
        return clbal;
    }

    public void setClbal(String clbal) {
        this.clbal = clbal;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    private String bnkcd;
    private String bnkname;
    private String itemid;


    public String getBnkcd() {
        return bnkcd;
    }

    public void setBnkcd(String bnkcd) {
        this.bnkcd = bnkcd;
    }

    public String getBnkname() {
        return bnkname;
    }

    public void setBnkname(String bnkname) {
        this.bnkname = bnkname;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }
    private String toa;

    public String getToa() {
        return toa;
    }

    public void setToa(String toa) {
        this.toa = toa;
    }
    /**
     * A primitive boolean, so it is false until setFree(true) is called, while the String fields
     * stay null until they are set.
     */
    private boolean free;

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }


    private String ourt1;
    /**
     * Package-private, unlike ourt1 above, so classes in the same package can reach qlcd and
     * qlname directly.
     */
    String qlcd;
    String qlname;

    public String getOurt1() {
        return ourt1;
    }

    public void setOurt1(String ourt1) {
        this.ourt1 = ourt1;
    }

    public String getQlcd() {
        return qlcd;
    }

    public void setQlcd(String qlcd) {
        this.qlcd = qlcd;
    }

    public String getQlname() {
        return qlname;
    }

    public void setQlname(String qlname) {
        this.qlname = qlname;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
