/*
 * Part of the stand-in server (see StandInServer): the search screen's paths. search/accbk finds a
 * company's accounts and search/inv its items whose name or code holds the typed text (query "input",
 * case-insensitive), sorted by name, one page (query "page", from 1) of PAGE rows at a time, with
 * end:true on the last page.
 */
package com.altelin.mcs.stub;

import static com.altelin.mcs.stub.Ledger.str;
import static com.altelin.mcs.stub.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class SearchPaths {

    /** Rows in one page of search results. */
    public static final int PAGE = 5;

    private SearchPaths() {
    }

    public static void register(StandInServer s) {
        // ?comcd&coyr&input&page&username -> {auth, array:[{accd, acname}], end}
        s.route("search/accbk", req -> found(s, "accounts", req.query("comcd"), "accd", "acname", req));
        // ?cocd&coyr&input&page&username -> {auth, array:[{qlcd, qlname}], end}
        s.route("search/inv", req -> found(s, "items", req.query("cocd"), "qlcd", "qlname", req));
    }

    private static JsonObject found(StandInServer s, String key, String comcd, String code, String name,
                                    StandInServer.Request req) {
        String input = req.query("input") == null ? "" : req.query("input").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : Ledger.of(s, key, comcd)) {
            if (str(o, name).toLowerCase(Locale.ROOT).contains(input) || str(o, code).toLowerCase(Locale.ROOT).contains(input)) {
                rows.add(obj(code, str(o, code), name, str(o, name)));
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, name).toLowerCase(Locale.ROOT)));
        int page = req.query("page") == null ? 1 : Integer.parseInt(req.query("page"));
        int from = Math.min(rows.size(), (page - 1) * PAGE), to = Math.min(rows.size(), from + PAGE);
        JsonArray array = new JsonArray();
        rows.subList(from, to).forEach(array::add);
        return obj("auth", true, "array", array, "end", to >= rows.size());
    }
}
