/*
 * Supplies the two top-level tab fragments for a ViewPager: an AccountTab at position 0 and an
 * InventoryTab at position 1, each given the company name, code and year in an arguments Bundle.
 * The page count comes from the caller, and any position other than 0 or 1 yields null.
 * getItemPosition decides whether the pager rebuilds a page when the data set is reported changed.
 */
package com.altelin.mcs.nil.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altelin.mcs.nil.tabs.AccountTab;
import com.altelin.mcs.nil.tabs.InventoryTab;

import java.util.ArrayList;

public class MainFragmentViewPagerAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;
    private FragmentManager mFragmentManager;
    private String mCompanyName,mCompanyCode,mCompanyYear;
    /**
     * Always holds the two tab classes; only its size is read.
     */
    private ArrayList<Class> mFragmentList = new ArrayList<>();

    public MainFragmentViewPagerAdapter(FragmentManager fm, int NumOfTabs, String companyName, String companyCode, String companyYear) {
        super(fm);
        this.mFragmentManager = fm;
        this.mNumOfTabs = NumOfTabs;
        this.mCompanyName = companyName;
        this.mCompanyCode = companyCode;
        this.mCompanyYear = companyYear;
        mFragmentList.add(AccountTab.class);
        mFragmentList.add(InventoryTab.class);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                AccountTab tab1 = new AccountTab();
                Bundle args = new Bundle();
                // The receiving tabs must read these exact keys, including the spelling of the
                // name key.
                args.putString("toobarCompanyName",mCompanyName);
                args.putString("toolbarCompanyCode",mCompanyCode);
                args.putString("toolbarCompanyYear",mCompanyYear);
                tab1.setArguments(args);
                return tab1;
            case 1:
                InventoryTab tab2 = new InventoryTab();
                Bundle args1 = new Bundle();
                args1.putString("toobarCompanyName",mCompanyName);
                args1.putString("toolbarCompanyCode",mCompanyCode);
                args1.putString("toolbarCompanyYear",mCompanyYear);
                tab2.setArguments(args1);
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public int getItemPosition(Object object) {
        // The list is filled in the constructor, so this branch is always taken: a fragment the
        // FragmentManager still holds is reported as POSITION_NONE, making notifyDataSetChanged
        // destroy and recreate it with fresh arguments, while any other object keeps its place.
        if(mFragmentList.size() > 0){

            if(mFragmentManager.getFragments().contains(object)){
                return POSITION_NONE;
            }else {
                return POSITION_UNCHANGED;
            }
        }else{
            return POSITION_NONE;
        }
    }
}
