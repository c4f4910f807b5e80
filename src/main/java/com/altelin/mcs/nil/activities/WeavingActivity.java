package com.altelin.mcs.nil.activities;

import androidx.appcompat.app.AppCompatActivity;

// SHELL: members the first commit calls; the weaving issue fills them.
public class WeavingActivity extends AppCompatActivity {

    public void weavingItemwiseListData(String accountCode, String itemCode, String fromDate, String toDate, int position) {
    }
}
