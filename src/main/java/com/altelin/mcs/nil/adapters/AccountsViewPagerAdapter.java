/*
 * Supplies the pages of a ViewPager, one AccountTransactionDetailsFragment per month position.
 * When fragmentValue is true, getItem builds each page with a Bundle made from the constructor's
 * company, year, account, group and column values plus the month entry at that position; otherwise
 * it returns a fragment with no arguments. getCount returns mNumOfTabs without checking it against
 * mMonthList, and positions above 11 yield null, so callers must keep the count within both.
 * getItemPosition makes pages still held by the fragment manager be rebuilt on
 * notifyDataSetChanged.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altelin.mcs.nil.entities.AccountMonthsItems;
import com.altelin.mcs.nil.fragments.AccountTransactionDetailsFragment;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.ArrayList;

public class AccountsViewPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private int mNumOfTabs;
    private String columnName, mCompanyCode, mCompanyYear, mAccdCode, mGroupCode;
    private Boolean fragmentValue, searchValue;
    private ArrayList<AccountMonthsItems> mMonthList;
    /**
     * Gets its single entry in the constructor; only its size is read, in getItemPosition.
     */
    private ArrayList<Class> mFragmentList = new ArrayList<>();
    /**
     * Used by getItemPosition to check whether a page fragment is currently attached.
     */
    private FragmentManager mFragmentManager;
    /**
     * Copied into each page's arguments under "is_outstanding".
     */
    private boolean mIsOutstanding;

    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "AccountsViewPagerAdapter";

    public AccountsViewPagerAdapter(FragmentManager fragmentManager, Context context, Boolean fragmentValue, Boolean searchValue, String columnName, String mCompanyCode, String mCompanyYear, String mAccdCode, String mGroupCode, ArrayList<AccountMonthsItems> mMonthList, int mNumOfTabs, boolean mIsOutstanding) {
        super(fragmentManager);
        this.mFragmentManager = fragmentManager;
        this.context = context;
        this.fragmentValue = fragmentValue;
        this.searchValue = searchValue;
        this.mCompanyCode = mCompanyCode;
        this.columnName = columnName;
        this.mCompanyYear = mCompanyYear;
        this.mAccdCode = mAccdCode;
        this.mGroupCode = mGroupCode;
        this.mMonthList = mMonthList;
        this.mNumOfTabs = mNumOfTabs;
        this.mIsOutstanding = mIsOutstanding;
        mFragmentList.add(AccountTransactionDetailsFragment.class);
    }

    // Creates the viewpager fragment for the given month position with its arguments.
    private AccountTransactionDetailsFragment initialiseViewPagerFragments(int position) {
        commonClassAAM.writeToFile(context, TAG, "initialiseViewPagerFragments", "Start");
        AccountTransactionDetailsFragment accountTransactionDetailsFragment = new AccountTransactionDetailsFragment();
        Bundle b = new Bundle();
        // Always true here, because getItem calls this method only when fragmentValue is true.
        b.putBoolean("FragmentValue", true);
        // putBoolean takes a primitive, so a null searchValue is unboxed and throws
        // NullPointerException here.
        b.putBoolean("searchActivity", searchValue);
        b.putString("col", columnName);
        b.putString("comcd", mCompanyCode);
        b.putString("coyr", mCompanyYear);
        b.putString("accd", mAccdCode);
        // The first three characters become the short month key, e.g. "January" gives "Jan"; a
        // name shorter than three characters throws StringIndexOutOfBoundsException.
        b.putString("month", mMonthList.get(position).getMonthName().substring(0,3));
        b.putString("groupCode", mGroupCode);
        b.putString("monthDebit", mMonthList.get(position).getMonthDebit());
        b.putString("monthCredit", mMonthList.get(position).getMonthCredit());
        b.putString("monthBalance", mMonthList.get(position).getMonthBal());
        b.putString("monthName", mMonthList.get(position).getMonthName());
        b.putBoolean("is_outstanding", mIsOutstanding);
        accountTransactionDetailsFragment.setArguments(b);
        commonClassAAM.writeToFile(context, TAG, "initialiseViewPagerFragments", "End");
        return accountTransactionDetailsFragment;
    }

    @Override
    public Fragment getItem(int i) {

        // Every case from 0 to 11 does the same thing: a fragment with month arguments when
        // fragmentValue is true, and a fragment with no arguments when it is false or null.
        switch (i) {
            case 0:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 1:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 2:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 3:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 4:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 5:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 6:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 7:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 8:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 9:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 10:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            case 11:
                if (fragmentValue != null && fragmentValue.equals(true)) {
                    return initialiseViewPagerFragments(i);
                } else {
                    return new AccountTransactionDetailsFragment();
                }
            default:
                // Positions beyond 11 have no page, so getCount must not exceed twelve.
                return null;
        }
    }

    // Month Count
    @Override
    public int getCount() {
        // Independent of mMonthList.size(); with fragmentValue true, a count larger than the list
        // makes mMonthList.get throw IndexOutOfBoundsException when that page is created.
        return mNumOfTabs;
    }

    @Override
    public int getItemPosition(Object object) {
        commonClassAAM.writeToFile(context, TAG, "getItemPosition", "Start");
        // The constructor adds one entry to mFragmentList, so this branch is taken for every call.
        if (mFragmentList.size() > 0) {
            // Returning POSITION_NONE for attached pages makes the pager destroy and recreate them
            // through getItem after notifyDataSetChanged, so they pick up current constructor
            // values; other objects are kept.
            if (mFragmentManager.getFragments().contains(object)) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
        commonClassAAM.writeToFile(context, TAG, "getItemPosition", "End");
        return POSITION_NONE;
    }
}
