package com.altelin.mcs.nil.entities;

/**
 * Column titles of a three-column list, as the server sends them in meta_data. Filled by Gson: each field's name is its JSON key.
 */
public class ThreeColumnLabel {
    private String label1;
    private String label2;
    private String label3;

    public String getLabel1() {
        return label1;
    }

    public String getLabel2() {
        return label2;
    }

    public String getLabel3() {
        return label3;
    }
}
