package com.altelin.mcs.nil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.fragments.AccountTransactionDetailsFragment;
import com.altelin.mcs.nil.fragments.AccountsViewPagerFragment;
import com.altelin.mcs.nil.fragments.MonthFragments;
import com.altelin.mcs.stub.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Accounts: group → accounts → month ledger → a month's transactions → transaction details; outstanding lists. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private Context context;
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(context);
        TestSupport.signIn(context, server, "admin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- jobs ----

    @Test
    public void groupTapListsItsAccountsWithTheGroupTotal() {
        accounts("SUNDRY DEBTORS");
        assertEquals(List.of("Kumar Textiles D003 21000.00", "Patel Garments D001 25800.00"), rows(R.id.rv_book_list));
        assertEquals("46800.00", text(R.id.tv_book_footer_balance));
        assertEquals("Balance Rs.", text(R.id.tv_book_column_balance));
    }

    @Test
    public void accountTapShowsItsMonthsAndAllItsTransactions() {
        ledger("SUNDRY DEBTORS", "Patel Garments");
        assertEquals(1, MonthFragments.getViewPager().getCurrentItem());
        List<String> months = rows(R.id.rv_month_list);
        assertEquals(12, months.size());
        assertEquals("April 11000.00 6000.00 17000.00", months.get(0));
        assertEquals("October 8800.00 0.00 25800.00", months.get(6));
        assertEquals("12000.00", main.getmToolbarOpeningBalance().getText().toString());

        MonthFragments.getViewPager().setCurrentItem(0);
        TestSupport.waitFor("the transactions", () -> count(R.id.rv_transaction_details) == 3);
        assertEquals(List.of("12/04/2024 SB/1 Sales A/c 11000.00 Sale", "20/04/2024 CB/1 Cash in Hand -6000.00 Receipt",
                "02/10/2024 SB/3 Sales A/c 8800.00 Sale"), rows(R.id.rv_transaction_details));
        assertEquals("25800.00", main.getmToolbarOpeningBalance().getText().toString());
    }

    @Test
    public void monthTapOpensThatMonthWithItsTotals() {
        ledger("SUNDRY DEBTORS", "Patel Garments");
        month("October", R.id.tv_month_debit_balance);
        AccountTransactionDetailsFragment page = page("October");
        TestSupport.waitFor("October's transactions", () -> count(page.getView(), R.id.rv_accounts_transaction_list) == 1);
        assertEquals(List.of("02/10/2024 SB/3 Sales A/c 8800.00 Sale"), rows(page.getView(), R.id.rv_accounts_transaction_list));
        assertEquals("October", text(page.getView(), R.id.tv_accounts_footer_month));
        assertEquals("8800.00", text(page.getView(), R.id.tv_accounts_footer_debit));
        assertEquals("25800.00", text(page.getView(), R.id.tv_accounts_footer_balance));
        assertEquals("V.No", text(page.getView(), R.id.tv_accounts_transaction_details_column_v_no));
        assertEquals("17000.00", main.getmToolbarOpeningBalance().getText().toString());
    }

    @Test
    public void amountTapShowsTheTransactionsDetails() {
        ledger("SUNDRY DEBTORS", "Patel Garments");
        month("April", R.id.tv_month_name);
        AccountTransactionDetailsFragment page = page("April");
        TestSupport.waitFor("April's transactions", () -> count(page.getView(), R.id.rv_accounts_transaction_list) == 2);
        row(page.getView().findViewById(R.id.rv_accounts_transaction_list), "SB/1").findViewById(R.id.tv_transaction_detail_ruppes).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        TestSupport.waitFor("the details", () -> count(content, R.id.rv_transaction_dialog) == 4);
        assertEquals("Sales A/c", text(content, R.id.tv_dialog_title_name));
        List<String> cards = rows(content, R.id.rv_transaction_dialog);
        assertTrue(cards.get(0), cards.get(0).startsWith("Book Sales Book V.No 1 Date 12/04/2024 Type Sale"));
        assertEquals("Account S001 Name Sales A/c Credit 11000.00", cards.get(2));
        assertTrue(cards.get(3), cards.get(3).startsWith("Item F001 Name Grey Fabric 60in Qty -200.00"));
    }

    @Test
    public void outstandingCardsUseTheUnsettledVouchers() {
        main = open();
        main.findViewById(R.id.cv_debtors).performClick();
        TestSupport.waitFor("the debtors", () -> count(R.id.rv_book_list) == 2);
        row(list(R.id.rv_book_list), "Patel Garments").findViewById(R.id.cv_book_list).performClick();
        TestSupport.waitFor("the months", () -> count(R.id.rv_month_list) == 12);
        assertEquals("April 11000.00 0.00 23000.00", rows(R.id.rv_month_list).get(0));
        MonthFragments.getViewPager().setCurrentItem(0);
        TestSupport.waitFor("the transactions", () -> count(R.id.rv_transaction_details) == 2);
        assertEquals(List.of("12/04/2024 SB/1 Sales A/c 11000.00 Sale", "02/10/2024 SB/3 Sales A/c 8800.00 Sale"), rows(R.id.rv_transaction_details));
    }

    @Test
    public void emptyGroupAndEmptyMonthShowNoData() {
        server.data().getAsJsonArray("accountGroups").add(StandInServer.obj("comcd", "01", "grpcd", "BCL", "gname", "LOANS"));
        accounts("LOANS");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_booklist_available).getVisibility());

        ledger("SUNDRY DEBTORS", "Patel Garments");
        month("May", R.id.tv_month_name);
        AccountTransactionDetailsFragment page = page("May");
        TestSupport.waitFor("May's answer", () -> page.getView().findViewById(R.id.tv_no_accounts_transaction_list_data_available).getVisibility() == View.VISIBLE);
        assertEquals(0, count(page.getView(), R.id.rv_accounts_transaction_list));
    }

    // ---- rules ----

    @Test
    public void headerTapsSortAndTheFooterTogglesZeroBalances() {
        accounts("SUNDRY DEBTORS");
        List<String> byName = List.of("Kumar Textiles D003 21000.00", "Patel Garments D001 25800.00");
        List<String> reversed = List.of("Patel Garments D001 25800.00", "Kumar Textiles D003 21000.00");
        main.findViewById(R.id.ll_book_column_two_sorting).performClick();
        TestSupport.waitFor("codes ascending", () -> rows(R.id.rv_book_list).equals(reversed));
        main.findViewById(R.id.ll_book_column_three_sorting).performClick();
        TestSupport.waitFor("amounts ascending", () -> rows(R.id.rv_book_list).equals(byName));
        main.findViewById(R.id.ll_book_column_three_sorting).performClick();
        TestSupport.waitFor("amounts descending", () -> rows(R.id.rv_book_list).equals(reversed));

        main.findViewById(R.id.tv_book_footer_balance).performClick();
        TestSupport.waitFor("zero balances too", () -> rows(R.id.rv_book_list).contains("Rao Fabrics D002 0.00"));
        main.findViewById(R.id.tv_book_footer_balance).performClick();
        TestSupport.waitFor("zero balances hidden", () -> count(R.id.rv_book_list) == 2);
    }

    @Test
    public void eachMonthRunsOnFromTheLastAndOpensWithItsClosing() {
        ledger("SUNDRY CREDITORS", "Mehta Yarn Suppliers");
        List<String> months = rows(R.id.rv_month_list);
        assertEquals("April 0.00 42000.00 -67000.00", months.get(0));
        assertEquals("May 20000.00 0.00 -47000.00", months.get(1));
        assertEquals("March 0.00 0.00 -47000.00", months.get(11));
        assertEquals("-25000.00", main.getmToolbarOpeningBalance().getText().toString());

        month("May", R.id.tv_month_balance);
        assertEquals("-67000.00", main.getmToolbarOpeningBalance().getText().toString());
        ((ViewPager) main.findViewById(R.id.vp_accounts_fragment)).setCurrentItem(0);
        idle();
        assertEquals("-25000.00", main.getmToolbarOpeningBalance().getText().toString());
    }

    @Test
    public void monthPagesLoadAsTheListScrollsAndStopAtTheEnd() {
        sales("D002", 23);
        ledger("SUNDRY DEBTORS", "Rao Fabrics");
        month("June", R.id.tv_month_debit_balance);
        AccountTransactionDetailsFragment page = page("June");
        RecyclerView list = page.getView().findViewById(R.id.rv_accounts_transaction_list);
        TestSupport.waitFor("a first page", () -> count(page.getView(), R.id.rv_accounts_transaction_list) >= 10);
        int first = list.getAdapter().getItemCount();
        assertTrue("whole pages of 10: " + first, first == 10 || first == 20);
        while (list.getAdapter().getItemCount() < 23) {
            int before = list.getAdapter().getItemCount();
            list.scrollToPosition(before - 1);
            TestSupport.waitFor("the next page", () -> list.getAdapter().getItemCount() > before);
        }
        assertEquals(23, list.getAdapter().getItemCount());

        sales("D002", 10);
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(22);
        settle();
        assertEquals(23, list.getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** MainActivity as LoginActivity starts it for admin. */
    private MainActivity open() {
        Intent intent = new Intent(context, MainActivity.class).putExtra("ACNAME", "Altelin Textiles").putExtra("SUBTITLE1", "01")
                .putExtra("SUBTITLE2", "2025").putExtra("entry", true).putExtra("pchange", false).putExtra("LiteUser", false)
                .putExtra("weaving", true).putExtra("reports", true).putExtra("charts", true).putExtra("userauth", "{\"all\":true}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Main menu → accounts tab → the group's card. */
    private void accounts(String group) {
        main = open();
        main.findViewById(R.id.cv_zoom).performClick();
        TestSupport.waitFor("the groups", () -> count(R.id.rv_accounts_tab) > 0);
        row(list(R.id.rv_accounts_tab), group).findViewById(R.id.cv_group_balance).performClick();
        TestSupport.waitFor("the accounts", () -> main.findViewById(R.id.tv_no_booklist_available) != null
                && (count(R.id.rv_book_list) > 0 || main.findViewById(R.id.tv_no_booklist_available).getVisibility() == View.VISIBLE));
    }

    private void ledger(String group, String account) {
        accounts(group);
        row(list(R.id.rv_book_list), account).findViewById(R.id.cv_book_list).performClick();
        TestSupport.waitFor("the months", () -> count(R.id.rv_month_list) == 12);
    }

    /** Taps one cell of a month row on the month tab. */
    private void month(String name, int cell) {
        row(list(R.id.rv_month_list), name).findViewById(cell).performClick();
        idle();
    }

    /** The month's page of the transactions pager. */
    private AccountTransactionDetailsFragment page(String monthName) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountsViewPagerFragment) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (p instanceof AccountTransactionDetailsFragment && monthName.equals(p.getArguments().getString("monthName"))) {
                        return (AccountTransactionDetailsFragment) p;
                    }
                }
            }
        }
        throw new AssertionError("no page for " + monthName);
    }

    /** Adds {@code n} sales of 100.00 to an account in June, as posted entries would be stored. */
    private void sales(String accd, int n) {
        JsonArray vouchers = server.data().getAsJsonArray("vouchers");
        synchronized (server.data()) {
            for (int i = 0; i < n; i++) {
                JsonObject v = StandInServer.obj("comcd", "01", "coyr", "2025", "bkcd", "SB", "vono", String.valueOf(100 + vouchers.size()),
                        "trdt", String.format("%02d/06/2024", 1 + i % 28), "trty", "Sale", "refr", "", "rem1", "", "rem2", "", "settled", false);
                JsonArray lines = new JsonArray();
                lines.add(StandInServer.obj("accd", accd, "amount", 100.0));
                lines.add(StandInServer.obj("accd", "S001", "amount", -100.0));
                v.add("lines", lines);
                v.add("items", new JsonArray());
                vouchers.add(v);
            }
        }
    }

    /** Gives a call the app might make time to answer. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    private int count(int id) {
        return count(main.getWindow().getDecorView(), id);
    }

    private static int count(View root, int id) {
        RecyclerView rv = root == null ? null : root.findViewById(id);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<String> rows(int id) {
        return rows(main.getWindow().getDecorView(), id);
    }

    /** Each row's visible texts, joined by spaces. */
    private static List<String> rows(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int p = 0; rv.getAdapter() != null && p < rv.getAdapter().getItemCount(); p++) {
            out.add(texts(holder(rv, p)));
        }
        return out;
    }

    /** The row whose texts contain {@code text}. */
    private static View row(RecyclerView rv, String text) {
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

    private static String texts(View v) {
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
