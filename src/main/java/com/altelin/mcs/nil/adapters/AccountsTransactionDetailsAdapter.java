/*
 * Binds a list of transaction rows into cards, where each row's date, voucher number, account
 * name, amount and type fill five TextViews. Each row is tinted with its colour string or reset to
 * the layout's own colours, and cards alternate between an even and an odd background. Tapping the
 * name shows it in a toast, and tapping the amount opens the transaction details dialog in the
 * hosting activity: SearchedListActivity when searchValue is true, MainActivity otherwise. The
 * click handlers cast the context field to one of these activities, so the list must be shown
 * inside one of them.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.SearchedListActivity;
import com.altelin.mcs.nil.entities.AccountsTransactionsItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class AccountsTransactionDetailsAdapter extends RecyclerView.Adapter<AccountsTransactionDetailsAdapter.ViewHolder> {

    private Context context;
    private List<AccountsTransactionsItems> transactionList;
    /**
     * tabValue and fragmentValue are only forwarded to the details dialog; searchValue is
     * forwarded too and also picks which activity handles an amount click, with null counting as
     * false.
     */
    private Boolean tabValue, fragmentValue, searchValue;
    /**
     * Book code passed along with every details dialog request and not read otherwise.
     */
    private String mBkcd;

    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "AccountsTransactionDetailsAdapter";

    /**
     * The list reference is stored as given, so later changes to it show after the adapter is
     * notified.
     */
    public AccountsTransactionDetailsAdapter(Context context, List<AccountsTransactionsItems> accountsTransactionsItemsList, Boolean tabValue, Boolean fragmentValue, Boolean searchValue, String mBkcd) {
        this.context = context;
        this.transactionList = accountsTransactionsItemsList;
        this.tabValue = tabValue;
        this.fragmentValue = fragmentValue;
        this.searchValue = searchValue;
        this.mBkcd = mBkcd;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_transaction_details_card_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder above is built before this reassignment, so the first holder's constructor
        // reads the context passed to the adapter's constructor.
        context = viewGroup.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");
        final AccountsTransactionsItems transDetail = transactionList.get(i);

        // Setting the list values from the bean class.
        viewHolder.transactionDate.setText(transDetail.getTrdt());
        viewHolder.transactionVNo.setText(transDetail.getVono());
        viewHolder.transactionName.setText(transDetail.getAcname());
        viewHolder.transactionRuppes.setText(transDetail.getAmnt());
        viewHolder.transactionType.setText(transDetail.getTrty());

        // If the colour is not equal to empty string or null then the colour changes accordingly.
        if (transDetail.getColor() != null && !transDetail.getColor().equals("") && !transDetail.getColor().isEmpty()) {
            viewHolder.transactionDate.setTextColor(Color.parseColor(transDetail.getColor()));
            viewHolder.transactionVNo.setTextColor(Color.parseColor(transDetail.getColor()));
            viewHolder.transactionName.setTextColor(Color.parseColor(transDetail.getColor()));
            viewHolder.transactionRuppes.setTextColor(Color.parseColor(transDetail.getColor()));
            viewHolder.transactionType.setTextColor(Color.parseColor(transDetail.getColor()));
        } else {
            // Holders are recycled, so without restoring the colours captured at creation a row
            // with no colour would keep the tint of a row bound earlier.
            viewHolder.transactionDate.setTextColor(viewHolder.defaultTextColors[0]);
            viewHolder.transactionVNo.setTextColor(viewHolder.defaultTextColors[1]);
            viewHolder.transactionName.setTextColor(viewHolder.defaultTextColors[2]);
            viewHolder.transactionRuppes.setTextColor(viewHolder.defaultTextColors[3]);
            viewHolder.transactionType.setTextColor(viewHolder.defaultTextColors[4]);
        }

        // Alternate colour changes for the card.
        if (i % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            // Background is set on both branches of every bind so a recycled card never keeps the
            // colour of its previous position.
            viewHolder.trans_detailCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.trans_detailCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        // Listeners are replaced on each bind and capture this bind's transDetail, so a recycled
        // holder always reports the row it currently shows.
        viewHolder.transactionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the full account name.
                Toast.makeText(context, transDetail.getAcname(), Toast.LENGTH_SHORT).show();
            }
        });

        // On clicking the amount of a transaction, the transaction details dialog is shown.
        viewHolder.transactionRuppes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking for the condition if it is from SearchedList Activity.
                if (searchValue != null && searchValue.equals(true)) {
                    // The toolbar height is read at click time, after layout, and handed to the
                    // dialog along with the row's identifying fields.
                    int toolBarHeight = ((SearchedListActivity) context).getmSearchToolbar().getHeight();
                    ((SearchedListActivity) context).transactionDetailsDialog(tabValue, fragmentValue, searchValue, toolBarHeight, transDetail.getAcname(), transDetail.getVono(), transDetail.getTrdt(), mBkcd, transDetail.getAccd());
                } else {
                    // MainActivity is being called.
                    MainActivity mainActivity = (MainActivity) context;
                    int toolBarHeight = mainActivity.getMainToolbar().getHeight();
                    // Unlike the search path, the MainActivity dialog also receives the row's
                    // getTotqty1 value.
                    mainActivity.transactionDetailsDialog(tabValue, fragmentValue, searchValue, toolBarHeight, transDetail.getAcname(), transDetail.getVono(), transDetail.getTrdt(), mBkcd, transDetail.getAccd(), transDetail.getTotqty1());
                }
            }
        });
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    /**
     * A non-static inner class, so its constructor can read the adapter's context field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        // Variable initialisation.
        public LinearLayout transactionLayout;
        public CardView trans_detailCard;

        public TextView transactionDate, transactionVNo, transactionName, transactionRuppes, transactionType;
        /**
         * Captured in the order date, voucher number, name, amount, type; onBindViewHolder reads
         * indexes 0 to 4 in that same order, so both must change together.
         */
        private ColorStateList[] defaultTextColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            transactionLayout = itemView.findViewById(R.id.ll_trans_detail);

            trans_detailCard = itemView.findViewById(R.id.cv_transation_details);
            trans_detailCard.setCardElevation(context.getResources().getInteger(R.integer.zero));

            transactionDate = itemView.findViewById(R.id.tv_transaction_detail_date);
            transactionVNo = itemView.findViewById(R.id.tv_transaction_detail_v_no);
            transactionName = itemView.findViewById(R.id.tv_transaction_detail_name);
            transactionRuppes = itemView.findViewById(R.id.tv_transaction_detail_ruppes);
            transactionType = itemView.findViewById(R.id.tv_transaction_detail_ac_type);
            defaultTextColors = new ColorStateList[]{transactionDate.getTextColors(), transactionVNo.getTextColors(),
                    transactionName.getTextColors(), transactionRuppes.getTextColors(), transactionType.getTextColors()};
        }
    }
}
