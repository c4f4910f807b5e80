package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.SearchedListActivity;
import com.altelin.mcs.nil.db.DataBaseDAL;
import com.altelin.mcs.nil.db.RecentSearchModel;
import com.altelin.mcs.nil.entities.InventorySearchedItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

/**
 * This is a InventorySearchAdapter class. Inventory search is used to search items
 * by inventory name or inventory code. RecyclerView has cardview inside the layout.
 * In each card view, inventory code and name are shown.
 * InventorySearchAdapter class is binds with recyclerview to show data in cardview.
 */
public class InventorySearchAdapter extends RecyclerView.Adapter<InventorySearchAdapter.ViewHolder> {

    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "InventorySearchAdapter";

    private Context context;
    private List<InventorySearchedItems> mSearchList;
    private Boolean mAccountSearch;
    private Boolean mInventorySearch;
    private String mTitle;
    private String mCompanyName;
    private String mCode;
    private String mYear;

    /**
     * Constructor to intialize the SearchAdapter
     */
    public InventorySearchAdapter(Context context, List<InventorySearchedItems> mSearchList, Boolean mAccountSearch,
                                  Boolean mInventorySearch, String mTitle, String mCompanyName, String mCode,
                                  String mYear) {
        this.context = context;
        this.mSearchList = mSearchList;
        this.mAccountSearch = mAccountSearch;
        this.mInventorySearch = mInventorySearch;
        this.mTitle = mTitle;
        this.mCompanyName = mCompanyName;
        this.mCode = mCode;
        this.mYear = mYear;
    }

    /**
     * This method is used to inflate the recycler view item layout
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Logs with the constructor's context, since the line below has not yet replaced it.
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        //view inflate
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_searched_card_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        // startActivity in the click handler uses this context, so it is normally the hosting activity and
        // needs no new-task flag.
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return viewHolder;
    }

    /**
     * Method to bind the data to the recycler view
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");
        // Declared final so the click listener records and opens the item bound at this moment,
        // not a later one.
        final InventorySearchedItems mSearchModel = mSearchList.get(position);
        holder.mSearchedCode.setText(mSearchModel.getQlcd());
        holder.mSearchedName.setText(mSearchModel.getQlname());
        //even-odd color structure for inventory search
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            holder.mSearchedCards.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            holder.mSearchedCards.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }
        /**
         * card view on click listener -  intent for result list activity
         * */
        holder.mSearchedCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * Here connecting with database
                 */
                DataBaseDAL dbHandler = new DataBaseDAL(context);
                // The database is opened and closed for every click, around a single insert.
                dbHandler.openDB();
                //Here inserting the selected item into recent searches.
                dbHandler.insertIntoRecentSearch(new RecentSearchModel(mSearchModel.getQlcd(), mSearchModel.getQlname()), false,
                        mCompanyName, mCode, mYear, "inventorySearchTab");
                //Here closing database
                dbHandler.closeDB();

                Intent mResultListIntent = new Intent(context, SearchedListActivity.class);
                // Both search-type flags are forwarded unchanged and may be null Booleans;
                // SearchedListActivity reads them under these extra names.
                mResultListIntent.putExtra("AccountSearchAdapter", mAccountSearch);
                mResultListIntent.putExtra("InventorySearchAdapter", mInventorySearch);
                mResultListIntent.putExtra("toolbarTitle", mTitle);
                // mCompanyName is used only for the recent search record and is not sent to the
                // next screen.
                mResultListIntent.putExtra("toolbarCompanyCode", mCode);
                mResultListIntent.putExtra("toolbarCompanyYear", mYear);
                // The inventory code and name are sent under the account extra keys "accd" and
                // "ACNAME".
                mResultListIntent.putExtra("accd", mSearchModel.getQlcd());
                mResultListIntent.putExtra("ACNAME", mSearchModel.getQlname());

                context.startActivity(mResultListIntent);
            }
        });

        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }

    @Override
    public int getItemCount() {
        return mSearchList.size();
    }

    /**
     * ViewHolder class to initialize the view elements with id.
     * For search recycler view item view holder class
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mSearchedCode, mSearchedName;
        public CardView mSearchedCards;

        public ViewHolder(View itemView) {
            super(itemView);
            //search view holder elements id
            mSearchedCards = (CardView) itemView.findViewById(R.id.cv_searched_list);
            // Reads the outer adapter's context, so the constructor must receive a non-null
            // context.
            mSearchedCards.setCardElevation(context.getResources().getInteger(R.integer.zero));
            mSearchedCode = (TextView) itemView.findViewById(R.id.tv_result_searched_code);
            mSearchedName = (TextView) itemView.findViewById(R.id.tv_result_searched_name);

        }
    }
}
