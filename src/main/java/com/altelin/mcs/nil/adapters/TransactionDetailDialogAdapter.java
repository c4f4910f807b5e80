/*
 * Turns each DialogCardItems entry into a card of up to twelve label and value rows, taken in
 * order from its getData() list. The ViewHolder looks up the twelve fixed rows once per inflated
 * card. onBindViewHolder hides them all, then walks the data and passes each item, by its 1-based
 * index, to rowOddData or rowEvenData. Those two methods show the row, paint its stripe colour and
 * colour its text from the card's colour string, with an optional per-row override. The shared
 * context field holds the constructor's context until the first onCreateViewHolder replaces it
 * with the parent's. Start and End markers bracket each create and bind call in the log.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.DialogCardItems;
import com.altelin.mcs.nil.entities.RowItem;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class TransactionDetailDialogAdapter extends RecyclerView.Adapter<TransactionDetailDialogAdapter.ViewHolder> {
    /**
     * Each entry becomes one card. Its getData() rows and its getColor() string drive the binding.
     */
    private List<DialogCardItems> itemTransactionList;
    /**
     * Used by the ViewHolder constructor for the margin resources and by rowOddData and
     * rowEvenData for the stripe colours. It holds the constructor's context until the first
     * onCreateViewHolder replaces it.
     */
    private Context context;
    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "TransactionDetailDialogAdapter";

    public TransactionDetailDialogAdapter(Context context, List<DialogCardItems> itemTransactionList){
        this.context = context;
        this.itemTransactionList = itemTransactionList;
    }
    @Override
    public TransactionDetailDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_transaction_dialog_card_layout, parent, false);
        // The holder is built before the context swap below, so its margin lookups use the
        // constructor's context.
        ViewHolder holder = new ViewHolder(view);
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // writeToFile brackets the bind with Start and End markers. If an exception escapes the
        // bind, for example from Color.parseColor, the log keeps a Start with no End.
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");
        DialogCardItems dialogCardItems = itemTransactionList.get(position);
        // Row numbers are 1-based. Rows 1, 3, 5 and so on take the odd style and 2, 4, 6 the even
        // style. Items past the twelfth are silently not shown. All rows are hidden first, so a
        // recycled card whose new data is shorter does not keep rows from the previous card.
        for (LinearLayout rowView : new LinearLayout[]{viewHolder.mDialogRowOne, viewHolder.mDialogRowTwo,
                viewHolder.mDialogRowThree, viewHolder.mDialogRowFour, viewHolder.mDialogRowFive,
                viewHolder.mDialogRowSix, viewHolder.mDialogRowSeven, viewHolder.mDialogRowEight,
                viewHolder.mDialogRowNine, viewHolder.mDialogRowTen, viewHolder.mDialogRowEleven,
                viewHolder.mDialogRowTwelve}) {
            rowView.setVisibility(View.GONE);
        }
        // row counts data items as they are visited. Each pass tests all twelve cases, and at most
        // one matches. For a getData() of three items, row becomes 1, 2 and 3: row one takes the
        // odd style, row two the even style and row three the odd style. Rows four to twelve stay
        // hidden from the reset above.
        int row = 0;
        for (RowItem data : dialogCardItems.getData()) {
            row++;
            if (row == 1) {
                rowOddData(viewHolder.mDialogRowOne, viewHolder.mDialogLableOne,
                        viewHolder.mDialogValueOne, data, dialogCardItems);
            }
            if (row == 2) {
                rowEvenData(viewHolder.mDialogRowTwo, viewHolder.mDialogLableTwo,
                        viewHolder.mDialogValueTwo, data, dialogCardItems);
            }
            if (row == 3) {
                rowOddData(viewHolder.mDialogRowThree, viewHolder.mDialogLableThree,
                        viewHolder.mDialogValueThree, data, dialogCardItems);
            }
            if (row == 4) {
                rowEvenData(viewHolder.mDialogRowFour, viewHolder.mDialogLableFour,
                        viewHolder.mDialogValueFour, data, dialogCardItems);
            }
            if (row == 5) {
                rowOddData(viewHolder.mDialogRowFive, viewHolder.mDialogLableFive,
                        viewHolder.mDialogValueFive, data, dialogCardItems);
            }
            if (row == 6) {
                rowEvenData(viewHolder.mDialogRowSix, viewHolder.mDialogLableSix,
                        viewHolder.mDialogValueSix, data, dialogCardItems);
            }
            if (row == 7) {
                rowOddData(viewHolder.mDialogRowSeven, viewHolder.mDialogLableSeven,
                        viewHolder.mDialogValueSeven, data, dialogCardItems);
            }
            if (row == 8) {
                rowEvenData(viewHolder.mDialogRowEight, viewHolder.mDialogLableEight,
                        viewHolder.mDialogValueEight, data, dialogCardItems);
            }
            if (row == 9) {
                rowOddData(viewHolder.mDialogRowNine, viewHolder.mDialogLableNine,
                        viewHolder.mDialogValueNine, data, dialogCardItems);
            }
            if (row == 10) {
                rowEvenData(viewHolder.mDialogRowTen, viewHolder.mDialogLableTen,
                        viewHolder.mDialogValueTen, data, dialogCardItems);
            }
            if (row == 11) {
                rowOddData(viewHolder.mDialogRowEleven, viewHolder.mDialogLableEleven,
                        viewHolder.mDialogValueEleven, data, dialogCardItems);
            }
            if (row == 12) {
              rowEvenData(viewHolder.mDialogRowTwelve, viewHolder.mDialogLableTwelve,
                        viewHolder.mDialogValueTwelve, data, dialogCardItems);
            }
        }
        // A getData() with no items leaves every row hidden.
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }

    @Override
    public int getItemCount() {
        return itemTransactionList.size();
    }

    /**
     * Looks up the twelve row containers and their label and value views once per inflated card,
     * so each bind only sets text, colour, typeface and visibility. Row n, label n and value n are
     * passed together as one set.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mDialogLableOne;
        public TextView mDialogLableTwo;
        public TextView mDialogLableThree;
        public TextView mDialogLableFour;
        public TextView mDialogLableFive;
        public TextView mDialogLableSix;
        public TextView mDialogLableSeven;
        public TextView mDialogLableEight;
        public TextView mDialogLableNine;
        public TextView mDialogLableTen;
        public TextView mDialogLableEleven;
        public TextView mDialogLableTwelve;
        public TextView mDialogValueOne;
        public TextView mDialogValueTwo;
        public TextView mDialogValueThree;
        public TextView mDialogValueFour;
        public TextView mDialogValueFive;
        public TextView mDialogValueSix;
        public TextView mDialogValueSeven;
        public TextView mDialogValueEight;
        public TextView mDialogValueNine;
        public TextView mDialogValueTen;
        public TextView mDialogValueEleven;
        public TextView mDialogValueTwelve;
        /**
         * The rows are private while the labels and values are public. The adapter still reaches
         * the rows because ViewHolder is an inner class of it.
         */
        private LinearLayout mDialogRowOne;
        private LinearLayout mDialogRowTwo;
        private LinearLayout mDialogRowThree;
        private LinearLayout mDialogRowFour;
        private LinearLayout mDialogRowFive;
        private LinearLayout mDialogRowSix;
        private LinearLayout mDialogRowSeven;
        private LinearLayout mDialogRowEight;
        private LinearLayout mDialogRowNine;
        private LinearLayout mDialogRowTen;
        private LinearLayout mDialogRowEleven;
        private LinearLayout mDialogRowTwelve;
        public CardView transationDetailsCard;

        public ViewHolder(View itemView) {
            super(itemView);
            transationDetailsCard = (CardView)itemView.findViewById(R.id.cv_transaction_detail_dialog);
            // On API 21 and later the card's layout params are replaced with full width, wrapped
            // height, and margins from integer resources. setMargins takes pixels, so those
            // resource values are applied as raw pixels with no density scaling. Below API 21 the
            // card keeps the params from its layout file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(context.getResources().getInteger(R.integer.cardMarginLeftRight),
                        context.getResources().getInteger(R.integer.cardMarginTop),
                        context.getResources().getInteger(R.integer.cardMarginLeftRight),
                        context.getResources().getInteger(R.integer.cardMarginBottom));
                transationDetailsCard.setLayoutParams(layoutParams);
            }
            mDialogRowOne = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_one);
            mDialogRowTwo = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_two);
            mDialogRowThree = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_three);
            mDialogRowFour = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_four);
            mDialogRowFive = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_five);
            mDialogRowSix = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_six);
            mDialogRowSeven = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_seven);
            mDialogRowEight = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_eight);
            mDialogRowNine = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_nine);
            mDialogRowTen = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_ten);
            mDialogRowEleven = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_eleven);
            mDialogRowTwelve = (LinearLayout)itemView.findViewById(R.id.ll_dialog_row_twelve);

            mDialogLableOne = (TextView)itemView.findViewById(R.id.tv_dialog_label_one);
            mDialogLableTwo = (TextView)itemView.findViewById(R.id.tv_dialog_label_two);
            mDialogLableThree = (TextView)itemView.findViewById(R.id.tv_dialog_label_three);
            mDialogLableFour = (TextView)itemView.findViewById(R.id.tv_dialog_label_four);
            mDialogLableFive = (TextView)itemView.findViewById(R.id.tv_dialog_label_five);
            mDialogLableSix = (TextView)itemView.findViewById(R.id.tv_dialog_label_six);
            mDialogLableSeven = (TextView)itemView.findViewById(R.id.tv_dialog_label_seven);
            mDialogLableEight = (TextView)itemView.findViewById(R.id.tv_dialog_label_eight);
            mDialogLableNine = (TextView)itemView.findViewById(R.id.tv_dialog_label_nine);
            mDialogLableTen = (TextView)itemView.findViewById(R.id.tv_dialog_label_ten);
            mDialogLableEleven = (TextView)itemView.findViewById(R.id.tv_dialog_label_eleven);
            mDialogLableTwelve = (TextView)itemView.findViewById(R.id.tv_dialog_label_twelve);
            mDialogValueOne = (TextView)itemView.findViewById(R.id.tv_dialog_value_one);
            mDialogValueTwo = (TextView)itemView.findViewById(R.id.tv_dialog_value_two);
            mDialogValueThree = (TextView)itemView.findViewById(R.id.tv_dialog_value_three);
            mDialogValueFour = (TextView)itemView.findViewById(R.id.tv_dialog_value_four);
            mDialogValueFive = (TextView)itemView.findViewById(R.id.tv_dialog_value_five);
            mDialogValueSix = (TextView)itemView.findViewById(R.id.tv_dialog_value_six);
            mDialogValueSeven = (TextView)itemView.findViewById(R.id.tv_dialog_value_seven);
            mDialogValueEight = (TextView)itemView.findViewById(R.id.tv_dialog_value_eight);
            mDialogValueNine = (TextView)itemView.findViewById(R.id.tv_dialog_value_nine);
            mDialogValueTen = (TextView)itemView.findViewById(R.id.tv_dialog_value_ten);
            mDialogValueEleven = (TextView)itemView.findViewById(R.id.tv_dialog_value_eleven);
            mDialogValueTwelve = (TextView)itemView.findViewById(R.id.tv_dialog_value_twelve);
        }
    }

    /**
     * Shows one odd-numbered row. It makes the container visible, paints it with oddCardColor, and
     * writes the RowItem's label and value in the card's colour. Color.parseColor throws
     * IllegalArgumentException when items.getColor() or data.getColor() is a string it does not
     * accept, such as something other than a form like "#RRGGBB". That aborts the rest of the bind
     * for this card.
     */
    private void rowOddData(LinearLayout rowIdentifier, TextView label, TextView value, RowItem data, DialogCardItems items) {
        rowIdentifier.setVisibility(View.VISIBLE);
        rowIdentifier.setBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        label.setText(data.getLabel());
        // The label always keeps the card's colour; only the value can be overridden further down.
        label.setTextColor(Color.parseColor(items.getColor()));
        value.setText(data.getValue());
        value.setTextColor(Color.parseColor(items.getColor()));
        value.setTypeface(null, Typeface.NORMAL);
        if (data.getHas_label_bold() != null) {
            // equals(true) autoboxes to Boolean.TRUE, so only a true flag sets bold. The face is
            // reset to normal first, so a recycled row does not keep bold from an earlier item.
            if (data.getHas_label_bold().equals(true)) {
                value.setTypeface(null, Typeface.BOLD);
            }
        }
        // A non-null row colour replaces the card colour that was set on the value a few lines up.
        // Both this colour and the has_label_bold flag act on the value text, not on the label.
        if (data.getColor() != null) {
            value.setTextColor(Color.parseColor(data.getColor()));
        }
    }

    /**
     * Mirrors rowOddData step by step and differs only in the evenCardColor background, so keep
     * the two in step when either changes.
     */
    private void rowEvenData(LinearLayout rowIdentifier, TextView label, TextView value, RowItem data, DialogCardItems items) {
        rowIdentifier.setVisibility(View.VISIBLE);
        rowIdentifier.setBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        label.setText(data.getLabel());
        label.setTextColor(Color.parseColor(items.getColor()));
        value.setText(data.getValue());
        value.setTextColor(Color.parseColor(items.getColor()));
        value.setTypeface(null, Typeface.NORMAL);
        if (data.getHas_label_bold() != null) {
            // A null or false flag leaves the value in the normal typeface set just above.
            if (data.getHas_label_bold().equals(true)) {
                value.setTypeface(null, Typeface.BOLD);
            }
        }
        // As in rowOddData, the row colour overrides the card colour for the value only.
        if (data.getColor() != null) {
            value.setTextColor(Color.parseColor(data.getColor()));
        }
    }
}
