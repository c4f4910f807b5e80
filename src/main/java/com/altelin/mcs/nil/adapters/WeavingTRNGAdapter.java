/*
 * Shows grouped weaving totals as RecyclerView cards and turns a tap on a card into a request for
 * that group's item-wise detail. The constructor stores the list together with a date range and a
 * spinner position. These three values are not shown on the card; they are passed unchanged to
 * WeavingActivity.weavingItemwiseListData when a card is clicked, along with the tapped item's
 * account and item codes. Views are looked up once per ViewHolder, filled in onBindViewHolder and
 * coloured alternately by position. The click works only when the hosting context is a
 * WeavingActivity.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.WeavingActivity;
import com.altelin.mcs.nil.entities.WeavingItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class WeavingTRNGAdapter extends RecyclerView.Adapter<WeavingTRNGAdapter.ViewHolder> {
    private List<WeavingItems> weavingItemsList;
    private Context context;
    private CommonClassAAM commonClassAAM=new CommonClassAAM();
    private String TAG=WeavingTRNGAdapter.class.getSimpleName();
    /**
     * Kept as given and forwarded on every click; the adapter never changes or checks them.
     */
    String from_date;
    String to_date;
    private int mSpinnerPosition;

    public WeavingTRNGAdapter(Context context, List<WeavingItems> weavingItemsList,String from_date,String to_date,int mSpinnerPosition) {
        this.context = context;
        this.weavingItemsList = weavingItemsList;
        this.from_date=from_date;
        this.to_date=to_date;
        this.mSpinnerPosition=mSpinnerPosition;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        commonClassAAM.writeToFile(context,TAG,"onCreateViewHolder","Start");
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_weavingtrng_group_list_card_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // Set after the ViewHolder is created, so the click listener's cast uses the
        // RecyclerView's context, which must therefore be a WeavingActivity.
        this.context = parent.getContext();
        commonClassAAM.writeToFile(context,TAG,"onCreateViewHolder","End");
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        commonClassAAM.writeToFile(context,TAG,"onBindViewHolder","Start");
        // Final so that the anonymous click listener below can capture this row's item.
        final WeavingItems weavingItem = weavingItemsList.get(position);
        holder.accountName.setText(weavingItem.getAccount_name());
        holder.itemName.setText(weavingItem.getItem_name());
        // A total of zero is shown as an empty cell rather than 0; any other value, such as 12, is
        // shown as the text 12.
        if(weavingItem.getTotal_no()==0){
            holder.totalNo.setText("");
        }else {
            holder.totalNo.setText(String.valueOf(weavingItem.getTotal_no()));
        }

        holder.totalMeters.setText(weavingItem.getTotal_meters());
        holder.totalWeight.setText(weavingItem.getTotal_weight());
        // The same parity rule as in the item adapter: with the resources holding 2 and 0, even
        // positions get evenCardColor and odd ones get oddCardColor, and both branches set a
        // colour.
        if ((position % context.getResources().getInteger(R.integer.two)) == context.getResources().getInteger(R.integer.zero)) {
            holder.weavingTRNGListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            holder.weavingTRNGListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        // A new listener is set on every bind and replaces the one left over from the card's
        // previous row, so a click always reports the item bound last. If the context is not a
        // WeavingActivity, the cast throws ClassCastException when the card is clicked.
        holder.weavingTRNGListCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WeavingActivity)context).weavingItemwiseListData(weavingItem.getAccount_code(),weavingItem.getItem_code(),from_date,to_date,mSpinnerPosition);
            }
        });
        commonClassAAM.writeToFile(context,TAG,"onBindViewHolder","End");
    }

    @Override
    public int getItemCount() {
        return weavingItemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView accountName;
        public TextView itemName;
        public TextView totalNo;
        public TextView totalMeters;
        public TextView totalWeight;
        public CardView weavingTRNGListCard;
        public LinearLayout weavingTRNGListLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            weavingTRNGListLayout = (LinearLayout) itemView.findViewById(R.id.ll_weaving_trng_groupList);
            weavingTRNGListCard = (CardView) itemView.findViewById(R.id.cv_weavingtrng_group_list);
            weavingTRNGListCard.setCardElevation(context.getResources().getInteger(R.integer.zero));
            accountName = (TextView) itemView.findViewById(R.id.tv_weaving_trng_account_name);
            itemName = (TextView) itemView.findViewById(R.id.tv_weaving_trng_item_name);
            totalNo = (TextView) itemView.findViewById(R.id.tv_weaving_trng_total_no);
            totalMeters = (TextView) itemView.findViewById(R.id.tv_weaving_trng_total_meters);
            totalWeight = (TextView) itemView.findViewById(R.id.tv_weaving_trng_total_weight);
        }
    }
}
