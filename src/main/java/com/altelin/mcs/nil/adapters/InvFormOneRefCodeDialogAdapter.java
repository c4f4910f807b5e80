/*
 * Shows a list of reference strings as cards in alternating colours inside a dialog. When a card
 * is tapped, it closes that dialog and hands the chosen reference back to InvoiceFormOneFragment.
 * The constructor supplies the context, the item list and the fragment; onCreateViewHolder
 * inflates the shared item_code_searching_cl card and onBindViewHolder fills it and wires the tap.
 * The fragment's getInvoiceFormOneRefListDialog must return a dialog by the time any card is
 * tapped.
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
import com.altelin.mcs.nil.fragments.InvoiceFormOneFragment;

import java.util.List;

public class InvFormOneRefCodeDialogAdapter extends RecyclerView.Adapter<InvFormOneRefCodeDialogAdapter.ViewHolder> {
    /**
     * Replaced by the RecyclerView's own context on each onCreateViewHolder call, and later binds
     * take their colours and resources from it.
     */
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private InvoiceFormOneFragment invoiceFormOneFragment;

    public InvFormOneRefCodeDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, InvoiceFormOneFragment invoiceFormOneFragment) {
        this.context = context;
        this.itemsList = itemsList;
        this.invoiceFormOneFragment = invoiceFormOneFragment;
    }

    /**
     * Leaves the context, list and fragment fields null.
     */
    public InvFormOneRefCodeDialogAdapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The ViewHolder constructor above has already read this field for its elevation, so the
        // first holder uses the context given to the adapter's constructor.
        context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final CodeSearchingDialogItems listItems = itemsList.get(position);
        viewHolder.tvCodeSearchingBkName.setText(listItems.getRef());
        // The card layout also serves code and balance lists; here only the reference is shown, so
        // both extra views are removed from the layout on every bind.
        viewHolder.tvCodeSearchingBkCode.setVisibility(View.GONE);
        viewHolder.tvCodeSearchingBkBal.setVisibility(View.GONE);

        // Picks the card colour by position parity. With the resources set to 2 and 0, position 4
        // gives 4 % 2 = 0 and takes evenCardColor, while position 5 gives 1 and takes
        // oddCardColor.
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the fragment receives the reference. The
                // reference is the text shown on the tapped card, which each bind resets, so a
                // recycled holder passes the reference it currently shows.
                invoiceFormOneFragment.getInvoiceFormOneRefListDialog().dismiss();
                invoiceFormOneFragment.getInvoiceFormOneReferenceData(viewHolder.tvCodeSearchingBkName.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor; the adapter keeps that same list object
        // rather than a copy.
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
            // Elevation is set once per holder from an integer resource, so it survives recycling
            // without being set again in bind.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));
            tvCodeSearchingBkName = (TextView) view.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = (TextView) view.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = (TextView) view.findViewById(R.id.tv_code_searching_book_balance);
        }
    }
}
