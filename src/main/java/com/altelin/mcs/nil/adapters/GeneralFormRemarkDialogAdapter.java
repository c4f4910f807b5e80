/*
 * Shows a list of remark strings as cards in a RecyclerView and hands the one the user taps back
 * to a GeneralFormFragment. Each row shows only the getRemark text, with the code and balance
 * views hidden, and rows alternate background colour by position. A tap first closes the
 * fragment's remark dialog, then passes the text to one of two fragment methods, chosen by the
 * field string given at construction: "Remark1" picks the first, and any other value, null
 * included, picks the second.
 */
package com.altelin.mcs.nil.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.fragments.GeneralFormFragment;

import org.jetbrains.annotations.NotNull;

import java.util.List;

@SuppressWarnings("ALL")
public class GeneralFormRemarkDialogAdapter extends RecyclerView.Adapter<GeneralFormRemarkDialogAdapter.ViewHolder>
{
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private GeneralFormFragment generalFormFragment;
    /**
     * Decides which fragment callback receives a tapped remark; it is compared only against
     * "Remark1".
     */
    private String field;

    public GeneralFormRemarkDialogAdapter( Context context, List<CodeSearchingDialogItems> itemsList,
                                             GeneralFormFragment generalFormFragment,
                                           String field )
    {
        this.context = context;
        this.itemsList = itemsList;
        this.generalFormFragment = generalFormFragment;
        this.field = field;
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_code_searching_cl, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Replaces the constructor's context with the parent's, which the bind step then uses for
        // resources and colours; the holder built just above still saw the earlier value.
        context = viewGroup.getContext();
        return viewHolder;
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onBindViewHolder(@NotNull ViewHolder viewHolder, int i)
    {
        CodeSearchingDialogItems items = itemsList.get(i);
        viewHolder.tvCodeSearchingBkName.setText(items.getRemark());
        // The shared row layout also carries code and balance text; GONE removes them from the
        // layout so the remark fills the row.
        viewHolder.tvCodeSearchingBkCode.setVisibility(View.GONE);
        viewHolder.tvCodeSearchingBkBal.setVisibility(View.GONE);

        // Stripes rows by index parity; if the two resources hold 2 and 0, position 3 leaves
        // remainder 1 and takes oddCardColor, while position 4 takes evenCardColor.
        if (i % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero))
        {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));
        } else
        {
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (field != null && field.equals("Remark1"))
                {
                    generalFormFragment.getGeneralRemSlashesListDialog().dismiss();
                    // Reads the text back from the view rather than from items, so it sends
                    // exactly what the latest bind put on screen for this holder.
                    generalFormFragment.getGeneralRemarkOneData(viewHolder.tvCodeSearchingBkName.getText().toString());

                } else
                {
                    generalFormFragment.getGeneralRemSlashesListDialog().dismiss();
                    generalFormFragment.getGeneralRemarkTwoData(viewHolder.tvCodeSearchingBkName.getText().toString());

                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        public CardView cvCodeSearching;
        public TextView tvCodeSearchingBkName,tvCodeSearchingBkCode,tvCodeSearchingBkBal;

        public ViewHolder(@NotNull View itemView)
        {
            super(itemView);

            cvCodeSearching = (CardView) itemView.findViewById(R.id.cv_code_searching);
            // Runs while the adapter's context is still the one last stored, since
            // onCreateViewHolder reassigns it only after this constructor returns.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));

            tvCodeSearchingBkName =(TextView) itemView.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode =(TextView) itemView.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal =(TextView) itemView.findViewById(R.id.tv_code_searching_book_balance);
        }
    }
}
