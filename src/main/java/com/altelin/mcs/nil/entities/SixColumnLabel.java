package com.altelin.mcs.nil.entities;

/**
 * Column titles of a six-column list, as the server sends them in meta_data. Filled by Gson: each field's name is its JSON key.
 */
public class SixColumnLabel {
    private String label1;
    private String label2;
    private String label3;
    private String label4;
    private String label5;
    private String label6;

    public String getLabel1() {
        return label1;
    }

    public String getLabel2() {
        return label2;
    }

    public String getLabel3() {
        return label3;
    }

    public String getLabel4() {
        return label4;
    }

    public String getLabel5() {
        return label5;
    }

    public String getLabel6() {
        return label6;
    }
}
