/*
 * Exercises the counter book of AddEntriesActivity under Robolectric against StandInServer: the
 * list of open tables with their totals, adding and editing item lines on a table's order, placing
 * the order, billing a table, the item search's three-letter threshold, a refused bill and an
 * expired session. setUp starts the activity before every test, and entryActivity hands it to the
 * EntryScreen helpers (view, text, type, top). The private helpers build on each other: openTable
 * goes through openCounter, and pickItem fills a line of the opened order. Checks that depend on a
 * server answer are polled with TestSupport.waitFor.
 */
package com.altelin.mcs.nil;

import static com.altelin.mcs.nil.TestSupport.findRowShowing;
import static com.altelin.mcs.nil.TestSupport.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.fragments.InsertingBookListFragment;
import com.altelin.mcs.nil.fragments.KontrFragment;
import com.altelin.mcs.nil.fragments.KontrFragmentNew;
import com.altelin.mcs.stub.StandInServer;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The counter's open tables, a table's order and its bill, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CounterTest extends TestSupport.SignedInAsAdmin implements TestSupport.EntryScreen {

    /**
     * Replaced by setUp before each test; entryActivity returns it so the shared EntryScreen
     * helpers read this activity's screen.
     */
    private AddEntriesActivity activity;

    @Before
    public void setUp() {
        activity = TestSupport.startFromTheDrawer(context, AddEntriesActivity.class);
    }

    @Override
    public AddEntriesActivity entryActivity() {
        return activity;
    }

    @Test
    public void counterBookShowsItsOpenTablesWithTotals() {
        openCounter();
        assertEquals("Counter", activity.getSupportActionBar().getTitle());
        RecyclerView tables = (RecyclerView) view(R.id.rv_kontr_details);
        assertEquals(2, tables.getAdapter().getItemCount());
        // table 1: 10 x 55 + 2 x 150; table 3 is billed
        assertEquals("850.00", TestSupport.text(rowShowing(tables, R.id.tv_kontr_table_no, "1"), R.id.tv_kontr_detail_rs));
        // Table 2's 400.00 is the same amount that billedTableLeavesTheOpenList expects in its
        // bill message.
        assertEquals("400.00", TestSupport.text(rowShowing(tables, R.id.tv_kontr_table_no, "2"), R.id.tv_kontr_detail_rs));
    }

    @Test
    public void orderForATableAddsToItsTotal() {
        openTable("1");
        RecyclerView items = (RecyclerView) view(R.id.rv_added_items);
        // The table's existing lines are only loaded by this button, so the test waits for its 2
        // rows before adding more.
        view(R.id.btn_counter_tableno_items).performClick();
        TestSupport.waitFor("the table's items", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);

        pickItem("cot", "Cotton Yarn 40s");
        // Picking the item fills its rate of 210.00, and typing quantity 2 gives 2 × 210 = 420,
        // which the amount field shows as "420.0" without the two-decimal format.
        assertEquals("210.00", text(R.id.et_invoice_rate));
        type(R.id.et_invoice_qnty_one, "2");
        assertEquals("420.0", text(R.id.et_invoice_item_amount));
        menu(R.id.action_add_item);
        pickItem("printed", "Printed Fabric 44in");
        type(R.id.et_invoice_qnty_one, "3");
        menu(R.id.action_add_item);
        assertEquals(2, items.getAdapter().getItemCount());

        // change the yarn to 4
        rowShowing(items, R.id.tv_item_code, "Cotton Yarn 40s").performClick();
        assertEquals("2.0", text(R.id.et_invoice_qnty_one));
        type(R.id.et_invoice_qnty_one, "4");
        // action_update_item rewrites the tapped line in place, so the row keeps its name and now
        // shows 4.0.
        menu(R.id.action_update_item);
        assertEquals("4.0", TestSupport.text(rowShowing(items, R.id.tv_item_code, "Cotton Yarn 40s"), R.id.tv_item_quantity));

        view(R.id.btn_counter_place_order).performClick();
        // 1930.00 = 850 already on table 1 + 4 × 210 for the yarn + 240 for three printed fabric
        // (the same three come to 292.5 − 52.5 = 240 in the comma-decimal test).
        TestSupport.waitFor("order placed", () -> "Order placed for table 1, total 1930.00".equals(ShadowToast.getTextOfLatestToast()));
        // After placing, the screen returns to the table list, whose row for table 1 now carries
        // the new total.
        TestSupport.waitFor("back to the tables", () -> top() instanceof KontrFragment && tables() != null);
        assertEquals("1930.00", TestSupport.text(rowShowing(tables(), R.id.tv_kontr_table_no, "1"), R.id.tv_kontr_detail_rs));
    }

    @Test
    public void orderOnACommaDecimalPhoneSendsTheSumOfItsLines() {
        // A one-element array lets the route lambda store the Amount it receives, since a lambda
        // may only capture effectively final locals.
        String[] sent = new String[1];
        // This route replaces the server's answer for ins/book, records book_data's Amount and
        // then answers with success.
        server.route("ins/book", req -> {
            sent[0] = req.body().getAsJsonObject("insdata").getAsJsonObject("book_data").get("Amount").getAsString();
            return StandInServer.obj("auth", true, "ins", true, "msg", "Order placed");
        });
        Locale locale = Locale.getDefault();
        // Germany's locale uses a comma as the decimal separator; the old default is restored in
        // finally so later tests run in their usual locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            openTable("2");
            pickItem("cot", "Cotton Yarn 40s");
            // ".25" is typed from its first key, a lone decimal point
            type(R.id.et_invoice_qnty_one, ".");
            type(R.id.et_invoice_qnty_one, "0.25");
            // 0.25 × 210 = 52.5.
            assertEquals("52.5", text(R.id.et_invoice_item_amount));
            menu(R.id.action_add_item);
            pickItem("printed", "Printed Fabric 44in");
            type(R.id.et_invoice_qnty_one, "3");
            menu(R.id.action_add_item);
            view(R.id.btn_counter_place_order).performClick();
            TestSupport.waitFor("order placed", () -> "Order placed".equals(ShadowToast.getTextOfLatestToast()));
            // 52.5 + 240 for three printed fabric = 292.5, which must reach the server written
            // with a point even under the German locale.
            assertEquals("292.5", sent[0]);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void billedTableLeavesTheOpenList() {
        openCounter();
        // The bill button on table 2's row bills that table and closes its order.
        rowShowing(tables(), R.id.tv_kontr_table_no, "2").findViewById(R.id.tv_kontr_detail_bill).performClick();
        TestSupport.waitFor("bill message", () -> "Bill no 2 for table 2: 400.00".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("back to the books", () -> top() instanceof InsertingBookListFragment);

        // Reopens the counter book directly through selectionDialog, without going back through
        // the book list rows.
        activity.selectionDialog("BKC", "KT", true, false);
        TestSupport.waitFor("tables", () -> tables() != null);
        // Only table 1 is still open once table 2 is billed.
        assertEquals(1, tables().getAdapter().getItemCount());
        rowShowing(tables(), R.id.tv_kontr_table_no, "1");
    }

    @Test
    public void itemSearchSendsNothingUnderThreeLetters() throws InterruptedException {
        openTable("2");
        view(R.id.et_invoice_item_code).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        SearchView search = d.getCustomView().findViewById(R.id.sv_dialog_search);
        RecyclerView list = d.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        search.setQuery("co", false);
        // Sleeping and then running due tasks gives any delayed search a chance to go off, so the
        // hidden progress bar and the missing adapter show that two letters started no search.
        Thread.sleep(300);
        TestSupport.runDueTasks();
        assertEquals(View.GONE, d.getCustomView().findViewById(R.id.pb_code_searching_dialog).getVisibility());
        assertNull(list.getAdapter());

        search.setQuery("cot", false);
        // With a third letter the search runs and finds one matching item.
        TestSupport.waitFor("results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void refusedBillShowsItsMessageAndAnEndedSessionLogsOut() {
        openTable("1");
        ((EditText) view(R.id.et_invoice_form_two_ref)).setText("9");
        view(R.id.btn_counter_print_bill).performClick();
        TestSupport.waitFor("refusal", () -> "Table 9 has no open order".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top() instanceof KontrFragmentNew);

        // From here every bill request is answered as an expired session.
        server.route("ins/bill", req -> StandInServer.sessionExpired());
        activity.onBackPressed();
        TestSupport.waitFor("tables", () -> tables() != null);
        rowShowing(tables(), R.id.tv_kontr_table_no, "1").findViewById(R.id.tv_kontr_detail_bill).performClick();
        TestSupport.waitFor("session end", () -> "Session expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        // An expired session ends by starting LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the counter book from the book list, as a tap on its row does. */
    private void openCounter() {
        // The counter book only appears in the list after the footer toggle, as EntriesTest's book
        // list test shows, so the footer is tapped before looking for it.
        RecyclerView books = (RecyclerView) view(R.id.rv_inserting_book_list);
        TestSupport.waitFor("books", () -> books.getAdapter() != null);
        view(R.id.iv_inserting_book_footer).performClick();
        TestSupport.waitFor("counter book", () -> findRowShowing(books, R.id.tv_inserting_book_name, "Counter") != null);
        findRowShowing(books, R.id.tv_inserting_book_name, "Counter").performClick();
        TestSupport.waitFor("tables", () -> tables() != null);
    }

    /** Opens a table's order by tapping its amount. */
    private void openTable(String table) {
        openCounter();
        // Tapping a table's amount, not its bill button, opens KontrFragmentNew with that table's
        // number in the reference field.
        rowShowing(tables(), R.id.tv_kontr_table_no, table).findViewById(R.id.tv_kontr_detail_rs).performClick();
        // Running due tasks lets the fragment change finish before top() is checked.
        TestSupport.runDueTasks();
        assertTrue(top() instanceof KontrFragmentNew);
        assertEquals(table, text(R.id.et_invoice_form_two_ref));
    }

    private void pickItem(String query, String name) {
        // Opens the item-code search dialog, types the query, waits for the named result to appear
        // and taps it; running due tasks afterwards lets the selection reach the form's fields.
        view(R.id.et_invoice_item_code).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SearchView) d.getCustomView().findViewById(R.id.sv_dialog_search)).setQuery(query, false);
        RecyclerView list = d.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        TestSupport.waitFor(name, () -> findRowShowing(list, R.id.tv_code_searching_book_name, name) != null);
        findRowShowing(list, R.id.tv_code_searching_book_name, name).performClick();
        TestSupport.runDueTasks();
    }

    private void menu(int id) {
        // Clicks the toolbar menu item through the activity's shadow, then runs due tasks so the
        // form reacts before the next check.
        shadowOf(activity).clickMenuItem(id);
        TestSupport.runDueTasks();
    }

    private RecyclerView tables() {
        // Gives null unless a KontrFragment is on top and its list has an adapter, so it can serve
        // directly as a waitFor condition for a loaded table list.
        RecyclerView tables = top() instanceof KontrFragment ? (RecyclerView) view(R.id.rv_kontr_details) : null;
        return tables != null && tables.getAdapter() != null ? tables : null;
    }
}
