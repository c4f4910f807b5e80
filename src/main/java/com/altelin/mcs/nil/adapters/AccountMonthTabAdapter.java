package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.entities.AccountMonthsItems;

import java.util.ArrayList;
import java.util.HashMap;

// SHELL: the accounts issue fills it.
public class AccountMonthTabAdapter extends RecyclerView.Adapter<AccountMonthTabAdapter.ViewHolder> {

    public AccountMonthTabAdapter(Context context, ArrayList<AccountMonthsItems> months, Boolean accountSearch,
                                  String accd, String groupCode, HashMap<Integer, String> opBalMap, boolean outstanding) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
