package com.altelin.mcs.nil.fragments;

import androidx.fragment.app.Fragment;

public class AccountTransactionDetailsFragment extends Fragment {
}
