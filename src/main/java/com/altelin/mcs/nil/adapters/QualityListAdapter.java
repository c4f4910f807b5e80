/*
 * Shows the qualities of one group as cards with name, balance and code, background colours
 * alternating by row position. Text is tinted from the item's colour string when it has one. A tap
 * passes the item's name, code and balance, plus the group code given at construction, to
 * MainActivity.monthListData. Creating and binding each write start and end entries through
 * CommonClassAAM.writeToFile under the adapter's tag.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.entities.InventoryTabItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class QualityListAdapter extends RecyclerView.Adapter<QualityListAdapter.ViewHolder> {

    /**
     * The tap handler casts this to MainActivity, so the list must be hosted by that activity or
     * the cast throws.
     */
    private Context context;
    private List<InventoryTabItems> qualityList;
    /**
     * Passed unchanged with every tap, so all rows of one adapter open month data under the same
     * group.
     */
    private String mGroupCode;
    private  CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "QualityListAdapter";

    public QualityListAdapter(Context context, List<InventoryTabItems> qualityList, String group_code){
        this.context = context;
        this.qualityList = qualityList;
        this.mGroupCode = group_code;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This first log call uses the context field before it is replaced by the parent's context
        // further down.
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list_card_layout, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");
        // for lists...
        final InventoryTabItems qList = qualityList.get(position);

        // For text...

        holder.bookName.setText(qList.getQlname());
        holder.bookBalance.setText(qList.getClbal());
        holder.bookType.setText(qList.getQlcd());

        // The null check comes first, since calling equals on a null colour would throw. An empty
        // string falls through to the else branch. A non-empty value such as "#FF0000" is parsed
        // by Color.parseColor, which throws IllegalArgumentException on text it cannot read.
        if (qList.getColor() != null && !qList.getColor().equals("") && !qList.getColor().isEmpty()) {
            holder.bookName.setTextColor(Color.parseColor(qList.getColor()));
            // The colour is set only when present; otherwise the layout's original colours are
            // restored.
            holder.bookBalance.setTextColor(Color.parseColor(qList.getColor()));
            holder.bookType.setTextColor(Color.parseColor(qList.getColor()));
        } else {
            // Holders are reused, so without these calls a row with no colour would keep the tint
            // of whatever item the holder showed before.
            holder.bookName.setTextColor(holder.bookNameColors);
            holder.bookBalance.setTextColor(holder.bookBalanceColors);
            holder.bookType.setTextColor(holder.bookTypeColors);
        }

        // For Cards...
        // set card colors
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            // set for even numbers color...
            holder.bookListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            // set for odd numbers color...
            holder.bookListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }


        // on/touch click listener for card...
        holder.bookListCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).monthListData(qList.getQlname(), qList.getQlcd(),qList.getClbal(), mGroupCode, null, 1, false);
            }
        });
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }

    @Override
    public int getItemCount() {
        return qualityList.size();
    }


    /**
     * An inner class, so it can read the adapter's context when setting elevation.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout bookListLLayout;
        public CardView bookListCard;
        public TextView bookName, bookBalance, bookType;
        private ColorStateList bookNameColors, bookBalanceColors, bookTypeColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            //Initialize the views...
            bookListLLayout = (LinearLayout) itemView.findViewById(R.id.bookList_LinearLayout);
            bookListCard = (CardView) itemView.findViewById(R.id.cv_book_list);
            bookListCard.setCardElevation(context.getResources().getInteger(R.integer.zero));
            bookName = (TextView) itemView.findViewById(R.id.tv_book_name);
            bookBalance = (TextView) itemView.findViewById(R.id.tv_book_balance);
            bookType = (TextView) itemView.findViewById(R.id.tv_book_type);
            // Captured once at creation, before any bind alters them, so they always hold the
            // layout's own text colours for the restore path.
            bookNameColors = bookName.getTextColors();
            bookBalanceColors = bookBalance.getTextColors();
            bookTypeColors = bookType.getTextColors();

        }

    }
}
