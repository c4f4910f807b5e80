/*
 * Shows a payment entry form, fills it with defaults fetched from a server, lets the user pick
 * codes, references and remarks from searchable dialogs, and posts the entry back. Each request is
 * an asynchronous OkHttp call to a base address from shared preferences, sent with the stored
 * token header, and its parsed result reaches the views through runOnUiThread. All lookup dialogs
 * share one Call field, one list field and one dialog spinner field, so each new dialog or request
 * replaces what the last one left. An unauthorised reply shows the server message and triggers
 * logout, while a successful save clears the form and reloads the defaults.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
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
import com.altelin.mcs.nil.adapters.PayFormRefCodeDialogAdapter;
import com.altelin.mcs.nil.adapters.PayFormRemarkDialogAdapter;
import com.altelin.mcs.nil.adapters.PaymentSearchCodeDialogAdapter;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: onCreateView registers this fragment as the click listener of the
 * pickable fields and buttons, and onClick routes them by view id. Dialog adapters are built with
 * a reference to this fragment, and the public methods further down write a chosen code, name,
 * reference or remark into the form.
 */
public class PaymentFormFragment extends Fragment implements View.OnClickListener {
    /**
     * mResponseResult holds the body of the last reply read by the form, column row, reference,
     * remark or insert callbacks, each of which assigns and reads it on a background thread. The
     * company, year, book and type strings come from the fragment arguments and the token and
     * username from shared preferences; all are set once in onCreate and reused in every query
     * string.
     */
    private String mResponseResult, TAG = "PaymentFormFragment",mCompanyCode,mCompanyYear,mBookCode,mHeaderToken,mLogedinUsername,mType;
    private ProgressBar mPBPaymentForm;
    private EditText mEtPaymentBookCode,mEtPaymentDate,mEtPaymentChequeDate,mEtPaymentChequeNo,mEtPaymentVNo,mEtPaymentAccountCode,mEtPaymentReference,mEtPaymentColumnRowCode,mEtPaymentPayee,mEtPaymentRemarkOne,mEtPaymentRemarkTwo,mEtPaymentAmount;
    private TextView mTvPaymentSelBkName,mTvPaymentSelBkBal,mTvPaymentSelDate,mTvPaymentSelAccount,mTvPaymentSelAcBal,mTvPaymentSelCrName;
    /**
     * Holds the most recent lookup request; each new form, code, reference or remark request
     * overwrites it, and every callback for those requests tests isCanceled on this field rather
     * than on its own call. onDestroy cancels only the call stored here, and the insert request is
     * kept in a local instead.
     */
    private Call codeSearchingCall;
    private Calendar nowCalendar;
    /**
     * Day, zero-based month and year of the transaction and cheque dates, filled either from the
     * server defaults or from the pickers. A year of 0, the int default, means no date is known
     * yet and makes the matching picker open at today's date.
     */
    private int mChequeDay,mChequeMonth,mChequeYearValue,mMonth, mDay, mYearValue;
    /**
     * searchedItemList is written by both code searches and read by the column row filter;
     * referenceList and remarkList back their own dialogs' local filters. Each is replaced by a
     * new list on every successful reply and stays null until the first one.
     */
    private ArrayList<CodeSearchingDialogItems> searchedItemList, referenceList, remarkList;
    private PaymentSearchCodeDialogAdapter paymentSearchCodeDialogAdapter;
    /**
     * The most recently built dialog of each kind, or null before its first opening; the book,
     * account and column row searches all store into paymentCodeSearchListDialog.
     */
    private MaterialDialog paymentCodeSearchListDialog, referenceListDialog, remSlashesListDialog;
    /**
     * This list and the dialog spinner below are looked up again from whichever dialog was opened
     * last, so request callbacks and filters touch the views of the newest dialog, not necessarily
     * the one that started the request.
     */
    private RecyclerView mRVDialogSearchedList;
    private ProgressBar mPBCodeSearchingDialog;
    private CommonClassAAM commonClassAAM;
    private PayFormRefCodeDialogAdapter referenceDialogAdapter;
    private PayFormRemarkDialogAdapter remarkDialogAdapter;
    private Button mPaymentBtnSave;
    private TextInputLayout mTilPaymentBookCode,mTilPaymentDate,mTilPaymentAccountCode,mTilPaymentVoucherNo,mTilPaymentAmount;
    public PaymentFormFragment() {
        // Required empty public constructor
    }

    /**
     * Reads everything the requests need and starts loading the form defaults before any view
     * exists. setHasOptionsMenu is what lets onOptionsItemSelected receive the home button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        setHasOptionsMenu(true);
        // Both values fall back to the string "0" when absent, and that fallback is then sent as
        // the token header or the username parameter.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");
        // getArguments must be non-null here, so the fragment has to be created with a Bundle; a
        // missing key leaves the matching field null.
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mBookCode = getArguments().getString("bkcd");
        mType = getArguments().getString("type");
        mResponseResult = null;
        // The request is asynchronous and its reply is handled later on the UI thread using views
        // found in onCreateView, so it relies on the view having been created by the time the
        // reply arrives.
        paymentFormData();
    }

    /**
     * Finds and wires every form view. The progress bar starts visible because the defaults
     * request from onCreate is already running, and that request's reply hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_payment, container, false);
        mPBPaymentForm = (ProgressBar) (v.findViewById(R.id.pb_payment_form));
        mPBPaymentForm.setVisibility(View.VISIBLE);
        mPBPaymentForm.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        // Taken once per view creation and used as the opening date of both pickers while no date
        // has been chosen.
        nowCalendar = Calendar.getInstance();

        mTilPaymentBookCode = (TextInputLayout) v.findViewById(R.id.til_payment_book_code);
        mTilPaymentDate = (TextInputLayout) v.findViewById(R.id.til_payment_date);
        mTilPaymentAccountCode = (TextInputLayout) v.findViewById(R.id.til_payment_account_code);
        mTilPaymentVoucherNo = (TextInputLayout) v.findViewById(R.id.til_payment_voucher_no);
        mTilPaymentAmount = (TextInputLayout) v.findViewById(R.id.til_payment_amount);

        mEtPaymentBookCode = (EditText) v.findViewById(R.id.et_payment_book_code);
        // The book code is prefilled from the arguments and, unlike the other inputs, is not
        // cleared by clearFormData; tapping it also opens the book search.
        mEtPaymentBookCode.setText(mBookCode);
        mEtPaymentBookCode.setOnClickListener(this);
        mTvPaymentSelBkName = (TextView) v.findViewById(R.id.tv_payment_selected_bk);
        mTvPaymentSelBkBal = (TextView) v.findViewById(R.id.tv_payment_selected_bk_bal);

        mEtPaymentDate = (EditText) v.findViewById(R.id.et_payment_date);
        mEtPaymentDate.setOnClickListener(this);
        mTvPaymentSelDate = (TextView) v.findViewById(R.id.tv_payment_selected_day);

        mEtPaymentChequeDate = (EditText) v.findViewById(R.id.et_payment_cheque_date);
        mEtPaymentChequeDate.setOnClickListener(this);
        mEtPaymentPayee = (EditText) v.findViewById(R.id.et_payment_payee);
        mEtPaymentChequeNo = (EditText) v.findViewById(R.id.et_payment_cheque_number);
        mEtPaymentVNo = (EditText) v.findViewById(R.id.et_payment_voucher_no);

        mEtPaymentAccountCode = (EditText) v.findViewById(R.id.et_payment_account_code);
        mEtPaymentAccountCode.setOnClickListener(this);
        mTvPaymentSelAccount = (TextView) v.findViewById(R.id.tv_payment_selected_ac);
        mTvPaymentSelAcBal = (TextView) v.findViewById(R.id.tv_payment_selected_ac_bal);

        mEtPaymentReference = (EditText) v.findViewById(R.id.et_payment_reference);
        Button mBtnPaymentRefTwoSlash = (Button) v.findViewById(R.id.btn_payment_ref_two_slash);
        mBtnPaymentRefTwoSlash.setOnClickListener(this);
        Button mBtnPaymentRefOneSlash = (Button) v.findViewById(R.id.btn_payment_ref_one_slash);
        mBtnPaymentRefOneSlash.setOnClickListener(this);

        mEtPaymentColumnRowCode = (EditText) v.findViewById(R.id.et_payment_column_row_code);
        mEtPaymentColumnRowCode.setOnClickListener(this);
        mTvPaymentSelCrName = (TextView) v.findViewById(R.id.tv_payment_sel_cr_name);

        mEtPaymentRemarkOne = (EditText) v.findViewById(R.id.et_payment_remark_one);
        Button mBtnPaymentRemarkOneSlashOne = (Button) v.findViewById(R.id.btn_payment_remark_one_slash_one);
        mBtnPaymentRemarkOneSlashOne.setOnClickListener(this);
        Button mBtnPaymentRemarkOneSlashTwo = (Button) v.findViewById(R.id.btn_payment_remark_one_slash_two);
        mBtnPaymentRemarkOneSlashTwo.setOnClickListener(this);

        mEtPaymentRemarkTwo = (EditText) v.findViewById(R.id.et_payment_remark_two);
        Button mBtnPaymentRemarkTwoSlashOne = (Button) v.findViewById(R.id.btn_payment_remark_two_slash_one);
        mBtnPaymentRemarkTwoSlashOne.setOnClickListener(this);
        Button mBtnPaymentRemarkTwoSlashTwo = (Button) v.findViewById(R.id.btn_payment_remark_two_slash_two);
        mBtnPaymentRemarkTwoSlashTwo.setOnClickListener(this);

        mEtPaymentAmount = (EditText) v.findViewById(R.id.et_payment_amount);
        mPaymentBtnSave = (Button) v.findViewById(R.id.btn_payment_save);
        mPaymentBtnSave.setOnClickListener(this);
        Button mPaymentBtnCancel = (Button) v.findViewById(R.id.btn_payment_cancel);
        mPaymentBtnCancel.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        // Sets the action bar title on every resume; the cast requires the host to be an
        // AppCompatActivity with a support action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.payment));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves like the system back button; other items go to the
        // default handling.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Routes each wired view to its action. Reference and remark buttons pass the account code
     * currently in the form, which is an empty string when no account has been picked or loaded.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_payment_book_code:
                paymentCodeSearchListDialog("BkCode");
                break;
            case R.id.et_payment_date:
                paymentTrDate();
                break;
            case R.id.et_payment_cheque_date:
                paymentChqDate();
                break;
            // The column row search fetches its whole list once and filters locally, unlike the
            // book and account searches, which query the server as the user types.
            case R.id.et_payment_column_row_code:
                payCrCodeSearchListDialog("CRCode");
                break;
            case R.id.et_payment_account_code:
                paymentCodeSearchListDialog("AcCode");
                break;
            // The two reference buttons differ only in the flag: two-slash passes false for
            // references of the whole book, one-slash passes true to narrow them to the current
            // account as well.
            case R.id.btn_payment_ref_two_slash:
                referenceListDialog(mEtPaymentAccountCode.getText().toString(), false);
                break;
            case R.id.btn_payment_ref_one_slash:
                referenceListDialog(mEtPaymentAccountCode.getText().toString(), true);
                break;
            // Each remark line has a pair of buttons; the first of each pair passes true for
            // account-plus-book remarks and the second false for book-only remarks, with "Remark1"
            // or "Remark2" naming the line.
            case R.id.btn_payment_remark_one_slash_one:
                remarkListDialog(mEtPaymentAccountCode.getText().toString(), "Remark1",true);
                break;
            case R.id.btn_payment_remark_one_slash_two:
                remarkListDialog(mEtPaymentAccountCode.getText().toString(), "Remark1",false);
                break;
            case R.id.btn_payment_remark_two_slash_one:
                remarkListDialog(mEtPaymentAccountCode.getText().toString(), "Remark2", true);
                break;
            case R.id.btn_payment_remark_two_slash_two:
                remarkListDialog(mEtPaymentAccountCode.getText().toString(), "Remark2",false);
                break;
            // Save validates the required fields first and only then posts; cancel leaves through
            // the activity's back handling without sending anything.
            case R.id.btn_payment_save:
                validateAndSave();
                break;
            case R.id.btn_payment_cancel:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Each getter returns whichever dialog of that kind was built last, or null if none has been
     * opened; a dismissed dialog is still returned.
     */
    public MaterialDialog getPaymentCodeSearchListDialog() {
        return paymentCodeSearchListDialog;
    }
    public MaterialDialog getReferenceListDialog(){
        return referenceListDialog;
    }
    public MaterialDialog getRemSlashesListDialog(){
        return remSlashesListDialog;
    }

    /**
     * Writes a picked account into the form: the code into the input and the name and balance text
     * into the labels under it. It touches views directly, so callers must be on the UI thread.
     */
    public void getAccountDetailsFromDialog(String name, String code, String cBal) {
        mEtPaymentAccountCode.setText(code);
        mTvPaymentSelAccount.setText(name);
        mTvPaymentSelAcBal.setText(cBal);
    }

    /**
     * Shows the chosen column row code and name, making the name label visible again in case
     * loading the defaults hid it.
     */
    public void getColumnRowCodeData(String name,String code){
        mEtPaymentColumnRowCode.setText(code);
        mTvPaymentSelCrName.setVisibility(View.VISIBLE);
        mTvPaymentSelCrName.setText(name);
    }

    /**
     * Each of these setters replaces the whole field text with the chosen value rather than
     * appending to it.
     */
    public void getreferenceData(String referenceData){
        mEtPaymentReference.setText(referenceData);
    }

    public void getremarkOneData(String remarkData){
        mEtPaymentRemarkOne.setText(remarkData);
    }

    public void getremarkTwoData(String remarkData){
        mEtPaymentRemarkTwo.setText(remarkData);
    }

    /**
     * Posts to the UI thread because network callbacks run on OkHttp's background threads; it
     * hides the form spinner, re-enables Save and shows the message. getActivity must not be null
     * when this is called, or it throws before posting.
     */
    private void invisibleFormProgressBar(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBPaymentForm.setVisibility(View.GONE);
                mPaymentBtnSave.setEnabled(true);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Same as the form version but for the spinner of the most recently opened lookup dialog; the
     * Save button is left as it is.
     */
    private void invisibleDialogProgressBar(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBCodeSearchingDialog.setVisibility(View.GONE);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Shows a short toast on the calling thread, so callers must already be on the UI thread.
     */
    public void getAccountDetailToastFromDialog(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the default values for the form from the bk endpoint and writes each non-empty field
     * into its view. Without a connection it only shows a toast. The start and end log lines are
     * written synchronously, so End is logged once the request is queued, not when it is answered.
     */
    private void paymentFormData(){
        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            // HttpUrl.parse returns null for a string it cannot read as an http URL, which would
            // make newBuilder throw here.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/bk").newBuilder();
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
            // Stored in the shared field so that onDestroy can cancel it if the fragment goes away
            // first.
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Errors are shown only when the call was not cancelled and the fragment is
                    // still attached, since invisibleFormProgressBar needs the activity.
                    if (!codeSearchingCall.isCanceled() && getActivity() != null) {
                        invisibleFormProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Drops the reply when the fragment is already detached, closing the body so
                    // the connection is released.
                    if (getActivity() == null) { response.body().close(); return; }
                    if (!codeSearchingCall.isCanceled()) {
                        // A non-2xx status hides the spinner with an error toast, closes the body
                        // and then throws, so nothing below runs for that reply.
                        if (!response.isSuccessful()) {
                            invisibleFormProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // string reads and closes the body on this background thread, and the JSON
                        // is parsed here too, so a body that is not a JSON object or lacks a
                        // boolean auth lands in the outer catch instead of reaching the UI code.
                        mResponseResult = response.body().string();
                        if (mResponseResult != null) {
                            try {
                                final JSONObject jsonObj = new JSONObject(mResponseResult);
                                final Boolean auth = jsonObj.getBoolean("auth");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBPaymentForm.setVisibility(View.GONE);
                                        // Only an authorised reply fills the form; the array is
                                        // turned back into text so Gson can map each element to an
                                        // AddNewEntryItems.
                                        if (auth.equals(true)){
                                            try {
                                                JSONArray mArray = jsonObj.getJSONArray("array");
                                                String arrayVal = null;
                                                if (mArray != null) {
                                                    arrayVal = mArray.toString();
                                                }
                                                AddNewEntryItems[] addNewEntryItems = new Gson().fromJson(arrayVal, AddNewEntryItems[].class);
                                                // Every element is applied in turn and each field is
                                                // set only when non-empty, so with several elements
                                                // the last non-empty value of each field wins and an
                                                // empty value never erases an earlier one.
                                                for (AddNewEntryItems items : addNewEntryItems) {
                                                    String bkname = items.getBkname();
                                                    if (bkname!=null && !bkname.isEmpty()){
                                                        mTvPaymentSelBkName.setText(bkname.trim());
                                                    }
                                                    String bkclbal = items.getBkclbal();
                                                    if (bkclbal!=null && !bkclbal.isEmpty()){
                                                        mTvPaymentSelBkBal.setText(bkclbal.trim());
                                                    }
                                                    String trdt = items.getTrdt();
                                                    if (trdt!=null && !trdt.isEmpty()){
                                                        mEtPaymentDate.setText(trdt.trim());
                                                        // Reads the parts of a dd/MM/yyyy string by
                                                        // position: characters 0-1 are the day, 3-4 the
                                                        // month and 6-9 the year. The month is lowered by
                                                        // one because the picker counts months from zero, so
                                                        // a month of 11 is stored as 10. A string of any
                                                        // other length keeps the previous values.
                                                        if (trdt.length()==10){
                                                            mDay =  Integer.parseInt(trdt.substring(0,2));
                                                            mMonth = Integer.parseInt(trdt.substring(3,5)) - 1;
                                                            mYearValue = Integer.parseInt(trdt.substring(6,10));
                                                        }
                                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                                        Date todayDate = new Date();
                                                        try {
                                                            todayDate = simpleDateFormat.parse(trdt);
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Date.toString starts with the three-letter
                                                        // weekday, such as Mon, so the first three
                                                        // characters give the weekday label. If parsing
                                                        // failed the Date is still the current time, so
                                                        // today's weekday is shown instead.
                                                        String thisDate = todayDate.toString();
                                                        if (thisDate.length() > 3)
                                                            thisDate = thisDate.substring(0, 3);
                                                        mTvPaymentSelDate.setText(thisDate);
                                                    }
                                                    String chqdt = items.getChqdt();
                                                    if (chqdt!=null && !chqdt.isEmpty()){
                                                        mEtPaymentChequeDate.setText(chqdt.trim());
                                                        // Same positional split as the transaction date,
                                                        // giving the cheque picker its opening date.
                                                        if (chqdt.length()==10){
                                                            mChequeDay =  Integer.parseInt(chqdt.substring(0,2));
                                                            mChequeMonth = Integer.parseInt(chqdt.substring(3,5)) - 1;
                                                            mChequeYearValue = Integer.parseInt(chqdt.substring(6,10));
                                                        }
                                                    }
                                                    String chqno = items.getChqno();
                                                    if (chqno!=null && !chqno.isEmpty()){
                                                        mEtPaymentChequeNo.setText(chqno.trim());
                                                    }
                                                    String vono = items.getVono();
                                                    if (vono!=null && !vono.isEmpty()){
                                                        mEtPaymentVNo.setText(vono.trim());
                                                    }
                                                    String accd = items.getAccd();
                                                    if (accd!=null && !accd.isEmpty()){
                                                        mEtPaymentAccountCode.setText(accd.trim());
                                                    }
                                                    String acname = items.getAcname();
                                                    if (acname!=null && !acname.isEmpty()){
                                                        mTvPaymentSelAccount.setText(acname.trim());
                                                    }
                                                    String acclbal = items.getAcclbal();
                                                    if (acclbal!=null && !acclbal.isEmpty()){
                                                        mTvPaymentSelAcBal.setText(acclbal.trim());
                                                    }
                                                    String refr = items.getRefr();
                                                    if (refr!=null && !refr.isEmpty()){
                                                        mEtPaymentReference.setText(refr.trim());
                                                    }
                                                    String colrowcd = items.getColrowcd();
                                                    if (colrowcd!=null && !colrowcd.isEmpty()){
                                                        mEtPaymentColumnRowCode.setText(colrowcd.trim());
                                                    }
                                                    String colrowname = items.getColrowname();
                                                    if (colrowname!=null && !colrowname.isEmpty()){
                                                        mTvPaymentSelCrName.setText(colrowname.trim());
                                                    }
                                                    // The name label is hidden only when the server
                                                    // sends an empty string; a null name leaves its
                                                    // visibility unchanged, and getColumnRowCodeData
                                                    // shows it again after a pick.
                                                    if (colrowname!=null && colrowname.equals("") && colrowname.isEmpty()){
                                                        mTvPaymentSelCrName.setVisibility(View.GONE);
                                                    }
                                                    String payee = items.getPayee();
                                                    if (payee!=null && !payee.isEmpty()){
                                                        mEtPaymentPayee.setText(payee.trim());
                                                    }
                                                    String rem1 = items.getRem1();
                                                    if (rem1!=null && !rem1.isEmpty()){
                                                        mEtPaymentRemarkOne.setText(rem1.trim());
                                                    }
                                                    String rem2 = items.getRem2();
                                                    if (rem2!=null && !rem2.isEmpty()){
                                                        mEtPaymentRemarkTwo.setText(rem2.trim());
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                mPBPaymentForm.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                e.printStackTrace();
                                            }
                                        }else{
                                            // An unauthorised reply shows the server's msg, or a
                                            // generic error if msg is missing, and in both cases
                                            // then calls logoutMethod; the cast requires the host
                                            // activity to be an AddEntriesActivity.
                                            try {
                                                Toast.makeText(getActivity(),jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                mPBPaymentForm.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                e.printStackTrace();
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Reached when the body is not valid JSON, auth is missing or not
                                // a boolean, or posting to the UI thread fails; it logs the
                                // exception and hides the spinner with a generic error.
                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                invisibleFormProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleFormProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });

        } else {
            // Offline path: only a toast is shown, and the form spinner made visible in
            // onCreateView is not hidden here.
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormData", "End");
    }

    /**
     * Payment code searching dialog
     */
    private void paymentCodeSearchListDialog(final String type) {
        // Builds the book or account search dialog; type is "BkCode" or "AcCode" from onClick and
        // is sent as the field parameter and handed to each adapter. The list starts empty and is
        // filled only by server searches started from the search box.
        paymentCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        paymentCodeSearchListDialog.dismiss();
                    }
                }).build();
        // Rebinds the shared spinner, and below the shared list, to this dialog's views, so later
        // callbacks from any lookup update this dialog.
        mPBCodeSearchingDialog = (ProgressBar) paymentCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        SearchView searchView = (SearchView) paymentCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String userInput = newText.toLowerCase();
                // Searches start at three characters: typing "ab" sends nothing, "abc" sends a
                // request, and each further character sends another that replaces
                // codeSearchingCall. The text is lowercased before sending, and shorter text
                // leaves the last results on screen.
                if (userInput.length() >= 3) {
                    paymentCodeSearchData(type, userInput);
                }
                return true;
            }
        });
        // setHasFixedSize only tells the RecyclerView that adapter changes do not resize it; each
        // reply installs a new adapter rather than updating the old one.
        mRVDialogSearchedList = (RecyclerView) paymentCodeSearchListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(mLayoutManager);

        final DialogAction positiveAction = DialogAction.POSITIVE;
        View positiveButton = paymentCodeSearchListDialog.getActionButton(positiveAction);
        paymentCodeSearchListDialog.show();
        positiveButton.setEnabled(true);
    }


    /**
     * Queries the code endpoint with the field type and the typed text and replaces the dialog
     * list with the result. The spinner shown here is whichever one was bound last, which is the
     * calling dialog's when invoked from its search box.
     */
    private void paymentCodeSearchData(final String type, String value) {
        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", type);
            urlBuilder.addQueryParameter("value", value);
            // bkcd is added only for the "CRCode" type; the book and account searches call this
            // method with their own types, so their queries carry no book.
            if (type.equals("CRCode"))
                urlBuilder.addQueryParameter("bkcd", mBookCode);
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // The dialog spinner is shown before the call is queued and hidden by whichever reply
            // or failure handler runs.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder().url(url).header("token", mHeaderToken).build();
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // These callbacks use getActivity without a null check, so they assume the
                    // fragment is still attached when the reply arrives.
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }
                        String searchResult = response.body().string();
                        if (searchResult != null) {
                            try {
                                final JSONObject jsonObj = new JSONObject(searchResult);
                                final Boolean auth = jsonObj.getBoolean("auth");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBCodeSearchingDialog.setVisibility(View.GONE);
                                        if (auth.equals(true)){
                                            try {
                                                JSONArray mArray = jsonObj.getJSONArray("array");
                                                String arrayVal = null;
                                                if (mArray != null) {
                                                    arrayVal = mArray.toString();
                                                }
                                                // An empty array gives an empty list and an empty
                                                // adapter, so the dialog shows no rows; the list is
                                                // also kept in searchedItemList, which the column
                                                // row filter reads.
                                                CodeSearchingDialogItems[] mItems = new Gson().fromJson(arrayVal, CodeSearchingDialogItems[].class);
                                                searchedItemList = new ArrayList<>(Arrays.asList(mItems));
                                                paymentSearchCodeDialogAdapter = new PaymentSearchCodeDialogAdapter(getActivity(), searchedItemList, PaymentFormFragment.this, type);
                                                mRVDialogSearchedList.setAdapter(paymentSearchCodeDialogAdapter);
                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                            }
                                        }else{
                                            try {
                                                Toast.makeText(getActivity(),jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                                invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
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
     * Payment column row code searching dialog
     */
    private void payCrCodeSearchListDialog(final String type) {
        // Builds the column row dialog in the same layout as the code search, but loads the full
        // list for the book once and filters it locally as the user types. It reuses the
        // paymentCodeSearchListDialog field, so that getter returns this dialog after it opens.
        paymentCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        paymentCodeSearchListDialog.dismiss();
                    }
                }).build();
        mPBCodeSearchingDialog = (ProgressBar) paymentCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        SearchView searchView = (SearchView) paymentCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String userInput = newText.toLowerCase();
                // Each keystroke rebuilds the matching list from searchedItemList and installs a
                // fresh adapter; an empty query matches every item because any string contains the
                // empty string.
                ArrayList<CodeSearchingDialogItems> newList = new ArrayList<>();
                // While the list is still loading, searchedItemList is null or still holds an
                // earlier book or account search result, so filtering then shows nothing or those
                // older items.
                for (int i = 0; searchedItemList != null && i < searchedItemList.size(); i++) {
                    String name = searchedItemList.get(i).name.toLowerCase();
                    String code = searchedItemList.get(i).code.toLowerCase();
                    // Matching runs on the name and code joined together, so a query can span the
                    // join: name "cash" and code "c01" give "cashc01", which matches "hc0" as well
                    // as either part alone. Both name and code must be non-null or toLowerCase
                    // throws.
                    name = name+code;
                    if (name.contains(userInput)) {
                        newList.add(searchedItemList.get(i));
                    }
                }
                // A new layout manager and adapter replace the old ones on every keystroke, with
                // the dialog's type passed along.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                paymentSearchCodeDialogAdapter = new PaymentSearchCodeDialogAdapter(getActivity(), newList, PaymentFormFragment.this, type);
                mRVDialogSearchedList.setAdapter(paymentSearchCodeDialogAdapter);
                paymentSearchCodeDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });
        mRVDialogSearchedList = (RecyclerView) paymentCodeSearchListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(mLayoutManager);
        // Starts the load with an empty value before the dialog is shown; the reply arrives
        // asynchronously and fills the list afterwards, with the spinner visible meanwhile.
        payCrCodeSearchData(type, "");
        final DialogAction positiveAction = DialogAction.POSITIVE;
        View positiveButton = paymentCodeSearchListDialog.getActionButton(positiveAction);
        paymentCodeSearchListDialog.show();
        positiveButton.setEnabled(true);
    }


    /**
     * Same request and reply handling as paymentCodeSearchData, except the body is kept in
     * mResponseResult. It is only called from the column row dialog with type "CRCode" and an
     * empty value, so bkcd is added every time.
     */
    private void payCrCodeSearchData(final String type, String value) {
        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", type);
            urlBuilder.addQueryParameter("value", value);
            if (type.equals("CRCode"))
                urlBuilder.addQueryParameter("bkcd", mBookCode);
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder().url(url).header("token", mHeaderToken).build();
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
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
                                        if (auth.equals(true)){
                                            try {
                                                JSONArray mArray = jsonObj.getJSONArray("array");
                                                String arrayVal = null;
                                                if (mArray != null) {
                                                    arrayVal = mArray.toString();
                                                }
                                                CodeSearchingDialogItems[] mItems = new Gson().fromJson(arrayVal, CodeSearchingDialogItems[].class);
                                                // The loaded list becomes searchedItemList, which
                                                // the local filter reads on each keystroke.
                                                searchedItemList = new ArrayList<>(Arrays.asList(mItems));
                                                paymentSearchCodeDialogAdapter = new PaymentSearchCodeDialogAdapter(getActivity(), searchedItemList, PaymentFormFragment.this, type);
                                                mRVDialogSearchedList.setAdapter(paymentSearchCodeDialogAdapter);
                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                            }
                                        }else{
                                            try {
                                                Toast.makeText(getActivity(),jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                                invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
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
     * Opens the transaction date picker and accepts only dates inside the company's financial
     * year. The two branches differ only in the opening date: today while mYearValue is 0,
     * otherwise the last stored date.
     */
    private void paymentTrDate(){
        if (mYearValue == 0){
            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // For a company year N the allowed range runs from 01/04/(N-1) to 31/03/N,
                    // both days included. mCompanyYear must parse as an int or parseInt throws
                    // inside the listener.
                    String minDate = "01/04/" + (Integer.parseInt(mCompanyYear) - 1);
                    String maxDate = "31/03/" + Integer.parseInt(mCompanyYear);
                    // The stored parts are updated before the range check, so a rejected date
                    // still becomes the picker's opening date next time.
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;
                    // Builds dd/MM/yyyy with zero padding; monthOfYear is zero-based, so
                    // dayOfMonth 5 and monthOfYear 2 become "05/03/" followed by the year.
                    String setDate = ((dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth) + "/" + (((monthOfYear + 1) < 10) ? "0"
                            + (monthOfYear + 1) : "" + (monthOfYear + 1)) + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date mDate = sdf.parse(setDate);
                        Date MaxDate = sdf.parse(maxDate);
                        // All three strings go through the same pattern, so each Date is midnight
                        // in the device's time zone and the comparison works to the day.
                        Date minDateVal = sdf.parse(minDate);
                        // the financial year range is inclusive of its first and last day
                        if (!mDate.after(MaxDate) && !mDate.before(minDateVal)) {
                            // An accepted date is shown with its weekday label and clears any
                            // earlier error on the date field.
                            mEtPaymentDate.setText(setDate);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            Date todayDate = new Date();
                            try {
                                todayDate = simpleDateFormat.parse(setDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String thisDate = todayDate.toString();
                            if (thisDate.length() > 3)
                                thisDate = thisDate.substring(0, 3);
                            mTvPaymentSelDate.setText(thisDate);
                            mTilPaymentDate.setErrorEnabled(false);
                        } else {
                            // A rejected date empties the field and sets the select-date error,
                            // which validateAndSave would also raise because the field is now
                            // empty.
                            mEtPaymentDate.getText().clear();
                            mTilPaymentDate.setErrorEnabled(true);
                            mTilPaymentDate.setError(getActivity().getResources().getString(R.string.select_date));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE)).show(getActivity().getFragmentManager(), "Datepickerdialog");

        }else {
            // Same listener as above; the picker opens at mYearValue, mMonth and mDay, which come
            // from the server defaults or the last pick.
            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String minDate = "01/04/" + (Integer.parseInt(mCompanyYear) - 1);
                    String maxDate = "31/03/" + Integer.parseInt(mCompanyYear);
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;
                    String setDate = ((dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth) + "/" + (((monthOfYear + 1) < 10) ? "0"
                            + (monthOfYear + 1) : "" + (monthOfYear + 1)) + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date mDate = sdf.parse(setDate);
                        Date MaxDate = sdf.parse(maxDate);
                        Date minDateVal = sdf.parse(minDate);
                        // the financial year range is inclusive of its first and last day
                        if (!mDate.after(MaxDate) && !mDate.before(minDateVal)) {
                            mEtPaymentDate.setText(setDate);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            Date todayDate = new Date();
                            try {
                                todayDate = simpleDateFormat.parse(setDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String thisDate = todayDate.toString();
                            if (thisDate.length() > 3)
                                thisDate = thisDate.substring(0, 3);
                            mTvPaymentSelDate.setText(thisDate);
                            mTilPaymentDate.setErrorEnabled(false);
                        } else {
                            mEtPaymentDate.getText().clear();
                            mTilPaymentDate.setErrorEnabled(true);
                            mTilPaymentDate.setError(getActivity().getResources().getString(R.string.select_date));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, mYearValue, mMonth, mDay).show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * Opens the cheque date picker; unlike the transaction date, any date is accepted and no
     * weekday label or error is set. It opens at today until a cheque date is known from the
     * server or a pick.
     */
    private void paymentChqDate() {
        if (mChequeYearValue==0){
            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    mChequeDay = dayOfMonth;
                    mChequeMonth = monthOfYear;
                    mChequeYearValue = year;
                    String setDate = ((dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth) + "/" + (((monthOfYear + 1) < 10) ? "0"
                            + (monthOfYear + 1) : "" + (monthOfYear + 1)) + "/" + year;
                    mEtPaymentChequeDate.setText(setDate);
                }
            }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE)).show(getActivity().getFragmentManager(), "Datepickerdialog");
        }else {
            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    mChequeDay = dayOfMonth;
                    mChequeMonth = monthOfYear;
                    mChequeYearValue = year;
                    String setDate = ((dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth) + "/" + (((monthOfYear + 1) < 10) ? "0"
                            + (monthOfYear + 1) : "" + (monthOfYear + 1)) + "/" + year;
                    mEtPaymentChequeDate.setText(setDate);
                }
            }, mChequeYearValue, mChequeMonth, mChequeDay).show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * Opens the reference picker. acccode is the current account code text; accOrbooks true asks
     * for references of that account within the book, false for the whole book. The loaded list is
     * then filtered locally on the ref field.
     */
    private void referenceListDialog(String acccode, final Boolean accOrbooks) {
        referenceListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_reference_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        referenceListDialog.dismiss();
                    }
                }).build();
        mPBCodeSearchingDialog = (ProgressBar) referenceListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        SearchView searchView = (SearchView) referenceListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters referenceList by substring of the lowercased ref, so items need a
                // non-null ref. Before the load finishes, referenceList is null or still holds the
                // references loaded by the previous opening.
                String userInput = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> newList = new ArrayList<>();
                for (int i = 0; referenceList != null && i < referenceList.size(); i++) {
                    String name = referenceList.get(i).ref.toLowerCase();
                    if (name.contains(userInput)) {
                        newList.add(referenceList.get(i));
                    }
                }
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                referenceDialogAdapter = new PayFormRefCodeDialogAdapter(getActivity(), newList, PaymentFormFragment.this);
                mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                referenceDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });
        mRVDialogSearchedList = (RecyclerView) referenceListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(mLayoutManager);
        // The book passed is the one from the arguments, not the text in the book code field,
        // which a book search may have changed.
        referenceListData(acccode, mBookCode, accOrbooks);
        final DialogAction positiveAction = DialogAction.POSITIVE;
        View positiveButton = referenceListDialog.getActionButton(positiveAction);
        referenceListDialog.show();
        positiveButton.setEnabled(true);

    }

    /**
     * Loads references from the help/ref endpoint for the company and year, narrowing by account
     * when accountSelected is true. Connect and read timeouts are set to one minute on this
     * request's client.
     */
    private void referenceListData(String mAccCode, String bookCode, Boolean accountSelected) {
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/help/ref").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            // Both branches send bkcd; only the first also sends accd, which is left out when
            // mAccCode is null. An empty account code is still sent, as an empty value.
            if (accountSelected) {
                if (mAccCode != null)
                    urlBuilder.addQueryParameter("accd", mAccCode);
                urlBuilder.addQueryParameter("bkcd", bookCode);
            } else {
                urlBuilder.addQueryParameter("bkcd", bookCode);
            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            client.setConnectTimeout(1, TimeUnit.MINUTES);
            client.setReadTimeout(1, TimeUnit.MINUTES);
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
                        invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            // Here the error is shown through an inline runOnUiThread rather than
                            // invisibleDialogProgressBar, hiding the dialog spinner and showing
                            // the same message.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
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
                                        if (auth.equals(true)){
                                            try {
                                                JSONArray mArray = jsonObj.getJSONArray("array");
                                                String arrayVal = null;
                                                if (mArray != null) {
                                                    arrayVal = mArray.toString();
                                                }
                                                CodeSearchingDialogItems[] mItems = new Gson().fromJson(arrayVal, CodeSearchingDialogItems[].class);
                                                // The full result is kept in referenceList for the
                                                // search box filter. An empty result shows a no-data
                                                // toast and installs no adapter, so the list keeps
                                                // what it showed before, which is nothing in a newly
                                                // opened dialog.
                                                referenceList = new ArrayList<>(Arrays.asList(mItems));
                                                if (referenceList.size()==0){
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();
                                                }else{
                                                    referenceDialogAdapter = new PayFormRefCodeDialogAdapter(getActivity(), referenceList, PaymentFormFragment.this);
                                                    mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                                                }
                                            } catch (JSONException e) {
                                                // This handler already runs on the UI thread, so the
                                                // runnable is queued to run after the current task.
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
                                        }else{
                                            try {
                                                Toast.makeText(getActivity(),jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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

                                invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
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
     * Opens the remark picker for field "Remark1" or "Remark2"; accomode picks account-plus-book
     * or book-only results in the same way as for references. field is passed both to the server
     * and to every adapter built for this dialog.
     */
    private void remarkListDialog(String mAccCode,final String field,final Boolean accomode) {
        remSlashesListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_remark_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        remSlashesListDialog.dismiss();
                    }
                }).build();
        mPBCodeSearchingDialog = (ProgressBar) remSlashesListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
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
                // Filters remarkList by the lowercased remark text; an empty query shows every
                // loaded remark, and items need a non-null remark.
                String userInput = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> newList = new ArrayList<>();
                for (int i = 0; remarkList != null && i < remarkList.size(); i++) {
                    String name = remarkList.get(i).remark.toLowerCase();
                    if (name.contains(userInput)) {
                        newList.add(remarkList.get(i));
                    }
                }
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                remarkDialogAdapter = new PayFormRemarkDialogAdapter(getActivity(), newList, PaymentFormFragment.this,field);
                mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                remarkDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });
        mRVDialogSearchedList = (RecyclerView) remSlashesListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(mLayoutManager);

        // Uses the book from the arguments, as the reference picker does.
        remarkListData(mAccCode,mBookCode,field,accomode);
        final DialogAction positiveAction = DialogAction.POSITIVE;
        View positiveButton = remSlashesListDialog.getActionButton(positiveAction);
        remSlashesListDialog.show();
        positiveButton.setEnabled(true);
    }

    /**
     * Loads remarks from help/rem with the same account and book rule as referenceListData, adding
     * the remark field and a fixed type of "A".
     */
    private void remarkListData(String mAccCode, String bookCode, String field, Boolean accountSelected) {
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/help/rem").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            if (accountSelected) {
                if (mAccCode != null)
                    urlBuilder.addQueryParameter("accd", mAccCode);
                urlBuilder.addQueryParameter("bkcd", bookCode);
            } else {
                urlBuilder.addQueryParameter("bkcd", bookCode);
            }
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("type", "A");
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            client.setConnectTimeout(1, TimeUnit.MINUTES);
            client.setReadTimeout(1, TimeUnit.MINUTES);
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
                        invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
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
                                        if (auth.equals(true)){
                                            try {
                                                JSONArray mArray = jsonObj.getJSONArray("array");
                                                String arrayVal = null;
                                                if (mArray != null) {
                                                    arrayVal = mArray.toString();
                                                }
                                                CodeSearchingDialogItems[] mItems = new Gson().fromJson(arrayVal, CodeSearchingDialogItems[].class);
                                                // The full result is kept in remarkList for
                                                // filtering; an empty result only shows a no-data
                                                // toast and installs no adapter.
                                                remarkList = new ArrayList<>(Arrays.asList(mItems));
                                                if (remarkList.size()==0){
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();
                                                }else{
                                                    remarkDialogAdapter = new PayFormRemarkDialogAdapter(getActivity(), remarkList, PaymentFormFragment.this,field);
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
                                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                                e.printStackTrace();
                                            }
                                        }else{
                                            try {
                                                Toast.makeText(getActivity(),jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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

                                invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleDialogProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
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
     * Checks the five required inputs after trimming and marks every missing one at once instead
     * of stopping at the first. Cheque date and number, reference, column row code, payee and both
     * remarks are optional. Only when all five are present does it call serviceCallForInsert.
     */
    private void validateAndSave() {
        // Starts true and is only ever cleared, so one missing field is enough to block saving.
        Boolean canSave = true;
        String mBkCode,mTrDate,mPayCode,mVNo,mAmount;
        mBkCode = mEtPaymentBookCode.getText().toString().trim();
        mTrDate = mEtPaymentDate.getText().toString().trim();
        mPayCode = mEtPaymentAccountCode.getText().toString().trim();
        mVNo = mEtPaymentVNo.getText().toString().trim();
        mAmount = mEtPaymentAmount.getText().toString().trim();

        // A field holding only spaces counts as empty because the value was trimmed above.
        if (mBkCode.isEmpty() || mBkCode.equals("")) {
            mTilPaymentBookCode.setErrorEnabled(true);
            mTilPaymentBookCode.setError(getActivity().getResources().getString(R.string.select_book));
            canSave = false;
        } else {
            mTilPaymentBookCode.setErrorEnabled(false);
        }

        if (mTrDate.isEmpty() || mTrDate.equals("")) {
            mTilPaymentDate.setErrorEnabled(true);
            mTilPaymentDate.setError(getActivity().getResources().getString(R.string.select_date));
            canSave = false;
        } else {
            mTilPaymentDate.setErrorEnabled(false);
        }

        if (mPayCode.isEmpty() || mPayCode.equals("")) {
            mTilPaymentAccountCode.setErrorEnabled(true);
            mTilPaymentAccountCode.setError(getActivity().getResources().getString(R.string.select_accd));
            canSave = false;
        } else {
            mTilPaymentAccountCode.setErrorEnabled(false);
        }

        if (mVNo.isEmpty() || mVNo.equals("")) {
            mTilPaymentVoucherNo.setErrorEnabled(true);
            mTilPaymentVoucherNo.setError(getActivity().getResources().getString(R.string.select_voucher_no));
            canSave = false;
        } else {
            mTilPaymentVoucherNo.setErrorEnabled(false);
        }

        if (mAmount.isEmpty() || mAmount.equals("")) {
            mTilPaymentAmount.setErrorEnabled(true);
            mTilPaymentAmount.setError(getActivity().getResources().getString(R.string.enter_amount));
            canSave = false;
        } else {
            mTilPaymentAmount.setErrorEnabled(false);
        }

        // With every check passed, all five error states are switched off together before the
        // request is posted.
        if (canSave){
            mTilPaymentBookCode.setErrorEnabled(false);
            mTilPaymentDate.setErrorEnabled(false);
            mTilPaymentVoucherNo.setErrorEnabled(false);
            mTilPaymentAccountCode.setErrorEnabled(false);
            mTilPaymentAmount.setErrorEnabled(false);
            serviceCallForInsert();
        }
    }

    /**
     * Posts the form as JSON to the ins/book endpoint. The body has the shape
     * {"insdata":{"book_data":{...}}}, with type "payment" and one key per input; several keys
     * contain spaces, such as "Chq Date" and "Remark 1". Values are sent as typed, untrimmed,
     * although validation checked the trimmed text.
     */
    private void serviceCallForInsert() {
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/ins/book").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // main_data is declared outside the try so the request built below can use it.
            JSONObject main_data = new JSONObject();
            try {
                JSONObject insdata = new JSONObject();
                String mIngBkCode,mIngDate,mIngChqDate,mIngChqNo,mIngVoNo,mIngAccountCode,mIngReference,mIngColRowCode,mIngPayee,mIngRemOne,mIngRemTwo,mIngAmount;
                mIngBkCode = mEtPaymentBookCode.getText().toString();
                mIngDate = mEtPaymentDate.getText().toString();
                mIngChqDate = mEtPaymentChequeDate.getText().toString();
                mIngChqNo = mEtPaymentChequeNo.getText().toString();
                mIngVoNo = mEtPaymentVNo.getText().toString();
                mIngAccountCode = mEtPaymentAccountCode.getText().toString();
                mIngReference = mEtPaymentReference.getText().toString();
                mIngColRowCode = mEtPaymentColumnRowCode.getText().toString();
                mIngPayee = mEtPaymentPayee.getText().toString();
                mIngRemOne = mEtPaymentRemarkOne.getText().toString();
                mIngRemTwo = mEtPaymentRemarkTwo.getText().toString();
                mIngAmount = mEtPaymentAmount.getText().toString();
                JSONObject book_data = new JSONObject();
                book_data.put("type","payment");
                book_data.put("BkCode",mIngBkCode);
                book_data.put("Date",mIngDate);
                book_data.put("Chq Date",mIngChqDate);
                book_data.put("ChqNo",mIngChqNo);
                book_data.put("VNo",mIngVoNo);
                book_data.put("AcCode",mIngAccountCode);
                book_data.put("Reference",mIngReference);
                book_data.put("CRCode",mIngColRowCode);
                book_data.put("Payee",mIngPayee);
                book_data.put("Remark 1",mIngRemOne);
                book_data.put("Remark 2",mIngRemTwo);
                book_data.put("Amount",mIngAmount);
                insdata.put("book_data",book_data);
                main_data.put("insdata", insdata);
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
            // Save is disabled while the insert is in flight so a second tap cannot post the same
            // entry again; each reply or failure handled while the fragment is attached turns it
            // back on.
            mPBPaymentForm.setVisibility(View.VISIBLE);
            mPaymentBtnSave.setEnabled(false);
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, main_data.toString());
            Request request = new Request.Builder().url(url).header("token", mHeaderToken).post(body).build();
            // The call is held in a final local, not in codeSearchingCall, so onDestroy does not
            // cancel it and lookups started meanwhile do not replace it.
            final Call paymentBookInsertCall = client.newCall(request);
            paymentBookInsertCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The attached check guards invisibleFormProgressBar, which needs the
                    // activity.
                    if (!paymentBookInsertCall.isCanceled() && getActivity() != null) {
                        invisibleFormProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A reply that arrives after the fragment is detached is dropped with its body
                    // closed.
                    if (getActivity() == null) { response.body().close(); return; }
                    if (!paymentBookInsertCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            invisibleFormProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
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
                                        mPBPaymentForm.setVisibility(View.GONE);
                                        mPaymentBtnSave.setEnabled(true);
                                        if (auth.equals(true)) {
                                            try {
                                                // ins true clears the form and fetches the defaults
                                                // again, refilling the fields the server supplies;
                                                // ins false shows the not-inserted toast. msg is
                                                // shown afterwards in both cases, so a false ins
                                                // gives two toasts, and a missing ins or msg goes to
                                                // the catch below.
                                                Boolean result = jsonObj.getBoolean("ins");
                                                if (result.equals(true)) {
                                                    clearFormData();
                                                    paymentFormData();
                                                } else {
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookNotInserted), Toast.LENGTH_SHORT).show();
                                                }
                                                String msg = jsonObj.getString("msg");
                                                Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                mPBPaymentForm.setVisibility(View.GONE);
                                                mPaymentBtnSave.setEnabled(true);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                Toast.makeText(getActivity(),jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                mPBPaymentForm.setVisibility(View.GONE);
                                                mPaymentBtnSave.setEnabled(true);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                e.printStackTrace();
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                invisibleFormProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            invisibleFormProgressBar(getActivity().getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the form after a successful save: inputs are emptied and labels get their placeholder
     * strings back. The book code input, the stored picker dates and the column row label's
     * visibility are left as they are; paymentFormData, called right after, refills what the
     * server sends.
     */
    private void clearFormData() {
        mTvPaymentSelBkName.setText(getActivity().getResources().getText(R.string.selected_book));
        mTvPaymentSelBkBal.setText(getActivity().getResources().getText(R.string.account_bal));
        mEtPaymentDate.getText().clear();
        mTvPaymentSelDate.setText(getActivity().getResources().getText(R.string.selected_day));
        mEtPaymentChequeDate.getText().clear();
        mEtPaymentPayee.getText().clear();
        mEtPaymentChequeNo.getText().clear();
        mEtPaymentVNo.getText().clear();
        mEtPaymentAccountCode.getText().clear();
        mTvPaymentSelAccount.setText(getActivity().getResources().getText(R.string.selected_account));
        mTvPaymentSelAcBal.setText(getActivity().getResources().getText(R.string.account_bal));
        mEtPaymentReference.getText().clear();
        mEtPaymentColumnRowCode.getText().clear();
        mTvPaymentSelCrName.setText(getActivity().getResources().getText(R.string.selected_invoice_crcode_name));
        mEtPaymentRemarkOne.getText().clear();
        mEtPaymentRemarkTwo.getText().clear();
        mEtPaymentAmount.getText().clear();
    }

    /**
     * Cancels the lookup request stored last, so its callbacks see isCanceled and skip their UI
     * work. An insert still in flight is not cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (codeSearchingCall != null) {
            codeSearchingCall.cancel();
        }
    }
}
