/*
 * Part of the stand-in server (see StandInServer): the bookkeeping that several parts' paths share,
 * computed from the data file: a company's records, a year's vouchers, account balances (opening
 * balance plus the voucher lines; debit positive, credit negative), item stock (opening quantity
 * plus the voucher item lines; receipt positive, issue negative) and the financial year's months
 * (April to March).
 */
package com.altelin.mcs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Ledger {

    public static final String[] MONTHS = {"April", "May", "June", "July", "August", "September", "October",
            "November", "December", "January", "February", "March"};

    private Ledger() {
    }

    /** The records under data key {@code key} that belong to company {@code comcd}. */
    public static List<JsonObject> of(StandInServer s, String key, String comcd) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = s.data().getAsJsonArray(key);
        if (all == null) {
            return out;
        }
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (comcd == null || comcd.equals(str(o, "comcd"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The record of company {@code comcd} under {@code key} whose {@code field} is {@code value}, or null. */
    public static JsonObject find(StandInServer s, String key, String comcd, String field, String value) {
        for (JsonObject o : of(s, key, comcd)) {
            if (value != null && value.equalsIgnoreCase(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    /** The vouchers of a company's financial year, in the order they were entered. */
    public static List<JsonObject> vouchers(StandInServer s, String comcd, String coyr) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : of(s, "vouchers", comcd)) {
            if (coyr == null || coyr.equals(str(v, "coyr"))) {
                out.add(v);
            }
        }
        return out;
    }

    public static double accountBalance(StandInServer s, String comcd, String coyr, String accd) {
        JsonObject account = find(s, "accounts", comcd, "accd", accd);
        double balance = account == null ? 0 : account.get("opbal").getAsDouble();
        for (JsonObject v : vouchers(s, comcd, coyr)) {
            for (JsonElement l : v.getAsJsonArray("lines")) {
                if (accd.equalsIgnoreCase(str(l.getAsJsonObject(), "accd"))) {
                    balance += l.getAsJsonObject().get("amount").getAsDouble();
                }
            }
        }
        return balance;
    }

    public static double itemStock(StandInServer s, String comcd, String coyr, String qlcd) {
        JsonObject item = find(s, "items", comcd, "qlcd", qlcd);
        double stock = item == null ? 0 : item.get("opqty").getAsDouble();
        for (JsonObject v : vouchers(s, comcd, coyr)) {
            JsonArray items = v.getAsJsonArray("items");
            if (items == null) {
                continue;
            }
            for (JsonElement l : items) {
                if (qlcd.equalsIgnoreCase(str(l.getAsJsonObject(), "qlcd"))) {
                    stock += l.getAsJsonObject().get("qty").getAsDouble();
                }
            }
        }
        return stock;
    }

    /** The month of a "dd/MM/yyyy" date within the financial year: 0 for April to 11 for March. */
    public static int monthIndex(String date) {
        int month = Integer.parseInt(date.substring(3, 5));
        return (month + 8) % 12;
    }

    /** An amount as the app shows it, two decimals. */
    public static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** Column titles as the app's meta_data: one object with label1..labelN. */
    public static JsonArray labels(String... labels) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < labels.length; i++) {
            o.addProperty("label" + (i + 1), labels[i]);
        }
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
