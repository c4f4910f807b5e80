/*
 * Hosts the weaving screens in one container. onCreate reads the company code and year from the
 * launching intent and parses the year to an int. On a fresh start only, it places
 * WeavingTRNGFragment. weavingItemwiseListData swaps in WeavingTRNFragment for one account, item,
 * date range and position, and adds that swap to the back stack, so Back pops it and shows the
 * group list again. Both fragments get the company pair from companyArguments, which relies on the
 * fields that onCreate sets.
 */
package com.altelin.mcs.nil.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.fragments.WeavingTRNFragment;
import com.altelin.mcs.nil.fragments.WeavingTRNGFragment;
import com.altelin.mcs.nil.utils.CommonClassAAM;

/** Weaving: the groups of a date range (WeavingTRNGFragment), then one group's pieces (WeavingTRNFragment). */
public class WeavingActivity extends AppCompatActivity {

    private final String TAG = "WeavingActivity";
    private CommonClassAAM commonClassAAM;
    private String mCompanyCode;
    private int mCompanyYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(WeavingActivity.this, TAG, "onCreate", "Start");
        setContentView(R.layout.activity_weaving);
        // The main menu sends both as Strings; the fragments read the year as an int.
        mCompanyCode = getIntent().getStringExtra("company_code");
        // Integer.parseInt throws NumberFormatException when the extra is missing (null) or is not
        // a plain decimal number, so the launcher must always send "company_year".
        mCompanyYear = Integer.parseInt(getIntent().getStringExtra("company_year"));
        // After recreation the fragment manager restores the earlier fragment and back stack
        // itself, so adding one again here would stack a duplicate.
        if (savedInstanceState == null) {
            WeavingTRNGFragment weavingTRNGFragment = new WeavingTRNGFragment();
            weavingTRNGFragment.setArguments(companyArguments());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_weaving_container, weavingTRNGFragment).commit();
        }
        commonClassAAM.writeToFile(WeavingActivity.this, TAG, "onCreate", "End");
    }

    /**
     * Starts from a fresh company bundle and adds the group's keys, so the list fragment's own
     * arguments are never changed.
     */
    public void weavingItemwiseListData(String accountCode, String itemCode, String fromDate, String toDate, int position) {
        commonClassAAM.writeToFile(WeavingActivity.this, TAG, "weavingItemwiseListData", "Start");
        Bundle args = companyArguments();
        args.putString("account_code", accountCode);
        args.putString("item_code", itemCode);
        args.putString("from_date", fromDate);
        args.putString("to_date", toDate);
        args.putInt("position", position);
        WeavingTRNFragment weavingTRNFragment = new WeavingTRNFragment();
        weavingTRNFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_weaving_container, weavingTRNFragment)
                .addToBackStack(null).commit();
        commonClassAAM.writeToFile(WeavingActivity.this, TAG, "weavingItemwiseListData", "End");
    }

    /**
     * Builds a new Bundle on each call, so no two fragments share an argument object; the year
     * goes in as an int under "company_year".
     */
    private Bundle companyArguments() {
        Bundle args = new Bundle();
        args.putString("company_code", mCompanyCode);
        args.putInt("company_year", mCompanyYear);
        return args;
    }
}
