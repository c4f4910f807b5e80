/*
 * Shows item ids as cards in alternating colours in a dialog owned by InvoiceFormTwoFragment. A
 * tap dismisses the dialog returned by getRemSlashesListDialog and passes the shown id to
 * getItemIdData. The constructor supplies the list and the fragment. The card layout is shared
 * with the code search adapters, so each bind hides the code and balance views.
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
import com.altelin.mcs.nil.fragments.InvoiceFormTwoFragment;

import java.util.List;

public class InvFormTwoItemIdDialogAdapter extends RecyclerView.Adapter<InvFormTwoItemIdDialogAdapter.ViewHolder> {
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private InvoiceFormTwoFragment invoiceFormTwoFragment;

    public InvFormTwoItemIdDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, InvoiceFormTwoFragment invoiceFormTwoFragment) {
        this.context = context;
        this.itemsList = itemsList;
        this.invoiceFormTwoFragment = invoiceFormTwoFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The ViewHolder constructor above read this field for its elevation, so on the first call
        // it used the constructor's context.
        context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final CodeSearchingDialogItems listItems = itemsList.get(position);
        viewHolder.tvCodeSearchingBkName.setText(listItems.getItemid());
        viewHolder.tvCodeSearchingBkCode.setVisibility(View.GONE);
        // The id list has no code or balance, so both views are removed from the layout on every
        // bind.
        viewHolder.tvCodeSearchingBkBal.setVisibility(View.GONE);

        // Alternates colours by parity: with the resources at 2 and 0, position 1 gives 1 and
        // takes oddCardColor.
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read from the card's text, which each bind resets, so a reused holder
                // passes the id it currently shows.
                invoiceFormTwoFragment.getRemSlashesListDialog().dismiss();
                invoiceFormTwoFragment.getItemIdData(viewHolder.tvCodeSearchingBkName.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor; the adapter holds that same list object.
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
            // Set once when the holder is created, so it persists across rebinds.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));
            tvCodeSearchingBkName = (TextView) view.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = (TextView) view.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = (TextView) view.findViewById(R.id.tv_code_searching_book_balance);
        }
    }
}
