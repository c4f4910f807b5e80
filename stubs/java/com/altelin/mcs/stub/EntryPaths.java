/*
 * Part of the stand-in server (see StandInServer): the entry paths inslist/bklist (books to post
 * into), cf/bk (a book's defaults and next voucher number), cf/code (code searches), help/ref and
 * help/rem (reference and remark lists) and ins/book (a posted entry, stored as a voucher: its
 * book_data as the voucher's lines, its item_data as the voucher's items). Besides the shared data
 * it reads its own keys "brokers", "columnRows", "banks", "references" and "remarks".
 */
package com.altelin.mcs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.altelin.mcs.stub.StandInServer.obj;

public final class EntryPaths {

    private EntryPaths() {
    }

    public static void register(StandInServer s) {
        // The company's books with their balance; all=0 leaves out books with no entry this year.
        s.route("inslist/bklist", req -> {
            String comcd = req.query("comcd"), coyr = req.query("coyr");
            JsonArray array = new JsonArray();
            for (JsonObject book : Ledger.of(s, "books", comcd)) {
                String bkcd = Ledger.str(book, "bkcd");
                if ("1".equals(req.query("all")) || lastVoucher(s, comcd, coyr, bkcd) != null) {
                    array.add(obj("acname", Ledger.str(book, "bkname"), "clbal", Ledger.money(bookBalance(s, comcd, coyr, book)),
                            "accd", bkcd, "toa", Ledger.str(book, "toa"), "color", "",
                            "onlyInvoice", book.get("onlyInvoice").getAsBoolean()));
                }
            }
            return obj("auth", true, "array", array, "meta_data", Ledger.labels("Book", "Code", "Balance"));
        });

        // A book's defaults for a new entry: the last entry's date and account, the next voucher number.
        s.route("cf/bk", req -> {
            String comcd = req.query("comcd"), coyr = req.query("coyr");
            JsonObject book = Ledger.find(s, "books", comcd, "bkcd", req.query("bkcd"));
            JsonArray array = new JsonArray();
            // obj() copies what it is given, so the array goes in once it is filled
            JsonObject reply = obj("auth", true);
            if (book != null) {
                array.add(bookDefaults(s, comcd, coyr, book));
                if ("BKI".equals(Ledger.str(book, "toa"))) {
                    InvoicePaths.bookArrays(s, comcd, coyr, req.query("type"), book, array.get(0).getAsJsonObject(), reply);
                }
            }
            reply.add("array", array);
            return reply;
        });

        // Code searches: value matches a name or code case-insensitively; CRCode lists a book's codes.
        s.route("cf/code", req -> {
            String comcd = req.query("comcd"), coyr = req.query("coyr"), field = String.valueOf(req.query("field"));
            String value = req.query("value") == null ? "" : req.query("value").toLowerCase();
            JsonArray array = new JsonArray();
            switch (field) {
                case "BkCode":
                    for (JsonObject b : Ledger.of(s, "books", comcd)) {
                        if (matches(value, b, "bkname", "bkcd")) {
                            array.add(obj("name", Ledger.str(b, "bkname"), "code", Ledger.str(b, "bkcd"),
                                    "clbal", Ledger.money(bookBalance(s, comcd, coyr, b)), "toa", Ledger.str(b, "toa")));
                        }
                    }
                    break;
                case "AcCode":
                case "DlyCd":
                    for (JsonObject a : Ledger.of(s, "accounts", comcd)) {
                        if (matches(value, a, "acname", "accd")) {
                            JsonObject row = obj("name", Ledger.str(a, "acname"), "code", Ledger.str(a, "accd"));
                            if (field.equals("AcCode")) {
                                row.addProperty("clbal", Ledger.money(Ledger.accountBalance(s, comcd, coyr, Ledger.str(a, "accd"))));
                                row.addProperty("address", Ledger.str(a.getAsJsonObject("master"), "address_city"));
                            }
                            array.add(row);
                        }
                    }
                    break;
                case "BrkCd":
                    for (JsonObject b : Ledger.of(s, "brokers", comcd)) {
                        if (matches(value, b, "name", "code")) {
                            array.add(obj("name", Ledger.str(b, "name"), "code", Ledger.str(b, "code")));
                        }
                    }
                    break;
                case "CRCode":
                    for (JsonObject c : Ledger.of(s, "columnRows", comcd)) {
                        if (String.valueOf(req.query("bkcd")).equalsIgnoreCase(Ledger.str(c, "bkcd")) && matches(value, c, "name", "code")) {
                            array.add(obj("name", Ledger.str(c, "name"), "code", Ledger.str(c, "code")));
                        }
                    }
                    break;
                case "ItemCd":
                    InvoicePaths.items(s, comcd, coyr, value, array);
                    break;
                case "BnkCd":
                    for (JsonObject b : Ledger.of(s, "banks", comcd)) {
                        if (matches(value, b, "bnkname", "bnkcd")) {
                            array.add(obj("bnkcd", Ledger.str(b, "bnkcd"), "bnkname", Ledger.str(b, "bnkname")));
                        }
                    }
                    break;
                default:
                    break;
            }
            return obj("auth", true, "array", array);
        });

        // References used in a book (and with an account when accd is given): posted ones and the saved list.
        s.route("help/ref", req -> {
            String comcd = req.query("comcd"), bkcd = req.query("bkcd"), accd = req.query("accd");
            Set<String> refs = new LinkedHashSet<>();
            for (JsonObject v : Ledger.vouchers(s, comcd, req.query("coyr"))) {
                if (sameBookAndAccount(v, bkcd, accd) && !Ledger.str(v, "refr").isEmpty()) {
                    refs.add(Ledger.str(v, "refr"));
                }
            }
            for (JsonObject r : Ledger.of(s, "references", comcd)) {
                if (bkcd != null && bkcd.equalsIgnoreCase(Ledger.str(r, "bkcd"))
                        && (accd == null || accd.isEmpty() || accd.equalsIgnoreCase(Ledger.str(r, "accd")))) {
                    refs.add(Ledger.str(r, "ref"));
                }
            }
            JsonArray array = new JsonArray();
            for (String r : refs) {
                array.add(obj("ref", r));
            }
            return obj("auth", true, "array", array);
        });

        // Remarks (field Remark1|Remark2) of a book, as for help/ref; type A are entry remarks, B item remarks.
        s.route("help/rem", req -> {
            String comcd = req.query("comcd"), bkcd = req.query("bkcd"), accd = req.query("accd");
            String field = req.query("field"), type = req.query("type") == null ? "A" : req.query("type");
            Set<String> remarks = new LinkedHashSet<>();
            for (JsonObject v : Ledger.vouchers(s, comcd, req.query("coyr"))) {
                String rem = Ledger.str(v, "Remark2".equals(field) ? "rem2" : "rem1");
                if ("A".equals(type) && sameBookAndAccount(v, bkcd, accd) && rem != null && !rem.isEmpty()) {
                    remarks.add(rem);
                }
            }
            for (JsonObject r : Ledger.of(s, "remarks", comcd)) {
                if (bkcd != null && bkcd.equalsIgnoreCase(Ledger.str(r, "bkcd")) && type.equals(Ledger.str(r, "type"))
                        && String.valueOf(field).equals(Ledger.str(r, "field"))) {
                    remarks.add(Ledger.str(r, "remark"));
                }
            }
            JsonArray array = new JsonArray();
            for (String r : remarks) {
                array.add(obj("remark", r));
            }
            return obj("auth", true, "array", array);
        });

        // A posted entry: checked, then stored as the book's next voucher.
        s.route("ins/book", req -> {
            String comcd = req.query("comcd"), coyr = req.query("coyr");
            JsonObject insdata = req.body().getAsJsonObject("insdata");
            JsonObject data = insdata == null ? null : insdata.getAsJsonObject("book_data");
            if (data == null) {
                return refused("No entry was sent");
            }
            String type = nz(Ledger.str(data, "type")), date = nz(Ledger.str(data, "Date"));
            JsonObject book = Ledger.find(s, "books", comcd, "bkcd", Ledger.str(data, "BkCode"));
            // A counter book's order goes to its table (CounterPaths)
            if (book != null && "BKC".equals(Ledger.str(book, "toa"))) {
                return CounterPaths.order(s, comcd, coyr, data, insdata.getAsJsonArray("item_data"));
            }
            JsonObject account = Ledger.find(s, "accounts", comcd, "accd", Ledger.str(data, "AcCode"));
            double amount;
            try {
                amount = Double.parseDouble(nz(Ledger.str(data, "Amount")));
            } catch (NumberFormatException e) {
                return refused("Enter the amount");
            }
            if (book == null) {
                return refused("No such book");
            }
            if (account == null) {
                return refused("No such account");
            }
            if ("challan".equals(type) && date.isEmpty()) {
                date = nz(Ledger.str(data, "ChlDt"));
            }
            if (!inYear(date, coyr)) {
                return refused("The date is outside the financial year");
            }
            String bkcd = Ledger.str(book, "bkcd"), vono = nz(Ledger.str(data, "VNo"));
            String next = nextVoucherNo(s, comcd, coyr, bkcd);
            if (vono.isEmpty()) {
                vono = next;
            } else if (voucher(s, comcd, coyr, bkcd, vono) != null) {
                return refused("Voucher no " + vono + " already exists in " + Ledger.str(book, "bkname"));
            }
            // The account's side: payment and general debit it, receipt credits it; an invoice debits a
            // sale's party and credits a purchase's. The book's own account takes the other side.
            boolean purchase = isPurchaseBook(s, comcd, book);
            double sign = "receipt".equals(type) || ("invoice".equals(type) && purchase) ? -1 : 1;
            JsonArray lines = new JsonArray();
            if (!"challan".equals(type)) {
                lines.add(obj("accd", Ledger.str(account, "accd"), "amount", sign * amount));
                if (!nz(Ledger.str(book, "accd")).isEmpty()) {
                    lines.add(obj("accd", Ledger.str(book, "accd"), "amount", -sign * amount));
                }
            }
            // Items: a purchase receives stock, anything else issues it; the quantity is unit1.
            JsonArray items = new JsonArray();
            JsonArray itemData = insdata.getAsJsonArray("item_data");
            if (itemData != null) {
                for (JsonElement e : itemData) {
                    JsonObject i = e.getAsJsonObject();
                    items.add(obj("qlcd", Ledger.str(i, "ItemCode"), "qty", (purchase ? 1 : -1) * number(i, "unit1"),
                            "rate", number(i, "Rate"), "amount", number(i, "Amount"), "itemid", nz(Ledger.str(i, "ItemId"))));
                }
            }
            String refr = Ledger.str(data, "Ref") != null ? Ledger.str(data, "Ref") : Ledger.str(data, "Reference");
            String trty = type.isEmpty() ? "" : type.substring(0, 1).toUpperCase() + type.substring(1);
            JsonObject v = obj("comcd", comcd, "coyr", coyr, "bkcd", bkcd, "vono", vono, "trdt", date, "trty", trty,
                    "refr", nz(refr), "rem1", nz(Ledger.str(data, "Remark 1")), "rem2", nz(Ledger.str(data, "Remark 2")),
                    "settled", false, "lines", lines, "items", items);
            s.data().getAsJsonArray("vouchers").add(v);
            return obj("auth", true, "ins", true, "msg", "Saved as voucher no " + vono + " in " + Ledger.str(book, "bkname"));
        });
    }

    /**
     * The fields of cf/bk's array row: the book, the last entry's date (the year's last day when that
     * is outside the year) and account, the next voucher number.
     */
    public static JsonObject bookDefaults(StandInServer s, String comcd, String coyr, JsonObject book) {
        String bkcd = Ledger.str(book, "bkcd");
        JsonObject last = lastVoucher(s, comcd, coyr, bkcd);
        String accd = "";
        if (last != null) {
            for (JsonElement l : last.getAsJsonArray("lines")) {
                String a = Ledger.str(l.getAsJsonObject(), "accd");
                if (!a.equalsIgnoreCase(nz(Ledger.str(book, "accd")))) {
                    accd = a;
                    break;
                }
            }
        }
        JsonObject account = accd.isEmpty() ? null : Ledger.find(s, "accounts", comcd, "accd", accd);
        return obj("bkname", Ledger.str(book, "bkname"), "bkclbal", Ledger.money(bookBalance(s, comcd, coyr, book)),
                "trdt", last != null && inYear(Ledger.str(last, "trdt"), coyr) ? Ledger.str(last, "trdt") : "31/03/" + coyr,
                "vono", nextVoucherNo(s, comcd, coyr, bkcd),
                "accd", accd, "acname", account == null ? "" : Ledger.str(account, "acname"),
                "acclbal", account == null ? "" : Ledger.money(Ledger.accountBalance(s, comcd, coyr, accd)),
                "dlycd", "", "dlyname", "", "brkcd", "", "brkname", "", "colrowcd", "", "colrowname", "",
                "refr", "", "duedt", "", "rem1", "", "rem2", "", "chqdt", "", "chqno", "", "payee", "", "bank", "");
    }

    /** The next voucher number of a book: the highest so far this year plus one. */
    public static String nextVoucherNo(StandInServer s, String comcd, String coyr, String bkcd) {
        int max = 0;
        for (JsonObject v : Ledger.vouchers(s, comcd, coyr)) {
            if (bkcd.equalsIgnoreCase(Ledger.str(v, "bkcd"))) {
                max = Math.max(max, Integer.parseInt(Ledger.str(v, "vono")));
            }
        }
        return String.valueOf(max + 1);
    }

    /** A book's balance: its own account's balance, or for a book without one the year's total of its entries. */
    static double bookBalance(StandInServer s, String comcd, String coyr, JsonObject book) {
        String accd = nz(Ledger.str(book, "accd"));
        if (!accd.isEmpty()) {
            return Ledger.accountBalance(s, comcd, coyr, accd);
        }
        double total = 0;
        for (JsonObject v : Ledger.vouchers(s, comcd, coyr)) {
            if (Ledger.str(book, "bkcd").equalsIgnoreCase(Ledger.str(v, "bkcd"))) {
                for (JsonElement l : v.getAsJsonArray("lines")) {
                    total += Math.max(0, l.getAsJsonObject().get("amount").getAsDouble());
                }
            }
        }
        return total;
    }

    private static JsonObject lastVoucher(StandInServer s, String comcd, String coyr, String bkcd) {
        List<JsonObject> all = Ledger.vouchers(s, comcd, coyr);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (bkcd.equalsIgnoreCase(Ledger.str(all.get(i), "bkcd"))) {
                return all.get(i);
            }
        }
        return null;
    }

    private static JsonObject voucher(StandInServer s, String comcd, String coyr, String bkcd, String vono) {
        for (JsonObject v : Ledger.vouchers(s, comcd, coyr)) {
            if (bkcd.equalsIgnoreCase(Ledger.str(v, "bkcd")) && vono.equals(Ledger.str(v, "vono"))) {
                return v;
            }
        }
        return null;
    }

    private static boolean isPurchaseBook(StandInServer s, String comcd, JsonObject book) {
        JsonObject account = Ledger.find(s, "accounts", comcd, "accd", Ledger.str(book, "accd"));
        JsonObject group = account == null ? null : Ledger.find(s, "accountGroups", comcd, "grpcd", Ledger.str(account, "grpcd"));
        return group != null && "PURCHASE".equalsIgnoreCase(Ledger.str(group, "gname"));
    }

    private static boolean sameBookAndAccount(JsonObject v, String bkcd, String accd) {
        if (bkcd == null || !bkcd.equalsIgnoreCase(Ledger.str(v, "bkcd"))) {
            return false;
        }
        if (accd == null || accd.isEmpty()) {
            return true;
        }
        for (JsonElement l : v.getAsJsonArray("lines")) {
            if (accd.equalsIgnoreCase(Ledger.str(l.getAsJsonObject(), "accd"))) {
                return true;
            }
        }
        return false;
    }

    /** True when "dd/MM/yyyy" lies within the financial year coyr as the app's forms take it: 01/04/(coyr-1) to 31/03/coyr. */
    static boolean inYear(String date, String coyr) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        f.setLenient(false);
        try {
            Date d = f.parse(date);
            int year = Integer.parseInt(coyr);
            return !d.before(f.parse("01/04/" + (year - 1))) && !d.after(f.parse("31/03/" + year));
        } catch (ParseException | NumberFormatException e) {
            return false;
        }
    }

    private static boolean matches(String value, JsonObject o, String nameKey, String codeKey) {
        return nz(Ledger.str(o, nameKey)).toLowerCase().contains(value) || nz(Ledger.str(o, codeKey)).toLowerCase().contains(value);
    }

    private static double number(JsonObject o, String key) {
        try {
            return Double.parseDouble(nz(Ledger.str(o, key)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject refused(String msg) {
        return obj("auth", true, "ins", false, "msg", msg);
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }
}
