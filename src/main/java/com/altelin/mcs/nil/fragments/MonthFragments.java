/*
 * Shows one account's or item's ledger as two pages, a transactions page and a months page, and
 * keeps the app toolbar's subtitle and balance in step with it. onCreate reads the company, year,
 * group, account code, name, outstanding flag and starting tab from the arguments. onCreateView
 * builds the two tabs over a ViewPager and links them both ways. It also stores the tab strip's
 * measured height in preferences. onResume puts "name [code]" in the subtitle. The first time it
 * shows the list's opening balance; after that it shows the balance of whichever page is showing,
 * which comes from the tab classes' static getters.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.adapters.MonthFragmentViewPagerAdapter;
import com.altelin.mcs.nil.tabs.AccountTransationTab;
import com.altelin.mcs.nil.tabs.InventoryTransationTab;
import com.altelin.mcs.nil.tabs.MonthTab;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.google.android.material.tabs.TabLayout;

/**
 * An account's or item's ledger: its transactions tab and its month tab over a ViewPager, opened by MainActivity.monthListData.
 */
public class MonthFragments extends Fragment {

    /**
     * Static and shared: each onCreateView replaces it, so getViewPager returns the pager of the
     * most recently built view. Tests and toolbarBalance both go through it.
     */
    private static ViewPager viewPager;

    private String TAG = "MonthFragments";
    private CommonClassAAM commonClassAAM;
    private MainActivity mainActivity;
    private String mCompanyCode, mCompanyYear, mGroupCode, mAccdCode, mAcName;
    private boolean mIsOutstanding;
    private int mTabPosition;
    /**
     * False until the first onResume. It separates the first display, which uses the "opbal"
     * argument, from a return to this screen, which uses the current page's balance.
     */
    private boolean mShown;

    public static ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");
        mainActivity = (MainActivity) getActivity();
        // Needs arguments to be set when the fragment is created. A missing string key gives null,
        // and a missing boolean or int gives false or 0.
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mGroupCode = getArguments().getString("groupCode");
        mAccdCode = getArguments().getString("accdCode");
        mAcName = getArguments().getString("acname");
        mIsOutstanding = getArguments().getBoolean("is_outstanding");
        // With no "tabPosition" argument this is 0, so the ledger opens on the transactions page.
        mTabPosition = getArguments().getInt("tabPosition");
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");
        View view = inflater.inflate(R.layout.fragment_month, container, false);
        final TabLayout mTlMonthFragment = view.findViewById(R.id.tl_month_fragment);
        // Page 0 is the transactions tab, page 1 the month tab (MonthFragmentViewPagerAdapter's order).
        mTlMonthFragment.addTab(mTlMonthFragment.newTab().setText(getResources().getString(R.string.transactions)));
        mTlMonthFragment.addTab(mTlMonthFragment.newTab().setText(getResources().getString(R.string.months)));
        viewPager = view.findViewById(R.id.vp_month_fragment);
        // The adapter is given the tab count, 2, so the pager has one page per tab in the same
        // order.
        viewPager.setAdapter(new MonthFragmentViewPagerAdapter(getChildFragmentManager(), mTlMonthFragment.getTabCount(), getActivity(),
                mCompanyCode, mCompanyYear, mGroupCode, mAccdCode, mIsOutstanding));
        // This keeps the selected tab in step when the user swipes. The next listener refreshes
        // the toolbar balance for the new page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTlMonthFragment));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                toolbarBalance(position);
            }
        });
        mTlMonthFragment.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // This runs after the listeners are attached, so opening on page 1 also selects the months
        // tab and refreshes the toolbar balance for that page.
        viewPager.setCurrentItem(mTabPosition);
        // The transaction details dialog is placed below the tabs.
        mTlMonthFragment.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout; read directly at this point, the height would
                // still be 0. TransactionDetailsDialogFragment adds this "tabLayoutHeight" to its
                // top padding when opened with DialogTabValue.
                getActivity().getSharedPreferences("mcsheightPreference", Context.MODE_PRIVATE).edit().putInt("tabLayoutHeight", mTlMonthFragment.getHeight()).apply();
            }
        });
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.getmToolbarSubTitle().setVisibility(View.VISIBLE);
        // For example, name "ABC" with code "D001" gives the subtitle "ABC [D001]".
        mainActivity.getmToolbarSubTitle().setText(mAcName + " [" + mAccdCode + "]");
        // Coming back, for example after a transaction's details, shows the current page's balance
        // rather than the argument, which may be out of date by then.
        if (mShown) {
            toolbarBalance(viewPager.getCurrentItem());
        } else {
            // First shown: the opening balance the list gave, until the tabs' answers replace it.
            mShown = true;
            mainActivity.getmToolbarOpeningBalance().setVisibility(View.VISIBLE);
            mainActivity.getmToolbarOpeningBalance().setText(getArguments().getString("opbal"));
        }
    }

    /** The toolbar shows the balance that the shown page last received (the tabs set it when their answer comes). */
    private void toolbarBalance(int position) {
        String balance;
        // Page 0 holds either the inventory or the account transactions tab. The
        // "transactionColumns" preference, defaulting to R.integer.zero, tells which one. When it
        // equals inventoryTransactionFragmentFlag, the inventory tab's balance is used; otherwise
        // the account tab's.
        if (position == 0) {
            int transactionColumns = getActivity().getSharedPreferences("mcstransactionpreference", Context.MODE_PRIVATE)
                    .getInt("transactionColumns", getResources().getInteger(R.integer.zero));
            balance = transactionColumns == getResources().getInteger(R.integer.inventoryTransactionFragmentFlag)
                    ? InventoryTransationTab.getmOpBal() : AccountTransationTab.getmOpBal();
        } else {
            // Every page other than 0 is the months page.
            balance = MonthTab.getmOpBal();
        }
        mainActivity.getmToolbarOpeningBalance().setVisibility(View.VISIBLE);
        mainActivity.getmToolbarOpeningBalance().setText(balance);
    }
}
