/*
 * Backs the list in the payment form's code-search dialog, showing each item's name, code and
 * balance on cards that alternate between two background colours by row position. The field string
 * given to the constructor decides what a tap does. "BkCode" hands the item's type and code to the
 * hosting AddEntriesActivity's selection dialog. "AcCode" returns name, code and balance to the
 * fragment, and "CRCode" returns name and code. Each matched tap first dismisses the fragment's
 * search dialog; any other field value makes a tap do nothing.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.fragments.PaymentFormFragment;

import java.util.List;

public class PaymentSearchCodeDialogAdapter extends RecyclerView.Adapter<PaymentSearchCodeDialogAdapter.ViewHolder> {

    /**
     * Starts as the context passed to the constructor, which the first ViewHolder constructor
     * reads, and is then replaced by the parent's context in onCreateViewHolder. The BkCode tap
     * casts it to AddEntriesActivity, so a RecyclerView hosted elsewhere would throw
     * ClassCastException on that path.
     */
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private PaymentFormFragment paymentFormFragment;
    /**
     * Chooses the tap behaviour; when it is null or matches none of the three strings, a tap
     * neither dismisses the dialog nor passes anything back.
     */
    private String field;

    public PaymentSearchCodeDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList, PaymentFormFragment paymentFormFragment, String field) {
        this.context = context;
        this.itemsList = itemsList;
        this.paymentFormFragment = paymentFormFragment;
        this.field = field;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_searching_cl, parent, false);
        // The holder constructor reads the context field, so on the first call it sees the
        // constructor's context, not the parent's context assigned just below.
        final ViewHolder viewHolder = new ViewHolder(view);
        context = parent.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int pos) {
        // for lists...
        final CodeSearchingDialogItems listItems = itemsList.get(pos);

        // for cards...
        viewHolder.tvCodeSearchingBkName.setText(listItems.getName());
        viewHolder.tvCodeSearchingBkCode.setText(listItems.getCode());
        viewHolder.tvCodeSearchingBkBal.setText(listItems.getClbal());
        // The type is captured per bind, so the click listener acts on the item bound at this
        // position when the holder was last bound.
        final String toa = listItems.getToa();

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
                // The three field checks are separate ifs, but they compare against different
                // strings, so at most one branch runs per tap.
                if (PaymentSearchCodeDialogAdapter.this.field != null && PaymentSearchCodeDialogAdapter.this.field.equals("BkCode")) {
                    PaymentSearchCodeDialogAdapter.this.paymentFormFragment.getPaymentCodeSearchListDialog().dismiss();
                    // "BKI", "BKB" and "BKG" all make the same selectionDialog call with the
                    // item's type and code and both flags false; a null or any other type only
                    // closes the dialog.
                    if (toa != null && toa.equals("BKI")) {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(), listItems.getCode(), false, false);
                    }
                    else if (toa != null && toa.equals("BKB")) {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(), listItems.getCode(), false, false);
                    }
                    else if (toa != null && toa.equals("BKG")) {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(), listItems.getCode(), false, false);
                    }
                }

                if (PaymentSearchCodeDialogAdapter.this.field != null && PaymentSearchCodeDialogAdapter.this.field.equals("AcCode")) {
                    PaymentSearchCodeDialogAdapter.this.paymentFormFragment.getPaymentCodeSearchListDialog().dismiss();
                    // The values are read back from the TextViews rather than from the item. This
                    // still works when code or balance is hidden, because GONE changes visibility
                    // and not text. The balance passed on is therefore the text set from getClbal.
                    String accountName = viewHolder.tvCodeSearchingBkName.getText().toString();
                    String accountCode = viewHolder.tvCodeSearchingBkCode.getText().toString();
                    String accountBalance = viewHolder.tvCodeSearchingBkBal.getText().toString();
                    // get account details...
                    PaymentSearchCodeDialogAdapter.this.paymentFormFragment.getAccountDetailsFromDialog(accountName, accountCode, accountBalance);
                }

                // Only name and code go back on this path; the balance view's text is ignored.
                if (PaymentSearchCodeDialogAdapter.this.field != null && PaymentSearchCodeDialogAdapter.this.field.equals("CRCode")) {
                    PaymentSearchCodeDialogAdapter.this.paymentFormFragment.getPaymentCodeSearchListDialog().dismiss();
                    String columnName = viewHolder.tvCodeSearchingBkName.getText().toString();
                    String columnCode = viewHolder.tvCodeSearchingBkCode.getText().toString();

                    // get column row code details...
                    PaymentSearchCodeDialogAdapter.this.paymentFormFragment.getColumnRowCodeData(columnName, columnCode);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list reference held since construction, so changes made to that list show
        // only after the owner notifies the adapter.
        return itemsList.size();
    }


    /**
     * Declared as an inner class so its constructor can read the adapter's context field for
     * resources and preferences.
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

            // Preferences are read once per holder creation, so a changed setting affects only
            // holders created later; recycled holders keep the visibility set when they were
            // built.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Both keys default to true when unset, so code and balance stay hidden unless the
            // preference is stored as false.
            boolean bCode = sharedPreferences.getBoolean("account_code", true);
            boolean bBalance = sharedPreferences.getBoolean("account_balance", true);

            if (bCode) {
                // hide the account code...
                tvCodeSearchingBkCode.setVisibility(View.GONE);
            }
            if (bBalance) {
                // hide the account balance...
                tvCodeSearchingBkBal.setVisibility(View.GONE);
            }
        }
    }
}
