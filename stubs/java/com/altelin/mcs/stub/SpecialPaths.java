/*
 * Part of the stand-in server (see StandInServer): the special screen's paths inslist/ssbklist (the
 * special books), cf/splbk (a special book's form: book, date, next voucher number, default account
 * and its six items with their rates) and ins/splbook (a special voucher: the trips' quantities × rates,
 * stored as the book's next voucher, the account debited and the book's account credited). The books
 * are kept under the data key "specialBooks": {comcd, bkcd, bkname, toa, accd, party, items:[{i, qlcd, rate}]}.
 */
package com.altelin.mcs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import static com.altelin.mcs.stub.StandInServer.obj;

public final class SpecialPaths {

    private SpecialPaths() {
    }

    public static void register(StandInServer s) {
        // all=0 leaves out the books with a zero balance
        s.route("inslist/ssbklist", req -> {
            String comcd = req.query("comcd"), coyr = req.query("coyr");
            JsonArray array = new JsonArray();
            for (JsonObject b : Ledger.of(s, "specialBooks", comcd)) {
                double balance = EntryPaths.bookBalance(s, comcd, coyr, b);
                if ("1".equals(req.query("all")) || Math.abs(balance) >= 0.005) {
                    array.add(obj("acname", Ledger.str(b, "bkname"), "clbal", Ledger.money(balance), "accd", Ledger.str(b, "bkcd"),
                            "toa", Ledger.str(b, "toa"), "color", "", "onlyInvoice", false));
                }
            }
            return obj("auth", true, "array", array, "meta_data", Ledger.labels("Book", "Code", "Balance"));
        });

        s.route("cf/splbk", req -> {
            String comcd = req.query("comcd"), coyr = req.query("coyr");
            JsonObject b = Ledger.find(s, "specialBooks", comcd, "bkcd", req.query("bkcd"));
            JsonArray array = new JsonArray(), items = new JsonArray();
            if (b != null) {
                String bkcd = Ledger.str(b, "bkcd"), party = Ledger.str(b, "party"), trdt = "01/04/" + (Integer.parseInt(coyr) - 1);
                for (JsonObject v : Ledger.vouchers(s, comcd, coyr)) {
                    trdt = bkcd.equalsIgnoreCase(Ledger.str(v, "bkcd")) ? Ledger.str(v, "trdt") : trdt;
                }
                JsonObject account = Ledger.find(s, "accounts", comcd, "accd", party);
                array.add(obj("bkname", Ledger.str(b, "bkname"), "bkclbal", Ledger.money(EntryPaths.bookBalance(s, comcd, coyr, b)),
                        "trdt", trdt, "chlno", EntryPaths.nextVoucherNo(s, comcd, coyr, bkcd), "accd", party,
                        "acname", account == null ? "" : Ledger.str(account, "acname"),
                        "acclbal", Ledger.money(Ledger.accountBalance(s, comcd, coyr, party))));
                items = b.getAsJsonArray("items");
            }
            return obj("auth", true, "array", array, "itemarray", items);
        });

        s.route("ins/splbook", req -> {
            String comcd = req.query("comcd"), coyr = req.query("coyr");
            JsonObject insdata = req.body().getAsJsonObject("insdata");
            JsonObject data = insdata == null ? new JsonObject() : insdata.getAsJsonObject("book_data");
            JsonObject b = Ledger.find(s, "specialBooks", comcd, "bkcd", Ledger.str(data, "BkCode"));
            JsonObject account = Ledger.find(s, "accounts", comcd, "accd", Ledger.str(data, "AcCode"));
            String date = String.valueOf(Ledger.str(data, "Date")), vono = String.valueOf(Ledger.str(data, "VNo")).trim();
            if (b == null || account == null) {
                return refused(b == null ? "No such special book" : "No such account");
            }
            if (!EntryPaths.inYear(date, coyr)) {
                return refused("The date " + date + " is outside the financial year");
            }
            String bkcd = Ledger.str(b, "bkcd");
            for (JsonObject v : Ledger.vouchers(s, comcd, coyr)) {
                if (bkcd.equalsIgnoreCase(Ledger.str(v, "bkcd")) && vono.equals(Ledger.str(v, "vono"))) {
                    return refused("Voucher no " + vono + " already exists in " + Ledger.str(b, "bkname"));
                }
            }
            // Trips with no quantity are left out; each trip is quantity × rate
            JsonArray items = new JsonArray();
            double amount = 0;
            JsonArray itemData = insdata.getAsJsonArray("item_data");
            for (JsonElement e : itemData == null ? new JsonArray() : itemData) {
                JsonObject i = e.getAsJsonObject();
                double qty = Double.parseDouble(Ledger.str(i, "unit1")), rate = Double.parseDouble(Ledger.str(i, "Rate"));
                if (qty != 0) {
                    items.add(obj("qlcd", Ledger.str(i, "ItemCode"), "qty", -qty, "rate", rate, "amount", qty * rate,
                            "trip", Ledger.str(i, "Ref")));
                    amount += qty * rate;
                }
            }
            if (amount == 0) {
                return refused("Enter the trips' quantities");
            }
            JsonArray lines = new JsonArray();
            lines.add(obj("accd", Ledger.str(account, "accd"), "amount", amount));
            if (!Ledger.str(b, "accd").isEmpty()) {
                lines.add(obj("accd", Ledger.str(b, "accd"), "amount", -amount));
            }
            vono = vono.isEmpty() ? EntryPaths.nextVoucherNo(s, comcd, coyr, bkcd) : vono;
            s.data().getAsJsonArray("vouchers").add(obj("comcd", comcd, "coyr", coyr, "bkcd", bkcd, "vono", vono, "trdt", date,
                    "trty", "Special", "refr", "", "rem1", "", "rem2", "", "settled", false, "lines", lines, "items", items));
            return obj("auth", true, "ins", true,
                    "msg", "Saved as voucher no " + vono + " in " + Ledger.str(b, "bkname") + ", amount " + Ledger.money(amount));
        });
    }

    private static JsonObject refused(String msg) {
        return obj("auth", true, "ins", false, "msg", msg);
    }
}
