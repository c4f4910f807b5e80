/*
 * Part of the stand-in server (see StandInServer): the accounts screens' paths. list/bkaclist (a group's
 * accounts, sorted as asked), month/acc (an account's twelve months with a running balance), trans/acc (its
 * transactions, one month and one page at a time when asked) and items/acc (one voucher's details), all from
 * the data's accounts and vouchers. The ".../out" twins count only the outstanding vouchers (settled:false).
 */
package com.altelin.mcs.stub;

import static com.altelin.mcs.stub.Ledger.money;
import static com.altelin.mcs.stub.Ledger.str;
import static com.altelin.mcs.stub.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class AccountPaths {

    /** Transactions per page of trans/acc when a page is asked for. */
    public static final int PAGE = 10;
    private static final String CREDIT = "#C62828";
    private static final String CARD = "#212121";

    private AccountPaths() {
    }

    public static void register(StandInServer s) {
        s.route("list/bkaclist", req -> accounts(s, req));
        s.route("month/acc", req -> months(s, req, false));
        s.route("month/acc/out", req -> months(s, req, true));
        s.route("trans/acc", req -> transactions(s, req, false));
        s.route("trans/acc/out", req -> transactions(s, req, true));
        s.route("items/acc", req -> details(s, req));
    }

    /** A group's accounts with their closing balances; all=0 leaves out zero balances; col/order sort, echoed in "sort". */
    private static JsonObject accounts(StandInServer s, StandInServer.Request req) {
        String comcd = req.query("comcd"), coyr = req.query("coyr");
        String col = req.query("col") == null ? "Account" : req.query("col");
        String order = "D".equals(req.query("order")) ? "D" : "A";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : Ledger.of(s, "accounts", comcd)) {
            if (!str(a, "grpcd").equalsIgnoreCase(req.query("grpcd"))) continue;
            double bal = Ledger.accountBalance(s, comcd, coyr, str(a, "accd"));
            if (!"1".equals(req.query("all")) && Math.abs(bal) < 0.005) continue;
            double dr = 0, cr = 0;
            for (Line l : lines(s, comcd, coyr, str(a, "accd"), false)) {
                if (l.amount > 0) dr += l.amount; else cr -= l.amount;
            }
            JsonObject r = obj("accd", str(a, "accd"), "acname", str(a, "acname"), "clbal", money(bal),
                    "opbal", money(a.get("opbal").getAsDouble()), "address", address(a), "color", bal < 0 ? CREDIT : "",
                    "totdr", money(dr), "totcr", money(cr), "toa", "", "onlyInvoice", false);
            r.addProperty("bal", bal);
            rows.add(r);
        }
        Comparator<JsonObject> by = "Code".equals(col) ? Comparator.comparing((JsonObject r) -> str(r, "accd"))
                : "Amount".equals(col) ? Comparator.comparingDouble((JsonObject r) -> r.get("bal").getAsDouble())
                : Comparator.comparing((JsonObject r) -> str(r, "acname").toLowerCase());
        rows.sort("D".equals(order) ? by.reversed() : by);
        JsonArray array = new JsonArray();
        for (JsonObject r : rows) {
            r.remove("bal");
            array.add(r);
        }
        // The sorted column echoes its order; the others say "D", so their first tap sorts ascending.
        JsonObject sort = obj("order_account", "Account".equals(col) ? order : "D",
                "order_code", "Code".equals(col) ? order : "D", "order_amount", "Amount".equals(col) ? order : "D");
        JsonArray sorts = new JsonArray();
        sorts.add(sort);
        return obj("auth", true, "array", array, "meta_data", Ledger.labels("Account", "Code", "Balance Rs."), "sort", sorts);
    }

    /** The financial year's months: debit, credit and the running (closing) balance, from the opening balance. */
    private static JsonObject months(StandInServer s, StandInServer.Request req, boolean outstanding) {
        String comcd = req.query("comcd");
        JsonObject account = Ledger.find(s, "accounts", comcd, "accd", req.query("accd"));
        double opbal = account == null ? 0 : account.get("opbal").getAsDouble();
        double[] dr = new double[12], cr = new double[12];
        for (Line l : lines(s, comcd, req.query("coyr"), req.query("accd"), outstanding)) {
            int m = Ledger.monthIndex(str(l.voucher, "trdt"));
            if (l.amount > 0) dr[m] += l.amount; else cr[m] -= l.amount;
        }
        JsonArray array = new JsonArray();
        double bal = opbal, totDr = 0, totCr = 0;
        for (int m = 0; m < 12; m++) {
            bal += dr[m] - cr[m];
            totDr += dr[m];
            totCr += cr[m];
            array.add(month(Ledger.MONTHS[m], dr[m], cr[m], bal));
        }
        JsonArray total = new JsonArray();
        total.add(month("Total", totDr, totCr, bal));
        JsonArray totalData = new JsonArray();
        totalData.add(obj("total_debit", money(totDr), "total_credit", money(totCr), "balance", money(bal), "opbal", money(opbal)));
        return obj("auth", true, "array", array, "total_data", totalData, "array_total", total,
                "meta_data", Ledger.labels("Month", "Debit", "Credit", "Balance Rs."));
    }

    private static JsonObject month(String name, double dr, double cr, double bal) {
        return obj("monthName", name, "monthDebit", money(dr), "monthCredit", money(cr), "monthBal", money(bal),
                "color", bal < 0 ? CREDIT : "");
    }

    /**
     * An account's transactions by date. With month (its first three letters; any other value means the whole
     * year) and col ("Debit" or "Credit" keep only those), and with page: PAGE rows a page, end:true on the last.
     */
    private static JsonObject transactions(StandInServer s, StandInServer.Request req, boolean outstanding) {
        String comcd = req.query("comcd"), accd = req.query("accd"), month = req.query("month"), col = req.query("col");
        JsonObject account = Ledger.find(s, "accounts", comcd, "accd", accd);
        double clbal = account == null ? 0 : account.get("opbal").getAsDouble();
        int wanted = -1;
        for (int m = 0; month != null && m < 12; m++) {
            if (Ledger.MONTHS[m].substring(0, 3).equalsIgnoreCase(month)) wanted = m;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Line l : lines(s, comcd, req.query("coyr"), accd, outstanding)) {
            clbal += l.amount;
            if (wanted >= 0 && Ledger.monthIndex(str(l.voucher, "trdt")) != wanted) continue;
            if ("Debit".equals(col) && l.amount < 0 || "Credit".equals(col) && l.amount > 0) continue;
            JsonObject contra = contra(l);
            JsonObject other = contra == null ? null : Ledger.find(s, "accounts", comcd, "accd", str(contra, "accd"));
            double qty = 0;
            JsonArray items = l.voucher.getAsJsonArray("items");
            for (int i = 0; items != null && i < items.size(); i++) qty += Math.abs(items.get(i).getAsJsonObject().get("qty").getAsDouble());
            rows.add(obj("trdt", str(l.voucher, "trdt"), "vono", str(l.voucher, "bkcd") + "/" + str(l.voucher, "vono"),
                    "acname", other == null ? "" : str(other, "acname"), "amnt", money(l.amount), "trty", str(l.voucher, "trty"),
                    "accd", contra == null ? "" : str(contra, "accd"), "color", l.amount < 0 ? CREDIT : "", "totqty1", money(qty)));
        }
        int from = 0, to = rows.size();
        if (req.query("page") != null) {
            from = Math.min(rows.size(), (Integer.parseInt(req.query("page")) - 1) * PAGE);
            to = Math.min(rows.size(), from + PAGE);
        }
        JsonArray array = new JsonArray();
        rows.subList(from, to).forEach(array::add);
        return obj("auth", true, "clbal", money(clbal), "array", array, "end", to >= rows.size(),
                "meta_data", Ledger.labels("Date", "V.No", "Account", "Amount", "Type"));
    }

    /** One voucher (vono "BOOK/NO" as trans/acc gives it, or bkcd and vono) as cards of label/value rows. */
    private static JsonObject details(StandInServer s, StandInServer.Request req) {
        String comcd = req.query("comcd"), vono = req.query("vono"), bkcd = req.query("bkcd");
        if (vono != null && vono.contains("/")) {
            bkcd = vono.substring(0, vono.indexOf('/'));
            vono = vono.substring(vono.indexOf('/') + 1);
        }
        JsonArray cards = new JsonArray();
        for (JsonObject v : Ledger.vouchers(s, comcd, req.query("coyr"))) {
            if (!str(v, "bkcd").equalsIgnoreCase(bkcd) || !str(v, "vono").equals(vono)) continue;
            JsonObject book = Ledger.find(s, "books", comcd, "bkcd", bkcd);
            double total = 0;
            for (JsonElement e : v.getAsJsonArray("lines")) total += Math.max(0, e.getAsJsonObject().get("amount").getAsDouble());
            cards.add(card(cards.size() + 1, CARD, "Book", book == null ? bkcd : str(book, "bkname"), "V.No", vono,
                    "Date", str(v, "trdt"), "Type", str(v, "trty"), "Ref", str(v, "refr"), "Remark", str(v, "rem1"), "Amount", money(total)));
            for (JsonElement e : v.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject a = Ledger.find(s, "accounts", comcd, "accd", str(l, "accd"));
                double amount = l.get("amount").getAsDouble();
                cards.add(card(cards.size() + 1, amount < 0 ? CREDIT : CARD, "Account", str(l, "accd"),
                        "Name", a == null ? "" : str(a, "acname"), amount < 0 ? "Credit" : "Debit", money(Math.abs(amount))));
            }
            JsonArray items = v.getAsJsonArray("items");
            for (int i = 0; items != null && i < items.size(); i++) {
                JsonObject it = items.get(i).getAsJsonObject();
                JsonObject item = Ledger.find(s, "items", comcd, "qlcd", str(it, "qlcd"));
                cards.add(card(cards.size() + 1, CARD, "Item", str(it, "qlcd"), "Name", item == null ? "" : str(item, "qlname"),
                        "Qty", money(it.get("qty").getAsDouble()), "Rate", money(it.get("rate").getAsDouble()),
                        "Amount", money(it.get("amount").getAsDouble())));
            }
        }
        return obj("auth", true, "array", cards);
    }

    /** A details card; the last row (the amount) is bold. */
    private static JsonObject card(int srno, String color, String... labelsAndValues) {
        JsonArray data = new JsonArray();
        for (int i = 0; i + 1 < labelsAndValues.length; i += 2) {
            data.add(obj("label", labelsAndValues[i], "value", labelsAndValues[i + 1] == null ? "" : labelsAndValues[i + 1],
                    "has_label_bold", i + 2 >= labelsAndValues.length));
        }
        return obj("srno", String.valueOf(srno), "color", color, "data", data);
    }

    /** One voucher line of an account. */
    private static final class Line {
        final JsonObject voucher;
        final JsonObject line;
        final double amount;

        Line(JsonObject voucher, JsonObject line) {
            this.voucher = voucher;
            this.line = line;
            this.amount = line.get("amount").getAsDouble();
        }
    }

    /** An account's voucher lines in the year, by date (outstanding: unsettled vouchers only). */
    private static List<Line> lines(StandInServer s, String comcd, String coyr, String accd, boolean outstanding) {
        List<Line> out = new ArrayList<>();
        for (JsonObject v : Ledger.vouchers(s, comcd, coyr)) {
            if (outstanding && v.has("settled") && v.get("settled").getAsBoolean()) continue;
            for (JsonElement e : v.getAsJsonArray("lines")) {
                if (accd != null && accd.equalsIgnoreCase(str(e.getAsJsonObject(), "accd"))) out.add(new Line(v, e.getAsJsonObject()));
            }
        }
        out.sort(Comparator.comparing((Line l) -> { String d = str(l.voucher, "trdt"); return d.substring(6) + d.substring(3, 5) + d.substring(0, 2); }));
        return out;
    }

    /** The other side of a line: the first line of its voucher with the opposite sign. */
    private static JsonObject contra(Line l) {
        for (JsonElement e : l.voucher.getAsJsonArray("lines")) {
            JsonObject o = e.getAsJsonObject();
            if (o != l.line && Math.signum(o.get("amount").getAsDouble()) != Math.signum(l.amount)) return o;
        }
        return null;
    }

    private static String address(JsonObject account) {
        JsonObject m = account.getAsJsonObject("master");
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"address_building", "address_lane", "address_area", "address_city", "address_state", "address_pin"}) {
            String v = m == null ? null : str(m, k);
            if (v != null && !v.isEmpty()) sb.append(sb.length() == 0 ? "" : ", ").append(v);
        }
        return sb.toString();
    }
}
