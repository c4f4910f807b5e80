/*
 * Shows a list of WeavingItems as RecyclerView cards, one card per entry, each with five text
 * columns and an alternating background colour. onCreateViewHolder inflates the card layout and
 * builds a ViewHolder that looks up the views once; onBindViewHolder then copies one item's values
 * into those views each time a row is shown or recycled. All three share the context field: the
 * ViewHolder and the bind step read resources through it, and onCreateViewHolder replaces it with
 * the parent's context. Each call passes the tag, its own name and a Start or End marker to
 * CommonClassAAM.writeToFile.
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
import com.altelin.mcs.nil.entities.WeavingItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class WeavingTRNAdapter extends RecyclerView.Adapter<WeavingTRNAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so later changes by the caller become visible once the
     * adapter is notified. It must not be null, because getItemCount reads its size; an empty list
     * shows no rows.
     */
    private List<WeavingItems> weavingItemsList;
    private Context context;
    private CommonClassAAM commonClassAAM=new CommonClassAAM();
    private String TAG=WeavingTRNAdapter.class.getSimpleName();

    public WeavingTRNAdapter(Context context, List<WeavingItems> weavingItemsList) {
        this.context = context;
        this.weavingItemsList = weavingItemsList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        commonClassAAM.writeToFile(context,TAG,"onCreateViewHolder","Start");
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_weavingtrn_item_list_card_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // Replaced only after the ViewHolder is built, so the holder constructor's elevation
        // lookup for the very first row uses the context given to the adapter's constructor. From
        // then on, binds and new holders use the RecyclerView's context.
        this.context = parent.getContext();
        commonClassAAM.writeToFile(context,TAG,"onCreateViewHolder","End");
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        commonClassAAM.writeToFile(context,TAG,"onBindViewHolder","Start");
        WeavingItems weavingItem = weavingItemsList.get(position);
        holder.date.setText(weavingItem.getDate());
        holder.itemCode.setText(weavingItem.getItem_code());
        holder.takaNo.setText(weavingItem.getCartoon_number());
        holder.takaMeters.setText(weavingItem.getMeters());
        holder.takaWeight.setText(weavingItem.getWeight());
        // The position modulo the integer resource two is compared with the resource zero to pick
        // the colour. With those holding 2 and 0, position 4 gets evenCardColor and position 5
        // gets oddCardColor. Both branches set a colour, so a recycled card never keeps the shade
        // of the row it showed before.
        if ((position % context.getResources().getInteger(R.integer.two)) == context.getResources().getInteger(R.integer.zero)) {
            holder.weavingTRNListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            holder.weavingTRNListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        commonClassAAM.writeToFile(context,TAG,"onBindViewHolder","End");
    }

    @Override
    public int getItemCount() {
        return weavingItemsList.size();
    }

    /**
     * An inner, not static, class, so its constructor can reach the adapter's context field for
     * the elevation resource.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView itemCode;
        public TextView takaNo;
        public TextView takaMeters;
        public TextView takaWeight;
        public CardView weavingTRNListCard;
        public LinearLayout  weavingTRNListLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            weavingTRNListLayout = (LinearLayout) itemView.findViewById(R.id.ll_weaving_trn_itemList);
            weavingTRNListCard = (CardView) itemView.findViewById(R.id.cv_weavingtrn_items_list);
            weavingTRNListCard.setCardElevation(context.getResources().getInteger(R.integer.zero));
            date = (TextView) itemView.findViewById(R.id.tv_weaving_trn_column_date);
            itemCode = (TextView) itemView.findViewById(R.id.tv_weaving_trn_column_item_code);
            takaNo = (TextView) itemView.findViewById(R.id.tv_weaving_trn_column_taka_no);
            takaMeters = (TextView) itemView.findViewById(R.id.tv_weaving_trn_column_taka_meters);
            takaWeight = (TextView) itemView.findViewById(R.id.tv_weaving_trn_column_taka_weight);
        }
    }
}
