/*
 * Builds a counter entry: the user looks up item codes through a server search dialog, enters a
 * quantity that is multiplied by the rate into an amount, and adds or edits rows in a list that is
 * shared with the host activity. The finished list is posted to the server as one book record. The
 * same screen can also fetch the rows already stored under the current reference, or request a
 * bill for that reference. Each server call is an asynchronous OkHttp request whose callback
 * parses JSON on a background thread and then posts UI work through runOnUiThread. Editing depends
 * on two pieces of shared state: mPosition says whether a save appends or replaces a row, and the
 * add/update menu items show the current mode. Pending calls are cancelled in onStop and
 * onDestroy.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.adapters.CounterItemsListAdapter;
import com.altelin.mcs.nil.adapters.KontrTwoItemCdDialogAdapter;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.entities.InvoiceEntryItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import static com.altelin.mcs.nil.utils.CommonClassAAM.parseQty;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the counter entry form. It is its own click listener for the item code field and
 * the three buttons, so onClick dispatches by view id.
 */
public class KontrFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * Session and context values read once in onCreate; mResponseResult keeps the raw body of the
     * last place-order response.
     */
    private String mHeaderToken, mLogedinUsername, mCompanyCode, mCompanyYear, mBookCode, mResponseResult;
    private Button mBtnCounterTablenoItems, mBtnCounterPlaceOrder, mBtnCounterPrintBill;
    private Context mContext;
    private TextView mTvSelBkCode, tvSelDate, tvSelAccd, mTvInvoiceItemName, mTvItemBalance, mTvInvoiceUnitOne;
    private EditText mEtInvoiceItemCode, mEtInvoiceQtyOne, mEtInvoiceRate, mEtInvoiceItemAmount, mEtInvoiceItemRef, mEtInvoiceRemarkOne;
    private View mViewItemsListDivider;
    private RecyclerView mRvAddedItems;
    /**
     * Kept in a field so that onStop can cancel a bill request that is still in flight.
     */
    private Call generateBillCall;
    /**
     * Chooses between the invoice and challan payload in invoiceValidateAndInsert, and which
     * host-activity callback runs after a successful insert.
     */
    private Boolean invoiceData = false;
    private String uomUnit = null, mColor = null;
    /**
     * Last rounded amount computed by the quantity watcher; it is copied into each row built by
     * addShowitemsDataList.
     */
    private double bsvl = 0;
    /**
     * Running total of row amounts; invoiceValidateAndInsert resets it and sums the list again
     * before sending.
     */
    private Double totalAmount = 0.0;
    /**
     * Gate for sending the order; validationCheck clears it, and invoiceValidateAndInsert sets it
     * from the list contents.
     */
    private Boolean saveFlag = true;
    /**
     * Row list owned by the host activity when that activity is AddEntriesActivity; rows added
     * here are therefore visible to the activity too.
     */
    private ArrayList<InvoiceEntryItems> list;
    /**
     * Index of the row being edited, or -1 when the next save should append a new row; set by
     * getAllData and reset after each save.
     */
    private int mPosition = -1;
    private TextInputLayout mTilInvoiceItemAmount, mTilInvoiceQntyOne, mTilInvoiceItemCode;
    private CommonClassAAM commonClassAAM;
    /**
     * Tag written with every entry that commonClassAAM logs to file.
     */
    private String TAG = "KontrFragmentNew";
    private LinearLayout mLLInvoiceAddedItemColumnNames;
    /**
     * Item code search dialog with its result list, progress bar and in-flight search call;
     * rebuilt each time the code field is tapped.
     */
    private MaterialDialog itemCdDialog;
    private RecyclerView mRVDialogSearchedList;
    private Call codeSearchingCall;
    private ProgressBar mPBCodeSearchingDialog;
    /**
     * In-flight call and raw response for loading the stored rows of the current reference.
     */
    private Call mItemWiseCall;
    private String mItemWiseResponseResult;
    /**
     * Place-order call kept so that onDestroy can cancel it.
     */
    private Call mPlaceOrderCall;

    /**
     * Menu items assigned in onCreateOptionsMenu; getAllData and the update action use them, so
     * the menu must exist before a row is edited.
     */
    private MenuItem addItem;
    private MenuItem updateItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the session token, user name and the company, year and book codes that every
        // request below sends; getArguments() must not be null.
        super.onCreate(savedInstanceState);
        // Created first because writeToFile is called on the next line.
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");
        // Needed so that onCreateOptionsMenu runs and assigns addItem and updateItem.
        setHasOptionsMenu(true);
        // Both the token and the user name fall back to "0" when the preference key is absent.
        SharedPreferences preferences = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
        mHeaderToken = preferences.getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mBookCode = getArguments().getString("bkcd");
        // mContext is used to show the server message toast after a place-order response.
        mContext = getActivity();
        mResponseResult = null;
        mItemWiseResponseResult = null;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binds the form views, fills in the header fields and attaches the click listeners and
        // the quantity watcher.
        View view = inflater.inflate(R.layout.fragment_kontr_new, container, false);
        // list is assigned only when the host is AddEntriesActivity; the add, render and
        // place-order paths all use it directly.
        if (getActivity() instanceof AddEntriesActivity) {
            list = ((AddEntriesActivity) getActivity()).getFormItemsArrayList();
        }
        mTvSelBkCode = view.findViewById(R.id.tv_sel_bk_code);
        mTvSelBkCode.setText(mBookCode);
        mTvSelBkCode.setOnClickListener(this);
        tvSelDate = view.findViewById(R.id.tv_sel_date);
        // Today's date in the default locale as day/month/year; this label is sent as ChlDt, and
        // as Date for invoices.
        SimpleDateFormat curFormatter = new SimpleDateFormat("dd/MM/yyyy");
        Calendar now = Calendar.getInstance();
        String dateStr = curFormatter.format(now.getTime());
        tvSelDate.setText(dateStr);
        tvSelAccd = view.findViewById(R.id.tv_sel_accd);
        // Fixed account code that the place-order payload sends as AcCode.
        tvSelAccd.setText("CSAL");
        mViewItemsListDivider = view.findViewById(R.id.view_items_list_divider);
        // The divider and the column header stay hidden until itemsListData finds at least one
        // row.
        mViewItemsListDivider.setVisibility(View.GONE);
        mLLInvoiceAddedItemColumnNames = view.findViewById(R.id.ll_invoice_added_item_column_names);
        mLLInvoiceAddedItemColumnNames.setVisibility(View.GONE);
        mEtInvoiceItemCode = view.findViewById(R.id.et_invoice_item_code);
        mEtInvoiceItemCode.setOnClickListener(this);
        mRvAddedItems = view.findViewById(R.id.rv_added_items);
        mRvAddedItems.setHasFixedSize(true);
        mTvInvoiceItemName = view.findViewById(R.id.tv_invoice_item_name);
        mTvItemBalance = view.findViewById(R.id.tv_invoice_item_balance);
        mTilInvoiceQntyOne = view.findViewById(R.id.til_invoice_qnty_one);
        mTvInvoiceUnitOne = view.findViewById(R.id.tv_invoice_unit_one);
        mEtInvoiceQtyOne = view.findViewById(R.id.et_invoice_qnty_one);
        // Only the quantity field has the watcher, so changing the rate alone does not recompute
        // the amount until the quantity is edited again.
        mEtInvoiceQtyOne.addTextChangedListener(qtyTextChanged);
        mEtInvoiceRate = view.findViewById(R.id.et_invoice_rate);
        mEtInvoiceItemAmount = view.findViewById(R.id.et_invoice_item_amount);
        mTilInvoiceItemCode = view.findViewById(R.id.til_invoice_item_code);
        mTilInvoiceItemAmount = view.findViewById(R.id.til_invoice_item_amount);
        mEtInvoiceItemRef = view.findViewById(R.id.et_invoice_form_two_ref);
        // Reference prefilled from the "refr" argument; adding a row, loading stored rows and
        // requesting a bill all read this field.
        mEtInvoiceItemRef.setText(getArguments().getString("refr"));
        mEtInvoiceRemarkOne = view.findViewById(R.id.et_invoice_form_two_remark_one);
        mBtnCounterTablenoItems = view.findViewById(R.id.btn_counter_tableno_items);
        mBtnCounterTablenoItems.setOnClickListener(this);
        mBtnCounterPlaceOrder = view.findViewById(R.id.btn_counter_place_order);
        mBtnCounterPlaceOrder.setOnClickListener(this);
        mBtnCounterPrintBill = view.findViewById(R.id.btn_counter_print_bill);
        mBtnCounterPrintBill.setOnClickListener(this);
        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back; add saves the form as a new row; update returns the menu to add mode and
        // saves over the row at mPosition.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.action_add_item:
                // A reference is required before adding. When it is empty the field takes focus
                // and false is returned, so the selection is left unhandled.
                if (!mEtInvoiceItemRef.getText().toString().isEmpty() && !mEtInvoiceItemRef.getText().toString().equals("")) {
                    addShowitemsDataList(true);
                    return true;
                } else {
                    mEtInvoiceItemRef.requestFocus();
                    return false;
                }
            case R.id.action_update_item:
                // The menu is switched back to add mode before saving; the save itself then
                // replaces the row at mPosition and resets it to -1.
                addItem.setVisible(true);
                updateItem.setVisible(false);
                addShowitemsDataList(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Add inserted items to showlist
     *
     * @param check
     */
    private void addShowitemsDataList(boolean check) {
        // mItemCode stays null when the field is empty, which the required-field check below
        // rejects.
        String mItemCode = null;
        String mItemName = "";
        String mItemBalance = "";
        String mUnitOne = "";
        String mInvoiceRemarkOne = "";
        String mInvoiceItemAmountText = "";
        // Numeric fields default to 0.00 when their text is empty.
        Double mInvoicequntyOne = 0.00;
        Double mInvoiceRate = 0.00;
        Double mInvoiceItemAmount = 0.00;


        if (!(mEtInvoiceItemCode.getText().toString().isEmpty()) && !mEtInvoiceItemCode.getText().toString().equals("")) {
            mItemCode = mEtInvoiceItemCode.getText().toString().trim();
        }

        if (!(mTvInvoiceItemName.getText().toString().isEmpty()) && !mTvInvoiceItemName.getText().toString().equals("")) {
            mItemName = mTvInvoiceItemName.getText().toString().trim();
        }
        if (!(mTvItemBalance.getText().toString().isEmpty()) && !mTvItemBalance.getText().toString().equals("")) {
            mItemBalance = mTvItemBalance.getText().toString().trim();
        }
        if (!(mTvInvoiceUnitOne.getText().toString().isEmpty()) && !mTvInvoiceUnitOne.getText().toString().equals("")) {
            mUnitOne = mTvInvoiceUnitOne.getText().toString().trim();
        }
        if (!(mEtInvoiceQtyOne.getText().toString().isEmpty()) && !mEtInvoiceQtyOne.getText().toString().equals("")) {
            // Double.parseDouble is applied to the raw text here, while the watcher parses the
            // same field with parseQty; text that parseDouble cannot read throws
            // NumberFormatException.
            mInvoicequntyOne = Double.parseDouble(mEtInvoiceQtyOne.getText().toString().trim());
        }
        if (!(mEtInvoiceRate.getText().toString().isEmpty()) && !mEtInvoiceRate.getText().toString().equals("")) {
            mInvoiceRate = Double.parseDouble(mEtInvoiceRate.getText().toString().trim());
        }
        if (!(mEtInvoiceItemAmount.getText().toString().isEmpty()) && !mEtInvoiceItemAmount.getText().toString().equals("")) {
            mInvoiceItemAmountText = mEtInvoiceItemAmount.getText().toString().trim();
            mInvoiceItemAmount = Double.parseDouble(mInvoiceItemAmountText);
        }
        if (!(mEtInvoiceRemarkOne.getText().toString().isEmpty()) && !mEtInvoiceRemarkOne.getText().toString().equals("")) {
            mInvoiceRemarkOne = mEtInvoiceRemarkOne.getText().toString().trim();
        }

        // A row needs an item code and non-empty amount text. The watcher writes "0.0" whenever
        // quantity or rate is blank, so a row can pass this check with amount 0.0.
        if ((mItemCode == null) || (mItemCode.equals("")) || (mItemCode.isEmpty()) || (mInvoiceItemAmountText.equals("")) || (mInvoiceItemAmountText.isEmpty())) {
            // Only when called with check set are the missing fields marked with errors; otherwise
            // the form is left as is.
            if (check) {
                validationCheck(true);
            }
        } else {
            // Only code, unit, remark, uomUnit, colour, name, balance, rate, first quantity,
            // amount and bsvl come from the form; the other text fields get empty strings and the
            // other numbers 0.00.
            InvoiceEntryItems itemsItems = new InvoiceEntryItems("", mItemCode, mUnitOne, "", mInvoiceRemarkOne, "", "", uomUnit, "", mColor, mItemName, mItemBalance, mInvoiceRate, mInvoicequntyOne, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, mInvoiceItemAmount, bsvl);
            // Appends in add mode. In edit mode the row is removed and the new one inserted at the
            // same index, so order is kept; for example, editing index 2 of 5 rows leaves the new
            // row at index 2.
            if (mPosition < 0) {
                list.add(itemsItems);
            } else if (mPosition >= 0) {
                list.remove(mPosition);
                list.add(mPosition, itemsItems);
            }
            // Redraws the list before the inputs are cleared.
            itemsListData();
            // The code, quantity, rate and amount fields are cleared and the labels reset to their
            // placeholder strings; the reference and remark fields keep their text for the next
            // row.
            mEtInvoiceItemCode.getText().clear();
            mTvInvoiceItemName.setText(getActivity().getResources().getString(R.string.item_name));
            mTvItemBalance.setText(getActivity().getResources().getString(R.string.account_bal));
            mEtInvoiceQtyOne.getText().clear();
            mEtInvoiceRate.getText().clear();
            mEtInvoiceItemAmount.getText().clear();
            // Back to append mode, so the next save adds a new row.
            mPosition = -1;
        }
    }

    /* Invoice items show list data */
    public void itemsListData() {
        // The column header and divider are shown only when at least one row exists.
        if (list != null && list.size() > 0) {
            mViewItemsListDivider.setVisibility(View.VISIBLE);
            mLLInvoiceAddedItemColumnNames.setVisibility(View.VISIBLE);
        } else {
            mViewItemsListDivider.setVisibility(View.GONE);
            mLLInvoiceAddedItemColumnNames.setVisibility(View.GONE);
        }

        // A new layout manager and adapter are created on every call, so the whole list is rebound
        // rather than updated in place.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRvAddedItems.setLayoutManager(layoutManager);

        if (list != null && list.size() >= 0) {
            // The adapter is given this fragment as well as the shared list.
            CounterItemsListAdapter adapter = new CounterItemsListAdapter(getActivity(), list, this);
            mRvAddedItems.setAdapter(adapter);
        }
    }

    private void validationCheck(boolean check) {
        // Sets or clears the inline errors on the code and amount layouts. A missing value also
        // clears saveFlag, although invoiceValidateAndInsert recomputes the flag before using it.
        if (check) {
            String itemCode = mEtInvoiceItemCode.getText().toString();
            String amount = mEtInvoiceItemAmount.getText().toString();

            if (itemCode.isEmpty() || itemCode.equals("")) {
                mTilInvoiceItemCode.setErrorEnabled(true);
                mTilInvoiceItemCode.setError(getActivity().getResources().getString(R.string.select_item_code));
                saveFlag = false;
            } else {
                if (!itemCode.isEmpty() || !itemCode.equals("")) {
                    mTilInvoiceItemCode.setErrorEnabled(false);
                }
            }

            if (amount.isEmpty() || amount.equals("")) {
                mTilInvoiceItemAmount.setErrorEnabled(true);
                mTilInvoiceItemAmount.setError(getActivity().getResources().getString(R.string.enter_amount));
                saveFlag = false;
            } else {
                if (!amount.isEmpty() || !amount.equals("")) {
                    mTilInvoiceItemAmount.setErrorEnabled(false);
                }
            }
        }
    }

    /**
     * for updating the selected position data
     */
    public void getAllData(int position, String qlcd, String unit, String remark, String qldes, String balance, Double rate, Double qty1, Double qltotamt) {
        // Enters edit mode for the row at position: the index is stored for the next save and the
        // menu switches to update. addItem and updateItem must already be assigned.
        mPosition = position;
        addItem.setVisible(false);
        updateItem.setVisible(true);
        // Null or empty values leave the matching field unchanged, so text left over from earlier
        // input can remain.
        if (qlcd != null && !qlcd.isEmpty() && !qlcd.equals("")) {
            mEtInvoiceItemCode.setText(qlcd.trim());
        }
        if (qldes != null && !qldes.isEmpty() && !qldes.equals("")) {
            mTvInvoiceItemName.setText(qldes.trim());
        }
        if (balance != null && !balance.isEmpty() && !balance.equals("")) {
            mTvItemBalance.setText(balance.trim());
        }
        // String.valueOf yields "2.0" for 2.0 and "null" for a null Double, so this text is never
        // empty. Setting it fires the quantity watcher with whatever rate the field holds at that
        // moment, because the rate is filled in further down.
        String qty = String.valueOf(qty1);
        if (qty != null && !qty.isEmpty() && !qty.equals("")) {
            mEtInvoiceQtyOne.setText(qty);
            // Focusing and selecting the quantity lets the next keystroke replace it directly.
            mEtInvoiceQtyOne.requestFocus();
            mEtInvoiceQtyOne.selectAll();
        }

        if (unit != null && !unit.isEmpty() && !unit.equals("")) {
            // A non-empty unit is shown next to the quantity.
            mTvInvoiceUnitOne.setText(unit.trim());
        } else if (unit != null && unit.isEmpty() && !unit.equals("")) {
            mTvInvoiceUnitOne.setVisibility(View.GONE);
            mTilInvoiceQntyOne.setVisibility(View.GONE);
        }

        // The rate is set after the quantity, so any amount the watcher computed above used the
        // previous rate; the explicit amount set below then replaces it.
        if (rate != null) {
            mEtInvoiceRate.setText(String.valueOf(rate));
        }
        if (remark != null && !remark.isEmpty() && !remark.equals("")) {
            mEtInvoiceRemarkOne.setText(remark);
        }
        if (qltotamt != null) {
            // The stored amount of the row is shown as is. It is also added to totalAmount, which
            // invoiceValidateAndInsert resets before summing, so the sent total is not affected.
            mEtInvoiceItemAmount.setText(String.valueOf(qltotamt));
            totalAmount = totalAmount + qltotamt;
        }
    }


    @Override
    public void onClick(View v) {
        // The item code field opens the search dialog, and the three buttons load stored rows,
        // place the order and request the bill.
        switch (v.getId()) {
            case R.id.et_invoice_item_code:
                itemCodeListDialog();
                break;

            case R.id.btn_counter_tableno_items:
                counterItemWiseServerData();
                break;

            case R.id.btn_counter_place_order:
                invoiceValidateAndInsert();
                break;

            case R.id.btn_counter_print_bill:
                // The bill is requested for the reference text as it is at the moment of the tap.
                counterGenerateBill(mEtInvoiceItemRef.getText().toString());
                break;
        }
    }

    private void invoiceValidateAndInsert() {
        // Sums the row amounts; for example, rows of 120.5 and 79.5 give 200.0, sent as "200.0".
        // list must not be null here.
        totalAmount = 0.0;
        for (InvoiceEntryItems item : list) {
            totalAmount = totalAmount + item.getAmount();
        }
        String amount = String.valueOf(totalAmount);
        // Together these two checks set saveFlag to true exactly when the list has rows and the
        // total is above zero; otherwise nothing is sent.
        if (list.isEmpty() || totalAmount <= 0) {
            saveFlag = false;
        }
        if (!list.isEmpty() && totalAmount > 0) {
            saveFlag = true;
        }

        if (saveFlag) {
            // Without a connection only a toast is shown and no request is made.
            boolean check = DetectConnection.checkInternetConnection(getActivity());// check internet connection
            if (check) {
                OkHttpClient client = new OkHttpClient();
                // The server host comes from the "ip_preference" setting and is called over plain
                // http; company, year and user are passed as query parameters.
                HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/ins/book").newBuilder();
                urlBuilder.addQueryParameter("comcd", mCompanyCode);
                urlBuilder.addQueryParameter("coyr", mCompanyYear);
                urlBuilder.addQueryParameter("username", mLogedinUsername);
                String url = urlBuilder.build().toString();

                // Body shape: {"insdata":{"book_data":{...},"item_data":[row objects]}}.
                JSONObject json = new JSONObject();
                try {
                    JSONObject insdata = new JSONObject();
                    JSONObject book_data = new JSONObject();

                    // An invoice adds Date and an empty VNo; a challan only sets its type. Both
                    // share the keys below.
                    if (invoiceData) {
                        book_data.put("type", "invoice");
                        book_data.put("Date", tvSelDate.getText().toString());
                        book_data.put("VNo", "");

                    } else {
                        book_data.put("type", "challan");
                    }

                    book_data.put("ChlDt", tvSelDate.getText().toString());
                    // ChlNo is always "1", and the due date, delivery, broker, CR code and header
                    // remarks are sent as empty strings.
                    book_data.put("ChlNo", "1");
                    book_data.put("DueDt", "");
                    book_data.put("BkCode", mBookCode);
                    book_data.put("AcCode", tvSelAccd.getText().toString());
                    book_data.put("DlyCd", "");
                    book_data.put("BrkCd", "");
                    book_data.put("CRCode", "");
                    book_data.put("Ref", mEtInvoiceItemRef.getText().toString());
                    book_data.put("Remark 1", "");
                    book_data.put("Remark 2", "");
                    book_data.put("Amount", amount);

                    JSONArray jsonArray = new JSONArray();
                    try {
                        // Each row becomes one object, with numbers sent as strings; for example,
                        // a quantity of 2.0 becomes "2.0".
                        for (int i = 0; i < list.size(); i++) {
                            InvoiceEntryItems itemsItems = list.get(i);
                            JSONObject itemlist = new JSONObject();
                            itemlist.put("ItemCode", itemsItems.getQlcd());
                            itemlist.put("ItemId", itemsItems.getQlid());
                            itemlist.put("unit1", String.valueOf(itemsItems.getQty1()));
                            itemlist.put("unit2", String.valueOf(itemsItems.getQty2()));
                            itemlist.put("unit3", String.valueOf(itemsItems.getQty3()));
                            itemlist.put("unit4", String.valueOf(itemsItems.getQty4()));
                            itemlist.put("Rate", String.valueOf(itemsItems.getRate()));
                            itemlist.put("ExtraRate", String.valueOf(itemsItems.getExtrarate()));
                            itemlist.put("DiscountRate", String.valueOf(itemsItems.getDiscountrate()));
                            itemlist.put("DiscountAmount", String.valueOf(itemsItems.getDiscountamount()));
                            itemlist.put("CashDiscountRate", String.valueOf(itemsItems.getCashdiscountrate()));
                            itemlist.put("CashDiscountAmount", String.valueOf(itemsItems.getCashdiscountamount()));
                            itemlist.put("Bsvl", String.valueOf(itemsItems.getBsvl()));
                            itemlist.put("Amount", String.valueOf(itemsItems.getAmount()));
                            itemlist.put("Remark 1", itemsItems.getRem1());
                            itemlist.put("Remark 2", itemsItems.getRem2());

                            jsonArray.put(itemlist);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    insdata.put("book_data", book_data);
                    insdata.put("item_data", jsonArray);

                    json.put("insdata", insdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    });
                    commonClassAAM.writeToFile(getActivity(), TAG, "userRegistration", e);
                }
                // Disabled until the response is handled, so a second tap cannot send the same
                // order again while the first is in flight; every response path enables it again.
                mBtnCounterPlaceOrder.setEnabled(false);
                final Call placeOrderCall = client.newCall(new Request.Builder().url(url).header("token", mHeaderToken)
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())).build());

                // Stored so that onDestroy can cancel it; the callbacks check this local call for
                // cancellation.
                mPlaceOrderCall = placeOrderCall;
                placeOrderCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Runs on an OkHttp worker thread. A cancelled call skips the UI work,
                        // because the fragment may already be gone.
                        if (!placeOrderCall.isCanceled()) {
                            invisibleFormProgressbar();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        if (!placeOrderCall.isCanceled()) {
                            // A non-2xx response enables the button again, shows an error, closes
                            // the body and then throws.
                            if (!response.isSuccessful()) {
                                invisibleFormProgressbar();
                                response.body().close();
                                throw new IOException("Unexpected code " + response);
                            } else {
                                // string() reads the whole body, which is then parsed on this
                                // worker thread; only the UI reaction is posted to the main
                                // thread.
                                mResponseResult = response.body().string();
                                if (mResponseResult != null) {
                                    try {
                                        final JSONObject jsonObj = new JSONObject(mResponseResult);
                                        // "auth" is read before posting, so a body without it goes
                                        // to the catch below instead of reaching the UI runnable.
                                        final Boolean auth = jsonObj.getBoolean("auth");
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBtnCounterPlaceOrder.setEnabled(true);
                                                // When authorised, "ins" decides between notifying
                                                // the host activity of success and showing the
                                                // not-inserted toast.
                                                if (auth.equals(true)) {
                                                    try {
                                                        Boolean ins = jsonObj.getBoolean("ins");
                                                        if (ins.equals(true)) {
                                                            // Invoice mode calls insertSuccessFull and challan
                                                            // mode calls insertSuccessFullCounter, and only when
                                                            // the host is AddEntriesActivity.
                                                            if (invoiceData == true) {
                                                                if (getActivity() instanceof AddEntriesActivity)
                                                                    ((AddEntriesActivity) getActivity()).insertSuccessFull(true);
                                                            } else {
                                                                if (getActivity() instanceof AddEntriesActivity)
                                                                    ((AddEntriesActivity) getActivity()).insertSuccessFullCounter(false);

                                                            }
                                                        } else {
                                                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookNotInserted), Toast.LENGTH_SHORT).show();
                                                        }
                                                        // The server's "msg" is shown after either outcome;
                                                        // if the key is missing, the JSONException path
                                                        // below runs.
                                                        String msg = (String) jsonObj.get("msg");
                                                        if (mContext != null) {
                                                            if (msg != null)
                                                                Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        mBtnCounterPlaceOrder.setEnabled(true);
                                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                    }
                                                } else { // For session end
                                                    String msg = null;
                                                    try {
                                                        msg = jsonObj.getString("msg");
                                                        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        mBtnCounterPlaceOrder.setEnabled(true);
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                    }
                                                    ((AddEntriesActivity) getActivity()).logoutMethod(); // For Session End
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        // Parse failures are logged, and invisibleFormProgressbar
                                        // enables the button again and shows the generic error.
                                        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                        invisibleFormProgressbar();
                                    }
                                } else {
                                    invisibleFormProgressbar();
                                }
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void itemCodeListDialog() {
        // Builds the search dialog from a custom layout with only a cancel action; the dialog is
        // kept in itemCdDialog so that getItemCdDialog can return it.
        itemCdDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_item_code_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getActivity().getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        itemCdDialog.dismiss();
                    }
                }).build();

        mPBCodeSearchingDialog = itemCdDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        // Tints the spinner with the accent colour.
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        final SearchView searchView = itemCdDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_item));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searches on every change once the lowercased text has at least 3 characters; for
                // example, "AB" sends nothing and "ABC" sends "abc" for the ItemCd field.
                String value = newText.toLowerCase();
                if (value.length() >= 3) {
                    String fiedlName = "ItemCd";
                    // Each qualifying keystroke starts a new request, and codeSearchingCall then
                    // refers to the newest one.
                    itemCodeData(fiedlName, value);
                }
                return true;
            }
        });

        mRVDialogSearchedList = itemCdDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(layoutManager);

        // The positive button is looked up before show() and enabled after it.
        View postiveAction = itemCdDialog.getActionButton(DialogAction.POSITIVE);

        itemCdDialog.show();
        postiveAction.setEnabled(true);
    }

    private void itemCodeData(String fieldName, String value) {
        // GETs matching codes from the cf/code endpoint and fills the dialog's list with the
        // results.
        commonClassAAM.writeToFile(getActivity(), TAG, "itemCodeData", "Start");
        boolean check = DetectConnection.checkInternetConnection(getActivity());// check internet connection
        if (check) {
            OkHttpClient client = new OkHttpClient();
            SharedPreferences preferences = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + preferences.getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", fieldName);
            urlBuilder.addQueryParameter("value", value);
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // The spinner is shown before the call is queued; the success runnable or
            // invisibleDialogProgressbar hides it again.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            codeSearchingCall = client.newCall(new Request.Builder().url(url).header("token", mHeaderToken).build());
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The cancellation check reads the codeSearchingCall field, which holds the
                    // most recently started search.
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }


                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            // Non-2xx: the spinner is hidden and an error toast posted before the
                            // body is closed and the exception thrown.
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            String searchResult = response.body().string();
                            Log.i("ItemCD Searched Data :", "" + searchResult);
                            if (searchResult != null) {
                                try {
                                    // "auth" is parsed on the worker thread, and only the UI
                                    // reaction is posted.
                                    final JSONObject jsonObj = new JSONObject(searchResult);
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {

                                                try {
                                                    // getJSONArray throws if "array" is missing, and
                                                    // that is handled by the catch below.
                                                    JSONArray JsonArray = jsonObj.getJSONArray("array");
                                                    String dialogItems = null;
                                                    if (JsonArray != null)
                                                        dialogItems = JsonArray.toString();
                                                    Gson gson = new Gson();
                                                    // Gson maps each array element onto
                                                    // CodeSearchingDialogItems; an empty array produces
                                                    // the no-data toast and leaves the previous results
                                                    // on screen.
                                                    CodeSearchingDialogItems[] items = gson.fromJson(dialogItems, CodeSearchingDialogItems[].class);
                                                    ArrayList<CodeSearchingDialogItems> itemsList = new ArrayList<CodeSearchingDialogItems>(Arrays.asList(items));
                                                    if (itemsList.size() == 0) {
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // The adapter receives this fragment along with the
                                                        // results.
                                                        KontrTwoItemCdDialogAdapter adapter = new KontrTwoItemCdDialogAdapter(getActivity(), itemsList, KontrFragmentNew.this);
                                                        mRVDialogSearchedList.setAdapter(adapter);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);

                                                }
                                            } else { // For session end
                                                String msg = null;
                                                try {
                                                    msg = jsonObj.getString("msg");
                                                    Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }
                                                ((AddEntriesActivity) getActivity()).logoutMethod(); // For Session End
                                            }
                                        }
                                    });

                                } catch (final Exception e) {
                                    // Any parse failure, including a body that is not JSON, is
                                    // logged and reported through invisibleDialogProgressbar.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                    e.printStackTrace();
                                    invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                                }
                            } else {
                                invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }
            });
        } else { // To check the Internet connection
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // Written right after the call is queued, so this End entry comes before the response
        // arrives; it is logged under the label shown.
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    private void counterGenerateBill(String ref) {
        // POSTs the book code and reference to ins/bill; when the server reports "bill" as true,
        // the fragment is popped off the back stack.
        commonClassAAM.writeToFile(getActivity(), TAG, "counterGenerateBill", "Start");
        boolean check = DetectConnection.checkInternetConnection(getActivity());
        if (check) {
            OkHttpClient client = new OkHttpClient();
            // Same host preference and query parameters as the place-order request, with the bill
            // path.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/ins/bill").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            String url = urlBuilder.build().toString();

            JSONObject json = new JSONObject();
            try {
                JSONObject insdata = new JSONObject();
                JSONObject select_data = new JSONObject();
                // Body shape: {"insdata":{"book_data":{"bkcd":...,"refr":...}}}.
                select_data.put("bkcd", mBookCode);
                select_data.put("refr", ref);
                insdata.put("book_data", select_data);
                json.put("insdata", insdata);
            } catch (JSONException e) {
                // A JSON build failure shows the generic error, and the request is still sent.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
                commonClassAAM.writeToFile(getActivity(), TAG, "generateBill", e);
                e.printStackTrace();
            }

            // Stored in a field so that onStop can cancel it.
            generateBillCall = client.newCall(new Request.Builder().url(url).header("token", mHeaderToken)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())).build());
            generateBillCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!generateBillCall.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        response.body().close();
                        // A non-2xx response closes the body and throws without changing the UI.
                        throw new IOException("Unexpected code " + response);
                    } else {
                        String responseResult = response.body().string();
                        if (responseResult != null) {
                            try {
                                final JSONObject jsonObj = new JSONObject(responseResult);
                                final Boolean auth = jsonObj.getBoolean("auth");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                if (auth.equals(true)) {

                                    try {

                                        // With "bill" true, popBackStack leaves this screen;
                                        // otherwise the not-inserted toast is shown. In both cases
                                        // the server "msg" is then shown.
                                        Boolean bill = jsonObj.getBoolean("bill");
                                        if (bill.equals(true)) {
                                            getFragmentManager().popBackStack();
                                        } else {
                                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookNotInserted), Toast.LENGTH_SHORT).show();
                                        }
                                        Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();

                                    } catch (JSONException e) {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                        commonClassAAM.writeToFile(getActivity(), TAG, "kontrFormResultData", e);
                                        e.printStackTrace();
                                    }
                                } else { // For session end
                                    String msg;
                                    try {
                                        msg = jsonObj.getString("msg");
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                        commonClassAAM.writeToFile(getActivity(), TAG, "kontrFormResultData", e);
                                        e.printStackTrace();
                                    }
                                    ((AddEntriesActivity) getActivity()).logoutMethod(); // For Session End
                                }
                                    }
                                });

                            } catch (Exception e) {
                                // Parse failures are logged and reported with the generic error
                                // toast on the UI thread.
                                commonClassAAM.writeToFile(getActivity(), TAG, "kontrFormResultData", e);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });

                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // Written before the response arrives, under the label shown.
        commonClassAAM.writeToFile(getActivity(), TAG, "fetchTransactionDetails", "End");
    }


    private void counterItemWiseServerData() {
        // GETs the rows already stored for the current book and reference from items/kontr; this
        // call sends the company code as "cocd".
        commonClassAAM.writeToFile(getActivity(), TAG, "counterItemWiseServerData", "Start");
        boolean check = DetectConnection.checkInternetConnection(getActivity());
        if (check) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/items/kontr").newBuilder();
            // Unlike the other requests, the company parameter here is named cocd.
            urlBuilder.addQueryParameter("cocd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("bkcd", mBookCode);
            urlBuilder.addQueryParameter("refr", mEtInvoiceItemRef.getText().toString());
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // The token is read from preferences again under the same "jwttoken" key, so it
            // matches mHeaderToken unless the preference changed after onCreate.
            SharedPreferences preferences = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
            String tokenPreference = preferences.getString("jwttoken", "0");
            mItemWiseCall = client.newCall(
                    new Request.Builder().url(url).header("token", tokenPreference).build());

            mItemWiseCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A failure is only logged; the user gets no message.
                    if (!mItemWiseCall.isCanceled())
                        e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!mItemWiseCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // The body is stored in the field and parsed at once on this worker
                            // thread by dialogResultData.
                            mItemWiseResponseResult = response.body().string();
                            dialogResultData();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "counterItemWiseServerData", "End");
    }

    private void dialogResultData() {
        // Parses the stored-rows response and shows the rows in the same RecyclerView used for the
        // entry list.
        commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", "Start");
        if (mItemWiseResponseResult != null) {
            try {
                Log.i("Resp : ", mItemWiseResponseResult);
                final JSONObject jsonObj = new JSONObject(mItemWiseResponseResult);
                // "auth" is read on the worker thread before posting; a missing key goes to the
                // outer catch.
                final Boolean auth = jsonObj.getBoolean("auth");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (auth.equals(true)) {
                            try {
                                // The server's "empty" flag decides whether an "array" of rows is
                                // expected.
                                final Boolean empty = jsonObj.getBoolean("empty");
                                if (empty.equals(false)) {
                                    Log.i("empty : ", empty + "");
                                    JSONArray jsonArray = jsonObj.getJSONArray("array");
                                    String itemWiseData = null;
                                    if (jsonArray != null) {
                                        itemWiseData = jsonArray.toString();
                                        Log.i("itemWiseData : ", itemWiseData);
                                    }

                                    // Gson maps each element onto InvoiceEntryItems. These rows go
                                    // into a new list, not into the shared list, so placing an
                                    // order still sends only the rows entered on this screen.
                                    InvoiceEntryItems[] itemWiseItems = new Gson().fromJson(itemWiseData, InvoiceEntryItems[].class);
                                    ArrayList<InvoiceEntryItems> itemWiseItemList = new ArrayList<InvoiceEntryItems>(Arrays.asList(itemWiseItems));
                                    // A zero-length array leaves the current display unchanged.
                                    if (itemWiseItemList.size() != 0) {
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                        mRvAddedItems.setLayoutManager(layoutManager);
                                        if (itemWiseItemList != null && itemWiseItemList.size() >= 0) {
                                            // Only the column header is made visible here; the
                                            // divider keeps its previous visibility.
                                            mLLInvoiceAddedItemColumnNames.setVisibility(View.VISIBLE);
                                            // The adapter receives this fragment along with the
                                            // fetched rows.
                                            CounterItemsListAdapter adapter = new CounterItemsListAdapter(getActivity(), itemWiseItemList, KontrFragmentNew.this);
                                            mRvAddedItems.setAdapter(adapter);
                                        }
                                    }
                                } else {
                                    empty.equals(true);
                                }
                            } catch (JSONException e) {
                                commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", e);
                                e.printStackTrace();
                            }
                        } else { // For session end
                            String msg = null;
                            try {
                                msg = jsonObj.getString("msg");
                                Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", e);
                                e.printStackTrace();
                            }
                            SharedPreferences settings;
                            SharedPreferences.Editor editor;
                            settings = getActivity().getApplicationContext().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE);
                            editor = settings.edit();
                            editor.clear();
                            editor.apply();
                            Intent in = new Intent(getActivity(), LoginActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(in);
                            getActivity().finish();
                        }
                    }
                });
            } catch (Exception e) {
                // Any parse failure is logged and reported with the generic error on the UI
                // thread.
                commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", e);
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", "End");
    }

    /**
     * to hide dialog list progress and show the message
     *
     * @param msg
     */
    private void invisibleDialogProgressbar(final String msg) {
        // Called from OkHttp worker threads, so the spinner and toast updates are posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBCodeSearchingDialog.setVisibility(View.GONE);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * TextWatcher
     * <p>
     * for quantity and rate total price
     */
    private TextWatcher qtyTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The amount is computed only when both quantity and rate have text; otherwise it
            // becomes "0.0".
            if (!mEtInvoiceQtyOne.getText().toString().trim().equals("") && !mEtInvoiceRate.getText().toString().trim().equals("")) {
                // The quantity is read with parseQty and the rate with Double.parseDouble.
                Double one = parseQty(mEtInvoiceQtyOne.getText().toString().trim());
                Double rate = Double.parseDouble(mEtInvoiceRate.getText().toString().trim());
                Double amount = (one * rate);
                // Rounds to at most two decimals, with US symbols so the separator is always '.'
                // and Double.valueOf can read the text back. For example, 2.5 × 3.333 = 8.3325
                // becomes "8.33", and 2 × 50 = 100.0 is formatted as "100" and shown as "100.0".
                DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                Double roundoff = Double.valueOf(df.format(amount));
                mEtInvoiceItemAmount.setText(roundoff + "");
                // The rounded value becomes bsvl for the next row that is added.
                bsvl = roundoff;
            } else {
                // bsvl keeps its previous value in this branch.
                mEtInvoiceItemAmount.setText("0.0");
            }
        }
    };

    public MaterialDialog getItemCdDialog() {
        // Returns the dialog built by the most recent itemCodeListDialog call, or null if the
        // dialog has never been opened.
        return itemCdDialog;
    }


    public void getItemDetailToastFromDialog(String message) {
        // Short toast for callers outside this fragment.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void getItemCdDetailsFromDialog(String qldes, String qlcd, String balance, String rate) {
        // Fills the form from a chosen search entry. Setting the rate does not fire the watcher,
        // so the amount is recomputed on the next quantity edit.
        mEtInvoiceItemCode.setText(qlcd);
        mTvInvoiceItemName.setText(qldes);
        mTvItemBalance.setText(balance);
        mEtInvoiceRate.setText(rate);

        // Focusing and selecting the quantity means typing replaces it, which fires the watcher
        // with the new rate.
        mEtInvoiceQtyOne.requestFocus();
        mEtInvoiceQtyOne.selectAll();
    }

    /**
     * Re-enables the place order button and shows an error message.
     */
    private void invisibleFormProgressbar() {
        // Called from OkHttp worker threads, so the work is posted to the UI thread; place-order
        // error paths use it to enable the button again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnCounterPlaceOrder.setEnabled(true);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        // Sets the action bar title; this assumes an AppCompatActivity host that has a support
        // action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.kontr));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Starts in add mode, with the update item hidden until getAllData selects a row.
        inflater.inflate(R.menu.activity_invoice_menu, menu);
        addItem = menu.findItem(R.id.action_add_item);
        addItem.setVisible(true);
        updateItem = menu.findItem(R.id.action_update_item);
        updateItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStop() {
        // Only the bill request is cancelled here, and only if it has been executed; the search,
        // fetch and place-order calls are left running until onDestroy.
        super.onStop();
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "Start");
        if (generateBillCall != null)
            if (generateBillCall.isExecuted())
                generateBillCall.cancel();
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "End");
    }

    @Override
    public void onDestroy() {
        // Cancels the remaining calls. The search, fetch and place-order callbacks check
        // isCanceled and skip their UI work; the bill callback's response path does not check it.
        super.onDestroy();
        if (codeSearchingCall != null)
            codeSearchingCall.cancel();
        if (mItemWiseCall != null)
            mItemWiseCall.cancel();
        if (mPlaceOrderCall != null)
            mPlaceOrderCall.cancel();
    }
}
