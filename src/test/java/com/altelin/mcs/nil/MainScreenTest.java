package com.altelin.mcs.nil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.SpecialScreenActivity;
import com.altelin.mcs.nil.fragments.AboutUsFragment;
import com.altelin.mcs.nil.fragments.BookListFragment;
import com.altelin.mcs.nil.fragments.BookListFragment2;
import com.altelin.mcs.nil.fragments.ContactUsFragment;
import com.altelin.mcs.nil.fragments.MainFragment;
import com.altelin.mcs.nil.fragments.MainMenuFragment;
import com.altelin.mcs.stub.LoginPaths;
import com.altelin.mcs.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The main screen: menu cards, drawer (contact us, about us, entries, special screen, log out), company and year, the two tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport.SignedInAsAdmin {

    /**
     * Set only by `login`, so each test must call `login` before any helper that reads the screen.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Granted on the shadow application before every test, so code that checks this permission
        // finds it granted.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // ---- jobs ----

    @Test
    public void loginOpensTheMainMenuWithTheCompanyAndEveryCard() {
        login("admin", "admin123");
        assertTrue(top() instanceof MainMenuFragment);
        // The toolbar's texts read company name, company code and year, in that order.
        assertEquals("Sunrise Textiles 01 2025", TestSupport.texts(main.getMainToolbar()));
        // The seven booleans follow the order of `cards()`: creditors, debtors, banks, zoom,
        // weaving, reports, charts. Admin sees every card.
        assertEquals(List.of(true, true, true, true, true, true, true), cards());
        assertTrue(main.getNavigationView().getMenu().findItem(R.id.nav_entries).isVisible());
    }

    @Test
    public void outstandingCardOpensItsListAndBackReturnsToTheMenu() {
        login("admin", "admin123");
        // The click only queues a fragment transaction, so `idle` has to run before `top()` can
        // see the new list.
        main.findViewById(R.id.cv_creditors).performClick();
        TestSupport.idle();
        Fragment list = top();
        assertTrue(list instanceof BookListFragment2);
        // BookListFragment2 takes the company under "comcd", while BookListFragment in the zoom
        // test takes it under "cocd". Each assertion uses its own key.
        assertEquals("01", list.getArguments().getString("comcd"));
        assertEquals("AEA", list.getArguments().getString("groupCode"));
        assertTrue(list.getArguments().getBoolean("is_outstanding"));
        // The rows come from a server answer after the fragment is shown, so the test polls rather
        // than asserting at once.
        TestSupport.waitFor("the creditors", () -> TestSupport.count(list.getView(), R.id.rv_book_list) > 0);
        assertEquals("SUNDRY CREDITORS", main.getmToolbarSubTitle().getText().toString());

        // Back pops the list's transaction, leaving the menu fragment on top again.
        back();
        assertTrue(top() instanceof MainMenuFragment);
    }

    @Test
    public void zoomShowsGroupBalancesAndAGroupTapOpensItsBookList() {
        login("admin", "admin123");
        View tabs = zoom();
        assertEquals("Group Code Balance", TestSupport.texts(tabs.findViewById(R.id.rl_tab_group_accounts)));
        // SUNDRY DEBTORS: Patel Garments 25800.00 + Kumar Textiles 21000.00 (+ a settled account at nil).
        assertTrue(TestSupport.rows(tabs, R.id.rv_accounts_tab).contains("SUNDRY DEBTORS BCB 46800.00"));

        ((ViewPager) tabs.findViewById(R.id.vp_main_fragment)).setCurrentItem(1);
        // Moving the pager to page 1 is what starts the item-group load, so the test waits for
        // rows before reading the header.
        TestSupport.waitFor("the item groups", () -> TestSupport.count(tabs, R.id.rv_inventory_tab) > 0);
        assertEquals("Item group Code Stock", TestSupport.texts(tabs.findViewById(R.id.rl_tab_group_inventory)));
        List<String> groups = TestSupport.rows(tabs, R.id.rv_inventory_tab);
        assertEquals(3, groups.size());

        RecyclerView rv = tabs.findViewById(R.id.rv_inventory_tab);
        // Clicks the card inside the YARN row, not the row itself, since the click listener sits
        // on `cv_group_balance`.
        TestSupport.row(rv, "YARN").findViewById(R.id.cv_group_balance).performClick();
        TestSupport.idle();
        Fragment list = top();
        assertTrue(list instanceof BookListFragment);
        assertEquals("01", list.getArguments().getString("cocd"));
        assertEquals("YRN", list.getArguments().getString("groupCode"));
        // Tapping a group stores 2 both as the book list kind and as the transaction column
        // setting. Both preference files are read back here.
        assertEquals(2, context.getSharedPreferences("mcsTabPreference", 0).getInt("bookListFragment", 0));
        assertEquals(2, context.getSharedPreferences("mcstransactionpreference", 0).getInt("transactionColumns", 0));
        TestSupport.waitFor("the yarn items", () -> TestSupport.count(list.getView(), R.id.rv_book_list) > 0);

        back();
        // Back returns to the tab screen with its pager still on page 1, the inventory tab chosen
        // before the tap.
        assertTrue(top() instanceof MainFragment);
        assertEquals(1, ((ViewPager) top().getView().findViewById(R.id.vp_main_fragment)).getCurrentItem());
    }

    @Test
    public void contactUsAndAboutUsLoadTheirPagesAndBackAndHomeReturn() throws Exception {
        login("admin", "admin123");
        drawer(R.id.nav_contact_us);
        assertTrue(top() instanceof ContactUsFragment);
        assertEquals("Contact Us", main.getSupportActionBar().getTitle());
        // Menu index 2 is Contact Us and index 3 is About Us. The checked item follows the page
        // shown.
        assertTrue(main.getNavigationView().getMenu().getItem(2).isChecked());
        // `page` fetches the URL the web view was given, so this checks the server's page, not
        // what the web view rendered.
        assertTrue(page(R.id.webViewContactus).contains("mailto:contact@vendor.example"));

        drawer(R.id.nav_about_us);
        assertTrue(top() instanceof AboutUsFragment);
        assertTrue(main.getNavigationView().getMenu().getItem(3).isChecked());
        assertTrue(page(R.id.webViewAboutus).contains("About Us"));

        // Back undoes only the About Us transaction, leaving Contact Us on top.
        back();
        assertTrue(top() instanceof ContactUsFragment);
        drawer(R.id.nav_home);
        assertTrue(top() instanceof MainMenuFragment);
        // Going home clears the action bar title to an empty string.
        assertEquals("", main.getSupportActionBar().getTitle());
    }

    @Test
    public void logOutReturnsToTheLoginScreen() {
        login("admin", "admin123");
        // Puts a value in the tab preference file so that `assertLoggedOut`'s empty check proves
        // log out cleared it.
        context.getSharedPreferences("mcsTabPreference", 0).edit().putInt("bookListFragment", 1).commit();
        drawer(R.id.nav_logout);
        assertLoggedOut();
    }

    @Test
    public void pickingAnotherCompanyAndYearChangesTheToolbarAndTheLists() {
        login("admin", "admin123");
        drawer(R.id.nav_company_year);
        // Both lists come from server replies. Each `pick` waits for its dialog before tapping, so
        // the company is picked before the year dialog is looked for.
        pick("Lakeview Traders - 02");
        pick("2025");
        // The toolbar changes only after the server answers the choice, so the test polls the code
        // field.
        TestSupport.waitFor("the new company", () -> "02".equals(main.getmToolbarCompanyCode().getText().toString()));
        assertEquals("Lakeview Traders 02 2025", TestSupport.texts(main.getMainToolbar()));
        // The server's stored record for admin now holds "02" as its last company, so the choice
        // outlives this screen.
        assertEquals("02", LoginPaths.user(server, "admin").get("lstcocd").getAsString());

        View tabs = zoom();
        List<String> groups = TestSupport.rows(tabs, R.id.rv_accounts_tab);
        // Company 02 has two account groups, debtors first and cash second.
        assertEquals(2, groups.size());
        assertTrue(groups.get(0).startsWith("SUNDRY DEBTORS BCB"));
        assertTrue(groups.get(1).startsWith("CASH BCF"));
    }

    @Test
    public void drawerStartsEntriesAndTheSpecialScreenForTheCompany() {
        login("admin", "admin123");
        drawer(R.id.nav_entries);
        // `getNextStartedActivity` removes the intent it returns. The call after the second drawer
        // tap therefore sees the special screen's intent, not the entries one.
        Intent entries = shadowOf(main).getNextStartedActivity();
        assertEquals(AddEntriesActivity.class.getName(), entries.getComponent().getClassName());
        assertEquals("01", entries.getStringExtra("SUBTITLE1"));
        assertEquals("2025", entries.getStringExtra("SUBTITLE2"));

        drawer(R.id.nav_special_screen);
        Intent special = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialScreenActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("01", special.getStringExtra("SUBTITLE1"));
    }

    // ---- branches ----

    @Test
    public void userauthAndTheFlagsHideCardsAndEntries() {
        // clerk: userauth {"all":false,"array":[{"ucode":"BCB"}]}, no weaving/reports/charts, no entries.
        login("clerk", "clerk123");
        // With userauth allowing only BCB and no extra flags, just debtors and zoom stay visible.
        // Entries is hidden from the drawer too.
        assertEquals(List.of(false, true, false, true, false, false, false), cards());
        assertFalse(main.getNavigationView().getMenu().findItem(R.id.nav_entries).isVisible());
    }

    @Test
    public void anAuthFalseReplyEndsTheSession() {
        login("admin", "admin123");
        // Replaces the stored token with a value the test relies on the server refusing. The zoom
        // card's request then gets the session-expired reply.
        context.getSharedPreferences("mcsbasepreference", 0).edit().putString("jwttoken", "expired").commit();
        main.findViewById(R.id.cv_zoom).performClick();
        TestSupport.waitFor("the session's end", () -> main.isFinishing());
        // The toast must carry the server's own message text, taken from the same reply object.
        assertEquals(StandInServer.sessionExpired().get("msg").getAsString(), ShadowToast.getTextOfLatestToast());
        assertLoggedOut();
    }

    // ---- helpers ----

    /** Logs in on the login screen and starts the main screen with the intent login starts it with. */
    private void login(String user, String password) {
        // `setup` runs the login screen through create, start and resume so its views can be
        // filled and tapped.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.login(login, user, password);
        // Login starts MainActivity only after the server answers. `peekNextStartedActivity` waits
        // for that intent without removing it, so the next line can still take it.
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Building MainActivity from the very intent login started gives it the same extras a real
        // login passes.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TestSupport.idle();
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    private void back() {
        // Back is followed by `idle` so the popped transaction has finished before `top()` is
        // read.
        main.onBackPressed();
        TestSupport.idle();
    }

    private void drawer(int item) {
        Menu menu = main.getNavigationView().getMenu();
        // Runs the item's action as a drawer tap would, with no flags.
        menu.performIdentifierAction(item, 0);
        TestSupport.idle();
    }

    /** Visible or not: creditors, debtors, banks, zoom, weaving, reports, charts. */
    private List<Boolean> cards() {
        // The order here fixes the order of every expected list passed to `cards()`.
        int[] ids = {R.id.cv_creditors, R.id.cv_debtors, R.id.cv_banks, R.id.cv_zoom, R.id.cv_weaving, R.id.cv_reports, R.id.cv_charts};
        Boolean[] shown = new Boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Only VISIBLE counts as shown, so GONE and INVISIBLE both give false.
            shown[i] = main.findViewById(ids[i]).getVisibility() == View.VISIBLE;
        }
        // `List.of` refuses nulls. Every slot is filled by the loop above.
        return List.of(shown);
    }

    /** Opens the tabs (zoom card) and waits for the account groups. */
    private View zoom() {
        main.findViewById(R.id.cv_zoom).performClick();
        TestSupport.idle();
        // Read after `idle`, so this is the fragment the zoom click put in the container.
        View tabs = top().getView();
        // The accounts tab loads first, so returning only after its rows exist lets callers read
        // them at once.
        TestSupport.waitFor("the account groups", () -> TestSupport.count(tabs, R.id.rv_accounts_tab) > 0);
        return tabs;
    }

    /** The page the web view was told to load, as the server answers it. */
    private String page(int webView) throws Exception {
        String url = shadowOf((WebView) top().getView().findViewById(webView)).getLastLoadedUrl();
        // The URL must point at the local server's port under the rest path. The URL itself is the
        // failure message.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/MCSCAMobile/rest/mcs/"));
        // Opens the same URL with `URL.openStream` and decodes the whole body as UTF-8.
        // try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the list dialog the server's reply opens and taps its row {@code text}. */
    private void pick(String text) {
        // The dialog must be an AlertDialog, showing, and already holding the wanted row. A dialog
        // that is open before the server's list arrives does not satisfy the wait.
        TestSupport.waitFor("a list of " + text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && index((AlertDialog) ShadowDialog.getLatestDialog(), text) >= 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The click passes a null view and id 0. The position comes from `index`, so rows are
        // matched by text, not by place.
        list.performItemClick(null, index(dialog, text), 0);
        TestSupport.idle();
    }

    /**
     * Returns the first row whose adapter item, turned to text by `String.valueOf`, equals `text`.
     * It returns -1 when nothing matches or the dialog has no list view.
     */
    private static int index(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        // The null check sits in the loop condition, so a dialog without a list skips the loop and
        // gives -1.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    private void assertLoggedOut() {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // `assertEquals` on the whole flag set means the login intent carries exactly NEW_TASK and
        // CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
        // The whole tab preference file must be empty, which includes the value
        // `logOutReturnsToTheLoginScreen` put there before logging out.
        assertTrue(context.getSharedPreferences("mcsTabPreference", 0).getAll().isEmpty());
    }
}
