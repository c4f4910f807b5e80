/*
 * Lists remark strings for the receipt form's remark dialog, one per card, with backgrounds
 * alternating by row position. The code and balance views are hidden. The field given at
 * construction chooses the target. "Remark1" sends the tapped remark to getReceiptRemarkOneData,
 * while any other value, null included, sends it to getReceiptRemarkTwoData. Both paths first
 * dismiss the same remark dialog.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.fragments.ReceiptFormFragment;

import java.util.List;

public class ReceiptFormRemarkDialogAdapter extends RecyclerView.Adapter<ReceiptFormRemarkDialogAdapter.ViewHolder> {

    /**
     * Replaced by the parent's context in onCreateViewHolder; the holder constructor runs before
     * that and reads the earlier value.
     */
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private ReceiptFormFragment receiptFormFragment;
    /**
     * Only the exact string "Remark1" selects the first remark; "remark1" or null select the
     * second.
     */
    private String field;

    public ReceiptFormRemarkDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, ReceiptFormFragment receiptFormFragment, String field) {
        this.context = context;
        this.itemsList = itemsList;
        this.receiptFormFragment = receiptFormFragment;
        this.field = field;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        context = parent.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int pos) {
        // for lists...
        final CodeSearchingDialogItems listItems = itemsList.get(pos);

        // for cards...
        viewHolder.tvCodeSearchingBkName.setText(listItems.getRemark());
        // Hidden on every bind because the shared card layout also holds code and balance views
        // that remarks do not use.
        viewHolder.tvCodeSearchingBkCode.setVisibility(View.GONE);
        viewHolder.tvCodeSearchingBkBal.setVisibility(View.GONE);

        // set card colors
        if (pos % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            // set for even numbers color...
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            // set for odd numbers color...
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        // on/touch click listener for card...
        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check keeps equals from being called on a null field; a null field
                // takes the else branch instead of throwing.
                if (ReceiptFormRemarkDialogAdapter.this.field != null && ReceiptFormRemarkDialogAdapter.this.field.equals("Remark1")) {
                    ReceiptFormRemarkDialogAdapter.this.receiptFormFragment.getReceiptRemSlashesListDialog().dismiss();
                    // pass the selected remark back as the first remark...
                    ReceiptFormRemarkDialogAdapter.this.receiptFormFragment.getReceiptRemarkOneData(viewHolder.tvCodeSearchingBkName.getText().toString());
                } else {
                    // Both branches dismiss the same dialog, so the only difference between them
                    // is which remark slot receives the text.
                    ReceiptFormRemarkDialogAdapter.this.receiptFormFragment.getReceiptRemSlashesListDialog().dismiss();
                    // pass the selected remark back as the second remark...
                    ReceiptFormRemarkDialogAdapter.this.receiptFormFragment.getReceiptRemarkTwoData(viewHolder.tvCodeSearchingBkName.getText().toString());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cards, so no tap can reach either remark method.
        return itemsList.size();
    }


    /**
     * Looks up the card and its text views once per holder; setting the elevation here needs the
     * adapter's context, hence the inner class.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cvCodeSearching;
        public TextView tvCodeSearchingBkName, tvCodeSearchingBkCode, tvCodeSearchingBkBal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Initialize the views...
            cvCodeSearching = (CardView) itemView.findViewById(R.id.cv_code_searching);
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));
            tvCodeSearchingBkName = (TextView) itemView.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = (TextView) itemView.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = (TextView) itemView.findViewById(R.id.tv_code_searching_book_balance);
        }
    }
}
