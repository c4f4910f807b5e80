/*
 * Shows invoice entry lines as striped cards with name, quantity, rate and amount, and lets the
 * user edit or remove a line through KontrFragmentNew. Tapping a card hands the line's fields and
 * its bound position to getAllData. Tapping the remove icon cancels any pending refresh timer and
 * asks for confirmation. On Yes the line is removed from the list passed in, later rows are
 * rebound, the card slides out, and after a 500 ms CountDownTimer the fragment's itemsListData
 * runs.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.InvoiceEntryItems;
import com.altelin.mcs.nil.fragments.KontrFragmentNew;

import java.util.List;

public class CounterItemsListAdapter extends RecyclerView.Adapter<CounterItemsListAdapter.ViewHolder>
{
    private List<InvoiceEntryItems> itemsList;

    /**
     * Used as both the total duration and the tick interval, so the timer ticks at most once
     * before onFinish.
     */
    private static final int TIMER_IN_MILLI_SECONDS = 500;
    /**
     * Holds the one pending refresh timer. Tapping remove cancels it, so a refresh still pending
     * from an earlier removal does not fire, and only the timer started by the next confirmed
     * removal runs.
     */
    private CountDownTimer mCountDownTimer;
    private Context context;
    private KontrFragmentNew kontrFragmentNew;

    public CounterItemsListAdapter(Context context, List<InvoiceEntryItems> itemsList,KontrFragmentNew kontrFragmentNew)
    {
        this.context = context;
        this.itemsList = itemsList;
        this.kontrFragmentNew = kontrFragmentNew;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The icon font is loaded from assets for each holder and applied to the remove text, so
         * its characters draw as an icon glyph.
         */
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        public CardView mCvItemsListCardlayout;
        public TextView tvItemCode;
        public TextView tvItemQty;
        public TextView tvItemRate;
        public TextView tvitemAmount;
        public TextView tvitemRemove;

        public ViewHolder(View view)
        {
            super(view);
            mCvItemsListCardlayout  = (CardView) view.findViewById(R.id.cv_items_list_card_layout);
            tvItemCode = (TextView) view.findViewById(R.id.tv_item_code);
            tvItemQty = (TextView) view.findViewById(R.id.tv_item_quantity);
            tvItemRate = (TextView) view.findViewById(R.id.tv_item_rate);
            tvitemAmount = (TextView) view.findViewById(R.id.tv_item_amount);

            tvitemRemove = (TextView) view.findViewById(R.id.tv_item_remove);
            tvitemRemove.setTypeface(typeface);
        }
    }

    @Override
    public CounterItemsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_items_list_card_layout, parent, false);

        CounterItemsListAdapter.ViewHolder holder = new CounterItemsListAdapter.ViewHolder(view);
        // The holder above was built with the earlier context; from here on the parent's context
        // is used.
        context = parent.getContext();

        return holder;
    }//End of onCreateViewHolder method

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position)
    {
        final InvoiceEntryItems listItems = itemsList.get(position);

        viewHolder.tvItemCode.setText(listItems.getQlname());
        listItems.getUnit();
        viewHolder.tvItemQty.setText(String.valueOf(listItems.getQty1()));
        viewHolder.tvItemRate.setText(String.valueOf(listItems.getRate()));
        viewHolder.tvitemAmount.setText(String.valueOf(listItems.getAmount()));

        // Even positions (0, 2, ...) get oddCardColor and odd positions get evenCardColor.
        if(position% context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero))
        {
            viewHolder.mCvItemsListCardlayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }else{
            viewHolder.mCvItemsListCardlayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        }

        viewHolder.mCvItemsListCardlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the value captured at bind time. Rows rebound by
                // notifyItemRangeChanged after a removal capture their new positions.
                kontrFragmentNew.getAllData(position,listItems.getQlcd(),listItems.getUnit1(),listItems.getRem1(),
                        listItems.getQlname(),listItems.getClbal(),listItems.getRate(),listItems.getQty1(),listItems.getAmount());
            }
        });

        viewHolder.tvitemRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCountDownTimer !=null) {
                    mCountDownTimer.cancel();
                }
                alertDialogForRemoveItem(viewHolder);
            }
        });
    }//End of onBindViewHolder method

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Removes the line from the same list the fragment supplied and tells RecyclerView that one
     * row went away at that index.
     */
    private void removeItem(int position)
    {
        itemsList.remove(position);
        notifyItemRemoved(position);
    }

    private void setAcceptAnimation(View view)
    {
        view.startAnimation(AnimationUtils.loadAnimation(context,
                android.R.anim.slide_out_right));
    }

    private void pbTimerCountdownFunction()
    {
        mCountDownTimer = new CountDownTimer(TIMER_IN_MILLI_SECONDS, TIMER_IN_MILLI_SECONDS)
        {
            public void onTick(long millisUntilFinished)
            {
            }

            public void onFinish()
            {
                kontrFragmentNew.itemsListData();
            }
        }.start();
    }

    private void alertDialogForRemoveItem(final ViewHolder viewHolder)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.alertDialogMsg));
        builder.setPositiveButton(context.getResources()
                .getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Reads the holder's current adapter position at confirm time rather than the
                // bound one, because earlier removals may have shifted it. A holder no longer in
                // the adapter gives NO_POSITION, and then nothing is removed.
                int pos = viewHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                removeItem(pos);
                // Rebinds rows from pos onward so their click listeners capture new positions and
                // their stripes follow the shift. For example, the row that moves from 3 to 2
                // changes stripe colour.
                notifyItemRangeChanged(pos, getItemCount());
                setAcceptAnimation(viewHolder.mCvItemsListCardlayout);
                // The delayed refresh starts only after the list change, so itemsListData runs 500
                // ms later against the updated list.
                pbTimerCountdownFunction();

            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        AlertDialog alertDialog = builder.create();


        // The dialog can't be closed by an outside touch or Back, so the user must pick Yes or No.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
