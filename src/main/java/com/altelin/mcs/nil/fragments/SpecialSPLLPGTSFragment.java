/*
 * Drives a form that records a special book entry: it loads the book, voucher, account and up to
 * six priced items from a server, lets the user enter quantities for two trips per item, keeps a
 * running total, and posts the entry back as JSON. onCreate reads the login token, username and
 * server address from shared preferences and the company, year, book and type from the fragment
 * arguments, then starts the form load. Each server call runs on an OkHttp background thread and
 * posts its UI changes back through runOnUiThread. The calls share the fields codeSearchingCall
 * and mResponseResult. A reply whose "auth" flag is false shows the server message and hands
 * control to the host activity's logout.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.altelin.mcs.nil.adapters.GeneralFormRefCodeDialogAdapter;
import com.altelin.mcs.nil.adapters.GeneralFormRemarkDialogAdapter;
import com.altelin.mcs.nil.adapters.GeneralSearchCodeDialogAdapter;
import com.altelin.mcs.nil.entities.AddNewEntryItems;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.entities.EntryItems;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be an AddEntriesActivity, because every reply with a false "auth" flag
 * casts getActivity() to it to log out. The fragment must be created with an arguments bundle
 * holding "comcd", "coyr", "bkcd" and "type".
 */
public class SpecialSPLLPGTSFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag passed to CommonClassAAM.writeToFile so this fragment's start, end and error entries can
     * be told apart in the written log.
     */
    private String TAG = "SpecialSPLLPGTSFragment";
    /**
     * Sent as the "token" header on every request. If the preference was never stored it holds the
     * default "0".
     */
    private String mHeaderToken;
    private CommonClassAAM commonClassAAM;
    /**
     * Raw body of the most recent reply. Every callback overwrites it, so it is only meaningful
     * inside the callback that just set it.
     */
    private String mResponseResult;
    private ProgressBar mPBSsForm;
    /**
     * The TextInputLayout wrappers that show the validation errors from generalValidateAndSave.
     * The six item layouts are not looked up in onCreateView.
     */
    private TextInputLayout mTilSsBookCode, mTilSsAccountCode, mTilSsVoucherNo, mTilSsAmount, mTilSsItem1, mTilSsItem2, mTilSsItem3, mTilSsItem4, mTilSsItem5, mTilSsItem6;
    /**
     * Each of the six items has two trip quantity fields, TripN. All twelve feed the shared
     * qtyChanged watcher and the item array sent on save.
     */
    private EditText mEtSsBookCode, mEtSsVNo, mEtSsAccountCode, mEtSsAmount, mEtItem1Trip1, mEtItem1Trip2, mEtItem2Trip1, mEtItem2Trip2, mEtItem3Trip1, mEtItem3Trip2, mEtItem4Trip1, mEtItem4Trip2, mEtItem5Trip1, mEtItem5Trip2, mEtItem6Trip1, mEtItem6Trip2, mEtSsDate;
    /**
     * The item labels hold the code text the server sends for each slot, and the save payload
     * sends that text as "ItemCode". The other labels show book, account, balance and day details.
     */
    private TextView mTvSsSelBkName, mTvSsSelBkBal, mTvSsSelDate, mTvSsSelAccount, mTvSsSelAcBal, mTvItem1, mTvItem2, mTvItem4, mTvItem5, mTvItem3, mTvItem6;
    /**
     * Request parameters common to all server calls. The first four come from the fragment
     * arguments and the username from shared preferences.
     */
    private String mCompanyCode, mCompanyYear, mBookCode, mLogedinUsername, mType;
    /**
     * The most recently built search, reference and remark dialogs. Each one is replaced every
     * time its opener method runs.
     */
    private MaterialDialog generalCodeSearchListDialog, generalRefListDialog, generalRemSlashesListDialog;
    private RecyclerView mRVDialogSearchedList;
    /**
     * Result of the latest code search. genCrCodeSearchListDialog's filter reads it.
     */
    private ArrayList<CodeSearchingDialogItems> searchedItemList;
    private GeneralSearchCodeDialogAdapter generalSearchCodeDialogAdapter;
    private ProgressBar mPBCodeSearchingDialog;
    /**
     * Holds whichever of the form-load, code, reference or remark calls was started last.
     * Callbacks check its cancelled state, and onDestroy cancels only that call.
     */
    private Call codeSearchingCall;
    private Button mSsBtnSave;
    /**
     * Last picked transaction date and due date. A year of 0 means nothing has been picked yet.
     * The months are zero-based, as the date picker reports them.
     */
    private int mDay, mMonth, mYearValue, mDueDay, mDueMonth, mDueYearValue;
    /**
     * Reference and remark lists from the last help request, read by the matching dialog's search
     * filter.
     */
    private ArrayList<CodeSearchingDialogItems> referenceList, remarkList;
    private GeneralFormRefCodeDialogAdapter referenceDialogAdapter;
    private GeneralFormRemarkDialogAdapter remarkDialogAdapter;
    // Per-item rates received from the server
    private double ourt1_item1, ourt1_item2, ourt1_item3, ourt1_item4, ourt1_item5, ourt1_item6;

    /**
     * Returns a new Date shifted by the given number of days through GregorianCalendar, which
     * carries over month and year boundaries. For example, adding 3 days to the 30th of a 31-day
     * month gives the 2nd of the next month. A negative count moves back.
     */
    private static Date addDays(Date date, int days) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Gathers the login and form parameters, then starts the form load before any view exists.
        // The reply's UI runnable touches views, so it relies on onCreateView having run by the
        // time the runnable executes.
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        // Enables onOptionsItemSelected, so the home button in the action bar is routed to this
        // fragment.
        setHasOptionsMenu(true);
        // Reads the token and username from the same preference file that holds the server
        // address. Both fall back to "0" when they are absent.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");
        // getArguments() must not be null here. A missing key yields null, which addQueryParameter
        // then receives for that parameter.
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mBookCode = getArguments().getString("bkcd");
        mType = getArguments().getString("type");
        mResponseResult = null;
        // Starts the asynchronous fetch of the book, account and item data that fills the form.
        generalFormData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form, wires the fields, and leaves the progress bar spinning until the
        // form-load reply hides it.
        View root = inflater.inflate(R.layout.fragment_special_spllpgts, container, false);
        mPBSsForm = (ProgressBar) root.findViewById(R.id.pb_ss_form);
        mPBSsForm.setVisibility(View.VISIBLE);
        // Tints the indeterminate spinner with the accent colour. The same call is used for the
        // dialog spinners.
        mPBSsForm.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        mTilSsBookCode = (TextInputLayout) root.findViewById(R.id.til_ss_book_code);
        mTilSsAccountCode = (TextInputLayout) root.findViewById(R.id.til_ss_account_code);
        mTilSsVoucherNo = (TextInputLayout) root.findViewById(R.id.til_ss_voucher_no);
        mTilSsAmount = (TextInputLayout) root.findViewById(R.id.til_ss_amount);
        mEtSsBookCode = (EditText) root.findViewById(R.id.et_ss_book_code);
        // Shows the book code passed in the arguments. The save reads the book code back from this
        // field.
        mEtSsBookCode.setText(mBookCode);
        mEtSsBookCode.setOnClickListener(this);
        mTvSsSelBkName = (TextView) root.findViewById(R.id.tv_ss_selected_bk);
        mTvSsSelBkBal = (TextView) root.findViewById(R.id.tv_ss_selected_bk_bal);
        mTvSsSelDate = (TextView) root.findViewById(R.id.tv_ss_selected_day);
        mEtSsVNo = (EditText) root.findViewById(R.id.et_ss_voucher_no);
        mEtSsAccountCode = (EditText) root.findViewById(R.id.et_ss_account_code);
        mEtSsAccountCode.setOnClickListener(this);
        mTvSsSelAccount = (TextView) root.findViewById(R.id.tv_ss_selected_ac);
        mTvSsSelAcBal = (TextView) root.findViewById(R.id.tv_ss_selected_ac_bal);
        mEtSsAmount = (EditText) root.findViewById(R.id.et_ss_amount);
        mTvItem1 = (TextView) root.findViewById(R.id.tv_ss_item1);
        mTvItem4 = (TextView) root.findViewById(R.id.tv_ss_item4);
        mTvItem2 = (TextView) root.findViewById(R.id.tv_ss_item2);
        mTvItem5 = (TextView) root.findViewById(R.id.tv_ss_item5);
        mTvItem3 = (TextView) root.findViewById(R.id.tv_ss_item3);
        mTvItem6 = (TextView) root.findViewById(R.id.tv_ss_item6);
        mEtItem1Trip1 = (EditText) root.findViewById(R.id.et_ss_item1trip1);
        // Every trip field starts at "00". The text is set before the watchers are added further
        // down, so this initial setting does not recompute the amount.
        mEtItem1Trip1.setText("00");
        mEtItem1Trip2 = (EditText) root.findViewById(R.id.et_ss_item1trip2);
        mEtItem1Trip2.setText("00");
        mEtItem2Trip1 = (EditText) root.findViewById(R.id.et_ss_item2trip1);
        mEtItem2Trip1.setText("00");
        mEtItem2Trip2 = (EditText) root.findViewById(R.id.et_ss_item2trip2);
        mEtItem2Trip2.setText("00");
        mEtItem3Trip1 = (EditText) root.findViewById(R.id.et_ss_item3trip1);
        mEtItem3Trip1.setText("00");
        mEtItem3Trip2 = (EditText) root.findViewById(R.id.et_ss_item3trip2);
        mEtItem3Trip2.setText("00");
        mEtItem4Trip1 = (EditText) root.findViewById(R.id.et_ss_item4trip1);
        mEtItem4Trip1.setText("00");
        mEtItem4Trip2 = (EditText) root.findViewById(R.id.et_ss_item4trip2);
        mEtItem4Trip2.setText("00");
        mEtItem5Trip1 = (EditText) root.findViewById(R.id.et_ss_item5trip1);
        mEtItem5Trip1.setText("00");
        mEtItem5Trip2 = (EditText) root.findViewById(R.id.et_ss_item5trip2);
        mEtItem5Trip2.setText("00");
        mEtItem6Trip1 = (EditText) root.findViewById(R.id.et_ss_item6trip1);
        mEtItem6Trip1.setText("00");
        mEtItem6Trip2 = (EditText) root.findViewById(R.id.et_ss_item6trip2);
        mEtItem6Trip2.setText("00");
        // All twelve trip fields share one watcher. Editing any one of them recomputes the whole
        // total from every field, not just the one that changed.
        mEtItem1Trip1.addTextChangedListener(qtyChanged);
        mEtItem1Trip2.addTextChangedListener(qtyChanged);
        mEtItem2Trip1.addTextChangedListener(qtyChanged);
        mEtItem2Trip2.addTextChangedListener(qtyChanged);
        mEtItem3Trip1.addTextChangedListener(qtyChanged);
        mEtItem3Trip2.addTextChangedListener(qtyChanged);
        mEtItem4Trip1.addTextChangedListener(qtyChanged);
        mEtItem4Trip2.addTextChangedListener(qtyChanged);
        mEtItem5Trip1.addTextChangedListener(qtyChanged);
        mEtItem5Trip2.addTextChangedListener(qtyChanged);
        mEtItem6Trip1.addTextChangedListener(qtyChanged);
        mEtItem6Trip2.addTextChangedListener(qtyChanged);
        mSsBtnSave = (Button) root.findViewById(R.id.btn_ss_save);
        // Save runs validation and posts the entry. The save button is disabled while a post or an
        // error path is in flight, and re-enabled when it ends.
        mSsBtnSave.setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_ss_cancel)).setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.splsjcor));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the system back button. Other items go to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. An id with no case falls through and nothing
        // happens.
        switch (view.getId()) {
            case R.id.et_general_delivery_code:
                generalCodeSearchListDialog("DlyCd");
                break;
            case R.id.et_general_book_code:
                generalCodeSearchListDialog("BkCode");
                break;
            case R.id.et_general_broker_code:
                generalCodeSearchListDialog("BrkCd");
                break;
            case R.id.et_general_date:
                generalTrDate();
                break;
            case R.id.et_general_due_date:
                generalDueDate();
                break;
            case R.id.et_general_account_code:
                generalCodeSearchListDialog("AcCode");
                break;
            case R.id.et_general_column_row_code:
                genCrCodeSearchListDialog("CRCode");
                break;
            // Cancel leaves the form through the activity's back handling, so any entered
            // quantities are dropped.
            case R.id.btn_ss_cancel:
                getActivity().onBackPressed();
                break;
            case R.id.btn_ss_save:
                generalValidateAndSave();
                break;
            // Both reference buttons pass the account code currently in the field. The "one slash"
            // button also narrows the lookup to that account, through withAccount set to true.
            case R.id.btn_general_ref_two_slash:
                generalReferenceListDialog(mEtSsAccountCode.getText().toString(), false);
                break;
            case R.id.btn_general_ref_one_slash:
                generalReferenceListDialog(mEtSsAccountCode.getText().toString(), true);
                break;
            // Remark buttons choose between the "Remark1" and "Remark2" fields. The "slash one"
            // variants narrow the lookup by account code, and the "slash two" variants use only
            // the book.
            case R.id.btn_general_remark_one_slash_one:
                generalRemarkListDialog(mEtSsAccountCode.getText().toString(), "Remark1", true);
                break;
            case R.id.btn_general_remark_one_slash_two:
                generalRemarkListDialog(mEtSsAccountCode.getText().toString(), "Remark1", false);
                break;
            case R.id.btn_general_remark_two_slash_one:
                generalRemarkListDialog(mEtSsAccountCode.getText().toString(), "Remark2", true);
                break;
            case R.id.btn_general_remark_two_slash_two:
                generalRemarkListDialog(mEtSsAccountCode.getText().toString(), "Remark2", false);
                break;
        }
    }

    /**
     * Exposes the most recently built code search dialog. It is null until one of the search
     * dialogs has been opened once.
     */
    public MaterialDialog getGeneralCodeSearchListDialog() {
        return generalCodeSearchListDialog;
    }

    /**
     * Exposes the last reference dialog. It is null until generalReferenceListDialog has run.
     */
    public MaterialDialog getGeneralRefListDialog() {
        return generalRefListDialog;
    }

    /**
     * Exposes the last remark dialog. It is null until generalRemarkListDialog has run.
     */
    public MaterialDialog getGeneralRemSlashesListDialog() {
        return generalRemSlashesListDialog;
    }

    /**
     * Empty body: a call with a chosen reference changes nothing in this form.
     */
    public void getGeneralReferenceData(String reference) {
    }

    public void getBrokerCodeData(String brkcode, String brkname) {
    }

    public void getDeliveryCodeData(String dccd, String dcname) {
    }

    public void getColumnRowCodeData(String crcd, String crcdname) {
    }

    /**
     * Receives a chosen account and fills the account code field and its name and balance labels
     * with the values given.
     */
    public void getAccountDetailsFromDialog(String accountName, String accountCode, String accountBalance) {
        mEtSsAccountCode.setText(accountCode);
        mTvSsSelAccount.setText(accountName);
        mTvSsSelAcBal.setText(accountBalance);
    }

    public void getGeneralRemarkOneData(String remark) {
    }

    public void getGeneralRemarkTwoData(String remark) {
    }

    private void generalFormData() {
        // The "End" marker at the bottom is written right after the request is queued, not when
        // the reply arrives.
        commonClassAAM.writeToFile(getActivity(), TAG, "SpecialSPLLPGTSFormData", "Start");
        // When offline, no request is made and only a toast is shown.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            // The server address is read on every call, so a changed "ip_preference" takes effect
            // on the next request.
            String serverIp = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0");
            // The query carries company, year, book, type and username. The token travels in a
            // header, not in the URL.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + serverIp + "/MCSCAMobile/rest/cf/splbk").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("bkcd", mBookCode);
            urlBuilder.addQueryParameter("type", mType);
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();
            // Stored in the shared field, so a later dialog search replaces it, and onDestroy can
            // cancel it only while it is still the latest call.
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The check reads the shared field, so it reflects whichever call was started
                    // last rather than necessarily this one.
                    if (!codeSearchingCall.isCanceled()) {
                        enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        // On a non-2xx status, the UI is restored first, then the body is closed
                        // and an exception ends the callback.
                        if (!response.isSuccessful()) {
                            enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // The body can be read only once, so it is kept in mResponseResult for the
                        // parsing below.
                        mResponseResult = response.body().string();
                        if (mResponseResult != null) {
                            try {
                                final JSONObject jsonObj = new JSONObject(mResponseResult);
                                // A reply without a boolean "auth" throws here and lands in the
                                // outer catch, which shows the generic error.
                                final Boolean auth = jsonObj.getBoolean("auth");
                                // View updates must happen on the main thread, but OkHttp runs
                                // this callback on its own worker thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBSsForm.setVisibility(View.GONE);
                                        if (auth.equals(true)) {
                                            try {
                                                // Both arrays are required. If either key is
                                                // missing, getJSONArray throws and the inner catch
                                                // shows the generic error.
                                                JSONArray array = jsonObj.getJSONArray("array");
                                                JSONArray itemarray = jsonObj.getJSONArray("itemarray");
                                                String arrayText = null;
                                                if (array != null) {
                                                    arrayText = array.toString();
                                                }
                                                // The header array is mapped with Gson onto
                                                // AddNewEntryItems, one object per element.
                                                AddNewEntryItems[] items = new Gson().fromJson(arrayText, AddNewEntryItems[].class);
                                                // When several entries arrive, later ones overwrite
                                                // earlier values. A null or empty value leaves the
                                                // label's current text as it was.
                                                for (AddNewEntryItems item : items) {
                                                    String bookNm = item.getBkname();
                                                    if (bookNm != null && !bookNm.isEmpty()) {
                                                        mTvSsSelBkName.setText(bookNm.trim());
                                                    }
                                                    String bookBal = item.getBkclbal();
                                                    if (bookBal != null && !bookBal.isEmpty()) {
                                                        mTvSsSelBkBal.setText(bookBal.trim());
                                                    }
                                                    // The server date goes into the same label that the
                                                    // date picker fills with a weekday.
                                                    // generalValidateAndSave reads this label as the
                                                    // entry date.
                                                    String selDate = item.getTrdt();
                                                    if (selDate != null && !selDate.isEmpty()) {
                                                        mTvSsSelDate.setText(selDate);
                                                    }
                                                    String chequeNo = item.getChlno();
                                                    if (chequeNo != null && !chequeNo.isEmpty()) {
                                                        mEtSsVNo.setText(chequeNo.trim());
                                                    }
                                                    String accCode = item.getAccd();
                                                    if (accCode != null && !accCode.isEmpty()) {
                                                        mEtSsAccountCode.setText(accCode.trim());
                                                    }
                                                    String accName = item.getAcname();
                                                    if (accName != null && !accName.isEmpty()) {
                                                        mTvSsSelAccount.setText(accName.trim());
                                                    }
                                                    String acBal = item.getAcclbal();
                                                    if (acBal != null && !acBal.isEmpty()) {
                                                        mTvSsSelAcBal.setText(acBal.trim());
                                                    }
                                                    String acBalColor = item.getAcclbalcolor();
                                                    if (acBalColor != null && !acBalColor.isEmpty()) {
                                                        // Color.parseColor accepts strings such as
                                                        // "#RRGGBB". The balance is also turned bold
                                                        // whenever a colour is given.
                                                        mTvSsSelAcBal.setTextColor(Color.parseColor(acBalColor));
                                                        mTvSsSelAcBal.setTypeface(mTvSsSelAcBal.getTypeface(), Typeface.BOLD);
                                                    }
                                                }
                                                String itemArrText = null;
                                                if (itemarray != null) {
                                                    itemArrText = itemarray.toString();
                                                }
                                                // The item array gives each entry a slot number from
                                                // getI(), a code label and a rate.
                                                EntryItems[] itemsList = new Gson().fromJson(itemArrText, EntryItems[].class);
                                                // Slot numbers 1 to 6 pick the label and rate field,
                                                // and any other number is ignored. For example, an
                                                // entry with getI() of 2 and a rate of 8.0 sets the
                                                // second label and makes ourt1_item2 equal 8.0,
                                                // which the watcher and save then use.
                                                for (EntryItems item : itemsList) {
                                                    String ql = item.getQlcd();
                                                    int sNo = item.getI();
                                                    if (sNo == 1) {
                                                        mTvItem1.setText(ql);
                                                        ourt1_item1 = item.getRate();
                                                    } else if (sNo == 2) {
                                                        mTvItem2.setText(ql);
                                                        ourt1_item2 = item.getRate();
                                                    } else if (sNo == 3) {
                                                        mTvItem3.setText(ql);
                                                        ourt1_item3 = item.getRate();
                                                    } else if (sNo == 4) {
                                                        mTvItem4.setText(ql);
                                                        ourt1_item4 = item.getRate();
                                                    } else if (sNo == 5) {
                                                        mTvItem5.setText(ql);
                                                        ourt1_item5 = item.getRate();
                                                    } else if (sNo == 6) {
                                                        mTvItem6.setText(ql);
                                                        ourt1_item6 = item.getRate();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                // Parsing failures inside the runnable hide the
                                                // spinner, show the generic toast and write the
                                                // exception to the log file.
                                                mPBSsForm.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                // When "auth" is false, the server's "msg" is shown
                                                // before logging out. If "msg" is missing, the
                                                // generic error is shown instead.
                                                String message = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                mPBSsForm.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                e.printStackTrace();
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                // Catches JSON errors thrown before the runnable is posted, such
                                // as a body that is not a JSON object.
                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            // Guards a null body string and restores the form with the generic
                            // error.
                            enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "SpecialSPLLPGTSFormData", "End");
    }

    /**
     * Can be called from the network thread. It posts to the main thread to hide the form spinner,
     * re-enable save and show the message.
     */
    private void enableGeneralFormComponents(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBSsForm.setVisibility(View.GONE);
                mSsBtnSave.setEnabled(true);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a searchable list dialog for the given code field. Typing in it triggers server-side
     * searches through generalCodeSearchData.
     */
    private void generalCodeSearchListDialog(final String field) {
        generalCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(android.R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Cancel only dismisses the dialog. A request already in flight is not
                        // cancelled and still updates the dialog's views when it returns.
                        generalCodeSearchListDialog.dismiss();
                    }
                })
                .build();
        // Points the shared dialog spinner field at this dialog's spinner. The search callbacks
        // and invisibleCodeSearchingPB then act on the latest dialog.
        mPBCodeSearchingDialog = (ProgressBar) generalCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        SearchView searchView = (SearchView) generalCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        // Keeps the search field expanded and ready for typing instead of collapsing it to an
        // icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Lowercases the query before it is sent, so the server receives the same text for
                // any capitalisation the user types.
                newText = newText.toLowerCase();
                // Search on the server once at least three characters are typed
                if (newText.length() >= 3) {
                    // Every keystroke from the third character on sends a new request. Typing
                    // "abcd" sends "abc" and then "abcd", and each call replaces codeSearchingCall
                    // without cancelling the one before.
                    generalCodeSearchData(field, newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit key to SearchView's default handling.
                // Searching happens only as the text changes.
                return false;
            }
        });
        mRVDialogSearchedList = (RecyclerView) generalCodeSearchListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        // Tells RecyclerView that adapter changes do not resize the list view itself, which saves
        // layout passes.
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(manager);
        // The positive button view is fetched from the built dialog and enabled only after show().
        View positiveAction = generalCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        generalCodeSearchListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Queries the code endpoint with the field name and search text. On success it stores the
     * parsed results in searchedItemList and re-attaches the search adapter.
     */
    private void generalCodeSearchData(final String field, final String value) {
        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            String serverIp = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0");
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + serverIp + "/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("value", value);
            // Only "CRCode" lookups are limited to the current book, so only they carry the bkcd
            // parameter.
            if (field.equals("CRCode")) {
                urlBuilder.addQueryParameter("bkcd", mBookCode);
            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // The dialog spinner is shown before queuing. Each callback path hides it again on the
            // main thread.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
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
                                                JSONArray array = jsonObj.getJSONArray("array");
                                                String arrayText = null;
                                                if (array != null) {
                                                    arrayText = array.toString();
                                                }
                                                CodeSearchingDialogItems[] items = new Gson().fromJson(arrayText, CodeSearchingDialogItems[].class);
                                                // Arrays.asList gives a fixed-size view, so the
                                                // result is copied into an ArrayList that can later
                                                // be changed.
                                                searchedItemList = new ArrayList<>(Arrays.asList(items));
                                                mRVDialogSearchedList.setAdapter(generalSearchCodeDialogAdapter);
                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                            }
                                        } else {
                                            try {
                                                String message = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                e.printStackTrace();
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // The "End" entry is written as soon as the call is queued, before any reply has arrived.
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    /**
     * Can be called from the network thread. It hides the spinner of whichever dialog was built
     * last and shows the message.
     */
    private void invisibleCodeSearchingPB(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBCodeSearchingDialog.setVisibility(View.GONE);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens a search dialog for column or row codes. Unlike generalCodeSearchListDialog, it loads
     * the full list once when it opens and then filters it locally as the user types.
     */
    private void genCrCodeSearchListDialog(final String field) {
        generalCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        generalCodeSearchListDialog.dismiss();
                    }
                })
                .build();
        mPBCodeSearchingDialog = (ProgressBar) generalCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        SearchView searchView = (SearchView) generalCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens on the device, and any length of query, including an empty
                // one, is matched.
                newText = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> newItems = new ArrayList<>();
                for (int i = 0; searchedItemList != null && i < searchedItemList.size(); i++) {
                    // Name and code are joined before matching, so a query can span both. For
                    // example, name "Cash" and code "C01" give "cashc01", which matches "hc0" as
                    // well as "cash" or "c01".
                    final String accountName = searchedItemList.get(i).name.toLowerCase();
                    final String accountCode = searchedItemList.get(i).code.toLowerCase();
                    final String data = accountName + accountCode;
                    if (data.contains(newText)) {
                        newItems.add(searchedItemList.get(i));
                    }
                }
                // A fresh layout manager and the adapter are set again on each keystroke, followed
                // by a full data-changed notification.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRVDialogSearchedList.setAdapter(generalSearchCodeDialogAdapter);
                generalSearchCodeDialogAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        mRVDialogSearchedList = (RecyclerView) generalCodeSearchListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(manager);
        // An empty search value asks the server for the whole list. The request goes out before
        // the dialog is shown, and its spinner is visible once the dialog opens.
        genCrCodeSearchData(field, "");
        View positiveAction = generalCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        generalCodeSearchListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Does the same request and parsing as generalCodeSearchData. Because only "CRCode" is passed
     * here, the book code is always added.
     */
    private void genCrCodeSearchData(final String field, final String value) {
        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            String serverIp = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0");
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + serverIp + "/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("value", value);
            if (field.equals("CRCode")) {
                urlBuilder.addQueryParameter("bkcd", mBookCode);
            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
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
                                                JSONArray array = jsonObj.getJSONArray("array");
                                                String arrayText = null;
                                                if (array != null) {
                                                    arrayText = array.toString();
                                                }
                                                CodeSearchingDialogItems[] items = new Gson().fromJson(arrayText, CodeSearchingDialogItems[].class);
                                                // Replaces the list that the dialog's local filter
                                                // reads.
                                                searchedItemList = new ArrayList<>(Arrays.asList(items));
                                                mRVDialogSearchedList.setAdapter(generalSearchCodeDialogAdapter);
                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                            }
                                        } else {
                                            try {
                                                String message = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                e.printStackTrace();
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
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
     * Opens a date picker for the transaction date and keeps the pick only if it falls inside the
     * company year. The two branches differ only in the date the picker starts on.
     */
    private void generalTrDate() {
        // A zero year means no date has been chosen yet, so the picker starts on today. Otherwise
        // it reopens on the last pick.
        if (mYearValue == 0) {
            DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // Accept only dates within the company's financial year (April to March)
                    String postYear = mCompanyYear;
                    // For company year Y, this gives a range from 01/04/(Y-1) to 31/03/Y. A "coyr"
                    // that is not numeric makes parseInt throw.
                    String prevYear = Integer.parseInt(postYear) - 1 + "";
                    String startDate = "01/04/" + prevYear;
                    String endDate = "31/03/" + Integer.parseInt(postYear);
                    // The pick is remembered even when it falls outside the range, so the next
                    // opening starts on it.
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;
                    String day = "";
                    // Pads to two digits so the text matches dd/MM/yyyy. For example, day 7
                    // becomes "07".
                    if (dayOfMonth < 10) {
                        day += "0" + dayOfMonth;
                    } else {
                        day += "" + dayOfMonth;
                    }
                    String month = "";
                    // The picker's month is zero-based. Month index 8 becomes "09", and index 11
                    // becomes "12".
                    int monthNumber = monthOfYear + 1;
                    if (monthNumber < 10) {
                        month += "0" + monthNumber;
                    } else {
                        month += monthNumber;
                    }
                    // For example, day 5, month index 8 and year Y give "05/09/Y".
                    String selDate = day + "/" + month + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date sDate = sdf.parse(selDate);
                        Date eDate = sdf.parse(endDate);
                        Date stDate = sdf.parse(startDate);
                        // Both ends of the range are inclusive: 01/04 of the earlier year and
                        // 31/03 of Y are both accepted.
                        if (!sDate.after(eDate) && !sDate.before(stDate)) {
                            mEtSsDate.setText(selDate);
                            Date dateFor = new Date();
                            try {
                                dateFor = sdf.parse(selDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Date.toString begins with the three-letter weekday, so the first
                            // three characters, such as "Mon", are shown as the selected day.
                            String mVal = dateFor.toString();
                            if (mVal.length() > 3) {
                                mVal = mVal.substring(0, 3);
                            }
                            mTvSsSelDate.setText(mVal);
                        } else {
                            // A date outside the range clears the date field, and the selected-day
                            // label keeps its previous text.
                            mEtSsDate.getText().clear();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Parses the field text again into a local variable. A parse failure is only
                    // printed.
                    SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = null;
                    try {
                        if (mEtSsDate.getText().toString() != null) {
                            date = fmt.parse(mEtSsDate.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            // The picker is shown through the activity's platform fragment manager, not the
            // support one.
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } else {
            // Reopens the picker on the last chosen date. The handling after a pick is the same as
            // in the first branch.
            DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String postYear = mCompanyYear;
                    String prevYear = Integer.parseInt(postYear) - 1 + "";
                    String startDate = "01/04/" + prevYear;
                    String endDate = "31/03/" + Integer.parseInt(postYear);
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;
                    String day = "";
                    if (dayOfMonth < 10) {
                        day += "0" + dayOfMonth;
                    } else {
                        day += "" + dayOfMonth;
                    }
                    String month = "";
                    int monthNumber = monthOfYear + 1;
                    if (monthNumber < 10) {
                        month += "0" + monthNumber;
                    } else {
                        month += monthNumber;
                    }
                    String selDate = day + "/" + month + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date sDate = sdf.parse(selDate);
                        Date eDate = sdf.parse(endDate);
                        Date stDate = sdf.parse(startDate);
                        if (!sDate.after(eDate) && !sDate.before(stDate)) {
                            mEtSsDate.setText(selDate);
                            Date dateFor = new Date();
                            try {
                                dateFor = sdf.parse(selDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String mVal = dateFor.toString();
                            if (mVal.length() > 3) {
                                mVal = mVal.substring(0, 3);
                            }
                            mTvSsSelDate.setText(mVal);
                        } else {
                            mEtSsDate.getText().clear();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = null;
                    try {
                        if (mEtSsDate.getText().toString() != null) {
                            date = fmt.parse(mEtSsDate.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, mYearValue, mMonth, mDay);
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    // Recomputes the total amount from every item's trip quantities and rate
    private TextWatcher qtyChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            double mItem1Trip1, mItem1Trip2, mItem2Trip1, mItem2Trip2, mItem3Trip1, mItem3Trip2, mItem4Trip1, mItem4Trip2, mItem5Trip1, mItem5Trip2, mItem6Trip1, mItem6Trip2, totalAmount;
            // A blank field is written back as "0.0" and selected so the next keystroke replaces
            // it. That setText calls this watcher again, and the second pass finds text and
            // computes normally.
            if (!mEtItem1Trip1.getText().toString().trim().equals("")) {
                // Each trip contributes its quantity times its item's rate. Until the form-load
                // reply sets the rates, they are 0, so every trip adds nothing.
                mItem1Trip1 = parseQty(mEtItem1Trip1.getText().toString()) * ourt1_item1;
            } else {
                mItem1Trip1 = 0;
                mEtItem1Trip1.setText("0.0");
                mEtItem1Trip1.selectAll();
            }
            if (!mEtItem1Trip2.getText().toString().trim().equals("")) {
                mItem1Trip2 = parseQty(mEtItem1Trip2.getText().toString()) * ourt1_item1;
            } else {
                mItem1Trip2 = 0;
                mEtItem1Trip2.setText("0.0");
                mEtItem1Trip2.selectAll();
            }
            if (!mEtItem2Trip1.getText().toString().trim().equals("")) {
                mItem2Trip1 = parseQty(mEtItem2Trip1.getText().toString()) * ourt1_item2;
            } else {
                mItem2Trip1 = 0;
                mEtItem2Trip1.setText("0.0");
                mEtItem2Trip1.selectAll();
            }
            if (!mEtItem2Trip2.getText().toString().trim().equals("")) {
                mItem2Trip2 = parseQty(mEtItem2Trip2.getText().toString()) * ourt1_item2;
            } else {
                mItem2Trip2 = 0;
                mEtItem2Trip2.setText("0.0");
                mEtItem2Trip2.selectAll();
            }
            if (!mEtItem3Trip1.getText().toString().trim().equals("")) {
                mItem3Trip1 = parseQty(mEtItem3Trip1.getText().toString()) * ourt1_item3;
            } else {
                mItem3Trip1 = 0;
                mEtItem3Trip1.setText("0.0");
                mEtItem3Trip1.selectAll();
            }
            if (!mEtItem3Trip2.getText().toString().trim().equals("")) {
                mItem3Trip2 = parseQty(mEtItem3Trip2.getText().toString()) * ourt1_item3;
            } else {
                mItem3Trip2 = 0;
                mEtItem3Trip2.setText("0.0");
                mEtItem3Trip2.selectAll();
            }
            if (!mEtItem4Trip1.getText().toString().trim().equals("")) {
                mItem4Trip1 = parseQty(mEtItem4Trip1.getText().toString()) * ourt1_item4;
            } else {
                mItem4Trip1 = 0;
                mEtItem4Trip1.setText("0.0");
                mEtItem4Trip1.selectAll();
            }
            if (!mEtItem4Trip2.getText().toString().trim().equals("")) {
                mItem4Trip2 = parseQty(mEtItem4Trip2.getText().toString()) * ourt1_item4;
            } else {
                mItem4Trip2 = 0;
                mEtItem4Trip2.setText("0.0");
                mEtItem4Trip2.selectAll();
            }
            if (!mEtItem5Trip1.getText().toString().trim().equals("")) {
                mItem5Trip1 = parseQty(mEtItem5Trip1.getText().toString()) * ourt1_item5;
            } else {
                mItem5Trip1 = 0;
                mEtItem5Trip1.setText("0.0");
                mEtItem5Trip1.selectAll();
            }
            if (!mEtItem5Trip2.getText().toString().trim().equals("")) {
                mItem5Trip2 = parseQty(mEtItem5Trip2.getText().toString()) * ourt1_item5;
            } else {
                mItem5Trip2 = 0;
                mEtItem5Trip2.setText("0.0");
                mEtItem5Trip2.selectAll();
            }
            if (!mEtItem6Trip1.getText().toString().trim().equals("")) {
                mItem6Trip1 = parseQty(mEtItem6Trip1.getText().toString()) * ourt1_item6;
            } else {
                mItem6Trip1 = 0;
                mEtItem6Trip1.setText("0.0");
                mEtItem6Trip1.selectAll();
            }
            if (!mEtItem6Trip2.getText().toString().trim().equals("")) {
                mItem6Trip2 = parseQty(mEtItem6Trip2.getText().toString()) * ourt1_item6;
            } else {
                mItem6Trip2 = 0;
                mEtItem6Trip2.setText("0.0");
                mEtItem6Trip2.selectAll();
            }
            // For example, item 1 at a rate of 12.5 with trips of 4 and 2, and all other fields at
            // 0, gives 50.0 + 25.0 = 75.0.
            totalAmount = mItem1Trip1 + mItem1Trip2 + mItem2Trip1 + mItem2Trip2 + mItem3Trip1 + mItem3Trip2 + mItem4Trip1 + mItem4Trip2 + mItem5Trip1 + mItem5Trip2 + mItem6Trip1 + mItem6Trip2;
            // The amount field has no watcher, so writing the total here does not start another
            // recompute.
            mEtSsAmount.setText(String.valueOf(totalAmount));
        }
    };

    /**
     * Opens a date picker for a due date and records the pick in the due-date fields. The two
     * branches differ only in the starting date.
     */
    private void generalDueDate() {
        // A zero due year means no earlier pick, so the picker starts on today. Otherwise it
        // starts on the last due date.
        if (mDueYearValue == 0) {
            DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // The month is stored zero-based so it can be passed straight back to the
                    // picker when it is reopened.
                    mDueDay = dayOfMonth;
                    mDueMonth = monthOfYear;
                    mDueYearValue = year;
                    String day = "";
                    if (dayOfMonth < 10) {
                        day += "0" + dayOfMonth;
                    } else {
                        day += "" + dayOfMonth;
                    }
                    String month = "";
                    int monthNumber = monthOfYear + 1;
                    if (monthNumber < 10) {
                        month += "0" + monthNumber;
                    } else {
                        month += monthNumber;
                    }
                    // Uses the same two-digit dd/MM/yyyy formatting as the transaction date.
                    String selDate = day + "/" + month + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = new Date();
                    try {
                        date = sdf.parse(selDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The three-letter weekday is worked out into a local variable.
                    String mVal = date.toString();
                    if (mVal.length() > 3) {
                        mVal = mVal.substring(0, 3);
                    }

                    SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                    // Parses the transaction date field into a local variable. A parse failure is
                    // only printed.
                    Date date1 = null;
                    try {
                        if (mEtSsDate.getText().toString() != null) {
                            date1 = fmt.parse(mEtSsDate.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } else {
            DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    mDueDay = dayOfMonth;
                    mDueMonth = monthOfYear;
                    mDueYearValue = year;
                    String day = "";
                    if (dayOfMonth < 10) {
                        day += "0" + dayOfMonth;
                    } else {
                        day += "" + dayOfMonth;
                    }
                    String month = "";
                    int monthNumber = monthOfYear + 1;
                    if (monthNumber < 10) {
                        month += "0" + monthNumber;
                    } else {
                        month += monthNumber;
                    }
                    String selDate = day + "/" + month + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = new Date();
                    try {
                        date = sdf.parse(selDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String mVal = date.toString();
                    if (mVal.length() > 3) {
                        mVal = mVal.substring(0, 3);
                    }

                    SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                    Date date1 = null;
                    try {
                        if (mEtSsDate.getText().toString() != null) {
                            date1 = fmt.parse(mEtSsDate.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mDueYearValue, mDueMonth, mDueDay);
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * Builds the reference dialog, starts loading references for the book, and optionally for the
     * account, then shows it.
     */
    private void generalReferenceListDialog(final String accountCode, final Boolean withAccount) {
        generalRefListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_reference_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        generalRefListDialog.dismiss();
                    }
                })
                .build();
        mPBCodeSearchingDialog = (ProgressBar) generalRefListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        SearchView searchView = (SearchView) generalRefListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Matches the lowercased query against each reference's text as a substring, on
                // the device.
                newText = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> newItems = new ArrayList<>();
                for (int i = 0; referenceList != null && i < referenceList.size(); i++) {
                    final String data = referenceList.get(i).ref.toLowerCase();
                    if (data.contains(newText)) {
                        newItems.add(referenceList.get(i));
                    }
                }
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                referenceDialogAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        mRVDialogSearchedList = (RecyclerView) generalRefListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(manager);
        // The request is queued before the dialog is shown, so the spinner is already running when
        // it appears.
        generalReferenceListData(accountCode, mBookCode, withAccount);
        View positiveAction = generalRefListDialog.getActionButton(DialogAction.POSITIVE);
        generalRefListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Fetches references for the book. The account code is added only when withAccount is true and
     * the code is not null.
     */
    private void generalReferenceListData(String accountCode, String bookCode, Boolean withAccount) {
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            String serverIp = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0");
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + serverIp + "/MCSCAMobile/rest/help/ref").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            // The book code is sent on both branches. Only the account filter depends on
            // withAccount.
            if (withAccount) {
                if (accountCode != null) {
                    urlBuilder.addQueryParameter("accd", accountCode);
                }
                urlBuilder.addQueryParameter("bkcd", bookCode);
            } else {
                urlBuilder.addQueryParameter("bkcd", bookCode);
            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // Shows the dialog spinner, which the callbacks later hide on the main thread.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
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
                                                JSONArray array = jsonObj.getJSONArray("array");
                                                String arrayText = null;
                                                if (array != null) {
                                                    arrayText = array.toString();
                                                }
                                                CodeSearchingDialogItems[] items = new Gson().fromJson(arrayText, CodeSearchingDialogItems[].class);
                                                // Copied into a resizable list, which the dialog's
                                                // filter then reads.
                                                referenceList = new ArrayList<>(Arrays.asList(items));


                                                // An empty list only shows a "no data" toast, and
                                                // the adapter is not attached.
                                                if (referenceList.size() == 0) {
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                                                }

                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                String message = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                e.printStackTrace();
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });


                            } catch (Exception e) {
                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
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
     * Builds the remark dialog for "Remark1" or "Remark2", loads the matching remarks, and shows
     * it.
     */
    private void generalRemarkListDialog(final String accountCode, final String field, final Boolean withAccount) {
        generalRemSlashesListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_remark_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        generalRemSlashesListDialog.dismiss();
                    }
                })
                .build();
        mPBCodeSearchingDialog = (ProgressBar) generalRemSlashesListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        SearchView searchView = (SearchView) generalRemSlashesListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                newText = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> newItems = new ArrayList<>();
                for (int i = 0; remarkList != null && i < remarkList.size(); i++) {
                    // Matches the lowercased query against each remark's text as a substring.
                    final String data = remarkList.get(i).remark.toLowerCase();
                    if (data.contains(newText)) {
                        newItems.add(remarkList.get(i));
                    }
                }
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                remarkDialogAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        mRVDialogSearchedList = (RecyclerView) generalRemSlashesListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(manager);
        // Loads the remarks for the book, and for the account when withAccount is true.
        generalRemarkListData(accountCode, mBookCode, field, withAccount);
        View positiveAction = generalRemSlashesListDialog.getActionButton(DialogAction.POSITIVE);
        generalRemSlashesListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Requests remarks for the given remark field with the fixed type "A". The account filter
     * follows the same rule as the reference lookup.
     */
    private void generalRemarkListData(String accountCode, String bookCode, String field, Boolean withAccount) {
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            String serverIp = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0");
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + serverIp + "/MCSCAMobile/rest/help/rem").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            if (withAccount) {
                if (accountCode != null) {
                    urlBuilder.addQueryParameter("accd", accountCode);
                }
                urlBuilder.addQueryParameter("bkcd", bookCode);
            } else {
                urlBuilder.addQueryParameter("bkcd", bookCode);
            }
            // The field name, "Remark1" or "Remark2", tells the server which remark column to
            // return.
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("type", "A");
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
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
                                                JSONArray array = jsonObj.getJSONArray("array");
                                                String arrayText = null;
                                                if (array != null) {
                                                    arrayText = array.toString();
                                                }
                                                CodeSearchingDialogItems[] items = new Gson().fromJson(arrayText, CodeSearchingDialogItems[].class);
                                                // Replaces the list the remark filter reads.
                                                remarkList = new ArrayList<>(Arrays.asList(items));


                                                // As with references, an empty result gives a toast
                                                // and leaves the list without an adapter.
                                                if (remarkList.size() == 0) {
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                                                }

                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                String message = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                e.printStackTrace();
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });


                            } catch (Exception e) {
                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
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
     * Checks that book, date, voucher, account and amount are filled in, then posts the header and
     * the non-zero item trips to the insert endpoint.
     */
    private void generalValidateAndSave() {
        String bkCode = mEtSsBookCode.getText().toString().trim();
        // The date is taken from the selected-day label, which holds either the server's date or
        // the picker's weekday.
        String selSelDate = mTvSsSelDate.getText().toString().trim();
        String selVNo = mEtSsVNo.getText().toString().trim();
        String selAccCode = mEtSsAccountCode.getText().toString().trim();
        String amount = mEtSsAmount.getText().toString().trim();
        Boolean valid;
        valid = true;
        // Each failed field sets its own error, and all fields are checked before any request, so
        // every problem is shown at once.
        if (bkCode.isEmpty() || bkCode.equals("")) {
            valid = false;
            mTilSsBookCode.setErrorEnabled(true);
            mTilSsBookCode.setError(getActivity().getResources().getString(R.string.select_book));
        } else {
            mTilSsBookCode.setErrorEnabled(false);
        }

        // The date has no input layout, so an empty date blocks the save without showing an error
        // message.
        if (selSelDate.isEmpty() || selSelDate.equals("")) {
            valid = false;
        }
        if (selVNo.isEmpty() || selVNo.equals("")) {
            valid = false;
            mTilSsVoucherNo.setErrorEnabled(true);
            mTilSsVoucherNo.setError(getActivity().getResources().getString(R.string.select_voucher_no));
        } else {
            mTilSsVoucherNo.setErrorEnabled(false);
        }
        if (selAccCode.isEmpty() || selAccCode.equals("")) {
            valid = false;
            mTilSsAccountCode.setErrorEnabled(true);
            mTilSsAccountCode.setError(getActivity().getResources().getString(R.string.select_accd));
        } else {
            mTilSsAccountCode.setErrorEnabled(false);
        }
        if (amount.isEmpty() || amount.equals("")) {
            valid = false;
            mTilSsAmount.setErrorEnabled(true);
            mTilSsAmount.setError(getActivity().getResources().getString(R.string.enter_amount));
        } else {
            mTilSsAmount.setErrorEnabled(false);
        }


        // Clears the errors once more before sending, so none stay visible while the request runs.
        if (valid) {
            mTilSsBookCode.setErrorEnabled(false);
            mTilSsVoucherNo.setErrorEnabled(false);
            mTilSsAccountCode.setErrorEnabled(false);
            mTilSsAmount.setErrorEnabled(false);

            if (DetectConnection.checkInternetConnection(getActivity())) {
                OkHttpClient client = new OkHttpClient();
                String serverIp = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0");
                // Only company, year and username go in the URL. The entry itself goes in the JSON
                // body.
                HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + serverIp + "/MCSCAMobile/rest/ins/splbook").newBuilder();
                urlBuilder.addQueryParameter("comcd", mCompanyCode);
                urlBuilder.addQueryParameter("coyr", mCompanyYear);
                urlBuilder.addQueryParameter("username", mLogedinUsername);
                String url = urlBuilder.build().toString();
                JSONObject jsonInsertBookObj = new JSONObject();
                try {
                    JSONObject mInserBkData = new JSONObject();
                    String mBkBook = mEtSsBookCode.getText().toString();
                    String mBkDate = mTvSsSelDate.getText().toString().trim();
                    String mBkVNo = mEtSsVNo.getText().toString();
                    String mBkAcc = mEtSsAccountCode.getText().toString();
                    String mBkAmount = mEtSsAmount.getText().toString();
                    JSONObject book_data = new JSONObject();
                    // Fixed type tag for this entry kind, sent with the header fields.
                    book_data.put("type", "SPLSJCOR");
                    book_data.put("BkCode", mBkBook);
                    // Sends the label text as shown, trimmed.
                    book_data.put("Date", mBkDate);
                    book_data.put("VNo", mBkVNo);
                    book_data.put("AcCode", mBkAcc);
                    book_data.put("Amount", mBkAmount);

                    // Only trips with a non-zero quantity are sent
                    JSONArray itemArray = new JSONArray();
                    // Each trip becomes its own item. "Ref" is 1 for the first trip and 2 for the
                    // second, and items keep the order item 1 to 6, trip 1 then trip 2.
                    if (parseQty(mEtItem1Trip1.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem1.getText());
                        mItem1.put("unit1", mEtItem1Trip1.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item1));
                        mItem1.put("Ref", 1);
                        // The amount is recomputed from the field text times the rate. For
                        // example, a quantity of "3" at rate 10.0 gives "Amount" "30.0" and "Rate"
                        // "10.0".
                        double totalFinalItem1 = Double.parseDouble(mEtItem1Trip1.getText().toString()) * ourt1_item1;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }
                    // The second trip of the same item is sent with the same code and rate and
                    // "Ref" 2.
                    if (parseQty(mEtItem1Trip2.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem1.getText());
                        mItem1.put("unit1", mEtItem1Trip2.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item1));
                        mItem1.put("Ref", 2);
                        double totalFinalItem1 = Double.parseDouble(mEtItem1Trip2.getText().toString()) * ourt1_item1;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }
                    // Item 2's trips use the second label and ourt1_item2, following the same
                    // pattern as item 1.
                    if (parseQty(mEtItem2Trip1.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem2.getText());
                        mItem1.put("unit1", mEtItem2Trip1.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item2));
                        mItem1.put("Ref", 1);
                        double totalFinalItem1 = Double.parseDouble(mEtItem2Trip1.getText().toString()) * ourt1_item2;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }
                    if (parseQty(mEtItem2Trip2.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem2.getText());
                        mItem1.put("unit1", mEtItem2Trip2.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item2));
                        mItem1.put("Ref", 2);
                        double totalFinalItem1 = Double.parseDouble(mEtItem2Trip2.getText().toString()) * ourt1_item2;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }
                    // Item 3's trips use ourt1_item3.
                    if (parseQty(mEtItem3Trip1.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem3.getText());
                        mItem1.put("unit1", mEtItem3Trip1.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item3));
                        mItem1.put("Ref", 1);
                        double totalFinalItem1 = Double.parseDouble(mEtItem3Trip1.getText().toString()) * ourt1_item3;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }
                    if (parseQty(mEtItem3Trip2.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem3.getText());
                        mItem1.put("unit1", mEtItem3Trip2.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item3));
                        mItem1.put("Ref", 2);
                        double totalFinalItem1 = Double.parseDouble(mEtItem3Trip2.getText().toString()) * ourt1_item3;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }
                    // Item 4's trips use ourt1_item4.
                    if (parseQty(mEtItem4Trip1.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem4.getText());
                        mItem1.put("unit1", mEtItem4Trip1.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item4));
                        mItem1.put("Ref", 1);
                        double totalFinalItem1 = Double.parseDouble(mEtItem4Trip1.getText().toString()) * ourt1_item4;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }
                    if (parseQty(mEtItem4Trip2.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem4.getText());
                        mItem1.put("unit1", mEtItem4Trip2.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item4));
                        mItem1.put("Ref", 2);
                        double totalFinalItem1 = Double.parseDouble(mEtItem4Trip2.getText().toString()) * ourt1_item4;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }
                    // Item 5's trips use ourt1_item5.
                    if (parseQty(mEtItem5Trip1.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem5.getText());
                        mItem1.put("unit1", mEtItem5Trip1.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item5));
                        mItem1.put("Ref", 1);
                        double totalFinalItem1 = Double.parseDouble(mEtItem5Trip1.getText().toString()) * ourt1_item5;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }
                    if (parseQty(mEtItem5Trip2.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem5.getText());
                        mItem1.put("unit1", mEtItem5Trip2.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item5));
                        mItem1.put("Ref", 2);
                        double totalFinalItem1 = Double.parseDouble(mEtItem5Trip2.getText().toString()) * ourt1_item5;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }

                    // Item 6's trips use ourt1_item6, which completes the six slots filled from
                    // the server's item array.
                    if (parseQty(mEtItem6Trip1.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem6.getText());
                        mItem1.put("unit1", mEtItem6Trip1.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item6));
                        mItem1.put("Ref", 1);
                        double totalFinalItem1 = Double.parseDouble(mEtItem6Trip1.getText().toString()) * ourt1_item6;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }

                    if (parseQty(mEtItem6Trip2.getText().toString().trim()) != 0) {
                        JSONObject mItem1 = new JSONObject();
                        mItem1.put("ItemCode", mTvItem6.getText());
                        mItem1.put("unit1", mEtItem6Trip2.getText().toString());
                        mItem1.put("Rate", String.valueOf(ourt1_item6));
                        mItem1.put("Ref", 2);
                        double totalFinalItem1 = Double.parseDouble(mEtItem6Trip2.getText().toString()) * ourt1_item6;
                        mItem1.put("Amount", String.valueOf(totalFinalItem1));
                        itemArray.put(mItem1);

                    }


                    // The final body is {"insdata": {"book_data": {...}, "item_data": [...]}}. An
                    // entry with no non-zero trips sends an empty item_data array.
                    mInserBkData.put("book_data", book_data);
                    mInserBkData.put("item_data", itemArray);
                    jsonInsertBookObj.put("insdata", mInserBkData);
                    // Logs the whole outgoing body to logcat.
                    Log.i("jsonInsertBookObj", jsonInsertBookObj.toString());

                } catch (JSONException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    });
                    commonClassAAM.writeToFile(getActivity(), TAG, "userRegistration", e);
                    e.printStackTrace();
                }
                // Save is disabled while the post is in flight, so it cannot be pressed again
                // until a reply or error path enables it.
                mPBSsForm.setVisibility(View.VISIBLE);
                mSsBtnSave.setEnabled(false);
                Request request = new Request.Builder()
                        .url(url)
                        .header("token", mHeaderToken)
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonInsertBookObj.toString()))
                        .build();
                // This call is not stored in codeSearchingCall, so onDestroy's cancel does not
                // reach it. Its callbacks check getActivity() for null instead.
                final Call bookInsertCall = client.newCall(request);
                bookInsertCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Skips the UI update when the fragment is no longer attached to an
                        // activity.
                        if (!bookInsertCall.isCanceled() && getActivity() != null) {
                            enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // When the fragment has been detached, the body is closed without being
                        // read and the reply is ignored.
                        if (getActivity() == null) { response.body().close(); return; }
                        if (!bookInsertCall.isCanceled()) {
                            if (!response.isSuccessful()) {
                                enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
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
                                            // Any parsed reply re-enables save before "auth" is
                                            // checked.
                                            mPBSsForm.setVisibility(View.GONE);
                                            mSsBtnSave.setEnabled(true);
                                            if (auth.equals(true)) {
                                                try {
                                                    // A missing "ins" flag throws and falls to the
                                                    // generic error toast.
                                                    Boolean ins = jsonObj.getBoolean("ins");
                                                    if (ins.equals(true)) {
                                                        // After a successful insert, the form is reset and
                                                        // then reloaded from the server, which shows the
                                                        // progress bar's work again through generalFormData.
                                                        clearFormData();
                                                        generalFormData();
                                                    } else {
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookNotInserted), Toast.LENGTH_SHORT).show();
                                                    }
                                                    // The server message is toasted after either outcome
                                                    // of "ins". If "msg" is missing, the catch below
                                                    // shows the generic error.
                                                    String message = jsonObj.getString("msg");
                                                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    mPBSsForm.setVisibility(View.GONE);
                                                    mSsBtnSave.setEnabled(true);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    String message = jsonObj.getString("msg");
                                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    mPBSsForm.setVisibility(View.GONE);
                                                    mSsBtnSave.setEnabled(true);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                    e.printStackTrace();
                                                }
                                                ((AddEntriesActivity) getActivity()).logoutMethod();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Covers a body that is not JSON or has no "auth" flag. The
                                    // form is restored with the generic error.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                    enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                                }
                            } else {
                                enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resets the labels to their placeholder strings and empties the entry fields. The book code
     * field is kept, and the item rates stay as they are until the reload replaces them.
     */
    private void clearFormData() {
        mTvSsSelBkName.setText(getActivity().getResources().getText(R.string.selected_book));
        mTvSsSelBkBal.setText(getActivity().getResources().getText(R.string.account_bal));
        mTvSsSelDate.setText(getActivity().getResources().getText(R.string.selected_day));
        mEtSsVNo.getText().clear();
        mEtSsAccountCode.getText().clear();
        mTvSsSelAccount.setText(getActivity().getResources().getText(R.string.selected_account));
        mTvSsSelAcBal.setText(getActivity().getResources().getText(R.string.account_bal));
        // Clearing a trip field fires qtyChanged, which writes it back as "0.0". So after this
        // method each trip shows "0.0" rather than being empty.
        mEtItem1Trip1.getText().clear();
        mEtItem1Trip2.getText().clear();
        mEtItem2Trip1.getText().clear();
        mEtItem2Trip2.getText().clear();
        mEtItem3Trip1.getText().clear();
        mEtItem3Trip2.getText().clear();
        mEtItem4Trip1.getText().clear();
        mEtItem4Trip2.getText().clear();
        mEtItem5Trip1.getText().clear();
        mEtItem5Trip2.getText().clear();
        mEtItem6Trip1.getText().clear();
        mEtItem6Trip2.getText().clear();
        // Cleared last, after the trip clears have recomputed the total, so the amount field ends
        // up empty.
        mEtSsAmount.getText().clear();
    }

    @Override
    public void onDestroy() {
        // Cancels only the call held in codeSearchingCall, which is the most recently started load
        // or search. Its callbacks then skip their UI work through the isCanceled check.
        super.onDestroy();
        if (codeSearchingCall != null) {
            codeSearchingCall.cancel();
        }
    }
}
