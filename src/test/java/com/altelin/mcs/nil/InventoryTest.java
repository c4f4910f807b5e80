/*
 * Walks MainActivity's inventory screens under Robolectric against StandInServer: the inventory
 * tab's item groups, a group's items with their closing stock, an item's twelve months of
 * receipts, issues and running balance, and the transactions of a month or the whole year. items()
 * starts MainActivity anew in each test and opens a group, ledger() goes on into one item, and
 * page() finds a month's fragment in the transactions pager. Rows are compared as joined strings
 * from TestSupport.rows, and receipts() appends purchase vouchers to the server data to add stock
 * movement.
 */
package com.altelin.mcs.nil;

import static com.altelin.mcs.nil.TestSupport.count;
import static com.altelin.mcs.nil.TestSupport.idle;
import static com.altelin.mcs.nil.TestSupport.monthPage;
import static com.altelin.mcs.nil.TestSupport.openLedgerOf;
import static com.altelin.mcs.nil.TestSupport.row;
import static com.altelin.mcs.nil.TestSupport.rows;
import static com.altelin.mcs.nil.TestSupport.tapMonthCell;
import static com.altelin.mcs.nil.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.fragments.InventoryTransactionDetailsFragment;
import com.altelin.mcs.nil.fragments.InventoryViewPagerFragment;
import com.altelin.mcs.nil.fragments.MonthFragments;
import com.altelin.mcs.stub.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Inventory: item groups → items → month receipts and issues → a month's transactions. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest extends TestSupport.SignedInAsAdmin {

    /**
     * Started anew by items() in each test.
     */
    private MainActivity main;

    // ---- jobs ----

    @Test
    public void groupTapListsItsItemsSortedAndToggled() {
        // The group card's balance should equal the footer total of the item list that opens from
        // it.
        String total = items("FABRIC");
        // Rows read name, code and closing stock; Printed Fabric has nil stock, so it is hidden
        // until the footer toggle is tapped.
        assertEquals(List.of("Grey Fabric 60in F001 540.00"), rows(root(), R.id.rv_book_list));
        assertEquals(total, text(root(), R.id.tv_book_footer_balance));
        assertEquals("Cl. Bal", text(root(), R.id.tv_book_column_balance));

        main.findViewById(R.id.tv_book_footer_balance).performClick();
        TestSupport.waitFor("nil stock too", () -> count(root(), R.id.rv_book_list) == 2);
        // Sorting on the balance column puts 0.00 before 540.00.
        sort(R.id.ll_book_column_three_sorting, List.of("Printed Fabric 44in F002 0.00", "Grey Fabric 60in F001 540.00"));
    }

    @Test
    public void itemTapShowsItsMonthsAndAllItsTransactions() {
        ledger("FABRIC", "Grey Fabric 60in");
        // Opening an item lands on pager page 1, the month list; page 0 holds all of the item's
        // transactions.
        assertEquals(1, MonthFragments.getViewPager().getCurrentItem());
        List<String> months = rows(root(), R.id.rv_month_list);
        assertEquals(12, months.size());
        // From an opening of 1000, April's issue of 200 leaves 800, May's 100 leaves 700, and
        // October's 160 leaves 540.
        assertEquals("April 0.00 200.00 800.00", months.get(0));
        assertEquals("May 0.00 100.00 700.00", months.get(1));
        assertEquals("October 0.00 160.00 540.00", months.get(6));
        // On the month list the toolbar shows the year's opening stock.
        assertEquals("1000.00", balance());

        MonthFragments.getViewPager().setCurrentItem(0);
        // Page 0 lists all three issues, and the toolbar then shows the closing 540.00.
        TestSupport.waitFor("the transactions", () -> count(root(), R.id.rv_inventory_transaction_list) == 3);
        assertEquals(List.of("12/04/2024 1 SB D001 -200.00", "18/05/2024 2 SB D003 -100.00", "02/10/2024 3 SB D001 -160.00"),
                rows(root(), R.id.rv_inventory_transaction_list));
        assertEquals("540.00", balance());
    }

    @Test
    public void monthTapOpensThatMonthWithItsTotals() {
        ledger("FABRIC", "Grey Fabric 60in");
        tapMonthCell(main, "May", R.id.tv_month_credit_balance);
        View page = page("May").getView();
        TestSupport.waitFor("May's transactions", () -> count(page, R.id.rv_inventory_transaction_list) == 1);
        assertEquals(List.of("18/05/2024 2 SB D003 -100.00"), rows(page, R.id.rv_inventory_transaction_list));
        assertEquals("Qty", text(page, R.id.tv_inventory_transaction_column_qnty));
        assertEquals("0.00 100.00 700.00", text(page, R.id.tv_inventory_footer_receipt) + " " + text(page, R.id.tv_inventory_footer_issue)
                + " " + text(page, R.id.tv_inventory_footer_balance));
        // The toolbar shows the month's opening: April's closing.
        assertEquals("800.00", balance());
    }

    @Test
    public void itemWithNoMovementShowsNoData() {
        items("FABRIC");
        main.findViewById(R.id.tv_book_footer_balance).performClick();
        TestSupport.waitFor("nil stock too", () -> count(root(), R.id.rv_book_list) == 2);
        row(main.findViewById(R.id.rv_book_list), "Printed Fabric 44in").findViewById(R.id.cv_book_list).performClick();
        // The no-data view is checked for null first because it may not be inflated until the
        // month list has loaded.
        TestSupport.waitFor("no months", () -> main.findViewById(R.id.tv_no_month_list_data_available) != null
                && main.findViewById(R.id.tv_no_month_list_data_available).getVisibility() == View.VISIBLE);
        MonthFragments.getViewPager().setCurrentItem(0);
        TestSupport.waitFor("no transactions", () ->
                main.findViewById(R.id.tv_no_inventory_transaction_list_data_available).getVisibility() == View.VISIBLE);
        assertEquals(0, count(root(), R.id.rv_inventory_transaction_list));
    }

    // ---- rules ----

    @Test
    public void headerTapsSortEachColumnBothWays() {
        items("YARN");
        // Both lists hold the same two items, so each header tap must only flip the order.
        List<String> byName = List.of("Cotton Yarn 40s Y001 700.00", "Polyester Yarn 75D Y002 260.00");
        List<String> reversed = List.of("Polyester Yarn 75D Y002 260.00", "Cotton Yarn 40s Y001 700.00");
        assertEquals(byName, rows(root(), R.id.rv_book_list));
        // On its first tap the balance column puts 260 first; on its second tap it puts 700 first;
        // the name column, with the list already in name order, reverses it.
        sort(R.id.ll_book_column_three_sorting, reversed);
        sort(R.id.ll_book_column_two_sorting, byName);
        sort(R.id.ll_book_column_one_sorting, reversed);
        sort(R.id.ll_book_column_three_sorting, byName);
    }

    @Test
    public void monthsRunTheBalanceOnAndTheTotalOpensTheTappedSideOfTheYear() {
        receipts("F001", 2);
        ledger("FABRIC", "Grey Fabric 60in");
        // The two receipts of 5 give June 10 and a closing of 700 + 10 = 710, and every later
        // month stays 10 higher, so March closes at 540 + 10 = 550.
        assertEquals("June 10.00 0.00 710.00", rows(root(), R.id.rv_month_list).get(2));
        assertEquals("March 0.00 0.00 550.00", rows(root(), R.id.rv_month_list).get(11));
        // The footer total opens the whole year, only the tapped column's side.
        main.findViewById(R.id.tv_total_month_footer_debit_balance).performClick();
        idle();
        View page = page("Total").getView();
        TestSupport.waitFor("the year's receipts", () -> count(page, R.id.rv_inventory_transaction_list) == 2);
        // The year's first receipt is voucher 900 in PB, account C001, quantity 5.
        assertEquals("01/06/2024 900 PB C001 5.00", rows(page, R.id.rv_inventory_transaction_list).get(0));
        // The year's total page shows the year's opening stock in the toolbar.
        assertEquals("1000.00", balance());
    }

    @Test
    public void monthPagesLoadAsTheListScrollsAndStopAtTheEnd() {
        // 23 receipts, all in June, so June's list needs three pages of 10.
        receipts("F001", 23);
        ledger("FABRIC", "Grey Fabric 60in");
        tapMonthCell(main, "June", R.id.tv_month_name);
        View page = page("June").getView();
        RecyclerView list = page.findViewById(R.id.rv_inventory_transaction_list);
        TestSupport.waitFor("a first page", () -> count(page, R.id.rv_inventory_transaction_list) >= 10);
        int first = list.getAdapter().getItemCount();
        // The first load may bring one or two pages, but always whole pages of 10.
        assertTrue("whole pages of 10: " + first, first == 10 || first == 20);
        // At most five scrolls, each waiting for more rows, until all 23 are shown.
        for (int i = 0; i < 5 && list.getAdapter().getItemCount() < 23; i++) {
            int shown = list.getAdapter().getItemCount();
            // Scrolling to the last shown row is what asks for the next page.
            list.scrollToPosition(shown - 1);
            TestSupport.waitFor("the next page", () -> list.getAdapter().getItemCount() > shown);
        }
        assertEquals(23, list.getAdapter().getItemCount());
        // end:true came with the last page: scrolling asks for no more, even when more exist.
        receipts("F001", 10);
        // Scrolling back to the top, then to the end and idling several times gives the list every
        // chance to ask for more.
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(22);
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertEquals(23, list.getAdapter().getItemCount());
    }

    // ---- helpers ----

    private View root() {
        // The window's decor view, so lookups reach rows in any fragment on screen.
        return main.getWindow().getDecorView();
    }

    private String balance() {
        // The toolbar's opening balance, which the item and month screens update.
        return main.getmToolbarOpeningBalance().getText().toString();
    }

    /** Main menu → inventory tab → the group's card, as login starts MainActivity for admin; answers the group's balance. */
    private String items(String group) {
        // MainActivity is started with the entry and weaving extras, as after an admin login.
        main = TestSupport.startMainActivity(TestSupport.mainActivityIntent(context, "Sunrise Textiles").putExtra("entry", true)
                .putExtra("weaving", true));
        // The zoom card opens the main pager, whose tab 1 holds the inventory groups.
        main.findViewById(R.id.cv_zoom).performClick();
        idle();
        ((ViewPager) main.findViewById(R.id.vp_main_fragment)).setCurrentItem(1);
        TestSupport.waitFor("the item groups", () -> count(root(), R.id.rv_inventory_tab) > 0);
        View card = row(main.findViewById(R.id.rv_inventory_tab), group);
        // The group card's balance is read before tapping it, so the caller can compare it with
        // the item list.
        String total = text(card, R.id.tv_group_balance);
        card.findViewById(R.id.cv_group_balance).performClick();
        TestSupport.waitFor("the items", () -> count(root(), R.id.rv_book_list) > 0);
        return total;
    }

    private void ledger(String group, String item) {
        items(group);
        openLedgerOf(main, item);
    }

    /** Taps a column header and waits for the re-sorted list. */
    private void sort(int header, List<String> expected) {
        RecyclerView list = main.findViewById(R.id.rv_book_list);
        RecyclerView.Adapter<?> before = list.getAdapter();
        main.findViewById(header).performClick();
        // Sorting installs a new adapter, so a different adapter instance signals the sorted list.
        TestSupport.waitFor("the sorted list", () -> list.getAdapter() != before);
        assertEquals(expected, rows(root(), R.id.rv_book_list));
    }

    /** The month's page of the transactions pager. */
    private InventoryTransactionDetailsFragment page(String monthName) {
        // Finds the named month's fragment among the pager's pages.
        return monthPage(main, InventoryViewPagerFragment.class, InventoryTransactionDetailsFragment.class, monthName);
    }

    /** Adds {@code n} purchases of 5 of an item on 1 June, as posted entries would be stored. */
    private void receipts(String qlcd, int n) {
        JsonArray vouchers = server.data().getAsJsonArray("vouchers");
        // The appends hold the lock of server.data(), so code that locks the same object never
        // sees a half-added voucher.
        synchronized (server.data()) {
            for (int i = 0; i < n; i++) {
                // Each voucher gets its own number (900, 901, …), is dated 1 June 2024 in PB and
                // falls within the 2025 year.
                JsonObject v = StandInServer.obj("comcd", "01", "coyr", "2025", "bkcd", "PB", "vono", String.valueOf(900 + i),
                        "trdt", "01/06/2024", "trty", "Purchase", "refr", "", "rem1", "", "rem2", "", "settled", false);
                JsonArray lines = new JsonArray();
                // P001 +275 and C001 −275 balance each other, and the item line's 5 × 55 = 275
                // matches them.
                lines.add(StandInServer.obj("accd", "P001", "amount", 275.0));
                lines.add(StandInServer.obj("accd", "C001", "amount", -275.0));
                v.add("lines", lines);
                JsonArray items = new JsonArray();
                items.add(StandInServer.obj("qlcd", qlcd, "qty", 5.0, "rate", 55.0, "amount", 275.0));
                v.add("items", items);
                vouchers.add(v);
            }
        }
    }
}
