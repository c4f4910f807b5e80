/*
 * Lists the inventory transactions of one period in a RecyclerView, one card per
 * InventoryTransactionsItems entry showing date, cno, ino, bkcd, accd and quantity.
 * onCreateViewHolder inflates the card, whose holder reads the adapter's context, and then
 * switches that context to the parent's. onBindViewHolder fills the six text views and applies an
 * optional shared text color to all of them. It also picks an alternating card background from the
 * position.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.InventoryTransactionsItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class InventoryTransactionDetailsAdapter extends RecyclerView.Adapter<InventoryTransactionDetailsAdapter.ViewHolder> {
    /**
     * Used by ViewHolder before onCreateViewHolder replaces it with the parent's context, so the
     * constructor must pass a non-null context.
     */
    private Context context;
    /**
     * Shared by reference with the caller; getItemCount returns its size and binding indexes it
     * directly by adapter position.
     */
    private List<InventoryTransactionsItems> mInvTransDetailList;
    private CommonClassAAM commonClassAAM= new CommonClassAAM();
    private String TAG="InventoryTransactionDetailsAdapter";

    public InventoryTransactionDetailsAdapter(Context context, List<InventoryTransactionsItems> mInvTransDetailList){
        this.context = context;
        this.mInvTransDetailList = mInvTransDetailList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        commonClassAAM.writeToFile(context,TAG,"onCreateViewHolder","Start");
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inventory_transactions_card_layout,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        context=parent.getContext();
        commonClassAAM.writeToFile(context,TAG,"onCreateViewHolder","End");
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        commonClassAAM.writeToFile(context,TAG,"onBindViewHolder","Start");
        // The values are passed to setText as returned; each getter's result is shown as-is with
        // no formatting.
        InventoryTransactionsItems items= mInvTransDetailList.get(position);
        holder.invTransactionDate.setText(items.getDate());
        holder.invTransactionCNo.setText(items.getCno());
        holder.invTransactionINo.setText(items.getIno());
        holder.invTransactionBkcd.setText(items.getBkcd());
        holder.invTransactionAccd.setText(items.getAccd());
        holder.invTransactionQty.setText(items.getQty());
        // One parsed color is applied to all six fields when the entry has a non-empty color
        // string; an unparseable string makes Color.parseColor throw IllegalArgumentException.
        if (items.getColor()!=null && !items.getColor().equals("") && !items.getColor().isEmpty()){
            holder.invTransactionDate.setTextColor(Color.parseColor(items.getColor()));
            holder.invTransactionCNo.setTextColor(Color.parseColor(items.getColor()));
            holder.invTransactionINo.setTextColor(Color.parseColor(items.getColor()));
            holder.invTransactionBkcd.setTextColor(Color.parseColor(items.getColor()));
            holder.invTransactionAccd.setTextColor(Color.parseColor(items.getColor()));
            holder.invTransactionQty.setTextColor(Color.parseColor(items.getColor()));
        }else {
            holder.invTransactionDate.setTextColor(holder.defaultTextColors[0]);
            holder.invTransactionCNo.setTextColor(holder.defaultTextColors[1]);
            holder.invTransactionINo.setTextColor(holder.defaultTextColors[2]);
            holder.invTransactionBkcd.setTextColor(holder.defaultTextColors[3]);
            holder.invTransactionAccd.setTextColor(holder.defaultTextColors[4]);
            holder.invTransactionQty.setTextColor(holder.defaultTextColors[5]);
        }


        // Position parity against the two and zero integer resources selects the background: even
        // positions such as 0 and 2 get evenCardColor, and odd ones get oddCardColor.
        if (position%context.getResources().getInteger(R.integer.two)==context.getResources().getInteger(R.integer.zero)){
            holder.invTransationCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        }else {
            holder.invTransationCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        commonClassAAM.writeToFile(context,TAG,"onBindViewHolder","End");
    }

    @Override
    public int getItemCount() {
        return mInvTransDetailList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public CardView invTransationCard;
        public TextView invTransactionDate,invTransactionCNo,invTransactionINo,invTransactionBkcd,invTransactionAccd,invTransactionQty;
        public ColorStateList[] defaultTextColors;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            invTransationCard=itemView.findViewById(R.id.cv_inv_transaction_detail);
            // Elevation comes from the zero integer resource and is set once per holder, not on
            // every bind.
            invTransationCard.setCardElevation(context.getResources().getInteger(R.integer.zero));
            invTransactionDate=itemView.findViewById(R.id.tv_inv_transaction_date);
            invTransactionCNo=itemView.findViewById(R.id.tv_inv_transaction_cno);
            invTransactionINo=itemView.findViewById(R.id.tv_inv_transaction_ino);
            invTransactionBkcd=itemView.findViewById(R.id.tv_inv_transaction_bkcd);
            invTransactionAccd=itemView.findViewById(R.id.tv_inv_transaction_accd);
            invTransactionQty=itemView.findViewById(R.id.tv_inv_transaction_qty);
            defaultTextColors=new ColorStateList[]{invTransactionDate.getTextColors(),invTransactionCNo.getTextColors(),
                    invTransactionINo.getTextColors(),invTransactionBkcd.getTextColors(),
                    invTransactionAccd.getTextColors(),invTransactionQty.getTextColors()};
        }
    }
}
