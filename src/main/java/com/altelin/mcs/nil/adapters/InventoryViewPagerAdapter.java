/*
 * Feeds a ViewPager with one InventoryTransactionDetailsFragment per month tab for a single item
 * code. The constructor stores the company code, year, item code, column name and month list.
 * getItem builds a new fragment for positions 0 to 11 and fills its arguments from the month entry
 * at the same index. getItemPosition reports fragments still held by the FragmentManager as
 * POSITION_NONE, so a data-set change rebuilds them with fresh arguments.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.altelin.mcs.nil.entities.InventoryMonthItems;
import com.altelin.mcs.nil.fragments.InventoryTransactionDetailsFragment;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.ArrayList;

public class InventoryViewPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager mFragmentManager;
    /**
     * Returned by getCount. It must not exceed the month list size or 12, because getItem indexes
     * mMonthList by position and returns null past 11.
     */
    private int mNumOfTabs;
    private String mCompanyCode, mCompanyYear,mQlcd,columnName;
    private ArrayList<InventoryMonthItems> mMonthList;
    /**
     * Holds only InventoryTransactionDetailsFragment.class, added once in the constructor, and is
     * read only for its size in getItemPosition.
     */
    private ArrayList<Class> mFragmentList = new ArrayList<>();
    private Context context;
    private CommonClassAAM commonClassAAM = new CommonClassAAM();

    @SuppressWarnings("deprecation")
    public InventoryViewPagerAdapter(FragmentManager fragmentManager,Context context, String companyCode, String companyYear,String Qlcd,String columnName, ArrayList<InventoryMonthItems> monthList, int numOfTabs) {
        // Uses the single-argument FragmentStatePagerAdapter constructor, which the library marks
        // deprecated; the annotation silences that warning.
        super(fragmentManager);
        this.mFragmentManager = fragmentManager;
         this.context=context;
        mCompanyCode = companyCode;
        mCompanyYear = companyYear;
        mQlcd = Qlcd;
        this.columnName=columnName;
        mNumOfTabs = numOfTabs;
        mMonthList = monthList;
        mFragmentList.add(InventoryTransactionDetailsFragment.class);
    }

    @Override
    public Fragment getItem(int position) {
        // Every case from 0 to 11 takes the same path, so the position only selects the month
        // entry; any other position falls through to null.
        switch (position) {

            case 0:
                return initialiseInventoryViewPagerFragments(position);
            case 1:
                return initialiseInventoryViewPagerFragments(position);
            case 2:
                return initialiseInventoryViewPagerFragments(position);
            case 3:
                return initialiseInventoryViewPagerFragments(position);
            case 4:
                return initialiseInventoryViewPagerFragments(position);
            case 5:
                return initialiseInventoryViewPagerFragments(position);
            case 6:
                return initialiseInventoryViewPagerFragments(position);
            case 7:
                return initialiseInventoryViewPagerFragments(position);
            case 8:
                return initialiseInventoryViewPagerFragments(position);
            case 9:
                return initialiseInventoryViewPagerFragments(position);
            case 10:
                return initialiseInventoryViewPagerFragments(position);
            case 11:
                return initialiseInventoryViewPagerFragments(position);
            default:
                break;
        }
        return null;
    }

    private InventoryTransactionDetailsFragment initialiseInventoryViewPagerFragments(int position) {
        commonClassAAM.writeToFile(context, "InventoryViewPagerAdapter", "initialiseInventoryViewPagerFragments", "Start");
        InventoryTransactionDetailsFragment inventoryTransactionDetailsFragment = new InventoryTransactionDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("cocd", mCompanyCode);
        bundle.putString("coyr", mCompanyYear);
        bundle.putString("qlcd", mQlcd);
        // The short month is the first three characters of the month name, e.g. "January" gives
        // "Jan". A name shorter than three characters makes substring throw
        // StringIndexOutOfBoundsException.
        bundle.putString("month", mMonthList.get(position).getMonthName().substring(0,3));
        bundle.putString("col", columnName);
        // The receipt, issue and balance totals are passed as strings straight from the month
        // entry, alongside the full month name.
        bundle.putString("monthReceipt", mMonthList.get(position).getMonthReceipt());
        bundle.putString("monthIssue", mMonthList.get(position).getMonthIssue());
        bundle.putString("monthBalance", mMonthList.get(position).getMonthBal());
        bundle.putString("monthName", mMonthList.get(position).getMonthName());
        inventoryTransactionDetailsFragment.setArguments(bundle);
        commonClassAAM.writeToFile(context, "InventoryViewPagerAdapter", "initialiseInventoryViewPagerFragments", "End");

        return inventoryTransactionDetailsFragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        // Always true here, because the constructor adds one class and nothing removes it.
        if (mFragmentList.size() > 0) {
            // POSITION_NONE makes the ViewPager destroy and recreate attached fragments when
            // notifyDataSetChanged runs, so each rebuilt tab reads arguments from the current
            // month list. Fragments the manager no longer holds stay unchanged.
            if (mFragmentManager.getFragments().contains(object))
                return PagerAdapter.POSITION_NONE;
            else
                return PagerAdapter.POSITION_UNCHANGED;
        } else {
            return PagerAdapter.POSITION_NONE;
        }

    }



}
