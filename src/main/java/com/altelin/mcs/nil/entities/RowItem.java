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

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getHas_label_bold() {
        return has_label_bold;
    }

    public void setHas_label_bold(Boolean has_label_bold) {
        this.has_label_bold = has_label_bold;
    }
}
