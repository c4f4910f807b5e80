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
import com.altelin.mcs.nil.fragments.InvoiceFormTwoFragment;

import java.util.List;

/**
 This is a InvFormTwoRemarkDialogAdapter class. In InvoiceFormTwoFragment, remarks are used to put values.
 The remark dialog binds with InvFormTwoRemarkDialogAdapter class to show remarks in recyclerview,
 using the code searching card layout with only the name field visible.
 **/
public class InvFormTwoRemarkDialogAdapter extends RecyclerView.Adapter<InvFormTwoRemarkDialogAdapter.ViewHolder> {

    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private InvoiceFormTwoFragment invoiceFormTwoFragment;
    private String field;

    public InvFormTwoRemarkDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, InvoiceFormTwoFragment invoiceFormTwoFragment, String field) {
        this.context = context;
        this.itemsList = itemsList;
        this.invoiceFormTwoFragment = invoiceFormTwoFragment;
        this.field = field;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Replaces the constructor's context with the parent's, so the card colours and clicks
        // below use whatever context hosts the list.
        context = parent.getContext();

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //take all data in model wise
        final CodeSearchingDialogItems items = itemsList.get(position);
        holder.tvCodeSearchingBkName.setText(items.getRemark());

        // Code and balance fields of the shared layout are hidden so only the remark name shows.
        holder.tvCodeSearchingBkCode.setVisibility(View.GONE);
        holder.tvCodeSearchingBkBal.setVisibility(View.GONE);


        //even-odd color structure for list items
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            holder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            holder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        //card view click listener, closes the dialog and passes the selected remark to the fragment
        holder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact string "Remark1" fills remark one; null or any other value,
                // including a different case, falls through to remark two.
                if (field != null && field.equals("Remark1")) {

                    // The dialog is dismissed before the chosen text is handed over, in both
                    // branches.
                    invoiceFormTwoFragment.getRemSlashesListDialog().dismiss();
                    // Passes the text read back from the row's TextView, which onBindViewHolder set from
                    // getRemark().
                    invoiceFormTwoFragment.getremarkOneData(holder.tvCodeSearchingBkName.getText().toString());

                } else {

                    invoiceFormTwoFragment.getRemSlashesListDialog().dismiss();
                    invoiceFormTwoFragment.getremarkTwoData(holder.tvCodeSearchingBkName.getText().toString());

                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * ViewHolder class to initialize the view elements with id.
     * For invoice form two remark recycler view item view holder class
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCodeSearchingBkName, tvCodeSearchingBkCode, tvCodeSearchingBkBal;
        public CardView cvCodeSearching;

        public ViewHolder(View itemView) {
            super(itemView);

            cvCodeSearching = (CardView) itemView.findViewById(R.id.cv_code_searching);
            // The inner ViewHolder reads the outer adapter's context here, so a null context
            // passed to the constructor would fail on the first inflate, before onCreateViewHolder replaces
            // it.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));
            tvCodeSearchingBkName = (TextView) itemView.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = (TextView) itemView.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = (TextView) itemView.findViewById(R.id.tv_code_searching_book_balance);


        }
    }
}
