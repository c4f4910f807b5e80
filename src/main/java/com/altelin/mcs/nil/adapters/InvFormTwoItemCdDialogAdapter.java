/*
 * Lists items with name, code and balance in InvoiceFormTwoFragment's item code dialog. Tapping an
 * item dismisses the dialog, hands its displayed name, code and balance to the fragment, and
 * copies the item's free flag into the fragment's free field. The code and balance views are shown
 * or hidden once per holder, from the SharedPreferences keys item_code and item_balance.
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
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.fragments.InvoiceFormTwoFragment;

import java.util.List;

public class InvFormTwoItemCdDialogAdapter extends RecyclerView.Adapter<InvFormTwoItemCdDialogAdapter.ViewHolder> {
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private InvoiceFormTwoFragment invoiceFormTwoFragment;

    public InvFormTwoItemCdDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, InvoiceFormTwoFragment invoiceFormTwoFragment) {
        this.context = context;
        this.itemsList = itemsList;
        this.invoiceFormTwoFragment = invoiceFormTwoFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // Updated only after the ViewHolder is built, so the holder's elevation and preference
        // lookups use the context the field held before this call.
        context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
         final CodeSearchingDialogItems listItems = itemsList.get(position);
        viewHolder.tvCodeSearchingBkName.setText(listItems.getName());
        viewHolder.tvCodeSearchingBkCode.setText(listItems.getCode());
        // Code and balance are filled even if their views are hidden, because the tap hands their
        // text to the fragment.
        viewHolder.tvCodeSearchingBkBal.setText(listItems.getClbal());


        // Card colour follows position parity: with the resources at 2 and 0, position 6 gives 0
        // and takes evenCardColor.
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first; the details then come from the card's current
                // text, which each bind resets.
                invoiceFormTwoFragment.getItemCdDialog().dismiss();
                invoiceFormTwoFragment.getItemCdDetailsFromDialog(viewHolder.tvCodeSearchingBkName.getText().toString(), viewHolder.tvCodeSearchingBkCode.getText().toString(), viewHolder.tvCodeSearchingBkBal.getText().toString());
                // Assigned only after getItemCdDetailsFromDialog returns, so that call runs before
                // free holds this item's flag. The flag comes from the bound item itself, not from
                // the card text.
                invoiceFormTwoFragment.free = listItems.isFree();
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
            // During the first creation, this reads the context supplied to the adapter's
            // constructor.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));
            tvCodeSearchingBkName = (TextView) view.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = (TextView) view.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = (TextView) view.findViewById(R.id.tv_code_searching_book_balance);
            // Both keys default to true, so with nothing stored the code and balance views are
            // hidden. Because the check runs only here, a recycled holder keeps the visibility it
            // was created with.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.getBoolean("item_code", true) == true) {
                tvCodeSearchingBkCode.setVisibility(View.GONE);
            }
            if (preferences.getBoolean("item_balance", true) == true) {
                tvCodeSearchingBkBal.setVisibility(View.GONE);
            }
        }
    }
}
