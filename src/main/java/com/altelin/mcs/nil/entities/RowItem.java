package com.altelin.mcs.nil.entities;

/**
 * One label and value line of a transaction details card. Filled by Gson: each field's name is its JSON key.
 */
public class RowItem {
    private String label;
    private String value;
    private String color;
    private Boolean has_label_bold;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }

    public Boolean getHas_label_bold() {
        return has_label_bold;
    }
}
