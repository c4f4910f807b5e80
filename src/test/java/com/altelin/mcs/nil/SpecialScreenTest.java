/*
 * Robolectric tests that drive SpecialScreenActivity against a StandInServer, which the
 * SignedInAsAdmin base starts and signs in as admin before each test. Each test first calls
 * start(), directly or through openBook, which waits until the book list has an adapter; tapping a
 * row then puts a voucher form on top of the entry container. The activity field is shared by all
 * the EntryScreen defaults through entryActivity(), so start() must run before top(), view(),
 * text() or type(). Saves are checked three ways: by the latest toast, by the form reloading with
 * the next voucher number, and by the server's own data (Ledger balances and the vouchers array).
 */
package com.altelin.mcs.nil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.activities.SpecialScreenActivity;
import com.altelin.mcs.nil.fragments.SpecialSPLFragment;
import com.altelin.mcs.nil.fragments.SpecialSPLLPGTSFragment;
import com.altelin.mcs.stub.Ledger;
import com.altelin.mcs.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The special book list and the special voucher forms, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpecialScreenTest extends TestSupport.SignedInAsAdmin implements TestSupport.EntryScreen {

    /**
     * Null until start() runs; openBook tests it so that a test which already started the screen
     * does not start a second activity.
     */
    private SpecialScreenActivity activity;

    @Override
    public SpecialScreenActivity entryActivity() {
        return activity;
    }

    @Test
    public void specialBooksAreListedAndTheFooterTogglesAll() {
        start();
        assertEquals("Special books", activity.getSupportActionBar().getTitle());
        RecyclerView books = books();
        // all=0: only the book with a balance (its account, sales: -(11000 + 16000 + 8800))
        assertEquals(1, books.getAdapter().getItemCount());
        assertEquals("-35800.00", TestSupport.text(TestSupport.rowShowing(books, R.id.tv_inserting_book_name, "LPG Cylinder Sales"), R.id.tv_inserting_book_balance));
        // The footer switches the list to every book, which reloads it from the server off the
        // main thread, so the test polls until the second book appears instead of reading the
        // count at once.
        view(R.id.iv_inserting_book_footer).performClick();
        TestSupport.waitFor("all books", () -> TestSupport.findRowShowing(books(), R.id.tv_inserting_book_name, "LPG Transport") != null);
        assertEquals(2, books().getAdapter().getItemCount());
    }

    @Test
    public void splVoucherIsSavedAndTheFormReloads() {
        openBook("LPG Cylinder Sales");
        assertTrue(top() instanceof SpecialSPLFragment);
        // args() joins the four arguments the form fragment received from the tapped row: company,
        // year, book code and type.
        assertEquals("01 2025 LP SPLSJCOR", args());
        // The voucher number arrives from the server, so it reading 1 shows the form has finished
        // loading.
        TestSupport.waitFor("form", () -> text(R.id.et_ss_voucher_no).equals("1"));
        assertEquals("LPG Cylinder Sales 01/04/2024 D002 Rao Fabrics DOM14 FTL05", text(R.id.tv_ss_selected_bk) + " "
                + text(R.id.tv_ss_selected_day) + " " + text(R.id.et_ss_account_code) + " " + text(R.id.tv_ss_selected_ac)
                + " " + text(R.id.tv_ss_item1) + " " + text(R.id.tv_ss_item6));
        type(R.id.et_ss_contact_no, "9876543210");
        type(R.id.et_ss_contact_name, "Ravi");
        type(R.id.et_ss_item1trip1, "2");
        type(R.id.et_ss_item3trip2, "1");
        // The amount is recomputed as the trip fields change, before any save, from the two trip
        // entries typed above.
        assertEquals("3500.0", text(R.id.et_ss_amount));

        view(R.id.btn_ss_save).performClick();
        TestSupport.waitFor("saved", () -> "Saved as voucher no 1 in LPG Cylinder Sales, amount 3500.00".equals(ShadowToast.getTextOfLatestToast()));
        // After a save the form reloads for the next voucher, so the number moves to 2 and the
        // amount field is emptied.
        TestSupport.waitFor("next voucher", () -> text(R.id.et_ss_voucher_no).equals("2"));
        assertEquals("", text(R.id.et_ss_amount));
        // the party's ledger: debited 2 x 900 + 1 x 1700
        assertEquals(3500, Ledger.accountBalance(server, "01", "2025", "D002"), 0.001);
    }

    @Test
    public void splFormLeftWhileItsVoucherIsSavedDropsTheAnswer() throws Exception {
        openBook("LPG Cylinder Sales");
        TestSupport.waitFor("form", () -> text(R.id.et_ss_voucher_no).equals("1"));
        type(R.id.et_ss_contact_no, "9876543210");
        type(R.id.et_ss_contact_name, "Ravi");
        type(R.id.et_ss_item1trip1, "2");
        // The save sends ins/splbook; once the server has the request, back is pressed and due
        // tasks run, and only then does the server answer with an error; an empty list means the
        // form dropped the answer without throwing.
        assertEquals(List.of(), TestSupport.crashesOnLeavingBeforeTheAnswer(server, "ins/splbook",
                () -> view(R.id.btn_ss_save).performClick(), () -> {
                    activity.onBackPressed();
                    TestSupport.runDueTasks();
                }));
        // books() reads the list through the top fragment, so a non-null result shows the book
        // list is on top again.
        assertTrue(books() != null);
    }

    @Test
    public void lpgtsVoucherIsSaved() {
        start();
        // LPG Transport has no balance, so it is listed only after the footer switches to all
        // books (the first test shows one book before).
        view(R.id.iv_inserting_book_footer).performClick();
        openBook("LPG Transport");
        assertTrue(top() instanceof SpecialSPLLPGTSFragment);
        assertEquals("01 2025 LT SPLLPGTS", args());
        TestSupport.waitFor("form", () -> text(R.id.et_ss_voucher_no).equals("1"));
        assertEquals("D003 COM47", text(R.id.et_ss_account_code) + " " + text(R.id.tv_ss_item4));
        type(R.id.et_ss_item4trip1, "3");
        assertEquals("180.0", text(R.id.et_ss_amount));
        // D003 may already carry a balance, so the test asserts only the 180 the save adds to it.
        double before = Ledger.accountBalance(server, "01", "2025", "D003");

        view(R.id.btn_ss_save).performClick();
        TestSupport.waitFor("saved", () -> "Saved as voucher no 1 in LPG Transport, amount 180.00".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("next voucher", () -> text(R.id.et_ss_voucher_no).equals("2"));
        assertEquals(before + 180, Ledger.accountBalance(server, "01", "2025", "D003"), 0.001);
    }

    @Test
    public void lpgtsTripTypedAfterAPointOrIntoAClearedFieldCountsWhatIsTyped() {
        // A one-element array lets the route lambda write the count; -1 remains if the route is
        // never called.
        int[] trips = {-1};
        // Replaces the save route to count the item lines in the request body and reply with
        // success and the message "Saved", which is the toast waited for below.
        server.route("ins/splbook", req -> {
            trips[0] = req.body().getAsJsonObject("insdata").getAsJsonArray("item_data").size();
            return StandInServer.obj("auth", true, "ins", true, "msg", "Saved");
        });
        start();
        view(R.id.iv_inserting_book_footer).performClick();
        openBook("LPG Transport");
        TestSupport.waitFor("form", () -> text(R.id.et_ss_voucher_no).equals("1"));
        // A lone point counts as no trips, so the amount is 0.0 rather than empty or an error.
        type(R.id.et_ss_item4trip1, ".");
        assertEquals("0.0", text(R.id.et_ss_amount));
        // cleared, the field shows 0.0; the next key replaces it as a keyboard would type at the selection
        ((EditText) view(R.id.et_ss_item4trip1)).getText().clear();
        Editable trip = ((EditText) view(R.id.et_ss_item4trip1)).getText();
        // Typing at the selection, where setText would not, shows that the key replaces the
        // displayed 0.0; the field reads 3 and gives the same 180.0 as three trips in
        // lpgtsVoucherIsSaved.
        trip.replace(Selection.getSelectionStart(trip), Selection.getSelectionEnd(trip), "3");
        assertEquals("3 180.0", text(R.id.et_ss_item4trip1) + " " + text(R.id.et_ss_amount));

        view(R.id.btn_ss_save).performClick();
        TestSupport.waitFor("saved", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // only the trip typed is sent as an item line; the eleven left at "00" are not
        assertEquals(1, trips[0]);
    }

    @Test
    public void savingNeedsAccountAndAmountWhileContactOnlyWarns() {
        openBook("LPG Cylinder Sales");
        TestSupport.waitFor("form", () -> text(R.id.et_ss_voucher_no).equals("1"));
        // The voucher count before any save, so the test can show that the rejected saves below
        // add nothing.
        int vouchers = server.data().getAsJsonArray("vouchers").size();
        // no trip typed: the amount is still empty
        view(R.id.btn_ss_save).performClick();
        assertEquals("Enter amount", error(R.id.til_ss_amount));
        assertEquals("Enter contact number", error(R.id.til_ss_contact_no));
        assertEquals("Enter contact name", error(R.id.til_ss_contact_name));
        type(R.id.et_ss_item2trip1, "1");
        ((EditText) view(R.id.et_ss_account_code)).getText().clear();
        // With a trip typed the amount is filled, so its error clears, and only the cleared
        // account code blocks the save.
        view(R.id.btn_ss_save).performClick();
        assertEquals("Select account", error(R.id.til_ss_account_code));
        assertNull(error(R.id.til_ss_amount));
        // Any request a failed save had sent would run here, so an unchanged voucher count proves
        // nothing was sent.
        TestSupport.runDueTasks();
        assertEquals(vouchers, server.data().getAsJsonArray("vouchers").size());

        // the contact number and name only warn
        type(R.id.et_ss_account_code, "D002");
        view(R.id.btn_ss_save).performClick();
        TestSupport.waitFor("saved", () -> server.data().getAsJsonArray("vouchers").size() == vouchers + 1);
        assertEquals("Enter contact number", error(R.id.til_ss_contact_no));
    }

    @Test
    public void endedSessionInAFormLogsOut() {
        start();
        // The token is replaced only after the book list has loaded, so the list request succeeds
        // and the form's first request carries the rejected token.
        context.getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).edit().putString("jwttoken", "stale").commit();
        TestSupport.rowShowing(books(), R.id.tv_inserting_book_name, "LPG Cylinder Sales").performClick();
        TestSupport.waitFor("session end", () -> "Session expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        // The logout is seen as LoginActivity being the next activity the special screen starts.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void start() {
        // Started with company 01 and year 2025, as the drawer would start it.
        activity = TestSupport.startFromTheDrawer(context, SpecialScreenActivity.class);
        TestSupport.waitFor("books", () -> books() != null);
    }

    private void openBook(String name) {
        if (activity == null) {
            start();
        }
        // The list is filled asynchronously, so the test waits for the named row; findRowShowing
        // lays the whole list out so that rows off screen have holders too.
        TestSupport.waitFor(name, () -> TestSupport.findRowShowing(books(), R.id.tv_inserting_book_name, name) != null);
        TestSupport.findRowShowing(books(), R.id.tv_inserting_book_name, name).performClick();
        // Running due tasks lets the row's fragment transaction commit, so top() then returns the
        // form.
        TestSupport.runDueTasks();
    }

    private RecyclerView books() {
        RecyclerView books = (RecyclerView) view(R.id.rv_inserting_book_list);
        // Null until the adapter is set, so waitFor can poll on it.
        return books.getAdapter() != null ? books : null;
    }

    private String args() {
        return top().getArguments().getString("comcd") + " " + top().getArguments().getString("coyr") + " "
                + top().getArguments().getString("bkcd") + " " + top().getArguments().getString("type");
    }
}
