package com.altelin.mcs.nil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.stub.Ledger;
import com.altelin.mcs.stub.StandInServer;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in server, a signed-in session, starting the app's screens, waiting for the app's
 * server calls, and reading its lists and forms.
 */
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

    /**
     * Base of the tests run against the stand-in with admin signed in: starts it before each test (before the test's
     * own {@code @Before}), stops it after. Its methods' names are its own, so a test's {@code setUp} does not hide them.
     */
    public abstract static class SignedInAsAdmin {

        protected final Context context = RuntimeEnvironment.getApplication();
        protected StandInServer server;

        @Before
        public void startStandInSignedInAsAdmin() {
            server = startServer(context);
            signIn(context, server, "admin");
        }

        @After
        public void stopStandIn() {
            server.stop();
        }
    }

    /** The intent LoginActivity starts MainActivity with for admin: the company, 01, 2025, every right; the caller adds the menu flags. */
    public static Intent mainActivityIntent(Context context, String companyName) {
        return new Intent(context, MainActivity.class).putExtra("ACNAME", companyName).putExtra("SUBTITLE1", "01")
                .putExtra("SUBTITLE2", "2025").putExtra("userauth", "{\"all\":true}");
    }

    /** MainActivity started with {@code intent}, and the looper's due tasks run. */
    public static MainActivity startMainActivity(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** MainActivity as LoginActivity starts it for admin with every menu flag of the login on. */
    public static MainActivity startMainActivityWithEveryFlag(Context context) {
        return startMainActivity(mainActivityIntent(context, "Altelin Textiles").putExtra("entry", true).putExtra("pchange", false)
                .putExtra("LiteUser", false).putExtra("weaving", true).putExtra("reports", true).putExtra("charts", true));
    }

    /** An activity the main screen's drawer starts (entries, special screen), with its company 01 and year 2025. */
    public static <T extends Activity> T startFromTheDrawer(Context context, Class<T> activityClass) {
        Intent intent = new Intent(context, activityClass).putExtra("SUBTITLE1", "01").putExtra("SUBTITLE2", "2025");
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Types {@code user} and {@code password} on the login screen and taps its login button. */
    public static void login(Activity loginActivity, String user, String password) {
        ((EditText) loginActivity.findViewById(R.id.loginUsername)).setText(user);
        ((EditText) loginActivity.findViewById(R.id.loginPassword)).setText(password);
        loginActivity.findViewById(R.id.loginButton).performClick();
    }

    /** The stand-in's last voucher of company 01, year 2025. */
    public static JsonObject lastVoucher(StandInServer server) {
        List<JsonObject> all = Ledger.vouchers(server, "01", "2025");
        return all.get(all.size() - 1);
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

    /**
     * Runs {@code ask}, which sends a request to {@code path}; runs {@code leave} once the request has arrived; then has
     * the stand-in answer it with a server error. Returns what the app threw, uncaught, on other threads meanwhile: a
     * screen that still handles the answer after it is gone crashes on OkHttp's thread within milliseconds.
     */
    public static List<Throwable> crashesOnLeavingBeforeTheAnswer(StandInServer server, String path, Runnable ask, Runnable leave)
            throws InterruptedException {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        server.route(path, req -> {
            asked.countDown();
            answer.await();
            throw new IllegalStateException("server error");
        });
        try {
            ask.run();
            waitFor("the request to " + path, () -> asked.getCount() == 0);
            leave.run();
            answer.countDown();
            for (int i = 0; i < 50 && crashes.isEmpty(); i++) {
                idle();
                Thread.sleep(20);
            }
        } finally {
            answer.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    /** Runs the main looper's due tasks, 100 ms of them. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper's tasks that are due now, without moving its clock. */
    public static void runDueTasks() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item count of the list {@code id} under {@code root}; 0 while it has no adapter. */
    public static int count(View root, int id) {
        RecyclerView rv = root == null ? null : root.findViewById(id);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The item count of the list {@code id} on {@code activity}'s window; 0 while it has no adapter. */
    public static int count(Activity activity, int id) {
        return count(activity.getWindow().getDecorView(), id);
    }

    /** The text of the view {@code id} under {@code root}. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view {@code id} on {@code activity}. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** Each row of the list {@code id} on {@code activity}'s window: its visible texts, joined by spaces. */
    public static List<String> rows(Activity activity, int id) {
        return rows(activity.getWindow().getDecorView(), id);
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

    /** The laid-out row of the list {@code id} on {@code activity} whose texts contain {@code text}. */
    public static View row(Activity activity, int id, String text) {
        return row((RecyclerView) activity.findViewById(id), text);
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

    // ---- month ledgers (accounts, inventory, searched ledger) ----

    /** Taps the book list's row {@code name} on {@code activity} and waits for its twelve months. */
    public static void openLedgerOf(Activity activity, String name) {
        row(activity, R.id.rv_book_list, name).findViewById(R.id.cv_book_list).performClick();
        waitFor("the months", () -> count(activity, R.id.rv_month_list) == 12);
    }

    /** Taps one cell of a month row on the month tab. */
    public static void tapMonthCell(Activity activity, String monthName, int cell) {
        row(activity, R.id.rv_month_list, monthName).findViewById(cell).performClick();
        idle();
    }

    /** The month's page ({@code pageClass}) of the transactions pager ({@code pagerClass}). */
    public static <T extends Fragment> T monthPage(FragmentActivity activity, Class<? extends Fragment> pagerClass, Class<T> pageClass,
            String monthName) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (pagerClass.isInstance(f)) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (pageClass.isInstance(p) && monthName.equals(p.getArguments().getString("monthName"))) {
                        return pageClass.cast(p);
                    }
                }
            }
        }
        throw new AssertionError("no page for " + monthName);
    }

    // ---- the entry screens' lists, laid out whole ----

    /** Measures and lays out {@code list} 1080 x 20000 px, so that every row has its holder. */
    public static void layOutWholeList(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** Lays the list out and answers the first row where one of the views {@code textIds} shows {@code value}, or -1. */
    private static int positionShowing(RecyclerView list, String value, int... textIds) {
        if (list.getAdapter() == null) {
            return -1;
        }
        layOutWholeList(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            for (int id : textIds) {
                TextView t = row.findViewById(id);
                if (t != null && value.equals(t.getText().toString())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Lays the list out and returns the row whose view {@code id} shows {@code value}, or null. */
    public static View findRowShowing(RecyclerView list, int id, String value) {
        int i = positionShowing(list, value, id);
        return i < 0 ? null : list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** As {@link #findRowShowing}, asserting that the row is listed. */
    public static View rowShowing(RecyclerView list, int id, String value) {
        View row = findRowShowing(list, id, value);
        assertTrue(value + " listed", row != null);
        return row;
    }

    /** The row of a list whose first text (book name, search name or line's item code) is {@code name}, or -1. */
    public static int positionOfName(RecyclerView list, String name) {
        return positionShowing(list, name, R.id.tv_inserting_book_name, R.id.tv_code_searching_book_name, R.id.tv_item_code);
    }

    /** As {@link #positionOfName}, asserting that the row is listed, and returning it. */
    public static View rowNamed(RecyclerView list, String name) {
        int i = positionOfName(list, name);
        assertTrue(name + " listed", i >= 0);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Waits for the row {@code name} in the list of the search dialog {@code d} and taps it. */
    public static void tapRow(MaterialDialog d, String name) {
        RecyclerView list = d.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        waitFor(name + " in the dialog", () -> positionOfName(list, name) >= 0);
        rowNamed(list, name).performClick();
        runDueTasks();
    }

    /**
     * The entry screen (and the special screen, which is one): a test implementing this names its activity and reads
     * and fills the views of the fragment on top of {@code fl_add_entries_container}.
     */
    public interface EntryScreen {

        /** The entry screen under test. */
        AddEntriesActivity entryActivity();

        default Fragment top() {
            return entryActivity().getSupportFragmentManager().findFragmentById(R.id.fl_add_entries_container);
        }

        default View view(int id) {
            return top().getView().findViewById(id);
        }

        default String text(int id) {
            return TestSupport.text(top().getView(), id);
        }

        default void type(int id, String value) {
            ((EditText) view(id)).setText(value);
        }

        /** The error the input layout {@code tilId} shows, or null. */
        default String error(int tilId) {
            TextInputLayout til = (TextInputLayout) view(tilId);
            return til.isErrorEnabled() && til.getError() != null ? til.getError().toString() : null;
        }

        /** Taps a code field, types into the search dialog and taps the row named {@code pick}. */
        default void search(int fieldId, String query, String pick) {
            view(fieldId).performClick();
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((SearchView) d.getCustomView().findViewById(R.id.sv_dialog_search)).setQuery(query, false);
            tapRow(d, pick);
        }

        /** Taps a reference/remark button and the listed row {@code pick}. */
        default void pick(int buttonId, String pick) {
            view(buttonId).performClick();
            tapRow((MaterialDialog) ShadowDialog.getLatestDialog(), pick);
        }

        /** Taps a date field and picks a date in the picker it opens (month from 0). */
        default void setDate(int fieldId, int year, int month, int day) {
            view(fieldId).performClick();
            runDueTasks();
            DatePickerDialog picker = null;
            for (android.app.Fragment f : entryActivity().getFragmentManager().getFragments()) {
                if (f instanceof DatePickerDialog) {
                    picker = (DatePickerDialog) f;
                }
            }
            assertNotNull(picker);
            picker.getOnDateSetListener().onDateSet(picker, year, month, day);
            picker.dismiss();
            runDueTasks();
        }
    }
}
