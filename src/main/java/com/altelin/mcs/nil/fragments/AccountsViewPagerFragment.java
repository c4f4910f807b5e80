/*
 * Shows one account's months as swipeable pages and keeps the host activity's toolbar
 * opening-balance text in step with the page on screen. onCreate reads the arguments bundle and
 * stores a reference to the host activity, cast to SearchedListActivity or MainActivity according
 * to the "searchActivity" flag. onCreateView builds a ViewPager whose adapter gets the codes,
 * flags and month list, and opens it at the given position. A page-change listener then looks up
 * each selected page index in the opening-balance map. onCreate must run first, because
 * onCreateView relies on the fields and activity reference it sets.
 */
package com.altelin.mcs.nil.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.SearchedListActivity;
import com.altelin.mcs.nil.adapters.AccountsViewPagerAdapter;
import com.altelin.mcs.nil.entities.AccountMonthsItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountsViewPagerFragment extends Fragment {
    /**
     * These codes are not used here; they are passed unchanged to the pager adapter.
     */
    private String mCompanyCode, mCompanyYear, mAccdCode, mColumnCode, mGroupCode;
    private ArrayList<AccountMonthsItems> mMonthList;
    /**
     * Index of the first page shown, and also the key for that page's opening balance in
     * mOpBalHasMap.
     */
    private Integer mPosition;
    /**
     * Maps a page index to the opening-balance text shown in the toolbar for that page.
     */
    private HashMap<Integer, String> mOpBalHasMap;
    private boolean mIsOutstanding;
    /**
     * Boxed flags that stay false when no arguments bundle is supplied.
     */
    private Boolean fragmentValue = false, searchValue = false;
    private String TAG = "AccountsViewPagerFragment";
    private MainActivity mainActivity;
    private SearchedListActivity searchedListActivity;
    private CommonClassAAM commonClassAAM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");


        // Without arguments every field keeps its default value.
        if (getArguments() != null) {
            fragmentValue = getArguments().getBoolean("FragmentValue");
            searchValue = getArguments().getBoolean("searchActivity");
            mCompanyCode = getArguments().getString("comcd");
            mCompanyYear = getArguments().getString("coyr");
            mAccdCode = getArguments().getString("accd");
            mColumnCode = getArguments().getString("col");
            mGroupCode = getArguments().getString("groupCode");
            mPosition = getArguments().getInt("position");
            mMonthList = getArguments().getParcelableArrayList("arrayList");
            mIsOutstanding = getArguments().getBoolean("is_outstanding");
            mOpBalHasMap = (HashMap<Integer, String>) getArguments().getSerializable("opBalHasMapList");
        }

        // Only one of the two activity references is set, and each later toolbar update branches
        // on the same flag to read that reference.
        if (searchValue.equals(true)) {
            searchedListActivity = (SearchedListActivity) getActivity();
        } else {
            mainActivity = (MainActivity) getActivity();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");


        // Inflate the layout for this fragment
        View accountsView = inflater.inflate(R.layout.fragment_accounts_view_pager, container, false);
        ViewPager accountsViewPager = (ViewPager) accountsView.findViewById(R.id.vp_accounts_fragment);
        // The month list size is the page count, so a list of 12 months gives 12 pages.
        AccountsViewPagerAdapter accountsViewPagerAdapter = new AccountsViewPagerAdapter(getChildFragmentManager(), getActivity(), fragmentValue, searchValue, mColumnCode, mCompanyCode, mCompanyYear, mAccdCode, mGroupCode, mMonthList, mMonthList.size(), mIsOutstanding);
        accountsViewPager.setAdapter(accountsViewPagerAdapter);
        // The listener is added after this call, so this initial selection does not reach
        // onPageSelected and the toolbar text is set by hand just below.
        accountsViewPager.setCurrentItem(mPosition);

        if (searchValue.equals(true)) {
            searchedListActivity.getmToolbarSearchOpeningBalance().setText(mOpBalHasMap.get(mPosition));
        } else {
            mainActivity.getmToolbarOpeningBalance().setText(mOpBalHasMap.get(mPosition));
        }

        accountsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // A swipe to page 3, for example, shows the value mapped to key 3, in the same
                // toolbar view chosen in onCreate.
                if (searchValue.equals(true)) {
                    searchedListActivity.getmToolbarSearchOpeningBalance().setText(mOpBalHasMap.get(position));
                } else {
                    mainActivity.getmToolbarOpeningBalance().setText(mOpBalHasMap.get(position));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");


        return accountsView;
    }


}
