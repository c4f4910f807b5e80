/*
 * Part of the stand-in server (see StandInServer): the main screen's paths. companies/list,
 * companies/years and change/company (the drawer's company and year choice, stored as the user's
 * lstcocd/lstcoyr), groupBal/acc and groupBal/inv (the tabs' group balances: sums of the accounts'
 * balances and the items' stock per group), and the contact us and about us pages.
 */
package com.altelin.mcs.stub;

import static com.altelin.mcs.stub.Ledger.money;
import static com.altelin.mcs.stub.Ledger.str;
import static com.altelin.mcs.stub.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class MainPaths {

    private static final String CREDIT = "#C62828";

    private MainPaths() {
    }

    public static void register(StandInServer s) {
        s.route("companies/list", req -> {
            JsonArray array = new JsonArray();
            for (JsonObject co : Ledger.of(s, "companies", null)) {
                array.add(obj("comcd", str(co, "comcd"), "acname", str(co, "acname")));
            }
            return obj("auth", true, "array", array);
        });

        s.route("companies/years", req -> {
            JsonArray array = new JsonArray();
            JsonObject co = LoginPaths.company(s, req.query("comcd"));
            if (co != null) {
                for (JsonElement y : co.getAsJsonArray("coyr")) {
                    array.add(obj("comcd", str(co, "comcd"), "acname", str(co, "acname"), "coyr", y.getAsString()));
                }
            }
            return obj("auth", true, "array", array);
        });

        s.route("change/company", req -> {
            JsonObject co = LoginPaths.company(s, req.query("comcd"));
            String coyr = String.valueOf(req.query("coyr"));
            JsonObject u = LoginPaths.user(s, req.user());
            if (u == null || co == null || !co.getAsJsonArray("coyr").contains(new JsonPrimitive(coyr))) {
                return obj("auth", true, "ret", false, "msg", "No such company or year");
            }
            u.addProperty("lstcocd", str(co, "comcd"));
            u.addProperty("lstcoyr", coyr);
            return obj("auth", true, "ret", true, "msg", "Company changed to " + str(co, "acname") + " " + coyr,
                    "acname", str(co, "acname"), "lstcocd", str(co, "comcd"), "lstcoyr", coyr);
        });

        s.route("groupBal/acc", req -> {
            String comcd = req.query("comcd"), coyr = req.query("coyr");
            JsonArray array = new JsonArray();
            for (JsonObject g : Ledger.of(s, "accountGroups", comcd)) {
                double bal = 0;
                for (JsonObject a : Ledger.of(s, "accounts", comcd)) {
                    if (str(g, "grpcd").equals(str(a, "grpcd"))) {
                        bal += Ledger.accountBalance(s, comcd, coyr, str(a, "accd"));
                    }
                }
                array.add(obj("gname", str(g, "gname"), "grpcd", str(g, "grpcd"), "gbal", money(bal),
                        "color", bal < 0 ? CREDIT : ""));
            }
            return obj("auth", true, "array", array, "meta_data", Ledger.labels("Group", "Code", "Balance"));
        });

        s.route("groupBal/inv", req -> {
            String cocd = req.query("cocd"), coyr = req.query("coyr");
            JsonArray array = new JsonArray();
            for (JsonObject g : Ledger.of(s, "itemGroups", cocd)) {
                double stock = 0;
                for (JsonObject item : Ledger.of(s, "items", cocd)) {
                    if (str(g, "grpcd").equals(str(item, "grpcd"))) {
                        stock += Ledger.itemStock(s, cocd, coyr, str(item, "qlcd"));
                    }
                }
                array.add(obj("qlcd", str(g, "grpcd"), "qlname", str(g, "gname"), "clbal", money(stock)));
            }
            return obj("auth", true, "array", array, "meta_data", Ledger.labels("Item group", "Code", "Stock"));
        });

        s.page(StandInServer.REST + "mcs/contactus", "<html><body><h2>Contact Us</h2>"
                + "<p>Phone: <a href=\"tel:+910000000000\">+91 00000 00000</a></p>"
                + "<p>E-mail: <a href=\"mailto:contact@vendor.example\">contact@vendor.example</a></p></body></html>");
        s.page(StandInServer.REST + "mcs/aboutus", "<html><body><h2>About Us</h2>"
                + "<p>MCS Mobile, the mobile client of your accounting server.</p></body></html>");
    }
}
