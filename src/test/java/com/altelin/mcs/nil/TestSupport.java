package com.altelin.mcs.nil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.stub.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /** Runs the main looper's due tasks, 100 ms of them. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The item count of the list {@code id} under {@code root}; 0 while it has no adapter. */
    public static int count(View root, int id) {
        RecyclerView rv = root == null ? null : root.findViewById(id);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Each row of the list {@code id} under {@code root}: its visible texts, joined by spaces. */
    public static List<String> rows(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int p = 0; rv.getAdapter() != null && p < rv.getAdapter().getItemCount(); p++) {
            out.add(texts(holder(rv, p)));
        }
        return out;
    }

    /** The laid-out row of {@code rv} whose texts contain {@code text}. */
    public static View row(RecyclerView rv, String text) {
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            View item = holder(rv, p);
            if (texts(item).contains(text)) {
                return item;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static View holder(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) {
            throw new AssertionError("row " + position + " not laid out");
        }
        return h.itemView;
    }

    /** The visible, non-empty texts under {@code v}, in layout order, joined by spaces. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(' ').append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
