/*
 * Lists search results for one of several code fields on InvoiceFormOneFragment, showing name,
 * code, closing balance and address, and routes the tapped entry back according to the field
 * string. The constructor fixes which field the list serves. onBindViewHolder fills each card and
 * attaches a listener that dismisses the fragment's code search dialog and calls the matching
 * fragment method. For book codes, the listener instead opens a selection dialog on
 * AddEntriesActivity. Whether the code and balance views appear is decided once per view holder
 * from the default SharedPreferences.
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
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.fragments.InvoiceFormOneFragment;

import java.util.List;

public class InvFormOneSearchCodeDialogAdapter extends RecyclerView.Adapter<InvFormOneSearchCodeDialogAdapter.ViewHolder> {
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private InvoiceFormOneFragment invoiceFormOneFragment;
    /**
     * Selects the tap action from "BkCode", "AcCode", "DlyCd", "BrkCd" or "CRCode". Any other
     * value, or null, makes a tap do nothing, not even close the dialog.
     */
    private String field;
    private String address;

    public InvFormOneSearchCodeDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, InvoiceFormOneFragment invoiceFormOneFragment, String field) {
        this.context = context;
        this.itemsList = itemsList;
        this.invoiceFormOneFragment = invoiceFormOneFragment;
        this.field = field;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // Set after the ViewHolder is built, so that constructor's elevation and preference
        // lookups use whatever context the field held before this call.
        context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final CodeSearchingDialogItems listItems = itemsList.get(position);
        viewHolder.tvCodeSearchingBkName.setText(listItems.getName());
        viewHolder.tvCodeSearchingBkCode.setText(listItems.getCode());
        // Code and balance are filled even when the preferences hide their views, because the
        // AcCode tap reads them back from these views.
        viewHolder.tvCodeSearchingBkBal.setText(listItems.getClbal());
        viewHolder.tvCodeSearchingAddress.setText(listItems.getAddress());
        // Held in a final local so that the click listener created below can test this item's
        // account type.
        final String toa = listItems.getToa();
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each field test is a separate if rather than an else-if. Because field is one
                // fixed string, at most one branch runs per tap.
                if (field != null && field.equals("BkCode")) {
                    invoiceFormOneFragment.getInvoiceFormOneCodeSearchListDialog().dismiss();
                    // BKI, BKB and BKG all lead to the same selectionDialog call, passing the
                    // item's type and code with both flags false. Any other or null type only
                    // closes the search dialog. The cast needs the RecyclerView's context to be an
                    // AddEntriesActivity, or it throws ClassCastException.
                    if (toa != null && toa.equals("BKI")) {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(), listItems.getCode(), false, false);
                    } else if (toa != null && toa.equals("BKB")) {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(), listItems.getCode(), false, false);
                    } else if (toa != null && toa.equals("BKG")) {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(), listItems.getCode(), false, false);
                    }
                }
                if (field != null && field.equals("AcCode")) {
                    invoiceFormOneFragment.getInvoiceFormOneCodeSearchListDialog().dismiss();
                    // Name, code and balance are passed in that order, taken from the card's
                    // displayed text.
                    invoiceFormOneFragment.getAccountDetailsFromDialog(viewHolder.tvCodeSearchingBkName.getText().toString(), viewHolder.tvCodeSearchingBkCode.getText().toString(), viewHolder.tvCodeSearchingBkBal.getText().toString());
                }
                if (field != null && field.equals("DlyCd")) {
                    invoiceFormOneFragment.getInvoiceFormOneCodeSearchListDialog().dismiss();
                    // Delivery, broker and column-row selections pass only the name and code; the
                    // balance is not sent.
                    invoiceFormOneFragment.getDeliveryCodeData(viewHolder.tvCodeSearchingBkName.getText().toString(), viewHolder.tvCodeSearchingBkCode.getText().toString());
                }
                if (field != null && field.equals("BrkCd")) {
                    invoiceFormOneFragment.getInvoiceFormOneCodeSearchListDialog().dismiss();
                    invoiceFormOneFragment.getBrokerCodeData(viewHolder.tvCodeSearchingBkName.getText().toString(), viewHolder.tvCodeSearchingBkCode.getText().toString());
                }

                if (field != null && field.equals("CRCode")) {
                    invoiceFormOneFragment.getInvoiceFormOneCodeSearchListDialog().dismiss();
                    invoiceFormOneFragment.getColumnRowCodeData(viewHolder.tvCodeSearchingBkName.getText().toString(), viewHolder.tvCodeSearchingBkCode.getText().toString());
                }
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
        public TextView tvCodeSearchingAddress;
        public CardView cvCodeSearching;

        public ViewHolder(View view) {
            super(view);
            cvCodeSearching = (CardView) view.findViewById(R.id.cv_code_searching);
            // During the first onCreateViewHolder call, the context field still holds the context
            // given to the adapter's constructor.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));
            tvCodeSearchingBkName = (TextView) view.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = (TextView) view.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = (TextView) view.findViewById(R.id.tv_code_searching_book_balance);
            tvCodeSearchingAddress = (TextView) view.findViewById(R.id.tv_code_searching_address);
            // Read once when the holder is built, so a preference change affects only holders
            // created afterwards; bind never makes these views visible again. Both keys default to
            // true, so with no stored value the view is hidden: for example, an unset account_code
            // hides the code view.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.getBoolean("account_code", true) == true) {
                tvCodeSearchingBkCode.setVisibility(View.GONE);
            }
            if (preferences.getBoolean("account_balance", true) == true) {
                tvCodeSearchingBkBal.setVisibility(View.GONE);
            }
        }
    }
}
