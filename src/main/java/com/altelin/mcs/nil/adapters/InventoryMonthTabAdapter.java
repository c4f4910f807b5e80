/*
 * Binds per-month inventory rows (month name, receipt, issue, balance) into cards with alternating
 * backgrounds and an optional custom balance colour. Each of the four text fields opens
 * transaction details for its row, passing a column label ("Month", "Receipt", "Issue" or
 * "Balance"), the whole list, the clicked position and the opening-balance map. The
 * mInventoryDataSearch flag picks the target: true sends the call to the hosting
 * SearchedListActivity, while false or null sends it to MainActivity, but only when a stored
 * preference matches. The ViewHolder constructor reads the adapter's context field, which
 * onCreateViewHolder swaps for the parent's context after the first holder is built.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
import com.altelin.mcs.nil.entities.InventoryMonthItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a InventoryMonthTabAdapter class. It binds the inventory month wise summary to a RecyclerView.
 * In each card view, month name, receipt, issue and balance are shown.
 * Clicking a field opens the inventory transaction details for that month.
 */
public class InventoryMonthTabAdapter extends RecyclerView.Adapter<InventoryMonthTabAdapter.ViewHolder> {

    /**
     * Starts as the constructor's context and is overwritten with the RecyclerView's context on
     * each onCreateViewHolder. The click handlers cast it to SearchedListActivity or MainActivity
     * depending on mInventoryDataSearch, so the RecyclerView must be hosted by the matching
     * activity or the cast throws ClassCastException.
     */
    private Context context;
    /**
     * Backs both binding and getItemCount, and is handed whole to the detail screens together with
     * the clicked position rather than just the clicked item.
     */
    private ArrayList<InventoryMonthItems> mBalList;
    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "InventoryMonthTabAdapter";
    /**
     * Boxed Boolean; the listeners check for null first, so null behaves the same as false.
     */
    private Boolean mInventoryDataSearch;
    /**
     * Not read by the adapter itself; forwarded unchanged in every detail call.
     */
    private String mQlcd;
    /**
     * Also only forwarded to the detail calls, never read here.
     */
    private HashMap<Integer, String> mOpBalHashMap;

    /**
     * InventoryMonthTabAdapter constructor
     */
    public InventoryMonthTabAdapter(Context context, ArrayList<InventoryMonthItems> mBalList, Boolean mInventoryDataSearch, String mQlcd, HashMap<Integer, String> mOpBalHashMap) {
        this.context = context;
        this.mBalList = mBalList;
        this.mInventoryDataSearch = mInventoryDataSearch;
        this.mQlcd = mQlcd;
        this.mOpBalHashMap = mOpBalHashMap;
    }

    /**
     * This method is used to inflate the recycler view item layout
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs before context is replaced below, so this log call still uses the constructor's context.
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        //view inflate
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_list_card_layout, parent, false);

        // The ViewHolder constructor runs before the reassignment below, so it sets card elevation
        // using whatever context the field held until now.
        ViewHolder viewHolder = new ViewHolder(view);
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return viewHolder;
    }

    /**
     * Method to bind the data to the recycler view
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Runs on every bind, including rebinding of recycled holders, so each bind writes a Start
        // and End log entry.
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");
        //take all data in model wise
        final InventoryMonthItems items = mBalList.get(position);
        //set data to month list fields
        holder.monthName.setText(items.getMonthName());
        holder.monthIssue.setText(items.getMonthIssue());
        holder.monthReceipt.setText(items.getMonthReceipt());
        holder.monthBalance.setText(items.getMonthBal());

        //apply the balance text color when the item provides one
        if (items.getColor() != null && !items.getColor().equals("") && !items.getColor().isEmpty()) {
            // Otherwise the layout's original balance colour is restored for recycled holders.
            holder.monthBalance.setTextColor(Color.parseColor(items.getColor()));
        } else {
            holder.monthBalance.setTextColor(holder.defaultBalanceColors);
        }

        //even-odd color structure for list items
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            holder.monthListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            holder.monthListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        // Each of the four listeners captures the position and list as they stood at bind time,
        // and the four differ only in the label string they pass.
        holder.monthName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check comes first because calling equals on a null Boolean would throw;
                // equals(true) compares against the autoboxed value.
                if (mInventoryDataSearch != null && mInventoryDataSearch.equals(true)) {
                    ((SearchedListActivity) context).inventoryTransactionDetailData(context.getResources().getInteger(R.integer.searchInventoryTransactionFragmentFlag), mQlcd,
                            "Month", mBalList, position, mOpBalHashMap);
                } else {
                    // Reached whenever the search flag is false or null, so the host must be
                    // MainActivity here.
                    MainActivity mainActivity = (MainActivity) context;

                    /**
                     * Transaction column preference, defaulting to zero
                     */
                    SharedPreferences preferences = context.getSharedPreferences("mcstransactionpreference", Context.MODE_PRIVATE);
                    // getInt falls back to R.integer.zero when "transactionColumns" has never been
                    // stored, so a fresh install navigates only if that default equals
                    // inventoryTransactionFragmentFlag.
                    int mValue = preferences.getInt("transactionColumns", context.getResources().getInteger(R.integer.zero));
                    // When the stored value does not match, the click does nothing at all.
                    if (mValue == context.getResources().getInteger(R.integer.inventoryTransactionFragmentFlag)) {
                        // Unlike the search path, this call also passes R.integer.tab and uses
                        // inventoryTransactionDetailsFragmentFlag instead of
                        // searchInventoryTransactionFragmentFlag.
                        mainActivity.inventoryTransactionDetailsData(context.getResources().getInteger(R.integer.tab), context.getResources().getInteger(R.integer.inventoryTransactionDetailsFragmentFlag),
                                mQlcd, "Month", mBalList, position, mOpBalHashMap);
                    }
                }

            }
        });

        // Same routing and preference gate as the month-name listener, labelled "Receipt".
        holder.monthReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInventoryDataSearch != null && mInventoryDataSearch.equals(true)) {
                    ((SearchedListActivity) context).inventoryTransactionDetailData(context.getResources().getInteger(R.integer.searchInventoryTransactionFragmentFlag), mQlcd,
                            "Receipt", mBalList, position, mOpBalHashMap);
                } else {
                    MainActivity mainActivity = (MainActivity) context;

                    /**
                     * Transaction column preference, defaulting to zero
                     */
                    SharedPreferences preferences = context.getSharedPreferences("mcstransactionpreference", Context.MODE_PRIVATE);
                    int mValue = preferences.getInt("transactionColumns", context.getResources().getInteger(R.integer.zero));
                    if (mValue == context.getResources().getInteger(R.integer.inventoryTransactionFragmentFlag)) {
                        mainActivity.inventoryTransactionDetailsData(context.getResources().getInteger(R.integer.tab), context.getResources().getInteger(R.integer.inventoryTransactionDetailsFragmentFlag),
                                mQlcd, "Receipt", mBalList, position, mOpBalHashMap);
                    }
                }
            }
        });

        // Same routing and preference gate, labelled "Issue".
        holder.monthIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInventoryDataSearch != null && mInventoryDataSearch.equals(true)) {
                    ((SearchedListActivity) context).inventoryTransactionDetailData(context.getResources().getInteger(R.integer.searchInventoryTransactionFragmentFlag), mQlcd,
                            "Issue", mBalList, position, mOpBalHashMap);
                } else {
                    MainActivity mainActivity = (MainActivity) context;

                    /**
                     * Transaction column preference, defaulting to zero
                     */
                    SharedPreferences preferences = context.getSharedPreferences("mcstransactionpreference", Context.MODE_PRIVATE);
                    int mValue = preferences.getInt("transactionColumns", context.getResources().getInteger(R.integer.zero));
                    if (mValue == context.getResources().getInteger(R.integer.inventoryTransactionFragmentFlag)) {
                        mainActivity.inventoryTransactionDetailsData(context.getResources().getInteger(R.integer.tab), context.getResources().getInteger(R.integer.inventoryTransactionDetailsFragmentFlag),
                                mQlcd, "Issue", mBalList, position, mOpBalHashMap);
                    }
                }
            }
        });

        // Same routing and preference gate, labelled "Balance"; this field is also the one whose
        // text colour is set per item.
        holder.monthBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInventoryDataSearch != null && mInventoryDataSearch.equals(true)) {
                    ((SearchedListActivity) context).inventoryTransactionDetailData(context.getResources().getInteger(R.integer.searchInventoryTransactionFragmentFlag), mQlcd,
                            "Balance", mBalList, position, mOpBalHashMap);
                } else {
                    MainActivity mainActivity = (MainActivity) context;

                    /**
                     * Transaction column preference, defaulting to zero
                     */
                    SharedPreferences preferences = context.getSharedPreferences("mcstransactionpreference", Context.MODE_PRIVATE);
                    int mValue = preferences.getInt("transactionColumns", context.getResources().getInteger(R.integer.zero));
                    if (mValue == context.getResources().getInteger(R.integer.inventoryTransactionFragmentFlag)) {
                        mainActivity.inventoryTransactionDetailsData(context.getResources().getInteger(R.integer.tab), context.getResources().getInteger(R.integer.inventoryTransactionDetailsFragmentFlag),
                                mQlcd, "Balance", mBalList, position, mOpBalHashMap);
                    }
                }
            }
        });
        // Logged after all four listeners are attached, so a failure during binding leaves a Start
        // entry with no matching End.
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }

    @Override
    public int getItemCount() {
        // The count comes straight from mBalList, with no null check, so the list must be non-null
        // before the RecyclerView asks for it.
        return mBalList.size();
    }

    /**
     * ViewHolder class to initialize the view elements with id.
     * For month tab recycler view item view holder class
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * All four fields are filled from the item and each one gets its own click listener in
         * onBindViewHolder.
         */
        public TextView monthName, monthReceipt, monthIssue, monthBalance;
        public CardView monthListCard;
        public LinearLayout monthListLayout;
        /**
         * Holds the balance text colours as they are in the inflated layout, so the colour can be
         * restored when an item supplies none.
         */
        private ColorStateList defaultBalanceColors;

        public ViewHolder(View itemView) {
            super(itemView);

            //view holder elements id
            monthListLayout = (LinearLayout) itemView.findViewById(R.id.ll_month_list);
            monthListCard = (CardView) itemView.findViewById(R.id.cv_month_list);
            // Reads the outer adapter's context field; for the first holder this is still the
            // context passed to the constructor.
            monthListCard.setCardElevation(context.getResources().getInteger(R.integer.zero));

            monthName = (TextView) itemView.findViewById(R.id.tv_month_name);
            // Receipt is shown in the view whose id names the debit balance, and issue in the one
            // that names the credit balance.
            monthReceipt = (TextView) itemView.findViewById(R.id.tv_month_debit_balance);
            monthIssue = (TextView) itemView.findViewById(R.id.tv_month_credit_balance);
            monthBalance = (TextView) itemView.findViewById(R.id.tv_month_balance);
            // Captured right after inflation, before any bind changes the colour, so it always
            // holds the layout's own colours even after the holder is recycled.
            defaultBalanceColors = monthBalance.getTextColors();

        }
    }
}
