/*
 * Lists reference strings in a dialog for PaymentFormFragment and returns the tapped one to it.
 * Each row reuses the code-search card layout but shows only the item's getRef text, hiding the
 * code and balance views. A tap first dismisses the fragment's reference list dialog and then
 * passes the shown text to getreferenceData.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.fragments.PaymentFormFragment;

import java.util.List;

public class PayFormRefCodeDialogAdapter extends RecyclerView.Adapter<PayFormRefCodeDialogAdapter.ViewHolder> {

    private PaymentFormFragment paymentFormFragment;
    private List<CodeSearchingDialogItems> itemsList;
    /**
     * Replaced by the parent's context in onCreateViewHolder and read by the ViewHolder
     * constructor.
     */
    private Context context;

    public PayFormRefCodeDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, PaymentFormFragment paymentFormFragment) {
        this.context = context;
        this.itemsList = itemsList;
        this.paymentFormFragment = paymentFormFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Runs after the ViewHolder is built, so that constructor sees the context from the
        // adapter constructor or from an earlier call.
        this.context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        CodeSearchingDialogItems listItems = itemsList.get(i);
        // Only the name view carries data here.
        viewHolder.tvCodeSearchingBkName.setText(listItems.getRef());
        // Set GONE on every bind so these views take no space; no path in this adapter shows them
        // again.
        viewHolder.tvCodeSearchingBkCode.setVisibility(View.GONE);
        viewHolder.tvCodeSearchingBkBal.setVisibility(View.GONE);
        // Position modulo the "two" resource is compared with the "zero" resource; if they hold 2
        // and 0, rows 0, 2, 4 get the even color and rows 1, 3 the odd one.
        if (i % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the reference is handed over.
                paymentFormFragment.getReferenceListDialog().dismiss();
                // The text is read back from the TextView, so the fragment gets the reference as
                // shown.
                paymentFormFragment.getreferenceData(viewHolder.tvCodeSearchingBkName.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cvCodeSearching;
        public TextView tvCodeSearchingBkName,tvCodeSearchingBkBal,tvCodeSearchingBkCode;

        public ViewHolder(View itemView) {
            super(itemView);
            cvCodeSearching = (CardView) itemView.findViewById(R.id.cv_code_searching);
            // Elevation is set once per holder rather than on each bind.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));
            tvCodeSearchingBkName = itemView.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = itemView.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = itemView.findViewById(R.id.tv_code_searching_book_balance);
        }
    }
}
