package com.altelin.mcs.nil.activities;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.altelin.mcs.nil.entities.AccountMonthsItems;
import com.altelin.mcs.nil.entities.InventoryMonthItems;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;

// SHELL: members the first commit calls; the main-screen, accounts and inventory issues fill them.
public class MainActivity extends AppCompatActivity {

    private TextView mToolbarMainTitle, mToolbarCompanyCode, mToolbarMainCompanyYear, mToolbarSubTitle, mToolbarOpeningBalance;
    private Toolbar mMainToolbar;
    private ProgressBar mMainActvityProgressBar;
    private NavigationView mNavigationView;

    public TextView getmToolbarMainTitle() {
        return mToolbarMainTitle;
    }

    public TextView getmToolbarCompanyCode() {
        return mToolbarCompanyCode;
    }

    public TextView getmToolbarMainCompanyYear() {
        return mToolbarMainCompanyYear;
    }

    public TextView getmToolbarSubTitle() {
        return mToolbarSubTitle;
    }

    public TextView getmToolbarOpeningBalance() {
        return mToolbarOpeningBalance;
    }

    public Toolbar getMainToolbar() {
        return mMainToolbar;
    }

    public ProgressBar getmMainActvityProgressBar() {
        return mMainActvityProgressBar;
    }

    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    public void logoutMethod() {
    }

    public void mainFragmentData() {
    }

    public void bookListData(int flag, String name, String code, String balance) {
    }

    public void bookList2Data(String title, String groupCode, String totalBalance) {
    }

    public void transColumnTab(int flag) {
    }

    public void monthListData(String name, String code, String clbal, String groupCode, String opbal, int page, boolean outstanding) {
    }

    public void accountsTransactionDetailsData(int tab, int flag, String col, String accd, String groupCode,
                                               ArrayList<AccountMonthsItems> months, HashMap<Integer, String> opBalMap,
                                               int position, boolean outstanding) {
    }

    public void inventoryTransactionDetailsData(int tab, int flag, String qlcd, String col,
                                                ArrayList<InventoryMonthItems> months, int position,
                                                HashMap<Integer, String> opBalMap) {
    }

    public void transactionDetailsDialog(Boolean tab, Boolean frag, Boolean search, int toolbarHeight, String acname,
                                         String vono, String trdt, String bkcd, String accd, String totqty1) {
    }
}
