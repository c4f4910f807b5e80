/*
 * Shows one card per AccountMonthsItems entry with its month, debit, credit and balance. Cards
 * alternate between even and odd colors, and the balance text takes the item's color string when
 * it has one. Tapping any of the four fields calls monthTransactions with that column's title and
 * the row position. When mAccountDataSearch is true the tap goes to SearchedListActivity.
 * Otherwise it goes to MainActivity, and only when the "transactionColumns" preference matches
 * accountsTransactionFragmentFlag. The whole list, the account and group codes and the
 * opening-balance map are forwarded unchanged.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.SearchedListActivity;
import com.altelin.mcs.nil.entities.AccountMonthsItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds an account's month-wise debit, credit and balance to the month tab; tapping a field opens that month's transactions.
 */
public class AccountMonthTabAdapter extends RecyclerView.Adapter<AccountMonthTabAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AccountMonthsItems> mBalList;
    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "AccountMonthTabAdapter";
    /**
     * A boxed Boolean: monthTransactions treats null the same as false.
     */
    private Boolean mAccountDataSearch;
    private String mAccd, mGroupCode;
    /**
     * Never read here; it is only handed on to the transaction screen.
     */
    private HashMap<Integer, String> mOpBalHashMap;
    /**
     * Forwarded only on the MainActivity path.
     */
    private boolean mIsOutstanding;

    public AccountMonthTabAdapter(Context context, ArrayList<AccountMonthsItems> mBalList, Boolean mAccountDataSearch,
                                  String mAccd, String mGroupCode, HashMap<Integer, String> mOpBalHashMap, boolean mIsOutstanding) {
        this.context = context;
        this.mBalList = mBalList;
        this.mAccountDataSearch = mAccountDataSearch;
        this.mAccd = mAccd;
        this.mGroupCode = mGroupCode;
        this.mOpBalHashMap = mOpBalHashMap;
        this.mIsOutstanding = mIsOutstanding;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_list_card_layout, parent, false);
        // The ViewHolder constructor reads resources through context, so here it still uses the
        // constructor's context (or the previous parent's), before the reassignment below.
        ViewHolder viewHolder = new ViewHolder(view);
        // The click handlers cast this to the hosting activity.
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");
        final AccountMonthsItems items = mBalList.get(position);
        holder.monthName.setText(items.getMonthName());
        holder.monthDebit.setText(items.getMonthDebit());
        holder.monthCredit.setText(items.getMonthCredit());
        holder.monthBalance.setText(items.getMonthBal());

        // Only a non-empty string reaches Color.parseColor, which accepts forms like "#FF0000" and
        // throws IllegalArgumentException on text it cannot parse.
        if (items.getColor() != null && !items.getColor().equals("") && !items.getColor().isEmpty()) {
            holder.monthBalance.setTextColor(Color.parseColor(items.getColor()));
        } else {
            // Holders are recycled, so the saved default must be restored; otherwise a row without
            // a color would keep an earlier row's color.
            holder.monthBalance.setTextColor(holder.defaultBalanceColors);
        }

        //even-odd color structure for list items
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            // Both branches set a color for the same recycling reason, so a reused card never
            // keeps the wrong shade.
            holder.monthListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            holder.monthListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        // Each field opens the month's transactions, passing the tapped column's name.
        holder.monthName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured when the row is bound and sent with the tap, so the
                // receiver knows which month in mBalList was chosen.
                monthTransactions("Month", position);
            }
        });
        holder.monthDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthTransactions("Debit", position);
            }
        });
        holder.monthCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthTransactions("Credit", position);
            }
        });
        holder.monthBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The balance column's title goes out as "Balance Rs.", and that string is what
                // the receiver gets as the column.
                monthTransactions("Balance Rs.", position);
            }
        });
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }

    private void monthTransactions(String column, int position) {
        // The null check comes first, because equals on a null Boolean would throw; null or false
        // falls through to the MainActivity branch.
        if (mAccountDataSearch != null && mAccountDataSearch.equals(true)) {
            ((SearchedListActivity) context).accountTransationDetailsData(context.getResources().getInteger(R.integer.searchAccountsTransactionFragmentFlag),
                    column, mAccd, mGroupCode, mBalList, position, mOpBalHashMap);
        } else {
            // Both casts assume the context is that exact activity; any other host throws
            // ClassCastException on tap.
            MainActivity mainActivity = (MainActivity) context;
            SharedPreferences preferences = context.getSharedPreferences("mcstransactionpreference", Context.MODE_PRIVATE);
            // An absent preference reads as the zero resource, and when that does not equal
            // accountsTransactionFragmentFlag the tap does nothing.
            int mValue = preferences.getInt("transactionColumns", context.getResources().getInteger(R.integer.zero));
            if (mValue == context.getResources().getInteger(R.integer.accountsTransactionFragmentFlag)) {
                // Passes the tab resource and the details flag along with the column, codes, list,
                // map, position and outstanding flag.
                mainActivity.accountsTransactionDetailsData(context.getResources().getInteger(R.integer.tab),
                        context.getResources().getInteger(R.integer.accountsTransactionDetailsFragmentFlag),
                        column, mAccd, mGroupCode, mBalList, mOpBalHashMap, position, mIsOutstanding);
            }
        }
    }

    @Override
    public int getItemCount() {
        // mBalList must be non-null; an empty list shows no cards.
        return mBalList.size();
    }

    /**
     * A non-static inner class, so its constructor can use the adapter's context for resources.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView monthName, monthDebit, monthCredit, monthBalance;
        public CardView monthListCard;
        public LinearLayout monthListLayout;
        private ColorStateList defaultBalanceColors;

        public ViewHolder(View itemView) {
            super(itemView);
            monthListLayout = (LinearLayout) itemView.findViewById(R.id.ll_month_list);
            monthListCard = (CardView) itemView.findViewById(R.id.cv_month_list);
            // Elevation comes from the zero integer resource, so the cards lie flat and only the
            // alternating colors tell the rows apart.
            monthListCard.setCardElevation(context.getResources().getInteger(R.integer.zero));

            monthName = (TextView) itemView.findViewById(R.id.tv_month_name);
            monthDebit = (TextView) itemView.findViewById(R.id.tv_month_debit_balance);
            monthCredit = (TextView) itemView.findViewById(R.id.tv_month_credit_balance);
            monthBalance = (TextView) itemView.findViewById(R.id.tv_month_balance);
            // Captured once per holder, before any bind changes the text color, and restored in
            // onBindViewHolder when an item has no color.
            defaultBalanceColors = monthBalance.getTextColors();
        }
    }
}
