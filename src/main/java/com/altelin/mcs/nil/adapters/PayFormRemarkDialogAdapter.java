/*
 * Lists remark strings in a dialog for PaymentFormFragment and returns the tapped one to one of
 * two remark slots. Each row reuses the code-search card layout, shows only the item's getRemark
 * text and hides the code and balance views. The field string given at construction picks the
 * slot: a tap dismisses the fragment's remark dialog, then calls getremarkOneData when field is
 * "Remark1" and getremarkTwoData otherwise.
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

public class PayFormRemarkDialogAdapter extends RecyclerView.Adapter<PayFormRemarkDialogAdapter.ViewHolder> {

    private PaymentFormFragment paymentFormFragment;
    private List<CodeSearchingDialogItems> itemsList;
    private Context context;
    /**
     * Only the exact, case-sensitive "Remark1" routes to the first slot; null or any other value
     * routes to the second.
     */
    private String field;

    public PayFormRemarkDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, PaymentFormFragment paymentFormFragment,String field) {
        this.context = context;
        this.itemsList = itemsList;
        this.paymentFormFragment = paymentFormFragment;
        this.field = field;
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
        viewHolder.tvCodeSearchingBkName.setText(listItems.getRemark());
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
                // The null check runs first so a null field reaches the else branch instead of
                // throwing; for example, "remark1" in lower case also goes to remark two.
                if(field!= null && field.equals("Remark1")) {
                    paymentFormFragment.getRemSlashesListDialog().dismiss();
                    // Passes the text read back from the TextView, so the slot gets the remark as
                    // shown.
                    paymentFormFragment.getremarkOneData(viewHolder.tvCodeSearchingBkName.getText().toString());
                }else{
                    paymentFormFragment.getRemSlashesListDialog().dismiss();
                    paymentFormFragment.getremarkTwoData(viewHolder.tvCodeSearchingBkName.getText().toString());
                }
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
