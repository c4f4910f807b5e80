/*
 * Runs a single-entry accounting form for one book. The view is built in onCreateView, and the
 * book's defaults are fetched from a server whose host is read from shared preferences. Code
 * fields open searchable dialogs. Book, account, delivery and broker codes are queried on the
 * server as the user types. Column/row codes, references and remarks are loaded once and filtered
 * on the device. The adapters are handed this fragment, and its public methods write a chosen name
 * and code back into the form. Transaction date, due date and due days are kept consistent by two
 * date pickers and a TextWatcher on the days field. Saving validates five required fields, posts
 * the entry as nested JSON, and on success clears the form and reloads the defaults. Every request
 * is an asynchronous OkHttp call whose handlers switch to the UI thread before touching views. A
 * reply with auth false makes the host AddEntriesActivity log out.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.altelin.mcs.nil.adapters.GeneralFormRefCodeDialogAdapter;
import com.altelin.mcs.nil.adapters.GeneralFormRemarkDialogAdapter;
import com.altelin.mcs.nil.adapters.GeneralSearchCodeDialogAdapter;
import com.altelin.mcs.nil.entities.AddNewEntryItems;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;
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
 * Implements View.OnClickListener itself, so the single onClick switch routes taps from every
 * field and button registered in onCreateView.
 */
public class GeneralFormFragment extends Fragment implements View.OnClickListener{

    /**
     * Passed as the class label to every CommonClassAAM.writeToFile call made here, so log lines
     * from this form can be told apart.
     */
    private String TAG = "GeneralFormFragment";

    private CommonClassAAM commonClassAAM;

    /**
     * Session values set in onCreate: company code and year, the token sent as the "token" header,
     * the user name sent as a query parameter, and the book code. mResponseResult is overwritten
     * by several network callbacks with the raw reply body they are handling, so it only ever
     * holds whichever reply was read last.
     */
    private String mCompanyCode, mCompanyYear, mHeaderToken, mLogedinUsername,
            mBookCode, mResponseResult;
    /**
     * Inputs of the form. Book, date, account, delivery, broker, column/row and due-date fields
     * get click listeners that open a dialog or a date picker. Voucher number, reference, due
     * days, remarks and amount get no click listener here.
     */
    private EditText mEtGeneralBookCode, mEtGeneralDate, mEtGeneralVNo, mEtGeneralAccountCode,
            mEtGeneralDeliveryCode, mEtGeneralBrkCode, mEtGeneralReference, mEtGeneralDueDays,
            mEtGeneralDueDate, mEtGeneralColumnRowCode, mEtGeneralRemarkOne, mEtGeneralRemarkTwo,
            mEtGeneralAmount;
    /**
     * Labels beside the inputs that show the chosen item's name, its balance, or the weekday
     * abbreviation of a date. clearFormData puts their placeholder strings back.
     */
    private TextView mTvGeneralSelBkName, mTvGeneralSelBkBal, mTvGeneralSelDate,
            mTvGeneralSelAccount, mTvGeneralSelAcBal, mTvGeneralSelDlyName,
            mTvGeneralSelBrkName, mTvGeneralSelCrName, mTvGeneralSelDueDayDate;
    /**
     * Wrappers that show the validation errors for the five fields generalValidateAndSave
     * requires. The date wrapper also shows the error for a transaction date outside the company
     * year.
     */
    private TextInputLayout mTilGeneralBookCode, mTilGeneralDate, mTilGeneralAccountCode, mTilGeneralVoucherNo,
            mTilGeneralAmount;
    /**
     * mPBCodeSearchingDialog is re-bound to the progress bar of whichever dialog was built last.
     * mPBGeneralForm covers the whole form during the defaults load and during a save.
     */
    private ProgressBar mPBCodeSearchingDialog, mPBGeneralForm;
    /**
     * Points at the list view of the most recently built dialog. Every network result and every
     * local filter draws into this view, whichever dialog started it.
     */
    private RecyclerView mRVDialogSearchedList;
    private Button mGeneralBtnSave;
    /**
     * Last chosen transaction and due dates, held as day, zero-based month and year, so the
     * pickers reopen on them. A year of 0, the initial value, makes the matching picker open on
     * today instead.
     */
    private int mYearValue, mMonth, mDay, mDueYearValue, mDueMonth, mDueDay;
    /**
     * Dialogs kept so their cancel callbacks and the public getters can reach them. The
     * server-searched code dialog and the column/row dialog both assign
     * generalCodeSearchListDialog.
     */
    private MaterialDialog generalCodeSearchListDialog, generalRefListDialog, generalRemSlashesListDialog;

    /**
     * Adapter and result list for the code dialogs. searchedItemList keeps the complete last
     * result, which the column/row dialog filters locally without narrowing it.
     */
    private GeneralSearchCodeDialogAdapter generalSearchCodeDialogAdapter;
    private ArrayList<CodeSearchingDialogItems> searchedItemList;
    /**
     * The one request tracked for cancellation. Every fetch method except the save stores its call
     * here, so a later fetch replaces an earlier one, and onDestroy cancels only the latest.
     */
    private Call codeSearchingCall;
    /**
     * Full reference and remark lists from the last load. The dialogs filter these lists locally
     * as the user types.
     */
    private GeneralFormRefCodeDialogAdapter referenceDialogAdapter;
    private ArrayList<CodeSearchingDialogItems> referenceList;
    private GeneralFormRemarkDialogAdapter remarkDialogAdapter;
    private ArrayList<CodeSearchingDialogItems> remarkList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before generalFormData runs, because that method writes its Start and End
        // markers through this instance.
        commonClassAAM = new CommonClassAAM();

        // Needed so that taps on the action bar's home button are delivered to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Both values fall back to "0" when the preference is absent. The token is sent unchanged
        // as the "token" header of every request this class makes.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");

        // The creator of the fragment must supply these arguments, because a null getArguments()
        // would throw here. The year is later passed to Integer.parseInt to build the date window,
        // so it must be numeric.
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mBookCode = getArguments().getString("bkcd");

        // Starts empty. Each response handler overwrites it with the body it is reading.
        mResponseResult = null;

        // The defaults request is queued here, before onCreateView inflates the layout. Its
        // UI-thread handler writes into the views, so it relies on onCreateView having run by the
        // time the reply is handled.
        generalFormData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the parent, because the fragment manager adds the returned
        // root to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_general, container, false);

        mPBGeneralForm = rootView.findViewById(R.id.pb_general_form);
        // Shown at once because the defaults request from onCreate is already in flight. The reply
        // handler or enableGeneralFormComponents hides it again.
        mPBGeneralForm.setVisibility(View.VISIBLE);
        // Tints the indeterminate spinner with the accent colour. SRC_IN keeps the drawable's
        // shape and replaces only its colour.
        mPBGeneralForm.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        mTilGeneralBookCode = rootView.findViewById(R.id.til_general_book_code);
        mTilGeneralDate = rootView.findViewById(R.id.til_general_date);
        mTilGeneralAccountCode = rootView.findViewById(R.id.til_general_account_code);
        mTilGeneralVoucherNo = rootView.findViewById(R.id.til_general_voucher_no);
        mTilGeneralAmount = rootView.findViewById(R.id.til_general_amount);

        mEtGeneralBookCode = rootView.findViewById(R.id.et_general_book_code);
        // Pre-filled with the book code from the arguments. A tap on the field opens the BkCode
        // search dialog.
        mEtGeneralBookCode.setText(mBookCode);
        mEtGeneralBookCode.setOnClickListener(this);

        mTvGeneralSelBkName = rootView.findViewById(R.id.tv_general_selected_bk);
        mTvGeneralSelBkBal = rootView.findViewById(R.id.tv_general_selected_bk_bal);

        mEtGeneralDate = rootView.findViewById(R.id.et_general_date);
        mEtGeneralDate.setOnClickListener(this);
        mTvGeneralSelDate = rootView.findViewById(R.id.tv_general_selected_day);

        mEtGeneralVNo = rootView.findViewById(R.id.et_general_voucher_no);

        mEtGeneralAccountCode = rootView.findViewById(R.id.et_general_account_code);
        mEtGeneralAccountCode.setOnClickListener(this);
        mTvGeneralSelAccount = rootView.findViewById(R.id.tv_general_selected_ac);
        mTvGeneralSelAcBal = rootView.findViewById(R.id.tv_general_selected_ac_bal);

        mEtGeneralDeliveryCode = rootView.findViewById(R.id.et_general_delivery_code);
        mEtGeneralDeliveryCode.setOnClickListener(this);
        mTvGeneralSelDlyName= rootView.findViewById(R.id.tv_general_sel_dly_name);

        mEtGeneralBrkCode = rootView.findViewById(R.id.et_general_broker_code);
        mEtGeneralBrkCode.setOnClickListener(this);
        mTvGeneralSelBrkName= rootView.findViewById(R.id.tv_general_sel_brk_name);

        mEtGeneralReference = rootView.findViewById(R.id.et_general_reference);

        mEtGeneralDueDays = rootView.findViewById(R.id.et_general_due_days);
        // Each edit of the days count recomputes the due date from the transaction date through
        // dueDaysTextChanged.
        mEtGeneralDueDays.addTextChangedListener(dueDaysTextChanged);
        // When the days field gains or loses focus while it is blank, it is set to "0". That edit
        // fires the watcher, which sets the due date equal to the transaction date, provided a
        // transaction date is present.
        mEtGeneralDueDays.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(mEtGeneralDueDays.getText().toString().trim().equals("")) {
                    mEtGeneralDueDays.setText("0");
                }
            }
        });

        mEtGeneralDueDate = rootView.findViewById(R.id.et_general_due_date);
        mEtGeneralDueDate.setOnClickListener(this);
        mTvGeneralSelDueDayDate = rootView.findViewById(R.id.tv_selected_day_of_duedate);

        // Both slash buttons open the same reference dialog. The first sends the account code
        // together with the book, and the second sends only the book.
        final Button orderRefOneButton = rootView.findViewById(R.id.btn_general_ref_one_slash);
        orderRefOneButton.setOnClickListener(this);
        final Button orderRefTwoButton = rootView.findViewById(R.id.btn_general_ref_two_slash);
        orderRefTwoButton.setOnClickListener(this);

        mEtGeneralColumnRowCode = rootView.findViewById(R.id.et_general_column_row_code);
        mEtGeneralColumnRowCode.setOnClickListener(this);
        mTvGeneralSelCrName= rootView.findViewById(R.id.tv_general_selected_cr_name);

        // The remark buttons come in pairs for each remark field. The first button of a pair sends
        // account and book, and the second sends the book only. The name Remark1 or Remark2 is
        // sent to the server and handed to the adapter.
        mEtGeneralRemarkOne = rootView.findViewById(R.id.et_general_remark_one);
        final Button remarkOneButton = rootView.findViewById(R.id.btn_general_remark_one_slash_one);
        remarkOneButton.setOnClickListener(this);
        final Button remarkTwoButton = rootView.findViewById(R.id.btn_general_remark_one_slash_two);
        remarkTwoButton.setOnClickListener(this);

        mEtGeneralRemarkTwo = rootView.findViewById(R.id.et_general_remark_two);
        final Button remarkOneButtonOne = rootView.findViewById(R.id.btn_general_remark_two_slash_one);
        remarkOneButtonOne.setOnClickListener(this);
        final Button remarkTwoButtonOne = rootView.findViewById(R.id.btn_general_remark_two_slash_two);
        remarkTwoButtonOne.setOnClickListener(this);

        mEtGeneralAmount = rootView.findViewById(R.id.et_general_amount);

        // Disabled while a save is in flight. It is re-enabled when the reply or the failure is
        // handled.
        mGeneralBtnSave = rootView.findViewById(R.id.btn_general_save);
        mGeneralBtnSave.setOnClickListener(this);
        final Button generalBtnCancel = rootView.findViewById(R.id.btn_general_cancel);
        generalBtnCancel.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        // Sets the action bar title each time the fragment resumes. The cast requires the host to
        // be an AppCompatActivity that has a support action bar.
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources()
                .getString(R.string.general));

    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // Handles only the home item, by delegating to the activity's back handling, which is the
        // same action the Cancel button takes. Any other item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Routes every registered view. The four server-searched code fields share one dialog
        // builder and differ only in the field name sent to the server. The column/row field uses
        // a builder that loads the list once and then filters it locally. The reference and remark
        // buttons pass the account field's current text, whether or not an account has been
        // chosen.
        switch (v.getId()) {
            case R.id.et_general_book_code :
                generalCodeSearchListDialog("BkCode");
                break;
            case R.id.et_general_date :
                generalTrDate();
                break;
            case R.id.et_general_account_code :
                generalCodeSearchListDialog("AcCode");
                break;
            case R.id.et_general_delivery_code :
                generalCodeSearchListDialog("DlyCd");
                break;
            case R.id.et_general_broker_code :
                generalCodeSearchListDialog("BrkCd");
                break;
            case R.id.et_general_column_row_code :
                genCrCodeSearchListDialog("CRCode");
                break;
            case R.id.et_general_due_date :
                generalDueDate();
                break;
            case R.id.btn_general_ref_one_slash :
                generalReferenceListDialog(mEtGeneralAccountCode.getText().toString(), true);
                break;
            case R.id.btn_general_ref_two_slash :
                generalReferenceListDialog(mEtGeneralAccountCode.getText().toString(), false);
                break;
            case R.id.btn_general_remark_one_slash_one :
                generalRemarkListDialog(mEtGeneralAccountCode.getText().toString(),
                        "Remark1", true);
                break;
            case R.id.btn_general_remark_one_slash_two :
                generalRemarkListDialog(mEtGeneralAccountCode.getText().toString(),
                        "Remark1", false);
                break;
            case R.id.btn_general_remark_two_slash_one :
                generalRemarkListDialog(mEtGeneralAccountCode.getText().toString(),
                        "Remark2", true);
                break;
            case R.id.btn_general_remark_two_slash_two :
                generalRemarkListDialog(mEtGeneralAccountCode.getText().toString(),
                        "Remark2", false);
                break;
            case R.id.btn_general_cancel :
                getActivity().onBackPressed();
                break;
            case R.id.btn_general_save :
                generalValidateAndSave();
                break;
        }
    }

    /**
     * Returns whichever code dialog was built last, since both code dialog builders assign this
     * field. It is null until one of them has been opened.
     */
    public MaterialDialog getGeneralCodeSearchListDialog() {
        return generalCodeSearchListDialog;
    }

    /**
     * Null until a reference dialog has been opened. Each opening replaces it with a new dialog.
     */
    public MaterialDialog getGeneralRefListDialog() {
        return generalRefListDialog;
    }

    /**
     * Null until a remark dialog has been opened. The dialogs for both remark fields share this
     * one field.
     */
    public MaterialDialog getGeneralRemSlashesListDialog() {
        return generalRemSlashesListDialog;
    }

    /**
     * Writes a chosen account into the form exactly as given: the code into the input, and the
     * name and balance into the labels. The reference and remark buttons read this code when they
     * are tapped.
     */
    public void getAccountDetailsFromDialog(String name, String code, String balance) {
        mEtGeneralAccountCode.setText(code);
        mTvGeneralSelAccount.setText(name);
        mTvGeneralSelAcBal.setText(balance);
    }

    /**
     * Fills the delivery code and shows its name label again, because the defaults load hides that
     * label when the server sends no delivery name.
     */
    public void getDeliveryCodeData(String name, String code) {
        mEtGeneralDeliveryCode.setText(code);
        mTvGeneralSelDlyName.setVisibility(View.VISIBLE);
        mTvGeneralSelDlyName.setText(name);
    }

    /**
     * Fills the broker code and shows its name label again, because the defaults load hides that
     * label when the server sends no broker name.
     */
    public void getBrokerCodeData(String name, String code) {
        mEtGeneralBrkCode.setText(code);
        mTvGeneralSelBrkName.setVisibility(View.VISIBLE);
        mTvGeneralSelBrkName.setText(name);
    }

    /**
     * Fills the column/row code and shows its name label again, because the defaults load hides
     * that label when the name arrives as an empty string.
     */
    public void getColumnRowCodeData(String name, String code) {
        mEtGeneralColumnRowCode.setText(code);
        mTvGeneralSelCrName.setVisibility(View.VISIBLE);
        mTvGeneralSelCrName.setText(name);
    }

    private void generalFormData() {
        // The Start and End markers bracket this method only. End is written as soon as the
        // request is queued, not when the reply arrives.
        commonClassAAM.writeToFile(getActivity(), TAG, "generalFormData", "Start");
        // With no connection only a toast is shown, and nothing is queued.
        if (DetectConnection.checkInternetConnection(getActivity())) {

            final OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder httpBuider = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/bk").newBuilder();
            // HttpUrl.Builder percent-encodes each query parameter, so codes and user names may
            // contain spaces or symbols.
            httpBuider.addQueryParameter("comcd", mCompanyCode);
            httpBuider.addQueryParameter("coyr", mCompanyYear);
            httpBuider.addQueryParameter("bkcd", mBookCode);
            httpBuider.addQueryParameter("username", mLogedinUsername);
            String urlData = httpBuider.build().toString();

            Request bookListRequest = new Request.Builder()
                    .url(urlData)
                    .header("token", mHeaderToken)
                    .build();

            // Stored in the shared codeSearchingCall field. A code search started before this
            // reply arrives therefore cancels the load, and onDestroy can cancel it as well.
            codeSearchingCall = client.newCall(bookListRequest);
            // enqueue runs the request on OkHttp's worker threads, and both callbacks run off the
            // main thread. That is why every view change below goes through runOnUiThread.
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                    // Reads the codeSearchingCall field at callback time, when the field may
                    // already hold a later request. The getActivity() check skips the error path
                    // once the fragment is detached.
                    if(!codeSearchingCall.isCanceled() && getActivity() != null) {
                        enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    if(!codeSearchingCall.isCanceled()) {

                        // A non-success status shows the generic error and re-enables Save. The
                        // body is then closed to release the connection, and the callback throws.
                        if (!response.isSuccessful()) {
                            enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));

                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // string() reads the whole body and closes it, still on the worker
                            // thread and before the switch to the UI thread.
                            mResponseResult = response.body().string();

                            if (mResponseResult != null) {
                                try {
                                    // Parsed on the worker thread. A body that is not JSON, or
                                    // that lacks the auth key, goes to the outer catch, which logs
                                    // the cause and shows the generic error.
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth  = jsonObj.getBoolean("auth");

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The spinner is hidden first, so it disappears on
                                            // both auth outcomes and also when the array cannot be
                                            // read.
                                            mPBGeneralForm.setVisibility(View.GONE);
                                            if (auth.equals(true)) {

                                                try {
                                                    // getJSONArray throws JSONException when "array" is
                                                    // absent. The catch below then shows the generic
                                                    // error.
                                                    final JSONArray bookArray = jsonObj.getJSONArray("array");

                                                    final Gson gson = new Gson();
                                                    String jsonString = null;
                                                    if (bookArray != null) {
                                                        jsonString = bookArray.toString();
                                                    }
                                                    // Gson maps each array element to an
                                                    // AddNewEntryItems. The loop writes only non-null,
                                                    // non-empty values, so fields the server leaves
                                                    // blank keep their current text. When several
                                                    // elements arrive, the last non-empty value for each
                                                    // field wins.
                                                    AddNewEntryItems[] addNewEntryItemsArray = gson.fromJson(jsonString, AddNewEntryItems[].class);

                                                    for (AddNewEntryItems addNewEntryItems : addNewEntryItemsArray) {
                                                        String name = addNewEntryItems.getBkname();
                                                        if (name != null && !name.isEmpty()) {
                                                            mTvGeneralSelBkName.setText(name.trim());
                                                        }
                                                        String balance = addNewEntryItems.getBkclbal();
                                                        if (balance != null && !balance.isEmpty()) {
                                                            mTvGeneralSelBkBal.setText(balance.trim());
                                                        }

                                                        String date = addNewEntryItems.getTrdt();
                                                        if (date != null && !date.isEmpty()) {
                                                            mEtGeneralDate.setText(date.trim());

                                                            // Only a 10-character dd/MM/yyyy string seeds the
                                                            // picker values. Characters 0–2, 3–5 and 6–10 hold
                                                            // day, month and year. The month is reduced by one
                                                            // because the picker counts months from 0, so a
                                                            // month of 11 is stored as 10.
                                                            if(date.length() == 10) {
                                                                mDay = Integer.parseInt(date.substring(0,2));
                                                                mMonth = Integer.parseInt(date.substring(3,5))-1;
                                                                mYearValue = Integer.parseInt(date.substring(6,10));
                                                            }

                                                            // Date.toString() begins with the three-letter
                                                            // weekday, so its first three characters serve as
                                                            // the weekday label. If parsing fails, strDate keeps
                                                            // new Date(), which is the current time, and today's
                                                            // weekday is shown.
                                                            SimpleDateFormat datetoDay = new SimpleDateFormat("dd/MM/yyyy");
                                                            Date strDate = new Date();
                                                            try {
                                                                strDate = datetoDay.parse(date);
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }

                                                            String dateName = strDate.toString();
                                                            if(dateName.length() > 3) {
                                                                dateName = dateName.substring(0, 3);
                                                            }

                                                            mTvGeneralSelDate.setText(dateName);
                                                        }

                                                        // The voucher number is filled only from this reply.
                                                        // clearFormData empties it after a save, and the
                                                        // reload that follows fills it again.
                                                        String voucherNo = addNewEntryItems.getVono();
                                                        if (voucherNo != null && !voucherNo.isEmpty()) {
                                                            mEtGeneralVNo.setText(voucherNo.trim());
                                                        }

                                                        String accountCode = addNewEntryItems.getAccd();
                                                        if (accountCode != null && !accountCode.isEmpty()) {
                                                            mEtGeneralAccountCode.setText(accountCode.trim());
                                                        }
                                                        String accountName = addNewEntryItems.getAcname();
                                                        if (accountName != null && !accountName.isEmpty()) {
                                                            mTvGeneralSelAccount.setText(accountName.trim());
                                                        }
                                                        String accountBalance = addNewEntryItems.getAcclbal();
                                                        if (accountBalance != null && !accountBalance.isEmpty()) {
                                                            mTvGeneralSelAcBal.setText(accountBalance.trim());
                                                        }

                                                        String dlyCd = addNewEntryItems.getDlycd();
                                                        if (dlyCd != null && !dlyCd.isEmpty()) {
                                                            mEtGeneralDeliveryCode.setText(dlyCd.trim());
                                                        }
                                                        // With no delivery name the label is hidden.
                                                        // getDeliveryCodeData shows it again when a code is
                                                        // picked.
                                                        String dlyName = addNewEntryItems.getDlyname();
                                                        if (dlyName != null && !dlyName.isEmpty()) {
                                                            mTvGeneralSelDlyName.setText(dlyName.trim());
                                                        } else {
                                                            mTvGeneralSelDlyName.setVisibility(View.GONE);
                                                        }

                                                        String brkCd = addNewEntryItems.getBrkcd();
                                                        if (brkCd != null && !brkCd.isEmpty()) {
                                                            mEtGeneralBrkCode.setText(brkCd.trim());
                                                        }
                                                        // Same hide-or-fill rule as the delivery name, this
                                                        // time for the broker label.
                                                        String brkName = addNewEntryItems.getBrkname();
                                                        if (brkName != null && !brkName.isEmpty()) {
                                                            mTvGeneralSelBrkName.setText(brkName.trim());
                                                        } else {
                                                            mTvGeneralSelBrkName.setVisibility(View.GONE);
                                                        }

                                                        String colrowCd = addNewEntryItems.getColrowcd();
                                                        if (colrowCd != null && !colrowCd.isEmpty()) {
                                                            mEtGeneralColumnRowCode.setText(colrowCd.trim());
                                                        }
                                                        String colrowName = addNewEntryItems.getColrowname();
                                                        if (colrowName != null && !colrowName.isEmpty()) {
                                                            mTvGeneralSelCrName.setText(colrowName.trim());
                                                        }

                                                        // Hides the column/row label only when the name
                                                        // arrives as an empty string. A null name leaves the
                                                        // label's visibility as it is.
                                                        if(colrowName != null && colrowName.equals("") && colrowName.isEmpty()) {
                                                            mTvGeneralSelCrName.setVisibility(View.GONE);
                                                        }

                                                        String ref = addNewEntryItems.getRefr();
                                                        if (ref != null && !ref.isEmpty()) {
                                                            mEtGeneralReference.setText(ref.trim());
                                                        }

                                                        // The due date seeds the due-date picker in the same
                                                        // way as the transaction date. It also sets the
                                                        // due-days field to the number of whole days between
                                                        // the two dates.
                                                        String dueDate = addNewEntryItems.getDuedt();
                                                        if (dueDate != null && !dueDate.isEmpty()) {
                                                            mEtGeneralDueDate.setText(dueDate.trim());
                                                            if(dueDate.length() == 10) {
                                                                mDueDay = Integer.parseInt(dueDate.substring(0,2));
                                                                mDueMonth = Integer.parseInt(dueDate.substring(3,5))-1;
                                                                mDueYearValue = Integer.parseInt(dueDate.substring(6,10));
                                                            }

                                                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                                            Date d1 = null;
                                                            Date d2 = null;

                                                            try {
                                                                // Both raw strings are parsed from the item rather
                                                                // than from the trimmed field text. If either is
                                                                // missing, d1 and d2 stay null and the difference is
                                                                // 0.
                                                                if(addNewEntryItems.getTrdt() != null && addNewEntryItems.getDuedt() != null) {
                                                                    d1 = sdf.parse(addNewEntryItems.getTrdt());
                                                                    d2 = sdf.parse(addNewEntryItems.getDuedt());
                                                                }

                                                                long diffInMs = 0;
                                                                if(d1 != null && d2 != null) {
                                                                    // Example: a due date 30 days after the transaction
                                                                    // date gives 30 × DAY_IN_MILLIS, which divides to
                                                                    // 30. A due date earlier than the transaction date
                                                                    // gives a negative count. Long division truncates,
                                                                    // so any part of a day left over is dropped.
                                                                    diffInMs = d2.getTime() - d1.getTime();
                                                                }
                                                                long diffInDays = diffInMs / DateUtils.DAY_IN_MILLIS;

                                                                // Writing the days field fires dueDaysTextChanged.
                                                                // The watcher writes the due date back as the
                                                                // transaction date plus this many days and refreshes
                                                                // the due picker values and weekday label.
                                                                mEtGeneralDueDays.setText(String.valueOf(diffInDays));
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            SimpleDateFormat datetoDay = new SimpleDateFormat("dd/MM/yyyy");
                                                            Date strDate = new Date();
                                                            try {
                                                                strDate = datetoDay.parse(dueDate);
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }

                                                            String dateName = strDate.toString();
                                                            if(dateName.length() > 3) {
                                                                dateName = dateName.substring(0, 3);
                                                            }

                                                            mTvGeneralSelDueDayDate.setText(dateName);
                                                        }

                                                        // The remarks come last and, like the other fields,
                                                        // are written only when non-empty.
                                                        String remOne = addNewEntryItems.getRem1();
                                                        if (remOne != null && !remOne.isEmpty()) {
                                                            mEtGeneralRemarkOne.setText(remOne.trim());
                                                        }
                                                        String remTwo = addNewEntryItems.getRem2();
                                                        if (remTwo != null && !remTwo.isEmpty()) {
                                                            mEtGeneralRemarkTwo.setText(remTwo.trim());
                                                        }
                                                    }

                                                } catch (JSONException e) {
                                                    // Hides the spinner again for the case where the
                                                    // array could not be read.
                                                    mPBGeneralForm.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                // When auth is false, the server's msg is shown, or
                                                // the generic error if msg is absent. The host
                                                // activity's logoutMethod then runs in either case,
                                                // which requires the host to be an
                                                // AddEntriesActivity.
                                                try {
                                                    String msg = jsonObj.getString("msg");
                                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    mPBGeneralForm.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                    e.printStackTrace();
                                                }
                                                ((AddEntriesActivity)getActivity()).logoutMethod();
                                            }

                                        }
                                    });

                                } catch (Exception e) {
                                    // Reached when the body is not JSON or has no auth flag. The
                                    // cause is logged, and the generic error is shown with Save
                                    // re-enabled.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                    enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                                }

                            } else {
                                enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }
            });
        } else {
            // Offline case: the toast is the only feedback, and no request is sent.
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "generalFormData", "End");
    }

    /**
     * Called from worker threads after a failed load or save, so it posts its work to the UI
     * thread. There it hides the form spinner, re-enables Save and shows errorMsg.
     */
    private void enableGeneralFormComponents(final String errorMsg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBGeneralForm.setVisibility(View.GONE);
                mGeneralBtnSave.setEnabled(true);

                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds and shows the server-searched dialog for one code field. Each call creates a new
     * dialog and re-points the shared progress bar and list fields at its views, so the results of
     * generalCodeSearchData land in the dialog opened last. The list stays empty until the user
     * types.
     */
    private void generalCodeSearchListDialog(final String field) {
        generalCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(),R.color.colorAccent))
                .negativeText(getResources().getText(android.R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(),R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        generalCodeSearchListDialog.dismiss();
                    }
                }).build();

        // Must be bound before any search runs, because generalCodeSearchData makes this progress
        // bar visible.
        mPBCodeSearchingDialog = generalCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        SearchView searchView = generalCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        // Keeps the search box expanded, so the user can type straight away without tapping an
        // icon first.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to the SearchView's default handling. Searching
                // is driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lower-cased before it is sent. Typing "a" or "ab" sends nothing,
                // and "abc" sends the first request. Each further keystroke sends another request,
                // which cancels the previous one. Deleting back below three characters sends
                // nothing and leaves the last results on screen.
                newText = newText.toLowerCase();

                if(newText.length() >= 3) {
                    // The dialog's field name, such as BkCode or AcCode, is passed through so the
                    // server searches that kind of code and the adapter knows which one it shows.
                    generalCodeSearchData(field, newText);
                }

                return true;
            }
        });

        final RecyclerView rvList = generalCodeSearchListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList = rvList;
        // Tells the RecyclerView that changes to its items never change the size of the list view
        // itself.
        rvList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(layoutManager);

        View positiveAction = generalCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        generalCodeSearchListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Queries /rest/cf/code for items of one field that match value, and shows them in the current
     * dialog's list. Unlike the other fetches, it keeps its own Call in searchCall. A reply for a
     * superseded query therefore checks its own cancelled state and is dropped, even after
     * codeSearchingCall has moved on.
     */
    private void generalCodeSearchData(String field, String value) {
        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {

            final OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder httpBuider = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            httpBuider.addQueryParameter("comcd", mCompanyCode);
            httpBuider.addQueryParameter("coyr", mCompanyYear);
            httpBuider.addQueryParameter("field", field);
            httpBuider.addQueryParameter("value", value);
            // Column/row codes are limited to the current book, so bkcd is added only when the
            // field is CRCode.
            if(field.equals("CRCode")) {
                httpBuider.addQueryParameter("bkcd", mBookCode);
            }
            httpBuider.addQueryParameter("username", mLogedinUsername);
            String urlData = httpBuider.build().toString();
            // Shown on the calling UI thread before queuing. It is hidden by the reply handler or
            // by invisibleCodeSearchingPB.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request bookListRequest = new Request.Builder()
                    .url(urlData)
                    .header("token", mHeaderToken)
                    .build();

            // Cancels whatever request is tracked, including the defaults load if it is still
            // running. The reply to an older keystroke then cannot overwrite newer results.
            if(codeSearchingCall != null) {
                codeSearchingCall.cancel();
            }
            final Call searchCall = client.newCall(bookListRequest);
            codeSearchingCall = searchCall;
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                    // Failures of a cancelled call, including the one cancelled by the next
                    // keystroke, are ignored silently.
                    if(!searchCall.isCanceled()) {
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    if(!searchCall.isCanceled()) {

                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));

                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            String searchResult = response.body().string();

                            if (searchResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(searchResult);
                                    final Boolean auth  = jsonObj.getBoolean("auth");

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {

                                                try {
                                                    final JSONArray bookArray = jsonObj.getJSONArray("array");

                                                    final Gson gson = new Gson();
                                                    String jsonString = null;
                                                    if (bookArray != null) {
                                                        jsonString = bookArray.toString();
                                                    }
                                                    // The fresh result replaces searchedItemList, and a
                                                    // new adapter replaces the old one. The list
                                                    // therefore shows only the latest query's matches.
                                                    // The adapter receives the field name and this
                                                    // fragment.
                                                    CodeSearchingDialogItems[] implementedItems = gson.fromJson(jsonString, CodeSearchingDialogItems[].class);
                                                    searchedItemList = new ArrayList<CodeSearchingDialogItems>(Arrays.asList(implementedItems));

                                                    generalSearchCodeDialogAdapter = new GeneralSearchCodeDialogAdapter(getActivity(), searchedItemList,
                                                            GeneralFormFragment.this, field);
                                                    mRVDialogSearchedList.setAdapter(generalSearchCodeDialogAdapter);

                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    e.printStackTrace();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }

                                            } else {
                                                try {
                                                    String msg = jsonObj.getString("msg");
                                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    e.printStackTrace();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }
                                                ((AddEntriesActivity)getActivity()).logoutMethod();
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    // A body that is not JSON or lacks auth is only logged here.
                                    // Nothing is shown to the user, and the dialog spinner is left
                                    // as it was.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                    e.printStackTrace();
                                }

                            } else {
                                // A null body is treated like a failure: the dialog spinner is
                                // hidden and the generic error is shown.
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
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
     * The dialog counterpart of enableGeneralFormComponents. Posted to the UI thread, it hides the
     * current dialog's spinner and shows errorMsg, and it leaves Save alone.
     */
    private void invisibleCodeSearchingPB(final String errorMsg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBCodeSearchingDialog.setVisibility(View.GONE);

                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The column/row dialog fetches the whole list once, with an empty search value, and then
     * filters it on the device as the user types, rather than querying on each keystroke.
     */
    private void genCrCodeSearchListDialog(final String field) {
        generalCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(),R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        generalCodeSearchListDialog.dismiss();
                    }
                }).build();

        mPBCodeSearchingDialog = generalCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        SearchView searchView = generalCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching uses the name and the code joined together and lower-cased. Example:
                // the name "Cash" with the code "C01" becomes "cashc01", so "cash", "c01" and even
                // "hc0", which spans the join, all match. Before the fetch completes
                // searchedItemList is null, the loop adds nothing, and the list shows empty.
                newText = newText.toLowerCase();

                ArrayList<CodeSearchingDialogItems> newList = new ArrayList<>();

                for(int i = 0; searchedItemList != null && i < searchedItemList.size(); i++) {
                    String data = searchedItemList.get(i).name.toLowerCase() + searchedItemList.get(i).code.toLowerCase();

                    if(data.contains(newText)) {
                        newList.add(searchedItemList.get(i));
                    }
                }

                // Each keystroke builds a new adapter over a filtered copy. searchedItemList
                // itself is never narrowed, so deleting characters widens the results again.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                generalSearchCodeDialogAdapter = new GeneralSearchCodeDialogAdapter(getActivity(), newList,
                        GeneralFormFragment.this, field);
                mRVDialogSearchedList.setAdapter(generalSearchCodeDialogAdapter);
                generalSearchCodeDialogAdapter.notifyDataSetChanged();

                return true;
            }
        });

        final RecyclerView rvList = generalCodeSearchListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList = rvList;
        rvList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(layoutManager);

        // Reset so the filter cannot run on a list left by another code dialog while this fetch is
        // pending. The progress bar and list fields above must be bound before this call, because
        // the fetch shows that progress bar and its reply fills that list.
        searchedItemList = null;
        genCrCodeSearchData(field, "");

        View positiveAction = generalCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        generalCodeSearchListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Sends the same request as generalCodeSearchData. It replaces the tracked call without
     * cancelling it first, and its callbacks read the shared codeSearchingCall field rather than a
     * captured call. Called with CRCode and an empty value, it asks for every column/row code of
     * the current book.
     */
    private void genCrCodeSearchData(String field, String value) {
        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {

            final OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder httpBuider = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            httpBuider.addQueryParameter("comcd", mCompanyCode);
            httpBuider.addQueryParameter("coyr", mCompanyYear);
            httpBuider.addQueryParameter("field", field);
            httpBuider.addQueryParameter("value", value);
            if(field.equals("CRCode")) {
                httpBuider.addQueryParameter("bkcd", mBookCode);
            }
            httpBuider.addQueryParameter("username", mLogedinUsername);
            String urlData = httpBuider.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request bookListRequest = new Request.Builder()
                    .url(urlData)
                    .header("token", mHeaderToken)
                    .build();

            codeSearchingCall = client.newCall(bookListRequest);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                    if(!codeSearchingCall.isCanceled()) {
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    if(!codeSearchingCall.isCanceled()) {

                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));

                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // The body is stored in the shared mResponseResult and parsed from
                            // there. The UI runnable uses only the parsed jsonObj, so a later
                            // reply overwriting the field does not affect it.
                            mResponseResult = response.body().string();

                            if (mResponseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth  = jsonObj.getBoolean("auth");

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {

                                                try {
                                                    final JSONArray bookArray = jsonObj.getJSONArray("array");

                                                    final Gson gson = new Gson();
                                                    String jsonString = null;
                                                    if (bookArray != null) {
                                                        jsonString = bookArray.toString();
                                                    }

                                                    CodeSearchingDialogItems[] implementedItems = gson.fromJson(jsonString, CodeSearchingDialogItems[].class);
                                                    // This full list is what the local filter above
                                                    // searches on each keystroke.
                                                    searchedItemList = new ArrayList<CodeSearchingDialogItems>(Arrays.asList(implementedItems));

                                                    generalSearchCodeDialogAdapter = new GeneralSearchCodeDialogAdapter(getActivity(), searchedItemList,
                                                            GeneralFormFragment.this, field);
                                                    mRVDialogSearchedList.setAdapter(generalSearchCodeDialogAdapter);

                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    e.printStackTrace();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }

                                            } else {
                                                try {
                                                    String msg = jsonObj.getString("msg");
                                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    e.printStackTrace();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }
                                                ((AddEntriesActivity)getActivity()).logoutMethod();
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                    e.printStackTrace();
                                }

                            } else {
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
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
     * Opens the transaction date picker on the last chosen date, or on today when none is stored
     * and mYearValue is 0. Both branches install the same listener. It stores the pick, accepts it
     * only inside the company year's April-to-March window, labels its weekday, and recomputes the
     * due days against the due date field.
     */
    private void generalTrDate() {
        if(mYearValue == 0) {
            DatePickerDialog generalTrDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // For a company year N, the window runs from 01/04 of N−1 to 31/03 of N. All
                    // three dates are parsed to midnight and tested with !after and !before, so
                    // both ends of the window are inclusive.
                    final String minDate = "01/04/" + (Integer.parseInt(mCompanyYear) - 1);
                    final String maxDate = "31/03/" + Integer.parseInt(mCompanyYear);

                    // Stored before validation, so a rejected date still becomes the picker's
                    // starting point the next time it opens.
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;

                    // Zero-pads to dd/MM/yyyy. Day 5 becomes "05", and monthOfYear 0, the first
                    // month in the picker's zero-based count, becomes "01".
                    String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                    String month = monthOfYear+1 < 10 ? "0" + (monthOfYear+1) : "" + (monthOfYear+1);
                    String selectedDate = day + "/" + month + "/" + year;

                    SimpleDateFormat datetoDay = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date strSelectedDate = datetoDay.parse(selectedDate);
                        Date strMaxDate = datetoDay.parse(maxDate);
                        Date strMinDate = datetoDay.parse(minDate);

                        if(!strSelectedDate.after(strMaxDate) && !strSelectedDate.before(strMinDate)) {
                            mEtGeneralDate.setText(selectedDate);

                            Date strDate = new Date();
                            try {
                                strDate = datetoDay.parse(selectedDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String dateName = strDate.toString();
                            if(dateName.length() > 3) {
                                dateName = dateName.substring(0, 3);
                            }

                            mTvGeneralSelDate.setText(dateName);
                            mTilGeneralDate.setErrorEnabled(false);
                        } else {
                            // Out of range: the field is emptied and the error is shown. The
                            // weekday label keeps its previous text.
                            mEtGeneralDate.getText().clear();
                            mTilGeneralDate.setErrorEnabled(true);
                            mTilGeneralDate.setError(GeneralFormFragment.this.getActivity().getResources().getString(R.string.select_date));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Recomputes the due days as the due date minus the transaction date. If
                    // either field is empty or cannot be parsed, parse throws, the catch swallows
                    // the exception, and the days field keeps its value. When it does write, the
                    // watcher rebuilds the due date as the new transaction date plus these days,
                    // so the due date stays on the same day.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date d1 = null;
                    Date d2 = null;

                    try {
                        if(mEtGeneralDate.getText().toString() != null && mEtGeneralDueDate.getText().toString() != null) {
                            d1 = sdf.parse(mEtGeneralDate.getText().toString());
                            d2 = sdf.parse(mEtGeneralDueDate.getText().toString());
                        }

                        long diffInMs = 0;
                        if(d1 != null && d2 != null) {
                            diffInMs = d2.getTime() - d1.getTime();
                        }
                        long diffInDays = diffInMs / DateUtils.DAY_IN_MILLIS;
                        mEtGeneralDueDays.setText(String.valueOf(diffInDays));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

            // Shown through the activity's FragmentManager under the tag "Datepickerdialog"; the
            // due-date picker uses the same tag.
            generalTrDatePicker.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } else {
            // Same listener as the branch above. Only the initial date differs: it comes from the
            // stored day, zero-based month and year.
            DatePickerDialog generalTrDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    final String minDate = "01/04/" + (Integer.parseInt(mCompanyYear) - 1);
                    final String maxDate = "31/03/" + Integer.parseInt(mCompanyYear);

                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;

                    String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                    String month = monthOfYear+1 < 10 ? "0" + (monthOfYear+1) : "" + (monthOfYear+1);
                    String selectedDate = day + "/" + month + "/" + year;

                    SimpleDateFormat datetoDay = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date strSelectedDate = datetoDay.parse(selectedDate);
                        Date strMaxDate = datetoDay.parse(maxDate);
                        Date strMinDate = datetoDay.parse(minDate);

                        // Same inclusive window test as the first branch.
                        if(!strSelectedDate.after(strMaxDate) && !strSelectedDate.before(strMinDate)) {
                            mEtGeneralDate.setText(selectedDate);

                            Date strDate = new Date();
                            try {
                                strDate = datetoDay.parse(selectedDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String dateName = strDate.toString();
                            if(dateName.length() > 3) {
                                dateName = dateName.substring(0, 3);
                            }

                            mTvGeneralSelDate.setText(dateName);
                            mTilGeneralDate.setErrorEnabled(false);
                        } else {
                            mEtGeneralDate.getText().clear();
                            mTilGeneralDate.setErrorEnabled(true);
                            mTilGeneralDate.setError(GeneralFormFragment.this.getActivity().getResources().getString(R.string.select_date));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Same due-days recomputation as the first branch. The watcher's rewrite keeps
                    // the due date on the same day.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date d1 = null;
                    Date d2 = null;

                    try {
                        if(mEtGeneralDate.getText().toString() != null && mEtGeneralDueDate.getText().toString() != null) {
                            d1 = sdf.parse(mEtGeneralDate.getText().toString());
                            d2 = sdf.parse(mEtGeneralDueDate.getText().toString());
                        }

                        long diffInMs = 0;
                        if(d1 != null && d2 != null) {
                            diffInMs = d2.getTime() - d1.getTime();
                        }
                        long diffInDays = diffInMs / DateUtils.DAY_IN_MILLIS;
                        mEtGeneralDueDays.setText(String.valueOf(diffInDays));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mYearValue, mMonth, mDay);

            generalTrDatePicker.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * The due-date picker has no range check. Any date is accepted, including one before the
     * transaction date, which gives a negative day count.
     */
    private void generalDueDate() {
        if(mDueYearValue == 0) {
            DatePickerDialog dueDatePickerDialogFragment = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // Stored before anything else, so the picker reopens on this date next time.
                    mDueDay = dayOfMonth;
                    mDueMonth = monthOfYear;
                    mDueYearValue = year;

                    String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                    String month = monthOfYear+1 < 10 ? "0" + (monthOfYear+1) : "" + (monthOfYear+1);
                    String selectedDate = day + "/" + month + "/" + year;
                    // Written straight away. The weekday label and the due days follow from it.
                    mEtGeneralDueDate.setText(selectedDate);

                    SimpleDateFormat datetoDay = new SimpleDateFormat("dd/MM/yyyy");
                    Date strDate = new Date();
                    try {
                        strDate = datetoDay.parse(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // First three characters of Date.toString(), the weekday. If parsing fails,
                    // the current time's weekday is shown.
                    String dateName = strDate.toString();
                    if(dateName.length() > 3) {
                        dateName = dateName.substring(0, 3);
                    }
                    mTvGeneralSelDueDayDate.setText(dateName);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date d1 = null;
                    Date d2 = null;

                    // Same day difference as in generalTrDate. Writing the days field fires the
                    // watcher, which sets the due date to the transaction date plus those days,
                    // normally the date just picked. With no transaction date, parse throws and
                    // the days are left unchanged.
                    try {
                        if(mEtGeneralDate.getText().toString() != null && mEtGeneralDueDate.getText().toString() != null) {
                            d1 = sdf.parse(mEtGeneralDate.getText().toString());
                            d2 = sdf.parse(mEtGeneralDueDate.getText().toString());
                        }

                        long diffInMs = 0;
                        if(d1 != null && d2 != null) {
                            diffInMs = d2.getTime() - d1.getTime();
                        }
                        long diffInDays = diffInMs / DateUtils.DAY_IN_MILLIS;
                        mEtGeneralDueDays.setText(String.valueOf(diffInDays));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

            dueDatePickerDialogFragment.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } else {
            // Reopens on the stored due date. The defaults load and the days watcher also update
            // the stored due date.
            DatePickerDialog dueDatePickerDialogFragment = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    mDueDay = dayOfMonth;
                    mDueMonth = monthOfYear;
                    mDueYearValue = year;

                    String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                    String month = monthOfYear+1 < 10 ? "0" + (monthOfYear+1) : "" + (monthOfYear+1);
                    String selectedDate = day + "/" + month + "/" + year;
                    mEtGeneralDueDate.setText(selectedDate);

                    SimpleDateFormat datetoDay = new SimpleDateFormat("dd/MM/yyyy");
                    Date strDate = new Date();
                    try {
                        strDate = datetoDay.parse(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String dateName = strDate.toString();
                    if(dateName.length() > 3) {
                        dateName = dateName.substring(0, 3);
                    }
                    mTvGeneralSelDueDayDate.setText(dateName);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date d1 = null;
                    Date d2 = null;

                    // Same recomputation as the first branch, with the same fallbacks when a field
                    // is blank.
                    try {
                        if(mEtGeneralDate.getText().toString() != null && mEtGeneralDueDate.getText().toString() != null) {
                            d1 = sdf.parse(mEtGeneralDate.getText().toString());
                            d2 = sdf.parse(mEtGeneralDueDate.getText().toString());
                        }

                        long diffInMs = 0;
                        if(d1 != null && d2 != null) {
                            diffInMs = d2.getTime() - d1.getTime();
                        }
                        long diffInDays = diffInMs / DateUtils.DAY_IN_MILLIS;
                        mEtGeneralDueDays.setText(String.valueOf(diffInDays));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mDueYearValue, mDueMonth, mDueDay);

            dueDatePickerDialogFragment.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * Reference picker. It builds the dialog, binds the shared progress bar and list, and then
     * loads the references once. Typing in the dialog filters that list on the device. withAccount
     * decides whether the account code is sent along with the book.
     */
    private void generalReferenceListDialog(String accountCode, final Boolean withAccount) {
        generalRefListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_reference_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(),R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(),R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        generalRefListDialog.dismiss();
                    }
                }).build();

        mPBCodeSearchingDialog = generalRefListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        SearchView searchView = generalRefListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                newText = newText.toLowerCase();

                ArrayList<CodeSearchingDialogItems> newList = new ArrayList<>();

                // Substring match on the lower-cased ref only. Before the first load referenceList
                // is null and the filter shows nothing. Later it holds the previous dialog's list
                // until the new reply replaces it.
                for(int i = 0; referenceList != null && i < referenceList.size(); i++) {
                    String data = referenceList.get(i).ref.toLowerCase();

                    if(data.contains(newText)) {
                        newList.add(referenceList.get(i));
                    }
                }

                // A new layout manager and adapter are set on every keystroke, over the filtered
                // copy.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                referenceDialogAdapter = new GeneralFormRefCodeDialogAdapter(getActivity(), newList,
                        GeneralFormFragment.this);
                mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                referenceDialogAdapter.notifyDataSetChanged();

                return true;
            }
        });

        final RecyclerView rvList = generalRefListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList = rvList;
        rvList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(layoutManager);

        // Must come after the findViewById calls above, because the fetch shows the progress bar
        // bound there.
        generalReferenceListData(accountCode, mBookCode, withAccount);

        View positiveAction = generalRefListDialog.getActionButton(DialogAction.POSITIVE);
        generalRefListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Loads /rest/help/ref for the company, year and book. It adds the account when withAccount is
     * true and accountCode is non-null.
     */
    private void generalReferenceListData(String accountCode, String bookCode, final Boolean withAccount) {
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {

            final OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder httpBuider = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/help/ref").newBuilder();
            httpBuider.addQueryParameter("comcd", mCompanyCode);
            httpBuider.addQueryParameter("coyr", mCompanyYear);
            // bkcd is sent in both branches. Only accd depends on withAccount.
            if(withAccount) {
                if(accountCode != null) {
                    httpBuider.addQueryParameter("accd", accountCode);
                }
                httpBuider.addQueryParameter("bkcd", bookCode);
            } else {
                httpBuider.addQueryParameter("bkcd", bookCode);
            }
            httpBuider.addQueryParameter("username", mLogedinUsername);
            String urlData = httpBuider.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request ledgerListRequest = new Request.Builder()
                    .url(urlData)
                    .header("token", mHeaderToken)
                    .build();

            // Replaces the tracked call without cancelling the previous one. The callbacks below
            // check whichever call the field holds when they run.
            codeSearchingCall = client.newCall(ledgerListRequest);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                    if(!codeSearchingCall.isCanceled()) {
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    if(!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));

                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            mResponseResult = response.body().string();

                            if (mResponseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth  = jsonObj.getBoolean("auth");

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {

                                                try {
                                                    final JSONArray listArray = jsonObj.getJSONArray("array");

                                                    final Gson gson = new Gson();
                                                    String jsonString = null;
                                                    if (listArray != null) {
                                                        jsonString = listArray.toString();
                                                    }

                                                    CodeSearchingDialogItems[] implementedItems = gson.fromJson(jsonString, CodeSearchingDialogItems[].class);
                                                    // Kept in the field so the dialog's local filter can
                                                    // search it.
                                                    referenceList = new ArrayList<CodeSearchingDialogItems>(Arrays.asList(implementedItems));

                                                    // An empty result shows a no-data toast, and no
                                                    // adapter is set, so the list stays blank.
                                                    if(referenceList.size() == 0) {
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        referenceDialogAdapter = new GeneralFormRefCodeDialogAdapter(getActivity(), referenceList,
                                                                GeneralFormFragment.this);
                                                        mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                                                    }

                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                try {
                                                    String msg = jsonObj.getString("msg");
                                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                    e.printStackTrace();
                                                }
                                                ((AddEntriesActivity)getActivity()).logoutMethod();
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    // Only logged here. Nothing is shown to the user for a body
                                    // that is not JSON or lacks auth.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                }

                            } else {
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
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
     * Puts a chosen reference into the reference field, replacing any text already there.
     */
    public void getGeneralReferenceData(String reference) {
        mEtGeneralReference.setText(reference);
    }

    /**
     * Remark picker for Remark1 or Remark2. The field name is sent to the server and handed to
     * every adapter built, including the adapters for filtered lists.
     */
    private void generalRemarkListDialog(String accountCode, final String field, final Boolean withAccount) {
        generalRemSlashesListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_remark_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(),R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(),R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        generalRemSlashesListDialog.dismiss();
                    }
                }).build();

        mPBCodeSearchingDialog = generalRemSlashesListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        SearchView searchView = generalRemSlashesListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                newText = newText.toLowerCase();

                ArrayList<CodeSearchingDialogItems> newList = new ArrayList<>();

                // Filters remarkList on the lower-cased remark text. Both remark fields share
                // remarkList, so until the new reply arrives it holds whatever the last remark
                // dialog loaded.
                for(int i = 0; remarkList != null && i < remarkList.size(); i++) {
                    String data = remarkList.get(i).remark.toLowerCase();

                    if(data.contains(newText)) {
                        newList.add(remarkList.get(i));
                    }
                }

                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                remarkDialogAdapter = new GeneralFormRemarkDialogAdapter(getActivity(), newList,
                        GeneralFormFragment.this, field);
                mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                remarkDialogAdapter.notifyDataSetChanged();

                return true;
            }
        });

        final RecyclerView rvList = generalRemSlashesListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList = rvList;
        rvList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(layoutManager);

        // Runs after the progress bar and list are bound, for the same reason as in the reference
        // dialog.
        generalRemarkListData(accountCode, mBookCode, field, withAccount);

        View positiveAction = generalRemSlashesListDialog.getActionButton(DialogAction.POSITIVE);
        generalRemSlashesListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Loads /rest/help/rem. Besides the account and book choice, it sends the remark field name
     * and a fixed type of "A".
     */
    private void generalRemarkListData(String accountCode, String bookCode, String field, final Boolean withAccount) {
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {

            final OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder httpBuider = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/help/rem").newBuilder();
            httpBuider.addQueryParameter("comcd", mCompanyCode);
            httpBuider.addQueryParameter("coyr", mCompanyYear);
            // bkcd is sent either way. accd is added only for the account-filtered button and a
            // non-null code.
            if(withAccount) {
                if(accountCode != null) {
                    httpBuider.addQueryParameter("accd", accountCode);
                }
                httpBuider.addQueryParameter("bkcd", bookCode);
            } else {
                httpBuider.addQueryParameter("bkcd", bookCode);
            }
            httpBuider.addQueryParameter("field", field);
            httpBuider.addQueryParameter("type", "A");
            httpBuider.addQueryParameter("username", mLogedinUsername);
            String urlData = httpBuider.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request ledgerListRequest = new Request.Builder()
                    .url(urlData)
                    .header("token", mHeaderToken)
                    .build();

            codeSearchingCall = client.newCall(ledgerListRequest);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                    if(!codeSearchingCall.isCanceled()) {
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    if(!codeSearchingCall.isCanceled()) {

                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));

                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            mResponseResult = response.body().string();

                            if (mResponseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth  = jsonObj.getBoolean("auth");

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {

                                                try {
                                                    final JSONArray listArray = jsonObj.getJSONArray("array");

                                                    final Gson gson = new Gson();
                                                    String jsonString = null;
                                                    if (listArray != null) {
                                                        jsonString = listArray.toString();
                                                    }

                                                    CodeSearchingDialogItems[] implementedItems = gson.fromJson(jsonString, CodeSearchingDialogItems[].class);
                                                    // Stored for the local filter. An empty list gets a
                                                    // toast and no adapter.
                                                    remarkList = new ArrayList<CodeSearchingDialogItems>(Arrays.asList(implementedItems));

                                                    if(remarkList.size() == 0) {
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        remarkDialogAdapter = new GeneralFormRemarkDialogAdapter(getActivity(), remarkList,
                                                                GeneralFormFragment.this, field);
                                                        mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                                                    }

                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                try {
                                                    String msg = jsonObj.getString("msg");
                                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources()
                                                            .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                    e.printStackTrace();
                                                }
                                                ((AddEntriesActivity)getActivity()).logoutMethod();
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                }

                            } else {
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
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
     * Writes a chosen remark into the first remark field, replacing its text.
     */
    public void getGeneralRemarkOneData(String remarkText) {
        mEtGeneralRemarkOne.setText(remarkText);
    }

    /**
     * Writes a chosen remark into the second remark field, replacing its text.
     */
    public void getGeneralRemarkTwoData(String remarkText) {
        mEtGeneralRemarkTwo.setText(remarkText);
    }

    /**
     * Checks the five required inputs and then posts the whole form as JSON to /rest/ins/book.
     * When the insert is accepted, the form is cleared and generalFormData reloads the book's
     * defaults for the next entry.
     */
    private void generalValidateAndSave() {
        Boolean canSave = true;

        // Validation uses trimmed text, so a field holding only spaces counts as empty. The
        // payload below sends the untrimmed text.
        String bkCode = mEtGeneralBookCode.getText().toString().trim();
        String dateVal = mEtGeneralDate.getText().toString().trim();
        String vNo = mEtGeneralVNo.getText().toString().trim();
        String accdCode = mEtGeneralAccountCode.getText().toString().trim();
        String amount = mEtGeneralAmount.getText().toString().trim();

        // Every check runs even after an earlier failure. All missing fields therefore show their
        // errors together, and canSave ends false if any one of them fails.
        if(bkCode.isEmpty() || bkCode.equals("")) {
            mTilGeneralBookCode.setErrorEnabled(true);
            mTilGeneralBookCode.setError(getActivity().getResources().getString(R.string.select_book));
            canSave = false;
        } else {
            mTilGeneralBookCode.setErrorEnabled(false);
        }

        if(dateVal.isEmpty() || dateVal.equals("")) {
            mTilGeneralDate.setErrorEnabled(true);
            mTilGeneralDate.setError(getActivity().getResources().getString(R.string.select_date));
            canSave = false;
        } else {
            mTilGeneralDate.setErrorEnabled(false);
        }

        if(vNo.isEmpty() || vNo.equals("")) {
            mTilGeneralVoucherNo.setErrorEnabled(true);
            mTilGeneralVoucherNo.setError(getActivity().getResources().getString(R.string.select_voucher_no));
            canSave = false;
        } else {
            mTilGeneralVoucherNo.setErrorEnabled(false);
        }

        if(accdCode.isEmpty() || accdCode.equals("")) {
            mTilGeneralAccountCode.setErrorEnabled(true);
            mTilGeneralAccountCode.setError(getActivity().getResources().getString(R.string.select_accd));
            canSave = false;
        } else {
            mTilGeneralAccountCode.setErrorEnabled(false);
        }

        if(amount.isEmpty() || amount.equals("")) {
            mTilGeneralAmount.setErrorEnabled(true);
            mTilGeneralAmount.setError(getActivity().getResources().getString(R.string.enter_amount));
            canSave = false;
        } else {
            mTilGeneralAmount.setErrorEnabled(false);
        }

        // Turns all five error states off again before sending.
        if(canSave) {
            mTilGeneralBookCode.setErrorEnabled(false);
            mTilGeneralDate.setErrorEnabled(false);
            mTilGeneralVoucherNo.setErrorEnabled(false);
            mTilGeneralAccountCode.setErrorEnabled(false);
            mTilGeneralAmount.setErrorEnabled(false);

            // Connectivity is checked only after validation passes. Offline, the form keeps its
            // contents and only a toast is shown.
            if (DetectConnection.checkInternetConnection(getActivity())) {
                final OkHttpClient client = new OkHttpClient();

                // Only company, year and user go into the query string. The entry itself travels
                // in the POST body.
                HttpUrl.Builder httpBuider = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/ins/book").newBuilder();
                httpBuider.addQueryParameter("comcd", mCompanyCode);
                httpBuider.addQueryParameter("coyr", mCompanyYear);
                httpBuider.addQueryParameter("username", mLogedinUsername);
                String urlData = httpBuider.build().toString();

                // Payload shape: {"insdata":{"book_data":{...}}}. book_data holds type "general"
                // and one key per field. The keys are written exactly as shown, including the
                // spaced "Remark 1" and "Remark 2". Optional fields left blank are sent as empty
                // strings.
                JSONObject jsonObject = new JSONObject();
                JSONObject insDataObj;
                try {
                    insDataObj = new JSONObject();
                    String bkcode = mEtGeneralBookCode.getText().toString();
                    String date = mEtGeneralDate.getText().toString();
                    String vNoValue = mEtGeneralVNo.getText().toString();
                    String accdCodeValue = mEtGeneralAccountCode.getText().toString();
                    String dlyCode = mEtGeneralDeliveryCode.getText().toString();
                    String brkCode = mEtGeneralBrkCode.getText().toString();
                    String crCode = mEtGeneralColumnRowCode.getText().toString();
                    String refr = mEtGeneralReference.getText().toString();
                    String dueDate = mEtGeneralDueDate.getText().toString();
                    String remarkOne = mEtGeneralRemarkOne.getText().toString();
                    String remarkTwo = mEtGeneralRemarkTwo.getText().toString();
                    String amountVal = mEtGeneralAmount.getText().toString();

                    JSONObject insObj = new JSONObject();

                    insObj.put("type", "general");
                    insObj.put("BkCode", bkcode);
                    insObj.put("Date", date);
                    insObj.put("VNo", vNoValue);
                    insObj.put("AcCode", accdCodeValue);
                    insObj.put("DlyCd", dlyCode);
                    insObj.put("BrkCd", brkCode);
                    insObj.put("CRCode", crCode);
                    insObj.put("Ref", refr);
                    insObj.put("DueDt", dueDate);
                    insObj.put("Remark 1", remarkOne);
                    insObj.put("Remark 2", remarkTwo);
                    insObj.put("Amount", amountVal);

                    insDataObj.put("book_data", insObj);
                    jsonObject.put("insdata", insDataObj);
                } catch (JSONException e) {
                    // This code is already on the UI thread, where runOnUiThread runs the toast
                    // immediately.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getResources()
                                    .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    });
                    commonClassAAM.writeToFile(getActivity(), TAG, "userRegistration", e);
                    e.printStackTrace();
                }

                // The spinner stays on and Save stays off until the reply or failure is handled.
                // With the button disabled, further taps do not reach onClick.
                mPBGeneralForm.setVisibility(View.VISIBLE);
                mGeneralBtnSave.setEnabled(false);

                // The JSON body is sent with a UTF-8 JSON content type.
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request bookInsertRequest = new Request.Builder()
                        .url(urlData)
                        .header("token", mHeaderToken)
                        .post(body)
                        .build();

                // Kept in a local variable rather than in codeSearchingCall. Code searches
                // therefore cannot cancel a save, and onDestroy does not cancel it either.
                final Call bookInsertCall = client.newCall(bookInsertRequest);
                bookInsertCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                        if(!bookInsertCall.isCanceled() && getActivity() != null) {
                            enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                        // A reply that arrives after the fragment has left its activity is
                        // discarded. The body is closed so the connection is released.
                        if (getActivity() == null) { response.body().close(); return; }
                        if(!bookInsertCall.isCanceled()) {

                            if (!response.isSuccessful()) {
                                enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));

                                response.body().close();
                                throw new IOException("Unexpected code " + response);
                            } else {
                                mResponseResult = response.body().string();

                                if (mResponseResult != null) {
                                    try {
                                        final JSONObject jsonObj = new JSONObject(mResponseResult);
                                        final Boolean auth  = jsonObj.getBoolean("auth");

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Save is re-enabled before the outcome is examined.
                                                // That covers success, a refused insert and an auth
                                                // failure alike.
                                                mPBGeneralForm.setVisibility(View.GONE);
                                                mGeneralBtnSave.setEnabled(true);
                                                if (auth.equals(true)) {

                                                    try {

                                                        Boolean ins = jsonObj.getBoolean("ins");

                                                        // When ins is true, clearFormData empties the
                                                        // inputs, and generalFormData fetches the book's
                                                        // defaults again and refills every field the reply
                                                        // returns. In every case msg is shown afterwards. A
                                                        // reply without msg goes to the catch and shows the
                                                        // generic error, even after a successful insert.
                                                        if (ins == true) {
                                                            clearFormData();
                                                            generalFormData();

                                                        } else {
                                                            Toast.makeText(getActivity(), getActivity().getResources()
                                                                    .getString(R.string.bookNotInserted), Toast.LENGTH_SHORT).show();
                                                        }
                                                        String insMsg = jsonObj.getString("msg");
                                                        Toast.makeText(getActivity(), "" + insMsg, Toast.LENGTH_SHORT).show();
                                                    } catch (JSONException e) {
                                                        mPBGeneralForm.setVisibility(View.GONE);
                                                        mGeneralBtnSave.setEnabled(true);
                                                        Toast.makeText(getActivity(), getActivity().getResources()
                                                                .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                        e.printStackTrace();
                                                    }

                                                } else {
                                                    // When auth is false, the server's msg is shown and
                                                    // the host logs out, the same as in the other
                                                    // handlers.
                                                    try {
                                                        String msg = jsonObj.getString("msg");
                                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                                    } catch (JSONException e) {
                                                        mPBGeneralForm.setVisibility(View.GONE);
                                                        mGeneralBtnSave.setEnabled(true);
                                                        Toast.makeText(getActivity(), getActivity().getResources()
                                                                .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                        e.printStackTrace();
                                                    }
                                                    ((AddEntriesActivity)getActivity()).logoutMethod();
                                                }
                                            }
                                        });

                                    } catch (Exception e) {
                                        // A body that is not JSON or lacks auth is logged, and the
                                        // generic error is shown with Save re-enabled.
                                        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                        enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                                    }

                                } else {
                                    enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                                }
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
     * Empties the inputs and restores the placeholder texts of the labels. The book code, the
     * due-days field, label visibility and the stored picker dates are left as they are, so the
     * pickers reopen on the last dates chosen.
     */
    private void clearFormData() {
        mTvGeneralSelBkName.setText(getActivity().getResources().getText(R.string.selected_book));
        mTvGeneralSelBkBal.setText(getActivity().getResources().getText(R.string.account_bal));
        mEtGeneralDate.getText().clear();
        mTvGeneralSelDate.setText(getActivity().getResources().getText(R.string.selected_day));
        mEtGeneralVNo.getText().clear();
        mEtGeneralAccountCode.getText().clear();
        mTvGeneralSelAccount.setText(getActivity().getResources().getText(R.string.selected_account));
        mTvGeneralSelAcBal.setText(getActivity().getResources().getText(R.string.account_bal));
        mEtGeneralDeliveryCode.getText().clear();
        mTvGeneralSelDlyName.setText(getActivity().getResources().getText(R.string.selected_invoice_delivery_name));
        mEtGeneralBrkCode.getText().clear();
        mTvGeneralSelBrkName.setText(getActivity().getResources().getText(R.string.selected_invoice_broker_name));
        mEtGeneralReference.getText().clear();
        mEtGeneralDueDate.getText().clear();
        mTvGeneralSelDueDayDate.setText(getActivity().getResources().getText(R.string.selected_day));
        mEtGeneralColumnRowCode.getText().clear();
        mTvGeneralSelCrName.setText(getActivity().getResources().getText(R.string.selected_invoice_crcode_name));
        mEtGeneralRemarkOne.getText().clear();
        mEtGeneralRemarkTwo.getText().clear();
        mEtGeneralAmount.getText().clear();
    }

    /**
     * Keeps the due date in step with the days field. Each edit sets the due date to the
     * transaction date plus the number typed, and refreshes the due picker values and the weekday
     * label.
     */
    private TextWatcher dueDaysTextChanged = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blanking the days field copies the transaction date into the due date, so no days
            // means due on the transaction date. The due picker values and weekday label are not
            // updated on this path.
            if(mEtGeneralDueDays.getText().toString().trim().equals("")) {
                mEtGeneralDueDate.setText(mEtGeneralDate.getText().toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing happens without a transaction date. A lone "-" is skipped, so a negative
            // number can be typed one character at a time. "-5" then moves the due date five days
            // before the transaction date.
            if(!(mEtGeneralDate.getText().toString().isEmpty())
                    && !(mEtGeneralDate.getText().toString().equals(""))) {
                String generalDate = mEtGeneralDate.getText().toString();

                if(!(mEtGeneralDueDays.getText().toString().isEmpty())
                        && !(mEtGeneralDueDays.getText().toString().equals(""))
                        && !(mEtGeneralDueDays.getText().toString().equals("-"))) {
                    // Example: with the transaction date on day 28 of a 30-day month and 5 typed,
                    // addDays rolls over to day 3 of the next month.
                    int noOfDays = Integer.parseInt(mEtGeneralDueDays.getText().toString());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                    try{
                        Date d = sdf.parse(generalDate);

                        Date modifiedDate= addDays(d, noOfDays);
                        String dueDate = new SimpleDateFormat("dd/MM/yyyy").format(modifiedDate);

                        // The watcher is removed from the days field while the due date is written
                        // and then added back. setSelection then puts the cursor back at the end
                        // of the days text.
                        mEtGeneralDueDays.removeTextChangedListener(dueDaysTextChanged);
                        mEtGeneralDueDate.setText(dueDate);
                        mEtGeneralDueDays.addTextChangedListener(dueDaysTextChanged);
                        mEtGeneralDueDays.setSelection(mEtGeneralDueDays.getText().length());

                        // Stores the new due date as picker values, with a zero-based month, so
                        // the due-date picker opens on it.
                        if(dueDate.length() == 10) {
                            mDueDay = Integer.parseInt(dueDate.substring(0,2));
                            mDueMonth = Integer.parseInt(dueDate.substring(3,5))-1;
                            mDueYearValue = Integer.parseInt(dueDate.substring(6,10));
                        }

                        SimpleDateFormat datetoDay = new SimpleDateFormat("dd/MM/yyyy");
                        Date strDate = new Date();
                        try {
                            strDate = datetoDay.parse(dueDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The weekday label comes from the first three characters of
                        // Date.toString(). If the reparse fails, the current time's weekday is
                        // shown.
                        String dateName = strDate.toString();
                        if(dateName.length() > 3) {
                            dateName = dateName.substring(0, 3);
                        }
                        mTvGeneralSelDueDayDate.setText(dateName);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    /**
     * Adds days through a GregorianCalendar, so month ends, year ends and leap days are handled by
     * the calendar, and negative counts move backwards. Both the calendar and SimpleDateFormat use
     * the default time zone.
     */
    private static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the request held in codeSearchingCall at this moment. Its callbacks then
        // see it cancelled and skip their UI work.
        if (codeSearchingCall != null) {
            codeSearchingCall.cancel();
        }
    }
}
