package com.altelin.mcs.nil.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.fragments.SpecialSPLFragment;
import com.altelin.mcs.nil.fragments.SpecialSPLLPGTSFragment;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.MCSConstants;

/**
 * The entry screen for the special books: their list, and on the back stack the special voucher form a book opens.
 */
public class SpecialScreenActivity extends AddEntriesActivity {

    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "SpecialScreenActivity";

    /**
     * Opens the special voucher form for the book's type: SPLLPGTS books have their own form.
     */
    public void selectionDialog(String toa, String bkcd, boolean fromBookList) {
        commonClassAAM.writeToFile(this, TAG, "selectionDialog", "Start");
        Bundle bundle = new Bundle();
        bundle.putString(MCSConstants.COMCD, getIntent().getStringExtra(MCSConstants.INTENT_SUBTITLE1));
        bundle.putString(MCSConstants.COYR, getIntent().getStringExtra(MCSConstants.INTENT_SUBTITLE2));
        bundle.putString(MCSConstants.BKCD, bkcd);
        bundle.putString(MCSConstants.TYPE, toa);
        Fragment form = MCSConstants.SPLLPGTS.equals(toa) ? new SpecialSPLLPGTSFragment() : new SpecialSPLFragment();
        form.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_add_entries_container, form)
                .addToBackStack(null).commit();
        commonClassAAM.writeToFile(this, TAG, "selectionDialog", "End");
    }
}
