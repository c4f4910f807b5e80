/*
 * Drives the weaving screen end to end under Robolectric as a signed-in admin. Each test opens the
 * screen from the main menu card and answers the from and to date pickers. It then polls the
 * recycler views until the server's rows arrive and compares their text. The tests cover the
 * groups list for a range, the footer spinner that asks again, the menu item that picks dates
 * again, opening a group's pieces and going back, an empty range and the inclusive range ends. All
 * helpers work on the activity field set in setUp.
 */
package com.altelin.mcs.nil;

import static com.altelin.mcs.nil.TestSupport.count;
import static com.altelin.mcs.nil.TestSupport.idle;
import static com.altelin.mcs.nil.TestSupport.row;
import static com.altelin.mcs.nil.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.WeavingActivity;
import com.altelin.mcs.nil.fragments.WeavingTRNFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Weaving: date range → groups (POST weaving/items/group) → a group's pieces (POST weaving/items). */
@RunWith(RobolectricTestRunner.class)
public class WeavingTest extends TestSupport.SignedInAsAdmin {

    private WeavingActivity activity;

    @Before
    public void setUp() {
        // The main menu's weaving card (shown to admin, whose login has weaving:true) starts it.
        MainActivity main = TestSupport.startMainActivity(TestSupport.mainActivityIntent(context, "Sunrise Textiles").putExtra("weaving", true));
        main.findViewById(R.id.cv_weaving).performClick();
        // The click only records an intent on the main activity's shadow. The weaving activity is
        // built from that intent and taken through its lifecycle, so it gets the extras the menu
        // card passed.
        activity = Robolectric.buildActivity(WeavingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Answers the open date picker (tag as the fragment shows it) as a tap on a day and OK would. */
    private DatePickerDialog pick(String tag, int year, int month, int day) {
        // Runs pending main-looper work first, so the dialog the fragment asked to show is
        // attached before it is looked up by tag.
        idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        // The date picker's months are zero-based, so callers pass 1–12 and it is shifted here;
        // pick(tag, 2024, 6, 1) sends month 5. Calling the listener directly stands in for tapping
        // a day and OK.
        picker.getOnDateSetListener().onDateSet(picker, year, month - 1, day);
        return picker;
    }

    private void range(int fromMonth, int fromDay, int toMonth, int toDay) {
        // The from date is answered before the to picker is looked up, the order in which the
        // screen asks.
        pick("openFromDatePicker", 2024, fromMonth, fromDay);
        pick("openToDatePicker", 2024, toMonth, toDay);
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private void waitRows(int id, int n) {
        // Polls instead of asserting once because the rows come from an asynchronous POST.
        TestSupport.waitFor(n + " rows", () -> count(root(), id) == n);
    }

    @Test
    public void dateRangeShowsGroupsSpinnerAndMenuAskAgain() {
        // Checked before any date is picked, so it shows that the screen prompts for the from date
        // as soon as it opens.
        assertEquals("Select from date.", ShadowToast.getTextOfLatestToast());
        range(6, 1, 6, 30);
        waitRows(R.id.rv_weaving_trng_list, 2);
        assertEquals("Weaving", activity.getSupportActionBar().getTitle());
        assertEquals(List.of("Mehta Yarn Suppliers Grey Fabric 60in 1 100.00 12.80", "Shah Dyeing Works Grey Fabric 60in 3 330.75 42.50"),
                rows(root(), R.id.rv_weaving_trng_list));

        // The footer spinner re-asks with its position (1 = received only).
        RecyclerView list = activity.findViewById(R.id.rv_weaving_trng_list);
        // The current adapter is kept so the wait below can tell when the spinner's new request
        // has replaced it.
        RecyclerView.Adapter<?> all = list.getAdapter();
        ((Spinner) activity.findViewById(R.id.spinner_type_help)).setSelection(1);
        TestSupport.waitFor("received only", () -> list.getAdapter() != all);
        // With position 1 the Shah group drops from 3 pieces to 2 and its totals fall. Mehta's row
        // stays the same.
        assertEquals(List.of("Mehta Yarn Suppliers Grey Fabric 60in 1 100.00 12.80", "Shah Dyeing Works Grey Fabric 60in 2 218.50 28.10"),
                rows(root(), R.id.rv_weaving_trng_list));

        // The menu's date item picks the range again.
        DatePickerDialog first = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("openToDatePicker");
        // If the menu item did not show the from picker again, pick would find no dialog under
        // that tag and fail on the null.
        shadowOf(activity).clickMenuItem(R.id.weaving_set_date);
        assertNotSame(first, pick("openFromDatePicker", 2024, 7, 1));
        pick("openToDatePicker", 2024, 7, 31);
        // July has one group, so waiting for exactly one row also shows that the June rows were
        // replaced.
        waitRows(R.id.rv_weaving_trng_list, 1);
        assertEquals(List.of("Shah Dyeing Works Printed Fabric 44in 1 95.00 11.50"), rows(root(), R.id.rv_weaving_trng_list));
    }

    @Test
    public void tappingAGroupShowsItsPiecesAndBackReturns() {
        range(6, 1, 6, 30);
        waitRows(R.id.rv_weaving_trng_list, 2);
        // Opening a group puts the pieces fragment in the container. idle lets that fragment
        // transaction run before it is checked.
        row(activity.findViewById(R.id.rv_weaving_trng_list), "Shah Dyeing Works").performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_weaving_container) instanceof WeavingTRNFragment);
        waitRows(R.id.rv_weaving_trn_list, 3);
        assertEquals(List.of("02/06/2024 F001 T101 110.50 14.20", "02/06/2024 F001 T102 108.00 13.90", "10/06/2024 F001 T103 112.25 14.40"),
                rows(root(), R.id.rv_weaving_trn_list));

        // Back must return to the groups list with the same two rows.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        waitRows(R.id.rv_weaving_trng_list, 2);
    }

    @Test
    public void rangeWithNothingShowsEmptyList() {
        range(9, 1, 9, 30);
        // An empty range shows the no-data text instead of an empty list, so the wait is on that
        // text's visibility and the list must be GONE.
        TestSupport.waitFor("no data", () -> activity.findViewById(R.id.tv_no_weaving_trng_available).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rv_weaving_trng_list).getVisibility());
    }

    /** Date-range rule: both ends count; a piece one day outside does not. */
    @Test
    public void rangeIncludesBothEnds() {
        // From 2 to 10 June, Shah's pieces on 02/06 and 10/06 both count, which keeps its three
        // pieces. Mehta's group drops out because its piece falls outside these days.
        range(6, 2, 6, 10);
        waitRows(R.id.rv_weaving_trng_list, 1);
        assertEquals(List.of("Shah Dyeing Works Grey Fabric 60in 3 330.75 42.50"), rows(root(), R.id.rv_weaving_trng_list));
    }
}
