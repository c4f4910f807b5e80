/*
 * Shows book accounts for SpecialScreenActivity as cards with account name, closing balance and
 * account code. A tap forwards the card's toa and account code to that activity's selectionDialog.
 * Each bind may apply a per-item text colour, falling back to the layout's colours when none is
 * set, shows a marker glyph only for toa "BKI", and alternates card colours by position. Every tap
 * is forwarded whatever the toa, with the third argument fixed at true. Creation and binding are
 * bracketed by start and end log entries.
 */
package com.altelin.mcs.nil.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.SpecialScreenActivity;
import com.altelin.mcs.nil.entities.BookAccountItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class InsertingSsBookListAdapter extends RecyclerView.Adapter<InsertingSsBookListAdapter.ViewHolder>
{
    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    /**
     * Identifies this adapter in each writeToFile call.
     */
    private String TAG = "InsertingSsBookListAdapter";

    private Context context;
    private List<BookAccountItems> bookList;

    public InsertingSsBookListAdapter(Context context, List<BookAccountItems> bookList)
    {
        this.context = context;
        this.bookList = bookList;
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @NotNull
    @Override
    public InsertingSsBookListAdapter.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType)
    {
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder",
                "Start");

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inserting_book_list_card_layout, parent, false);
        InsertingSsBookListAdapter.ViewHolder viewHolder = new InsertingSsBookListAdapter.ViewHolder(view);

        // Later bind work and the SpecialScreenActivity cast use this parent context rather than
        // the one passed to the constructor.
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder",
                "End");

        return viewHolder;
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onBindViewHolder(@NotNull InsertingSsBookListAdapter.ViewHolder holder, int position)
    {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder",
                "Start");

        BookAccountItems bList = bookList.get(position);

        holder.bookName.setText(bList.getAcname());
        holder.bookBalance.setText(bList.getClbal());
        holder.bookType.setText(bList.getAccd());

        String toa = bList.getToa();
        // The marker is hidden with INVISIBLE so its space remains and columns stay aligned
        // whatever the toa.
        if (toa != null && toa.equals("BKI")){
            holder.tvBookCorrect.setVisibility(View.VISIBLE);
        }
        else {
            holder.tvBookCorrect.setVisibility(View.INVISIBLE);
        }

        // An invalid colour string makes parseColor throw; when this one is empty, a recycled row
        // gets back the colours its layout gave it.
        if (bList.getColor() != null && !bList.getColor().equals("") && !bList.getColor().isEmpty()){

            holder.bookName.setTextColor(Color.parseColor(bList.getColor()));
            holder.bookBalance.setTextColor(Color.parseColor(bList.getColor()));
            holder.bookType.setTextColor(Color.parseColor(bList.getColor()));
            holder.tvBookCorrect.setTextColor(Color.parseColor(bList.getColor()));
        }
        else {
            holder.bookName.setTextColor(holder.defaultNameColor);
            holder.bookBalance.setTextColor(holder.defaultBalanceColor);
            holder.bookType.setTextColor(holder.defaultTypeColor);
            holder.tvBookCorrect.setTextColor(holder.defaultCorrectColor);
        }

        // With the resources holding 2 and 0, index 2 gets the even colour and index 3 the odd
        // colour.
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)){
            holder.bookListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));

        }else {
            holder.bookListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        // Forwards every tap, including one with a null toa, to selectionDialog; the cast throws
        // ClassCastException when the context is not a SpecialScreenActivity. bList is captured
        // per bind, so a recycled card always sends its latest item.
        holder.bookListCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((SpecialScreenActivity) context).selectionDialog(
                        bList.getToa(),
                        bList.getAccd(),
                        true);
            }
        });

        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder",
                "End");
    }

    @Override
    public int getItemCount()
    {
        return bookList.size();
    }

    /**
     * Caches the row views and the layout's own text colours so bind can restore them on rows
     * without a colour.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout bookListLLayout;
        public CardView bookListCard;
        public TextView bookName, bookBalance, bookType;

        public TextView tvBookCorrect;
        public ColorStateList defaultNameColor, defaultBalanceColor, defaultTypeColor, defaultCorrectColor;
        /**
         * Runs before the constructor body, loading the asset with whatever context the adapter
         * holds at that moment, once for each holder created.
         */
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fontawesome-webfont.ttf");

        public ViewHolder(@NotNull View itemView)
        {
            super(itemView);

            bookListLLayout = (LinearLayout) itemView.findViewById(R.id.ll_inserting_bookList);

            bookListCard = (CardView) itemView.findViewById(R.id.cv_inserting_book_list);
            // Uses the context stored before onCreateViewHolder swaps in the parent's.
            bookListCard.setCardElevation(context.getResources().getInteger(R.integer.zero));

            bookName = (TextView) itemView.findViewById(R.id.tv_inserting_book_name);
            bookBalance = (TextView) itemView.findViewById(R.id.tv_inserting_book_balance);
            bookType = (TextView) itemView.findViewById(R.id.tv_inserting_book_type);

            tvBookCorrect = (TextView) itemView.findViewById(R.id.tv_inserting_book_invoice_correct);

            // Read straight after inflation, before any bind changes them.
            defaultNameColor = bookName.getTextColors();
            defaultBalanceColor = bookBalance.getTextColors();
            defaultTypeColor = bookType.getTextColors();
            defaultCorrectColor = tvBookCorrect.getTextColors();

            tvBookCorrect.setTypeface(typeface);
            // Each bind overrides this from the item's toa.
            tvBookCorrect.setVisibility(View.VISIBLE);
        }
    }
}
