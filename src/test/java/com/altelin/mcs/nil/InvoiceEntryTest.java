/*
 * Drives the invoice entry screen under Robolectric from choosing a book to a saved voucher.
 * startForm opens AddEntriesActivity, taps a book and answers the invoice or challan dialog. Each
 * test then moves through form one (header), form two (item lines) and form three (totals and
 * save), clicking continue and running due tasks between steps. Fields are read and typed through
 * the EntryScreen helpers, which look views up in the activity that entryActivity returns. Results
 * are checked on screen and on the server object, whose balances, item stock and last voucher are
 * read through Ledger and TestSupport.
 */
package com.altelin.mcs.nil;

import static com.altelin.mcs.nil.TestSupport.positionOfName;
import static com.altelin.mcs.nil.TestSupport.rowNamed;
import static com.altelin.mcs.nil.TestSupport.runDueTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.fragments.InvoiceFormOneFragment;
import com.altelin.mcs.nil.fragments.InvoiceFormThreeFragment;
import com.altelin.mcs.nil.fragments.InvoiceFormTwoFragment;
import com.altelin.mcs.stub.EntryPaths;
import com.altelin.mcs.stub.Ledger;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Invoice and challan entry (forms one, two and three), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceEntryTest extends TestSupport.SignedInAsAdmin implements TestSupport.EntryScreen {

    /**
     * Set by startForm, which every test calls first; until then entryActivity returns null.
     */
    private AddEntriesActivity activity;
    /** The date the stand-in proposes for the book's next entry. */
    private String trdt;

    /**
     * Hands the EntryScreen helpers (text, type, view, pick, search) the activity to find views
     * in.
     */
    @Override
    public AddEntriesActivity entryActivity() {
        return activity;
    }

    @Test
    public void invoiceIsEnteredAndSaved() {
        startForm("Sales Book", 0);
        // The book's defaults arrive after a server round trip, so the test waits for the proposed
        // voucher number before reading any field.
        TestSupport.waitFor("book defaults", () -> text(R.id.et_invoice_voucher_no).equals("4"));
        assertEquals("Invoice", activity.getSupportActionBar().getTitle());
        // texts joins the eleven fields with single spaces, so one string checks the whole header
        // the book fills in, including the balance shown with two decimals.
        assertEquals("Sales Book " + trdt + " D001 Patel Garments 25800.00 D002 Rao Fabrics BR01 Desai Brokers CR2 Mill",
                texts(R.id.tv_selected_book_name, R.id.et_invoice_date, R.id.et_invoice_account_code, R.id.tv_invoice_selected_account,
                        R.id.tv_invoice_selected_account_balance, R.id.et_invoice_delivery_code, R.id.tv_invoice_selected_delivery_name,
                        R.id.et_invoice_broker_code, R.id.tv_invoice_selected_broker_name, R.id.et_invoice_column_row_code,
                        R.id.tv_invoice_selected_crcode_name));
        // With 30 due days the due date is trdt plus 30 days, built by plusDays in the same
        // dd/MM/yyyy form.
        assertEquals("30 " + plusDays(30), texts(R.id.et_invoice_due_days, R.id.et_invoice_due_date));
        // Changing the due days recomputes the due date from trdt at once: 10 gives trdt plus 10
        // days.
        type(R.id.et_invoice_due_days, "10");
        assertEquals(plusDays(10), text(R.id.et_invoice_due_date));
        // The value picked here is the one the saved voucher carries in refr.
        pick(R.id.btn_invoice_one_slash, "PO-311");
        // Continue swaps fragments only after posted tasks run, hence runDueTasks before checking
        // the top fragment.
        view(R.id.btn_invoice_form_one_continue).performClick();
        runDueTasks();

        assertTrue(top() instanceof InvoiceFormTwoFragment);
        // Form two repeats the form one header: book code, date, voucher number 4 and the account.
        assertEquals("SB " + trdt + " 4 D001", texts(R.id.tv_sel_bk_code, R.id.tv_sel_date, R.id.tv_sel_vo_no, R.id.tv_sel_accd));
        // 10 units of grey fabric come to 550.0, so its rate is 55.0.
        line("grey", "Grey Fabric 60in", "10", "550.0");
        assertEquals("LOT-7", pickItemId(R.id.btn_invoice_itemid_one_slash));
        // The add-item action moves the line on the form into the list; after two adds the list
        // holds two rows.
        menu(R.id.action_add_item);
        line("cotton", "Cotton Yarn 40s", "2", "420.0");
        menu(R.id.action_add_item);
        RecyclerView lines = (RecyclerView) view(R.id.rv_added_items);
        assertEquals(2, lines.getAdapter().getItemCount());

        // Tapping a row loads it back into the form: F001 with quantity 10.0 and rate 55.0.
        rowNamed(lines, "F001").performClick();
        assertEquals("F001 10.0 55.0", texts(R.id.et_invoice_item_code, R.id.et_invoice_qnty_one, R.id.et_invoice_rate));
        // A lone dot is not a number; the amount falls to 0.0 rather than failing.
        type(R.id.et_invoice_qnty_one, ".");
        assertEquals("0.0", text(R.id.et_invoice_item_amount));
        // 12 at rate 55.0 gives 660.0, which the update-item action then writes over the F001 row.
        type(R.id.et_invoice_qnty_one, "12");
        assertEquals("660.0", text(R.id.et_invoice_item_amount));
        menu(R.id.action_update_item);
        // Removing the cotton row asks for confirmation; the positive button confirms it, and the
        // looper is idled a second so the removal lands before the count.
        rowNamed(lines, "Y001").findViewById(R.id.tv_item_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, lines.getAdapter().getItemCount());
        // This line is left on the form, not added with the menu, yet continuing still takes it:
        // the total below is 660.0 + 450.0 = 1110.0.
        line("polyester", "Polyester Yarn 75D", "3", "450.0");
        view(R.id.btn_invoice_form_two_continue).performClick();
        runDueTasks();

        assertTrue(top() instanceof InvoiceFormThreeFragment);
        assertEquals("1110.0", text(R.id.et_invoice_total_of_item_amount));
        // The balance is read just before saving, so the later check depends only on this
        // voucher's total.
        double party = Ledger.accountBalance(server, "01", "2025", "D001");
        view(R.id.btn_invoice_form_three_save).performClick();
        // Saving is asynchronous; the toast naming voucher 4 and the book marks the end of the
        // round trip.
        TestSupport.waitFor("saved", () -> "Saved as voucher no 4 in Sales Book".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject v = TestSupport.lastVoucher(server);
        // The voucher's type, its date equal to trdt, and the PO-311 reference picked on form one.
        assertEquals("Invoice " + trdt + " PO-311", Ledger.str(v, "trty") + " " + Ledger.str(v, "trdt") + " " + Ledger.str(v, "refr"));
        // An invoice raises the party's balance by its total, 1110.
        assertEquals(party + 1110, Ledger.accountBalance(server, "01", "2025", "D001"), 0.001);
        // Only the last term comes from this invoice: 12, the edited F001 quantity, not the 10
        // first typed.
        assertEquals(1000 - 200 - 100 - 160 - 12, Ledger.itemStock(server, "01", "2025", "F001"), 0.001);
        // The 3 from the polyester line comes off Y002; the removed cotton line takes nothing.
        assertEquals(300 - 40 - 3, Ledger.itemStock(server, "01", "2025", "Y002"), 0.001);

        // A fresh first form for the next invoice
        runDueTasks();
        // After a save the activity returns to a new form one with the next voucher number, an
        // empty item list and a single back stack entry.
        assertTrue(top() instanceof InvoiceFormOneFragment);
        TestSupport.waitFor("next number", () -> text(R.id.et_invoice_voucher_no).equals("5"));
        assertTrue(activity.getFormItemsArrayList().isEmpty());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void challanIsEnteredAndSaved() {
        startForm("Sales Book", 1);
        // A challan fills its own date field with trdt, while the invoice date, voucher number and
        // due fields are hidden.
        TestSupport.waitFor("book defaults", () -> text(R.id.et_invoice_challan_date).equals(trdt));
        assertEquals("Challan", activity.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.til_invoice_date, R.id.til_invoice_voucher_no, R.id.et_invoice_due_days, R.id.et_invoice_due_date}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        // Only the challan number is typed; the other header fields keep the book's defaults.
        type(R.id.et_invoice_challan_no, "C-17");
        view(R.id.btn_invoice_form_one_continue).performClick();
        runDueTasks();

        // 5 units at rate 55.0 give 275.0.
        line("grey", "Grey Fabric 60in", "5", "275.0");
        view(R.id.btn_invoice_form_two_continue).performClick();
        runDueTasks();
        assertEquals("275.0", text(R.id.et_invoice_total_of_item_amount));
        double party = Ledger.accountBalance(server, "01", "2025", "D001");
        view(R.id.btn_invoice_form_three_save).performClick();
        TestSupport.waitFor("saved", () -> "Saved as voucher no 4 in Sales Book".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject v = TestSupport.lastVoucher(server);
        // A challan is saved under its own type with an empty lines array.
        assertEquals("Challan " + trdt + " 0", Ledger.str(v, "trty") + " " + Ledger.str(v, "trdt") + " " + v.getAsJsonArray("lines").size());
        // The party balance does not move for a challan, yet the 5 units still come off F001's
        // stock.
        assertEquals(party, Ledger.accountBalance(server, "01", "2025", "D001"), 0.001);
        assertEquals(1000 - 200 - 100 - 160 - 5, Ledger.itemStock(server, "01", "2025", "F001"), 0.001);
        runDueTasks();
        assertTrue(top() instanceof InvoiceFormOneFragment);
        // The fresh form one is given false for invoice_data in its arguments.
        assertFalse(top().getArguments().getBoolean("invoice_data"));
    }

    @Test
    public void invoiceAndChallanDatesTakeTheFirstAndLastDayOfTheYear() {
        startForm("Sales Book", 0);
        TestSupport.waitFor("book defaults", () -> text(R.id.et_invoice_voucher_no).equals("4"));
        // Each field's first and second pick: the year runs from 1 April 2024 to 31 March 2025
        setDate(R.id.et_invoice_date, 2024, 3, 1);
        assertEquals("01/04/2024", text(R.id.et_invoice_date));
        setDate(R.id.et_invoice_date, 2025, 2, 31);
        assertEquals("31/03/2025", text(R.id.et_invoice_date));
        // Both ends of the year leave the invoice date free of errors.
        assertNull(error(R.id.til_invoice_date));
        // The challan date is held to the same bounds, set here in the opposite order.
        setDate(R.id.et_invoice_challan_date, 2025, 2, 31);
        assertEquals("31/03/2025", text(R.id.et_invoice_challan_date));
        setDate(R.id.et_invoice_challan_date, 2024, 3, 1);
        assertEquals("01/04/2024", text(R.id.et_invoice_challan_date));
        // 1 April 2025 is one day past the year: the field is emptied and its layout shows the
        // select_date error.
        setDate(R.id.et_invoice_challan_date, 2025, 3, 1);
        assertEquals("", text(R.id.et_invoice_challan_date));
        assertEquals(context.getString(R.string.select_date), error(R.id.til_invoice_challan_date));
    }

    @Test
    public void continueWithoutTheNeededFieldsIsRefused() {
        startForm("Sales Book", 0);
        TestSupport.waitFor("book defaults", () -> text(R.id.et_invoice_voucher_no).equals("4"));
        // Clearing these four fields makes form one refuse to continue, each layout showing its
        // own error string.
        for (int id : new int[]{R.id.et_invoice_book_code, R.id.et_invoice_date, R.id.et_invoice_voucher_no, R.id.et_invoice_account_code}) {
            type(id, "");
        }
        view(R.id.btn_invoice_form_one_continue).performClick();
        runDueTasks();
        assertTrue(top() instanceof InvoiceFormOneFragment);
        assertEquals(context.getString(R.string.select_book), error(R.id.til_invoice_book_code));
        assertEquals(context.getString(R.string.select_date), error(R.id.til_invoice_date));
        assertEquals(context.getString(R.string.select_voucher_no), error(R.id.til_invoice_voucher_no));
        assertEquals(context.getString(R.string.select_accd), error(R.id.til_invoice_account_code));

        type(R.id.et_invoice_book_code, "SB");
        type(R.id.et_invoice_date, trdt);
        type(R.id.et_invoice_voucher_no, "4");
        // An account code other than the proposed one is enough to pass form one.
        type(R.id.et_invoice_account_code, "D003");
        view(R.id.btn_invoice_form_one_continue).performClick();
        runDueTasks();
        assertTrue(top() instanceof InvoiceFormTwoFragment);
        // No line: refused, twice, until a valid one is there
        for (int i = 0; i < 2; i++) {
            // With no line, both the item code and amount layouts are marked, and the refusal
            // repeats on a second try.
            view(R.id.btn_invoice_form_two_continue).performClick();
            runDueTasks();
            assertTrue(top() instanceof InvoiceFormTwoFragment);
            assertEquals(context.getString(R.string.select_item_code), error(R.id.til_invoice_item_code));
            assertEquals(context.getString(R.string.enter_amount), error(R.id.til_invoice_item_amount));
        }
        // 1 unit at 55.0 is a valid line, so form two now moves on to form three.
        line("grey", "Grey Fabric 60in", "1", "55.0");
        view(R.id.btn_invoice_form_two_continue).performClick();
        runDueTasks();
        assertTrue(top() instanceof InvoiceFormThreeFragment);
    }

    @Test
    public void amountFollowsRateAndQuantityOfTheUnitOfMeasure() {
        startForm("Sales Book", 0);
        TestSupport.waitFor("book defaults", () -> text(R.id.et_invoice_voucher_no).equals("4"));
        // Form one is left as the book filled it.
        view(R.id.btn_invoice_form_one_continue).performClick();
        runDueTasks();
        // Grey fabric: metres (unit 1, its unit of measure) and pieces
        line("grey", "Grey Fabric 60in", "2.5", "137.5");
        // Grey fabric shows units MTR and PCS and a balance of 540.00, which is 1000 - 200 - 100 -
        // 160 in the F001 stock checks; it has no third unit, so quantity three is hidden.
        assertEquals("MTR PCS 540.00", texts(R.id.tv_invoice_unit_one, R.id.tv_invoice_unit_two, R.id.tv_invoice_item_balance));
        assertEquals(View.GONE, view(R.id.til_invoice_qnty_three).getVisibility());
        // Quantity two does not enter the amount: it stays 2.5 × 55.0 = 137.5.
        type(R.id.et_invoice_qnty_two, "7");
        assertEquals("137.5", text(R.id.et_invoice_item_amount));
        // 2.5 × 60.333 = 150.8325, shown rounded to 150.83.
        type(R.id.et_invoice_rate, "60.333");
        assertEquals("150.83", text(R.id.et_invoice_item_amount));
        // Typing the amount derives the rate back: 200 / 2.5 = 80.0.
        type(R.id.et_invoice_item_amount, "200");
        assertEquals("80.0", text(R.id.et_invoice_rate));
        // With quantity one empty the amount is 0.0.
        type(R.id.et_invoice_qnty_one, "");
        assertEquals("0.0", text(R.id.et_invoice_item_amount));
    }

    @Test
    public void schemeBookDiscountsAndTotals() {
        // -1 skips the dialog: this book opens form one without an invoice or challan choice.
        startForm("Purchase Book", -1);
        TestSupport.waitFor("book defaults", () -> text(R.id.et_invoice_voucher_no).equals("3"));
        view(R.id.btn_invoice_form_one_continue).performClick();
        runDueTasks();
        // The book's scheme item starts the form, with the discount rows
        assertEquals("Y001 Cotton Yarn 40s", texts(R.id.et_invoice_item_code, R.id.tv_invoice_item_name));
        assertEquals(View.VISIBLE, view(R.id.discount_layout).getVisibility());
        // The first id listed, CONE-40, is the one later saved on the voucher's first item.
        assertEquals("CONE-40", pickItemId(R.id.btn_invoice_itemid_two_slash));
        // Rate 205.0 and quantity 10 give 2050.0.
        assertEquals("205.0", text(R.id.et_invoice_rate));
        type(R.id.et_invoice_qnty_one, "10");
        assertEquals("2050.0", text(R.id.et_invoice_item_amount));
        // A 10% discount takes 205.0 off 2050.0, leaving 1845.0.
        type(R.id.et_invoice_discount_rate, "10");
        assertEquals("205.0 1845.0", texts(R.id.et_invoice_discount_amount, R.id.et_invoice_item_amount));
        // The 2% cash discount is taken from the discounted 1845.0: 36.9, leaving 1808.1.
        type(R.id.et_invoice_cashdiscount_rate, "2");
        assertEquals("36.9 1808.1", texts(R.id.et_invoice_cashdiscount_amount, R.id.et_invoice_item_amount));
        // typed on to 20, the cash discount still applies once, to the discounted amount
        type(R.id.et_invoice_cashdiscount_rate, "20");
        // 20% of 1845.0 is 369.0, leaving 1476.0; the earlier 2% is not stacked on top.
        assertEquals("369.0 1476.0", texts(R.id.et_invoice_cashdiscount_amount, R.id.et_invoice_item_amount));
        type(R.id.et_invoice_cashdiscount_rate, "2");
        // With the discount cleared the cash discount is taken from the full 2050.0: 2% is 41.0,
        // leaving 2009.0.
        type(R.id.et_invoice_discount_rate, "");
        assertEquals("41.0 2009.0", texts(R.id.et_invoice_cashdiscount_amount, R.id.et_invoice_item_amount));
        // Restoring 10% brings the line back to 1808.1 before it is added.
        type(R.id.et_invoice_discount_rate, "10");
        menu(R.id.action_add_item);
        // 1.5 units of dye give 1350.0, a rate of 900.0.
        line("dye", "Reactive Dye Blue", "1.5", "1350.0");
        view(R.id.btn_invoice_form_two_continue).performClick();
        runDueTasks();

        // The expected text comes from the same double sum, 1808.1 + 1350.0, so it matches however
        // that sum prints.
        assertEquals(String.valueOf(1808.1 + 1350.0), text(R.id.et_invoice_total_of_item_amount));
        double supplier = Ledger.accountBalance(server, "01", "2025", "C002");
        view(R.id.btn_invoice_form_three_save).performClick();
        TestSupport.waitFor("saved", () -> "Saved as voucher no 3 in Purchase Book".equals(ShadowToast.getTextOfLatestToast()));
        // A purchase lowers the supplier's balance by the full 3158.1.
        assertEquals(supplier - 3158.1, Ledger.accountBalance(server, "01", "2025", "C002"), 0.001);
        // The 10 units bought are added to Y001's stock.
        assertEquals(500 + 200 + 10, Ledger.itemStock(server, "01", "2025", "Y001"), 0.001);
        assertEquals("CONE-40", Ledger.str(TestSupport.lastVoucher(server).getAsJsonArray("items").get(0).getAsJsonObject(), "itemid"));
    }

    @Test
    public void saveRefusedByTheServerStaysOnFormThree() {
        startForm("Sales Book", 0);
        TestSupport.waitFor("book defaults", () -> text(R.id.et_invoice_voucher_no).equals("4"));
        // Voucher number 2 is already taken in this book, so the save is refused.
        type(R.id.et_invoice_voucher_no, "2");
        view(R.id.btn_invoice_form_one_continue).performClick();
        runDueTasks();
        line("grey", "Grey Fabric 60in", "1", "55.0");
        view(R.id.btn_invoice_form_two_continue).performClick();
        runDueTasks();
        // The voucher count before saving, to show that the refusal stored nothing.
        int count = server.data().getAsJsonArray("vouchers").size();
        view(R.id.btn_invoice_form_three_save).performClick();

        // The server's refusal text is shown, and the bookNotInserted message as well.
        TestSupport.waitFor("refused", () -> "Voucher no 2 already exists in Sales Book".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.bookNotInserted)));
        // The screen stays on form three with save enabled and its one item kept, so the entry can
        // be retried.
        assertTrue(top() instanceof InvoiceFormThreeFragment);
        assertTrue(view(R.id.btn_invoice_form_three_save).isEnabled());
        assertEquals(count, server.data().getAsJsonArray("vouchers").size());
        assertEquals(1, activity.getFormItemsArrayList().size());
    }

    // ---- helpers ----

    /** Opens the entry screen as the main screen does, taps a book and picks invoice (0) or challan (1); -1: no choice. */
    private void startForm(String book, int choice) {
        // trdt comes from the book defaults for this book, found by name under the same "01" and
        // "2025" keys the Ledger checks use.
        activity = TestSupport.startFromTheDrawer(context, AddEntriesActivity.class);
        trdt = Ledger.str(EntryPaths.bookDefaults(server, "01", "2025", Ledger.find(server, "books", "01", "bkname", book)), "trdt");
        RecyclerView books = (RecyclerView) view(R.id.rv_inserting_book_list);
        // The book list loads asynchronously, so the row is tapped only once it is listed.
        TestSupport.waitFor(book + " listed", () -> positionOfName(books, book) >= 0);
        rowNamed(books, book).performClick();
        runDueTasks();
        if (choice >= 0) {
            // The choice dialog is answered by calling onItemSelected directly with the index and
            // its item text.
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            d.onItemSelected(d, new View(context), choice, d.getItems().get(choice), false);
            runDueTasks();
        }
        assertTrue(top() instanceof InvoiceFormOneFragment);
    }

    /** Searches an item on form two, picks it, waits for its rate and types the unit-one quantity. */
    private void line(String query, String item, String qty, String amount) {
        search(R.id.et_invoice_item_code, query, item);
        // The rate fills in after the item lookup; the wait ends on a rate that is neither empty
        // nor 0.0, so the typed quantity is priced with the real rate.
        TestSupport.waitFor(item + "'s rate", () -> !text(R.id.et_invoice_rate).isEmpty() && !text(R.id.et_invoice_rate).equals("0.0"));
        type(R.id.et_invoice_qnty_one, qty);
        // Every line a test adds has its quantity × rate amount checked here.
        assertEquals(amount, text(R.id.et_invoice_item_amount));
    }

    /** Picks the first item id that a "/" (account and item) or "//" (item) button lists. */
    private String pickItemId(int buttonId) {
        view(buttonId).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The id list fills asynchronously; layOutWholeList makes sure a view holder exists for
        // position 0 before it is clicked.
        RecyclerView list = d.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        TestSupport.waitFor("item ids", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        TestSupport.layOutWholeList(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        runDueTasks();
        // The picked id is read back from the item id field, not from the list row.
        return text(R.id.et_invoice_item_id);
    }

    private void menu(int id) {
        // Due tasks run before the click so pending field updates land first, and after it so the
        // menu action's work is finished.
        runDueTasks();
        shadowOf(activity).clickMenuItem(id);
        runDueTasks();
    }

    private String texts(int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // The separator test looks at the builder, so if the first texts are empty the next
            // one gets no leading space.
            b.append(b.length() == 0 ? "" : " ").append(text(id));
        }
        return b.toString();
    }

    private String plusDays(int days) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // Adds whole days of 86,400,000 ms each to trdt parsed as dd/MM/yyyy; an unparsable
            // trdt fails the test through AssertionError.
            return f.format(new Date(f.parse(trdt).getTime() + days * 86400000L));
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }
}
