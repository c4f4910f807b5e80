package com.altelin.mcs.nil.activities;

import androidx.appcompat.app.AppCompatActivity;

public class MasterListActivity extends AppCompatActivity {
}
