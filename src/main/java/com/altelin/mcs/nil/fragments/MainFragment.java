/*
 * Hosts a two-tab pager for one company whose name, code and year arrive as fragment arguments.
 * onCreate reads those arguments and onCreateView inflates the layout and adds the two tabs.
 * onResume then writes the values into the host MainActivity toolbar, builds a fresh pager adapter
 * sized to the tab count and links tabs and pager in both directions. It finally picks the
 * starting tab from integers stored in the "mcsTabPreference" shared preferences. onResume uses
 * rootView and the tabs made in onCreateView, so it depends on the lifecycle calling onCreateView
 * first.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.adapters.MainFragmentViewPagerAdapter;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.google.android.material.tabs.TabLayout;

public class MainFragment extends Fragment {

    private MainActivity mainActivity;
    private View rootView;
    private String TAG = MainFragment.class.getSimpleName();
    private CommonClassAAM commonClassAAM;
    /**
     * These hold the toolbar values read from this instance's arguments in onCreate.
     */
    private String mToolbarTitle;
    private String mToolbarCompanyCode;
    private String mToolbarCompanyYear;
    private LinearLayout mLLMainFragment;
    /**
     * Kept as a field so the next onResume can remove the listener this one adds; without that,
     * each resume would stack another listener on the same ViewPager.
     */
    private TabLayout.TabLayoutOnPageChangeListener mPageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","Start");
            // The cast requires the host to be MainActivity, because onResume reaches the toolbar
            // views through this reference.
            mainActivity = (MainActivity)getActivity();
            // getArguments() must not be null, so the fragment has to be created with a Bundle; a
            // missing key only yields a null string that later reaches the toolbar.
            mToolbarTitle = getArguments().getString("toobarCompanyName");
            mToolbarCompanyCode = getArguments().getString("toolbarCompanyCode");
            mToolbarCompanyYear = getArguments().getString("toolbarCompanyYear");
            commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","End");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","Start");
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        mLLMainFragment = rootView.findViewById(R.id.ll_main_fragment);
        TabLayout mTlMainFragment = rootView.findViewById(R.id.tl_main_fragment);
        // Tab 0 is accounts and tab 1 is inventory; onResume selects by these indexes and passes
        // the tab count (2) to the adapter.
        mTlMainFragment.addTab(mTlMainFragment.newTab().setText(getActivity().getResources().getString(R.string.account)));
        mTlMainFragment.addTab(mTlMainFragment.newTab().setText(getActivity().getResources().getString(R.string.inventory)));
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","End");
        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","Start");
        // Runs on every resume so this fragment's values replace whatever another fragment left in
        // the shared toolbar; the subtitle and opening balance are hidden here.
        mainActivity.getmToolbarMainTitle().setText(mToolbarTitle);
        mainActivity.getmToolbarCompanyCode().setText(mToolbarCompanyCode);
        mainActivity.getmToolbarMainCompanyYear().setText(mToolbarCompanyYear);
        mainActivity.getmToolbarSubTitle().setVisibility(View.GONE);
        mainActivity.getmToolbarOpeningBalance().setVisibility(View.GONE);

        SharedPreferences mTabPreferences = getActivity().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE);
        Integer mTabFlag = mTabPreferences.getInt("bookListFragment",0);
        final int accountsSearchFlag = mTabPreferences.getInt("accountSearchFlag",0);
        final int inventorySearchFlag = mTabPreferences.getInt("inventorySearchFlag",0);
        final TabLayout mTlMainFragment = rootView.findViewById(R.id.tl_main_fragment);
        final ViewPager mVpMainFragment = rootView.findViewById(R.id.vp_main_fragment);
        // A new adapter is built on each resume with the child fragment manager, so the pages are
        // children of this fragment and get the same company values.
        MainFragmentViewPagerAdapter mMainFragmentViewPagerAdapter = new
                MainFragmentViewPagerAdapter(getChildFragmentManager(),mTlMainFragment.getTabCount(),mToolbarTitle,mToolbarCompanyCode,mToolbarCompanyYear);
        mVpMainFragment.setAdapter(mMainFragmentViewPagerAdapter);

        /**
         **Interface
         *  -TabLayout.TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener
         **/
        if (mPageChangeListener != null) {
            mVpMainFragment.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(mTlMainFragment);
        mVpMainFragment.addOnPageChangeListener(mPageChangeListener);
        // The setter replaces the listener set on the previous resume, so each tab tap moves the
        // pager exactly once.
        mTlMainFragment.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mVpMainFragment.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A nonzero bookListFragment value takes precedence over both search flags. For example,
        // if it equals accountsBookListFlag, tab 0 is chosen even when inventorySearchFlag also
        // matches; a value matching neither flag leaves the current tab as it is.
        if (!mTabFlag.equals(0)) {
            if ((mTabFlag) == (getResources().getInteger(R.integer.accountsBookListFlag))) {
                TabLayout.Tab tab = mTlMainFragment.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
                // Also set directly because select() on a tab that is already selected only fires
                // onTabReselected, which does nothing, so the pager would not move.
                mVpMainFragment.setCurrentItem(0);
            } else if (mTabFlag == (getResources().getInteger(R.integer.inventoryBookListFlag))) {
                TabLayout.Tab tab = mTlMainFragment.getTabAt(1);
                if (tab != null) {
                    tab.select();
                }
                mVpMainFragment.setCurrentItem(1);
            }
        } else {
            // With no book-list flag, the accounts search flag is checked first, so if both search
            // flags match, accounts wins; if neither matches, no tab is forced.
            if (accountsSearchFlag == (getResources().getInteger(R.integer.accountsBookListFlag))) {
                TabLayout.Tab tab = mTlMainFragment.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
                mVpMainFragment.setCurrentItem(0);
            } else if (inventorySearchFlag == (getResources().getInteger(R.integer.inventoryBookListFlag))) {
                TabLayout.Tab tab = mTlMainFragment.getTabAt(1);
                if (tab != null) {
                    tab.select();
                }
                mVpMainFragment.setCurrentItem(1);
            }
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","End");
    }

    /**
     * Returns null until onCreateView has run.
     */
    public LinearLayout getmLLMainFragment() {
        return mLLMainFragment;
    }
}
