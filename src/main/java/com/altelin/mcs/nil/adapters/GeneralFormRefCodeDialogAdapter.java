/*
 * Fills a picker dialog with reference codes, one striped card per item showing only the reference
 * text, and sends the chosen one back to GeneralFormFragment. A tap first dismisses the fragment's
 * reference list dialog, then passes the tapped card's text to getGeneralReferenceData.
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
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.fragments.GeneralFormFragment;

import java.util.List;

public class GeneralFormRefCodeDialogAdapter extends RecyclerView.Adapter<GeneralFormRefCodeDialogAdapter.ViewHolder>
{
    private List<CodeSearchingDialogItems> itemsList;
    private Context context;
    private GeneralFormFragment generalFormFragment;

    public GeneralFormRefCodeDialogAdapter(Context context, List<CodeSearchingDialogItems> itemsList,GeneralFormFragment generalFormFragment)
    {
        this.context = context;
        this.itemsList = itemsList;
        this.generalFormFragment = generalFormFragment;
    }

    /**
     * Reuses a code-search card layout that has name, code and balance fields, of which this
     * adapter fills only the name.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public CardView cvCodeSearching;
        public TextView tvCodeSearchingBkName;
        public TextView tvCodeSearchingBkCode;
        public TextView tvCodeSearchingBkBal;

        public ViewHolder(View view)
        {
            super(view);

            cvCodeSearching = (CardView) view.findViewById(R.id.cv_code_searching);
            // Elevation comes from the R.integer.zero resource, using the context held when the
            // holder is built.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));

            tvCodeSearchingBkName = (TextView) view.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode = (TextView) view.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal = (TextView) view.findViewById(R.id.tv_code_searching_book_balance);

        }
    }//End of ViewHolder class

    @Override
    public GeneralFormRefCodeDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_code_searching_cl, parent, false);

        GeneralFormRefCodeDialogAdapter.ViewHolder holder = new GeneralFormRefCodeDialogAdapter.ViewHolder(view);
        context = parent.getContext();
        return holder;
    }//End of onCreateViewHolder method

    @Override
    public void onBindViewHolder(final GeneralFormRefCodeDialogAdapter.ViewHolder viewHolder, int position)
    {

        CodeSearchingDialogItems codeSearchingDialogItems = itemsList.get(position);

        viewHolder.tvCodeSearchingBkName.setText(codeSearchingDialogItems.getRef());
        // Code and balance are hidden on every bind, so recycled holders never show those fields.
        viewHolder.tvCodeSearchingBkCode.setVisibility(View.GONE);
        viewHolder.tvCodeSearchingBkBal.setVisibility(View.GONE);

        // Positions 0 and 2 get evenCardColor, and positions 1 and 3 get oddCardColor.
        if(position% context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)){
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context,R.color.evenCardColor));
        }else{
            viewHolder.cvCodeSearching.setCardBackgroundColor(ContextCompat.getColor(context,R.color.oddCardColor));
        }

        viewHolder.cvCodeSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the lookup. The value sent is the text shown in
                // the card, which is the item's getRef as bound above.
                generalFormFragment.getGeneralRefListDialog().dismiss();
                generalFormFragment.getGeneralReferenceData(viewHolder.tvCodeSearchingBkName.getText().toString());
            }
        });

    }//End of onBindViewHolder method

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

}
