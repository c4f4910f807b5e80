/*
 * Shows searched codes as cards in a list dialog opened from ReceiptFormFragment, and hands the
 * tapped card's data back to its caller. The field string is fixed at construction. It chooses
 * both which CodeSearchingDialogItems getters fill a card and what a tap does. For "BnkCd" a card
 * shows the bank name and code; otherwise it shows getName, getCode and getClbal. Each handled tap
 * first dismisses the fragment's dialog, then passes the values to the fragment or, for "BkCode",
 * to AddEntriesActivity. The ViewHolder constructor reads the context field, so it sees the
 * constructor's context until onCreateViewHolder swaps in the parent's.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.fragments.ReceiptFormFragment;

import java.util.List;

public class ReceiptSearchCodeDialogAdapter extends RecyclerView.Adapter<ReceiptSearchCodeDialogAdapter.ViewHolder> {
    private List<CodeSearchingDialogItems> itemsList;
    private Context context;
    private ReceiptFormFragment receiptFormFragment;
    /**
     * Selects the branch in both onBindViewHolder and the tap handler. Null or any value other
     * than "BkCode", "AcCode", "CRCode" and "BnkCd" fills the card through the default getters and
     * makes taps do nothing.
     */
    private String field;

    public ReceiptSearchCodeDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList,
                                          ReceiptFormFragment receiptFormFragment, String field){
        this.context = context;
        this.itemsList = itemsList;
        this.receiptFormFragment = receiptFormFragment;
        this.field = field;
    }
    @Override
    public ReceiptSearchCodeDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_code_searching_cl, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // This is replaced only after the holder has been built, so the ViewHolder constructor
        // used the earlier context. From here on, the parent's context is the one cast to
        // AddEntriesActivity on a "BkCode" tap, and that cast throws ClassCastException if it is
        // any other type.
        context = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final CodeSearchingDialogItems listItems = itemsList.get(position);

        if (field != null && field.equals("BnkCd")) {
            viewHolder.tvCodeSearchingBkName.setText(listItems.getBnkname());
            viewHolder.tvCodeSearchingBkCode.setText(listItems.getBnkcd());
            // The else branch never makes the balance visible again. This stays consistent because
            // field does not change, so a recycled holder always takes the same branch.
            viewHolder.tvCodeSearchingBkBal.setVisibility(View.GONE);
        } else {
            viewHolder.tvCodeSearchingBkName.setText(listItems.getName());
            viewHolder.tvCodeSearchingBkCode.setText(listItems.getCode());
            viewHolder.tvCodeSearchingBkBal.setText(listItems.getClbal());
        }
        // Captured as a final local so the click listener below can read this item's value.
        final String toa  = listItems.getToa();
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For "BkCode" the dialog is dismissed even when toa is null or matches none of
                // "BKI", "BKB" or "BKG"; in that case no selection dialog opens. All three matches
                // make the same call, with the item's toa and code and both flags false.
                if (field != null && field.equals("BkCode")) {
                    receiptFormFragment.getReceiptCodeSearchListDialog().dismiss();
                    if (toa != null && toa.equals("BKI")) {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(), listItems.getCode(), false, false);
                    } else if (toa != null && toa.equals("BKB")) {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(), listItems.getCode(), false, false);
                    } else if (toa != null && toa.equals("BKG")) {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(), listItems.getCode(), false, false);
                    }
                }

                if (field != null && field.equals("AcCode")) {
                    receiptFormFragment.getReceiptCodeSearchListDialog().dismiss();
                    // The values are read from the TextViews rather than from listItems. So they
                    // are the texts set in onBindViewHolder, including code and balance views that
                    // a preference has hidden.
                    receiptFormFragment.getAccountDetailsFromDialog(viewHolder.tvCodeSearchingBkName.getText().toString(), viewHolder.tvCodeSearchingBkCode.getText().toString(), viewHolder.tvCodeSearchingBkBal.getText().toString());
                }

                if (field != null && field.equals("CRCode")) {
                    receiptFormFragment.getReceiptCodeSearchListDialog().dismiss();
                    receiptFormFragment.getColumnRowCodeData(viewHolder.tvCodeSearchingBkName.getText().toString(), viewHolder.tvCodeSearchingBkCode.getText().toString());
                }

                if (field != null && field.equals("BnkCd")) {
                    receiptFormFragment.getReceiptCodeSearchListDialog().dismiss();
                    receiptFormFragment.getBankDetailFromDialog(viewHolder.tvCodeSearchingBkName.getText().toString(), viewHolder.tvCodeSearchingBkCode.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCodeSearchingBkName;
        public TextView tvCodeSearchingBkCode;
        public TextView tvCodeSearchingBkBal;
        public CardView cvCodeSearching;

        public ViewHolder(View view) {
            super(view);
            cvCodeSearching = (CardView) view.findViewById(R.id.cv_code_searching);
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));
            tvCodeSearchingBkName = (TextView) view.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = (TextView) view.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = (TextView) view.findViewById(R.id.tv_code_searching_book_balance);

            // Both preferences default to true, so with no stored value the code and balance views
            // start hidden. They are read once per holder, so a changed setting reaches only
            // holders created afterwards.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean accountCodeBool = sharedPreferences.getBoolean("account_code", true);
            if (accountCodeBool) {
            tvCodeSearchingBkCode.setVisibility(View.GONE);
            }

            boolean balanceBool = sharedPreferences.getBoolean("account_balance", true);
            if (balanceBool) {
                tvCodeSearchingBkBal.setVisibility(View.GONE);
            }
        }
    }
}
