/*
 * Part of the stand-in server (see StandInServer): the inventory paths list/invlist, month/inv and
 * trans/inv, computed from the data's "items" and the item lines of its "vouchers" (quantity:
 * receipt positive, issue negative).
 */
package com.altelin.mcs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.altelin.mcs.stub.StandInServer.obj;

public final class InventoryPaths {

    /** Rows in one page of a month's transactions (trans/inv with month and page). */
    public static final int PAGE = 10;

    private InventoryPaths() {
    }

    public static void register(StandInServer s) {
        // The items of a group with their closing stock; all=0 leaves out items whose stock is nil.
        s.route("list/invlist", req -> {
            String cocd = req.query("cocd"), coyr = req.query("coyr"), col = req.query("col");
            String order = "D".equals(req.query("order")) ? "D" : "A";
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject item : Ledger.of(s, "items", cocd)) {
                if (!Ledger.str(item, "grpcd").equalsIgnoreCase(String.valueOf(req.query("grpcd")))) {
                    continue;
                }
                double stock = Ledger.itemStock(s, cocd, coyr, Ledger.str(item, "qlcd"));
                if (stock != 0 || "1".equals(req.query("all"))) {
                    rows.add(obj("qlcd", Ledger.str(item, "qlcd"), "qlname", Ledger.str(item, "qlname"),
                            "clbal", Ledger.money(stock), "stock", stock));
                }
            }
            Comparator<JsonObject> by = "Item Code".equals(col) ? Comparator.comparing(o -> Ledger.str(o, "qlcd").toLowerCase())
                    : "ClBal".equals(col) ? Comparator.comparingDouble(o -> o.get("stock").getAsDouble())
                    : Comparator.comparing(o -> Ledger.str(o, "qlname").toLowerCase());
            rows.sort("D".equals(order) && col != null ? by.reversed() : by);
            JsonArray array = new JsonArray();
            for (JsonObject o : rows) {
                o.remove("stock");
                array.add(o);
            }
            // The order each column is in now: names ascending unless a column was sorted as asked.
            JsonObject sort = obj("order_iname", "A", "order_icode", "D", "order_clbal", "D");
            if (col != null) {
                sort.addProperty("Item Code".equals(col) ? "order_icode" : "ClBal".equals(col) ? "order_clbal" : "order_iname", order);
            }
            JsonArray sorts = new JsonArray();
            sorts.add(sort);
            return obj("auth", true, "array", array, "meta_data", Ledger.labels("Item Name", "Item Code", "Cl. Bal"), "sort", sorts);
        });

        // The financial year's months of one item: receipt, issue and running balance from the opening stock.
        s.route("month/inv", req -> {
            String cocd = req.query("cocd"), coyr = req.query("coyr"), qlcd = req.query("qlcd");
            double[] receipt = new double[12], issue = new double[12];
            List<JsonObject> lines = lines(s, cocd, coyr, qlcd);
            for (JsonObject l : lines) {
                double qty = l.get("qty").getAsDouble();
                int m = Ledger.monthIndex(Ledger.str(l, "date"));
                if (qty > 0) receipt[m] += qty; else issue[m] -= qty;
            }
            double opbal = opening(s, cocd, qlcd), balance = opbal, totalReceipt = 0, totalIssue = 0;
            JsonArray months = new JsonArray();
            for (int m = 0; m < 12 && !lines.isEmpty(); m++) {
                balance += receipt[m] - issue[m];
                totalReceipt += receipt[m];
                totalIssue += issue[m];
                months.add(obj("monthName", Ledger.MONTHS[m], "monthReceipt", Ledger.money(receipt[m]),
                        "monthIssue", Ledger.money(issue[m]), "monthBal", Ledger.money(balance)));
            }
            JsonArray total = new JsonArray(), arrayTotal = new JsonArray();
            total.add(obj("total_receipt", Ledger.money(totalReceipt), "total_issue", Ledger.money(totalIssue),
                    "balance", Ledger.money(balance), "opbal", Ledger.money(opbal)));
            arrayTotal.add(obj("monthName", "Total", "monthReceipt", Ledger.money(totalReceipt),
                    "monthIssue", Ledger.money(totalIssue), "monthBal", Ledger.money(balance)));
            return obj("auth", true, "array", months, "total_data", total, "array_total", arrayTotal,
                    "meta_data", Ledger.labels("Month", "Receipt", "Issue", "Balance"));
        });

        // One item's transactions: the whole year with its closing stock, or (with month) one month,
        // filtered by the tapped column (Receipt, Issue; Month and Balance keep all) and paged.
        s.route("trans/inv", req -> {
            String cocd = req.query("cocd"), coyr = req.query("coyr"), qlcd = req.query("qlcd");
            String month = req.query("month"), col = req.query("col");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : lines(s, cocd, coyr, qlcd)) {
                double qty = l.remove("qty").getAsDouble();
                if (month != null && !inMonth(Ledger.str(l, "date"), month)
                        || "Receipt".equals(col) && qty <= 0 || "Issue".equals(col) && qty >= 0) {
                    continue;
                }
                l.addProperty("qty", Ledger.money(qty));
                rows.add(l);
            }
            JsonObject out = obj("auth", true);
            if (month == null) {
                out.addProperty("clbal", Ledger.money(Ledger.itemStock(s, cocd, coyr, qlcd)));
            } else {
                int page = 1;
                try {
                    page = Math.max(1, Integer.parseInt(req.query("page")));
                } catch (NumberFormatException notANumber) {
                    // no page asked: the first
                }
                int from = Math.min(rows.size(), (page - 1) * PAGE), to = Math.min(rows.size(), page * PAGE);
                out.addProperty("end", to >= rows.size());
                rows = rows.subList(from, to);
            }
            out.add("array", StandInServer.GSON.toJsonTree(rows));
            out.add("meta_data", Ledger.labels("Date", "C.No", "I.No", "Book", "Account", "Qty"));
            return out;
        });
    }

    /** The item's voucher lines of a year, by date: {date, cno, ino, bkcd, accd (the other account), qty}. */
    private static List<JsonObject> lines(StandInServer s, String cocd, String coyr, String qlcd) {
        List<JsonObject> out = new ArrayList<>();
        if (qlcd == null) return out;
        for (JsonObject v : Ledger.vouchers(s, cocd, coyr)) {
            JsonArray items = v.getAsJsonArray("items");
            for (JsonElement e : items == null ? new JsonArray() : items) {
                JsonObject l = e.getAsJsonObject();
                if (qlcd.equalsIgnoreCase(Ledger.str(l, "qlcd"))) {
                    out.add(obj("date", Ledger.str(v, "trdt"), "cno", Ledger.str(v, "vono"), "ino", Ledger.str(v, "refr"),
                            "bkcd", Ledger.str(v, "bkcd"), "accd", otherAccount(s, v), "qty", l.get("qty").getAsDouble()));
                }
            }
        }
        out.sort(Comparator.comparing(o -> dayKey(Ledger.str(o, "date"))));
        return out;
    }

    /** The voucher's first account that is not its book's own account. */
    private static String otherAccount(StandInServer s, JsonObject v) {
        JsonObject book = Ledger.find(s, "books", Ledger.str(v, "comcd"), "bkcd", Ledger.str(v, "bkcd"));
        String own = book == null ? "" : Ledger.str(book, "accd");
        for (JsonElement e : v.getAsJsonArray("lines")) {
            String accd = Ledger.str(e.getAsJsonObject(), "accd");
            if (!accd.equalsIgnoreCase(own)) return accd;
        }
        return "";
    }

    private static double opening(StandInServer s, String cocd, String qlcd) {
        JsonObject item = Ledger.find(s, "items", cocd, "qlcd", qlcd);
        return item == null ? 0 : item.get("opqty").getAsDouble();
    }

    /** Whether a date falls in the month a short name begins ("Apr"); a name of no month ("Tot") is the whole year. */
    private static boolean inMonth(String date, String month) {
        for (int m = 0; m < 12; m++) {
            if (Ledger.MONTHS[m].toLowerCase().startsWith(month.toLowerCase())) {
                return Ledger.monthIndex(date) == m;
            }
        }
        return true;
    }

    private static String dayKey(String date) {
        return date.substring(6) + date.substring(3, 5) + date.substring(0, 2);
    }
}
