/*
 * Lists counter entries as striped cards showing each entry's reference and total amount, with an
 * optional per-item text colour. Tapping the amount opens the hosting AddEntriesActivity's
 * transaction details dialog for that reference and for the book code given at construction.
 * Tapping the bill text asks KontrFragment to generate a bill for the reference. Each holder keeps
 * its layout's text colours, so rows without a colour are reset when recycled.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.entities.CounterItems;
import com.altelin.mcs.nil.fragments.KontrFragment;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class CounterTransactionDetailsAdapter extends RecyclerView.Adapter<CounterTransactionDetailsAdapter.ViewHolder>
{
    private List<CounterItems> counterList;
    KontrFragment kontrFragment;
    /**
     * Book code passed unchanged to transactionDetailsDialog on every amount tap.
     */
    private String mBkcd;

    private String TAG = "CounterTransactionDetailsAdapter";
    private CommonClassAAM commonClassAAM = new CommonClassAAM();

    private Context context;

    public CounterTransactionDetailsAdapter(Context context, List<CounterItems> counterList, String mBkcd,KontrFragment kontrFragment) {
        this.context = context;
        this.counterList = counterList;
        this.mBkcd = mBkcd;
        this.kontrFragment = kontrFragment;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout counterLayout;
        public CardView counter_detailCard;

        public TextView counterTableNo;
        public TextView counterRs;
        public TextView counterBill;

        /**
         * Read once from the freshly inflated layout, so a recycled holder can drop a colour set
         * by an earlier item.
         */
        private ColorStateList defaultTableNoColors;
        private ColorStateList defaultRsColors;
        private ColorStateList defaultBillColors;

        public ViewHolder(View view)
        {
            super(view);

            counterLayout = (LinearLayout) view.findViewById(R.id.ll_kontr_detail);

            counter_detailCard = (CardView) view.findViewById(R.id.cv_kontr_details);
            counter_detailCard.setCardElevation(context.getResources().getInteger(R.integer.zero));

            counterTableNo = (TextView) view.findViewById(R.id.tv_kontr_table_no);
            counterRs = (TextView) view.findViewById(R.id.tv_kontr_detail_rs);
            counterBill = (TextView) view.findViewById(R.id.tv_kontr_detail_bill);

            defaultTableNoColors = counterTableNo.getTextColors();
            defaultRsColors = counterRs.getTextColors();
            defaultBillColors = counterBill.getTextColors();
        }
    }//End of ViewHolder class

    @Override
    public CounterTransactionDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_kontr_details_card_layout, parent, false);

        CounterTransactionDetailsAdapter.ViewHolder holder = new CounterTransactionDetailsAdapter.ViewHolder(view);
        // The holder above used the earlier context for its elevation lookup; later calls use the
        // parent's context.
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return holder;
    }//End of onCreateViewHolder method



    @Override
    public void onBindViewHolder(CounterTransactionDetailsAdapter.ViewHolder holder, final int position) {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");

        final CounterItems counterDetail = counterList.get(position);

        holder.counterTableNo.setText(counterDetail.getRefr());
        // counterBill gets no text here, only its colour, so its label comes from the layout.
        holder.counterRs.setText(counterDetail.getTotamnt());

        // A non-empty colour string is parsed with Color.parseColor and applied to all three
        // texts, and a value it can't parse throws during binding. A null or empty string restores
        // the saved layout colours.
        if(counterDetail.getColor() != null && !counterDetail.getColor().equals("") && !counterDetail.getColor().isEmpty()) {
            holder.counterTableNo.setTextColor(Color.parseColor(counterDetail.getColor()));
            holder.counterRs.setTextColor(Color.parseColor(counterDetail.getColor()));
            holder.counterBill.setTextColor(Color.parseColor(counterDetail.getColor()));
        } else {
            holder.counterTableNo.setTextColor(holder.defaultTableNoColors);
            holder.counterRs.setTextColor(holder.defaultRsColors);
            holder.counterBill.setTextColor(holder.defaultBillColors);
        }

        // Positions 0 and 2 take evenCardColor, and positions 1 and 3 take oddCardColor.
        if(position% context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)){
            holder.counter_detailCard.setCardBackgroundColor(ContextCompat.getColor(context,R.color.evenCardColor));
        }else{
            holder.counter_detailCard.setCardBackgroundColor(ContextCompat.getColor(context,R.color.oddCardColor));
        }

        holder.counterRs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The context must be an AddEntriesActivity or this cast throws. The toolbar
                // height is read at tap time, so the dialog gets the current measured height.
                AddEntriesActivity addEntriesActivity = (AddEntriesActivity) context;
                int  toolbarHeight = addEntriesActivity.getmAddEntriesToolbar().getHeight();
                // The reference is passed twice and two arguments are empty strings. These and the
                // three true flags are handed on exactly as given.
                addEntriesActivity.transactionDetailsDialog(true,true,true,toolbarHeight,"",counterDetail.getRefr(),counterDetail.getRefr(),mBkcd,"");
            }
        });

        holder.counterBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the item captured at bind time, so the bill is for the reference shown in
                // this row.
                kontrFragment.counterGenerateBill(counterDetail.getRefr());
            }
        });

        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }//End of onBindViewHolder method

    @Override
    public int getItemCount() {
        return counterList.size();
    }
}
