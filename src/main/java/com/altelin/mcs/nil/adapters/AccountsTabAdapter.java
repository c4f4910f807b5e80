package com.altelin.mcs.nil.adapters;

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
import com.altelin.mcs.nil.entities.AccountsTabItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

/**
 * Adapter for the accounts group cards; each row shows one AccountsTabItems entry with its name,
 * code and balance.
 */
public class AccountsTabAdapter extends RecyclerView.Adapter<AccountsTabAdapter.ViewHolder> {

    private Context context;
    private List<AccountsTabItems> accountsList;

    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    private String TAG = "AccountsTabAdapter";

    public AccountsTabAdapter(Context context, List<AccountsTabItems> accountsList) {
        this.context = context;
        this.accountsList = accountsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_accounts_tab_card_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The context is replaced here by the parent's context, which onBindViewHolder and the
        // click listener then use; the click handler casts it to MainActivity, so the list must be
        // hosted in that activity.
        context = viewGroup.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return viewHolder;
    }

    // Binding the elements in the list and changing the colour.
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");
        final AccountsTabItems items = accountsList.get(i);

        // Setting the list values from the bean class.
        viewHolder.groupName.setText(items.getGname());
        viewHolder.groupCode.setText(items.getGrpcd());
        viewHolder.groupBalance.setText(items.getGbal());

        // If the colour is not equal to empty string or null then the colour changes accordingly.
        if (items.getColor() != null && !items.getColor().equals("") && !items.getColor().isEmpty()) {
            // Color.parseColor throws IllegalArgumentException for any text it cannot parse, so
            // the colour field must hold a valid colour string such as "#FF0000".
            viewHolder.groupName.setTextColor(Color.parseColor(items.getColor()));
            viewHolder.groupCode.setTextColor(Color.parseColor(items.getColor()));
            viewHolder.groupBalance.setTextColor(Color.parseColor(items.getColor()));
        } else {
            viewHolder.groupName.setTextColor(viewHolder.defaultNameColors);
            viewHolder.groupCode.setTextColor(viewHolder.defaultCodeColors);
            viewHolder.groupBalance.setTextColor(viewHolder.defaultBalanceColors);
        }

        // Alternate colour changes for the card.
        if (i % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)) {
            viewHolder.groupsCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else {
            viewHolder.groupsCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        // Group codes of a single character are shown in bold, all others in normal weight.
        if (items.getGrpcd().trim().length() == 1) {
            viewHolder.groupName.setTypeface(null, Typeface.BOLD);
            viewHolder.groupCode.setTypeface(null, Typeface.BOLD);
        } else {
            // Normal weight is set again explicitly because recycled holders may still carry bold
            // from an earlier row.
            viewHolder.groupName.setTypeface(null, Typeface.NORMAL);
            viewHolder.groupCode.setTypeface(null, Typeface.NORMAL);
        }

        // On clicking the card, MainActivity is asked to display the accounts book list data.
        // The flags select the accounts book list and the accounts transaction tab in MainActivity.
        viewHolder.groupsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) context;
                // The name, code and balance of the tapped group are passed as they were when this
                // row was bound.
                mainActivity.bookListData(context.getResources().getInteger(R.integer.accountsBookListFlag), items.getGname(), items.getGrpcd(), items.getGbal());
                mainActivity.transColumnTab(context.getResources().getInteger(R.integer.accountsTransactionFragmentFlag));
            }
        });
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }

    // Returns the total list item count
    @Override
    public int getItemCount() {
        return accountsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        // Variable initialisation.
        public LinearLayout groupLayout;
        public CardView groupsCard;

        public TextView groupName, groupCode, groupBalance;

        private ColorStateList defaultNameColors, defaultCodeColors, defaultBalanceColors;

        // Binding the view elements.
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Assigning the linear layout to group layout variable.
            groupLayout = itemView.findViewById(R.id.ll_group_balance);

            // Assigning the card view for the details to groups card variable.
            groupsCard = itemView.findViewById(R.id.cv_group_balance);
            // The card elevation comes from an integer resource rather than being fixed in the
            // layout.
            groupsCard.setCardElevation(context.getResources().getInteger(R.integer.zero));

            // Binding the TextView
            groupName = itemView.findViewById(R.id.tv_group_name);
            groupCode = itemView.findViewById(R.id.tv_group_code);
            groupBalance = itemView.findViewById(R.id.tv_group_balance);

            defaultNameColors = groupName.getTextColors();
            defaultCodeColors = groupCode.getTextColors();
            defaultBalanceColors = groupBalance.getTextColors();
        }
    }
}
