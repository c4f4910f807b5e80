/*
 * Shows the month-wise ledger for one found account or item. It puts a MonthTab, set to search
 * mode from the intent extras, into fl_searched_list. Its public methods expose the toolbar's
 * subtitle, opening-balance and toolbar views, open a per-month pager fragment on the back stack,
 * and show a voucher dialog. Company code and year are read once in onCreate and passed into every
 * fragment and dialog it starts.
 */
package com.altelin.mcs.nil.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.AccountMonthsItems;
import com.altelin.mcs.nil.entities.InventoryMonthItems;
import com.altelin.mcs.nil.fragments.AccountsViewPagerFragment;
import com.altelin.mcs.nil.fragments.InventoryViewPagerFragment;
import com.altelin.mcs.nil.fragments.TransactionDetailsDialogFragment;
import com.altelin.mcs.nil.tabs.MonthTab;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.ArrayList;
import java.util.HashMap;

/** The month-wise ledger of a found account or item (MonthTab in its search mode); a month opens its transactions. */
public class SearchedListActivity extends AppCompatActivity {

    private String TAG = "SearchedListActivity";
    private CommonClassAAM commonClassAAM;

    private TextView mToolbarSearchSubTitle, mToolbarSearchOpeningBalance;
    private Toolbar mSearchToolbar;

    private Boolean mAccountSearch, mInventorySearch;
    private String mCompanyCode, mCompanyYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(this, TAG, "onCreate", "Start");
        setContentView(R.layout.activity_searched_list);

        Intent intent = getIntent();
        // These keys differ from SearchActivity's own extras: the starter sends them as
        // AccountSearchAdapter and InventorySearchAdapter.
        mAccountSearch = intent.getBooleanExtra("AccountSearchAdapter", false);
        mInventorySearch = intent.getBooleanExtra("InventorySearchAdapter", false);
        mCompanyCode = intent.getStringExtra("toolbarCompanyCode");
        mCompanyYear = intent.getStringExtra("toolbarCompanyYear");

        mSearchToolbar = findViewById(R.id.toolbar_searched_list);
        setSupportActionBar(mSearchToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The transaction details dialog is placed below this toolbar.
        mSearchToolbar.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when getHeight is no longer 0. SearchActivity
                // writes the same key, so this height replaces its value.
                getSharedPreferences("searchedtoolbarheightpreference", Context.MODE_PRIVATE).edit()
                        .putInt("searchToolbarHeight", mSearchToolbar.getHeight()).apply();
            }
        });

        ((TextView) findViewById(R.id.tv_searched_toolbar_title)).setText(intent.getStringExtra("toolbarTitle"));
        ((TextView) findViewById(R.id.tv_searched_toolbar_company)).setText(mCompanyCode + " / " + mCompanyYear);
        // Left empty here; they are handed out through the getters below to be filled.
        mToolbarSearchSubTitle = findViewById(R.id.tv_searched_toolbar_sub_title);
        mToolbarSearchOpeningBalance = findViewById(R.id.tv_searched_toolbar_opening_balance);

        // Built only on a fresh start. After recreation the fragment manager restores MonthTab, or
        // whichever pager was on top.
        if (savedInstanceState == null) {
            MonthTab monthTab = new MonthTab();
            Bundle args = new Bundle();
            args.putBoolean("monthAccountSearch", mAccountSearch);
            args.putBoolean("monthInventorySearch", mInventorySearch);
            args.putString("comcd", mCompanyCode);
            args.putString("coyr", mCompanyYear);
            args.putString("groupCode", "");
            args.putString("accdCode", intent.getStringExtra("accd"));
            args.putString("acname", intent.getStringExtra("ACNAME"));
            args.putBoolean("is_outstanding", false);
            monthTab.setArguments(args);
            // Tagged monthListFragment and not added to the back stack, so back from the month
            // list leaves the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_searched_list, monthTab, "monthListFragment").commit();
        }

        commonClassAAM.writeToFile(this, TAG, "onCreate", "End");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through back handling, so from a month pager it returns to the month list rather
        // than closing the activity.
        onBackPressed();
        return true;
    }

    public TextView getmToolbarSearchSubTitle() {
        return mToolbarSearchSubTitle;
    }

    public TextView getmToolbarSearchOpeningBalance() {
        return mToolbarSearchOpeningBalance;
    }

    public Toolbar getmSearchToolbar() {
        return mSearchToolbar;
    }

    /** The session ended (auth:false): back to login. */
    public void logoutMethod() {
        getApplicationContext().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE).edit().clear().apply();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
    }

    /** A month cell of the account: that month's transactions, one page per month, opening at {@code position}. */
    public void accountTransationDetailsData(int flag, String col, String accd, String groupCode,
                                             ArrayList<AccountMonthsItems> months, int position,
                                             HashMap<Integer, String> opBalMap) {
        // The flag argument is not placed in the arguments. Only the remaining values reach the
        // pager.
        AccountsViewPagerFragment fragment = new AccountsViewPagerFragment();
        Bundle args = new Bundle();
        args.putBoolean("FragmentValue", true);
        args.putBoolean("searchActivity", true);
        args.putString("comcd", mCompanyCode);
        args.putString("coyr", mCompanyYear);
        args.putString("accd", accd);
        args.putString("col", col);
        args.putString("groupCode", groupCode);
        args.putInt("position", position);
        // The months go in as a Parcelable list and the opening balances as a Serializable map
        // keyed by Integer.
        args.putParcelableArrayList("arrayList", months);
        args.putBoolean("is_outstanding", false);
        args.putSerializable("opBalHasMapList", opBalMap);
        fragment.setArguments(args);
        // Added to the back stack, so back pops the pager and the month list shows again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_searched_list, fragment, "accountsViewPagerFragment")
                .addToBackStack("accountsViewPagerFragment").commit();
    }

    /** A month cell of the item: that month's receipts and issues, one page per month, opening at {@code position}. */
    public void inventoryTransactionDetailData(int flag, String qlcd, String col, ArrayList<InventoryMonthItems> months,
                                               int position, HashMap<Integer, String> opBalMap) {
        InventoryViewPagerFragment fragment = new InventoryViewPagerFragment();
        Bundle args = new Bundle();
        // Unlike the account pager, the company code goes under cocd here, and no FragmentValue or
        // is_outstanding is sent.
        args.putString("cocd", mCompanyCode);
        args.putString("coyr", mCompanyYear);
        args.putString("qlcd", qlcd);
        args.putString("col", col);
        args.putParcelableArrayList("arrayList", months);
        args.putInt("position", position);
        args.putSerializable("opBalHasMapList", opBalMap);
        args.putBoolean("searchActivity", true);
        fragment.setArguments(args);
        // Also added to the back stack, so back returns to the month list.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_searched_list, fragment, "inventoryViewPagerFragment")
                .addToBackStack("inventoryViewPagerFragment").commit();
    }

    /** An amount of a month's transactions: that voucher's details. */
    public void transactionDetailsDialog(Boolean tab, Boolean frag, Boolean search, int toolbarHeight, String acname,
                                         String vono, String trdt, String bkcd, String accd) {
        // The tenth argument is passed as null. Company code and year are taken from this activity
        // rather than from the caller.
        TransactionDetailsDialogFragment.newInstance(tab, frag, search, toolbarHeight, acname, vono, trdt, bkcd, accd, null,
                mCompanyCode, mCompanyYear).show(getSupportFragmentManager(), "TransationDialogFragment");
    }
}
