/*
 * Part of the stand-in server (see StandInServer): the weaving paths weaving/items/group and
 * weaving/items (POST, JSON body), computed from the data's "weaving" rows, one row a piece (taka):
 * {comcd, coyr, date "dd/MM/yyyy", accd, qlcd, taka, meters, weight, type "R" received | "D" delivered}.
 * A row counts when it is of the company and year asked, its date lies within from_date..to_date
 * (both included; a missing date leaves that end open) and its type fits the spinner position
 * (0 all, 1 received, 2 delivered).
 */
package com.altelin.mcs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.altelin.mcs.stub.StandInServer.obj;

public final class WeavingPaths {

    private static final String[] TYPES = {null, "R", "D"};

    private WeavingPaths() {
    }

    public static void register(StandInServer s) {
        // Pieces grouped by account and item: count, metres and weight summed.
        s.route("weaving/items/group", req -> {
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject r : pieces(s, req.body())) {
                String comcd = Ledger.str(r, "comcd"), accd = Ledger.str(r, "accd"), qlcd = Ledger.str(r, "qlcd");
                JsonObject g = groups.computeIfAbsent(accd + "\u0000" + qlcd, k -> obj(
                        "account_name", name(s, "accounts", comcd, "accd", accd, "acname"), "account_code", accd,
                        "item_name", name(s, "items", comcd, "qlcd", qlcd, "qlname"), "item_code", qlcd,
                        "total_no", 0, "meters", 0.0, "weight", 0.0));
                g.addProperty("total_no", g.get("total_no").getAsInt() + 1);
                g.addProperty("meters", g.get("meters").getAsDouble() + r.get("meters").getAsDouble());
                g.addProperty("weight", g.get("weight").getAsDouble() + r.get("weight").getAsDouble());
            }
            List<JsonObject> list = new ArrayList<>(groups.values());
            list.sort(Comparator.comparing((JsonObject g) -> Ledger.str(g, "account_name")).thenComparing(g -> Ledger.str(g, "item_name")));
            JsonArray array = new JsonArray();
            for (JsonObject g : list) {
                g.addProperty("total_meters", Ledger.money(g.remove("meters").getAsDouble()));
                g.addProperty("total_weight", Ledger.money(g.remove("weight").getAsDouble()));
                array.add(g);
            }
            return obj("auth", true, "array", array);
        });

        // The pieces of one account and item.
        s.route("weaving/items", req -> {
            JsonObject b = req.body();
            JsonArray array = new JsonArray();
            for (JsonObject r : pieces(s, b)) {
                if (Ledger.str(r, "accd").equalsIgnoreCase(Ledger.str(b, "account_code"))
                        && Ledger.str(r, "qlcd").equalsIgnoreCase(Ledger.str(b, "item_code"))) {
                    array.add(obj("date", Ledger.str(r, "date"), "item_code", Ledger.str(r, "qlcd"), "cartoon_number", Ledger.str(r, "taka"),
                            "meters", Ledger.money(r.get("meters").getAsDouble()), "weight", Ledger.money(r.get("weight").getAsDouble())));
                }
            }
            return obj("auth", true, "array", array);
        });
    }

    /** The rows that count for a request body, by date then piece number. */
    private static List<JsonObject> pieces(StandInServer s, JsonObject b) {
        String year = b.has("company_year") ? b.get("company_year").getAsString() : "";
        String from = b.has("from_date") ? day(Ledger.str(b, "from_date")) : "";
        String to = b.has("to_date") ? day(Ledger.str(b, "to_date")) : "99999999";
        int position = b.has("position") ? b.get("position").getAsInt() : 0;
        String type = position > 0 && position < TYPES.length ? TYPES[position] : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : Ledger.of(s, "weaving", Ledger.str(b, "company_code"))) {
            String d = day(Ledger.str(r, "date"));
            if (year.equals(Ledger.str(r, "coyr")) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0
                    && (type == null || type.equals(Ledger.str(r, "type")))) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((JsonObject r) -> day(Ledger.str(r, "date"))).thenComparing(r -> Ledger.str(r, "taka")));
        return out;
    }

    private static String name(StandInServer s, String key, String comcd, String field, String code, String nameField) {
        JsonObject o = Ledger.find(s, key, comcd, field, code);
        return o == null ? code : Ledger.str(o, nameField);
    }

    /** "dd/MM/yyyy" as "yyyyMMdd", so dates compare as text. */
    private static String day(String date) {
        return date.substring(6) + date.substring(3, 5) + date.substring(0, 2);
    }
}
