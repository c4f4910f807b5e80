package com.altelin.mcs.nil.fragments;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

// SHELL: the accounts issue fills it.
public class MonthFragments extends Fragment {

    private static ViewPager viewPager;

    public static ViewPager getViewPager() {
        return viewPager;
    }
}
