/*
 * Drives a receipt entry form. onCreate asks the server for the book's default values. The user
 * then types or picks codes, dates, references and remarks through search dialogs, and Save checks
 * five required fields before posting the form as JSON. Every request carries the company code,
 * year, username and token read in onCreate. Any reply whose auth flag is false shows the server
 * message and asks the host activity to log out. Lookup requests share codeSearchingCall, which
 * onDestroy cancels, and each new dialog rebinds the shared spinner and list fields, so lookup
 * replies fill the newest dialog. A successful insert clears the form and reloads the defaults.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.altelin.mcs.nil.adapters.ReceiptFormRefCodeDialogAdapter;
import com.altelin.mcs.nil.adapters.ReceiptFormRemarkDialogAdapter;
import com.altelin.mcs.nil.adapters.ReceiptSearchCodeDialogAdapter;
import com.altelin.mcs.nil.entities.AddNewEntryItems;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.altelin.mcs.nil.utils.MCSConstants;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be an AppCompatActivity with a support action bar, and an AddEntriesActivity
 * whenever a reply fails the auth check, because both casts are unchecked and a mismatch throws
 * ClassCastException. The arguments bundle must exist and hold comcd, coyr, bkcd and type. The
 * date picker also needs coyr to parse as an integer for its financial year range check.
 */
public class ReceiptFormFragment extends Fragment implements View.OnClickListener {
    //region variable declaration
    private String TAG = "ReceiptFormFragment";
    /**
     * Used for the paired Start and End entries and the exception entries written around each
     * request. The End entry is written right after the call is enqueued, so it does not mean a
     * reply has arrived.
     */
    private CommonClassAAM commonClassAAM;
    /**
     * Day, zero-based month and year of the transaction and cheque dates. A year of zero means no
     * date is known yet, and the pickers then open on today instead. The values come either from a
     * ten-character date in the defaults reply or from the last pick in the picker.
     */
    private int mDay, mMonth, mYearValue,mChequeDay, mChequeMonth, mChequeYearValue;
    /**
     * Holds only the most recent lookup request: form defaults, code search, reference list or
     * remark list. Each new request overwrites it without cancelling the one before. Every lookup
     * callback tests this field rather than its own call, so once onDestroy cancels the latest
     * request, replies to older lookups are ignored as well.
     */
    private Call codeSearchingCall;
    /**
     * mResponseResult is only ever reset to null in onCreate. The token, username, company code
     * and year go with every request. mBookCode is sent only by the defaults, reference, remark
     * and column/row code requests.
     */
    private String mResponseResult, mHeaderToken, mLogedinUsername, mCompanyCode, mCompanyYear, mBookCode;
    /**
     * Captured once in onCreateView and never refreshed, so a picker opened with no stored date
     * starts on the day the view was created.
     */
    private Calendar nowCalendar;
    /**
     * mPBReceiptForm belongs to the form and covers the defaults load and the insert.
     * mPBCodeSearchingDialog is rebound to the spinner of whichever dialog was built last.
     */
    private ProgressBar mPBCodeSearchingDialog, mPBReceiptForm;
    /**
     * receiptCodeSearchListDialog is shared by the server-search dialog and the column/row code
     * dialog, so it always refers to whichever of the two was opened last. The public getters hand
     * these instances to other code.
     */
    private MaterialDialog receiptCodeSearchListDialog, receiptRefListDialog, receiptRemSlashesListDialog;
    /**
     * Rebound to the list of each newly built dialog. A late reply from a request started by an
     * earlier dialog therefore fills the newest dialog's list.
     */
    private RecyclerView mRVDialogSearchedList;
    /**
     * searchedItemList is written by both code searches and read by the column/row filter.
     * remarksList and referenceList hold the last loaded remark and reference rows and feed those
     * dialogs' filters. Each stays null until its first successful load, which the filter loops
     * test before reading.
     */
    private ArrayList<CodeSearchingDialogItems> searchedItemList, remarksList, referenceList;
    private TextView mTvReceiptSelBkName, mTvReceiptSelBkBal, mTvReceiptSelCrName, mTvReceiptSelBankName, mTvReceiptSelDate, mTvReceiptSelAccount, mTvReceiptSelAcBal;
    private ReceiptSearchCodeDialogAdapter receiptSearchCodeDialogAdapter;
    private ReceiptFormRefCodeDialogAdapter referenceDialogAdapter;
    private ReceiptFormRemarkDialogAdapter remarkDialogAdapter;
    private Button mReceiptBtnSave;
    private EditText mEtReceiptBookCode, mEtReceiptDate, mEtReceiptChequeDate, mEtReceiptBankCode, mEtReceiptChequeNo, mEtReceiptVNo,
            mEtReceiptAccountCode, mEtReceiptReference, mEtReceiptColumnRowCode, mEtReceiptRemarkOne, mEtReceiptRemarkTwo, mEtReceiptAmount;
    /**
     * Passed unchanged as the type parameter of the form-defaults request and used nowhere else.
     */
    private String mType;
    /**
     * Wrap the five required inputs, so receiptValidateAndSave and the transaction date listener
     * can show or clear error text under them.
     */
    private TextInputLayout mTilReceiptBookCode, mTilReceiptDate, mTilReceiptAccountCode, mTilReceiptVoucherNo, mTilReceiptAmount;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the session and entry context before any view exists. The views are inflated later
        // in onCreateView.
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        // Needed for the home button to reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Both preference values fall back to the string "0" when absent. The token becomes the
        // token header of every request and the username a query parameter of every request.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");
        // getArguments() is dereferenced directly, so the fragment cannot be created without its
        // bundle. A missing key simply yields null.
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mBookCode = getArguments().getString("bkcd");
        mType = getArguments().getString("type");
        mResponseResult = null;
        // Starts the defaults request before onCreateView runs. Its reply is handled later on the
        // UI thread, where it writes into the views and hides mPBReceiptForm.
        receiptFormData();
    }

    /**
     * Inflates the form, wires every clickable input and button to onClick, and shows the form
     * spinner while the defaults request is still pending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receipt, container, false);

        mPBReceiptForm = v.findViewById(R.id.pb_receipt_form);
        // Stays visible until the defaults reply, or its error path, hides it. When there is no
        // connection only a toast appears and the spinner is left as it is.
        mPBReceiptForm.setVisibility(View.VISIBLE);
        // Tints the indeterminate spinner with the accent color. SRC_IN keeps the drawable's shape
        // and replaces its color.
        mPBReceiptForm.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        // Supplies the starting date for pickers opened before any date is known.
        nowCalendar = Calendar.getInstance();

        // These five layouts are the ones that display validation errors. The other inputs are
        // optional and have no error layout.
        mTilReceiptBookCode = v.findViewById(R.id.til_receipt_book_code);
        mTilReceiptDate = v.findViewById(R.id.til_receipt_date);
        mTilReceiptAccountCode = v.findViewById(R.id.til_receipt_account_code);
        mTilReceiptVoucherNo = v.findViewById(R.id.til_receipt_voucher_no);
        mTilReceiptAmount = v.findViewById(R.id.til_receipt_amount);

        mEtReceiptBookCode = v.findViewById(R.id.et_receipt_book_code);
        // Prefilled with the book passed in. clearFormData leaves this field alone, so consecutive
        // entries keep the same book.
        mEtReceiptBookCode.setText(mBookCode);
        mEtReceiptBookCode.setOnClickListener(this);
        mTvReceiptSelBkName = v.findViewById(R.id.tv_receipt_selected_bk);
        mTvReceiptSelBkBal = v.findViewById(R.id.tv_receipt_selected_bk_bal);
        mEtReceiptDate = v.findViewById(R.id.et_receipt_date);
        // The date inputs only open pickers on click. Their text is written by the picker
        // listeners or by the defaults reply.
        mEtReceiptDate.setOnClickListener(this);
        mTvReceiptSelDate = v.findViewById(R.id.tv_receipt_selected_day);
        mEtReceiptChequeDate = v.findViewById(R.id.et_receipt_cheque_date);
        mEtReceiptChequeDate.setOnClickListener(this);
        mEtReceiptBankCode = v.findViewById(R.id.et_receipt_bank_code);
        mEtReceiptBankCode.setOnClickListener(this);
        mTvReceiptSelBankName = v.findViewById(R.id.tv_receipt_selected_bank_name);
        // Hidden until a bank is chosen, at which point getBankDetailFromDialog makes it visible.
        mTvReceiptSelBankName.setVisibility(View.GONE);
        mEtReceiptChequeNo = v.findViewById(R.id.et_receipt_cheque_number);
        mEtReceiptVNo = v.findViewById(R.id.et_receipt_voucher_no);
        mEtReceiptAccountCode = v.findViewById(R.id.et_receipt_account_code);
        mEtReceiptAccountCode.setOnClickListener(this);
        mTvReceiptSelAccount = v.findViewById(R.id.tv_receipt_selected_ac);
        mTvReceiptSelAcBal = v.findViewById(R.id.tv_receipt_selected_ac_bal);
        mEtReceiptReference = v.findViewById(R.id.et_receipt_reference);
        // The slash buttons are kept only as locals because onClick tells them apart by view id
        // alone. The one-slash buttons ask for lists filtered by account and book, the two-slash
        // buttons by book only.
        Button mBtnReceiptRefOneSlash = v.findViewById(R.id.btn_receipt_ref_one_slash);
        mBtnReceiptRefOneSlash.setOnClickListener(this);
        Button mBtnReceiptRefTwoSlash = v.findViewById(R.id.btn_receipt_ref_two_slash);
        mBtnReceiptRefTwoSlash.setOnClickListener(this);
        mEtReceiptColumnRowCode = v.findViewById(R.id.et_receipt_column_row_code);
        // Clicking the column/row code input opens the dialog that loads every code once and
        // filters locally.
        mEtReceiptColumnRowCode.setOnClickListener(this);
        mTvReceiptSelCrName = v.findViewById(R.id.tv_receipt_selected_cr_name);
        mEtReceiptRemarkOne = v.findViewById(R.id.et_receipt_remark_one);
        Button mBtnReceiptRemOneSlashOne = v.findViewById(R.id.btn_receipt_remark_one_slash_one);
        mBtnReceiptRemOneSlashOne.setOnClickListener(this);
        Button mBtnReceiptRemOneSlashTwo = v.findViewById(R.id.btn_receipt_remark_one_slash_two);
        mBtnReceiptRemOneSlashTwo.setOnClickListener(this);
        mEtReceiptRemarkTwo = v.findViewById(R.id.et_receipt_remark_two);
        Button mBtnReceiptRemTwoSlashOne = v.findViewById(R.id.btn_receipt_remark_two_slash_one);
        mBtnReceiptRemTwoSlashOne.setOnClickListener(this);
        Button mBtnReceiptRemTwoSlashTwo = v.findViewById(R.id.btn_receipt_remark_two_slash_two);
        mBtnReceiptRemTwoSlashTwo.setOnClickListener(this);
        // Amount is typed directly. Validation only checks that it is non-empty.
        mEtReceiptAmount = v.findViewById(R.id.et_receipt_amount);

        // Kept as a field so the insert can disable it while the request is pending and re-enable
        // it when the reply or failure is handled.
        mReceiptBtnSave = v.findViewById(R.id.btn_receipt_save);
        mReceiptBtnSave.setOnClickListener(this);
        Button mReceiptBtnCancel = v.findViewById(R.id.btn_receipt_cancel);
        mReceiptBtnCancel.setOnClickListener(this);

        return v;
    }

    /**
     * Sets the title on every resume. The unchecked cast needs an AppCompatActivity host with a
     * support action bar, or it throws.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.receipt));
    }


    /**
     * Only the home/up item is handled here; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home/up behaves like the system back button and returns true to mark the event consumed.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Single click handler for every wired view, which is why the class implements
     * View.OnClickListener.
     */
    @Override
    public void onClick(View view) {
        // Dispatches by view id. The strings given to the code dialogs become the field query
        // parameter and are also passed to the dialog adapter.
        switch (view.getId()) {
            case R.id.et_receipt_date:
                receiptTrDate();
                break;
            case R.id.et_receipt_cheque_date:
                receiptChqDate();
                break;
            case R.id.et_receipt_account_code:
                receiptCodeSearchListDialog("AcCode");
                break;
            case R.id.et_receipt_book_code:
                receiptCodeSearchListDialog("BkCode");
                break;
            case R.id.et_receipt_bank_code:
                receiptCodeSearchListDialog("BnkCd");
                break;
            // Column/row codes use a separate dialog that loads the whole list once and filters it
            // locally. The other code fields search the server instead.
            case R.id.et_receipt_column_row_code:
                recCrCodeSearchListDialog("CRCode");
                break;
            case R.id.btn_receipt_save:
                // Save validates first. The request is sent only when all five required fields
                // pass.
                receiptValidateAndSave();
                break;
            case R.id.btn_receipt_cancel:
                // Cancel leaves without clearing anything, exactly like the back button.
                getActivity().onBackPressed();
                break;
            case R.id.btn_receipt_ref_one_slash:
                // The account code is read from the field at click time. An empty field still
                // opens the dialog and sends an empty accd parameter.
                receiptReferenceListDialog(mEtReceiptAccountCode.getText().toString(), true);
                break;
            case R.id.btn_receipt_ref_two_slash:
                receiptReferenceListDialog(mEtReceiptAccountCode.getText().toString(), false);
                break;
            case R.id.btn_receipt_remark_one_slash_one:
                // The same dialog method serves both remark fields. The field string decides which
                // remark field the request and the adapter target.
                receiptRemarkListDialog(mEtReceiptAccountCode.getText().toString(), "Remark1", true);
                break;
            case R.id.btn_receipt_remark_one_slash_two:
                receiptRemarkListDialog(mEtReceiptAccountCode.getText().toString(), "Remark1", false);
                break;
            case R.id.btn_receipt_remark_two_slash_one:
                receiptRemarkListDialog(mEtReceiptAccountCode.getText().toString(), "Remark2", true);
                break;
            case R.id.btn_receipt_remark_two_slash_two:
                receiptRemarkListDialog(mEtReceiptAccountCode.getText().toString(), "Remark2", false);
                break;
        }
    }

    //region Fetching Data and DetailsFromDialog Picker
    public MaterialDialog getReceiptCodeSearchListDialog() {
        // These getters return the currently held dialog of each kind to code given this fragment,
        // such as the dialog adapters. Each returns null until its dialog has been built once.
        return receiptCodeSearchListDialog;
    }

    public MaterialDialog getReceiptRefListDialog() {
        return receiptRefListDialog;
    }

    public MaterialDialog getReceiptRemSlashesListDialog() {
        return receiptRemSlashesListDialog;
    }

    /**
     * Shows the given text as a short toast and changes no field.
     */
    public void getAccountDetailToastFromDialog(String accountDetail) {
        Toast.makeText(getActivity(), accountDetail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts the code in the bank field and reveals the bank name label hidden in onCreateView.
     */
    public void getBankDetailFromDialog(String name, String code) {
        mEtReceiptBankCode.setText(code);
        mTvReceiptSelBankName.setVisibility(View.VISIBLE);
        mTvReceiptSelBankName.setText(name);
    }

    /**
     * Fills the account code together with its name and balance labels. Nothing is validated here.
     */
    public void getAccountDetailsFromDialog(String name, String code, String balance) {
        mEtReceiptAccountCode.setText(code);
        mTvReceiptSelAccount.setText(name);
        mTvReceiptSelAcBal.setText(balance);
    }

    /**
     * Sets the column/row code and makes its name label visible again, undoing any hiding done
     * when the defaults reply had an empty name.
     */
    public void getColumnRowCodeData(String name, String code) {
        mEtReceiptColumnRowCode.setText(code);
        mTvReceiptSelCrName.setVisibility(View.VISIBLE);
        mTvReceiptSelCrName.setText(name);
    }

    /**
     * Overwrites the reference field with the given text, discarding any typed value.
     */
    public void getReceiptReferenceData(String reference) {
        mEtReceiptReference.setText(reference);
    }

    /**
     * Posts to the UI thread, so the OkHttp callback thread can call it. It hides the spinner of
     * the newest dialog and shows msg as a long toast. getActivity() is dereferenced at once, so
     * it needs an attached activity.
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
     * Loads remark rows for field, Remark1 or Remark2, into the remark dialog's list. With
     * withAccount true the request carries accd when non-null plus bkcd; otherwise only bkcd. type
     * is always the constant A. The dialog must be built first, because the spinner and list
     * fields are used here.
     */
    private void receiptRemarkListData(String accountCode, String bookCode, final String field, Boolean withAccount) {
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");

        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            // The host is read from the ip_preference setting on every call, so a changed server
            // setting applies to the next request. Requests use plain http.
            HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/help/rem").newBuilder();
            httpBuilder.addQueryParameter("comcd", mCompanyCode);
            httpBuilder.addQueryParameter("coyr", mCompanyYear);
            // Both branches send bkcd. Only the account variant adds accd, so leaving it out
            // widens the list to the whole book.
            if (withAccount) {
                if (accountCode != null) {
                    httpBuilder.addQueryParameter("accd", accountCode);
                }
                httpBuilder.addQueryParameter("bkcd", bookCode);
            } else {
                httpBuilder.addQueryParameter("bkcd", bookCode);
            }
            // field tells the server which remark column to list. It is also captured by the
            // callback and passed on to the adapter.
            httpBuilder.addQueryParameter("field", field);
            httpBuilder.addQueryParameter("type", "A");
            httpBuilder.addQueryParameter("username", mLogedinUsername);

            // Only this request sets explicit connect and read timeouts, in milliseconds. The
            // other requests keep the client defaults.
            client.setConnectTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);

            String url = httpBuilder.build().toString();

            // The spinner was just bound by receiptRemarkListDialog, which is why that method
            // builds the dialog before calling here.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request codeSearchRequest = new Request.Builder().url(url).header("token", mHeaderToken).build();
            // Overwrites codeSearchingCall, so this becomes the lookup that onDestroy cancels.
            codeSearchingCall = client.newCall(codeSearchRequest);

            // OkHttp runs these callbacks on a worker thread, so every view change below goes
            // through runOnUiThread.
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The empty branch means a cancelled lookup does no UI work after onDestroy.
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        // A non-2xx status hides the spinner with an error toast, closes the body,
                        // then throws to end the callback.
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // string() reads the whole body into memory and closes it.
                            String responseResult = response.body().string();
                            if (responseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(responseResult);
                                    // getBoolean throws when auth is missing or not a boolean
                                    // value. That exception lands in the outer catch, which logs
                                    // it and shows the generic error.
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {
                                                try {
                                                    // getJSONArray throws JSONException when array is
                                                    // missing. That is caught below and shown as the
                                                    // generic error.
                                                    JSONArray responseJson = jsonObj.getJSONArray("array");
                                                    String sResult = null;

                                                    if (responseJson != null) {
                                                        sResult = responseJson.toString();
                                                    }
                                                    Gson gson = new Gson();
                                                    CodeSearchingDialogItems[] codeSearchData = gson.fromJson(sResult, CodeSearchingDialogItems[].class);
                                                    // The Gson array is copied into a new ArrayList so
                                                    // the dialog filter can read remarksList later.
                                                    remarksList = new ArrayList<>(Arrays.asList(codeSearchData));

                                                    // An empty array shows the no-data toast and
                                                    // installs no adapter, so the list stays blank.
                                                    // Otherwise the rows are shown together with field.
                                                    if (remarksList.size() == 0) {
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        remarkDialogAdapter = new ReceiptFormRemarkDialogAdapter(getActivity(), remarksList, ReceiptFormFragment.this, field);
                                                        mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                                                    }
                                                } catch (JSONException e) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                            Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                    // Records the JSON failure for this lookup after
                                                    // queueing the error toast.
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    // When auth is false the server's msg is shown
                                                    // before logging out. If msg is missing, the generic
                                                    // error is shown instead.
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                                                // logoutMethod runs for every auth failure, even
                                                // when msg could not be read.
                                                AddEntriesActivity activity = (AddEntriesActivity) getActivity();
                                                activity.logoutMethod();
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
                }
            });
        } else {
            // No request is made and no spinner is shown when there is no connection, so the
            // dialog stays empty.
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // Written immediately after enqueue, before any reply arrives.
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    /**
     * Fills remark one directly from the given text, replacing whatever was typed.
     */
    public void getReceiptRemarkOneData(String remark) {
        mEtReceiptRemarkOne.setText(remark);
    }

    /**
     * Fills remark two directly from the given text, replacing whatever was typed.
     */
    public void getReceiptRemarkTwoData(String remark) {
        mEtReceiptRemarkTwo.setText(remark);
    }

    //endregion

    //region Fetching Data functions
    private void receiptFormData() {
        // Fetches the book's default entry values and writes each non-empty one, trimmed, into the
        // form. It runs from onCreate and again after a successful insert. It never shows
        // mPBReceiptForm itself, only hides it when the reply arrives. Unlike the lookups it has
        // no dialog and uses the form spinner.
        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            // Sends the book code from the arguments together with mType, so the defaults match
            // the book the fragment was opened for.
            HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/bk").newBuilder();
            httpBuilder.addQueryParameter("comcd", mCompanyCode);
            httpBuilder.addQueryParameter("coyr", mCompanyYear);
            httpBuilder.addQueryParameter("bkcd", mBookCode);
            httpBuilder.addQueryParameter("type", mType);
            httpBuilder.addQueryParameter("username", mLogedinUsername);
            String url = httpBuilder.build().toString();

            Request codeSearchRequest = new Request.Builder().url(url).header("token", mHeaderToken).build();
            // Stored in codeSearchingCall, so onDestroy can cancel it if the screen closes before
            // the reply.
            codeSearchingCall = client.newCall(codeSearchRequest);

            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        // The message overload hides the form spinner, re-enables Save and shows
                        // the error.
                        invisibleProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A cancelled defaults request writes nothing into the form.
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        if (!response.isSuccessful()) {
                            invisibleProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // string() consumes the body, so it can be read only once.
                            String responseResult = response.body().string();
                            if (responseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(responseResult);
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    // The fragment may be detached by the time the reply arrives.
                                    // Returning here avoids dereferencing a null activity.
                                    if (getActivity() == null) return;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The no-argument overload only hides the form
                                            // spinner. It does not touch the Save button and shows
                                            // no toast.
                                            invisibleProgressBar();
                                            if (auth.equals(true)) {
                                                try {
                                                    JSONArray responseJson = jsonObj.getJSONArray("array");
                                                    String sResult = null;

                                                    if (responseJson != null) {
                                                        sResult = responseJson.toString();
                                                    }
                                                    Gson gson = new Gson();
                                                    AddNewEntryItems[] addNewEntryItems = gson.fromJson(sResult, AddNewEntryItems[].class);
                                                    // Every array element is applied in order and each
                                                    // non-empty value overwrites its field. With several
                                                    // elements the last non-empty value per field wins;
                                                    // an empty array leaves the form unchanged.
                                                    for (AddNewEntryItems data : addNewEntryItems) {

                                                        String bkname = data.getBkname();
                                                        // Every field below follows the same rule: null or
                                                        // empty values are skipped, so a blank server value
                                                        // never erases what is already shown.
                                                        if (bkname != null && !bkname.isEmpty()) {
                                                            mTvReceiptSelBkName.setText(bkname.trim());
                                                        }
                                                        String mBkclbal = data.getBkclbal();
                                                        if (mBkclbal != null && !mBkclbal.isEmpty()) {
                                                            mTvReceiptSelBkBal.setText(mBkclbal.trim());
                                                        }
                                                        String trdt = data.getTrdt();
                                                        // The picker is seeded only from an untrimmed value
                                                        // of exactly ten characters in dd/MM/yyyy shape. A
                                                        // month of 04 gives mMonth 3 because picker months
                                                        // start at zero. Any other length leaves the stored
                                                        // day, month and year unchanged.
                                                        if (trdt != null && !trdt.isEmpty()) {
                                                            mEtReceiptDate.setText(trdt.trim());
                                                            if(trdt.length() == 10){
                                                                mDay = Integer.parseInt(trdt.substring(0, 2));
                                                                mMonth = Integer.parseInt(trdt.substring(3, 5)) - 1;
                                                                mYearValue = Integer.parseInt(trdt.substring(6, 10));
                                                            }
                                                            // The weekday label comes from Date.toString(),
                                                            // whose first three characters are the abbreviated
                                                            // weekday, such as Mon. If parsing fails, da keeps
                                                            // the current time, so the label shows today's
                                                            // weekday. SimpleDateFormat is lenient by default,
                                                            // so a day such as 31/02 rolls into March instead of
                                                            // failing.
                                                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                                                            Date da = new Date();
                                                            try {
                                                                da = formatter.parse(trdt);
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }
                                                            String mTrdt = da.toString();
                                                            if (mTrdt.length() > 3) {
                                                                mTrdt = mTrdt.substring(0, 3);
                                                            }
                                                            mTvReceiptSelDate.setText(mTrdt);
                                                        }
                                                        String chqdt = data.getChqdt();
                                                        if (chqdt != null && !chqdt.isEmpty()) {
                                                            mEtReceiptChequeDate.setText(chqdt.trim());
                                                            // Only seeds the cheque picker. Cheque dates have no
                                                            // weekday label.
                                                            if(chqdt.length() == 10){
                                                                mChequeDay = Integer.parseInt(chqdt.substring(0, 2));
                                                                mChequeMonth = Integer.parseInt(chqdt.substring(3, 5)) - 1;
                                                                mChequeYearValue = Integer.parseInt(chqdt.substring(6, 10));
                                                            }
                                                        }
                                                        // The bank name label is not filled here; only the
                                                        // code comes from the defaults.
                                                        String bank = data.getBank();
                                                        if (bank != null && !bank.isEmpty()) {
                                                            mEtReceiptBankCode.setText(bank.trim());
                                                        }
                                                        String chqno = data.getChqno();
                                                        if (chqno != null && !chqno.isEmpty()) {
                                                            mEtReceiptChequeNo.setText(chqno.trim());
                                                        }
                                                        String vono = data.getVono();
                                                        if (vono != null && !vono.isEmpty()) {
                                                            mEtReceiptVNo.setText(vono.trim());
                                                        }
                                                        // Account code, name and balance are filled
                                                        // independently, so a reply may set the code but
                                                        // keep older label text.
                                                        String accd = data.getAccd();
                                                        if (accd != null && !accd.isEmpty()) {
                                                            mEtReceiptAccountCode.setText(accd.trim());
                                                        }
                                                        String acname = data.getAcname();
                                                        if (acname != null && !acname.isEmpty()) {
                                                            mTvReceiptSelAccount.setText(acname.trim());
                                                        }
                                                        String mAcclbal = data.getAcclbal();
                                                        if (mAcclbal != null && !mAcclbal.isEmpty()) {
                                                            mTvReceiptSelAcBal.setText(mAcclbal.trim());
                                                        }
                                                        // Reference and column/row code are prefilled but
                                                        // stay editable.
                                                        String refr = data.getRefr();
                                                        if (refr != null && !refr.isEmpty()) {
                                                            mEtReceiptReference.setText(refr.trim());
                                                        }
                                                        String colrowcd = data.getColrowcd();
                                                        if (colrowcd != null && !colrowcd.isEmpty()) {
                                                            mEtReceiptColumnRowCode.setText(colrowcd.trim());
                                                        }
                                                        String colrowname = data.getColrowname();
                                                        if (colrowname != null && !colrowname.isEmpty()) {
                                                            mTvReceiptSelCrName.setText(colrowname.trim());
                                                        }
                                                        // Hides the name label only when the server sends an
                                                        // empty string. A null name leaves its visibility as
                                                        // it was.
                                                        if (colrowname != null && colrowname.equals("") && colrowname.isEmpty()) {
                                                            mTvReceiptSelCrName.setVisibility(View.GONE);
                                                        }
                                                        // Remarks are filled last, each following the same
                                                        // skip-when-empty rule.
                                                        String rem1 = data.getRem1();
                                                        if (rem1 != null && !rem1.isEmpty()) {
                                                            mEtReceiptRemarkOne.setText(rem1.trim());
                                                        }
                                                        String rem2 = data.getRem2();
                                                        if (rem2 != null && !rem2.isEmpty()) {
                                                            mEtReceiptRemarkTwo.setText(rem2.trim());
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    // A missing array shows the generic error through
                                                    // the overload, which also re-enables Save.
                                                    e.printStackTrace();
                                                    invisibleProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                }
                                            } else {
                                                try {
                                                    // When auth is false the server message is shown,
                                                    // then the host logs out below.
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    invisibleProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                }
                                                // Requires an AddEntriesActivity host; the cast is
                                                // unchecked.
                                                AddEntriesActivity activity = (AddEntriesActivity) getActivity();
                                                activity.logoutMethod();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Catches invalid JSON in the body or a missing auth flag;
                                    // both show the generic error.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                    invisibleProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                                }
                            } else {
                                invisibleProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }
            });
        } else {
            // Without a connection the form spinner set in onCreateView is not hidden here.
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormData", "End");
    }

    /**
     * Builds and shows a searchable dialog for field AcCode, BkCode or BnkCd that queries the
     * server as the user types. It rebinds mPBCodeSearchingDialog and mRVDialogSearchedList, so
     * replies to receiptCodeSearchData fill this dialog. The list stays empty until a query is
     * long enough to send.
     */
    private void receiptCodeSearchListDialog(final String field) {
        receiptCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(android.R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Dismisses without touching any field. A request still in flight can fill
                        // the now hidden list.
                        receiptCodeSearchListDialog.dismiss();
                    }
                }).build();

        View v = receiptCodeSearchListDialog.getCustomView();

        // Rebinding the shared spinner here makes every later lookup reply act on this dialog's
        // spinner.
        mPBCodeSearchingDialog = v.findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        SearchView sv = v.findViewById(R.id.sv_dialog_search);
        // Keeps the search box expanded, so the user can type at once.
        sv.setIconifiedByDefault(false);

        sv.setQueryHint(getResources().getString(R.string.type_to_search));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView. Searching happens only
                // on text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The text is lowercased before sending, so ABc is sent as abc. Each keystroke
                // from the third character on sends its own request: typing abcd sends abc and
                // then abcd.
                String stringText = newText.toLowerCase();
                // search on the server once at least three characters are typed
                if (stringText.length() >= 3) {
                    receiptCodeSearchData(field, stringText);
                }
                return true;
            }
        });

        // Assigned after the listener is registered. That order works because typing can only
        // begin once the dialog is shown below.
        mRVDialogSearchedList = v.findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        // A vertical list with a fixed size, since rows are replaced wholesale rather than
        // resized.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(manager);

        View positive = receiptCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        receiptCodeSearchListDialog.show();
        positive.setEnabled(true);
    }

    /**
     * Sends one server search for field and text and replaces the dialog list with the result.
     * BnkCd searches do not send the typed text; CRCode searches add the book code. The result
     * also replaces searchedItemList, which the column/row dialog's local filter reads.
     */
    private void receiptCodeSearchData(final String field, String text) {
        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            httpBuilder.addQueryParameter("comcd", mCompanyCode);
            httpBuilder.addQueryParameter("coyr", mCompanyYear);
            httpBuilder.addQueryParameter("field", field);
            // For field BnkCd and text abc the query has comcd, coyr, field and username but no
            // value. For CRCode and abc it has value=abc plus bkcd.
            if (!field.equals("BnkCd")) {
                httpBuilder.addQueryParameter("value", text);
            }
            if (field.equals("CRCode")) {
                httpBuilder.addQueryParameter("bkcd", mBookCode);
            }
            httpBuilder.addQueryParameter("username", mLogedinUsername);
            String url = httpBuilder.build().toString();

            // Shown for each keystroke's request and hidden by whichever reply is handled first.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request codeSearchRequest = new Request.Builder().url(url).header("token", mHeaderToken).build();
            codeSearchingCall = client.newCall(codeSearchRequest);

            // Lookup callbacks run on an OkHttp thread. UI work is posted to the main thread
            // below.
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Cancellation is checked on the shared field, so the check reflects the
                    // latest lookup rather than this one.
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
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
                                            // Hidden before inspecting the reply, so every
                                            // outcome, including auth failure, ends with the
                                            // spinner gone.
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {
                                                try {
                                                    JSONArray responseJson = jsonObj.getJSONArray("array");
                                                    String sResult = null;

                                                    if (responseJson != null) {
                                                        sResult = responseJson.toString();
                                                    }
                                                    Gson gson = new Gson();
                                                    CodeSearchingDialogItems[] codeSearchData = gson.fromJson(sResult, CodeSearchingDialogItems[].class);
                                                    // Unlike the reference and remark loads, an empty
                                                    // result still installs an adapter. That clears the
                                                    // list without a toast.
                                                    searchedItemList = new ArrayList<>(Arrays.asList(codeSearchData));
                                                    // field is passed to the adapter along with this
                                                    // fragment, so a picked row can be routed to the
                                                    // matching input.
                                                    receiptSearchCodeDialogAdapter = new ReceiptSearchCodeDialogAdapter(getActivity(), searchedItemList, ReceiptFormFragment.this, field);
                                                    mRVDialogSearchedList.setAdapter(receiptSearchCodeDialogAdapter);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }
                                            } else {
                                                try {
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }
                                                // An auth failure during a code search also logs out
                                                // through the host activity.
                                                AddEntriesActivity activity = (AddEntriesActivity) getActivity();
                                                activity.logoutMethod();
                                            }

                                        }
                                    });

                                } catch (Exception e) {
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
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    /**
     * Builds the column/row code dialog and loads every code for the book at once through
     * recCrCodeSearchData with an empty value. It then filters that list locally on each keystroke
     * instead of asking the server again.
     */
    private void recCrCodeSearchListDialog(final String field) {
        receiptCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        receiptCodeSearchListDialog.dismiss();
                    }
                }).build();

        // The same dialog layout as the other lookups. Only the query listener and the initial
        // load differ.
        View v = receiptCodeSearchListDialog.getCustomView();

        mPBCodeSearchingDialog = v.findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        SearchView sv = v.findViewById(R.id.sv_dialog_search);
        sv.setIconifiedByDefault(false);

        sv.setQueryHint(getResources().getString(R.string.type_to_search));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Lowercased so the comparison below ignores case on both sides.
                String stringText = newText.toLowerCase();

                // filter the already loaded list locally by name and code
                ArrayList<CodeSearchingDialogItems> filteredList = new ArrayList<>();
                // A row named Cash with code C01 is matched on the joined text cashc01, so typing
                // hc0 matches across the name and code. An empty query matches every row.
                // searchedItemList may also have been replaced by the server search if that dialog
                // ran last.
                for (int i = 0; searchedItemList != null && i < searchedItemList.size(); i++)
                    if ((searchedItemList.get(i).name.toLowerCase() + searchedItemList.get(i).code.toLowerCase()).contains(stringText)) {
                        filteredList.add(searchedItemList.get(i));
                    }
                // A fresh adapter is built on every keystroke, so the list always shows exactly
                // filteredList.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                receiptSearchCodeDialogAdapter = new ReceiptSearchCodeDialogAdapter(getActivity(), filteredList, ReceiptFormFragment.this, field);
                mRVDialogSearchedList.setAdapter(receiptSearchCodeDialogAdapter);
                receiptSearchCodeDialogAdapter.notifyDataSetChanged();
                return true;
            }

        });

        // Bound before the initial load is requested, so the reply has a list to fill.
        mRVDialogSearchedList = v.findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(manager);
        // Requested before show(). The spinner and list are already bound, so the reply can fill
        // them whenever it arrives.
        recCrCodeSearchData(field, "");
        View positive = receiptCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        receiptCodeSearchListDialog.show();
        positive.setEnabled(true);
    }

    /**
     * Handles the request and reply the same way as receiptCodeSearchData. It is only called with
     * an empty text, so the query carries an empty value and, for CRCode, the book code.
     */
    private void recCrCodeSearchData(final String field, String text) {
        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            httpBuilder.addQueryParameter("comcd", mCompanyCode);
            httpBuilder.addQueryParameter("coyr", mCompanyYear);
            httpBuilder.addQueryParameter("field", field);
            if (!field.equals("BnkCd")) {
                httpBuilder.addQueryParameter("value", text);
            }
            if (field.equals("CRCode")) {
                httpBuilder.addQueryParameter("bkcd", mBookCode);
            }
            httpBuilder.addQueryParameter("username", mLogedinUsername);
            String url = httpBuilder.build().toString();

            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request codeSearchRequest = new Request.Builder().url(url).header("token", mHeaderToken).build();
            codeSearchingCall = client.newCall(codeSearchRequest);

            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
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
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {
                                                try {
                                                    JSONArray responseJson = jsonObj.getJSONArray("array");
                                                    String sResult = null;

                                                    if (responseJson != null) {
                                                        sResult = responseJson.toString();
                                                    }
                                                    Gson gson = new Gson();
                                                    CodeSearchingDialogItems[] codeSearchData = gson.fromJson(sResult, CodeSearchingDialogItems[].class);
                                                    // Stores the full list that the column/row dialog
                                                    // then filters locally.
                                                    searchedItemList = new ArrayList<>(Arrays.asList(codeSearchData));
                                                    receiptSearchCodeDialogAdapter = new ReceiptSearchCodeDialogAdapter(getActivity(), searchedItemList, ReceiptFormFragment.this, field);
                                                    mRVDialogSearchedList.setAdapter(receiptSearchCodeDialogAdapter);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }
                                            } else {
                                                try {
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }
                                                AddEntriesActivity activity = (AddEntriesActivity) getActivity();
                                                activity.logoutMethod();
                                            }

                                        }
                                    });

                                } catch (Exception e) {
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
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    /**
     * Opens the transaction date picker. It starts on today when no date is stored (year zero) and
     * on the stored date otherwise. Both branches install the same listener, which accepts only
     * dates inside the company's financial year.
     */
    private void receiptTrDate() {
        if(mYearValue == 0) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // For coyr parsing to N, the allowed range runs from 01/04/(N-1) to 31/03/N. A
                    // non-numeric coyr makes parseInt throw NumberFormatException inside the
                    // listener.
                    String fromDate = "01/04/" + (Integer.parseInt(mCompanyYear) - 1);
                    String toDate = "31/03/" + Integer.parseInt(mCompanyYear);
                    // The picked values are stored before the range check, so even a rejected date
                    // becomes the picker's starting date next time.
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;
                    // Zero-pads the day and the one-based month: day 7 with monthOfYear 2 gives
                    // 07/03/ followed by the year. That is the same dd/MM/yyyy shape the defaults
                    // reply uses.
                    String mDate1 = (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth) + "/" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1)) + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date d, fromDate1, toDate2;

                    try {
                        // Parsing its own formatted string should not fail. A ParseException would
                        // only be printed, leaving the field unchanged.
                        d = sdf.parse(mDate1);

                        toDate2 = sdf.parse(toDate);

                        fromDate1 = sdf.parse(fromDate);

                        // the date must lie within the financial year, both ends included
                        if (!d.after(toDate2) && !d.before(fromDate1)) {
                            mEtReceiptDate.setText(mDate1);

                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                            Date da = new Date();
                            try {
                                da = formatter.parse(mDate1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Takes the three-letter weekday from Date.toString() for the label
                            // next to the date.
                            String trdt = da.toString();
                            if (trdt.length() > 3) {
                                trdt = trdt.substring(0, 3);
                            }
                            mTvReceiptSelDate.setText(trdt);

                            // A valid date removes any earlier out-of-range or required-field
                            // error.
                            mTilReceiptDate.setErrorEnabled(false);
                        } else {
                            // A date outside the range clears the field and shows the select-date
                            // error. The weekday label keeps its previous text.
                            mEtReceiptDate.getText().clear();
                            mTilReceiptDate.setErrorEnabled(true);
                            mTilReceiptDate.setError(getActivity().getResources().getString(R.string.select_date));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));
            // Shown through the activity's framework FragmentManager, the type this picker's show
            // method takes here.
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }else{
            // Same listener as the branch above; only the starting date differs.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String fromDate = "01/04/" + (Integer.parseInt(mCompanyYear) - 1);
                    String toDate = "31/03/" + Integer.parseInt(mCompanyYear);
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;
                    String mDate1 = (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth) + "/" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1)) + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date d, fromDate1, toDate2;
                    try {
                        d = sdf.parse(mDate1);

                        toDate2 = sdf.parse(toDate);

                        fromDate1 = sdf.parse(fromDate);

                        // the date must lie within the financial year, both ends included
                        if (!d.after(toDate2) && !d.before(fromDate1)) {
                            mEtReceiptDate.setText(mDate1);

                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                            Date da = new Date();
                            try {
                                da = formatter.parse(mDate1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String trdt = da.toString();
                            if (trdt.length() > 3) {
                                trdt = trdt.substring(0, 3);
                            }
                            mTvReceiptSelDate.setText(trdt);

                            mTilReceiptDate.setErrorEnabled(false);
                        } else {
                            mEtReceiptDate.getText().clear();
                            mTilReceiptDate.setErrorEnabled(true);
                            mTilReceiptDate.setError(getActivity().getResources().getString(R.string.select_date));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, mYearValue, mMonth, mDay);
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * Cheque date picker with the same start-date rule as receiptTrDate. It has no range check, so
     * any picked date is accepted, and no weekday label is set.
     */
    private void receiptChqDate() {
        if(mChequeYearValue == 0) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    mChequeDay = dayOfMonth;
                    mChequeMonth = monthOfYear;
                    mChequeYearValue = year;
                    // Day 7 with monthOfYear 2 becomes 07/03/ plus the year, matching the
                    // transaction date format.
                    String mChqDate1 = (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth) + "/" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1)) + "/" + year;
                    mEtReceiptChequeDate.setText(mChqDate1);
                }
            }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }else{
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    mChequeDay = dayOfMonth;
                    mChequeMonth = monthOfYear;
                    mChequeYearValue = year;
                    String mChqDate1 = (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth) + "/" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1)) + "/" + year;
                    mEtReceiptChequeDate.setText(mChqDate1);
                }
            }, mChequeYearValue, mChequeMonth, mChequeDay);
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * Builds the reference dialog and starts loading references for the book, and for the account
     * when withAccount is true. As the user types, it filters the loaded referenceList locally by
     * the ref text.
     */
    private void receiptReferenceListDialog(final String accountCode, Boolean withAccount) {
        receiptRefListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_reference_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        receiptRefListDialog.dismiss();
                    }
                }).build();

        // Rebinds the shared spinner and list to this dialog before the load starts.
        View v = receiptRefListDialog.getCustomView();

        mPBCodeSearchingDialog = v.findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        SearchView sv = v.findViewById(R.id.sv_dialog_search);
        sv.setIconifiedByDefault(false);

        sv.setQueryHint(getResources().getString(R.string.type_to_search));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Lowercased so the ref comparison below ignores case.
                String stringText = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> filteredList = new ArrayList<>();
                // A case-insensitive substring test: typing INV matches a ref of abc-inv-1. Until
                // the first load finishes referenceList is null, so the filter shows an empty
                // list.
                for (int i = 0; referenceList != null && i < referenceList.size(); i++)
                    if (referenceList.get(i).ref.toLowerCase().contains(stringText)) {
                        filteredList.add(referenceList.get(i));
                    }
                // A new adapter is created for each change, so the displayed rows always equal
                // filteredList.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                referenceDialogAdapter = new ReceiptFormRefCodeDialogAdapter(getActivity(), filteredList, ReceiptFormFragment.this);
                mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                referenceDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });

        mRVDialogSearchedList = v.findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(manager);

        // Called after the spinner and list are bound, because the request shows the spinner at
        // once and the reply fills the list.
        receiptReferenceListData(accountCode, mBookCode, withAccount);

        View positive = receiptRefListDialog.getActionButton(DialogAction.POSITIVE);
        receiptRefListDialog.show();
        positive.setEnabled(true);
    }

    /**
     * Loads reference rows into referenceList and the dialog list. bkcd is always sent; accd is
     * added only when withAccount is true and accountCode is non-null. No explicit timeouts are
     * set, so the client defaults apply.
     */
    private void receiptReferenceListData(String accountCode, String bookCode, Boolean withAccount) {
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/help/ref").newBuilder();
            httpBuilder.addQueryParameter("comcd", mCompanyCode);
            httpBuilder.addQueryParameter("coyr", mCompanyYear);
            if(withAccount) {
                if (accountCode != null) {
                    httpBuilder.addQueryParameter("accd", accountCode);
                }
                httpBuilder.addQueryParameter("bkcd", bookCode);
            }else {
                httpBuilder.addQueryParameter("bkcd", bookCode);
            }
            httpBuilder.addQueryParameter("username", mLogedinUsername);
            String url = httpBuilder.build().toString();

            // Shown here and hidden by the reply handler, or by the error overload on failure.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder().url(url).header("token", mHeaderToken).build();

            // Replaces codeSearchingCall, so this reference load becomes the one onDestroy
            // cancels.
            codeSearchingCall = client.newCall(request);

            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (codeSearchingCall.isCanceled()) {
                    } else {
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressbar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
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
                                            // Hidden first, so every reply outcome ends with the
                                            // spinner gone.
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {
                                                try {
                                                    JSONArray responseJson = jsonObj.getJSONArray("array");
                                                    String sResult = null;

                                                    if (responseJson != null) {
                                                        sResult = responseJson.toString();
                                                    }
                                                    Gson gson = new Gson();
                                                    CodeSearchingDialogItems[] codeSearchData = gson.fromJson(sResult, CodeSearchingDialogItems[].class);
                                                    // referenceList is replaced even when the reply is
                                                    // empty. It then becomes an empty list rather than
                                                    // null.
                                                    referenceList = new ArrayList<>(Arrays.asList(codeSearchData));

                                                    // An empty array gives the no-data toast and
                                                    // installs no adapter, so the list stays blank.
                                                    if (referenceList.size() == 0) {
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        referenceDialogAdapter = new ReceiptFormRefCodeDialogAdapter(getActivity(), referenceList, ReceiptFormFragment.this);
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
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                    e.printStackTrace();
                                                }
                                                // An auth failure while loading references logs the
                                                // user out as well.
                                                AddEntriesActivity activity = (AddEntriesActivity) getActivity();
                                                activity.logoutMethod();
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
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    /**
     * Remark counterpart of the reference dialog. field, Remark1 or Remark2, is passed to the
     * request and to every adapter, including the filtered ones. The local filter matches on the
     * remark text.
     */
    private void receiptRemarkListDialog(final String accountCode, final String field, Boolean withAccount) {
        receiptRemSlashesListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_remark_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        receiptRemSlashesListDialog.dismiss();
                    }
                }).build();

        // Rebinds the shared spinner and list to this dialog, so the remark reply fills it.
        View v = receiptRemSlashesListDialog.getCustomView();

        mPBCodeSearchingDialog = v.findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        SearchView sv = v.findViewById(R.id.sv_dialog_search);
        sv.setIconifiedByDefault(false);

        sv.setQueryHint(getResources().getString(R.string.type_to_search));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String stringText = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> filteredList = new ArrayList<>();
                // A case-insensitive substring match on the remark text. A null remarksList yields
                // an empty list.
                for (int i = 0; remarksList != null && i < remarksList.size(); i++)
                    if (remarksList.get(i).remark.toLowerCase().contains(stringText)) {
                        filteredList.add(remarksList.get(i));
                    }
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                remarkDialogAdapter = new ReceiptFormRemarkDialogAdapter(getActivity(), filteredList, ReceiptFormFragment.this, field);
                // Each filtered adapter gets the same field, so a pick from a filtered list still
                // targets the right remark input.
                mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                remarkDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });
        mRVDialogSearchedList = v.findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(manager);

        // Started after the list is bound, since the reply installs the adapter on
        // mRVDialogSearchedList.
        receiptRemarkListData(accountCode, mBookCode, field, withAccount);

        View positive = receiptRemSlashesListDialog.getActionButton(DialogAction.POSITIVE);
        receiptRemSlashesListDialog.show();
        positive.setEnabled(true);
    }
    //endregion

    private void receiptValidateAndSave() {

        // Checks book code, date, voucher number, account code and amount after trimming, so input
        // of only spaces counts as empty. Every check runs even after one fails, so all missing
        // fields show their errors together. Bank, cheque, reference, column/row code and remarks
        // are optional.
        Boolean canSave = true;
        String bookCode = mEtReceiptBookCode.getText().toString().trim();
        String date = mEtReceiptDate.getText().toString().trim();
        String accountCode = mEtReceiptAccountCode.getText().toString().trim();
        String voucherNo = mEtReceiptVNo.getText().toString().trim();
        String amount = mEtReceiptAmount.getText().toString().trim();

        // Each failed check turns on that field's error and clears canSave. A passing field has
        // its old error removed.
        if (bookCode.isEmpty() || bookCode.equals("")) {
            mTilReceiptBookCode.setErrorEnabled(true);
            mTilReceiptBookCode.setError(getActivity().getResources().getString(R.string.select_book));
            canSave = false;
        } else {
            mTilReceiptBookCode.setErrorEnabled(false);
        }
        if (date.isEmpty() || date.equals("")) {
            mTilReceiptDate.setErrorEnabled(true);
            mTilReceiptDate.setError(getActivity().getResources().getString(R.string.select_date));
            canSave = false;
        } else {
            mTilReceiptDate.setErrorEnabled(false);
        }
        // The voucher number is required even though the defaults reply may already have filled
        // it.
        if (voucherNo.isEmpty() || voucherNo.equals("")) {
            mTilReceiptVoucherNo.setErrorEnabled(true);
            mTilReceiptVoucherNo.setError(getActivity().getResources().getString(R.string.select_voucher_no));
            canSave = false;
        } else {
            mTilReceiptVoucherNo.setErrorEnabled(false);
        }
        if (accountCode.isEmpty() || accountCode.equals("")) {
            mTilReceiptAccountCode.setErrorEnabled(true);
            mTilReceiptAccountCode.setError(getActivity().getResources().getString(R.string.select_accd));
            canSave = false;
        } else {
            mTilReceiptAccountCode.setErrorEnabled(false);
        }
        if (amount.isEmpty() || amount.equals("")) {
            mTilReceiptAmount.setErrorEnabled(true);
            mTilReceiptAmount.setError(getActivity().getResources().getString(R.string.enter_amount));
            canSave = false;
        } else {
            mTilReceiptAmount.setErrorEnabled(false);
        }

        // serviceCallForInsert runs only when all five checks passed.
        if (canSave) {
            mTilReceiptBookCode.setErrorEnabled(false);
            mTilReceiptDate.setErrorEnabled(false);
            mTilReceiptVoucherNo.setErrorEnabled(false);
            mTilReceiptAccountCode.setErrorEnabled(false);
            mTilReceiptAmount.setErrorEnabled(false);
            serviceCallForInsert();
        }
    }

    //region Data Post to server Functions
    private void serviceCallForInsert() {

        // Posts the whole form as JSON. When the reply has both auth and ins true, it clears the
        // form and reloads the defaults. The body is nested as insdata, then book_data, holding
        // type receipt and one key per field. Values are read again from the inputs without
        // trimming.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            // Company code, year and username go in the query string; the book code travels inside
            // the JSON body.
            HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/ins/book").newBuilder();
            httpBuilder.addQueryParameter("comcd", mCompanyCode);
            httpBuilder.addQueryParameter("coyr", mCompanyYear);
            httpBuilder.addQueryParameter("username", mLogedinUsername);
            String url = httpBuilder.build().toString();

            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject insBookData = new JSONObject();
                String bookCode = mEtReceiptBookCode.getText().toString();
                String date = mEtReceiptDate.getText().toString();
                String chqDate = mEtReceiptChequeDate.getText().toString();
                String chqNo = mEtReceiptChequeNo.getText().toString();
                String voNo = mEtReceiptVNo.getText().toString();
                String accountCode = mEtReceiptAccountCode.getText().toString();
                String reference = mEtReceiptReference.getText().toString();
                String crCode = mEtReceiptColumnRowCode.getText().toString();
                String bankCode = mEtReceiptBankCode.getText().toString();
                String remark_1 = mEtReceiptRemarkOne.getText().toString();
                String remark_2 = mEtReceiptRemarkTwo.getText().toString();
                String amount = mEtReceiptAmount.getText().toString();

                JSONObject bookData = new JSONObject();
                // Keys such as Chq Date and Remark 1 contain spaces and are written exactly as
                // shown, next to compact keys like BkCode.
                bookData.put("type", "receipt");
                bookData.put("BkCode", bookCode);
                bookData.put("Date", date);
                bookData.put("Chq Date", chqDate);
                bookData.put("Bank", bankCode);
                bookData.put("ChqNo", chqNo);
                bookData.put("VNo", voNo);
                bookData.put("AcCode", accountCode);
                bookData.put("Reference", reference);
                bookData.put("CRCode", crCode);
                bookData.put("Remark 1", remark_1);
                bookData.put("Remark 2", remark_2);
                bookData.put("Amount", amount);

                // Wrapping gives the shape {"insdata":{"book_data":{...}}}.
                insBookData.put("book_data", bookData);

                jsonObject.put("insdata", insBookData);
            } catch (final JSONException e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
                commonClassAAM.writeToFile(getActivity(), TAG, "userRegistration", e);
                e.printStackTrace();
            }

            // Save is disabled here and re-enabled when the reply is handled, so a second tap
            // cannot post the same entry while the first is pending.
            mPBReceiptForm.setVisibility(View.VISIBLE);
            mReceiptBtnSave.setEnabled(false);

            // The JSON is sent as a UTF-8 POST body with the same token header the lookups use.
            final Request bookInsertRequest = new Request.Builder().url(url).header("token", mHeaderToken).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())).build();
            // Kept local rather than in codeSearchingCall, so onDestroy does not cancel an insert.
            // The null-activity checks in the callbacks cover a fragment that has been detached.
            final Call bookInsertCall = client.newCall(bookInsertRequest);

            bookInsertCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Restores the form only when the call was not cancelled and an activity is
                    // still attached.
                    if (!bookInsertCall.isCanceled() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPBReceiptForm.setVisibility(View.GONE);
                                mReceiptBtnSave.setEnabled(true);
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Closes the body before returning, so the connection is released when no
                    // activity is attached.
                    if (getActivity() == null) { response.body().close(); return; }
                    // A cancelled insert does no UI work and leaves Save as it is.
                    if (!bookInsertCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPBReceiptForm.setVisibility(View.GONE);
                                    mReceiptBtnSave.setEnabled(true);
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // Reads the whole body once. It is parsed as JSON just below.
                            String responseResult = response.body().string();
                            if (responseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(responseResult);
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The spinner is hidden and Save re-enabled before the
                                            // reply is inspected, so every outcome leaves the form
                                            // usable.
                                            mPBReceiptForm.setVisibility(View.GONE);
                                            mReceiptBtnSave.setEnabled(true);
                                            if (auth.equals(true)) {
                                                try {
                                                    // ins reports whether the row was stored. True
                                                    // clears and reloads the form; false shows
                                                    // bookNotInserted. In both cases the server msg is
                                                    // then toasted, so a failed insert shows two toasts.
                                                    Boolean mBookInsResult = jsonObj.getBoolean("ins");
                                                    if (mBookInsResult.equals(true)) {
                                                        // clearFormData must run before receiptFormData, so
                                                        // the reload can refill the fields the server
                                                        // supplies. Fields the server leaves empty stay
                                                        // cleared.
                                                        clearFormData();
                                                        receiptFormData();
                                                    } else {
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookNotInserted), Toast.LENGTH_SHORT).show();
                                                    }
                                                    // A missing msg throws here after the form was
                                                    // already cleared and reloaded, and the catch then
                                                    // shows the generic error.
                                                    String msg = jsonObj.getString("msg");
                                                    Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    mPBReceiptForm.setVisibility(View.GONE);
                                                    mReceiptBtnSave.setEnabled(true);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    mPBReceiptForm.setVisibility(View.GONE);
                                                    mReceiptBtnSave.setEnabled(true);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                    e.printStackTrace();
                                                }
                                                // An auth failure on insert logs out through the
                                                // host activity, like every lookup.
                                                AddEntriesActivity activity = (AddEntriesActivity) getActivity();
                                                activity.logoutMethod();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                    // Runs when the body is not valid JSON or lacks auth. The
                                    // message overload also re-enables Save.
                                    invisibleProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                                }
                            } else {
                                invisibleProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only hides the form spinner. It is called on the UI thread from the defaults reply, where
     * Save needs no change.
     */
    private void invisibleProgressBar() {
        mPBReceiptForm.setVisibility(View.GONE);
    }

    /**
     * Posts to the UI thread, so network callbacks can call it. It hides the form spinner,
     * re-enables Save and shows resultValue as a long toast. getActivity() is dereferenced at
     * once, so an attached activity is required.
     */
    private void invisibleProgressBar(final String resultValue) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBReceiptForm.setVisibility(View.GONE);
                mReceiptBtnSave.setEnabled(true);
                Toast.makeText(getActivity(), resultValue, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Resets inputs and labels to their placeholder strings after an insert. The book code and the
     * visibility of the bank and column/row name labels are untouched. The stored picker dates are
     * kept too, so the next picker opens on the previous date unless the reload supplies a new
     * one.
     */
    private void clearFormData() {
        // Placeholders come from string resources, so the labels read the same as before any
        // selection.
        mTvReceiptSelBkName.setText(getActivity().getResources().getText(R.string.selected_book));
        mTvReceiptSelBkBal.setText(getActivity().getResources().getText(R.string.account_bal));
        // getText().clear() empties the editable in place instead of setting new text.
        mEtReceiptDate.getText().clear();
        mTvReceiptSelDate.setText(getActivity().getResources().getText(R.string.selected_day));
        mEtReceiptChequeDate.getText().clear();
        mEtReceiptBankCode.getText().clear();
        mTvReceiptSelBankName.setText(getActivity().getResources().getText(R.string.selected_bank_name));
        mEtReceiptChequeNo.getText().clear();
        mEtReceiptVNo.getText().clear();
        mEtReceiptAccountCode.getText().clear();
        mTvReceiptSelAccount.setText(getActivity().getResources().getText(R.string.selected_account));
        mTvReceiptSelAcBal.setText(getActivity().getResources().getText(R.string.account_bal));
        mEtReceiptReference.getText().clear();
        mEtReceiptColumnRowCode.getText().clear();
        mTvReceiptSelCrName.setText(getActivity().getResources().getText(R.string.selected_invoice_crcode_name));
        mEtReceiptRemarkOne.getText().clear();
        mEtReceiptRemarkTwo.getText().clear();
        mEtReceiptAmount.getText().clear();
    }

    //endregion

    @Override
    public void onDestroy() {
        // Cancels only the latest lookup. Because every lookup callback tests codeSearchingCall,
        // replies to older lookups are ignored too. The insert call is not cancelled here.
        super.onDestroy();
        if (codeSearchingCall != null) {
            codeSearchingCall.cancel();
        }
    }
}
