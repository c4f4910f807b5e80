package com.altelin.mcs.nil.activities;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.altelin.mcs.nil.entities.AccountMonthsItems;
import com.altelin.mcs.nil.entities.InventoryMonthItems;

import java.util.ArrayList;
import java.util.HashMap;

// SHELL: members the first commit calls; the search issue fills them.
public class SearchedListActivity extends AppCompatActivity {

    private TextView mToolbarSearchSubTitle, mToolbarSearchOpeningBalance;
    private Toolbar mSearchToolbar;

    public TextView getmToolbarSearchSubTitle() {
        return mToolbarSearchSubTitle;
    }

    public TextView getmToolbarSearchOpeningBalance() {
        return mToolbarSearchOpeningBalance;
    }

    public Toolbar getmSearchToolbar() {
        return mSearchToolbar;
    }

    public void logoutMethod() {
    }

    public void accountTransationDetailsData(int flag, String col, String accd, String groupCode,
                                             ArrayList<AccountMonthsItems> months, int position,
                                             HashMap<Integer, String> opBalMap) {
    }

    public void inventoryTransactionDetailData(int flag, String qlcd, String col, ArrayList<InventoryMonthItems> months,
                                               int position, HashMap<Integer, String> opBalMap) {
    }

    public void transactionDetailsDialog(Boolean tab, Boolean frag, Boolean search, int toolbarHeight, String acname,
                                         String vono, String trdt, String bkcd, String accd) {
    }
}
