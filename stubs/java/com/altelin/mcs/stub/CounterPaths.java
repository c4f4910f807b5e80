/*
 * Part of the stand-in server (see StandInServer): the counter paths trans/kontr (a counter book's
 * open tables with their totals), items/kontr (an open table's items), ins/bill (bills a table: it
 * leaves the open list) and, called by EntryPaths' ins/book for a BKC book, order (a counter order:
 * its items are added to the table's open order). Tables are kept under the data key "counterTables":
 * {comcd, coyr, bkcd, refr, billno ("" while open), items:[{qlcd, qty, rate, rem1}]}.
 */
package com.altelin.mcs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.altelin.mcs.stub.StandInServer.obj;

public final class CounterPaths {

    private CounterPaths() {
    }

    public static void register(StandInServer s) {
        s.route("trans/kontr", req -> {
            JsonArray array = new JsonArray();
            for (JsonObject t : tables(s, req.query("comcd"), req.query("coyr"), req.query("bkcd"))) {
                if (open(t)) {
                    array.add(obj("refr", Ledger.str(t, "refr"), "totamnt", Ledger.money(total(t)), "color", ""));
                }
            }
            return obj("auth", true, "array", array);
        });

        s.route("items/kontr", req -> {
            String comcd = req.query("cocd"), coyr = req.query("coyr");
            JsonObject t = openTable(s, comcd, coyr, req.query("bkcd"), req.query("refr"));
            JsonArray array = new JsonArray();
            for (JsonElement e : t == null ? new JsonArray() : t.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject();
                String qlcd = Ledger.str(i, "qlcd");
                JsonObject item = Ledger.find(s, "items", comcd, "qlcd", qlcd);
                double qty = i.get("qty").getAsDouble(), rate = i.get("rate").getAsDouble();
                array.add(obj("qlcd", qlcd, "qlid", "", "qlname", item == null ? qlcd : Ledger.str(item, "qlname"),
                        "rem1", Ledger.str(i, "rem1"), "rem2", "", "unit", "", "color", "",
                        "unit1", item == null ? "" : Ledger.str(item, "unit1"), "unit2", "", "unit3", "", "unit4", "",
                        "clbal", Ledger.money(Ledger.itemStock(s, comcd, coyr, qlcd)),
                        "qty1", qty, "qty2", 0, "qty3", 0, "qty4", 0, "rate", rate, "amount", qty * rate, "bsvl", qty * rate,
                        "extrarate", 0, "discountrate", 0, "discountamount", 0, "cashdiscountrate", 0, "cashdiscountamount", 0));
            }
            return obj("auth", true, "empty", array.size() == 0, "array", array);
        });

        s.route("ins/bill", req -> {
            String comcd = req.query("comcd"), coyr = req.query("coyr");
            JsonObject insdata = req.body().getAsJsonObject("insdata");
            JsonObject data = insdata == null ? new JsonObject() : insdata.getAsJsonObject("book_data");
            String bkcd = Ledger.str(data, "bkcd"), refr = Ledger.str(data, "refr");
            JsonObject t = openTable(s, comcd, coyr, bkcd, refr);
            if (t == null) {
                return obj("auth", true, "bill", false, "msg", "Table " + refr + " has no open order");
            }
            int billno = 0;
            for (JsonObject o : tables(s, comcd, coyr, bkcd)) {
                billno = Math.max(billno, open(o) ? 0 : Integer.parseInt(Ledger.str(o, "billno")));
            }
            t.addProperty("billno", String.valueOf(billno + 1));
            return obj("auth", true, "bill", true,
                    "msg", "Bill no " + (billno + 1) + " for table " + refr + ": " + Ledger.money(total(t)));
        });
    }

    /** ins/book for a counter book: adds the posted items (unit1 × Rate) to the table Ref's open order. */
    public static JsonObject order(StandInServer s, String comcd, String coyr, JsonObject bookData, JsonArray itemData) {
        String bkcd = Ledger.str(bookData, "BkCode"), refr = Ledger.str(bookData, "Ref");
        if (refr == null || refr.trim().isEmpty()) {
            return obj("auth", true, "ins", false, "msg", "Enter the table number");
        }
        if (itemData == null || itemData.size() == 0) {
            return obj("auth", true, "ins", false, "msg", "Add an item to the order");
        }
        JsonObject t = openTable(s, comcd, coyr, bkcd, refr);
        if (t == null) {
            t = obj("comcd", comcd, "coyr", coyr, "bkcd", bkcd, "refr", refr.trim(), "billno", "", "items", new JsonArray());
            s.data().getAsJsonArray("counterTables").add(t);
        }
        for (JsonElement e : itemData) {
            JsonObject i = e.getAsJsonObject();
            t.getAsJsonArray("items").add(obj("qlcd", Ledger.str(i, "ItemCode"), "qty", Double.parseDouble(Ledger.str(i, "unit1")),
                    "rate", Double.parseDouble(Ledger.str(i, "Rate")), "rem1", Ledger.str(i, "Remark 1")));
        }
        return obj("auth", true, "ins", true,
                "msg", "Order placed for table " + Ledger.str(t, "refr") + ", total " + Ledger.money(total(t)));
    }

    private static List<JsonObject> tables(StandInServer s, String comcd, String coyr, String bkcd) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : Ledger.of(s, "counterTables", comcd)) {
            if (Ledger.str(t, "coyr").equals(coyr) && Ledger.str(t, "bkcd").equalsIgnoreCase(bkcd)) {
                out.add(t);
            }
        }
        return out;
    }

    private static JsonObject openTable(StandInServer s, String comcd, String coyr, String bkcd, String refr) {
        for (JsonObject t : tables(s, comcd, coyr, bkcd)) {
            if (open(t) && Ledger.str(t, "refr").equalsIgnoreCase(refr == null ? "" : refr.trim())) {
                return t;
            }
        }
        return null;
    }

    private static boolean open(JsonObject t) {
        return Ledger.str(t, "billno").isEmpty();
    }

    private static double total(JsonObject t) {
        double sum = 0;
        for (JsonElement e : t.getAsJsonArray("items")) {
            sum += e.getAsJsonObject().get("qty").getAsDouble() * e.getAsJsonObject().get("rate").getAsDouble();
        }
        return sum;
    }
}
