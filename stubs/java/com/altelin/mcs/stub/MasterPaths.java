/*
 * Part of the stand-in server (see StandInServer): the account master paths. A master is kept in its
 * account record (accounts[].master, the 17 fields the app sends and reads), so every other path sees
 * a change: an edited name renames the account, and a created account joins its group's list.
 */
package com.altelin.mcs.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class MasterPaths {

    static final String[] FIELDS = {"account_name", "account_contact_name", "address_building", "address_lane",
            "address_area", "address_city", "address_state", "address_pin", "address_areacode", "account_phone1",
            "account_phone2", "account_phone3", "account_phone4", "account_email", "account_gst_number1",
            "account_pan", "account_aadhar"};

    private MasterPaths() {
    }

    public static void register(StandInServer s) {
        // body {company_code, company_year, account_code} -> {auth, data: master}
        s.route("master/get/account", req -> {
            JsonObject account = account(s, req.body());
            if (account == null) {
                return StandInServer.obj("auth", true, "msg", "No such account");
            }
            return StandInServer.obj("auth", true, "data", master(account));
        });

        // body {company_code, company_year, account_code, the 17 fields, username}
        s.route("master/update/account", req -> {
            JsonObject account = account(s, req.body());
            if (account == null) {
                throw new IllegalArgumentException("no account " + Ledger.str(req.body(), "account_code"));
            }
            store(account, req.body());
            return StandInServer.obj("auth", true, "msg", "Account " + Ledger.str(account, "accd") + " updated");
        });

        // body {company_code, company_year, group_code, the 17 fields, username}; the server gives the code
        s.route("master/create/account", req -> {
            JsonObject body = req.body();
            String comcd = Ledger.str(body, "company_code");
            String grpcd = Ledger.str(body, "group_code");
            if (Ledger.find(s, "accountGroups", comcd, "grpcd", grpcd) == null) {
                throw new IllegalArgumentException("no account group " + grpcd);
            }
            JsonObject account = new JsonObject();
            account.addProperty("comcd", comcd);
            account.addProperty("accd", newCode(s, comcd, grpcd));
            account.addProperty("grpcd", grpcd);
            account.addProperty("opbal", 0.0);
            store(account, body);
            s.data().getAsJsonArray("accounts").add(account);
            return StandInServer.obj("auth", true, "msg", "Account " + Ledger.str(account, "accd") + " created");
        });
    }

    private static JsonObject account(StandInServer s, JsonObject body) {
        return Ledger.find(s, "accounts", Ledger.str(body, "company_code"), "accd", Ledger.str(body, "account_code"));
    }

    /** The account's master; an account without one gets a blank master under its name. */
    static JsonObject master(JsonObject account) {
        if (!account.has("master")) {
            JsonObject m = new JsonObject();
            for (String f : FIELDS) {
                m.addProperty(f, "");
            }
            m.addProperty("account_name", Ledger.str(account, "acname"));
            account.add("master", m);
        }
        return account.getAsJsonObject("master");
    }

    private static void store(JsonObject account, JsonObject body) {
        JsonObject m = master(account);
        for (String f : FIELDS) {
            JsonElement v = body.get(f);
            if (v != null && !v.isJsonNull()) {
                m.addProperty(f, v.getAsString().trim());
            }
        }
        account.addProperty("acname", Ledger.str(m, "account_name"));
    }

    /** The next code in the series of the group's accounts (C001, C002 -> C003); a group's first is its letter + 001. */
    private static String newCode(StandInServer s, String comcd, String grpcd) {
        String prefix = grpcd.substring(0, 1);
        int width = 3;
        JsonObject first = Ledger.find(s, "accounts", comcd, "grpcd", grpcd);
        if (first != null) {
            String code = Ledger.str(first, "accd");
            prefix = code.replaceAll("\\d+$", "");
            width = Math.max(1, code.length() - prefix.length());
        }
        int max = 0;
        for (JsonObject a : Ledger.of(s, "accounts", comcd)) {
            String code = Ledger.str(a, "accd");
            if (code.startsWith(prefix) && code.substring(prefix.length()).matches("\\d+")) {
                max = Math.max(max, Integer.parseInt(code.substring(prefix.length())));
            }
        }
        return prefix + String.format("%0" + width + "d", max + 1);
    }
}
