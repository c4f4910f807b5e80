/*
 * Supplies the pages of a ViewPager for one account: page 0 shows a transaction fragment, page 1 a
 * month tab, each given company code, year, account code and an outstanding flag in a Bundle.
 * Which transaction fragment page 0 gets is read when the page is created from the
 * "transactionColumns" int in the "mcstransactionpreference" shared preferences, so that value
 * must be written before the pager asks for page 0. getItemPosition forces pages the
 * FragmentManager holds to be recreated on a data-set change, as in MainFragmentViewPagerAdapter.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.tabs.AccountTransationTab;
import com.altelin.mcs.nil.tabs.InventoryTransationTab;
import com.altelin.mcs.nil.tabs.MonthTab;

import java.util.ArrayList;

public class MonthFragmentViewPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private int mNumOfTabs;
    private String mCompanyCode,mCompanyYear,mGroupCode,mAccdCode;
    private boolean mIsOutstanding;
    private FragmentManager mFragmentManager;
    /**
     * Always holds three classes; only its size is read.
     */
    private ArrayList<Class> mFragmentList = new ArrayList<>();

    public MonthFragmentViewPagerAdapter(FragmentManager fm, int NumOfTabs, Context context,String companyCode,String companyYear,String groupCode,String accountCode,boolean isOutstanding) {
        super(fm);
        this.mFragmentManager = fm;
        this.mNumOfTabs = NumOfTabs;
        this.context = context;
        this.mCompanyCode = companyCode;
        this.mCompanyYear = companyYear;
        this.mGroupCode = groupCode;
        this.mAccdCode = accountCode;
        this.mIsOutstanding = isOutstanding;
        mFragmentList.add(AccountTransationTab.class);
        mFragmentList.add(InventoryTransationTab.class);
        mFragmentList.add(MonthTab.class);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Read on each getItem call, so a changed preference only takes effect once the
                // pager recreates page 0, such as after notifyDataSetChanged.
                SharedPreferences tabTransactionPreference = context.getSharedPreferences("mcstransactionpreference", Context.MODE_PRIVATE);
                // When the key is unset the "zero" resource is the default, which goes to the
                // month tab below unless it equals one of the two flags.
                int transactionColumns = tabTransactionPreference.getInt("transactionColumns", context.getResources().getInteger(R.integer.zero));
                // Example: a stored value equal to accountsTransactionFragmentFlag builds an
                // AccountTransationTab; one equal to inventoryTransactionFragmentFlag builds an
                // InventoryTransationTab.
                if (transactionColumns == context.getResources().getInteger(R.integer.accountsTransactionFragmentFlag)) {
                    AccountTransationTab accountTransationTab = new AccountTransationTab();
                    Bundle args = new Bundle();
                    // Only the account tab gets TabValue, and it names the company code "comcd"
                    // and the account code "accd".
                    args.putBoolean("TabValue",true);
                    args.putString("comcd", mCompanyCode);
                    args.putString("coyr", mCompanyYear);
                    args.putString("accd",mAccdCode);
                    args.putBoolean("is_outstanding",mIsOutstanding);
                    accountTransationTab.setArguments(args);
                    return accountTransationTab;
                }else if(transactionColumns == context.getResources().getInteger(R.integer.inventoryTransactionFragmentFlag)){
                    InventoryTransationTab inventoryTransationTab = new InventoryTransationTab();
                    Bundle args = new Bundle();
                    // The inventory tab takes the same values under other keys: company code as
                    // "cocd", account code as "qlcd".
                    args.putString("cocd", mCompanyCode);
                    args.putString("coyr", mCompanyYear);
                    args.putString("qlcd",mAccdCode);
                    args.putBoolean("is_outstanding",mIsOutstanding);
                    inventoryTransationTab.setArguments(args);
                    return inventoryTransationTab;
                }
                // no matching transaction flag: fall through to the month tab
            case 1:
                // Reached for position 1 and also for position 0 when no flag matched, so both
                // pages can then show a month tab.
                MonthTab tab2 = new MonthTab();
                Bundle args2 = new Bundle();
                args2.putString("comcd", mCompanyCode);
                args2.putString("coyr", mCompanyYear);
                // Only the month tab receives the group code.
                args2.putString("groupCode",mGroupCode);
                args2.putString("accdCode",mAccdCode);
                args2.putBoolean("is_outstanding",mIsOutstanding);
                tab2.setArguments(args2);
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Set by the caller; positions above 1 return null from getItem.
        return mNumOfTabs;
    }

    @Override
    public int getItemPosition(Object object) {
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
