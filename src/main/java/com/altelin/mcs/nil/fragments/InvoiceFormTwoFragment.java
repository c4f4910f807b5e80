/*
 * Edits invoice line items one at a time and appends each finished line to a list owned by the
 * hosting AddEntriesActivity. A line holds an item code, an item id, up to four unit quantities, a
 * rate, an extra rate, trade and cash discounts, an amount and two remarks. On continue, the
 * activity gets that list together with the header values read from the fragment arguments. Item
 * codes, item ids and remarks are picked from dialogs filled by HTTP GET calls to a host read from
 * shared preferences; each call sends a token header, and an auth-false answer ends in a logout.
 * Text watchers keep amount, quantity, rate and the two discounts in step, and uomUnit chooses
 * which quantity field drives them. mPosition decides whether a save appends a new line or
 * replaces a line loaded through getAllData.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.adapters.InvFormTwoItemCdDialogAdapter;
import com.altelin.mcs.nil.adapters.InvFormTwoItemIdDialogAdapter;
import com.altelin.mcs.nil.adapters.InvFormTwoRemarkDialogAdapter;
import com.altelin.mcs.nil.adapters.InvoiceItemsListAdapter;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.entities.EntryItems;
import com.altelin.mcs.nil.entities.InvoiceEntryItems;
import com.altelin.mcs.nil.entities.InvoiceFormTwoItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import static com.altelin.mcs.nil.utils.CommonClassAAM.parseQty;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.altelin.mcs.nil.utils.MCSConstants;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must be an AddEntriesActivity: several paths cast getActivity() to it, and
 * the line list comes from it.
 */
public class InvoiceFormTwoFragment extends Fragment implements View.OnClickListener {
    /**
     * mColor holds the color string of the item prefilled in onCreateView and is stored with every
     * line built in addShowitemsDataList. TAG labels the entries written through
     * commonClassAAM.writeToFile.
     */
    private String mColor = null,TAG = "InvoiceFormTwoFragment" ;
    private TextView mTvSelBkCode, mTvInvoiceItemName, mTvItemBalance, mTvInvoiceUnitOne, mTvInvoiceUnitTwo, mTvInvoiceUnitThree, mTvInvoiceUnitFour;
    private LinearLayout mLLInvoiceAddedItemColumnNames, mLLInvoiceFormTwo,mDiscountLayout,mCashDiscountLayout;
    private EditText mEtInvoiceItemCode, mEtInvoiceQtyOne, mEtInvoiceQtyTwo, mEtInvoiceQtyThree, mEtInvoiceQtyFour, mEtInvoiceRate, mEtInvoiceExtraRate,
            mEtInvoiceItemAmount, mEtInvoiceRemarkOne, mEtInvoiceRemarkTwo, mEtInvoiceItemId, mEtItemDiscountRate, mEtItemDiscountAmount,
            mEtItemCashDiscountRate, mEtItemCashDiscountAmount;
    private TextInputLayout mTilInvoiceItemCode, mTilInvoiceQntyOne, mTilInvoiceQntyTwo, mTilInvoiceQntyThree, mTilInvoiceQntyFour, mTilInvoiceItemAmount;
    private RecyclerView mRvAddedItems, mRVDialogSearchedList;
    private View mViewItemsListDivider;
    /**
     * mResponseResult keeps the raw body of the latest item, item-id or remark response. uomUnit
     * stays null until an item is loaded; after that it equals one of the four unit strings in
     * resources and picks the quantity field used by the watchers and by qtyValue. The other
     * strings are copied from the arguments in onCreate.
     */
    private String mResponseResult, mBookCode, mDate, mVoNo, mAccd, chlNo, chlDate, dlyCode, brkCode, crCode, reference, dueDate, mItemData,
            uomUnit = null, rem1SideA, rem2SideA, mCompanyCode, mCompanyYear,mLogedinUsername,mHeaderToken;
    /**
     * invoiceData is read from the invoice_data argument and handed on unchanged to
     * invoiceFormThree. validationCheck sets saveFlag to false when a required field is blank.
     */
    private Boolean invoiceData, saveFlag = true;
    /**
     * Only one of the two toolbar actions shows at a time: addItem normally, updateItem while a
     * row loaded by getAllData is being edited.
     */
    private MenuItem addItem, updateItem;
    /**
     * mPBCodeSearchingDialog is bound again by each search dialog as it is built, so network
     * callbacks hide the bar of the dialog built last.
     */
    private ProgressBar mPBInvoiceFormTwo, mPBCodeSearchingDialog;
    /**
     * remSlashesListDialog serves both the item-id and the remark dialogs; itemCdDialog is the
     * item-code dialog only.
     */
    private MaterialDialog remSlashesListDialog, itemCdDialog;
    /**
     * remarkList holds the latest list loaded by remarkListData. The remark dialog's search box
     * filters it in memory and does not call the server again.
     */
    private ArrayList<CodeSearchingDialogItems> remarkList;
    /**
     * list is the ArrayList returned by the hosting AddEntriesActivity, so rows added here reach
     * the activity and invoiceFormThree without copying. It stays null under any other host.
     */
    private ArrayList<InvoiceEntryItems> list;
    private InvFormTwoRemarkDialogAdapter remarkDialogAdapter;
    private CommonClassAAM commonClassAAM;
    /**
     * codeSearchingCall points at the HTTP call started most recently, of any kind. itemCodeData
     * cancels it before a new search and onDestroy cancels it on teardown; a callback for a
     * cancelled call does nothing.
     */
    private Call codeSearchingCall;
    /**
     * mPosition is -1 when the next save should append; 0 or more is the index of the row under
     * edit, which is then replaced in place. scheme_rate changes how getItemIdData splits a picked
     * id. free makes each appended line be followed by a zero-priced copy.
     */
    private int mPosition = -1;private boolean scheme_rate=false; public boolean free=false;
    /**
     * bsvl holds the last undiscounted amount worked out in setRateTextChanged (quantity times
     * rate, rounded to two decimals). It is passed as the last value of each saved line.
     */
    private double bsvl=0;

    /**
     * Runs when the amount is edited and derives the rate back from it.
     */
    private TextWatcher amountTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // All four checks share the same body, so the rate is recomputed whenever uomUnit
            // equals any of the four unit strings. While uomUnit is null, editing the amount
            // changes nothing else.
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_one))) {
                setAmountTextChanged();
            }
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_two))) {
                setAmountTextChanged();
            }
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_three))) {
                setAmountTextChanged();
            }
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_four))) {
                setAmountTextChanged();
            }
        }
    };

    /**
     * Runs when the rate is edited and recomputes the amount as quantity times rate.
     */
    private TextWatcher rateTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // As with the amount watcher, this acts only once uomUnit names a unit, so a rate
            // typed before any item is loaded leaves the amount as it is.
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_one))) {
                setRateTextChanged();
            }
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_two))) {
                setRateTextChanged();
            }
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_three))) {
                setRateTextChanged();
            }
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_four))) {
                setRateTextChanged();
            }
        }
    };

    /**
     * Attached to the quantity field for uomUnit whenever an item is loaded. It rewrites the
     * amount from that field and the current rate.
     */
    private TextWatcher qtyTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each of the four blocks reads the quantity field of its own unit. A blank quantity
            // or a blank rate shows 0.0 as the amount.
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_one))) {
                if (mEtInvoiceQtyOne.getText().toString().trim().equals("") || mEtInvoiceRate.getText().toString().trim().equals("")) {
                    // amountTextChanged is detached around this setText. Without that, writing the
                    // amount would fire it and recompute the rate from the rounded amount,
                    // overwriting the rate the user typed.
                    mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
                    mEtInvoiceItemAmount.setText("" + 0.0);
                    mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
                } else {
                    // The quantity goes through parseQty but the rate through Double.parseDouble,
                    // so a rate that is not a plain number throws NumberFormatException here.
                    Double qty = parseQty(mEtInvoiceQtyOne.getText().toString().trim());
                    Double rate = Double.parseDouble(mEtInvoiceRate.getText().toString().trim());
                    Double amount = qty * rate;
                    // Example: quantity 4 and rate 2.333 give 9.332, which "#.##" formats as 9.33.
                    // Locale.US symbols keep the decimal separator a dot, so Double.valueOf can
                    // parse the text back on any device locale.
                    DecimalFormat decim = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                    Double amtFormat = Double.valueOf(decim.format(amount));
                    mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
                    mEtInvoiceItemAmount.setText("" + amtFormat);
                    mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
                }
            }

            // The same calculation, driven by the second quantity field.
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_two))) {
                if (mEtInvoiceQtyTwo.getText().toString().trim().equals("") || mEtInvoiceRate.getText().toString().trim().equals("")) {
                    mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
                    mEtInvoiceItemAmount.setText("" + 0.0);
                    mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
                } else {
                    Double qty = parseQty(mEtInvoiceQtyTwo.getText().toString().trim());
                    Double rate = Double.parseDouble(mEtInvoiceRate.getText().toString().trim());
                    Double amount = qty * rate;
                    DecimalFormat decim = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                    Double amtFormat = Double.valueOf(decim.format(amount));
                    mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
                    mEtInvoiceItemAmount.setText("" + amtFormat);
                    mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
                }
            }
            // The same calculation, driven by the third quantity field.
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_three))) {
                if (mEtInvoiceQtyThree.getText().toString().trim().equals("") || mEtInvoiceRate.getText().toString().trim().equals("")) {
                    mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
                    mEtInvoiceItemAmount.setText("" + 0.0);
                    mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
                } else {
                    Double qty = parseQty(mEtInvoiceQtyThree.getText().toString().trim());
                    Double rate = Double.parseDouble(mEtInvoiceRate.getText().toString().trim());
                    Double amount = qty * rate;
                    DecimalFormat decim = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                    Double amtFormat = Double.valueOf(decim.format(amount));
                    mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
                    mEtInvoiceItemAmount.setText("" + amtFormat);
                    mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
                }

            }
            // The same calculation, driven by the fourth quantity field.
            if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_four))) {
                if (mEtInvoiceQtyFour.getText().toString().trim().equals("") || mEtInvoiceRate.getText().toString().trim().equals("")) {
                    mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
                    mEtInvoiceItemAmount.setText("" + 0.0);
                    mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
                } else {
                    Double qty = parseQty(mEtInvoiceQtyFour.getText().toString().trim());
                    Double rate = Double.parseDouble(mEtInvoiceRate.getText().toString().trim());
                    Double amount = qty * rate;
                    DecimalFormat decim = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                    Double amtFormat = Double.valueOf(decim.format(amount));
                    mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
                    mEtInvoiceItemAmount.setText("" + amtFormat);

                    mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
                }
            }
        }
    };


    /**
     * Recomputes the trade discount and the net amount whenever the discount rate changes. Unlike
     * the other watchers it does not check uomUnit.
     */
    private TextWatcher discountRateTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            setDiscountRateTextChanged();
        }
    };

    /**
     * Recomputes the cash discount whenever its rate changes. The cash discount applies to the
     * amount left after any trade discount.
     */
    private TextWatcher cashDiscountRateTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            setCashDiscountRateTextChanged();
        }
    };

    /**
     * Every input reaches this fragment through the arguments Bundle read in onCreate, so the
     * constructor takes no parameters.
     */
    public InvoiceFormTwoFragment() {
        // Required empty public constructor
    }

    /**
     * getArguments() must be non-null, or the first read below throws. Absent string keys come
     * back as null and are shown or sent as they are.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM=new CommonClassAAM();
        // Needed so that onCreateOptionsMenu is called and the add and update actions appear.
        setHasOptionsMenu(true);
        // The JWT from the mcsbasepreference store goes out as the token header of every request.
        // The fallback "0" is used when nothing is saved.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE)
                .getString("jwttoken", "0");

        // The login name is added as the username query parameter of every request.
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE)
                .getString("username", "0");

        mCompanyCode=getArguments().getString("comcd");
        mCompanyYear=getArguments().getString("coyr");
        mBookCode = getArguments().getString("bkcd");
        mDate = getArguments().getString("Date");
        mVoNo = getArguments().getString("vono");
        chlDate = getArguments().getString("ChlDt");
        chlNo = getArguments().getString("ChlNo");
        mAccd = getArguments().getString("accd");
        dlyCode = getArguments().getString("DlyCd");
        brkCode = getArguments().getString("BrkCd");
        crCode = getArguments().getString("CRCode");
        reference = getArguments().getString("Reference");
        dueDate = getArguments().getString("DueDt");
        mItemData = getArguments().getString("ItemData");
        rem1SideA = getArguments().getString("rem1SideA");
        rem2SideA = getArguments().getString("rem2SideA");
        // getBoolean gives false when invoice_data is missing.
        invoiceData = getArguments().getBoolean("invoice_data");
        // Starts empty; each successful item, item-id or remark response fills it.
        mResponseResult = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invoice_form_two, container, false);

        // Tapping the book code label shows its full text in a toast (see onClick).
        mTvSelBkCode = (TextView) view.findViewById(R.id.tv_sel_bk_code);
        mTvSelBkCode.setText(mBookCode);
        mTvSelBkCode.setOnClickListener(this);
        TextView mTvSelDate = (TextView) view.findViewById(R.id.tv_sel_date);
        mTvSelDate.setText(mDate);
        TextView mTvSelVoNo = (TextView) view.findViewById(R.id.tv_sel_vo_no);
        mTvSelVoNo.setText(mVoNo);
        TextView mTvSelAccd = (TextView) view.findViewById(R.id.tv_sel_accd);
        mTvSelAccd.setText(mAccd);

        // Under any other host, list stays null. itemsListData copes with that, but the add and
        // continue paths do not.
        if (getActivity() instanceof AddEntriesActivity) {
            list = ((AddEntriesActivity) getActivity()).getFormItemsArrayList();
        }

        // The column-name row and the divider start hidden; itemsListData shows them once the list
        // has rows.
        mLLInvoiceAddedItemColumnNames = (LinearLayout) view.findViewById(R.id.ll_invoice_added_item_column_names);
        mLLInvoiceAddedItemColumnNames.setVisibility(View.GONE);
        mViewItemsListDivider = (View) view.findViewById(R.id.view_items_list_divider);
        mViewItemsListDivider.setVisibility(View.GONE);
        mRvAddedItems = (RecyclerView) view.findViewById(R.id.rv_added_items);
        // The added-lines list does not resize with its contents, which lets RecyclerView skip
        // relayout on adapter updates.
        mRvAddedItems.setHasFixedSize(true);

        mLLInvoiceFormTwo = (LinearLayout) view.findViewById(R.id.ll_invoice_form_two);

        // This can run before the fields below are looked up because it touches only the recycler,
        // the divider and the column-name row, all found above.
        itemsListData();

        mPBInvoiceFormTwo = (ProgressBar) view.findViewById(R.id.pb_invoice_form_two_frgmt);
        // Tints the form's spinner with the accent color; the drawable is tinted in place.
        mPBInvoiceFormTwo.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        mTilInvoiceItemCode = (TextInputLayout) view.findViewById(R.id.til_invoice_item_code);
        mTilInvoiceQntyOne = (TextInputLayout) view.findViewById(R.id.til_invoice_qnty_one);
        mTilInvoiceQntyTwo = (TextInputLayout) view.findViewById(R.id.til_invoice_qnty_two);
        mTilInvoiceQntyThree = (TextInputLayout) view.findViewById(R.id.til_invoice_qnty_three);
        mTilInvoiceQntyFour = (TextInputLayout) view.findViewById(R.id.til_invoice_qnty_four);
        mTilInvoiceItemAmount = (TextInputLayout) view.findViewById(R.id.til_invoice_item_amount);

        mTvInvoiceUnitOne = (TextView) view.findViewById(R.id.tv_invoice_unit_one);
        mTvInvoiceUnitTwo = (TextView) view.findViewById(R.id.tv_invoice_unit_two);
        mTvInvoiceUnitThree = (TextView) view.findViewById(R.id.tv_invoice_unit_three);
        mTvInvoiceUnitFour = (TextView) view.findViewById(R.id.tv_invoice_unit_four);

        mEtInvoiceItemCode = (EditText) view.findViewById(R.id.et_invoice_item_code);
        // Tapping the item code field opens the item-code search dialog instead of typing.
        mEtInvoiceItemCode.setOnClickListener(this);
        mTvInvoiceItemName = (TextView) view.findViewById(R.id.tv_invoice_item_name);
        mTvItemBalance = (TextView) view.findViewById(R.id.tv_invoice_item_balance);

        mEtInvoiceItemId = (EditText) view.findViewById(R.id.et_invoice_item_id);
        Button mBtnItemIdOneSlash = (Button) view.findViewById(R.id.btn_invoice_itemid_one_slash);
        mBtnItemIdOneSlash.setOnClickListener(this);
        Button mBtnItemIdTwoSlash = (Button) view.findViewById(R.id.btn_invoice_itemid_two_slash);
        mBtnItemIdTwoSlash.setOnClickListener(this);

        mEtInvoiceQtyOne = (EditText) view.findViewById(R.id.et_invoice_qnty_one);
        mEtInvoiceQtyTwo = (EditText) view.findViewById(R.id.et_invoice_qnty_two);
        mEtInvoiceQtyThree = (EditText) view.findViewById(R.id.et_invoice_qnty_three);
        mEtInvoiceQtyFour = (EditText) view.findViewById(R.id.et_invoice_qnty_four);

        mEtInvoiceRate = (EditText) view.findViewById(R.id.et_invoice_rate);
        // The rate watcher is attached before prefilling. On the first prefilled item uomUnit is
        // still null, so writing the rate below does not touch the amount.
        mEtInvoiceRate.addTextChangedListener(rateTextChanged);
        mEtInvoiceExtraRate = (EditText) view.findViewById(R.id.et_invoice_extra_rate);
        mEtInvoiceItemAmount = (EditText) view.findViewById(R.id.et_invoice_item_amount);
        // The amount watcher is attached before prefilling too; it starts acting as soon as the
        // loop below sets uomUnit.
        mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);

        mEtInvoiceRemarkOne = (EditText) view.findViewById(R.id.et_invoice_form_two_remark_one);
        mEtInvoiceRemarkTwo = (EditText) view.findViewById(R.id.et_invoice_form_two_remark_two);

        Button mBtnRemarkOneSlashOne = (Button) view.findViewById(R.id.btn_invoice_remark_one_slash_one);
        mBtnRemarkOneSlashOne.setOnClickListener(this);
        Button mBtnRemarkOneSlashTwo = (Button) view.findViewById(R.id.btn_invoice_remark_one_slash_two);
        mBtnRemarkOneSlashTwo.setOnClickListener(this);
        Button mBtnRemarkTwoSlashOne = (Button) view.findViewById(R.id.btn_invoice_remark_two_slash_one);
        mBtnRemarkTwoSlashOne.setOnClickListener(this);
        Button mBtnRemarkTwoSlashTwo = (Button) view.findViewById(R.id.btn_invoice_remark_two_slash_two);
        mBtnRemarkTwoSlashTwo.setOnClickListener(this);

        mDiscountLayout=(LinearLayout)view.findViewById(R.id.discount_layout);
        mCashDiscountLayout=(LinearLayout)view.findViewById(R.id.cashdiscount_layout);
        mEtItemDiscountRate=(EditText)view.findViewById(R.id.et_invoice_discount_rate);
        // Both discount watchers act without a unit check, so editing either discount rate always
        // recomputes the amount from qtyValue and the rate.
        mEtItemDiscountRate.addTextChangedListener(discountRateTextChanged);
        mEtItemDiscountAmount=(EditText)view.findViewById(R.id.et_invoice_discount_amount);
        mEtItemCashDiscountRate=(EditText)view.findViewById(R.id.et_invoice_cashdiscount_rate);
        mEtItemCashDiscountRate.addTextChangedListener(cashDiscountRateTextChanged);
        mEtItemCashDiscountAmount=(EditText)view.findViewById(R.id.et_invoice_cashdiscount_amount);


        // mItemData must be a JSON array of EntryItems. A null string makes Gson return null and
        // Arrays.asList then throws; "[]" leaves the form blank.
        Gson gson = new Gson();
        EntryItems[] nItems = gson.fromJson(mItemData, EntryItems[].class);
        List<EntryItems> formList = Arrays.asList(nItems);
        // Each element overwrites the fields written by the one before, so the form ends up
        // showing the last element. The discount and free flags are only ever switched on inside
        // this loop.
        for (EntryItems Items : formList) {
            // Items with item discount reveal both discount rows and switch on scheme_rate, which
            // later makes getItemIdData read a rate out of the picked id.
            if (Items.isItem_discount()){
                mDiscountLayout.setVisibility(View.VISIBLE);
                mCashDiscountLayout.setVisibility(View.VISIBLE) ;
                scheme_rate=true;
            } if (Items.isFree()){ free=true;}

            if (Items.getQlcd() != null && !Items.getQlcd().isEmpty()) {
                mEtInvoiceItemCode.setText(Items.getQlcd().trim());
            }
            if (Items.getQlname() != null && !Items.getQlname().isEmpty()) {
                mTvInvoiceItemName.setText(Items.getQlname().trim());
            }
            if (Items.getClbal() != null && !Items.getClbal().isEmpty()) {
                mTvItemBalance.setText(Items.getClbal().trim());
            }
            if (Items.getQlid() != null && !Items.getQlid().isEmpty()) {
                mEtInvoiceItemId.setText(Items.getQlid().trim());
            }
            // String.valueOf returns a non-empty string for any argument, so all four quantity
            // fields are written every time; a zero quantity shows as 0.0.
            String qtyOne = String.valueOf(Items.getQty1());
            String qtyTwo = String.valueOf(Items.getQty2());
            String qtyThree = String.valueOf(Items.getQty3());
            String qtyFour = String.valueOf(Items.getQty4());
            if (qtyOne != null && !qtyOne.isEmpty()) {
                mEtInvoiceQtyOne.setText(qtyOne);
            }
            if (qtyTwo != null && !qtyTwo.isEmpty()) {
                mEtInvoiceQtyTwo.setText(qtyTwo);
            }
            if (qtyThree != null && !qtyThree.isEmpty()) {
                mEtInvoiceQtyThree.setText(qtyThree);
            }
            if (qtyFour != null && !qtyFour.isEmpty()) {
                mEtInvoiceQtyFour.setText(qtyFour);
            }
            // A non-empty unit label is shown. An empty one hides the label together with its
            // quantity box. null leaves both as the layout set them.
            if (Items.getUnit1() != null && !Items.getUnit1().isEmpty()) {
                mTvInvoiceUnitOne.setText(Items.getUnit1().trim());
            } else if (Items.getUnit1() != null && Items.getUnit1().isEmpty()) {
                mTvInvoiceUnitOne.setVisibility(View.GONE);
                mTilInvoiceQntyOne.setVisibility(View.GONE);
            }
            if (Items.getUnit2() != null && !Items.getUnit2().isEmpty()) {
                mTvInvoiceUnitTwo.setText(Items.getUnit2().trim());
            } else if (Items.getUnit2() != null && Items.getUnit2().isEmpty()) {
                mTvInvoiceUnitTwo.setVisibility(View.GONE);
                mTilInvoiceQntyTwo.setVisibility(View.GONE);
            }
            if (Items.getUnit3() != null && !Items.getUnit3().isEmpty()) {
                mTvInvoiceUnitThree.setText(Items.getUnit3().trim());
            } else if (Items.getUnit3() != null && Items.getUnit3().isEmpty()) {
                mTvInvoiceUnitThree.setVisibility(View.GONE);
                mTilInvoiceQntyThree.setVisibility(View.GONE);
            }
            if (Items.getUnit4() != null && !Items.getUnit4().isEmpty()) {
                mTvInvoiceUnitFour.setText(Items.getUnit4().trim());
            } else if (Items.getUnit4() != null && Items.getUnit4().isEmpty()) {
                mTvInvoiceUnitFour.setVisibility(View.GONE);
                mTilInvoiceQntyFour.setVisibility(View.GONE);
            }

            // While uomUnit is still null the rate watcher skips this write. Once an earlier
            // element has set uomUnit, the write recomputes the amount from qtyValue.
            mEtInvoiceRate.setText(""+Items.getRate());
            // The remarks are written as given, including null or empty values.
            mEtInvoiceRemarkOne.setText(Items.getRem1());
            mEtInvoiceRemarkTwo.setText(Items.getRem2());

            // When the item's unit matches unit_one, the first quantity field becomes the driving
            // one. Color.parseColor throws IllegalArgumentException for a malformed color string.
            if (Items.getUnit() != null && Items.getUnit().trim().equals(getActivity().getResources().getString(R.string.unit_one))) {

                uomUnit = Items.getUnit().trim();
                mEtInvoiceQtyOne.setTextColor(Color.parseColor(Items.getColor()));
                mColor=Items.getColor();
                // From here on, edits to this quantity recompute the amount; the other quantity
                // fields stay passive unless they picked up the watcher earlier.
                mEtInvoiceQtyOne.addTextChangedListener(qtyTextChanged);
                mTvInvoiceUnitOne.setTextColor(Color.parseColor(Items.getColor()));

                // The amount is written as quantity times rate without rounding. uomUnit is set by
                // now, so amountTextChanged fires and rewrites the rate as this amount divided by
                // qtyValue, rounded to two places, or 0.0 when the quantity is zero.
                mEtInvoiceItemAmount.setText(""+(Items.getQty1()*Items.getRate()));

            }

            // The same setup when the item's unit is unit_two, using the second quantity field.
            if (Items.getUnit() != null && Items.getUnit().trim().equals(getActivity().getResources().getString(R.string.unit_two))) {

                uomUnit = Items.getUnit().trim();
                mEtInvoiceQtyTwo.setTextColor(Color.parseColor(Items.getColor()));
                mColor=Items.getColor();
                mEtInvoiceQtyTwo.addTextChangedListener(qtyTextChanged);
                mTvInvoiceUnitTwo.setTextColor(Color.parseColor(Items.getColor()));

                mEtInvoiceItemAmount.setText(""+(Items.getQty2()*Items.getRate()));


            }

            // The same setup when the item's unit is unit_three, using the third quantity field.
            if (Items.getUnit() != null && Items.getUnit().trim().equals(getActivity().getResources().getString(R.string.unit_three))) {

                uomUnit = Items.getUnit().trim();
                mEtInvoiceQtyThree.setTextColor(Color.parseColor(Items.getColor()));
                mColor=Items.getColor();
                mEtInvoiceQtyThree.addTextChangedListener(qtyTextChanged);
                mTvInvoiceUnitThree.setTextColor(Color.parseColor(Items.getColor()));

                mEtInvoiceItemAmount.setText(""+(Items.getQty3()*Items.getRate()));

            }

            // The same setup when the item's unit is unit_four, using the fourth quantity field.
            if (Items.getUnit() != null && Items.getUnit().trim().equals(getActivity().getResources().getString(R.string.unit_four))) {

                uomUnit =  Items.getUnit().trim();
                mEtInvoiceQtyFour.setTextColor(Color.parseColor(Items.getColor()));
                mColor=Items.getColor();
                mEtInvoiceQtyFour.addTextChangedListener(qtyTextChanged);
                mTvInvoiceUnitFour.setTextColor(Color.parseColor(Items.getColor()));

                mEtInvoiceItemAmount.setText(""+(Items.getQty4()*Items.getRate()));

            }

        }

        // Continue and back are both handled in onClick, continue through
        // invFormTwoValidateAndContinue.
        Button mBtnContinue = (Button) view.findViewById(R.id.btn_invoice_form_two_continue);
        mBtnContinue.setOnClickListener(this);
        Button mBtnBack = (Button) view.findViewById(R.id.btn_invoice_form_two_back);
        mBtnBack.setOnClickListener(this);

        return view;
    }

    /**
     * Clears item code and amount errors left by validationCheck whenever the fragment comes back
     * to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTilInvoiceItemAmount.setErrorEnabled(false);
        mTilInvoiceItemCode.setErrorEnabled(false);
    }

    /**
     * The menu starts in add mode. getAllData switches to update mode when a saved row is loaded,
     * and the update action switches back.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_invoice_menu, menu);
        addItem = menu.findItem(R.id.action_add_item);
        addItem.setVisible(true);
        updateItem = menu.findItem(R.id.action_update_item);
        updateItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar home button acts like the system back button.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        if (id == R.id.action_add_item) {

            // Saves the form as a line: it is appended, or it replaces the row at mPosition if one
            // is set. Validation errors are shown when it cannot be saved.
            addShowitemsDataList(true);
            return true;
        }
        // The add action is restored before saving. If validation then fails, mPosition keeps its
        // index, so the next add still replaces that row.
        if (id == R.id.action_update_item) {
            addItem.setVisible(true);
            updateItem.setVisible(false);

            addShowitemsDataList(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for the whole form. The one-slash buttons ask for lists filtered by the
     * account; the two-slash buttons ask without it. The remark buttons name the remark as Remark1
     * or Remark2.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_sel_bk_code:
                Toast.makeText(getActivity(), mTvSelBkCode.getText().toString(), Toast.LENGTH_SHORT).show();
                break;
            case R.id.et_invoice_item_code:
                itemCodeListDialog();
                break;
            case R.id.btn_invoice_itemid_one_slash:
                itemIdListDialog(mAccd,true);
                break;
            case R.id.btn_invoice_itemid_two_slash:
                itemIdListDialog(mAccd,false);
                break;
            case R.id.btn_invoice_remark_one_slash_one:
                remarkListDialog(mAccd,"Remark1",true);
                break;
            case R.id.btn_invoice_remark_one_slash_two:
                remarkListDialog(mAccd,"Remark1",false);
                break;
            case R.id.btn_invoice_remark_two_slash_one:
                remarkListDialog(mAccd,"Remark2",true);
                break;
            case R.id.btn_invoice_remark_two_slash_two:
                remarkListDialog(mAccd,"Remark2",false);
                break;
            case R.id.btn_invoice_form_two_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_invoice_form_two_continue:
                invFormTwoValidateAndContinue();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the item-code dialog built last, or null before one has been opened.
     */
    public MaterialDialog getItemCdDialog() {
        return itemCdDialog;
    }

    /**
     * Returns the dialog built last by either itemIdListDialog or remarkListDialog, since both
     * assign this field.
     */
    public MaterialDialog getRemSlashesListDialog() {
        return remSlashesListDialog;
    }

    /**
     * Fills in the code, name and balance of a picked row, then asks the server for that item's
     * details. The reply sets the units, the driving quantity field and the rate.
     */
    public void getItemCdDetailsFromDialog(String itemName, String itemCode, String itemBal) {
        this.mEtInvoiceItemCode.setText(itemCode);
        mTvInvoiceItemName.setText(itemName);
        mTvItemBalance.setText(itemBal);

        invoiceFormTwoData(itemCode);
    }

    /**
     * Shows a short toast on behalf of another caller.
     */
    public void getItemDetailToastFromDialog(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a long toast on behalf of another caller.
     */
    public void getItemNameToastFromDialog(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
    }

    /**
     * With scheme_rate on, the picked text needs at least two spaces. Everything before the first
     * space becomes the item id, and the trimmed text from the second space on becomes the rate.
     * Example: "ID1 P 12.5" has spaces at indexes 3 and 5, giving id "ID1" and rate "12.5". With
     * fewer than two spaces, substring throws StringIndexOutOfBoundsException.
     */
    public void getItemIdData(String itemId) {

        if(scheme_rate ) {
            mEtInvoiceItemId.setText(itemId.substring(0, itemId.indexOf(" ")));
            // Writing the rate fires rateTextChanged, so the amount is recomputed from the current
            // quantity.
            mEtInvoiceRate.setText(itemId.substring(itemId.indexOf(" ", itemId.indexOf(" ") + 1), itemId.length()).trim());
        }else { mEtInvoiceItemId.setText(itemId); }

    }

    /**
     * Puts a picked remark into the first remark field.
     */
    public void getremarkOneData(String remark) {

        mEtInvoiceRemarkOne.setText(remark);
    }

    /**
     * Puts a picked remark into the second remark field.
     */
    public void getremarkTwoData(String remark) {

        mEtInvoiceRemarkTwo.setText(remark);
    }

    /**
     * Loads a saved row back into the form for editing. The menu must already be built, since
     * addItem and updateItem are used directly.
     */
    public void getAllData(int position, String remarkTwo, String itemCode, String unitOne, String unitThree,
                           String remarkOne, String unitTwo, String itemId, String unitFour,
                           String itemName, String balance,
                           Double rate, Double qtyOne, Double qtyTwo, Double qtyThree, Double qtyFour,
                           Double extraRate, Double discountRate, Double discountAmount,
                           Double cashDiscountRate, Double cashDiscountAmount, Double amount) {
        // The next save replaces the row at this index instead of appending.
        mPosition = position;
        addItem.setVisible(false);
        updateItem.setVisible(true);
        // A null or empty value leaves the field as it was, so text from the item shown before can
        // stay in place.
        if (itemCode != null && !itemCode.isEmpty() && !itemCode.equals("")) {
            mEtInvoiceItemCode.setText(itemCode.trim());
        }
        if (itemName != null && !itemName.isEmpty() && !itemName.equals("")) {
            mTvInvoiceItemName.setText(itemName.trim());
        }
        if (balance != null && !balance.isEmpty() && !balance.equals("")) {
            mTvItemBalance.setText(balance.trim());
        }
        if (itemId != null && !itemId.isEmpty() && !itemId.equals("")) {
            mEtInvoiceItemId.setText(itemId.trim());
        }


        // Each non-null quantity is written as its Double text, such as 2.0.
        String strQtyOne = String.valueOf(qtyOne);
        String strQtyTwo = String.valueOf(qtyTwo);
        String strQtyThree = String.valueOf(qtyThree);
        String strQtyFour = String.valueOf(qtyFour);

        if (strQtyOne != null && !strQtyOne.isEmpty() && !strQtyOne.equals("")) {
            mEtInvoiceQtyOne.setText(strQtyOne);
        }
        if (strQtyTwo != null && !strQtyTwo.isEmpty() && !strQtyTwo.equals("")) {
            mEtInvoiceQtyTwo.setText(strQtyTwo);
        }
        if (strQtyThree != null && !strQtyThree.isEmpty() && !strQtyThree.equals("")) {
            mEtInvoiceQtyThree.setText(strQtyThree);
        }
        if (strQtyFour != null && !strQtyFour.isEmpty() && !strQtyFour.equals("")) {
            mEtInvoiceQtyFour.setText(strQtyFour);
        }

        // Unlike the prefill in onCreateView, a non-empty label here also makes the label and its
        // box visible again, undoing a hide left by an earlier item.
        if (unitOne != null && !unitOne.isEmpty() && !unitOne.equals("")) {
            mTvInvoiceUnitOne.setText(unitOne.trim());
            mTvInvoiceUnitOne.setVisibility(View.VISIBLE);
            mTilInvoiceQntyOne.setVisibility(View.VISIBLE);
        } else if (unitOne != null && unitOne.isEmpty()) {
            mTvInvoiceUnitOne.setVisibility(View.GONE);
            mTilInvoiceQntyOne.setVisibility(View.GONE);
        }
        if (unitTwo != null && !unitTwo.isEmpty() && !unitTwo.equals("")) {
            mTvInvoiceUnitTwo.setText(unitTwo.trim());
            mTvInvoiceUnitTwo.setVisibility(View.VISIBLE);
            mTilInvoiceQntyTwo.setVisibility(View.VISIBLE);
        } else if (unitTwo != null && unitTwo.isEmpty()) {
            mTvInvoiceUnitTwo.setVisibility(View.GONE);
            mTilInvoiceQntyTwo.setVisibility(View.GONE);
        }
        if (unitThree != null && !unitThree.isEmpty() && !unitThree.equals("")) {
            mTvInvoiceUnitThree.setText(unitThree.trim());
            mTvInvoiceUnitThree.setVisibility(View.VISIBLE);
            mTilInvoiceQntyThree.setVisibility(View.VISIBLE);
        } else if (unitThree != null && unitThree.isEmpty()) {
            mTvInvoiceUnitThree.setVisibility(View.GONE);
            mTilInvoiceQntyThree.setVisibility(View.GONE);
        }
        if (unitFour != null && !unitFour.isEmpty() && !unitFour.equals("")) {
            mTvInvoiceUnitFour.setText(unitFour.trim());
            mTvInvoiceUnitFour.setVisibility(View.VISIBLE);
            mTilInvoiceQntyFour.setVisibility(View.VISIBLE);
        } else if (unitFour != null && unitFour.isEmpty()) {
            mTvInvoiceUnitFour.setVisibility(View.GONE);
            mTilInvoiceQntyFour.setVisibility(View.GONE);
        }
        // The order of these writes matters. Writing the rate fires rateTextChanged, and writing
        // the discount rates fires their watchers, which rewrite the discount amounts and the
        // amount. The stored discount amounts and the amount are written afterwards so the saved
        // figures end up in the fields. uomUnit itself is left unchanged here.
        if (rate != null) {
            mEtInvoiceRate.setText("" + rate);
        }
        if (extraRate != null) {
            mEtInvoiceExtraRate.setText("" + extraRate);
        }

        if (discountRate != null) {
            mEtItemDiscountRate.setText(""+discountRate);
        }if (discountAmount != null) {
            mEtItemDiscountAmount.setText(""+discountAmount);
        }if (cashDiscountRate != null) {
            mEtItemCashDiscountRate.setText(""+cashDiscountRate);
        }if (cashDiscountAmount != null) {
            mEtItemCashDiscountAmount.setText(""+cashDiscountAmount);
        }

        if (remarkOne != null && !remarkOne.isEmpty() && !remarkOne.equals("")) {
            mEtInvoiceRemarkOne.setText(remarkOne);
        }
        if (remarkTwo != null && !remarkTwo.isEmpty() && !remarkTwo.equals("")) {
            mEtInvoiceRemarkTwo.setText(remarkTwo);
        }
        // The amount goes in last. It still fires amountTextChanged, which recomputes the rate as
        // amount over qtyValue when uomUnit is set.
        if (amount != null) {
            mEtInvoiceItemAmount.setText(""+amount);
        }
    }

    /**
     * Builds and shows the item-code search dialog. Rows come from itemCodeData as the user types.
     */
    private void itemCodeListDialog() {
        itemCdDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_item_code_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getActivity().getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        itemCdDialog.dismiss();
                    }
                })
                .build();

        View view = itemCdDialog.getCustomView();

        // Binds the shared progress bar and result list to this dialog, so later callbacks update
        // it.
        mPBCodeSearchingDialog = (ProgressBar) view.findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        SearchView searchView = (SearchView) itemCdDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_item));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change of three or more characters starts a request with the lowercased
                // text; shorter text leaves the last results on screen. Example: typing "ABCD"
                // sends "abc" and then "abcd", and the "abc" call is cancelled when the second
                // starts.
                String userInput = newText.toLowerCase();
                if (userInput.length() >= 3) { itemCodeData("ItemCd", userInput);   }
                return true;
            }
        });
        mRVDialogSearchedList = (RecyclerView) itemCdDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The result list is laid out vertically; each response replaces its adapter.
        mRVDialogSearchedList.setLayoutManager(layoutManager);

        final View positive = itemCdDialog.getActionButton(DialogAction.POSITIVE);
        itemCdDialog.show();
        positive.setEnabled(true);
    }

    /**
     * Searches codes on the server: GET /MCSCAMobile/rest/cf/code with the company, year, field,
     * value and username, sent with the token header.
     */
    private void itemCodeData(String field, String value) {
        // The End entry further down is written as soon as the request is queued, not when the
        // reply arrives.
        commonClassAAM.writeToFile(getActivity(), TAG, "itemCodeData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {

            OkHttpClient okHttpClient = new OkHttpClient();
            // The host comes from ip_preference and the scheme is fixed to plain http. The
            // fallback "0" is used when no host is saved.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE)
                    .getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("value", value);
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            String url = urlBuilder.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request request = new Request.Builder()
                    .url(url)
                    .header("token",mHeaderToken)
                    .build();

            // Cancelling the previous call means only the latest query can fill the list; its
            // callbacks see isCanceled() and stop.
            if (codeSearchingCall != null) {
                codeSearchingCall.cancel();
            }
            // The callbacks check this local call, not the shared field, so a reply is dropped
            // exactly when its own query was cancelled.
            final Call call = okHttpClient.newCall(request);
            codeSearchingCall = call;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!call.isCanceled()) {
                        invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!call.isCanceled()) {
                        // For a non-2xx status, the spinner is hidden and the body closed before
                        // throwing, so nothing below runs for that reply.
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        String searchResult = response.body().string();
                        if (searchResult != null) {
                            try {
                                final JSONObject jsonObj = new JSONObject(searchResult);
                                // A missing or non-boolean "auth" throws JSONException, which the
                                // outer catch treats as a failed search.
                                final Boolean auth = jsonObj.getBoolean("auth");
                                // Once the fragment has detached, getActivity() is null and the
                                // reply is dropped.
                                if (getActivity() == null) {
                                    return;
                                }
                                // OkHttp delivers callbacks on a background thread, so all view
                                // and adapter changes are posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBCodeSearchingDialog.setVisibility(View.GONE);

                                        if (auth.equals(true)) {

                                            try {
                                                // getJSONArray throws when "array" is missing; that
                                                // is caught below and reported as a failure.
                                                JSONArray jsonarr = jsonObj.getJSONArray("array");

                                                String json = null;
                                                if (jsonarr != null) {
                                                    json = jsonarr.toString();
                                                }
                                                Gson gsonValue = new Gson();
                                                // An empty array ends in a no-data toast. Otherwise
                                                // a new adapter, given the rows and this fragment,
                                                // replaces the previous results.
                                                CodeSearchingDialogItems[] nItems = gsonValue.fromJson(json, CodeSearchingDialogItems[].class);

                                                List<CodeSearchingDialogItems> formList = Arrays.asList(nItems);
                                                ArrayList<CodeSearchingDialogItems> list = new ArrayList<CodeSearchingDialogItems>(formList);

                                                if (list.size() == 0) {
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();

                                                } else {
                                                    InvFormTwoItemCdDialogAdapter adapter = new InvFormTwoItemCdDialogAdapter(getActivity(), list, InvoiceFormTwoFragment.this);
                                                    mRVDialogSearchedList.setAdapter(adapter);

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(),TAG,"accountSearchedResultData",e);
                                            }

                                        } else {
                                            try {
                                                // With auth false, the server's msg is shown if
                                                // present. The host's logoutMethod then runs in
                                                // either case.
                                                String msg = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(),TAG,"accountSearchedResultData",e);
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                commonClassAAM.writeToFile(getActivity(),TAG,"accountSearchedResultData",e);
                                e.printStackTrace();
                                invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });

        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // Written right after enqueue; the call may still be running.
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","End");
    }

    /**
     * Hides the dialog spinner and shows msg, posted to the UI thread because the network
     * callbacks call this. getActivity() must be non-null, or this throws.
     */
    private void invisibleDialogProgressbar(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBCodeSearchingDialog.setVisibility(View.GONE);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hides the form spinner and shows msg on the UI thread. Like the method above, it needs the
     * fragment to be attached.
     */
    private void invisibleFormProgressbar(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBInvoiceFormTwo.setVisibility(View.GONE);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches one item's details by code with GET /MCSCAMobile/rest/cf/item and writes them into
     * the form.
     */
    private void invoiceFormTwoData(String itemCode) {
        commonClassAAM.writeToFile(getActivity(),TAG,"invoiceFormOneData","Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {

            OkHttpClient okHttpClient = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE)
                    .getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/item").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("qlcd", itemCode);
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            String url = urlBuilder.build().toString();
            mPBInvoiceFormTwo.setVisibility(View.VISIBLE);

            Request request = new Request.Builder()
                    .url(url)
                    .header("token",mHeaderToken)
                    .build();

            // The new call replaces the previous one in codeSearchingCall without cancelling it.
            // The callbacks test this field, which points at whichever call started last.
            codeSearchingCall = okHttpClient.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleFormProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleFormProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        // The raw body is kept in mResponseResult before parsing.
                        mResponseResult = response.body().string();
                        if (mResponseResult != null) {
                            try {
                                final JSONObject jsonObj = new JSONObject(mResponseResult);
                                final Boolean auth = jsonObj.getBoolean("auth");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBInvoiceFormTwo.setVisibility(View.GONE);

                                        if (auth.equals(true)) {

                                            try {
                                                JSONArray jsonarr = jsonObj.getJSONArray("array");

                                                String json = null;
                                                if (jsonarr != null) {
                                                    json = jsonarr.toString();
                                                }
                                                Gson gsonValue = new Gson();
                                                InvoiceFormTwoItems[] nItems = gsonValue.fromJson(json, InvoiceFormTwoItems[].class);

                                                List<InvoiceFormTwoItems> formList = Arrays.asList(nItems);
                                                // Each returned item rewrites the form, so with
                                                // several items the last one wins. An empty array
                                                // leaves the form untouched.
                                                for (InvoiceFormTwoItems Items : formList) {
                                                    mEtInvoiceItemCode.setText(Items.getQlcd());
                                                    mTvInvoiceItemName.setText(Items.getQlname());
                                                    mTvItemBalance.setText(Items.getClbal());

                                                    // Non-empty unit labels are shown, including boxes
                                                    // an earlier item hid; empty labels hide their label
                                                    // and box.
                                                    if (Items.getUnit1() != null && !Items.getUnit1().isEmpty()) {
                                                        mTvInvoiceUnitOne.setText(Items.getUnit1().trim());
                                                        mTvInvoiceUnitOne.setVisibility(View.VISIBLE);
                                                        mTilInvoiceQntyOne.setVisibility(View.VISIBLE);
                                                    } else if (Items.getUnit1() != null && Items.getUnit1().isEmpty()) {
                                                        mTvInvoiceUnitOne.setVisibility(View.GONE);
                                                        mTilInvoiceQntyOne.setVisibility(View.GONE);
                                                    }
                                                    if (Items.getUnit2() != null && !Items.getUnit2().isEmpty()) {
                                                        mTvInvoiceUnitTwo.setText(Items.getUnit2().trim());
                                                        mTvInvoiceUnitTwo.setVisibility(View.VISIBLE);
                                                        mTilInvoiceQntyTwo.setVisibility(View.VISIBLE);
                                                    } else if (Items.getUnit2() != null && Items.getUnit2().isEmpty()) {
                                                        mTvInvoiceUnitTwo.setVisibility(View.GONE);
                                                        mTilInvoiceQntyTwo.setVisibility(View.GONE);
                                                    }
                                                    if (Items.getUnit3() != null && !Items.getUnit3().isEmpty()) {
                                                        mTvInvoiceUnitThree.setText(Items.getUnit3().trim());
                                                        mTvInvoiceUnitThree.setVisibility(View.VISIBLE);
                                                        mTilInvoiceQntyThree.setVisibility(View.VISIBLE);
                                                    } else if (Items.getUnit3() != null && Items.getUnit3().isEmpty()) {
                                                        mTvInvoiceUnitThree.setVisibility(View.GONE);
                                                        mTilInvoiceQntyThree.setVisibility(View.GONE);
                                                    }
                                                    if (Items.getUnit4() != null && !Items.getUnit4().isEmpty()) {
                                                        mTvInvoiceUnitFour.setText(Items.getUnit4().trim());
                                                        mTvInvoiceUnitFour.setVisibility(View.VISIBLE);
                                                        mTilInvoiceQntyFour.setVisibility(View.VISIBLE);
                                                    } else if (Items.getUnit4() != null && Items.getUnit4().isEmpty()) {
                                                        mTvInvoiceUnitFour.setVisibility(View.GONE);
                                                        mTilInvoiceQntyFour.setVisibility(View.GONE);
                                                    }


                                                    // When the unit matches, uomUnit switches to it and
                                                    // the matching quantity field is colored and given
                                                    // qtyTextChanged. If no unit string matches, uomUnit
                                                    // keeps its previous value.
                                                    if (Items.getUnit() != null && Items.getUnit().trim().equals(getActivity().getResources().getString(R.string.unit_one))) {

                                                        uomUnit = Items.getUnit().trim();
                                                        mEtInvoiceQtyOne.setTextColor(Color.parseColor(Items.getColor()));
                                                        mEtInvoiceQtyOne.addTextChangedListener(qtyTextChanged);
                                                        mTvInvoiceUnitOne.setTextColor(Color.parseColor(Items.getColor()));
                                                    }

                                                    if (Items.getUnit() != null && Items.getUnit().trim().equals(getActivity().getResources().getString(R.string.unit_two))) {

                                                        uomUnit = Items.getUnit().trim();
                                                        mEtInvoiceQtyTwo.setTextColor(Color.parseColor(Items.getColor()));
                                                        mEtInvoiceQtyTwo.addTextChangedListener(qtyTextChanged);
                                                        mTvInvoiceUnitTwo.setTextColor(Color.parseColor(Items.getColor()));


                                                    }

                                                    if (Items.getUnit() != null && Items.getUnit().trim().equals(getActivity().getResources().getString(R.string.unit_three))) {

                                                        uomUnit = Items.getUnit().trim();
                                                        mEtInvoiceQtyThree.setTextColor(Color.parseColor(Items.getColor()));
                                                        mEtInvoiceQtyThree.addTextChangedListener(qtyTextChanged);
                                                        mTvInvoiceUnitThree.setTextColor(Color.parseColor(Items.getColor()));

                                                    }

                                                    if (Items.getUnit() != null && Items.getUnit().trim().equals(getActivity().getResources().getString(R.string.unit_four))) {

                                                        uomUnit = Items.getUnit().trim();
                                                        mEtInvoiceQtyFour.setTextColor(Color.parseColor(Items.getColor()));
                                                        mEtInvoiceQtyFour.addTextChangedListener(qtyTextChanged);
                                                        mTvInvoiceUnitFour.setTextColor(Color.parseColor(Items.getColor()));

                                                    }

                                                    // The rate is written last. With uomUnit set,
                                                    // rateTextChanged recomputes the amount as the
                                                    // current quantity times this rate, rounded to two
                                                    // places.
                                                    mEtInvoiceRate.setText(""+Items.getRate());
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                mPBInvoiceFormTwo.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                            }

                                        } else {
                                            try {
                                                String msg = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                mPBInvoiceFormTwo.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                // The null check keeps a detached fragment from throwing again
                                // inside this handler.
                                if (getActivity() != null) {
                                    invisibleFormProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                                }
                            }
                        } else {
                            invisibleFormProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });

        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    /**
     * Opens a dialog listing item ids for the current book. The search row is hidden because the
     * list is loaded once, in full.
     */
    private void itemIdListDialog(String acccd, final Boolean withAccount) {
        remSlashesListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_item_id_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        remSlashesListDialog.dismiss();
                    }
                })
                .build();

        View view = remSlashesListDialog.getCustomView();

        // Binds the shared spinner and list to this dialog before the request starts, so its reply
        // fills this dialog.
        mPBCodeSearchingDialog = (ProgressBar) view.findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        LinearLayout mLLDialogSearch = (LinearLayout) remSlashesListDialog.getCustomView().findViewById(R.id.ll_dialog_search_layout);
        mLLDialogSearch.setVisibility(View.GONE);

        mRVDialogSearchedList = (RecyclerView) remSlashesListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(layoutManager);

        // The request is queued before show(); the reply arrives later through the callbacks.
        itemIdListData(acccd, mBookCode, withAccount);

        final View positive = remSlashesListDialog.getActionButton(DialogAction.POSITIVE);
        remSlashesListDialog.show();
        positive.setEnabled(true);
    }

    /**
     * Loads item ids with GET /MCSCAMobile/rest/help/itemid, with timeouts set on the client.
     */
    private void itemIdListData(String acccd, String bkcd, Boolean withAccount) {
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {

            OkHttpClient okHttpClient = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE)
                    .getString("ip_preference", "0") + "/MCSCAMobile/rest/help/itemid").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);

            // With withAccount set, accd and the current item code are added only when acccd is
            // non-null, and bkcd is always added. Without it, bkcd and the item code are sent.
            // Example: withAccount true and acccd null send just comcd, coyr, bkcd and username.
            if(withAccount){
                if (acccd != null) {
                    urlBuilder.addQueryParameter("accd", acccd);
                    urlBuilder.addQueryParameter("qlcd", mEtInvoiceItemCode.getText().toString().trim());

                }
                urlBuilder.addQueryParameter("bkcd", bkcd);
            }else {
                urlBuilder.addQueryParameter("bkcd", bkcd);
                urlBuilder.addQueryParameter("qlcd", mEtInvoiceItemCode.getText().toString().trim());

            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            // Connect and read timeouts come from MCSConstants in milliseconds. The other requests
            // in this class use the client's defaults.
            okHttpClient.setConnectTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);

            String url = urlBuilder.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request request = new Request.Builder()
                    .url(url)
                    .header("token",mHeaderToken)
                    .build();

            codeSearchingCall = okHttpClient.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        mResponseResult = response.body().string();
                        if (mResponseResult != null) {
                            try {
                                final JSONObject jsonObj = new JSONObject(mResponseResult);
                                final Boolean auth = jsonObj.getBoolean("auth");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBCodeSearchingDialog.setVisibility(View.GONE);

                                        if (auth.equals(true)) {

                                            try {
                                                JSONArray jsonarr = jsonObj.getJSONArray("array");

                                                String json = null;
                                                if (jsonarr != null) {
                                                    json = jsonarr.toString();
                                                }
                                                Gson gsonValue = new Gson();
                                                CodeSearchingDialogItems[] nItems = gsonValue.fromJson(json, CodeSearchingDialogItems[].class);

                                                List<CodeSearchingDialogItems> formList = Arrays.asList(nItems);
                                                ArrayList<CodeSearchingDialogItems> list = new ArrayList<CodeSearchingDialogItems>(formList);

                                                // An empty id list also switches free off, so lines
                                                // saved afterwards get no zero-priced copy.
                                                if (list.size() == 0) {
                                                    Toast.makeText(getActivity(), "No data available!!!", Toast.LENGTH_SHORT).show();
                                                    free=false;
                                                } else {
                                                    // A new adapter over these rows, given this
                                                    // fragment, replaces the dialog's previous contents.
                                                    InvFormTwoItemIdDialogAdapter adapter = new InvFormTwoItemIdDialogAdapter(getActivity(), list, InvoiceFormTwoFragment.this);
                                                    mRVDialogSearchedList.setAdapter(adapter);
                                                }
                                            } catch (JSONException e) {
                                                // This already runs on the UI thread; the extra post
                                                // just queues the spinner and toast update.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                e.printStackTrace();

                                            }

                                        } else {
                                            try {
                                                String msg = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                e.printStackTrace();

                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","End");
    }

    /**
     * Opens a remark picker for the given field. Rows are loaded once and then filtered in memory
     * as the user types.
     */
    private void remarkListDialog(String acccd, final String field, Boolean withAccount) {
        remSlashesListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_remark_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        remSlashesListDialog.dismiss();
                    }
                })
                .build();

        View view = remSlashesListDialog.getCustomView();

        mPBCodeSearchingDialog = (ProgressBar) view.findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        SearchView searchView = (SearchView) remSlashesListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is a case-insensitive contains match on each remark, and an empty
                // query keeps every row. Example: remarks "Urgent" and "Return" with query "ur"
                // keep both, while "urg" keeps only "Urgent". Typing before the list has arrived,
                // with remarkList still null, is ignored.
                String userInput = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> newList = new ArrayList<>();
                if (remarkList == null) {
                    return true;
                }

                for (int i = 0; i < remarkList.size(); i++) {
                    if (remarkList.get(i).remark.toLowerCase().contains(userInput)) {
                        newList.add(remarkList.get(i));
                    }
                }
                // Each keystroke installs a fresh layout manager and adapter instead of updating
                // the existing adapter.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                remarkDialogAdapter = new InvFormTwoRemarkDialogAdapter(getActivity(), newList, InvoiceFormTwoFragment.this, field);
                mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                remarkDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });

        mRVDialogSearchedList = (RecyclerView) remSlashesListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(layoutManager);

        // The request starts before the dialog shows; until it returns, the search box filters
        // whatever remarkList held before.
        remarkListData(acccd, mBookCode, field, withAccount);

        final View positive = remSlashesListDialog.getActionButton(DialogAction.POSITIVE);
        remSlashesListDialog.show();
        positive.setEnabled(true);
    }

    /**
     * Loads remarks with GET /MCSCAMobile/rest/help/rem. accd is sent only when withAccount is set
     * and acccd is non-null; bkcd, field, type "B" and username are always sent.
     */
    private void remarkListData(String acccd, String bkcd, final String field, Boolean withAccount) {
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {

            OkHttpClient okHttpClient = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE)
                    .getString("ip_preference", "0") + "/MCSCAMobile/rest/help/rem").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            if(withAccount) {
                if (acccd != null) {
                    urlBuilder.addQueryParameter("accd", acccd);
                }
                urlBuilder.addQueryParameter("bkcd", bkcd);
            }else {
                urlBuilder.addQueryParameter("bkcd", bkcd);
            }
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("type", "B");
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            String url = urlBuilder.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request request = new Request.Builder()
                    .url(url)
                    .header("token",mHeaderToken)
                    .build();

            codeSearchingCall = okHttpClient.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        mResponseResult = response.body().string();
                        if (mResponseResult != null) {
                            try {
                                final JSONObject jsonObj = new JSONObject(mResponseResult);
                                final Boolean auth = jsonObj.getBoolean("auth");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBCodeSearchingDialog.setVisibility(View.GONE);

                                        if (auth.equals(true)) {

                                            try {
                                                JSONArray jsonarr = jsonObj.getJSONArray("array");

                                                String json = null;
                                                if (jsonarr != null) {
                                                    json = jsonarr.toString();
                                                }
                                                Gson gsonValue = new Gson();
                                                CodeSearchingDialogItems[] nItems = gsonValue.fromJson(json, CodeSearchingDialogItems[].class);

                                                List<CodeSearchingDialogItems> formList = Arrays.asList(nItems);
                                                // The loaded rows become remarkList, which the
                                                // dialog's search box filters from then on.
                                                remarkList = new ArrayList<CodeSearchingDialogItems>(formList);

                                                if (remarkList.size() == 0) {
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();

                                                } else {
                                                    // The field name goes to the adapter along with the
                                                    // rows.
                                                    remarkDialogAdapter = new InvFormTwoRemarkDialogAdapter(getActivity(), remarkList, InvoiceFormTwoFragment.this, field);
                                                    mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                            }
                                        } else {
                                            try {
                                                String msg = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData",e);
                                invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","End");
    }

    /**
     * Reads every form field into one InvoiceEntryItems line and saves it, then clears the form.
     * When the code or amount is blank, it shows validation errors if type is true.
     */
    private void addShowitemsDataList(boolean type) {
        String it_cd, it_nm, bal, unitOne, unitTwo, itemam;

       // A blank item code becomes null; the other text fields become "" when blank.
       if (mEtInvoiceItemCode.getText().toString().isEmpty() || mEtInvoiceItemCode.getText().toString().equals("")) {
            it_cd = null;
        } else {
            it_cd = mEtInvoiceItemCode.getText().toString().trim();
        }

        if (mTvInvoiceItemName.getText().toString().isEmpty() || mTvInvoiceItemName.getText().toString().equals("")) {
            it_nm = "";
        } else {
            it_nm = mTvInvoiceItemName.getText().toString().trim();
        }

        if (mTvItemBalance.getText().toString().isEmpty() || mTvItemBalance.getText().toString().equals("")) {
            bal = "";
        } else {
            bal = mTvItemBalance.getText().toString().trim();
        }

        String it_id;
        if (mEtInvoiceItemId.getText().toString().isEmpty() || mEtInvoiceItemId.getText().toString().equals("")) {
            it_id = "";
        } else {
            it_id = mEtInvoiceItemId.getText().toString().trim();
        }

        if (mTvInvoiceUnitOne.getText().toString().isEmpty() || mTvInvoiceUnitOne.getText().toString().equals("")) {
            unitOne = "";
        } else {
            unitOne = mTvInvoiceUnitOne.getText().toString().trim();
        }

        if (mTvInvoiceUnitTwo.getText().toString().isEmpty() || mTvInvoiceUnitTwo.getText().toString().equals("")) {
            unitTwo = "";
        } else {
            unitTwo = mTvInvoiceUnitTwo.getText().toString().trim();
        }

        String unitThree;
        if (mTvInvoiceUnitThree.getText().toString().isEmpty() || mTvInvoiceUnitThree.getText().toString().equals("")) {
            unitThree = "";
        } else {
            unitThree = mTvInvoiceUnitThree.getText().toString().trim();
        }

        String unitFour;
        if (mTvInvoiceUnitFour.getText().toString().isEmpty() || mTvInvoiceUnitFour.getText().toString().equals("")) {
            unitFour = "";
        } else {
            unitFour = mTvInvoiceUnitFour.getText().toString().trim();
        }

        // Numeric fields default to 0 when blank. Text that is not a number makes
        // Double.parseDouble throw NumberFormatException, so nothing is saved.
        double mQtyOne = 0, mQtyTwo = 0, mQtyThree = 0, mQtyFour = 0,mRate=0,mExtraRate=0,mDiscountRate=0,mDiscountAmount=0,mCashDiscountRate=0,mCashDiscountAmount=0;

        if (mEtInvoiceQtyOne.getText().toString().isEmpty() || mEtInvoiceQtyOne.getText().toString().equals("")) {
            mQtyOne = 0;
        } else {
            mQtyOne = Double.parseDouble(mEtInvoiceQtyOne.getText().toString().trim());
        }

        if (mEtInvoiceQtyTwo.getText().toString().isEmpty() || mEtInvoiceQtyTwo.getText().toString().equals("")) {
            mQtyTwo = 0;
        } else {
            mQtyTwo = Double.parseDouble(mEtInvoiceQtyTwo.getText().toString().trim());
        }

        if (mEtInvoiceQtyThree.getText().toString().isEmpty() || mEtInvoiceQtyThree.getText().toString().equals("")) {
            mQtyThree = 0;
        } else {
            mQtyThree = Double.parseDouble(mEtInvoiceQtyThree.getText().toString().trim());
        }

        if (mEtInvoiceQtyFour.getText().toString().isEmpty() || mEtInvoiceQtyFour.getText().toString().equals("")) {
            mQtyFour = 0;
        } else {
            mQtyFour = Double.parseDouble(mEtInvoiceQtyFour.getText().toString().trim());
        }

        if (mEtInvoiceRate.getText().toString().isEmpty() || mEtInvoiceRate.getText().toString().equals("")) {
            mRate = 0;
        } else {
            mRate = Double.parseDouble(mEtInvoiceRate.getText().toString().trim());
        }

        if (mEtInvoiceExtraRate.getText().toString().isEmpty() || mEtInvoiceExtraRate.getText().toString().equals("")) {
            mExtraRate = 0;
        } else {
            mExtraRate = Double.parseDouble(mEtInvoiceExtraRate.getText().toString().trim());
        }

        if (mEtItemDiscountRate.getText().toString().isEmpty() || mEtItemDiscountRate.getText().toString().equals("")) {
            mDiscountRate = 0;
        } else {
            mDiscountRate = Double.parseDouble(mEtItemDiscountRate.getText().toString());
        }

        if (mEtItemDiscountAmount.getText().toString().isEmpty() || mEtItemDiscountAmount.getText().toString().equals("")) {
            mDiscountAmount = 0;
        } else {
            mDiscountAmount = Double.parseDouble(mEtItemDiscountAmount.getText().toString());
        }

        if (mEtItemCashDiscountRate.getText().toString().isEmpty() || mEtItemCashDiscountRate.getText().toString().equals("")) {
            mCashDiscountRate = 0;
        } else {
            mCashDiscountRate = Double.parseDouble(mEtItemCashDiscountRate.getText().toString());
        }

        if (mEtItemCashDiscountAmount.getText().toString().isEmpty() || mEtItemCashDiscountAmount.getText().toString().equals("")) {
            mCashDiscountAmount = 0;
        } else {
            mCashDiscountAmount = Double.parseDouble(mEtItemCashDiscountAmount.getText().toString());
        }

        // amountDouble stays 0 when the amount is blank; itemam then holds "" and blocks saving
        // below.
        double amountDouble = 0;
        if (mEtInvoiceItemAmount.getText().toString().isEmpty() || mEtInvoiceItemAmount.getText().toString().equals("")) {
            itemam = "";
        } else {
            itemam = mEtInvoiceItemAmount.getText().toString().trim();
            amountDouble = Double.parseDouble(itemam);
        }

        String remarkOne;
        if (mEtInvoiceRemarkOne.getText().toString().isEmpty() || mEtInvoiceRemarkOne.getText().toString().equals("")) {
            remarkOne = "";
        } else {
            remarkOne = mEtInvoiceRemarkOne.getText().toString().trim();
        }

        String remarkTwo;
        if (mEtInvoiceRemarkTwo.getText().toString().isEmpty() || mEtInvoiceRemarkTwo.getText().toString().equals("")) {
            remarkTwo = "";
        } else {
            remarkTwo = mEtInvoiceRemarkTwo.getText().toString().trim();
        }

        // A line is saved only when both the item code and the amount are non-empty. Quantities
        // and rate may be zero.
        if (it_cd != null && !it_cd.equals("") && !it_cd.isEmpty() && !itemam.equals("") && !itemam.isEmpty()) {


            // uomUnit, mColor and bsvl come from fragment state, not from the form fields; the
            // rest follow the constructor's position order.
            InvoiceEntryItems items = new InvoiceEntryItems(remarkTwo, it_cd, unitOne, unitThree, remarkOne, unitTwo, it_id, uomUnit, unitFour, mColor, it_nm, bal,mRate
                    , mQtyOne, mQtyTwo, mQtyThree, mQtyFour, mExtraRate, mDiscountRate, mDiscountAmount, mCashDiscountRate, mCashDiscountAmount, amountDouble,bsvl);

            InvoiceEntryItems freeItem=null;

            // Going by the position order of the call above, the free copy keeps the texts and
            // units but has an empty balance and a zero rate. Its first quantity slot holds the
            // value items.getQty2() returns, and every other number is zero.
            if (free){

                freeItem= new InvoiceEntryItems(remarkTwo, it_cd, unitOne, unitThree, remarkOne, unitTwo, it_id, uomUnit, unitFour,mColor,it_nm,"",0.0,items.getQty2(), 0.0,0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

            }

            // A new line is appended and followed at once by its free copy. An edited line
            // replaces the row at mPosition, and no free copy is added for it.
            if (mPosition < 0) {
                list.add(items);
                if (free) {list.add(freeItem);
                    }
            } else if (mPosition >= 0) {
                list.remove(mPosition);
                list.add(mPosition, items);
            }
            // Rebuilds the list adapter so the new or replaced row shows at once.
            itemsListData();

            // Clearing fields fires their watchers. Clearing a quantity or the rate writes 0.0
            // into the amount, and clearing a discount rate writes 0.0 into its discount amount,
            // so each of those amounts is cleared after the field that triggers it.
            mEtInvoiceItemCode.getText().clear();
            // Name and balance go back to their placeholder strings instead of being cleared.
            mTvInvoiceItemName.setText(getActivity().getResources().getString(R.string.item_name));
            mTvItemBalance.setText(getActivity().getResources().getString(R.string.account_bal));
            mEtInvoiceItemId.getText().clear();
            mEtInvoiceQtyOne.getText().clear();
            mEtInvoiceQtyTwo.getText().clear();
            mEtInvoiceQtyThree.getText().clear();
            mEtInvoiceQtyFour.getText().clear();
            mEtInvoiceRate.getText().clear();
            mEtItemDiscountRate.getText().clear();
            mEtItemDiscountAmount.getText().clear();
            mEtItemCashDiscountRate.getText().clear();
            mEtItemCashDiscountAmount.getText().clear();
            // Clearing the amount itself fires amountTextChanged. When uomUnit is set, that writes
            // 0.0 into the rate field.
            mEtInvoiceItemAmount.getText().clear();
            mEtInvoiceRemarkOne.getText().clear();
            mEtInvoiceRemarkTwo.getText().clear();

            // The next save appends again.
            mPosition = -1;
        } else {
            // Errors are shown only when type is true. invFormTwoValidateAndContinue passes false
            // when lines already exist, so an incomplete form is then dropped without a message.
            if (type) {
                validationCheck(true);
            }
        }

        // Lets the container take focus ahead of its children, moving focus away from the edit
        // fields after a save.
        mLLInvoiceFormTwo.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mLLInvoiceFormTwo.setFocusableInTouchMode(true);
    }

    /**
     * Moves on to the third form with the line list and all header values, adding the current form
     * first if it holds a complete line.
     */
    private void invFormTwoValidateAndContinue() {
        if (list != null && list.size() > 0) {
            // Lines already exist, so a complete form is appended first and an incomplete one is
            // dropped; invoiceFormThree is called either way.
            addShowitemsDataList(false);
            ((AddEntriesActivity) getActivity()).invoiceFormThree(mBookCode, mDate, mVoNo, chlDate, chlNo, mAccd, dlyCode, brkCode, crCode, reference, dueDate, rem1SideA, rem2SideA, list, invoiceData);

        } else {
            // Runs only when no line has been saved yet. list must be non-null here, which holds
            // only under an AddEntriesActivity host.
            addShowitemsDataList(true);
            // An invalid line is not added: the form stays, showing what is missing
            if (list.size() > 0) {
                ((AddEntriesActivity) getActivity()).invoiceFormThree(mBookCode, mDate, mVoNo, chlDate, chlNo, mAccd, dlyCode, brkCode, crCode, reference, dueDate, rem1SideA, rem2SideA, list, invoiceData);
            }
        }
    }

    /**
     * Shows or hides the column-name row and the divider depending on whether lines exist, then
     * binds a new adapter over the shared list. It runs from onCreateView and after each save.
     */
    public void itemsListData() {

       if (list != null && list.size() > 0) {

            mViewItemsListDivider.setVisibility(View.VISIBLE);
            mLLInvoiceAddedItemColumnNames.setVisibility(View.VISIBLE);
        } else {
            mViewItemsListDivider.setVisibility(View.GONE);
            mLLInvoiceAddedItemColumnNames.setVisibility(View.GONE);
        }

        // A fresh layout manager is set on every call, along with the new adapter.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRvAddedItems.setLayoutManager(layoutManager);

        // The size check is always true, so an adapter is bound whenever list is non-null, even
        // when the list is empty.
        if (list != null && list.size() >= 0) {
            InvoiceItemsListAdapter entryItemsListAdapter = new InvoiceItemsListAdapter(getActivity(), list, this);
            mRvAddedItems.setAdapter(entryItemsListAdapter);
        }
    }

    /**
     * Marks the item code and amount boxes with errors when they are blank, and clears the error
     * on a box that is filled. Nothing happens when type is false.
     */
    private void validationCheck(boolean type) {
        if (type) {
            String mAcItemCd = mEtInvoiceItemCode.getText().toString();
            String mAcItemAmt = mEtInvoiceItemAmount.getText().toString();

            if (mAcItemCd.isEmpty() || mAcItemCd.equals("")) {
                mTilInvoiceItemCode.setErrorEnabled(true);
                mTilInvoiceItemCode.setError(getActivity().getResources().getString(R.string.select_item_code));
                saveFlag = false;
            } else if (!mAcItemCd.isEmpty() && !mAcItemCd.equals("")) {
                mTilInvoiceItemCode.setErrorEnabled(false);
            }
            if (mAcItemAmt.isEmpty() || mAcItemAmt.equals("")) {
                mTilInvoiceItemAmount.setErrorEnabled(true);
                mTilInvoiceItemAmount.setError(getActivity().getResources().getString(R.string.enter_amount));
                saveFlag = false;
            } else if (!mAcItemAmt.isEmpty() && !mAcItemAmt.equals("")) {
                mTilInvoiceItemAmount.setErrorEnabled(false);
            }
        }
    }

    /**
     * Works the rate out from the amount: rate = amount / qtyValue(), rounded to two places.
     * Example: amount 100 with quantity 3 gives 33.333..., shown as 33.33. A blank amount or a
     * zero quantity sets the rate to 0.0, which also avoids dividing by zero.
     */
    private void setAmountTextChanged() {
        if (mEtInvoiceItemAmount.getText().toString().trim().equals("") || qtyValue() == 0) {
            // rateTextChanged is detached while writing. Otherwise the rounded rate would
            // recompute the amount, and 33.33 × 3 would turn 100 into 99.99.
            mEtInvoiceRate.removeTextChangedListener(rateTextChanged);
            mEtInvoiceRate.setText("" + 0.0);
            mEtInvoiceRate.addTextChangedListener(rateTextChanged);
        } else {
            Double amount = Double.parseDouble(mEtInvoiceItemAmount.getText().toString().trim());
            Double rate = amount / qtyValue();
            DecimalFormat decim = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            Double rateFormat = Double.valueOf(decim.format(rate));
            mEtInvoiceRate.removeTextChangedListener(rateTextChanged);
            mEtInvoiceRate.setText("" + rateFormat);
            mEtInvoiceRate.addTextChangedListener(rateTextChanged);
        }

    }

    /**
     * Works the amount out from the rate: amount = qtyValue() × rate, rounded to two places.
     * Example: quantity 4 and rate 2.333 give 9.33. A blank rate sets the amount to 0.0 and leaves
     * bsvl unchanged.
     */
    private void setRateTextChanged() {
        if (mEtInvoiceRate.getText().toString().trim().equals("")) {
            mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
            mEtInvoiceItemAmount.setText("" + 0.0);
            mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
        } else {
            Double rate = Double.parseDouble(mEtInvoiceRate.getText().toString().trim());
            Double amount = qtyValue() * rate;
            DecimalFormat decim = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            Double amtFormat = Double.valueOf(decim.format(amount));
            mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
            mEtInvoiceItemAmount.setText("" + amtFormat);
            // bsvl keeps this amount before any discount; the discount methods reach it only
            // through the calls they make to this method.
            bsvl=amtFormat;
            mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
        }
    }

    /**
     * Returns the quantity in the field that matches uomUnit, or 0 when uomUnit is null, matches
     * no unit, or its field is blank. Every branch assigns qty4, so only the matching branch
     * counts. Example: uomUnit equal to unit_two with "5" in the second field sets qty2, qty3 and
     * qty4 to 5 and returns 5. The text is parsed with Double.parseDouble and throws on
     * non-numeric input.
     */
    private double qtyValue() {

        Double qty1 = 0.0, qty2 = 0.0, qty3 = 0.0, qty4 = 0.0;
        if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_one)) && !mEtInvoiceQtyOne.getText().toString().equals("")) {
            qty1 = Double.parseDouble(mEtInvoiceQtyOne.getText().toString().trim());
            qty2 = qty1;
            qty3 = qty1;
            qty4 = qty1;
        }
        if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_two)) && !mEtInvoiceQtyTwo.getText().toString().equals("")) {
            qty2 = Double.parseDouble(mEtInvoiceQtyTwo.getText().toString().trim());
            qty3 = qty2;
            qty4 = qty2;
        }
        if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_three)) && !mEtInvoiceQtyThree.getText().toString().equals("")) {
            qty3 = Double.parseDouble(mEtInvoiceQtyThree.getText().toString().trim());
            qty4 = qty3;
        }
        if (uomUnit != null && uomUnit.equals(getActivity().getResources().getString(R.string.unit_four)) && !mEtInvoiceQtyFour.getText().toString().equals("")) {
            qty4 = Double.parseDouble(mEtInvoiceQtyFour.getText().toString().trim());
        }
        return qty4;
    }

    /**
     * Applies the trade discount: net = qty × rate − qty × rate × discount / 100. Example:
     * quantity 10, rate 25 and 10% give a gross of 250, a discount of 25 and an amount of 225.
     */
    private void setDiscountRateTextChanged() {

        // A blank discount rate sets the discount amount to 0.0, restores the undiscounted amount
        // through setRateTextChanged, and then applies any cash discount again on top.
        if (mEtItemDiscountRate.getText().toString().trim().equals("")) {

            mEtItemDiscountAmount.setText("" + 0.0);
            setRateTextChanged();
            if (!mEtItemCashDiscountRate.getText().toString().trim().equals("")) {
                setCashDiscountRateTextChanged();
            }
        } else {
            // A blank rate counts as 0 here, so the discount and the amount both come out 0.
            Double rate = mEtInvoiceRate.getText().toString().trim().equals("") ? 0.0 : Double.parseDouble(mEtInvoiceRate.getText().toString().trim());
            Double amount = qtyValue() * rate;

            Double discount = Double.parseDouble(mEtItemDiscountRate.getText().toString().trim());
            Double discountAmt = (amount * discount) / 100;
            Double calculateAmount = amount - discountAmt;
            DecimalFormat decim = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            Double amtFormat = Double.valueOf(decim.format(calculateAmount));
            Double discountAmtFormat = Double.valueOf(decim.format(discountAmt));
            mEtItemDiscountAmount.setText("" + discountAmtFormat);

            // The amount watcher is detached so writing the net amount does not recompute the rate
            // from it.
            mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
            mEtInvoiceItemAmount.setText("" + amtFormat);

            mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
            // Cash discount is applied after the trade discount. The two methods call each other
            // only under opposite blank and non-blank conditions, so the chain stops after one
            // hop.
            if(!mEtItemCashDiscountRate.getText().toString().trim().equals("")){
                setCashDiscountRateTextChanged();
            }

        }
    }

    /**
     * Applies the cash discount to the amount left after any trade discount. Example: gross 250
     * with 10% trade discount leaves 225; 2% cash discount is 4.5, so the amount becomes 220.5 and
     * 4.5 goes into the cash discount amount field.
     */
    private void setCashDiscountRateTextChanged() {
        if (mEtItemCashDiscountRate.getText().toString().trim().equals("")) {

            // A blank cash rate zeroes the cash discount amount, restores the undiscounted amount,
            // and then applies the trade discount again if one is entered.
            mEtItemCashDiscountAmount.setText("" + 0.0);
            setRateTextChanged();
            if (!mEtItemDiscountRate.getText().toString().trim().equals("")){
                setDiscountRateTextChanged();
            }
        } else {
            DecimalFormat decim = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            String rateText = mEtInvoiceRate.getText().toString().trim();
            Double baseAmount = qtyValue() * (rateText.equals("") ? 0.0 : Double.parseDouble(rateText));
            String discountRateText = mEtItemDiscountRate.getText().toString().trim();
            if (!discountRateText.equals("")) {
                baseAmount = baseAmount - (baseAmount * Double.parseDouble(discountRateText)) / 100;
            }
            // The base is rounded to two places before the cash percentage is taken, matching the
            // amount the trade discount method shows.
            Double amount = Double.valueOf(decim.format(baseAmount));

            Double discount = Double.parseDouble(mEtItemCashDiscountRate.getText().toString().trim());
            Double discountAmt = (amount * discount) / 100;
            Double calculateAmount = amount - discountAmt;
            Double amtFormat = Double.valueOf(decim.format(calculateAmount));
            Double discountAmtFormat = Double.valueOf(decim.format(discountAmt));

            mEtItemCashDiscountAmount.setText("" + discountAmtFormat);

            mEtInvoiceItemAmount.removeTextChangedListener(amountTextChanged);
            mEtInvoiceItemAmount.setText("" + amtFormat);
            mEtInvoiceItemAmount.addTextChangedListener(amountTextChanged);
        }
    }

    /**
     * Cancels only the call held in codeSearchingCall; its callbacks then see isCanceled() and
     * leave the destroyed views alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (codeSearchingCall != null) {
            codeSearchingCall.cancel();
        }
    }
}
