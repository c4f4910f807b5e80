/*
 * Shows the inventory months as swipeable pages and starts on a chosen month. It also keeps the
 * host activity's toolbar "opening balance" text matched to the page on screen. onCreate reads the
 * company values, the month list, the start position and a map from page index to balance text
 * from the arguments. The "searchActivity" flag decides which host activity type the fragment
 * casts to. onCreateView builds the pager adapter from those values, selects the start page and
 * writes that page's balance. It then rewrites the balance on each page selection.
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
import com.altelin.mcs.nil.adapters.InventoryViewPagerAdapter;
import com.altelin.mcs.nil.entities.InventoryMonthItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.ArrayList;
import java.util.HashMap;

public class InventoryViewPagerFragment extends Fragment {
    private String mCompanyCode, mQlcd, mColumnName, mCompanyYear;
    private ArrayList<InventoryMonthItems> mMonthList;
    private Integer mPosition;
    /**
     * Keys are pager positions, the same index space as mMonthList and the pager pages. For
     * example, the value at key 2 is shown while the third month page is selected.
     */
    private HashMap<Integer, String> mOpBalHasMap;
    /**
     * Starts false, so without arguments the host is cast to MainActivity. A host of the other
     * type makes the cast throw ClassCastException.
     */
    private Boolean searchValue = false;
    // Common class
    private CommonClassAAM commonClassAAM;
    // TAG
    private String TAG = "InventoryViewPagerFragment";
    // Instances for activities
    private SearchedListActivity searchedListActivity;
    private MainActivity mainActivity;

    public InventoryViewPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");
        if (getArguments() != null) {
            mCompanyCode = getArguments().getString("cocd");
            mCompanyYear = getArguments().getString("coyr");
            mQlcd = getArguments().getString("qlcd");
            mColumnName = getArguments().getString("col");
            mMonthList = getArguments().getParcelableArrayList("arrayList");
            // Bundle.getInt returns 0 when the key is absent, so the pager then opens on the first
            // month.
            mPosition = getArguments().getInt("position");
            mOpBalHasMap = (HashMap<Integer, String>) getArguments().getSerializable("opBalHasMapList");
            searchValue = getArguments().getBoolean("searchActivity");
        }
        // Only one of the two activity fields is set. Every later toolbar update checks the same
        // flag so that it uses the non-null one.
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
        View view = inflater.inflate(R.layout.fragment_inventory_view_pager, container, false);
        ViewPager viewPager = view.findViewById(R.id.vp_inventory_fragment);
        // set adapter
        viewPager.setAdapter(new InventoryViewPagerAdapter(getChildFragmentManager(), getActivity(), mCompanyCode,
                mCompanyYear, mQlcd, mColumnName, mMonthList, mMonthList.size()));
        // set current position
        viewPager.setCurrentItem(mPosition);
        // setCurrentItem runs before the listener is added, so no onPageSelected fires for the
        // start page. Its balance must be written here.
        if (searchValue.equals(true)) {
            searchedListActivity.getmToolbarSearchOpeningBalance().setText(mOpBalHasMap.get(mPosition));
        } else {
            mainActivity.getmToolbarOpeningBalance().setText(mOpBalHasMap.get(mPosition));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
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
        return view;
    }
}
