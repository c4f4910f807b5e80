/*
 * Lists searchable codes, with each card showing name, code and closing balance, and routes a tap
 * according to the field string given at construction. For "AcCode", "DlyCd", "BrkCd" and
 * "CRCode", the fragment's code search dialog is dismissed and the displayed text goes to the
 * matching GeneralFormFragment method. For "BkCode", the dialog is dismissed and, when the item's
 * toa is "BKI", "BKB" or "BKG", the hosting AddEntriesActivity opens its selection dialog. Rows
 * alternate background colour by position.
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
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.fragments.GeneralFormFragment;

import org.jetbrains.annotations.NotNull;

import java.util.List;

@SuppressWarnings("ALL")
public class GeneralSearchCodeDialogAdapter extends RecyclerView.Adapter<GeneralSearchCodeDialogAdapter.ViewHolder>
{
    private Context context;
    private List<CodeSearchingDialogItems> itemsList;
    private GeneralFormFragment generalFormFragment;

    /**
     * Routing key for taps; only the five strings tested in the click handler do anything, and any
     * other value, null included, leaves the dialog open.
     */
    private String field;

    public GeneralSearchCodeDialogAdapter( Context context, List<CodeSearchingDialogItems> itemsList,
                                             GeneralFormFragment generalFormFragment, String field )
    {
        this.context = context;
        this.itemsList = itemsList;
        this.generalFormFragment = generalFormFragment;
        this.field = field;
    }

    public GeneralSearchCodeDialogAdapter()
    {

    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_code_searching_cl, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Bind reads resources and colours, and casts to AddEntriesActivity, through this parent
        // context rather than the constructor's.
        context = viewGroup.getContext();
        return viewHolder;
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onBindViewHolder(@NotNull ViewHolder viewHolder, int i)
    {
        CodeSearchingDialogItems listItems = itemsList.get(i);
        viewHolder.tvCodeSearchingBkName.setText(listItems.getName());
        viewHolder.tvCodeSearchingBkCode.setText(listItems.getCode());
        viewHolder.tvCodeSearchingBkBal.setText(listItems.getClbal());
        // Captured at bind time for the click handler, so a recycled card always acts on the item
        // it was last bound to.
        String toa = listItems.getToa();

        // Row parity picks the card colour; with the resources holding 2 and 0, index 0 gets the
        // even colour and index 1 the odd colour.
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
                // The field checks are separate ifs, but each tests a distinct literal, so at most
                // one matches per tap.
                if (field != null && field.equals("BkCode"))
                {
                    generalFormFragment.getGeneralCodeSearchListDialog().dismiss();
                    // All three types make the same call with both flags false; a different or
                    // null toa dismisses the dialog and does nothing further. The cast throws
                    // ClassCastException unless the stored context is an AddEntriesActivity.
                    if (toa != null && toa.equals("BKI"))
                    {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(),
                                listItems.getCode(), false, false);
                    } else if (toa != null && toa.equals("BKB"))
                    {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(),
                                listItems.getCode(), false, false);
                    } else if (toa != null && toa.equals("BKG"))
                    {
                        ((AddEntriesActivity) context).selectionDialog(listItems.getToa(),
                                listItems.getCode(), false, false);
                    }
                }

                if (field != null && field.equals("AcCode"))
                {
                    generalFormFragment.getGeneralCodeSearchListDialog().dismiss();
                    // Passes name, code and balance as currently displayed, so the callee gets the
                    // balance string exactly as getClbal supplied it.
                    generalFormFragment.getAccountDetailsFromDialog(viewHolder.tvCodeSearchingBkName.getText().toString(),
                            viewHolder.tvCodeSearchingBkCode.getText().toString(),
                            viewHolder.tvCodeSearchingBkBal.getText().toString());
                }

                if (field != null && field.equals("DlyCd"))
                {
                    generalFormFragment.getGeneralCodeSearchListDialog().dismiss();
                    // This branch and the next two pass only the name and code, not the balance.
                    generalFormFragment.getDeliveryCodeData(viewHolder.tvCodeSearchingBkName.getText().toString(),
                            viewHolder.tvCodeSearchingBkCode.getText().toString());
                }

                if (field != null && field.equals("BrkCd"))
                {
                    generalFormFragment.getGeneralCodeSearchListDialog().dismiss();
                    generalFormFragment.getBrokerCodeData(viewHolder.tvCodeSearchingBkName.getText().toString(),
                            viewHolder.tvCodeSearchingBkCode.getText().toString());
                }

                if (field != null && field.equals("CRCode"))
                {
                    generalFormFragment.getGeneralCodeSearchListDialog().dismiss();
                    generalFormFragment.getColumnRowCodeData(viewHolder.tvCodeSearchingBkName.getText().toString(),
                            viewHolder.tvCodeSearchingBkCode.getText().toString());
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
            // Uses the context stored before onCreateViewHolder reassigns it to the parent's.
            cvCodeSearching.setCardElevation(context.getResources().getInteger(R.integer.zero));

            tvCodeSearchingBkName =(TextView) itemView.findViewById(R.id.tv_code_searching_book_name);
            tvCodeSearchingBkCode =(TextView) itemView.findViewById(R.id.tv_code_searching_book_code);
            tvCodeSearchingBkBal =(TextView) itemView.findViewById(R.id.tv_code_searching_book_balance);
        }
    }
}
