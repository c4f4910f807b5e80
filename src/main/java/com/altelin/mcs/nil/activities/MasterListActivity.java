/*
 * Reads the starter's intent extras to set the action bar title and a subtitle of the form
 * "SUBTITLE1 - SUBTITLE2". Only master_type_flag 0 (the default) goes on: those same extras go to
 * a MasterAccountFragment that fills the whole content area. Any other flag closes the screen
 * straight away. The up arrow is routed through back handling.
 */
package com.altelin.mcs.nil.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.fragments.MasterAccountFragment;
import com.altelin.mcs.nil.utils.CommonClassAAM;

/** Hosts the master screen its starter asks for: master_type_flag 0 is the account master (the only one there is). */
public class MasterListActivity extends AppCompatActivity {

    private CommonClassAAM commonClassAAM;
    private String TAG = "MasterListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(this, TAG, "onCreate", "Start");

        // new_account_flag sets both the title and the fragment's own flag, so the two always
        // agree. It defaults to false when absent.
        boolean newAccount = getIntent().getBooleanExtra("new_account_flag", false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(newAccount ? R.string.new_master_account : R.string.master_account);
        // A missing extra shows up as the text "null" in the subtitle, because string
        // concatenation turns null into that word.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("SUBTITLE1") + " - " + getIntent().getStringExtra("SUBTITLE2"));

        if (getIntent().getIntExtra("master_type_flag", 0) != 0) {
            // No item master screen exists
            finish();
        } else if (savedInstanceState == null) {
            // The fragment is built only on a fresh start. After recreation the fragment manager
            // restores the one already added, and replacing it would discard its restored state.
            Bundle bundle = new Bundle();
            // SUBTITLE1 and SUBTITLE2 double as the company code and year, passed under the
            // fragment's keys comcd and coyr.
            bundle.putString("comcd", getIntent().getStringExtra("SUBTITLE1"));
            bundle.putString("coyr", getIntent().getStringExtra("SUBTITLE2"));
            bundle.putString("Account", getIntent().getStringExtra("Account"));
            bundle.putString("group_code", getIntent().getStringExtra("group_code"));
            bundle.putBoolean("new_account_flag", newAccount);
            MasterAccountFragment fragment = new MasterAccountFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
        commonClassAAM.writeToFile(this, TAG, "onCreate", "End");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to whatever screen is below through back handling, rather than going to a
        // declared parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
