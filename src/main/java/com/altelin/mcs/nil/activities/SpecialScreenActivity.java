package com.altelin.mcs.nil.activities;

// SHELL: members the first commit calls; the special-screen issue fills them.
public class SpecialScreenActivity extends AddEntriesActivity {

    public void selectionDialog(String toa, String bkcd, boolean fromForm) {
    }
}
