package com.altelin.mcs.nil;

import static com.altelin.mcs.nil.TestSupport.row;
import static com.altelin.mcs.nil.TestSupport.rows;
import static com.altelin.mcs.nil.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.SearchActivity;
import com.altelin.mcs.nil.activities.SearchedListActivity;
import com.altelin.mcs.nil.db.DataBaseDAL;
import com.altelin.mcs.nil.db.RecentSearchModel;
import com.altelin.mcs.nil.tabs.AccountTab;
import com.altelin.mcs.nil.tabs.InventoryTab;
import com.altelin.mcs.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Search: accounts and items as typed, recent searches, the account master dialog, the searched ledger. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends TestSupport.SignedInAsAdmin {

    // ---- jobs ----

    @Test
    public void accountFoundShowsItsMasterAndItsLedgerButtonOpensTheLedgerAndSavesItAsRecent() {
        SearchActivity search = fromTab(AccountTab.class);
        // "pat" matches only Patel Garments. Each row reads name then code.
        type(search, "pat");
        TestSupport.waitFor("the accounts", () -> rows(search, R.id.rv_search_list).equals(List.of("Patel Garments D001")));

        // `master` taps the row and waits until the dialog's details have come from the server.
        View dialog = master(search, "Patel Garments");
        assertEquals("D001", text(dialog, R.id.tv_dialog_title_details));
        assertTrue(text(dialog, R.id.tv_dialog_value_address).contains("Ahmedabad Gujarat"));
        // The WhatsApp link shows for the first phone and is gone for the second.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_dialog_whatsapp_phone1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_whatsapp_phone2).getVisibility());

        dialog.findViewById(R.id.btn_account_ledger).performClick();
        // The ledger button starts SearchedListActivity. `ledger` builds it from that intent and
        // waits for all 12 months.
        SearchedListActivity ledger = ledger(shadowOf(search).getNextStartedActivity());
        assertEquals("Patel Garments [D001]", ledger.getmToolbarSearchSubTitle().getText().toString());
        // Read with the opening balance below, April fits 12000.00 + 11000.00 − 6000.00 =
        // 17000.00, the last figure in the row.
        assertEquals("April 11000.00 6000.00 17000.00", rows(ledger, R.id.rv_month_list).get(0));
        assertEquals("12000.00", ledger.getmToolbarSearchOpeningBalance().getText().toString());
        // Opening the ledger stores D001 as a recent account for company 01.
        assertEquals(List.of("D001"), recent("accountSearchTab", "01"));
    }

    @Test
    public void itemFoundOpensItsLedgerAndIsSavedAsRecent() {
        SearchActivity search = fromTab(InventoryTab.class);
        type(search, "YARN");
        // Both yarn items come back in code order, Y001 then Y002.
        TestSupport.waitFor("the items", () -> rows(search, R.id.rv_search_list)
                .equals(List.of("Cotton Yarn 40s Y001", "Polyester Yarn 75D Y002")));

        row(search, R.id.rv_search_list, "Cotton Yarn 40s").performClick();
        SearchedListActivity ledger = ledger(shadowOf(search).getNextStartedActivity());
        assertEquals("Cotton Yarn 40s [Y001]", ledger.getmToolbarSearchSubTitle().getText().toString());
        assertTrue(rows(ledger, R.id.rv_month_list).get(0).startsWith("April 200.00"));
        // An item tap stores Y001 under the inventory tab's recent list.
        assertEquals(List.of("Y001"), recent("inventorySearchTab", "01"));

        // Tapping April's debit cell moves the transactions pager to April. Its page then loads
        // one receipt dated 05/04/2024.
        TestSupport.tapMonthCell(ledger, "April", R.id.tv_month_debit_balance);
        View page = page(ledger, "April");
        TestSupport.waitFor("April's receipts", () -> TestSupport.count(page, R.id.rv_inventory_transaction_list) == 1);
        assertTrue(TestSupport.rows(page, R.id.rv_inventory_transaction_list).get(0).startsWith("05/04/2024"));
    }

    @Test
    public void nothingTypedListsRecentSearchesNewestFirstAndATapOpensTheMaster() {
        // C001 is saved before D001, so newest first puts Patel Garments at the top.
        save("accountSearchTab", "01", "C001", "Mehta Yarn Suppliers");
        save("accountSearchTab", "01", "D001", "Patel Garments");
        SearchActivity search = search("accountSearch", "01");
        assertEquals(List.of("Patel Garments D001", "Mehta Yarn Suppliers C001"), rows(search, R.id.rv_search_list));

        // A recent row opens the same master dialog as a found row, loaded from the server.
        View dialog = master(search, "Mehta Yarn Suppliers");
        assertEquals("C001", text(dialog, R.id.tv_dialog_title_details));
        assertTrue(text(dialog, R.id.tv_dialog_value_address).contains("Surat Gujarat"));
    }

    @Test
    public void monthCellOfTheSearchedLedgerOpensThatMonthsTransactionsAndTheirDetails() {
        // Built by hand with the account-mode extras and account D001, not reached through a
        // search.
        SearchedListActivity ledger = ledger(new Intent(context, SearchedListActivity.class).putExtra("AccountSearchAdapter", true)
                .putExtra("InventorySearchAdapter", false).putExtra("toolbarTitle", "Altelin Textiles")
                .putExtra("toolbarCompanyCode", "01").putExtra("toolbarCompanyYear", "2025")
                .putExtra("accd", "D001").putExtra("ACNAME", "Patel Garments"));
        TestSupport.tapMonthCell(ledger, "October", R.id.tv_month_debit_balance);
        View page = page(ledger, "October");
        TestSupport.waitFor("October's transactions", () -> TestSupport.count(page, R.id.rv_accounts_transaction_list) == 1);
        assertEquals(List.of("02/10/2024 SB/3 Sales A/c 8800.00 Sale"), TestSupport.rows(page, R.id.rv_accounts_transaction_list));
        // After the October tap the opening balance reads 17000.00, not the 12000.00 shown before
        // any month was picked.
        assertEquals("17000.00", ledger.getmToolbarSearchOpeningBalance().getText().toString());

        // Tapping the amount opens a details dialog, whose rows arrive from the server later.
        page.findViewById(R.id.tv_transaction_detail_ruppes).performClick();
        TestSupport.idle();
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestSupport.waitFor("the details", () -> TestSupport.count(details, R.id.rv_transaction_dialog) > 0);
        assertTrue(TestSupport.rows(details, R.id.rv_transaction_dialog).get(0).contains("V.No 3 Date 02/10/2024"));
    }

    @Test
    public void searchWithNoMatchShowsNoData() {
        SearchActivity search = search("accountSearch", "01");
        type(search, "zzq");
        // The no-data view turns visible only after the server has answered, so the test polls for
        // it.
        TestSupport.waitFor("the answer", () -> search.findViewById(R.id.tv_no_search_data_available).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(search, R.id.rv_search_list).size());
    }

    // ---- rules ----

    @Test
    public void resultsComePageByPageUntilTheLastAndANewWordStartsAgain() {
        SearchActivity search = search("accountSearch", "01");
        // "a" matches nine accounts, delivered in more than one page.
        type(search, "a");
        View root = search.getWindow().getDecorView();
        // Waits on the whole window until nine rows exist, which is only after the later page has
        // arrived.
        TestSupport.waitFor("both pages", () -> TestSupport.count(root, R.id.rv_search_list) == 9);
        // Five more `idle` passes give any extra page request time to land. The count and
        // distinctness checks then show that nothing was added twice or beyond the last page.
        for (int i = 0; i < 5; i++) {
            TestSupport.idle();
        }
        List<String> all = rows(search, R.id.rv_search_list);
        assertEquals(9, all.size());
        assertEquals(9, all.stream().distinct().count());
        assertEquals("Cash in Hand H001", all.get(0));

        // A new word replaces the list rather than appending to it, leaving only the bank account.
        type(search, "ban");
        TestSupport.waitFor("the new word", () -> rows(search, R.id.rv_search_list).equals(List.of("State Bank Current A/c B001")));
    }

    @Test
    public void recentSearchesAreKeptPerTabAndCompanyAndCanBeCleared() {
        save("accountSearchTab", "01", "D001", "Patel Garments");
        save("inventorySearchTab", "01", "F001", "Grey Fabric 60in");
        save("accountSearchTab", "02", "D101", "Lake Stores");
        // Each tab and company pair sees only its own saved rows.
        assertEquals(List.of("Grey Fabric 60in F001"), rows(search("inventorySearch", "01"), R.id.rv_search_list));
        assertEquals(List.of("Lake Stores D101"), rows(search("accountSearch", "02"), R.id.rv_search_list));

        SearchActivity search = search("accountSearch", "01");
        assertEquals(List.of("Patel Garments D001"), rows(search, R.id.rv_search_list));
        // Clearing removes only the account tab's rows for company 01. The inventory tab's F001
        // stays stored.
        search.findViewById(R.id.tv_clear_recent_searches).performClick();
        assertEquals(0, rows(search, R.id.rv_search_list).size());
        assertEquals(List.of("F001"), recent("inventorySearchTab", "01"));
    }

    @Test
    public void anItemsRecentSearchOpensItsLedger() {
        save("inventorySearchTab", "01", "F001", "Grey Fabric 60in");
        SearchActivity search = search("inventorySearch", "01");
        row(search, R.id.rv_search_list, "Grey Fabric 60in").performClick();
        // A recent item opens the ledger directly. Its intent carries the item code under "accd"
        // and the inventory flag.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchedListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("F001", next.getStringExtra("accd"));
        assertTrue(next.getBooleanExtra("InventorySearchAdapter", false));
    }

    @Test
    public void anEndedSessionGoesBackToLogin() {
        // A stale token stored before the screen starts makes the first search get the
        // session-expired reply.
        context.getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).edit().putString("jwttoken", "old").commit();
        SearchActivity search = search("accountSearch", "01");
        type(search, "pat");
        TestSupport.waitFor("the answer", () -> search.isFinishing());
        assertEquals(StandInServer.sessionExpired().get("msg").getAsString(), ShadowToast.getTextOfLatestToast());
        // The activity finishes, shows the server's message and starts login.
        assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** The main screen as login starts it for admin → zoom card → the tab's search bar → SearchActivity as it is started. */
    private SearchActivity fromTab(Class<? extends Fragment> tab) {
        // Starts MainActivity through TestSupport, with the extras TestSupport supplies.
        MainActivity main = TestSupport.startMainActivityWithEveryFlag(context);
        main.findViewById(R.id.cv_zoom).performClick();
        TestSupport.idle();
        View bar = null;
        // Walks the child fragments of the fragment in the main container, where the pager's tabs
        // live. `bar` stays null if no tab of the wanted class is found.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container).getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                bar = f.getView().findViewById(R.id.ll_search_layout);
            }
        }
        bar.performClick();
        // The bar's click must start SearchActivity, and that exact intent is then built.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        return start(started);
    }

    /** SearchActivity with the extras a tab's search bar gives it. */
    private SearchActivity search(String tabFlag, String company) {
        // The extras are passed under the key names given here, including "toobarCompanyName",
        // with year 2025.
        return start(new Intent(context, SearchActivity.class).putExtra(tabFlag, true).putExtra("toolbarTitle", "Altelin Textiles")
                .putExtra("toobarCompanyName", "Altelin Textiles").putExtra("toolbarCompanyCode", company)
                .putExtra("toolbarCompanyYear", "2025"));
    }

    private static SearchActivity start(Intent intent) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // `idle` after `setup` lets any recent-search list shown on start appear before callers
        // read the rows.
        TestSupport.idle();
        return activity;
    }

    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
    }

    /** Taps a found or recent account and answers the master dialog once its details came. */
    private static View master(SearchActivity search, String name) {
        row(search, R.id.rv_search_list, name).performClick();
        TestSupport.idle();
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // An empty first-phone field means the master's details have not arrived yet.
        TestSupport.waitFor("the master", () -> !text(content, R.id.tv_dialog_value_phone1).isEmpty());
        return content;
    }

    private static SearchedListActivity ledger(Intent intent) {
        assertEquals(SearchedListActivity.class.getName(), intent.getComponent().getClassName());
        SearchedListActivity activity = Robolectric.buildActivity(SearchedListActivity.class, intent).setup().get();
        // Twelve month rows are the sign that the ledger's data has loaded.
        TestSupport.waitFor("the months", () -> TestSupport.count(activity, R.id.rv_month_list) == 12);
        return activity;
    }

    /** The month's page of the searched ledger's transactions pager. */
    private static View page(SearchedListActivity ledger, String month) {
        // Looks through every fragment's child fragments for the page whose "monthName" argument
        // matches. It fails the test when no such page exists.
        for (Fragment f : ledger.getSupportFragmentManager().getFragments()) {
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (p.getArguments() != null && month.equals(p.getArguments().getString("monthName"))) {
                    return p.getView();
                }
            }
        }
        throw new AssertionError("no page for " + month);
    }

    private void save(String tab, String company, String code, String name) {
        // Stores the row with company name "Altelin Textiles" and year 2025, so only reads with
        // that company code and year find it.
        new DataBaseDAL(context).insertIntoRecentSearch(new RecentSearchModel(code, name), false, "Altelin Textiles", company, "2025", tab);
    }

    private List<String> recent(String tab, String company) {
        DataBaseDAL dal = new DataBaseDAL(context);
        // The DAL is opened before reading and closed after, so each call uses a fresh connection.
        dal.openDB();
        List<String> codes = new ArrayList<>();
        // Only the codes are collected, in the order the DAL returns them.
        for (RecentSearchModel m : dal.getAllRecentSearchedData(tab, company, "2025")) {
            codes.add(m.getCcode());
        }
        dal.closeDB();
        return codes;
    }
}
