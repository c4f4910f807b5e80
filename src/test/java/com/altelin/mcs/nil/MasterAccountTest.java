/*
 * Tests the account master screen, MasterListActivity, built by Robolectric from intents shaped
 * like those the book list starts. `creditors()` shows the AEA group's accounts in a real
 * MainActivity. A name tap or the add button there starts MasterListActivity, and `open` builds it
 * from that intent. Edits go through `EditText.setText` and the save button. The test then waits
 * for the activity to finish, checks the toast, and reopens the account to read back what the
 * server stored. Other tests cover the form's own checks, leaving while a request is pending, and
 * the item flag that opens nothing.
 */
package com.altelin.mcs.nil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.MasterListActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Account masters: view and edit, create, and the form's own checks (MasterListActivity hosting MasterAccountFragment). */
@RunWith(RobolectricTestRunner.class)
public class MasterAccountTest extends TestSupport.SignedInAsAdmin {

    /** The extras BookListFragment's add button puts in account mode. */
    private Intent create(String grpcd) {
        // Company 01, year 2025 and the group come as extras, with flag 0 and new set to true.
        // Callers override single extras afterwards, since a second `putExtra` with the same key
        // replaces the first.
        return new Intent(context, MasterListActivity.class).putExtra("SUBTITLE1", "01").putExtra("SUBTITLE2", "2025")
                .putExtra("group_code", grpcd).putExtra("master_type_flag", 0).putExtra("new_account_flag", true);
    }

    private static MasterListActivity open(Intent intent) {
        // `setup` takes the screen through create, start and resume, so its form and its first
        // server request have begun.
        return Robolectric.buildActivity(MasterListActivity.class, intent).setup().get();
    }

    /** MainActivity as LoginActivity starts it for admin, showing the creditors' accounts as a group tap does. */
    private MainActivity creditors() {
        // Adds "entry" set to true to the intent TestSupport builds for the named company.
        Intent intent = TestSupport.mainActivityIntent(context, "Sunrise Textiles").putExtra("entry", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Calls `bookListData` straight away with the accounts flag read from resources, the group
        // name, code AEA and the group's balance text. This stands in for the group tap.
        main.bookListData(context.getResources().getInteger(R.integer.accountsBookListFlag), "SUNDRY CREDITORS", "AEA", "-33000.00");
        TestSupport.waitFor("the accounts", () -> names(main).size() > 0);
        return main;
    }

    /** The account names the book list shows. */
    private static List<String> names(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rv_book_list);
        List<String> out = new ArrayList<>();
        // Stops at once when the list is missing or not visible, so `names` then gives an empty
        // list. Only laid-out children are read, not the whole adapter.
        for (int i = 0; rv != null && rv.getVisibility() == View.VISIBLE && i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_book_name)).getText().toString());
        }
        return out;
    }

    /** Opens the master screen the book list starts on a name tap. */
    private static MasterListActivity tapName(MainActivity main, String name) {
        RecyclerView rv = main.findViewById(R.id.rv_book_list);
        // Clicks every row whose name matches, with no break. The one intent taken next is the one
        // the book list started.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tv_book_name);
            if (tv.getText().toString().equals(name)) {
                tv.performClick();
            }
        }
        // Takes the started intent off the shadow and builds that activity, so the screen gets
        // exactly the extras the book list gave.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static EditText field(MasterListActivity a, int id) {
        return a.findViewById(id);
    }

    private static String text(MasterListActivity a, int id) {
        return field(a, id).getText().toString();
    }

    private static void save(MasterListActivity a) {
        a.findViewById(R.id.btn_edit_master_account_save).performClick();
    }

    @Test
    public void editedPhoneIsSavedAndLoadsChanged() {
        MainActivity main = creditors();
        MasterListActivity a = tapName(main, "Mehta Yarn Suppliers");
        assertEquals("Account master", a.getSupportActionBar().getTitle());
        // The master is loaded from the server after `setup`, so the test polls until the name
        // field is filled.
        TestSupport.waitFor("the master", () -> text(a, R.id.et_master_edit_account_name).equals("Mehta Yarn Suppliers"));
        assertEquals("9800000001", text(a, R.id.et_master_edit_account_phone1));
        assertEquals("Gujarat", text(a, R.id.et_master_edit_account_state));

        field(a, R.id.et_master_edit_account_phone1).setText("9811122233");
        save(a);
        // Saving finishes the activity only once the server has answered, so `isFinishing` marks
        // that the save went through.
        TestSupport.waitFor("the save", a::isFinishing);
        assertEquals("Account C001 updated", ShadowToast.getTextOfLatestToast());

        // Opens the master again from the same list, which loads it afresh. The new phone is read
        // back, and the unchanged city shows the other fields were kept.
        MasterListActivity again = tapName(main, "Mehta Yarn Suppliers");
        TestSupport.waitFor("the master again", () -> text(again, R.id.et_master_edit_account_name).equals("Mehta Yarn Suppliers"));
        assertEquals("9811122233", text(again, R.id.et_master_edit_account_phone1));
        assertEquals("Surat", text(again, R.id.et_master_edit_account_city));
    }

    @Test
    public void createdAccountJoinsItsGroupsList() {
        MainActivity main = creditors();
        main.findViewById(R.id.fab_new_master_account).performClick();
        MasterListActivity a = open(shadowOf(main).getNextStartedActivity());
        assertEquals("New account", a.getSupportActionBar().getTitle());
        field(a, R.id.et_master_edit_account_name).setText("Desai Threads");
        field(a, R.id.et_master_edit_account_bldg).setText("12 Ring Road");
        field(a, R.id.et_master_edit_account_city).setText("Mumbai");
        ((Spinner) a.findViewById(R.id.spinner_state_help)).setSelection(26);
        TestSupport.waitFor("the state", () -> text(a, R.id.et_master_edit_account_state).equals("Maharashtra"));
        save(a);
        TestSupport.waitFor("the save", a::isFinishing);
        // The server gives the new account the next code, C003, and the toast names it.
        assertEquals("Account C003 created", ShadowToast.getTextOfLatestToast());

        // A new account has no balance yet: the footer tap lists every account of the group.
        main.findViewById(R.id.tv_book_footer_balance).performClick();
        // The list reloads from the server, so the test polls for the new name.
        TestSupport.waitFor("the new account in the list", () -> names(main).contains("Desai Threads"));
        MasterListActivity created = tapName(main, "Desai Threads");
        // Waits on the building field, which only the loaded master fills, before checking the
        // state.
        TestSupport.waitFor("the new master", () -> text(created, R.id.et_master_edit_account_bldg).equals("12 Ring Road"));
        assertEquals("Maharashtra", text(created, R.id.et_master_edit_account_state));
    }

    @Test
    public void leavingWhileALoadOrSaveIsAnsweredDoesNotCrash() throws Exception {
        // Edit mode for C001: the new flag is turned off and the account code is added.
        Intent edit = create("AEA").putExtra("new_account_flag", false).putExtra("Account", "C001");
        // Built but not set up, so the crash helper itself runs `setup` as the step that sends the
        // load request.
        ActivityController<MasterListActivity> loading = Robolectric.buildActivity(MasterListActivity.class, edit);
        // The helper takes the server path, the step that sends the request and the step that
        // leaves. An empty list means no crash was recorded.
        assertEquals(List.of(), TestSupport.crashesOnLeavingBeforeTheAnswer(server, "master/get/account",
                loading::setup, () -> cancel(loading)));

        // Set up here, so the form exists before the name and state are filled for the save
        // request.
        ActivityController<MasterListActivity> saving = Robolectric.buildActivity(MasterListActivity.class, create("AEA")).setup();
        MasterListActivity a = saving.get();
        field(a, R.id.et_master_edit_account_name).setText("Desai Threads");
        ((Spinner) a.findViewById(R.id.spinner_state_help)).setSelection(26);
        TestSupport.waitFor("the state", () -> text(a, R.id.et_master_edit_account_state).equals("Maharashtra"));
        assertEquals(List.of(), TestSupport.crashesOnLeavingBeforeTheAnswer(server, "master/create/account",
                () -> save(a), () -> cancel(saving)));
    }

    /** Taps cancel, and the screen closes. */
    private static void cancel(ActivityController<MasterListActivity> screen) {
        // Cancel is tapped first. The controller then runs pause, stop and destroy so the
        // lifecycle ends as it would when the screen really closes.
        screen.get().findViewById(R.id.btn_edit_master_account_cancel).performClick();
        screen.pause().stop().destroy();
    }

    @Test
    public void formRefusesEmptyNameOrStateAndTakesPanFromGst() {
        MasterListActivity a = open(create("AEA"));
        TextInputLayout name = a.findViewById(R.id.til_master_edit_account_name);
        TextInputLayout state = a.findViewById(R.id.til_master_edit_account_state);
        // Saving the empty form sets errors on both the name and the state layouts.
        save(a);
        assertEquals(context.getString(R.string.enter_account_name), name.getError());
        assertEquals(context.getString(R.string.enter_state_name), state.getError());

        // A typed state without a state picked from the list has no area code: still refused.
        field(a, R.id.et_master_edit_account_name).setText("Desai Threads");
        // Typing a state by hand sets no area code, so the state error stays. The name error
        // clears because a name is now present.
        field(a, R.id.et_master_edit_account_state).setText("Gujarat");
        save(a);
        assertNull(name.getError());
        assertEquals(context.getString(R.string.enter_state_name), state.getError());
        // The refused save leaves the button enabled, so the user can try again.
        assertTrue(a.findViewById(R.id.btn_edit_master_account_save).isEnabled());

        field(a, R.id.et_master_edit_account_gst).setText("24ABCDE1234F1Z5");
        // A 15-character GST fills PAN with its 3rd to 12th characters. For "24ABCDE1234F1Z5" that
        // gives "ABCDE1234F".
        assertEquals("ABCDE1234F", text(a, R.id.et_master_edit_account_pan));
        field(a, R.id.et_master_edit_account_gst).setText("24ABCDE1234F1Z");
        // One character short, at 14, the PAN field is cleared to empty.
        assertEquals("", text(a, R.id.et_master_edit_account_pan));
    }

    @Test
    public void itemMasterFlagOpensNoScreen() {
        Intent item = create("Y01").putExtra("master_type_flag", 1).putExtra("new_item_flag", true);
        // Only `create` runs. With flag 1 the activity finishes during create and never adds a
        // fragment.
        MasterListActivity a = Robolectric.buildActivity(MasterListActivity.class, item).create().get();
        assertTrue(a.isFinishing());
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
    }
}
