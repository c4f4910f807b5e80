/*
 * Stand-in server paths for the login screen: register/device, web/login and web/changepass.
 * Answers come from the "users" and "companies" lists of standin-data.json.
 */
package com.altelin.mcs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import static com.altelin.mcs.stub.StandInServer.obj;

public final class LoginPaths {

    public static final String BAD_LOGIN = "Invalid user name or password";

    private LoginPaths() {
    }

    public static void register(StandInServer s) {
        s.route("register/device", false, req -> {
            JsonObject info = req.body().has("reginfo") && req.body().get("reginfo").isJsonObject()
                    ? req.body().getAsJsonObject("reginfo") : new JsonObject();
            String name = str(info, "name");
            return obj("JWT", s.issueToken(),
                    "msg", name.isEmpty() ? "Device registered" : "Device " + name + " registered");
        });

        s.route("web/login", req -> {
            String uname = nz(req.query("uname")).trim();
            if (uname.isEmpty()) {
                return obj("auth", true, "ret", false, "msg", "Enter a user name");
            }
            JsonObject u = user(s, uname);
            if (u == null || !str(u, "pass").equals(nz(req.query("pass")))) {
                return obj("auth", false, "msg", BAD_LOGIN);
            }
            s.setTokenUser(req.token(), str(u, "uname"));
            String cocd = str(u, "lstcocd");
            String coyr = str(u, "lstcoyr");
            JsonObject co = company(s, cocd);
            boolean yearKnown = co != null && co.has("coyr") && co.getAsJsonArray("coyr").contains(new JsonPrimitive(coyr));
            JsonObject r = obj("auth", true, "msg", "Welcome " + str(u, "uname"), "ret", true,
                    "companynotselected", !yearKnown,
                    "acname", co == null ? "" : str(co, "acname"),
                    "lstcocd", cocd, "lstcoyr", coyr,
                    "entry", bool(u, "entry"), "pwdchange", bool(u, "pwdchange"),
                    "timeout", u.has("timeout") ? u.get("timeout").getAsInt() : 30,
                    "LiteUser", bool(u, "LiteUser"), "weaving", bool(u, "weaving"),
                    "reports", bool(u, "reports"), "charts", bool(u, "charts"));
            r.add("userauth", u.has("userauth") ? u.get("userauth").deepCopy() : obj("all", true));
            return r;
        });

        s.route("web/changepass", req -> {
            JsonObject c;
            try {
                c = JsonParser.parseString(nz(req.query("cngpwd"))).getAsJsonObject();
            } catch (RuntimeException bad) {
                return obj("auth", true, "ret", false, "msg", "Bad password request");
            }
            String uname = str(c, "uname").isEmpty() ? nz(req.user()) : str(c, "uname");
            JsonObject u = user(s, uname);
            if (u == null || !str(u, "pass").equals(str(c, "currpwd"))) {
                return obj("auth", true, "ret", false, "msg", "Current password is wrong");
            }
            String np = str(c, "newpwd");
            if (np.isEmpty()) {
                return obj("auth", true, "ret", false, "msg", "Enter a new password");
            }
            if (!np.equals(str(c, "confirmnewpwd"))) {
                return obj("auth", true, "ret", false, "msg", "New password and confirmation differ");
            }
            u.addProperty("pass", np);
            u.addProperty("pwdchange", false);
            return obj("auth", true, "ret", true, "msg", "Password changed");
        });
    }

    /** The user record named uname (case-insensitive), or null. */
    public static JsonObject user(StandInServer s, String uname) {
        return find(s.data().getAsJsonArray("users"), "uname", uname, true);
    }

    /** The company record with this comcd, or null. */
    public static JsonObject company(StandInServer s, String comcd) {
        return find(s.data().getAsJsonArray("companies"), "comcd", comcd, false);
    }

    private static JsonObject find(JsonArray list, String key, String value, boolean ignoreCase) {
        if (list == null || value == null) return null;
        for (JsonElement e : list) {
            String v = str(e.getAsJsonObject(), key);
            if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
