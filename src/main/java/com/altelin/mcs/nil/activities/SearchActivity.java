package com.altelin.mcs.nil.activities;

import androidx.appcompat.app.AppCompatActivity;

// SHELL: members the first commit calls; the search issue fills them.
public class SearchActivity extends AppCompatActivity {

    public void accountMasterDetailsDialog(String name, String code, String title) {
    }
}
