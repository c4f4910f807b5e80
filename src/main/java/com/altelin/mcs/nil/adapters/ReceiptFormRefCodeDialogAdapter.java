/*
 * Lists reference strings for the receipt form's reference dialog, one per card, with backgrounds
 * alternating by row position. Only the item's ref is shown; the code and balance views are
 * hidden. A tap dismisses the fragment's reference dialog and then sends the shown reference text
 * to the fragment's getReceiptReferenceData.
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

public class ReceiptFormRefCodeDialogAdapter extends RecyclerView.Adapter<ReceiptFormRefCodeDialogAdapter.ViewHolder> {

    /**
     * Replaced by the parent's context in onCreateViewHolder after the first holder has read the
     * constructor's value for its elevation resource.
     */
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    /**
     * Owns the dialog this list sits in; each tap both closes that dialog and receives the chosen
     * reference through it.
     */
    private ReceiptFormFragment receiptFormFragment;

    public ReceiptFormRefCodeDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, ReceiptFormFragment receiptFormFragment) {
        this.context = context;
        this.itemsList = itemsList;
        this.receiptFormFragment = receiptFormFragment;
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
        viewHolder.tvCodeSearchingBkName.setText(listItems.getRef());
        // Hidden on every bind because the same card layout also carries code and balance for the
        // code-search lists; nothing here makes them visible again.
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
                // The dialog is closed first, then the value is handed over, both on the same tap.
                ReceiptFormRefCodeDialogAdapter.this.receiptFormFragment.getReceiptRefListDialog().dismiss();


                // pass the selected reference back to the form...
                ReceiptFormRefCodeDialogAdapter.this.receiptFormFragment.getReceiptReferenceData(viewHolder.tvCodeSearchingBkName.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Size of the list given at construction; an empty list shows no cards and so no tap can
        // reach the fragment.
        return itemsList.size();
    }


    /**
     * Finds the three views once per holder; the bind step decides what they show.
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
