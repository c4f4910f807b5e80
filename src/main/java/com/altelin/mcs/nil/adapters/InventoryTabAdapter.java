/*
 * Shows an inventory summary list in a RecyclerView, one card per InventoryTabItems row with its
 * name, code and closing balance. onCreateViewHolder inflates the card and replaces the adapter's
 * context with the parent's. onBindViewHolder and the click handler then use that context for
 * resources and for the cast to MainActivity. Binding applies an optional per-row text color,
 * alternating card backgrounds and bold text for one-character codes. Tapping a card hands that
 * row to MainActivity and switches its tab.
 */
package com.altelin.mcs.nil.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.entities.InventoryTabItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class InventoryTabAdapter extends RecyclerView.Adapter<InventoryTabAdapter.ViewHolder> {

    /**
     * Starts as the constructor's context and is replaced by the parent view's context in
     * onCreateViewHolder. ViewHolder construction reads it before that replacement, so the
     * constructor must receive a non-null context.
     */
    private Context context;
    /**
     * Held by reference, so the owner and this adapter share one list; getItemCount and binding
     * read it directly.
     */
    private List<InventoryTabItems> inventoryList;
    private CommonClassAAM commonClassAAM= new CommonClassAAM();
    private String TAG="InventoryTabAdapter";

    public InventoryTabAdapter(Context context, List<InventoryTabItems> inventoryList) {
        this.context = context;
        this.inventoryList = inventoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        commonClassAAM.writeToFile(context,TAG,"onCreateViewHolder","Start");
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_accounts_tab_card_layout,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        context=parent.getContext();
        commonClassAAM.writeToFile(context,TAG,"onCreateViewHolder","End");
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        commonClassAAM.writeToFile(context,TAG,"onBindViewHolder","Start");
        final InventoryTabItems items= inventoryList.get(position);
        holder.groupName.setText(items.getQlname());
        holder.groupCode.setText(items.getQlcd());
        holder.groupBalance.setText(items.getClbal());
        // Text color is applied only when the row supplies a non-empty string; a string that
        // Color.parseColor cannot read throws IllegalArgumentException during binding.
        if (items.getColor()!=null && !items.getColor().equals("") && !items.getColor().isEmpty()){
            holder.groupName.setTextColor(Color.parseColor(items.getColor()));
            holder.groupCode.setTextColor(Color.parseColor(items.getColor()));
            holder.groupBalance.setTextColor(Color.parseColor(items.getColor()));
        } else {
            holder.groupName.setTextColor(holder.defaultNameColors);
            holder.groupCode.setTextColor(holder.defaultCodeColors);
            holder.groupBalance.setTextColor(holder.defaultBalanceColors);
        }

        // Alternates backgrounds by position parity using the two and zero integer resources, e.g.
        // position 4 gets evenCardColor and position 5 gets oddCardColor.
        if (position%context.getResources().getInteger(R.integer.two)==context.getResources().getInteger(R.integer.zero)){
            holder.groupsCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));

        }else {
            holder.groupsCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        // A code whose trimmed length is one, such as "A", is shown bold, while "A01" is normal.
        // The else branch resets the typeface because recycled holders keep the previous one.
        // getQlcd must not return null here.
        if (items.getQlcd().trim().length()==1){
            holder.groupName.setTypeface(null, Typeface.BOLD);
            holder.groupCode.setTypeface(null, Typeface.BOLD);
        }
        else {
            holder.groupName.setTypeface(null, Typeface.NORMAL);
            holder.groupCode.setTypeface(null, Typeface.NORMAL);
        }
        holder.groupsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's context must be a MainActivity, otherwise the cast throws
                // ClassCastException. The row's name, code and balance are handed over first
                // through bookListData, then transColumnTab switches the view using a separate
                // flag.
                MainActivity mainActivity=(MainActivity)context;
                mainActivity.bookListData(context.getResources().getInteger(R.integer.inventoryBookListFlag),items.getQlname(),items.getQlcd(),items.getClbal());
                mainActivity.transColumnTab(context.getResources().getInteger(R.integer.inventoryTransactionFragmentFlag));
            }
        });
        commonClassAAM.writeToFile(context,TAG,"onBindViewHolder","End");
    }

    @Override
    public int getItemCount() {
        return inventoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout groupLayout;
        public CardView groupsCard;
        public TextView groupName,groupCode,groupBalance;
        private ColorStateList defaultNameColors,defaultCodeColors,defaultBalanceColors;

        /**
         * Reads the outer adapter's context for the elevation resource, so that field must already
         * be set when a holder is built.
         */
        public ViewHolder(View itemView){
            super(itemView);
            groupLayout=itemView.findViewById(R.id.ll_group_balance);
            groupsCard=itemView.findViewById(R.id.cv_group_balance);
            groupsCard.setCardElevation(context.getResources().getInteger(R.integer.zero));
            groupName=itemView.findViewById(R.id.tv_group_name);
            groupCode=itemView.findViewById(R.id.tv_group_code);
            groupBalance=itemView.findViewById(R.id.tv_group_balance);
            defaultNameColors=groupName.getTextColors();
            defaultCodeColors=groupCode.getTextColors();
            defaultBalanceColors=groupBalance.getTextColors();
        }
    }

    /**
     * Leaves context and the list null; onCreateViewHolder and getItemCount need both before the
     * adapter can be used.
     */
    public InventoryTabAdapter(){}
}
