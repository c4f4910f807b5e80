/*
 * Runs the main screen after login: it keeps the company name, code and year and the user's rights
 * from the login intent. It swaps screens in one container, each placed on the back stack above
 * the main menu, which is not on it. Fragments call its public methods to open the next screen,
 * and each method builds that screen's Bundle with the current company code and year. Some methods
 * also store flags in shared preferences for later screens. The drawer leads home, to contact and
 * about, to other screens with the same company, to logout, and to a company and year change that
 * asks the server in three steps before starting again from the main menu.
 */
package com.altelin.mcs.nil.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.AccountMonthsItems;
import com.altelin.mcs.nil.entities.Companies;
import com.altelin.mcs.nil.entities.InventoryMonthItems;
import com.altelin.mcs.nil.fragments.AboutUsFragment;
import com.altelin.mcs.nil.fragments.AccountsViewPagerFragment;
import com.altelin.mcs.nil.fragments.BookListFragment;
import com.altelin.mcs.nil.fragments.BookListFragment2;
import com.altelin.mcs.nil.fragments.ContactUsFragment;
import com.altelin.mcs.nil.fragments.MainFragment;
import com.altelin.mcs.nil.fragments.MainMenuFragment;
import com.altelin.mcs.nil.fragments.MonthFragments;
import com.altelin.mcs.nil.fragments.TransactionDetailsDialogFragment;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The hub that login starts: toolbar, drawer and the main screen's fragments, which call back into it.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * These views are only looked up here; this class sets none of their texts, which callers
     * change through the getters.
     */
    private TextView mToolbarMainTitle, mToolbarCompanyCode, mToolbarMainCompanyYear, mToolbarSubTitle, mToolbarOpeningBalance;
    private Toolbar mMainToolbar;
    private ProgressBar mMainActvityProgressBar;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    /**
     * Set from login's extras and replaced when changeCompany succeeds; Bundles and intents built
     * afterwards carry the new values.
     */
    private String mCompanyName, mCompanyCode, mCompanyYear, mUserAuth;
    /**
     * Read once from login and passed on only to the main menu; each defaults to false when its
     * extra is missing.
     */
    private boolean mWeavingFlag, mReportsFlag, mChartsFlag;
    private CommonClassAAM commonClassAAM;
    private String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(this, TAG, "onCreate", "Start");
        setContentView(R.layout.activity_main);

        mMainToolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(mMainToolbar);
        getSupportActionBar().setTitle("");
        mToolbarMainTitle = findViewById(R.id.tv_toolbar_main_title);
        mToolbarCompanyCode = findViewById(R.id.tv_toolbar_company_code);
        mToolbarMainCompanyYear = findViewById(R.id.tv_toolbar_company_year);
        mToolbarSubTitle = findViewById(R.id.tv_toolbar_sub_title);
        mToolbarOpeningBalance = findViewById(R.id.tv_toolbar_opening_balance);
        mMainActvityProgressBar = findViewById(R.id.pb_main_activity);

        // Login's extras: company name, code and year, and what the user may see.
        mCompanyName = getIntent().getStringExtra("ACNAME");
        mCompanyCode = getIntent().getStringExtra("SUBTITLE1");
        mCompanyYear = getIntent().getStringExtra("SUBTITLE2");
        mUserAuth = getIntent().getStringExtra("userauth");
        mWeavingFlag = getIntent().getBooleanExtra("weaving", false);
        mReportsFlag = getIntent().getBooleanExtra("reports", false);
        mChartsFlag = getIntent().getBooleanExtra("charts", false);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar and opens and closes the drawer on tap.
        // syncState matches the icon to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mMainToolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mNavigationView = findViewById(R.id.nv_main);
        mNavigationView.setNavigationItemSelectedListener(this);
        // Entries are offered only to users allowed to post them.
        mNavigationView.getMenu().findItem(R.id.nav_entries).setVisible(getIntent().getBooleanExtra("entry", false));

        // Contact us and about us set the action bar title; the other screens show the toolbar's own texts.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs after each push and pop with the container's new top fragment, and also
                // checks the menu's first item again.
                Fragment top = getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
                if (!(top instanceof ContactUsFragment) && !(top instanceof AboutUsFragment)) {
                    getSupportActionBar().setTitle("");
                    mNavigationView.getMenu().getItem(0).setChecked(true);
                }
            }
        });

        // Runs only on a fresh start. After recreation the fragment manager brings back the
        // container's fragments and their back stack.
        if (savedInstanceState == null) {
            mainMenuData();
        }
        commonClassAAM.writeToFile(this, TAG, "onCreate", "End");
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it pops a screen or leaves the activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        commonClassAAM.writeToFile(this, TAG, "onNavigationItemSelected", "Start");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // The return value tells NavigationView whether to show the item as selected. It is true
        // for screens shown in this container and false for items that start an activity, open a
        // dialog or log out.
        switch (item.getItemId()) {
            case R.id.nav_home:
                // Popping with a null name inclusively removes every entry, leaving the main menu,
                // which was added without one.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            case R.id.nav_entries:
                startActivity(companyIntent(AddEntriesActivity.class));
                return false;
            case R.id.nav_contact_us:
                openFragment(new ContactUsFragment());
                return true;
            case R.id.nav_about_us:
                openFragment(new AboutUsFragment());
                return true;
            case R.id.nav_special_screen:
                startActivity(companyIntent(SpecialScreenActivity.class));
                return false;
            case R.id.nav_company_year:
                // Only starts the picker; nothing changes until the server confirms the pick in
                // changeCompany.
                companyListData();
                return false;
            case R.id.nav_logout:
                logoutMethod();
                return false;
        }
        return false;
    }

    /** An intent for another screen of the same company and year, with the extras login gives this one. */
    private Intent companyIntent(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("ACNAME", mCompanyName);
        intent.putExtra("SUBTITLE1", mCompanyCode);
        intent.putExtra("SUBTITLE2", mCompanyYear);
        return intent;
    }

    /** Shows a fragment in the main container; Back returns to the one before. */
    private void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_container, fragment)
                .addToBackStack(null).commit();
    }

    /** The keys MainMenuFragment and MainFragment read the company from. */
    private Bundle toolbarArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("toobarCompanyName", mCompanyName);
        bundle.putString("toolbarCompanyCode", mCompanyCode);
        bundle.putString("toolbarCompanyYear", mCompanyYear);
        return bundle;
    }

    /** Home: the main menu, the bottom of the back stack. */
    private void mainMenuData() {
        Bundle bundle = toolbarArguments();
        bundle.putString("userauth", mUserAuth);
        bundle.putBoolean("weaving", mWeavingFlag);
        bundle.putBoolean("reports", mReportsFlag);
        bundle.putBoolean("charts", mChartsFlag);
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.setArguments(bundle);
        mNavigationView.getMenu().getItem(0).setChecked(true);
        // Runs both at start and after a company change. popBackStackImmediate clears every
        // stacked screen at once, before the new menu replaces the container's fragment. That
        // replace is not put on the back stack, so Back from the menu leaves the activity. For
        // example, with menu, tabs and book list stacked, only the new menu remains after a
        // change.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_container, fragment).commit();
    }

    public TextView getmToolbarMainTitle() {
        return mToolbarMainTitle;
    }

    public TextView getmToolbarCompanyCode() {
        return mToolbarCompanyCode;
    }

    public TextView getmToolbarMainCompanyYear() {
        return mToolbarMainCompanyYear;
    }

    public TextView getmToolbarSubTitle() {
        return mToolbarSubTitle;
    }

    public TextView getmToolbarOpeningBalance() {
        return mToolbarOpeningBalance;
    }

    public Toolbar getMainToolbar() {
        return mMainToolbar;
    }

    public ProgressBar getmMainActvityProgressBar() {
        return mMainActvityProgressBar;
    }

    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    /** Ends the session (a reply with auth:false, or Log out): clears the tab settings and returns to login. */
    public void logoutMethod() {
        commonClassAAM.writeToFile(this, TAG, "logoutMethod", "Start");
        // Clears every key of mcsTabPreference, including bookListFragment, with a synchronous
        // commit before login starts. The clear-task flag removes this activity and the others of
        // its task.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // finish only schedules the close, so this line still runs.
        commonClassAAM.writeToFile(this, TAG, "logoutMethod", "End");
    }

    /** The account and inventory tabs (the zoom card). */
    public void mainFragmentData() {
        MainFragment fragment = new MainFragment();
        fragment.setArguments(toolbarArguments());
        openFragment(fragment);
    }

    /** The accounts of a group, or the items of an item group, as flag says (BookListFragment reads it back). */
    public void bookListData(int flag, String name, String code, String balance) {
        // The flag is stored rather than passed, so it outlives this call. Whatever runs later
        // sees the last value written, here or in bookList2Data.
        SharedPreferences.Editor editor = getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE).edit();
        editor.putInt("bookListFragment", flag);
        editor.commit();

        Bundle bundle = new Bundle();
        // The accounts branch reads the company as "comcd", the inventory branch as "cocd".
        bundle.putString("comcd", mCompanyCode);
        bundle.putString("cocd", mCompanyCode);
        bundle.putString("coyr", mCompanyYear);
        bundle.putString("groupCode", code);
        bundle.putString("fragmentTitle", name);
        bundle.putString("totalBalance", balance);
        BookListFragment fragment = new BookListFragment();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    /** The outstanding accounts of a group (the creditors, debtors and banks cards). */
    public void bookList2Data(String title, String groupCode, String totalBalance) {
        // The month screens behind it read the accounts mode from these, as a group tap leaves them.
        getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE).edit()
                .putInt("bookListFragment", getResources().getInteger(R.integer.accountsBookListFlag)).commit();
        // Both preferences are set to their accounts values before the list opens. Screens opened
        // from it then read accounts settings even if other values were written before.
        transColumnTab(getResources().getInteger(R.integer.accountsTransactionFragmentFlag));
        Bundle bundle = new Bundle();
        bundle.putString("comcd", mCompanyCode);
        bundle.putString("coyr", mCompanyYear);
        bundle.putString("groupCode", groupCode);
        bundle.putString("fragmentTitle", title);
        bundle.putBoolean("is_outstanding", true);
        bundle.putString("totalBalance", totalBalance);
        BookListFragment2 fragment = new BookListFragment2();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    /** Which transaction columns (accounts or inventory) the month screens show. */
    public void transColumnTab(int flag) {
        // Kept in its own file, mcstransactionpreference, which this class's logoutMethod does not
        // clear.
        SharedPreferences.Editor editor = getSharedPreferences("mcstransactionpreference", Context.MODE_PRIVATE).edit();
        editor.putInt("transactionColumns", flag);
        editor.commit();
    }

    /** An account's (or item's) month ledger, opening on page {@code page} (1: the months). */
    public void monthListData(String name, String code, String clbal, String groupCode, String opbal, int page, boolean outstanding) {
        // Company and year come from this activity, not the caller, as in the other methods that
        // open screens.
        Bundle bundle = new Bundle();
        bundle.putString("comcd", mCompanyCode);
        bundle.putString("coyr", mCompanyYear);
        bundle.putString("groupCode", groupCode);
        bundle.putString("accdCode", code);
        bundle.putString("acname", name);
        bundle.putString("opbal", opbal);
        bundle.putInt("tabPosition", page);
        bundle.putBoolean("is_outstanding", outstanding);
        MonthFragments fragment = new MonthFragments();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    public void accountsTransactionDetailsData(int tab, int flag, String col, String accd, String groupCode,
                                               ArrayList<AccountMonthsItems> months, HashMap<Integer, String> opBalMap,
                                               int position, boolean outstanding) {
        // The months list goes in parcelled, and opBalMap, a HashMap and so Serializable, goes in
        // as one value. position is passed through as given.
        Bundle bundle = new Bundle();
        bundle.putBoolean("FragmentValue", true);
        bundle.putBoolean("searchActivity", false);
        bundle.putString("comcd", mCompanyCode);
        bundle.putString("coyr", mCompanyYear);
        bundle.putString("accd", accd);
        bundle.putString("col", col);
        bundle.putString("groupCode", groupCode);
        bundle.putInt("position", position);
        bundle.putParcelableArrayList("arrayList", months);
        bundle.putBoolean("is_outstanding", outstanding);
        bundle.putSerializable("opBalHasMapList", opBalMap);
        AccountsViewPagerFragment fragment = new AccountsViewPagerFragment();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    public void inventoryTransactionDetailsData(int tab, int flag, String qlcd, String col,
                                                ArrayList<InventoryMonthItems> months, int position,
                                                HashMap<Integer, String> opBalMap) {
        Bundle bundle = new Bundle();
        // Unlike the accounts variant, this Bundle has no FragmentValue, groupCode or
        // is_outstanding key.
        bundle.putBoolean("searchActivity", false);
        // InventoryViewPagerFragment and its pages read the company as "cocd".
        bundle.putString("cocd", mCompanyCode);
        bundle.putString("coyr", mCompanyYear);
        bundle.putString("qlcd", qlcd);
        bundle.putString("col", col);
        bundle.putInt("position", position);
        bundle.putParcelableArrayList("arrayList", months);
        bundle.putSerializable("opBalHasMapList", opBalMap);
        com.altelin.mcs.nil.fragments.InventoryViewPagerFragment fragment = new com.altelin.mcs.nil.fragments.InventoryViewPagerFragment();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    public void transactionDetailsDialog(Boolean tab, Boolean frag, Boolean search, int toolbarHeight, String acname,
                                         String vono, String trdt, String bkcd, String accd, String totqty1) {
        // The detail appears as a dialog over the current screen, not in the container, so it adds
        // no back-stack entry. The current company code and year are appended to the caller's
        // values.
        TransactionDetailsDialogFragment.newInstance(tab, frag, search, toolbarHeight, acname, vono, trdt, bkcd, accd, totqty1,
                mCompanyCode, mCompanyYear).show(getSupportFragmentManager(), "TransationDialogFragment");
    }

    // ---- company and year ----

    /** Asks the server at path for a JSON reply; answer runs on the UI thread with it, auth:false logs out. */
    private void companyServerCall(final String path, String comcd, String coyr, final CompanyAnswer answer) {
        commonClassAAM.writeToFile(this, TAG, "companyServerCall", "Start");
        // With no connection it only shows a toast and returns: the progress bar stays hidden and
        // answer never runs.
        if (!DetectConnection.checkInternetConnection(this)) {
            Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences preferences = getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
        // The address comes from stored preferences. comcd and coyr are added only when given, so
        // companies/list sends neither and companies/years sends only comcd. username is always
        // sent, and the stored token goes as a header.
        HttpUrl.Builder builder = HttpUrl.parse("http://" + preferences.getString("ip_preference", "0") + "/MCSCAMobile/rest/" + path).newBuilder();
        if (comcd != null) builder.addQueryParameter("comcd", comcd);
        if (coyr != null) builder.addQueryParameter("coyr", coyr);
        builder.addQueryParameter("username", preferences.getString("username", "0"));
        Request request = new Request.Builder().url(builder.build().toString())
                .header("token", preferences.getString("jwttoken", "0")).build();

        // Shown here and hidden again on the UI thread on every way back: a reply, a body that
        // fails to parse, or a network failure.
        mMainActvityProgressBar.setVisibility(View.VISIBLE);
        // enqueue runs the call on an OkHttp thread and calls back there. That is why every toast,
        // dialog and view change below goes through runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failed(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // The body is read and parsed on that worker thread; text that is not a JSON
                    // object goes to failed instead.
                    final JSONObject jsonObj = new JSONObject(response.body().string());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMainActvityProgressBar.setVisibility(View.GONE);
                            try {
                                // answer runs only when auth is true, and auth false shows the
                                // server's msg and logs out. A missing auth key or an exception
                                // from answer lands in the catch, which shows a toast and logs
                                // under path.
                                if (jsonObj.getBoolean("auth")) {
                                    answer.run(jsonObj);
                                } else {
                                    Toast.makeText(MainActivity.this, jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                    logoutMethod();
                                }
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                commonClassAAM.writeToFile(MainActivity.this, TAG, path, e);
                            }
                        }
                    });
                } catch (Exception e) {
                    failed(e);
                }
            }

            private void failed(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMainActvityProgressBar.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        commonClassAAM.writeToFile(MainActivity.this, TAG, path, e);
                    }
                });
            }
        });
        // Written once the call is queued, before any reply arrives.
        commonClassAAM.writeToFile(this, TAG, "companyServerCall", "End");
    }

    /**
     * One step of the company flow, run on the UI thread only after a reply with auth true. It may
     * throw, as the JSON getters do, and companyServerCall turns that into a toast and a log
     * entry.
     */
    private interface CompanyAnswer {
        void run(JSONObject jsonObj) throws Exception;
    }

    /** The companies the user may open, as a list to pick from. */
    private void companyListData() {
        companyServerCall("companies/list", null, null, new CompanyAnswer() {
            @Override
            public void run(JSONObject jsonObj) throws Exception {
                // Gson maps the reply's array onto Companies, and the adapter shows each entry by
                // its toString. The tapped index picks the company for the years call.
                final Companies[] companies = new Gson().fromJson(jsonObj.getJSONArray("array").toString(), Companies[].class);
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.select_company)
                        .setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, companies), (dialog, which) ->
                                companyYearsData(companies[which]))
                        .setNegativeButton(R.string.cancel, null).show();
            }
        });
    }

    /** The years of the picked company, as a list to pick from. */
    private void companyYearsData(final Companies company) {
        companyServerCall("companies/years", company.getComcd(), null, new CompanyAnswer() {
            @Override
            public void run(JSONObject jsonObj) throws Exception {
                // Years also come back as Companies, and only coyr is listed. names and years
                // share indexes, so which picks the matching year.
                final Companies[] years = new Gson().fromJson(jsonObj.getJSONArray("array").toString(), Companies[].class);
                String[] names = new String[years.length];
                for (int i = 0; i < years.length; i++) {
                    names[i] = years[i].getCoyr();
                }
                new AlertDialog.Builder(MainActivity.this).setTitle(company.getAcname() + " - " + getResources().getString(R.string.select_year))
                        .setItems(names, (dialog, which) -> changeCompany(company.getComcd(), years[which].getCoyr()))
                        .setNegativeButton(R.string.cancel, null).show();
            }
        });
    }

    /** Makes the picked company and year the user's, then starts again from the main menu with them. */
    private void changeCompany(String comcd, String coyr) {
        companyServerCall("change/company", comcd, coyr, new CompanyAnswer() {
            @Override
            public void run(JSONObject jsonObj) throws Exception {
                Toast.makeText(MainActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                // msg shows whatever the outcome, and only ret true switches the company. The new
                // name, code and year come from the reply's acname, lstcocd and lstcoyr, not from
                // the picked pair. They are also put into this activity's intent under the keys
                // onCreate reads.
                if (jsonObj.getBoolean("ret")) {
                    mCompanyName = jsonObj.getString("acname");
                    mCompanyCode = jsonObj.getString("lstcocd");
                    mCompanyYear = jsonObj.getString("lstcoyr");
                    getIntent().putExtra("ACNAME", mCompanyName);
                    getIntent().putExtra("SUBTITLE1", mCompanyCode);
                    getIntent().putExtra("SUBTITLE2", mCompanyYear);
                    // Clears the old company's screens and shows a new main menu built with the
                    // new values.
                    mainMenuData();
                }
            }
        });
    }
}
