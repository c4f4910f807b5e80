package com.altelin.mcs.nil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.altelin.mcs.stub.StandInServer;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the stand-in server, a signed-in session, and waiting for the app's server calls. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in on a free port and points the app's server-address setting at it. */
    public static StandInServer startServer(Context context) {
        StandInServer server = StandInServer.start(0);
        context.getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).edit()
                .putString("ip_preference", "127.0.0.1:" + server.port())
                .putString("devicename_preference", "Till 1")
                .commit();
        return server;
    }

    /** Stores a token the stand-in issued for {@code user}, as registering and logging in leave it. */
    public static void signIn(Context context, StandInServer server, String user) {
        String token = server.issueToken();
        server.setTokenUser(token, user);
        context.getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).edit()
                .putString("jwttoken", token)
                .putString("username", user)
                .putString("uname", user)
                .commit();
    }

    /** Runs the main looper until {@code condition} holds (the app's calls answer on OkHttp threads), or fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out waiting for " + what);
    }
}
