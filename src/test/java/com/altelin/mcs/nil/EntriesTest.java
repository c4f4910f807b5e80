/*
 * Drives AddEntriesActivity's book list and its general, payment, receipt, invoice and counter
 * forms under Robolectric against StandInServer, checking both what the screens show and what the
 * server stores. Each test calls start() itself rather than relying on a @Before, and the
 * EntryScreen helpers (view, text, type, search, pick, setDate, error, top) act on the activity
 * returned by entryActivity. openBook and choose follow the path a user takes: tap a book row,
 * then pick from the choice dialog when the book offers one. Stored results are read from the
 * server data through Ledger.accountBalance and TestSupport.lastVoucher and compared with sums of
 * the seeded amounts.
 */
package com.altelin.mcs.nil;

import static com.altelin.mcs.nil.TestSupport.positionOfName;
import static com.altelin.mcs.nil.TestSupport.rowNamed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.fragments.GeneralFormFragment;
import com.altelin.mcs.nil.fragments.InsertingBookListFragment;
import com.altelin.mcs.nil.fragments.InvoiceFormOneFragment;
import com.altelin.mcs.nil.fragments.KontrFragment;
import com.altelin.mcs.nil.fragments.PaymentFormFragment;
import com.altelin.mcs.nil.fragments.ReceiptFormFragment;
import com.altelin.mcs.stub.Ledger;
import com.altelin.mcs.stub.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The entry book list and the general, payment and receipt entries, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest extends TestSupport.SignedInAsAdmin implements TestSupport.EntryScreen {

    /**
     * Set by start() at the top of each test; entryActivity returns it to the EntryScreen helpers.
     */
    private AddEntriesActivity activity;

    @Override
    public AddEntriesActivity entryActivity() {
        return activity;
    }

    @Test
    public void bookListShowsBooksAndFooterTogglesAll() {
        start();
        assertEquals("Books", activity.getSupportActionBar().getTitle());
        RecyclerView books = (RecyclerView) view(R.id.rv_inserting_book_list);
        TestSupport.waitFor("books", () -> books.getAdapter() != null);
        assertEquals("Book", text(R.id.tv_inserting_book_column_name));
        // Cash book: its account's balance (20000 + 6000 - 700); the counter book has no entry yet
        assertEquals("25300.00", TestSupport.text(rowNamed(books, "Cash Book"), R.id.tv_inserting_book_balance));
        // -1 means the counter book is absent from the list until the footer toggle is tapped.
        assertEquals(-1, positionOfName(books, "Counter"));

        view(R.id.iv_inserting_book_footer).performClick();
        TestSupport.waitFor("all books", () -> positionOfName(books, "Counter") >= 0);
        // With the footer toggled, all 6 books are listed, the counter book among them.
        assertEquals(6, books.getAdapter().getItemCount());
    }

    @Test
    public void generalEntryIsSavedAndShowsInTheLedger() {
        start();
        openBook("Journal");
        GeneralFormFragment form = (GeneralFormFragment) top();
        assertEquals("General", activity.getSupportActionBar().getTitle());
        // The book's defaults arrive from the server, so the test waits until the next voucher
        // number, 2, is filled in.
        TestSupport.waitFor("book defaults", () -> text(R.id.et_general_voucher_no).equals("2"));
        assertEquals("JV", text(R.id.et_general_book_code));
        assertEquals("Journal", text(R.id.tv_general_selected_bk));

        search(R.id.et_general_account_code, "mehta", "Mehta Yarn Suppliers");
        assertEquals("C001", text(R.id.et_general_account_code));
        // Selecting an account also shows its current balance, here -47000.00 for C001.
        assertEquals("-47000.00", text(R.id.tv_general_selected_ac_bal));
        pick(R.id.btn_general_ref_two_slash, "YEAR-END");
        assertEquals("YEAR-END", text(R.id.et_general_reference));
        pick(R.id.btn_general_remark_one_slash_two, "Transport charges");
        // setDate takes a zero-based month as Calendar does, so month 6 is July and the field
        // reads "10/07/2024".
        setDate(R.id.et_general_date, 2024, 6, 10);
        assertEquals("10/07/2024", text(R.id.et_general_date));
        type(R.id.et_general_amount, "250");
        // The balance is read before saving so the later check depends only on this entry's 250.
        double before = Ledger.accountBalance(server, "01", "2025", "C001");

        view(R.id.btn_general_save).performClick();
        TestSupport.waitFor("saved", () -> "Saved as voucher no 2 in Journal".equals(ShadowToast.getTextOfLatestToast()));
        // After a save the next voucher number, 3, is fetched and the amount is cleared for
        // another entry.
        TestSupport.waitFor("next number", () -> text(R.id.et_general_voucher_no).equals("3"));
        assertTrue(text(R.id.et_general_amount).isEmpty());
        JsonObject v = TestSupport.lastVoucher(server);
        // The stored voucher's book code, number, date, reference and first remark are joined so
        // one assertion checks them all.
        assertEquals("JV 2 10/07/2024 YEAR-END Transport charges",
                Ledger.str(v, "bkcd") + " " + Ledger.str(v, "vono") + " " + Ledger.str(v, "trdt") + " "
                        + Ledger.str(v, "refr") + " " + Ledger.str(v, "rem1"));
        // Saving the general entry raises C001's balance by exactly its 250.
        assertEquals(before + 250, Ledger.accountBalance(server, "01", "2025", "C001"), 0.001);
        // The same form instance stays on top after saving, so further entries can follow.
        assertEquals(form, top());
    }

    @Test
    public void paymentEntryIsSaved() {
        start();
        openBook("Cash Book");
        // In the receipt/payment choice, index 1 opens a payment and index 0 a receipt.
        choose(1);
        assertTrue(top() instanceof PaymentFormFragment);
        assertEquals("pay", top().getArguments().getString("type"));
        TestSupport.waitFor("book defaults", () -> text(R.id.et_payment_voucher_no).equals("3"));
        // Before any search, the payment form holds the default account E001.
        assertEquals("E001", text(R.id.et_payment_account_code));

        search(R.id.et_payment_account_code, "sha", "Shah Dyeing Works");
        setDate(R.id.et_payment_cheque_date, 2024, 8, 1);
        type(R.id.et_payment_cheque_number, "004512");
        type(R.id.et_payment_payee, "Shah Dyeing Works");
        type(R.id.et_payment_amount, "3000");
        view(R.id.btn_payment_save).performClick();

        TestSupport.waitFor("saved", () -> "Saved as voucher no 3 in Cash Book".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("next number", () -> text(R.id.et_payment_voucher_no).equals("4"));
        // The seeded balance -8000 − 1500 − 18000 = -27500 rises by the 3000 paid, to -24500.
        assertEquals(-8000 - 1500 - 18000 + 3000, Ledger.accountBalance(server, "01", "2025", "C002"), 0.001);
        // H001 starts at 25300, the balance shown on the Cash Book row, and falls by the 3000
        // paid, to 22300.
        assertEquals(25300 - 3000, Ledger.accountBalance(server, "01", "2025", "H001"), 0.001);
    }

    @Test
    public void receiptEntryIsSaved() {
        start();
        openBook("Bank Book");
        choose(0);
        assertTrue(top() instanceof ReceiptFormFragment);
        assertEquals("rece", top().getArguments().getString("type"));
        TestSupport.waitFor("book defaults", () -> text(R.id.et_receipt_voucher_no).equals("2"));

        search(R.id.et_receipt_account_code, "patel", "Patel Garments");
        search(R.id.et_receipt_bank_code, "hdf", "HDFC Bank");
        assertEquals("HDFC", text(R.id.et_receipt_bank_code));
        type(R.id.et_receipt_cheque_number, "778899");
        type(R.id.et_receipt_amount, "5000");
        view(R.id.btn_receipt_save).performClick();

        TestSupport.waitFor("saved", () -> "Saved as voucher no 2 in Bank Book".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("next number", () -> text(R.id.et_receipt_voucher_no).equals("3"));
        // The seeded balance 12000 + 11000 − 6000 + 8800 = 25800 falls by the 5000 received, to
        // 20800.
        assertEquals(12000 + 11000 - 6000 + 8800 - 5000, Ledger.accountBalance(server, "01", "2025", "D001"), 0.001);
    }

    @Test
    public void receiptFormOpenedWithoutNetworkSaysSo() {
        start();
        // With no active network info, the connectivity manager reports no network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openBook("Bank Book");
        choose(0);
        assertTrue(top() instanceof ReceiptFormFragment);
        // The form still opens, and check_internet is shown as a toast.
        assertEquals(context.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachBookTypeOpensItsFormAndAFormCanSwitchBook() {
        start();
        openBook("Sales Book");
        choose(1);
        assertTrue(top() instanceof InvoiceFormOneFragment);
        // assertArgs joins comcd, coyr, bkcd, type and invoice_data; on the Sales Book, choice 1
        // gives type "chl" with invoice_data false.
        assertArgs("01 2025 SB chl false");
        activity.onBackPressed();
        TestSupport.runDueTasks();
        openBook("Purchase Book");
        // only an invoice: no choice offered
        assertTrue(top() instanceof InvoiceFormOneFragment);
        assertArgs("01 2025 PB inv true");
        activity.onBackPressed();
        TestSupport.runDueTasks();

        // The footer toggle is needed first because the counter book is hidden until it is tapped.
        view(R.id.iv_inserting_book_footer).performClick();
        openBook("Counter");
        assertTrue(top() instanceof KontrFragment);
        assertArgs("01 2025 KT counter false");
        activity.onBackPressed();
        TestSupport.runDueTasks();

        openBook("Journal");
        // Changing the book code inside the Journal form to Cash Book brings up that book's
        // receipt/payment choice, and index 0 opens a receipt for CB.
        search(R.id.et_general_book_code, "cash", "Cash Book");
        choose(0);
        TestSupport.runDueTasks();
        assertTrue(top() instanceof ReceiptFormFragment);
        assertArgs("01 2025 CB rece false");
        activity.onBackPressed();
        TestSupport.runDueTasks();
        // the switched-from form is gone: back is the book list
        assertTrue(top() instanceof InsertingBookListFragment);
    }

    @Test
    public void formLeftWhileItsEntryIsSavedDropsTheAnswer() throws Exception {
        start();
        openBook("Journal");
        TestSupport.waitFor("book defaults", () -> text(R.id.et_general_voucher_no).equals("2"));
        search(R.id.et_general_account_code, "mehta", "Mehta Yarn Suppliers");
        type(R.id.et_general_amount, "250");
        // The helper is given the ins/book route, the save tap and the step that leaves the form;
        // an empty list of crashes means leaving the form before the answer arrives does no harm.
        assertEquals(List.of(), TestSupport.crashesOnLeavingBeforeTheAnswer(server, "ins/book",
                () -> view(R.id.btn_general_save).performClick(), () -> {
                    activity.onBackPressed();
                    TestSupport.runDueTasks();
                }));
        assertTrue(top() instanceof InsertingBookListFragment);
    }

    @Test
    public void saveWithAFieldMissingIsRefused() {
        start();
        openBook("Journal");
        TestSupport.waitFor("book defaults", () -> text(R.id.et_general_voucher_no).equals("2"));
        // The stored voucher count before either attempt, compared at the end to show that neither
        // refused save reached the server.
        int count = server.data().getAsJsonArray("vouchers").size();

        view(R.id.btn_general_save).performClick();
        // The book's defaults fill everything but the amount, so only the amount field reports an
        // error and the account field reports none.
        assertEquals(context.getString(R.string.enter_amount), error(R.id.til_general_amount));
        assertNull(error(R.id.til_general_account_code));

        // Clearing the four defaulted fields makes each of them fail its own check, while the
        // amount now passes.
        for (int id : new int[]{R.id.et_general_book_code, R.id.et_general_date, R.id.et_general_voucher_no, R.id.et_general_account_code}) {
            type(id, "");
        }
        type(R.id.et_general_amount, "100");
        view(R.id.btn_general_save).performClick();
        assertEquals(context.getString(R.string.select_book), error(R.id.til_general_book_code));
        assertEquals(context.getString(R.string.select_date), error(R.id.til_general_date));
        assertEquals(context.getString(R.string.select_voucher_no), error(R.id.til_general_voucher_no));
        assertEquals(context.getString(R.string.select_accd), error(R.id.til_general_account_code));
        assertNull(error(R.id.til_general_amount));
        TestSupport.runDueTasks();
        assertEquals(count, server.data().getAsJsonArray("vouchers").size());
    }

    @Test
    public void dateOutsideTheFinancialYearIsRefused() {
        start();
        openBook("Journal");
        TestSupport.waitFor("book defaults", () -> text(R.id.et_general_voucher_no).equals("2"));
        // Month 3 is April, so 02/04/2025 lies after the year's end and the field is cleared with
        // the select_date error; month 2, day 31 gives 31/03/2025, which is kept.
        setDate(R.id.et_general_date, 2025, 3, 2);
        assertEquals("", text(R.id.et_general_date));
        assertEquals(context.getString(R.string.select_date), error(R.id.til_general_date));
        setDate(R.id.et_general_date, 2025, 2, 31);
        assertEquals("31/03/2025", text(R.id.et_general_date));
        activity.onBackPressed();
        TestSupport.runDueTasks();

        openBook("Cash Book");
        choose(1);
        TestSupport.waitFor("book defaults", () -> text(R.id.et_payment_voucher_no).equals("3"));
        // 31/03/2024 lies before the year's start, so the payment form refuses it too.
        setDate(R.id.et_payment_date, 2024, 2, 31);
        assertEquals("", text(R.id.et_payment_date));
        setDate(R.id.et_payment_date, 2025, 2, 31);
        assertEquals("31/03/2025", text(R.id.et_payment_date));

        // The stand-in refuses one that gets past the form
        type(R.id.et_payment_date, "01/04/2025");
        type(R.id.et_payment_amount, "10");
        view(R.id.btn_payment_save).performClick();
        TestSupport.waitFor("refused", () -> "The date is outside the financial year".equals(ShadowToast.getTextOfLatestToast()));
        // The refused save stores nothing, so the voucher number stays 3.
        assertEquals("3", text(R.id.et_payment_voucher_no));
    }

    @Test
    public void anEndedSessionLogsOut() {
        start();
        // This preference is set so the test can later check that logging out removes it.
        context.getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE).edit().putInt("bookListFragment", 1).commit();
        RecyclerView books = (RecyclerView) view(R.id.rv_inserting_book_list);
        TestSupport.waitFor("books", () -> books.getAdapter() != null);
        // a token the stand-in never issued
        context.getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).edit().putString("jwttoken", "stale").commit();
        openBook("Journal");

        // Opening a book with the stale token ends the session, which finishes the activity.
        TestSupport.waitFor("logout", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandInServer.sessionExpired().get("msg").getAsString(), ShadowToast.getTextOfLatestToast());
        // Logging out removes the saved book list tab preference.
        assertFalse(context.getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE).contains("bookListFragment"));
    }

    // ---- helpers ----

    /** Opens the entry screen as the main screen's drawer does, signed in as admin. */
    private void start() {
        activity = TestSupport.startFromTheDrawer(context, AddEntriesActivity.class);
    }

    private void assertArgs(String expected) {
        // Joining all five arguments into one string lets a single assertion show every mismatched
        // argument at once.
        Bundle a = top().getArguments();
        assertEquals(expected, a.getString("comcd") + " " + a.getString("coyr") + " " + a.getString("bkcd") + " "
                + a.getString("type") + " " + a.getBoolean("invoice_data"));
    }

    /** Taps a book in the book list (back on it first if needed). */
    private void openBook(String name) {
        RecyclerView books = (RecyclerView) view(R.id.rv_inserting_book_list);
        // Waits for the row because the book list fills from a server answer; the runDueTasks
        // after the tap lets the next screen or dialog open.
        TestSupport.waitFor(name + " in the book list", () -> positionOfName(books, name) >= 0);
        rowNamed(books, name).performClick();
        TestSupport.runDueTasks();
    }

    /** Picks an entry of the latest choice dialog (receipt/payment, invoice/challan). */
    private void choose(int index) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's item-selected callback directly with a fresh View, as a tap on that
        // entry would, then runs due tasks so the chosen form opens.
        d.onItemSelected(d, new View(context), index, d.getItems().get(index), false);
        TestSupport.runDueTasks();
    }
}
