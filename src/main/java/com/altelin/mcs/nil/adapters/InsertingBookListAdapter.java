/*
 * Displays book accounts for AddEntriesActivity as cards showing account name, closing balance and
 * account code, and starts that activity's selection dialog when a card is tapped. Each bind may
 * tint all texts with the item's colour string, shows a marker glyph only for toa "BKI", and
 * alternates card colours by position. When built, the holder records its layout colours and sets
 * a font-awesome typeface, so later binds can restore colours on recycled rows. The start and end
 * of creation and of binding are logged through CommonClassAAM.writeToFile.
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
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.entities.BookAccountItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import org.jetbrains.annotations.NotNull;

import java.util.List;

@SuppressWarnings("ALL")
public class InsertingBookListAdapter extends RecyclerView.Adapter<InsertingBookListAdapter.ViewHolder>
{
    private CommonClassAAM commonClassAAM = new CommonClassAAM();
    /**
     * Tag passed with each log call to identify this adapter.
     */
    private String TAG = "InsertingBookListAdapter";

    private Context context;
    private List<BookAccountItems> bookList;

    public InsertingBookListAdapter(Context context, List<BookAccountItems> bookList)
    {
        this.context = context;
        this.bookList = bookList;
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType)
    {
        // This first log call uses the context given to the constructor; the one after inflation
        // uses the parent's.
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder",
                "Start");

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inserting_book_list_card_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // From here on, bind and the click cast use the parent's context.
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder",
                "End");

        return viewHolder;
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onBindViewHolder(@NotNull InsertingBookListAdapter.ViewHolder holder, int position)
    {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder",
                "Start");

        BookAccountItems bList = bookList.get(position);

        holder.bookName.setText(bList.getAcname());
        holder.bookBalance.setText(bList.getClbal());
        holder.bookType.setText(bList.getAccd());

        String toa = bList.getToa();
        // INVISIBLE rather than GONE keeps the marker's space, so names and balances line up
        // across rows with and without it.
        if (toa != null && toa.equals("BKI")){
            holder.tvBookCorrect.setVisibility(View.VISIBLE);
        }
        else {
            holder.tvBookCorrect.setVisibility(View.INVISIBLE);
        }

        // Color.parseColor throws IllegalArgumentException on an unknown value, so the string must
        // be a valid colour such as "#FF0000". Otherwise the layout's original colours are
        // restored, so a recycled view does not keep the previous row's colour.
        if (bList.getColor() != null && !bList.getColor().equals("") && !bList.getColor().isEmpty()){

            holder.bookName.setTextColor(Color.parseColor(bList.getColor()));
            holder.bookBalance.setTextColor(Color.parseColor(bList.getColor()));
            holder.bookType.setTextColor(Color.parseColor(bList.getColor()));
            holder.tvBookCorrect.setTextColor(Color.parseColor(bList.getColor()));
        }
        else {
            holder.bookName.setTextColor(holder.defaultNameColors);
            holder.bookBalance.setTextColor(holder.defaultBalanceColors);
            holder.bookType.setTextColor(holder.defaultTypeColors);
            holder.tvBookCorrect.setTextColor(holder.defaultCorrectColors);
        }

        // If the two resources hold 2 and 0, position 5 leaves 1 and the card takes oddCardColor.
        if (position % context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)){
            holder.bookListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.evenCardColor));

        }else {
            holder.bookListCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.oddCardColor));
        }

        holder.bookListCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The four accepted types make the same call with true and the item's
                // isOnlyInvoice flag; any other or null toa makes the tap do nothing. A context
                // that is not an AddEntriesActivity makes the cast throw ClassCastException.
                if (toa != null && toa.equals("BKI"))
                {
                    ((AddEntriesActivity) context).selectionDialog(bList.getToa(), bList.getAccd(), true,
                            bList.isOnlyInvoice());
                }
                else if (toa != null && toa.equals("BKB"))
                {
                    ((AddEntriesActivity) context).selectionDialog(bList.getToa(), bList.getAccd(), true,
                            bList.isOnlyInvoice());
                }
                else if (toa != null && toa.equals("BKG"))
                {
                    ((AddEntriesActivity) context).selectionDialog(bList.getToa(), bList.getAccd(), true,
                            bList.isOnlyInvoice());
                }
                else if (toa != null && toa.equals("BKC"))
                {
                    ((AddEntriesActivity) context).selectionDialog(bList.getToa(), bList.getAccd(), true,
                            bList.isOnlyInvoice());
                }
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
     * Holds the row views plus their inflated text colours, which bind falls back to when an item
     * has no colour.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout bookListLLayout;
        public CardView bookListCard;
        public TextView bookName, bookBalance, bookType;

        public TextView tvBookCorrect;
        ColorStateList defaultNameColors, defaultBalanceColors, defaultTypeColors, defaultCorrectColors;
        /**
         * Field initialisers run before the constructor body, so this asset load happens once per
         * holder and reads the adapter's context as stored at that moment.
         */
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fontawesome-webfont.ttf");

        public ViewHolder(@NotNull View itemView)
        {
            super(itemView);

            bookListLLayout = (LinearLayout) itemView.findViewById(R.id.ll_inserting_bookList);

            bookListCard = (CardView) itemView.findViewById(R.id.cv_inserting_book_list);
            bookListCard.setCardElevation(context.getResources().getInteger(R.integer.zero));

            bookName = (TextView) itemView.findViewById(R.id.tv_inserting_book_name);
            bookBalance = (TextView) itemView.findViewById(R.id.tv_inserting_book_balance);
            bookType = (TextView) itemView.findViewById(R.id.tv_inserting_book_type);

            tvBookCorrect = (TextView) itemView.findViewById(R.id.tv_inserting_book_invoice_correct);

            // Taken before any bind touches the views, so these are the colours the layout
            // defines.
            defaultNameColors = bookName.getTextColors();
            defaultBalanceColors = bookBalance.getTextColors();
            defaultTypeColors = bookType.getTextColors();
            defaultCorrectColors = tvBookCorrect.getTextColors();

            tvBookCorrect.setTypeface(typeface);
            // Initial state only; every bind sets visibility again from the item's toa.
            tvBookCorrect.setVisibility(View.VISIBLE);
        }
    }
}
