/*
 * Part of the stand-in server (see StandInServer): the invoice and challan paths cf/item (an item's
 * units, rate and stock) and help/itemid (item ids used before), and the invoice parts that
 * EntryPaths asks for: cf/bk's header arrays for an invoice book (bookArrays) and cf/code's item
 * search (items). Besides the shared data it reads its own keys "invoiceBooks" (a BKI book's due days,
 * delivery, broker and column/row defaults, and the scheme item whose lines get discounts) and
 * "itemIds" (saved item ids, with a scheme rate).
 */
package com.altelin.mcs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

import static com.altelin.mcs.stub.StandInServer.obj;

public final class InvoicePaths {

    /** The colour the app shows an item's unit of measure in. */
    static final String UOM_COLOR = "#E65100";

    private InvoicePaths() {
    }

    public static void register(StandInServer s) {
        // An item's unit labels, its unit of measure as the app names it ("Unit 1".."Unit 4"), rate and stock.
        s.route("cf/item", req -> {
            String comcd = req.query("comcd");
            JsonArray array = new JsonArray();
            JsonObject item = Ledger.find(s, "items", comcd, "qlcd", req.query("qlcd"));
            if (item != null) {
                JsonObject row = itemRow(s, comcd, req.query("coyr"), item);
                row.addProperty("rate", item.get("rate").getAsDouble());
                array.add(row);
            }
            return obj("auth", true, "array", array);
        });

        // Item ids of an item (with an account when accd is given): the saved ones and those posted
        // in the book; a scheme book's ids carry their rate as "<id> @ <rate>".
        s.route("help/itemid", req -> {
            String comcd = req.query("comcd"), bkcd = req.query("bkcd"), qlcd = req.query("qlcd"), accd = req.query("accd");
            boolean scheme = scheme(s, comcd, bkcd) != null;
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject i : Ledger.of(s, "itemIds", comcd)) {
                if (same(qlcd, i, "qlcd") && (accd == null || same(accd, i, "accd"))) {
                    ids.add(Ledger.str(i, "itemid") + (scheme ? " @ " + i.get("rate").getAsDouble() : ""));
                }
            }
            for (JsonObject v : Ledger.vouchers(s, comcd, req.query("coyr"))) {
                if (!same(bkcd, v, "bkcd") || (accd != null && !hasAccount(v, accd))) {
                    continue;
                }
                JsonArray posted = v.getAsJsonArray("items");
                for (JsonElement e : posted == null ? new JsonArray() : posted) {
                    JsonObject i = e.getAsJsonObject();
                    if (same(qlcd, i, "qlcd") && !nz(Ledger.str(i, "itemid")).isEmpty()) {
                        ids.add(Ledger.str(i, "itemid") + (scheme ? " @ " + i.get("rate").getAsDouble() : ""));
                    }
                }
            }
            JsonArray array = new JsonArray();
            for (String id : ids) {
                array.add(obj("itemid", id));
            }
            return obj("auth", true, "array", array);
        });
    }

    /**
     * Adds to a cf/bk reply for an invoice book (type "inv" or "chl") the arrays the invoice form reads,
     * built from the book's defaults row (EntryPaths.bookDefaults) and the book's "invoiceBooks" entry.
     */
    public static void bookArrays(StandInServer s, String comcd, String coyr, String type, JsonObject book,
                                  JsonObject defaults, JsonObject reply) {
        String bkcd = Ledger.str(book, "bkcd"), trdt = Ledger.str(defaults, "trdt");
        JsonObject settings = Ledger.find(s, "invoiceBooks", comcd, "bkcd", bkcd);
        settings = settings == null ? new JsonObject() : settings;
        boolean challan = "chl".equals(type);
        JsonObject bk = obj("bkname", Ledger.str(defaults, "bkname"), "bkclbal", Ledger.str(defaults, "bkclbal"),
                "trdt", trdt, "vono", Ledger.str(defaults, "vono"), "chldt", challan ? trdt : "", "chlno", "",
                "refr", "", "duedt", settings.has("dueDays") ? addDays(trdt, settings.get("dueDays").getAsInt()) : "",
                "rem1", "", "rem2", "");
        reply.add("bkarray", array(bk));
        reply.add("acarray", Ledger.str(defaults, "accd").isEmpty() ? new JsonArray() : array(obj("accd", Ledger.str(defaults, "accd"),
                "acname", Ledger.str(defaults, "acname"), "acclbal", Ledger.str(defaults, "acclbal"))));
        JsonObject dly = Ledger.find(s, "accounts", comcd, "accd", Ledger.str(settings, "dlycd"));
        reply.add("dlyarray", dly == null ? new JsonArray() : array(obj("dlycd", Ledger.str(dly, "accd"), "dlyname", Ledger.str(dly, "acname"))));
        JsonObject brk = Ledger.find(s, "brokers", comcd, "code", Ledger.str(settings, "brkcd"));
        reply.add("brkarray", brk == null ? new JsonArray() : array(obj("brkcd", Ledger.str(brk, "code"), "brkname", Ledger.str(brk, "name"))));
        JsonObject cr = null;
        for (JsonObject c : Ledger.of(s, "columnRows", comcd)) {
            if (same(bkcd, c, "bkcd") && same(Ledger.str(settings, "colrowcd"), c, "code")) {
                cr = c;
            }
        }
        reply.add("cnrarray", cr == null ? new JsonArray() : array(obj("colrowcd", Ledger.str(cr, "code"), "colrowname", Ledger.str(cr, "name"))));
        // The scheme item starts the lines form, with its discount rows shown.
        JsonArray items = new JsonArray();
        JsonObject item = Ledger.find(s, "items", comcd, "qlcd", Ledger.str(settings, "qlcd"));
        if (item != null) {
            JsonObject row = itemRow(s, comcd, coyr, item);
            row.addProperty("qlid", "");
            row.addProperty("rem1", "");
            row.addProperty("rem2", "");
            row.addProperty("rate", item.get("rate").getAsDouble());
            for (int n = 1; n <= 4; n++) {
                row.addProperty("qty" + n, 0.0);
            }
            row.addProperty("item_discount", settings.has("item_discount") && settings.get("item_discount").getAsBoolean());
            row.addProperty("free", settings.has("free") && settings.get("free").getAsBoolean());
            items.add(row);
        }
        reply.add("itemarray", items);
    }

    /** cf/code's ItemCd rows: items whose name or code holds value, with their stock. */
    public static void items(StandInServer s, String comcd, String coyr, String value, JsonArray array) {
        for (JsonObject i : Ledger.of(s, "items", comcd)) {
            if ((nz(Ledger.str(i, "qlname")) + " " + Ledger.str(i, "qlcd")).toLowerCase().contains(value)) {
                array.add(obj("name", Ledger.str(i, "qlname"), "code", Ledger.str(i, "qlcd"),
                        "clbal", Ledger.money(Ledger.itemStock(s, comcd, coyr, Ledger.str(i, "qlcd"))),
                        "ourt1", Ledger.money(i.get("rate").getAsDouble())));
            }
        }
    }

    /** An item's code, name, stock, unit labels and which of them ("Unit N") is its unit of measure. */
    private static JsonObject itemRow(StandInServer s, String comcd, String coyr, JsonObject item) {
        String qlcd = Ledger.str(item, "qlcd");
        JsonObject row = obj("qlcd", qlcd, "qlname", Ledger.str(item, "qlname"),
                "clbal", Ledger.money(Ledger.itemStock(s, comcd, coyr, qlcd)), "unit", "", "color", UOM_COLOR);
        for (int n = 1; n <= 4; n++) {
            String label = nz(Ledger.str(item, "unit" + n));
            row.addProperty("unit" + n, label);
            if (!label.isEmpty() && label.equals(Ledger.str(item, "unit")) && Ledger.str(row, "unit").isEmpty()) {
                row.addProperty("unit", "Unit " + n);
            }
        }
        return row;
    }

    /** The "invoiceBooks" entry of a book whose lines get discounts, or null. */
    private static JsonObject scheme(StandInServer s, String comcd, String bkcd) {
        JsonObject settings = Ledger.find(s, "invoiceBooks", comcd, "bkcd", bkcd);
        return settings != null && settings.has("item_discount") && settings.get("item_discount").getAsBoolean() ? settings : null;
    }

    private static boolean hasAccount(JsonObject v, String accd) {
        for (JsonElement l : v.getAsJsonArray("lines")) {
            if (accd.equalsIgnoreCase(Ledger.str(l.getAsJsonObject(), "accd"))) {
                return true;
            }
        }
        return false;
    }

    private static String addDays(String date, int days) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(f.parse(date));
        } catch (ParseException e) {
            return "";
        }
        c.add(Calendar.DATE, days);
        return f.format(c.getTime());
    }

    private static JsonArray array(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return a;
    }

    private static boolean same(String value, JsonObject o, String key) {
        return value != null && value.equalsIgnoreCase(Ledger.str(o, key));
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }
}
