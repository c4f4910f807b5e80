/*
 * Binds a list of BookAccountItems into striped cards, one row per account showing its name,
 * closing balance, account code and address. The group, company and year codes and the outstanding
 * flag given at construction are passed on when a row is used. Tapping the name opens
 * MasterListActivity for that account, and long-pressing it shows the address in a dialog. Tapping
 * the card calls back into MainActivity. Each holder saves the layout's text colours once, so a
 * recycled row can drop a colour set for an earlier item.
 */
package com.altelin.mcs.nil.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.MasterListActivity;
import com.altelin.mcs.nil.entities.BookAccountItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.ViewHolder>
{
    /**
     * Rows are read by position straight from this list, so a caller that changes it must notify
     * the adapter itself.
     */
    private List<BookAccountItems> bookList;
    private String mGroupCode;
    private String mCompanyCode;
    private String mCompanyYear;
    private boolean mIsOutstanding;

    private String TAG = "BookListAdapter";
    private CommonClassAAM commonClassAAM = new CommonClassAAM();

    /**
     * Starts as the constructor's context and is replaced by the parent's context in each
     * onCreateViewHolder. All resource lookups, dialogs and activity starts go through it.
     */
    private Context context;

    public BookListAdapter(Context context, List<BookAccountItems> bookList, String mGroupCode, String mCompanyCode, String mCompanyYear, boolean mIsOutstanding) {
        this.context = context;
        this.bookList = bookList;
        this.mGroupCode = mGroupCode;
        this.mCompanyCode = mCompanyCode;
        this.mCompanyYear = mCompanyYear;
        this.mIsOutstanding = mIsOutstanding;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout bookListLLayout;
        public CardView bookListCard;

        public TextView bookName;
        public TextView bookBalance;
        public TextView bookType;
        public TextView bookAddress;
        /**
         * Read from the freshly inflated layout before any binding, so they stay the layout's own
         * colours for the holder's whole life.
         */
        private ColorStateList defaultNameColors, defaultBalanceColors, defaultTypeColors;

        public ViewHolder(View view)
        {
            super(view);

            bookListLLayout = (LinearLayout) view.findViewById(R.id.bookList_LinearLayout);

            bookListCard = (CardView) view.findViewById(R.id.cv_book_list);
            // Card elevation is set from the integer resource R.integer.zero, using the context
            // held when the holder is built.
            bookListCard.setCardElevation(context.getResources().getInteger(R.integer.zero));

            bookName = (TextView) view.findViewById(R.id.tv_book_name);
            bookBalance = (TextView) view.findViewById(R.id.tv_book_balance);
            bookType = (TextView) view.findViewById(R.id.tv_book_type);
            bookAddress = (TextView) view.findViewById(R.id.tv_code_address);
            defaultNameColors = bookName.getTextColors();
            defaultBalanceColors = bookBalance.getTextColors();
            defaultTypeColors = bookType.getTextColors();

            // The listener is set once per holder and reads bookType's text at click time, so it
            // follows whichever row the holder was last bound to.
            bookName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MasterListActivity.class);
                    intent.putExtra("SUBTITLE1", mCompanyCode);
                    intent.putExtra("SUBTITLE2", mCompanyYear);
                    // The account extra is the trimmed account code shown in bookType, which
                    // onBindViewHolder fills from getAccd.
                    intent.putExtra("Account", bookType.getText().toString().trim());
                    intent.putExtra("master_type_flag", 0);
                    intent.putExtra("new_account_flag", false);
                    context.startActivity(intent);
                }
            });

            bookName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // An address that is blank or only whitespace falls through to the Unavailable
                    // dialog instead of showing an empty message.
                    String address = bookAddress.getText().toString();
                    if(!address.trim().equals("")) {
                        AlertDialog.Builder addressAlert = new AlertDialog.Builder(context);
                        addressAlert.setTitle("Address");
                        addressAlert.setMessage(address);
                        addressAlert.setPositiveButton("OK", null);
                        addressAlert.show();
                    }else {
                        AlertDialog.Builder addressAlert = new AlertDialog.Builder(context);
                        addressAlert.setTitle("Unavailable");
                        addressAlert.setMessage("No address information found.");
                        addressAlert.setPositiveButton("OK", null);
                        addressAlert.show();
                    }
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not fire as well.
                    return true;
                }
            });
        }
    }//End of ViewHolder class

    @Override
    public BookListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "Start");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_book_list_card_layout, parent, false);

        BookListAdapter.ViewHolder holder = new BookListAdapter.ViewHolder(view);
        // The holder above was built with the context held before this line, so the parent's
        // context only takes effect from the next call on.
        context = parent.getContext();
        commonClassAAM.writeToFile(context, TAG, "onCreateViewHolder", "End");
        return holder;
    }//End of onCreateViewHolder method

    @Override
    public void onBindViewHolder(BookListAdapter.ViewHolder holder, final int position)
    {
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "Start");
        final BookAccountItems bList = bookList.get(position);
        holder.bookName.setText(bList.getAcname());
        holder.bookBalance.setText(bList.getClbal());
        holder.bookType.setText(bList.getAccd());
        holder.bookAddress.setText(bList.getAddress());

        // Null or empty colour strings restore the layout's colours; any other value must be a
        // format Color.parseColor accepts or binding throws.
        if(bList.getColor() != null && !bList.getColor().equals("") && !bList.getColor().isEmpty()) {
            holder.bookName.setTextColor(Color.parseColor(bList.getColor()));
            holder.bookBalance.setTextColor(Color.parseColor(bList.getColor()));
            holder.bookType.setTextColor(Color.parseColor(bList.getColor()));
        } else {
            holder.bookName.setTextColor(holder.defaultNameColors);
            holder.bookBalance.setTextColor(holder.defaultBalanceColors);
            holder.bookType.setTextColor(holder.defaultTypeColors);
        }

        // Stripes rows by position parity: positions 0 and 2 get evenCardColor, and positions 1
        // and 3 get oddCardColor.
        if(position% context.getResources().getInteger(R.integer.two) == context.getResources().getInteger(R.integer.zero)){
            holder.bookListCard.setCardBackgroundColor(ContextCompat.getColor(context,R.color.evenCardColor));
        }else{
            holder.bookListCard.setCardBackgroundColor(ContextCompat.getColor(context,R.color.oddCardColor));
        }

        // The item is captured at bind time, so the card passes that item's name, code, and
        // closing and opening balances. It also passes the adapter's group code, the constant 1
        // and the outstanding flag. The context must be a MainActivity or the cast throws.
        holder.bookListCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).monthListData(bList.getAcname(), bList.getAccd(), bList.getClbal(), mGroupCode, bList.getOpbal(),1, mIsOutstanding);
            }
        });
        commonClassAAM.writeToFile(context, TAG, "onBindViewHolder", "End");
    }//End of onBindViewHolder method

    @Override
    public int getItemCount() {
        return bookList.size();
    }
}
