/*
 * Shows remark strings as cards in alternating colours in InvoiceFormThreeFragment's remark
 * dialog. The tapped remark goes to one of two remark slots, chosen by the field string. The
 * constructor fixes the fragment and the slot. onBindViewHolder shows only the remark text and
 * wires the tap, which first dismisses the dialog from getRemSlashesListDialog and then passes the
 * text on.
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
import com.altelin.mcs.nil.fragments.InvoiceFormThreeFragment;

import java.util.List;

public class InvFormThreeRemarkDialogAdapter extends RecyclerView.Adapter<InvFormThreeRemarkDialogAdapter.ViewHolder> {
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private InvoiceFormThreeFragment invoiceFormThreeFragment;
    /**
     * Only "Remark1" is tested; every other value, null included, routes the tap to the second
     * remark.
     */
    private String field;

    public InvFormThreeRemarkDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, InvoiceFormThreeFragment invoiceFormThreeFragment, String field) {
        this.context = context;
        this.itemsList = itemsList;
        this.invoiceFormThreeFragment = invoiceFormThreeFragment;
        this.field = field;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The ViewHolder constructor has already read this field for elevation, so on the first
        // call it used the context passed to the adapter's constructor.
        context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final CodeSearchingDialogItems listItems = itemsList.get(position);
        viewHolder.tvCodeSearchingBkName.setText(listItems.getRemark());
        // The shared card layout carries code and balance views that a remark list has no values
        // for, so both are removed from the layout on each bind.
        viewHolder.tvCodeSearchingBkCode.setVisibility(View.GONE);
        viewHolder.tvCodeSearchingBkBal.setVisibility(View.GONE);

        // Alternates card colours by position parity: with the resources at 2 and 0, position 2
        // takes evenCardColor and position 3 takes oddCardColor.
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches dismiss the same dialog before passing the shown text, so the only
                // difference is getremarkOneData versus getremarkTwoData. For example, a field of
                // "Remark2" or null ends in getremarkTwoData.
                if (field != null && field.equals("Remark1")) {
                    invoiceFormThreeFragment.getRemSlashesListDialog().dismiss();
                    invoiceFormThreeFragment.getremarkOneData(viewHolder.tvCodeSearchingBkName.getText().toString());
                } else {
                    invoiceFormThreeFragment.getRemSlashesListDialog().dismiss();
                    invoiceFormThreeFragment.getremarkTwoData(viewHolder.tvCodeSearchingBkName.getText().toString());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the constructor's list itself, since the adapter stores that same list object.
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
            // Set once per holder from an integer resource, so recycled cards keep this elevation.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));
            tvCodeSearchingBkName = (TextView) view.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = (TextView) view.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = (TextView) view.findViewById(R.id.tv_code_searching_book_balance);
        }
    }
}
