/*
 * Shows the line items of an invoice being entered, each card with code, quantity for the chosen
 * unit, rate and amount. Tapping a card passes every field of that item back to
 * InvoiceFormTwoFragment through getAllData for editing. The remove control asks for confirmation
 * and then deletes the item from the shared list. It then notifies the RecyclerView and plays a
 * slide-out animation. A 500 ms timer then calls itemsListData on the fragment. The timer field is
 * shared across removals, and a newly confirmed removal cancels any pending one.
 */
package com.altelin.mcs.nil.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.InvoiceEntryItems;
import com.altelin.mcs.nil.fragments.InvoiceFormTwoFragment;

import java.util.List;

public class InvoiceItemsListAdapter extends RecyclerView.Adapter<InvoiceItemsListAdapter.ViewHolder> {
    private Context context;
    private List<InvoiceEntryItems> itemsList;
    /**
     * Holds the most recent removal timer; it is null until the first confirmed removal.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Used as both the total duration and the tick interval, so the timer fires onFinish once
     * after 500 ms and does no work in between.
     */
    private static final int TIMER_IN_MILLI_SECONDS = 500;
    /**
     * The fragment that receives item data on card taps and the refresh call after a removal; it
     * must be non-null before any click.
     */
    private InvoiceFormTwoFragment invoiceFormTwoFragment;

    public InvoiceItemsListAdapter(Context context, List<InvoiceEntryItems> itemsList,InvoiceFormTwoFragment invoiceFormTwoFragment) {
        this.context = context;
        this.itemsList = itemsList;
        this.invoiceFormTwoFragment=invoiceFormTwoFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_items_list_card_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Replaces the constructor's context, which ViewHolder has already used to load its font.
        context = parent.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        final InvoiceEntryItems listItems = itemsList.get(position);
        viewHolder.tvItemCode.setText(listItems.getQlcd());
        final String unit=listItems.getUnit();
        // The quantity shown depends on which of four unit strings matches the item's unit, e.g. a
        // match with unit_two shows getQty2(). If unit is null or matches none, the quantity view
        // is left empty on this bind.
        viewHolder.tvItemQty.setText("");
        if (unit!=null && unit.equals(context.getResources().getString(R.string.unit_one))){
            viewHolder.tvItemQty.setText(String.valueOf(listItems.getQty1()));
        }
        if (unit!=null && unit.equals(context.getResources().getString(R.string.unit_two))){
            viewHolder.tvItemQty.setText(String.valueOf(listItems.getQty2()));
        }
        if (unit!=null && unit.equals(context.getResources().getString(R.string.unit_three))){
            viewHolder.tvItemQty.setText(String.valueOf(listItems.getQty3()));
        }
        if (unit!=null && unit.equals(context.getResources().getString(R.string.unit_four))){
            viewHolder.tvItemQty.setText(String.valueOf(listItems.getQty4()));
        }
        viewHolder.tvItemRate.setText(String.valueOf(listItems.getRate()));
        viewHolder.tvitemAmount.setText(String.valueOf(listItems.getAmount()));

        // Even positions get oddCardColor and odd positions evenCardColor, the reverse of the
        // pairing used by the inventory adapters.
        if (position%context.getResources().getInteger(R.integer.two)==context.getResources().getInteger(R.integer.zero)){
            viewHolder.mCvItemsListCardlayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));

        }else {
            viewHolder.mCvItemsListCardlayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        }
        viewHolder.mCvItemsListCardlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was bound, plus every field of the
                // item, so the fragment can fill its form and know which list index is being
                // edited.
                invoiceFormTwoFragment.getAllData(position,listItems.getRem2(),listItems.getQlcd(),listItems.getUnit1(),listItems.getUnit3(),listItems.getRem1(),listItems.getUnit2(),
                        listItems.getQlid(),listItems.getUnit4(),listItems.getQlname(),listItems.getClbal(),listItems.getRate(),listItems.getQty1(),listItems.getQty2(),listItems.getQty3(),
                        listItems.getQty4(),listItems.getExtrarate(),listItems.getDiscountrate(),listItems.getDiscountamount(),listItems.getCashdiscountrate(),
                        listItems.getCashdiscountamount(),listItems.getAmount());
            }
        });
        viewHolder.tvitemRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogForRemoveItem(viewHolder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public CardView mCvItemsListCardlayout;
        public TextView tvItemCode,tvItemQty,tvItemRate,tvitemAmount,tvitemRemove;

        /**
         * Built per holder from the asset font, and it reads the adapter's context while the
         * holder is constructed.
         */
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mCvItemsListCardlayout=itemView.findViewById(R.id.cv_items_list_card_layout);
            tvItemCode=itemView.findViewById(R.id.tv_item_code);
            tvItemQty=itemView.findViewById(R.id.tv_item_quantity);
            tvItemRate=itemView.findViewById(R.id.tv_item_rate);
            tvitemAmount=itemView.findViewById(R.id.tv_item_amount);
            tvitemRemove=itemView.findViewById(R.id.tv_item_remove);
            tvitemRemove.setTypeface(typeface);
        }
    }
    /**
     * Mutates the list passed in by the caller, so the fragment's list also loses the item.
     */
    private void removeItem(int position) {
        itemsList.remove(position);
        notifyItemRemoved(position);
    }
    private void setAcceptAnimation(View view) {
        // Uses the platform slide_out_right animation on the removed card's view.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
        view.startAnimation(animation);
    }
    private void pbTimerCountdownFunction() {
        mCountDownTimer = new CountDownTimer(TIMER_IN_MILLI_SECONDS, TIMER_IN_MILLI_SECONDS) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                invoiceFormTwoFragment.itemsListData();
            }
        }.start();
    }
    private void alertDialogForRemoveItem(final ViewHolder viewHolder) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(context.getResources().getString(R.string.alertDialogMsg));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The position is read at confirmation time rather than taken from bind time, so
                // it reflects earlier removals.
                final int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                removeItem(position);
                // Rebinds every row from the removed index onward so shifted rows get new parity
                // colors and click listeners holding their new positions, e.g. after removing
                // index 1 from four items, the old indices 2 and 3 rebind as 1 and 2.
                notifyItemRangeChanged(position, getItemCount());
                setAcceptAnimation(viewHolder.mCvItemsListCardlayout);
                // Cancelling here means this removal starts a fresh 500 ms wait instead of letting
                // an earlier timer fire mid-change.
                if (mCountDownTimer!=null){
                    mCountDownTimer.cancel();
                }
                // Starts the delayed itemsListData call only after the list and views are updated.
                pbTimerCountdownFunction();
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog positiveNegative = alertDialog.create();
        // With both settings off, the dialog closes only through the Yes or No buttons, not by
        // touching outside it or pressing back.
        positiveNegative.setCanceledOnTouchOutside(false);
        positiveNegative.setCancelable(false);
        positiveNegative.show();
    }
}
