/*
 * Robolectric tests that drive MainActivity through its real views, as a signed-in admin, against
 * the server data that TestSupport provides. Each test starts a fresh activity through the helpers
 * at the bottom. accounts opens a group's account list, ledger then opens one account, page finds
 * a month's page in the transactions pager, and sales adds vouchers to the server's data. Answers
 * arrive asynchronously, so every check that depends on a request waits through
 * TestSupport.waitFor, or through idle and settle, before reading rows, counts or texts.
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

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.fragments.AccountTransactionDetailsFragment;
import com.altelin.mcs.nil.fragments.AccountsViewPagerFragment;
import com.altelin.mcs.nil.fragments.MonthFragments;
import com.altelin.mcs.stub.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Accounts: group → accounts → month ledger → a month's transactions → transaction details; outstanding lists. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends TestSupport.SignedInAsAdmin {

    /**
     * Set by accounts() or directly in a test; every test replaces it.
     */
    private MainActivity main;

    // ---- jobs ----

    @Test
    public void groupTapListsItsAccountsWithTheGroupTotal() {
        accounts("SUNDRY DEBTORS");
        // Accounts are listed in name order, and zero-balance accounts are left out until the
        // footer toggle shows them.
        assertEquals(List.of("Kumar Textiles D003 21000.00", "Patel Garments D001 25800.00"), rows(main, R.id.rv_book_list));
        // The footer total is the sum of the listed balances: 21000.00 + 25800.00 = 46800.00.
        assertEquals("46800.00", text(main, R.id.tv_book_footer_balance));
        assertEquals("Balance Rs.", text(main, R.id.tv_book_column_balance));
    }

    @Test
    public void accountTapShowsItsMonthsAndAllItsTransactions() {
        ledger("SUNDRY DEBTORS", "Patel Garments");
        // Opening an account from the list lands on page 1, the months page.
        assertEquals(1, MonthFragments.getViewPager().getCurrentItem());
        List<String> months = rows(main, R.id.rv_month_list);
        assertEquals(12, months.size());
        // April runs from the opening 12000.00 plus debit 11000.00 minus credit 6000.00, giving
        // 17000.00. May to September have no entries, so October closes at 17000.00 + 8800.00 =
        // 25800.00. The toolbar still shows the 12000.00 opening passed in with the account.
        assertEquals("April 11000.00 6000.00 17000.00", months.get(0));
        assertEquals("October 8800.00 0.00 25800.00", months.get(6));
        assertEquals("12000.00", main.getmToolbarOpeningBalance().getText().toString());

        // Moving to the transactions page makes the toolbar show that page's balance once its
        // answer has arrived: here the closing 25800.00.
        MonthFragments.getViewPager().setCurrentItem(0);
        TestSupport.waitFor("the transactions", () -> count(main, R.id.rv_transaction_details) == 3);
        assertEquals(List.of("12/04/2024 SB/1 Sales A/c 11000.00 Sale", "20/04/2024 CB/1 Cash in Hand -6000.00 Receipt",
                "02/10/2024 SB/3 Sales A/c 8800.00 Sale"), rows(main, R.id.rv_transaction_details));
        assertEquals("25800.00", main.getmToolbarOpeningBalance().getText().toString());
    }

    @Test
    public void monthTapOpensThatMonthWithItsTotals() {
        ledger("SUNDRY DEBTORS", "Patel Garments");
        // A month's toolbar balance is its opening, which is the previous month's closing:
        // September's 17000.00. The footer adds October's 8800.00 debit to give 25800.00.
        tapMonthCell(main, "October", R.id.tv_month_debit_balance);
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
        tapMonthCell(main, "April", R.id.tv_month_name);
        AccountTransactionDetailsFragment page = page("April");
        TestSupport.waitFor("April's transactions", () -> count(page.getView(), R.id.rv_accounts_transaction_list) == 2);
        // Tapping a row's amount opens the details dialog. The request is asynchronous, so the
        // test waits for all four cards before reading them.
        row(page.getView().findViewById(R.id.rv_accounts_transaction_list), "SB/1").findViewById(R.id.tv_transaction_detail_ruppes).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        TestSupport.waitFor("the details", () -> count(content, R.id.rv_transaction_dialog) == 4);
        assertEquals("Sales A/c", text(content, R.id.tv_dialog_title_name));
        List<String> cards = rows(content, R.id.rv_transaction_dialog);
        assertTrue(cards.get(0), cards.get(0).startsWith("Book Sales Book V.No 1 Date 12/04/2024 Type Sale"));
        assertEquals("Account S001 Name Sales A/c Credit 11000.00", cards.get(2));
        // The item card of a sale carries a negative quantity.
        assertTrue(cards.get(3), cards.get(3).startsWith("Item F001 Name Grey Fabric 60in Qty -200.00"));
    }

    @Test
    public void outstandingCardsUseTheUnsettledVouchers() {
        // The debtors card opens the outstanding list, which counts only unsettled vouchers. With
        // the receipt settled, April shows no credit: 12000.00 + 11000.00 = 23000.00, and the
        // receipt's row is missing from the transactions.
        main = TestSupport.startMainActivityWithEveryFlag(context);
        main.findViewById(R.id.cv_debtors).performClick();
        TestSupport.waitFor("the debtors", () -> count(main, R.id.rv_book_list) == 2);
        openLedgerOf(main, "Patel Garments");
        assertEquals("April 11000.00 0.00 23000.00", rows(main, R.id.rv_month_list).get(0));
        MonthFragments.getViewPager().setCurrentItem(0);
        TestSupport.waitFor("the transactions", () -> count(main, R.id.rv_transaction_details) == 2);
        assertEquals(List.of("12/04/2024 SB/1 Sales A/c 11000.00 Sale", "02/10/2024 SB/3 Sales A/c 8800.00 Sale"), rows(main, R.id.rv_transaction_details));
    }

    @Test
    public void emptyGroupAndEmptyMonthShowNoData() {
        // Added before accounts() starts the activity, so the new group with no accounts is listed
        // and its tap reaches the no-data text.
        server.data().getAsJsonArray("accountGroups").add(StandInServer.obj("comcd", "01", "grpcd", "BCL", "gname", "LOANS"));
        accounts("LOANS");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_booklist_available).getVisibility());

        ledger("SUNDRY DEBTORS", "Patel Garments");
        // May has no entries for this account, so its page ends with the no-data text and an empty
        // list.
        tapMonthCell(main, "May", R.id.tv_month_name);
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
        // Column two sorts by code ascending, putting D001 first. The first tap on column three
        // sorts amounts ascending, and the second tap reverses that.
        main.findViewById(R.id.ll_book_column_two_sorting).performClick();
        TestSupport.waitFor("codes ascending", () -> rows(main, R.id.rv_book_list).equals(reversed));
        main.findViewById(R.id.ll_book_column_three_sorting).performClick();
        TestSupport.waitFor("amounts ascending", () -> rows(main, R.id.rv_book_list).equals(byName));
        main.findViewById(R.id.ll_book_column_three_sorting).performClick();
        TestSupport.waitFor("amounts descending", () -> rows(main, R.id.rv_book_list).equals(reversed));

        // The footer balance toggles zero-balance accounts: the first tap adds D002 at 0.00, and
        // the second hides it again.
        main.findViewById(R.id.tv_book_footer_balance).performClick();
        TestSupport.waitFor("zero balances too", () -> rows(main, R.id.rv_book_list).contains("Rao Fabrics D002 0.00"));
        main.findViewById(R.id.tv_book_footer_balance).performClick();
        TestSupport.waitFor("zero balances hidden", () -> count(main, R.id.rv_book_list) == 2);
    }

    @Test
    public void eachMonthRunsOnFromTheLastAndOpensWithItsClosing() {
        ledger("SUNDRY CREDITORS", "Mehta Yarn Suppliers");
        List<String> months = rows(main, R.id.rv_month_list);
        // Credit balances are negative. April: -25000.00 - 42000.00 = -67000.00. May: -67000.00 +
        // 20000.00 = -47000.00, which then carries unchanged through March.
        assertEquals("April 0.00 42000.00 -67000.00", months.get(0));
        assertEquals("May 20000.00 0.00 -47000.00", months.get(1));
        assertEquals("March 0.00 0.00 -47000.00", months.get(11));
        assertEquals("-25000.00", main.getmToolbarOpeningBalance().getText().toString());

        tapMonthCell(main, "May", R.id.tv_month_balance);
        // May opens with April's closing balance.
        assertEquals("-67000.00", main.getmToolbarOpeningBalance().getText().toString());
        ((ViewPager) main.findViewById(R.id.vp_accounts_fragment)).setCurrentItem(0);
        idle();
        assertEquals("-25000.00", main.getmToolbarOpeningBalance().getText().toString());
    }

    @Test
    public void monthPagesLoadAsTheListScrollsAndStopAtTheEnd() {
        // The 23 extra June sales are added before the ledger is opened, so the month page sees
        // them from the first request.
        sales("D002", 23);
        ledger("SUNDRY DEBTORS", "Rao Fabrics");
        tapMonthCell(main, "June", R.id.tv_month_debit_balance);
        AccountTransactionDetailsFragment page = page("June");
        RecyclerView list = page.getView().findViewById(R.id.rv_accounts_transaction_list);
        TestSupport.waitFor("a first page", () -> count(page.getView(), R.id.rv_accounts_transaction_list) >= 10);
        int first = list.getAdapter().getItemCount();
        // Pages hold 10 rows, and the first page may already have pulled in a second one, so
        // either 10 or 20 rows are accepted.
        assertTrue("whole pages of 10: " + first, first == 10 || first == 20);
        while (list.getAdapter().getItemCount() < 23) {
            int before = list.getAdapter().getItemCount();
            // Scrolling to the last row requests the next page; the loop stops once all 23 rows
            // are in.
            list.scrollToPosition(before - 1);
            TestSupport.waitFor("the next page", () -> list.getAdapter().getItemCount() > before);
        }
        assertEquals(23, list.getAdapter().getItemCount());

        // New vouchers added after the end was reached must not be fetched by further scrolling:
        // the count stays at 23 even after settle gives any request time to answer.
        sales("D002", 10);
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(22);
        settle();
        assertEquals(23, list.getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** Main menu → accounts tab → the group's card. */
    private void accounts(String group) {
        // Every flag makes every menu card available; the zoom card opens the accounts tab.
        main = TestSupport.startMainActivityWithEveryFlag(context);
        main.findViewById(R.id.cv_zoom).performClick();
        TestSupport.waitFor("the groups", () -> count(main, R.id.rv_accounts_tab) > 0);
        row(main, R.id.rv_accounts_tab, group).findViewById(R.id.cv_group_balance).performClick();
        // Waits for either rows or the visible no-data text. The null check covers the list screen
        // not being inflated yet.
        TestSupport.waitFor("the accounts", () -> main.findViewById(R.id.tv_no_booklist_available) != null
                && (count(main, R.id.rv_book_list) > 0 || main.findViewById(R.id.tv_no_booklist_available).getVisibility() == View.VISIBLE));
    }

    private void ledger(String group, String account) {
        accounts(group);
        openLedgerOf(main, account);
    }

    /** The month's page of the transactions pager. */
    private AccountTransactionDetailsFragment page(String monthName) {
        return monthPage(main, AccountsViewPagerFragment.class, AccountTransactionDetailsFragment.class, monthName);
    }

    /** Adds {@code n} sales of 100.00 to an account in June, as posted entries would be stored. */
    private void sales(String accd, int n) {
        JsonArray vouchers = server.data().getAsJsonArray("vouchers");
        synchronized (server.data()) {
            for (int i = 0; i < n; i++) {
                // Voucher numbers start at 100 plus the current voucher count, which grows with
                // each add, so numbers do not repeat. Days cycle 1 to 28 and then start again at
                // 1.
                JsonObject v = StandInServer.obj("comcd", "01", "coyr", "2025", "bkcd", "SB", "vono", String.valueOf(100 + vouchers.size()),
                        "trdt", String.format("%02d/06/2024", 1 + i % 28), "trty", "Sale", "refr", "", "rem1", "", "rem2", "", "settled", false);
                JsonArray lines = new JsonArray();
                // The two lines balance: 100.00 debit to the account and 100.00 credit to S001.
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
        // Ten rounds of idling and 50 ms sleeps, about half a second, followed by a final idle so
        // callbacks from late answers also run.
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of discarding it.
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }
}
