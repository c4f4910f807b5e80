/*
 * Lists recent search entries as cards showing each RecentSearchModel's code and name, with the
 * background alternating by position. Tapping a card asks SearchActivity to open
 * accountMasterDetailsDialog with that entry's name, code and the adapter's title.
 * onCreateViewHolder and onBindViewHolder each write Start and End markers through
 * CommonClassAAM.writeToFile under the TAG.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.SearchActivity;
import com.altelin.mcs.nil.db.RecentSearchModel;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.ViewHolder> {
    private List<RecentSearchModel> mSearchList;
    private Context context;
    private Boolean mAccountSearch;
    private Boolean mInventorySearch;
    private String mTitle;
    private String mCode;
    private String mYear;
    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "RecentSearchAdapter";

    public RecentSearchAdapter(Context context, List<RecentSearchModel> mSearchList,
                               Boolean mAccountSearch, Boolean mInventorySearch, String mTitle,
                               String mCode, String mYear){
        this.context = context;
        this.mSearchList = mSearchList;
        this.mAccountSearch = mAccountSearch;
        this.mInventorySearch = mInventorySearch;
        this.mTitle = mTitle;
        this.mCode = mCode;
        this.mYear = mYear;
    }
    @Override
    public RecentSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first call logs with the constructor's context, because the field is only swapped
        // for the parent's context after the holder is built.
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_searched_card_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");
        // position indexes mSearchList directly, so the list must not shrink between a size report
        // and a bind.
        final RecentSearchModel mSearchModel = mSearchList.get(position);
        viewHolder.mSearchedCode.setText(mSearchModel.getCcode());
        viewHolder.mSearchedName.setText(mSearchModel.getCname());
        // A card gets evenCardColor when its position leaves the R.integer.zero remainder after
        // division by R.integer.two, and oddCardColor otherwise.
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.mSearchedCards.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.mSearchedCards.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        // Each bind sets a new listener, replacing the one from the card's earlier position, so a
        // recycled card opens the details of the entry it now shows. The cast throws
        // ClassCastException unless the parent's context is a SearchActivity.
        viewHolder.mSearchedCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SearchActivity) context).accountMasterDetailsDialog(mSearchModel.getCname(), mSearchModel.getCcode(), mTitle); }
        });
        // An exception thrown earlier in this method leaves a Start entry with no matching End in
        // the log.
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }

    @Override
    public int getItemCount() {
        return mSearchList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mSearchedName;
        public TextView mSearchedCode;
        public CardView mSearchedCards;

        public ViewHolder(View view) {
            super(view);
            mSearchedCards = (CardView)view.findViewById(R.id.cv_searched_list);
            // The context used here is the one passed to the constructor, because the holder is
            // built before onCreateViewHolder replaces it.
            mSearchedCards.setCardElevation(context.getResources().getInteger(R.integer.zero));
            mSearchedCode = (TextView)view.findViewById(R.id.tv_result_searched_code);
            mSearchedName = (TextView)view.findViewById(R.id.tv_result_searched_name);
        }
    }
}
