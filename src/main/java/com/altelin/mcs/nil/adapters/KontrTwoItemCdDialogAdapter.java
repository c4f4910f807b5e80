/*
 * Shows code-search entries (name, code, balance) as cards in a RecyclerView inside a dialog owned
 * by KontrFragmentNew, and hands the tapped entry back to that fragment. onCreateViewHolder
 * inflates each card, and the ViewHolder wires long-press handlers on the name and code texts once
 * per holder. onBindViewHolder fills the texts from the list item, picks the card color by row
 * position and sets a click handler. A tap first dismisses the fragment's dialog, then passes the
 * shown name, code and balance plus the item's getOurt1 value to the fragment.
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
import com.altelin.mcs.nil.fragments.KontrFragmentNew;

import java.util.List;

public class KontrTwoItemCdDialogAdapter extends RecyclerView.Adapter<KontrTwoItemCdDialogAdapter.ViewHolder> {

    /**
     * Receives the dismiss and result callbacks, so it must be set before any row is clicked or
     * long-pressed.
     */
    private KontrFragmentNew kontrFragmentNew;
    private List<CodeSearchingDialogItems> itemsList;
    /**
     * Replaced by the parent's context in onCreateViewHolder; the ViewHolder constructor also
     * reads it.
     */
    private Context context;

    public KontrTwoItemCdDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, KontrFragmentNew kontrFragmentNew) {
        this.context = context;
        this.itemsList = itemsList;
        this.kontrFragmentNew = kontrFragmentNew;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Runs after the ViewHolder is built, so that constructor sees the context from the
        // adapter constructor or from an earlier call, not this parent's.
        this.context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Final so the click listener can read getOurt1 from the item bound now; a recycled holder
        // gets a new listener on each bind, so it never keeps an old item.
        final CodeSearchingDialogItems listItems = itemsList.get(i);
        viewHolder.tvCodeSearchingBkName.setText(listItems.getName());
        viewHolder.tvCodeSearchingBkCode.setText(listItems.getCode());
        viewHolder.tvCodeSearchingBkBal.setText(listItems.getClbal());
        // Position modulo the "two" integer resource is compared with the "zero" resource; if they
        // hold 2 and 0, rows 0, 2, 4 get the even color and rows 1, 3 the odd one.
        if (i % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kontrFragmentNew.getItemCdDialog().dismiss();
                // Name, code and balance are read back from the TextViews, so the fragment gets
                // exactly what was shown, while the fourth value comes from the item itself.
                kontrFragmentNew.getItemCdDetailsFromDialog(viewHolder.tvCodeSearchingBkName.getText().toString(),
                        viewHolder.tvCodeSearchingBkCode.getText().toString(), viewHolder.tvCodeSearchingBkBal.getText().toString(),
                        listItems.getOurt1());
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

            // Returning true consumes the long press, so no click fires after it; the balance text
            // has no long-press handler.
            tvCodeSearchingBkName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    kontrFragmentNew.getItemDetailToastFromDialog(tvCodeSearchingBkName.getText().toString());
                    return true;
                }
            });
            tvCodeSearchingBkCode.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    kontrFragmentNew.getItemDetailToastFromDialog(tvCodeSearchingBkCode.getText().toString());
                    return true;
                }
            });
        }
    }
}
