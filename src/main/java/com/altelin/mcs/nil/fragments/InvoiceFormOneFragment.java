/*
 * Fills and checks the first page of an invoice or challan entry. On creation it asks the server
 * for the book's current header data, using the host stored in shared preferences. It caches the
 * raw reply in mResponseResult and, on the UI thread, copies book, account, broker, delivery,
 * column-row, date and remark values into the form, keeping the item array as JSON text for the
 * next step. Tapping a code field opens a searchable dialog whose list comes from further server
 * requests, and the chosen entry comes back through the public setter methods. Date pickers, a
 * due-days watcher and a due-date picker keep invoice date, due date and due days in step, and
 * Continue validates the required fields and hands the values to the host AddEntriesActivity.
 */
package com.altelin.mcs.nil.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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
import com.altelin.mcs.nil.adapters.InvFormOneRefCodeDialogAdapter;
import com.altelin.mcs.nil.adapters.InvFormOneSearchCodeDialogAdapter;
import com.altelin.mcs.nil.entities.AddNewEntryItems;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Registers itself as the click listener for the code fields, date fields, slash buttons and
 * continue button set up in onCreateView, so those taps all arrive in the single onClick switch on
 * view id.
 */
public class InvoiceFormOneFragment extends Fragment implements View.OnClickListener
{
    /**
     * TAG labels each writeToFile log entry in this class. mBookCode, mType, mCompanyCode and
     * mCompanyYear come from the fragment arguments, and mHeaderToken and mLogedinUsername from
     * shared preferences. mResponseResult caches the raw body of the book request so onResume can
     * apply it again. itemData holds the item array as JSON text for the next form. rem1SideA and
     * rem2SideA keep the trimmed rem1 and rem2 values from the book reply and stay null when the
     * reply has none.
     */
    private String TAG = "InvoiceFormOneFragment",
            mBookCode, mType, mResponseResult, mHeaderToken, mLogedinUsername, mCompanyCode, mCompanyYear,itemData = null, rem1SideA = null,
            rem2SideA = null;

    /**
     * invoiceData selects invoice mode (true) or challan mode (false) and decides which fields are
     * shown and validated. saveFlag is set by the date pickers and set again from scratch by
     * invoiceFormOneValidateAndContinue before it decides whether to continue.
     */
    private Boolean invoiceData, saveFlag = true;

    private TextInputLayout mTilInvoiceBookCode, mTilInvoiceDate, mTilInvoiceChlDate,
            mTilInvoiceVoucherNo, mTilInvoiceAccountCode;

    private EditText mEtInvoiceBookCode, mEtInvoiceDate, mEtInvoiceChallanDate, mEtInvoiceDueDays,
            mEtInvoiceVoucherNo, mEtInvoiceChallanNo, mEtInvoiceAccountCode, mEtInvoiceReference,
            mEtInvoiceDeliveryCode, mEtInvoiceBrkCode, mEtInvoiceColumnRowCode, mEtInvoiceDueDate;

    private TextView mTvSelectedBookName, mTvSelectedBookBalance, mTvSelectedAccount,
            mTvSelectedAccountBalance, mTvSelectedDeliveryName, mTvSelectedBrkName, mTvSelectedColRowName,
            mTvSelectedDate, mTvSelectedDueDate;

    /**
     * Day, zero-based month and year last loaded or picked for the invoice, challan and due dates.
     * Months follow Calendar numbering, so a stored 3 means April. A year of 0, the int default,
     * means nothing is set yet and makes the matching picker open on today instead.
     */
    private int mYearValue, mMonth, mDay, mChallanYearValue, mChallanMonth, mChallanDay, mDueYearValue,
            mDueMonth, mDueDay;

    /**
     * mPBInvoiceFormOneFrgmt covers the initial book request. mPBCodeSearchingDialog is bound
     * again to the progress bar of whichever code or reference dialog was built last.
     */
    private ProgressBar mPBInvoiceFormOneFrgmt,mPBCodeSearchingDialog;

    /**
     * Holds the most recently started request of any kind: the book load, a code search, a
     * column-row load or a reference load. Callbacks test its cancelled state, and onDestroy
     * cancels it, which reaches only the request it points at when the fragment is destroyed.
     */
    private Call codeSearchingCall;

    /**
     * Current code-search and reference dialogs. Each open builds a new dialog and replaces the
     * reference; the public getters return it and the negative button dismisses it.
     */
    private MaterialDialog invoiceFormOneCodeSearchListDialog, invoiceFormOneRefListDialog;

    /**
     * searchedItemList is the full result of the last code or column-row request and the list that
     * the column-row filter narrows. referenceList is the full reference result that the reference
     * dialog filters.
     */
    private ArrayList<CodeSearchingDialogItems> searchedItemList,referenceList;

    private InvFormOneSearchCodeDialogAdapter invFormOneSearchCodeDialogAdapter;

    /**
     * Bound again to the list inside whichever dialog was built last, so replies and filters write
     * into the dialog that is showing.
     */
    private RecyclerView mRVDialogSearchedList;

    private CommonClassAAM commonClassAAM;

    /**
     * Captured in onCreateView and used as the starting day of any picker whose stored year is
     * still 0.
     */
    private Calendar nowCalendar;

    private InvFormOneRefCodeDialogAdapter referenceDialogAdapter;

    /**
     * Adds a signed number of days with calendar arithmetic in the default time zone, so month and
     * year boundaries roll over. Adding 5 to the 28th of a 30-day month gives the 3rd of the next
     * month, and a negative count moves backwards.
     */
    private static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public InvoiceFormOneFragment()
    {
        // Required empty public constructor
    }

    /**
     * Reads the session values and arguments, then starts the book request before any view exists;
     * the reply is applied later on the UI thread. The arguments must hold bkcd, because
     * onCreateView calls trim on mBookCode, and the host must be an AppCompatActivity with a
     * support action bar for the title set in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        // Needed so the toolbar home/up action is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
        // The token is sent as the token header on each of the four requests in this class. Both
        // values fall back to "0" when the preference is missing.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", MODE_PRIVATE).getString("username", "0");
        // invoice_data becomes invoiceData; a missing key reads as false, which selects challan
        // mode.
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mBookCode = getArguments().getString("bkcd");
        mType = getArguments().getString("type");
        invoiceData = getArguments().getBoolean("invoice_data");
        // Cleared so onResume applies nothing until a new reply has been stored.
        mResponseResult=null;
        invoiceFormOneData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invoice_form_one, container, false);

        // Shown from the start. It is hidden when the book reply is processed or when the request
        // fails.
        mPBInvoiceFormOneFrgmt = (ProgressBar) view.findViewById(R.id.pb_invoice_form_one_frgmt);
        mPBInvoiceFormOneFrgmt.setVisibility(View.VISIBLE);
        mPBInvoiceFormOneFrgmt.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        // Fixed once per view creation. Pickers opened much later still start from the day the
        // view was built.
        nowCalendar = Calendar.getInstance();

        mTilInvoiceBookCode = (TextInputLayout) view.findViewById(R.id.til_invoice_book_code);
        mTilInvoiceDate = (TextInputLayout) view.findViewById(R.id.til_invoice_date);
        mTilInvoiceChlDate = (TextInputLayout) view.findViewById(R.id.til_invoice_challan_date);
        mTilInvoiceVoucherNo = (TextInputLayout) view.findViewById(R.id.til_invoice_voucher_no);
        mTilInvoiceAccountCode = (TextInputLayout) view.findViewById(R.id.til_invoice_account_code);

        mEtInvoiceBookCode = (EditText) view.findViewById(R.id.et_invoice_book_code);
        mEtInvoiceBookCode.setOnClickListener(this);
        // Pre-filled from the arguments; the book reply may later fill the name and balance labels
        // beside it.
        mEtInvoiceBookCode.setText(mBookCode);
        mTvSelectedBookName = (TextView) view.findViewById(R.id.tv_selected_book_name);
        mTvSelectedBookBalance = (TextView) view.findViewById(R.id.tv_selected_book_balance);
        mEtInvoiceDate = (EditText) view.findViewById(R.id.et_invoice_date);
        mEtInvoiceDate.setOnClickListener(this);
        mTvSelectedDate = (TextView) view.findViewById(R.id.tv_selected_day_of_date);
        mEtInvoiceVoucherNo = (EditText) view.findViewById(R.id.et_invoice_voucher_no);
        mEtInvoiceChallanDate=(EditText) view.findViewById(R.id.et_invoice_challan_date);
        mEtInvoiceChallanDate.setOnClickListener(this);
        mEtInvoiceChallanNo=(EditText)view.findViewById(R.id.et_invoice_challan_no);
        mEtInvoiceAccountCode = (EditText) view.findViewById(R.id.et_invoice_account_code);
        mEtInvoiceAccountCode.setOnClickListener(this);
        mTvSelectedAccount = (TextView) view.findViewById(R.id.tv_invoice_selected_account);
        mTvSelectedAccountBalance = (TextView) view.findViewById(R.id.tv_invoice_selected_account_balance);
        mEtInvoiceDeliveryCode = (EditText) view.findViewById(R.id.et_invoice_delivery_code);
        mEtInvoiceDeliveryCode.setOnClickListener(this);
        mTvSelectedDeliveryName=(TextView)view.findViewById(R.id.tv_invoice_selected_delivery_name);
        mEtInvoiceBrkCode=(EditText)view.findViewById(R.id.et_invoice_broker_code);
        mEtInvoiceBrkCode.setOnClickListener(this);
        mTvSelectedBrkName = (TextView) view.findViewById(R.id.tv_invoice_selected_broker_name);
        mEtInvoiceColumnRowCode=(EditText)view.findViewById(R.id.et_invoice_column_row_code);
        mEtInvoiceColumnRowCode.setOnClickListener(this);
        mTvSelectedColRowName = (TextView) view.findViewById(R.id.tv_invoice_selected_crcode_name);
        mEtInvoiceReference=(EditText)view.findViewById(R.id.et_invoice_reference);
        // The one-slash and two-slash buttons open the same reference dialog with different
        // filters; see onClick.
        Button one_slash = (Button)view.findViewById(R.id.btn_invoice_one_slash);
        one_slash.setOnClickListener(this);
        Button two_slash = (Button)view.findViewById(R.id.btn_invoice_two_slash);
        two_slash.setOnClickListener(this);
        mEtInvoiceDueDays=(EditText)view.findViewById(R.id.et_invoice_due_days);
        // Typing in the due-days field recomputes the due date through dueDaysTextChanged.
        mEtInvoiceDueDays.addTextChangedListener(dueDaysTextChanged);
        mEtInvoiceDueDays.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus. An empty field becomes "0", which through
                // the watcher sets the due date equal to the invoice date.
                if(mEtInvoiceDueDays.getText().toString().trim().equals("")){
                    mEtInvoiceDueDays.setText("0");
                }
            }
        });
        mEtInvoiceDueDate=(EditText)view.findViewById(R.id.et_invoice_due_date);
        mEtInvoiceDueDate.setOnClickListener(this);
        mTvSelectedDueDate=(TextView)view.findViewById(R.id.tv_selected_day_of_duedate);
        Button btnContinue = (Button)view.findViewById(R.id.btn_invoice_form_one_continue);
        btnContinue.setOnClickListener(this);

        // Challan mode hides the invoice date, voucher number and due fields, and challan
        // validation does not check them either.
        if(!invoiceData){
            mTilInvoiceDate.setVisibility(View.GONE);
            mTvSelectedDate.setVisibility(View.GONE);
            mTilInvoiceVoucherNo.setVisibility(View.GONE);
            mEtInvoiceDueDays.setVisibility(View.GONE);
            mEtInvoiceDueDate.setVisibility(View.GONE);
            mTvSelectedDueDate.setVisibility(View.GONE);
        }

        // For this one book code, compared after trimming and upper-casing, the challan, broker,
        // column-row, reference and slash-button controls are hidden. The book reply may still
        // write values into the hidden views, and those values are passed on by Continue.
        if(mBookCode.trim().toUpperCase().equals("SOR#")){
            mEtInvoiceChallanDate.setVisibility(View.GONE);
            mEtInvoiceChallanNo.setVisibility(View.GONE);
            mEtInvoiceBrkCode.setVisibility(View.GONE);
            mTvSelectedBrkName.setVisibility(View.GONE);
            mEtInvoiceColumnRowCode.setVisibility(View.GONE);
            mTvSelectedColRowName.setVisibility(View.GONE);
            mEtInvoiceReference.setVisibility(View.GONE);
            one_slash.setVisibility(View.GONE);
            two_slash.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Handles the toolbar home/up item by delegating to the activity's back handling; any other
     * item goes to the default implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the toolbar title for the current mode. When the book reply is already cached, as when
     * the view is rebuilt after returning to this fragment, it is applied again so the new views
     * are filled.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(invoiceData){
            actionBar.setTitle(getActivity().getResources().getString(R.string.invoice));
        }else{
            actionBar.setTitle(getActivity().getResources().getString(R.string.challan));
        }
        // On the first resume the reply has usually not arrived yet, so nothing runs here and the
        // network callback fills the form instead.
        if(mResponseResult!=null){
            invoiceFormOneResultData();
        }
    }

    /**
     * Each code field passes a field key that the search request sends as its field parameter. The
     * column-row field uses its own dialog that loads the full list once and filters it locally;
     * the other keys search the server as the user types.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.et_invoice_book_code :
                invoiceFormOneCodeSearchListDialog("BkCode");
                break;
            case R.id.et_invoice_date :
                invoiceFormOneTrDate();
                break;
            case R.id.et_invoice_challan_date :
                invoiceFormOneChallanDate();
                break;
            case R.id.et_invoice_account_code :
                invoiceFormOneCodeSearchListDialog("AcCode");
                break;
            case R.id.et_invoice_column_row_code :
                invFormOneCrCodeSearchListDialog("CRCode");
                break;
            case R.id.et_invoice_broker_code :
                invoiceFormOneCodeSearchListDialog("BrkCd");
                break;
            case R.id.et_invoice_delivery_code :
                invoiceFormOneCodeSearchListDialog("DlyCd");
                break;
            case R.id.btn_invoice_one_slash :
                // The one-slash button asks for references filtered by the account code now in the
                // form and by the book. The two-slash button passes false and asks by book only.
                invoiceFormOneReferenceListDialog(mEtInvoiceAccountCode.getText().toString(), true);
                break;
            case R.id.btn_invoice_two_slash :
                invoiceFormOneReferenceListDialog(mEtInvoiceAccountCode.getText().toString(), false);
                break;
            case R.id.et_invoice_due_date :
                invoiceFormOneDueDate();
                break;
            case R.id.btn_invoice_form_one_continue :
                invoiceFormOneValidateAndContinue();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the code dialog built last, or null before any was opened.
     */
    public MaterialDialog getInvoiceFormOneCodeSearchListDialog()
    {
        return invoiceFormOneCodeSearchListDialog;
    }

    /**
     * Returns the reference dialog built last, or null before any was opened.
     */
    public MaterialDialog getInvoiceFormOneRefListDialog()
    {
        return invoiceFormOneRefListDialog;
    }

    /**
     * Writes a chosen account into the code field and its name and balance labels. It is public,
     * like the setters below, so any holder of this fragment, including the adapters built with
     * it, can reach the form.
     */
    public void getAccountDetailsFromDialog(String accountName,String accountCode, String accountBalance){
        mEtInvoiceAccountCode.setText(accountCode);
        mTvSelectedAccount.setText(accountName);
        mTvSelectedAccountBalance.setText(accountBalance);
    }

    /**
     * Shows a short toast on the fragment's activity.
     */
    public void getAccountDetailToastFromDialog(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message in an alert titled Address, whose single OK button only closes it.
     */
    public void getAccountDetailDialogFromDialog(String msg){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Address");
        dialog.setMessage(msg);
        dialog.setPositiveButton("OK", null);
        dialog.show();
    }

    /**
     * Also makes the name label visible, because the book reply hides that label when the loaded
     * name is blank.
     */
    public void getDeliveryCodeData(String deliveryName, String deliveryCode){
        mEtInvoiceDeliveryCode.setText(deliveryCode);
        mTvSelectedDeliveryName.setVisibility(View.VISIBLE);
        mTvSelectedDeliveryName.setText(deliveryName);
    }

    /**
     * Same pattern as the delivery setter, for the broker field and label.
     */
    public void getBrokerCodeData(String brokerName, String brokerCode){
        mEtInvoiceBrkCode.setText(brokerCode);
        mTvSelectedBrkName.setVisibility(View.VISIBLE);
        mTvSelectedBrkName.setText(brokerName);
    }

    /**
     * Same pattern as the delivery setter, for the column-row field and label.
     */
    public void getColumnRowCodeData(String columnRowName, String columnRowCode){
        mEtInvoiceColumnRowCode.setText(columnRowCode);
        mTvSelectedColRowName.setVisibility(View.VISIBLE);
        mTvSelectedColRowName.setText(columnRowName);
    }

    /**
     * Replaces the reference text with the chosen entry rather than appending to it.
     */
    public void getInvoiceFormOneReferenceData(String reference){
        mEtInvoiceReference.setText(reference);
    }

    /**
     * Requests the book's current entry data with company, year, book, type and user. It stores
     * the reply body in mResponseResult before handing it to invoiceFormOneResultData. Without a
     * connection it only shows a toast. The Start and End log lines bracket only the setup,
     * because enqueue returns before the reply arrives.
     */
    private void invoiceFormOneData(){
        commonClassAAM.writeToFile(getActivity(),TAG,"invoiceFormOneData","Start");
        if(DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            // Builds a plain http URL to the host stored under ip_preference; HttpUrl.Builder
            // encodes each query parameter.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://"+getActivity().getSharedPreferences("mcsbasepreference", MODE_PRIVATE).getString("ip_preference", "0")
                    +"/MCSCAMobile/rest/cf/bk").newBuilder();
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

            // Stored in the shared field so onDestroy can cancel it; any later dialog request
            // replaces this reference.
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // OkHttp runs these callbacks off the main thread, so UI work goes through the
                    // runOnUiThread helpers. A cancelled call is ignored.
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleFormProgressbar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        // A non-success status hides the progress bar with an error toast, closes
                        // the body and then throws, so the form stays unfilled.
                        if (!response.isSuccessful()){
                            invisibleFormProgressbar();
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        // Stored before parsing so onResume can rebuild the form from it.
                        mResponseResult = response.body().string();
                        invoiceFormOneResultData();
                    }
                }
            });

        }else{
            // Without a connection no request starts and the form progress bar stays as it is.
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","End");
    }

    /**
     * Parses the cached reply: auth is read on the calling thread, then all view updates run on
     * the UI thread. With auth true each array fills its fields; the last element of an array wins
     * because each element writes the same views, and an empty array leaves those fields
     * untouched. With auth false the server's msg is shown and logoutMethod runs. A reply that is
     * not JSON or lacks auth is logged and reported through invisibleFormProgressbar.
     */
    private void invoiceFormOneResultData(){
        if(mResponseResult != null){
            try {
                final JSONObject jsonObj = new JSONObject(mResponseResult);
                final Boolean auth = jsonObj.getBoolean("auth");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Hidden first, so it goes away on each branch below.
                        mPBInvoiceFormOneFrgmt.setVisibility(View.GONE);
                        if (auth.equals(true))
                        {
                            JSONArray bkarray,brkarray, dlyarray, cnrarray, acarray, detailArray;
                            try {
                                // getJSONArray throws when a key is missing, so all six arrays
                                // must be present. Otherwise the fill stops at the catch below
                                // with an error toast before any field is written.
                                bkarray = jsonObj.getJSONArray("bkarray");
                                brkarray=jsonObj.getJSONArray("brkarray");
                                cnrarray=jsonObj.getJSONArray("cnrarray");
                                acarray=jsonObj.getJSONArray("acarray");
                                dlyarray=jsonObj.getJSONArray("dlyarray");
                                detailArray = jsonObj.getJSONArray("itemarray");

                                Gson gson = new Gson();

                                // Gson maps each JSON object onto AddNewEntryItems, whose getters
                                // supply the values read in the loop.
                                AddNewEntryItems[] bkObjectArray = gson.fromJson(bkarray!= null ? bkarray.toString() : null, AddNewEntryItems[].class);
                                for (AddNewEntryItems bkObjectArrays : bkObjectArray)
                                {
                                    String bkname = bkObjectArrays.getBkname();
                                    // Blank or missing values leave whatever the view already
                                    // shows rather than clearing it; the same rule holds for each
                                    // value below.
                                    if(bkname != null && !bkname.isEmpty()) {
                                        mTvSelectedBookName.setText(bkname.trim());
                                    }

                                    String bkclbal = bkObjectArrays.getBkclbal();
                                    if(bkclbal != null && !bkclbal.isEmpty()) {
                                        mTvSelectedBookBalance.setText(bkclbal.trim());
                                    }

                                    // The invoice date, weekday label and voucher number are read
                                    // only in invoice mode. In challan mode the date and voucher
                                    // inputs are hidden again.
                                    if(invoiceData){
                                        String trdt = bkObjectArrays.getTrdt();
                                        String vono = bkObjectArrays.getVono();

                                        if(trdt != null && !trdt.isEmpty()) {
                                            mEtInvoiceDate.setText(trdt.trim());
                                            if(trdt.length()>4) {
                                                // Reads dd/MM/yyyy by position: characters 0-1 are
                                                // the day, 3-4 the month and 6-9 the year. The month
                                                // is lowered by one to match Calendar, so a month of
                                                // 07 is stored as 6. These values become the
                                                // starting day of the invoice date picker.
                                                mDay = Integer.parseInt(trdt.substring(0, 2));
                                                mMonth = Integer.parseInt(trdt.substring(3, 5)) - 1;
                                                mYearValue = Integer.parseInt(trdt.substring(6, 10));
                                            }
                                        }
                                        SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
                                        Date dt = new Date();
                                        try {
                                            if(trdt != null) dt = input.parse(trdt);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // Date.toString begins with the three-letter weekday, so
                                        // the first three characters give a label such as Mon. If
                                        // trdt is null or fails to parse, dt keeps the current
                                        // time and the label shows today's weekday.
                                        String day = dt.toString();

                                        if(day.length() > 3)
                                            day = day.substring(0, 3);
                                        mTvSelectedDate.setText(day);

                                        // The voucher number is shown as loaded.
                                        if(vono !=null && !vono.isEmpty()) {
                                            mEtInvoiceVoucherNo.setText(vono.trim());
                                        }
                                    }else{
                                        mTilInvoiceDate.setVisibility(View.GONE);
                                        mTilInvoiceVoucherNo.setVisibility(View.GONE);
                                    }

                                    // The challan date is always shown when present, but it is
                                    // split into picker values only when it has exactly ten
                                    // characters, the full dd/MM/yyyy length.
                                    String chldt = bkObjectArrays.getChldt();
                                    if(chldt !=null && !chldt.isEmpty())  {
                                        mEtInvoiceChallanDate.setText(chldt.trim());
                                        if(chldt.length()==10) {
                                            mChallanDay = Integer.parseInt(chldt.substring(0, 2));
                                            mChallanMonth = Integer.parseInt(chldt.substring(3, 5)) - 1;
                                            mChallanYearValue = Integer.parseInt(chldt.substring(6, 10));
                                        }
                                    }

                                    String chlno = bkObjectArrays.getChlno();
                                    if(chlno != null && !chlno.isEmpty()) {
                                        mEtInvoiceChallanNo.setText(chlno.trim());
                                    }

                                    String refr = bkObjectArrays.getRefr();
                                    if(refr !=null && !refr.isEmpty())  {
                                        mEtInvoiceReference.setText(refr.trim());
                                    }

                                    // A loaded due date also sets its weekday label and the
                                    // due-days count. Writing due days fires dueDaysTextChanged,
                                    // which adds that count to the invoice date already written
                                    // above (when that field is not empty) and writes the due date
                                    // again, so the two agree.
                                    String duedt = bkObjectArrays.getDuedt();
                                    if(duedt != null && !duedt.isEmpty()) {
                                        mEtInvoiceDueDate.setText(duedt.trim());
                                        if(duedt.length()==10) {
                                            mDueDay = Integer.parseInt(duedt.substring(0, 2));
                                            mDueMonth = Integer.parseInt(duedt.substring(3, 5)) - 1;
                                            mDueYearValue = Integer.parseInt(duedt.substring(6, 10));
                                        }

                                        SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
                                        Date dt = new Date();
                                        try {
                                            dt = input.parse(duedt);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        String day = dt.toString();

                                        if(day.length() > 3)
                                            day = day.substring(0, 3);
                                        mTvSelectedDueDate.setText(day);

                                        SimpleDateFormat dayInvoSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                                        try {

                                            Date dayFromInvoiceDate = null, dayFromDueDate = null;
                                            long dateDifferent = 0L;

                                            // Both raw strings from the reply are parsed. If the
                                            // invoice date is missing, the difference stays 0 and
                                            // due days shows 0.
                                            if(bkObjectArrays.getTrdt() != null && bkObjectArrays.getDuedt() != null) {
                                                dayFromInvoiceDate = dayInvoSimpleDateFormat.parse(bkObjectArrays.getTrdt());
                                                dayFromDueDate = dayInvoSimpleDateFormat.parse(bkObjectArrays.getDuedt());
                                            }
                                            if(dayFromInvoiceDate != null && dayFromDueDate != null) {
                                                dateDifferent = dayFromDueDate.getTime() - dayFromInvoiceDate.getTime();
                                            }

                                            // Converts milliseconds to whole days. 1000*60*60*24 =
                                            // 86,400,000, which fits in an int. The division
                                            // truncates toward zero, so a due date 30 days after
                                            // the invoice date gives 30 and one 5 days before it
                                            // gives -5.
                                            long dayDif = dateDifferent / (1000 * 60 * 60 * 24);
                                            mEtInvoiceDueDays.setText(String.valueOf(dayDif));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // Kept in fields rather than shown, and passed on by
                                    // invoiceFormOneValidateAndContinue.
                                    String rem1 = bkObjectArrays.getRem1();
                                    if(rem1 != null && !rem1.isEmpty()) {
                                        rem1SideA = rem1.trim();
                                    }

                                    String rem2 = bkObjectArrays.getRem2();
                                    if(rem2 != null && !rem2.isEmpty()) {
                                        rem2SideA = rem2.trim();
                                    }
                                }

                                // Broker, column-row and delivery follow the same pattern: a
                                // non-blank code fills the field, and a blank name hides its
                                // label. The matching public setters make that label visible
                                // again.
                                AddNewEntryItems[] brkObjectArray = gson.fromJson(brkarray!= null ? brkarray.toString() : null, AddNewEntryItems[].class);
                                for (AddNewEntryItems brkcrba : brkObjectArray) {
                                    String brkcd = brkcrba.getBrkcd();
                                    if(brkcd != null && !brkcd.isEmpty()) {
                                        mEtInvoiceBrkCode.setText(brkcd.trim());
                                    }

                                    String brkname = brkcrba.getBrkname();
                                    if(brkname != null && !brkname.isEmpty()) {
                                        mTvSelectedBrkName.setText(brkname.trim());
                                    }else{
                                        mTvSelectedBrkName.setVisibility(View.GONE);
                                    }
                                }

                                // Column-row values from the reply fill the same field the
                                // column-row dialog writes to.
                                AddNewEntryItems[] crnObjectArray = gson.fromJson(cnrarray!= null ? cnrarray.toString() : null, AddNewEntryItems[].class);
                                for (AddNewEntryItems crnObjectArrays : crnObjectArray)  {
                                    String colrowcd = crnObjectArrays.getColrowcd();
                                    if(colrowcd != null && !colrowcd.isEmpty()) {
                                        mEtInvoiceColumnRowCode.setText(colrowcd.trim());
                                    }

                                    String colrowname = crnObjectArrays.getColrowname();
                                    if(colrowname != null && !colrowname.isEmpty()) {
                                        mTvSelectedColRowName.setText(colrowname.trim());
                                    }else{
                                        mTvSelectedColRowName.setVisibility(View.GONE);
                                    }
                                }

                                // The account name and balance labels are never hidden here; they
                                // are only left unchanged when the values are blank.
                                AddNewEntryItems[] acObjectArray = gson.fromJson(acarray!= null ? acarray.toString() : null, AddNewEntryItems[].class);
                                for (AddNewEntryItems acObjectArrays : acObjectArray)  {
                                    String accd = acObjectArrays.getAccd();
                                    if(accd != null && !accd.isEmpty()) {
                                        mEtInvoiceAccountCode.setText(accd.trim());
                                    }

                                    String acname = acObjectArrays.getAcname();
                                    if(acname != null && !acname.isEmpty()) {
                                        mTvSelectedAccount.setText(acname.trim());
                                    }

                                    String acclbal = acObjectArrays.getAcclbal();
                                    if(acclbal != null && !acclbal.isEmpty()) {
                                        mTvSelectedAccountBalance.setText(acclbal.trim());
                                    }
                                }

                                // Delivery values from the reply fill the same field the delivery
                                // search dialog writes to.
                                AddNewEntryItems[] dlyObjectArray = gson.fromJson(dlyarray != null ? dlyarray.toString() : null, AddNewEntryItems[].class);
                                for (AddNewEntryItems dlyObjectArrays : dlyObjectArray)  {
                                    String dlycd = dlyObjectArrays.getDlycd();
                                    if(dlycd != null && !dlycd.isEmpty()) {
                                        mEtInvoiceDeliveryCode.setText(dlycd.trim());
                                    }

                                    String dlyname = dlyObjectArrays.getDlyname();
                                    if(dlyname != null && !dlyname.isEmpty()) {
                                        mTvSelectedDeliveryName.setText(dlyname.trim());
                                    }else{
                                        mTvSelectedDeliveryName.setVisibility(View.GONE);
                                    }
                                }

                                // Stored as JSON text and handed to the next form; it stays null
                                // if no reply was processed.
                                if (detailArray != null)
                                {
                                    itemData = detailArray.toString();
                                }
                            }
                            catch (JSONException e)
                            {
                                // A missing array lands here after the progress bar was already
                                // hidden.
                                mPBInvoiceFormOneFrgmt.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                commonClassAAM.writeToFile(getActivity(),TAG,"paymentFormResultData",e);
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // An unauthorised reply shows the server's msg, or a generic error if
                            // msg is missing, and then calls logoutMethod on the host, which must
                            // be an AddEntriesActivity.
                            try {
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                mPBInvoiceFormOneFrgmt.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                commonClassAAM.writeToFile(getActivity(),TAG,"paymentFormResultData",e);
                                e.printStackTrace();
                            }
                            ((AddEntriesActivity)getActivity()).logoutMethod();
                        }
                    }
                });
            }catch (Exception e){
                // Catches failures to parse the raw reply, including a missing auth key, and hides
                // the progress bar with an error toast.
                commonClassAAM.writeToFile(getActivity(),TAG,"paymentFormResultData",e);
                invisibleFormProgressbar();
            }
        }else{
            invisibleFormProgressbar();
        }
    }

    /**
     * Builds and shows a new search dialog for one code field. Nothing is listed until the user
     * has typed at least three characters; from then on, each change sends a server search with
     * the lower-cased text. Results are shown by an adapter that is given this fragment and the
     * field key.
     */
    private void invoiceFormOneCodeSearchListDialog(final String field)
    {
        invoiceFormOneCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        invoiceFormOneCodeSearchListDialog.dismiss();
                    }
                }).build();

        // The progress bar and list fields are bound again to this dialog's views, so later
        // replies update the dialog now on screen.
        mPBCodeSearchingDialog = (ProgressBar) invoiceFormOneCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        SearchView codesearchView = invoiceFormOneCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        codesearchView.setIconifiedByDefault(false);
        codesearchView.setQueryHint(getResources().getString(R.string.type_to_search));
        // Submitting the query does nothing extra; searches follow text changes only.
        codesearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String userInput = newText.toLowerCase();
                // Shorter text sends nothing and leaves the last list in place, so deleting back
                // below three characters does not clear it. Each qualifying keystroke starts a new
                // request.
                if (userInput.length() >= 3) {
                    invoiceFormOneCodeSearchData(field,userInput);
                }
                return true;
            }
        });

        mRVDialogSearchedList = invoiceFormOneCodeSearchListDialog.getCustomView()
                .findViewById(R.id.rv_code_searching_dialogs_list);
        // Fixed size only tells the RecyclerView that item changes do not resize the list itself.
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(linearLayoutManager);

        View positive = invoiceFormOneCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        invoiceFormOneCodeSearchListDialog.show();
        positive.setEnabled(true);

    }

    /**
     * Sends one search request for the field key and lower-cased text, adding bkcd only for
     * column-row searches. The call is stored in codeSearchingCall and also kept in searchCall, so
     * each callback can tell whether a newer search has replaced it.
     */
    private void invoiceFormOneCodeSearchData(final String field,final String searchItem){
        commonClassAAM.writeToFile(getActivity(),TAG,"invoiceFormOneData","Start");
        if(DetectConnection.checkInternetConnection(getActivity())) {
            final OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://"+getActivity().getSharedPreferences("mcsbasepreference", MODE_PRIVATE).getString("ip_preference", "0")
                    +"/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("value", searchItem);
            if(field.equals("CRCode")) {
                urlBuilder.addQueryParameter("bkcd", mBookCode);
            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // Shown before the request starts; hidden by the reply handler or by
            // invisibleDialogProgressbar.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();

            // Fast typing starts overlapping requests. Only the one still referenced by
            // codeSearchingCall may touch the dialog, so an older reply arriving late cannot
            // overwrite newer results.
            final Call searchCall = client.newCall(request);
            codeSearchingCall = searchCall;
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A superseded call's failure is ignored, so it does not hide the progress bar
                    // of the newer search.
                    if (searchCall == codeSearchingCall && !codeSearchingCall.isCanceled()) {
                        invisibleDialogProgressbar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A superseded reply has its body closed and is dropped.
                    if (searchCall != codeSearchingCall) {
                        response.body().close();
                        return;
                    }
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()){
                            invisibleDialogProgressbar();
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        String searchResult = response.body().string();
                        if (searchResult != null)
                        {
                            try
                            {
                                final JSONObject jsonObj = new JSONObject(searchResult);
                                final Boolean auth = jsonObj.getBoolean("auth");

                                // Parsing of the raw text happens on the network thread; only view
                                // work is posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBCodeSearchingDialog.setVisibility(View.GONE);
                                        if (auth.equals(true)) {
                                            JSONArray array;
                                            try {
                                                // A missing array key goes to the catch below with
                                                // an error toast.
                                                array = jsonObj.getJSONArray("array");

                                                String arrayList = null;

                                                if (array != null) {
                                                    arrayList = array.toString();
                                                }

                                                Gson gson = new Gson();
                                                // Each row becomes a CodeSearchingDialogItems. The
                                                // list is copied into a new ArrayList and a new
                                                // adapter replaces the old one, so an empty reply
                                                // shows an empty list.
                                                CodeSearchingDialogItems[] accountVallidArray = gson.fromJson(arrayList, CodeSearchingDialogItems[].class);
                                                List<CodeSearchingDialogItems> accountValidList = Arrays.asList(accountVallidArray);

                                                searchedItemList = new ArrayList<CodeSearchingDialogItems>(accountValidList);
                                                invFormOneSearchCodeDialogAdapter = new InvFormOneSearchCodeDialogAdapter(getActivity(),
                                                        searchedItemList,InvoiceFormOneFragment.this,field);
                                                mRVDialogSearchedList.setAdapter(invFormOneSearchCodeDialogAdapter);

                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                            }

                                        } else {
                                            try {
                                                // As in the book reply, an unauthorised search shows
                                                // msg and then calls logoutMethod on the host.
                                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                            }catch (Exception e)
                            {
                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                e.printStackTrace();
                            }
                        } else {
                            invisibleDialogProgressbar();
                        }
                    }
                }
            });
        }else{
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","End");
    }

    /**
     * Variant of the search dialog for column-row codes. It requests the complete list for the
     * current book once, with an empty search value, and then filters that list in memory as the
     * user types, with no further requests.
     */
    private void invFormOneCrCodeSearchListDialog(final String field)
    {
        invoiceFormOneCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        invoiceFormOneCodeSearchListDialog.dismiss();
                    }
                }).build();

        mPBCodeSearchingDialog = (ProgressBar) invoiceFormOneCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        SearchView codesearchView = invoiceFormOneCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        codesearchView.setIconifiedByDefault(false);
        codesearchView.setQueryHint(getResources().getString(R.string.type_to_search));
        codesearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Lower-cased so matching ignores case on both sides.
                String userInput = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> newList = new ArrayList<>();

                // Until the list has arrived, typing changes nothing.
                if (searchedItemList == null) {
                    return true;
                }
                for (int i = 0; i < searchedItemList.size(); i++) {
                    // Matches against name and code joined with no separator, both lower-cased. A
                    // row named Cash with code C01 becomes cashc01, so the query hc0 matches
                    // across the join, and an empty query matches every row.
                    String userTempInput = searchedItemList.get(i).name.toLowerCase() + searchedItemList.get(i).code.toLowerCase();
                    if (userTempInput.contains(userInput)) {
                        newList.add(searchedItemList.get(i));
                    }
                }
                // A new layout manager and adapter are set on each keystroke; the full list in
                // searchedItemList is never changed by filtering.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                invFormOneSearchCodeDialogAdapter = new InvFormOneSearchCodeDialogAdapter(getActivity(),
                        newList,InvoiceFormOneFragment.this,field);
                mRVDialogSearchedList.setAdapter(invFormOneSearchCodeDialogAdapter);
                invFormOneSearchCodeDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });

        mRVDialogSearchedList = invoiceFormOneCodeSearchListDialog.getCustomView()
                .findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(linearLayoutManager);

        // Cleared before the request so the filter cannot run on an earlier dialog's results.
        searchedItemList = null;
        invFormOneCrCodeSearchData(field,"");

        View positive = invoiceFormOneCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        invoiceFormOneCodeSearchListDialog.show();
        positive.setEnabled(true);

    }

    /**
     * Same request and reply handling as invoiceFormOneCodeSearchData, but with no check for a
     * newer call. Any reply whose call is not cancelled replaces searchedItemList and fills the
     * list of the dialog built last.
     */
    private void invFormOneCrCodeSearchData(final String field,final String searchItem){
        commonClassAAM.writeToFile(getActivity(),TAG,"invoiceFormOneData","Start");
        if(DetectConnection.checkInternetConnection(getActivity())) {
            final OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://"+getActivity().getSharedPreferences("mcsbasepreference", MODE_PRIVATE).getString("ip_preference", "0")
                    +"/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("value", searchItem);
            if(field.equals("CRCode")) {
                urlBuilder.addQueryParameter("bkcd", mBookCode);
            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();

            // Replaces codeSearchingCall, so this load becomes the request that onDestroy would
            // cancel.
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleDialogProgressbar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()){
                            invisibleDialogProgressbar();
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        String searchResult = response.body().string();
                        if (searchResult != null)
                        {
                            try
                            {
                                final JSONObject jsonObj = new JSONObject(searchResult);
                                final Boolean auth = jsonObj.getBoolean("auth");

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBCodeSearchingDialog.setVisibility(View.GONE);
                                        if (auth.equals(true)) {
                                            JSONArray array;
                                            try {
                                                array = jsonObj.getJSONArray("array");

                                                String arrayList = null;

                                                if (array != null) {
                                                    arrayList = array.toString();
                                                }

                                                Gson gson = new Gson();
                                                CodeSearchingDialogItems[] accountVallidArray = gson.fromJson(arrayList, CodeSearchingDialogItems[].class);
                                                List<CodeSearchingDialogItems> accountValidList = Arrays.asList(accountVallidArray);

                                                // This stored list is what the column-row filter
                                                // narrows.
                                                searchedItemList = new ArrayList<CodeSearchingDialogItems>(accountValidList);
                                                invFormOneSearchCodeDialogAdapter = new InvFormOneSearchCodeDialogAdapter(getActivity(),
                                                        searchedItemList,InvoiceFormOneFragment.this,field);
                                                mRVDialogSearchedList.setAdapter(invFormOneSearchCodeDialogAdapter);

                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                            }

                                        } else {
                                            try {
                                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                            }catch (Exception e)
                            {
                                commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                e.printStackTrace();
                            }
                        } else {
                            invisibleDialogProgressbar();
                        }
                    }
                }
            });
        }else{
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","End");
    }

    /**
     * Opens the invoice date picker on the last loaded or picked day, or on today when no year is
     * stored yet; both branches share the same handler logic. A picked day is accepted only inside
     * the company's financial year: with a year value Y in mCompanyYear, from 01/04/(Y-1) through
     * 31/03/Y inclusive.
     */
    private void invoiceFormOneTrDate(){
        if (mYearValue == 0) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // mCompanyYear must parse as an integer for the window bounds to be built.
                    String strTempDate="01/04/"+(Integer.parseInt(mCompanyYear)-1), strYearEndDate="31/03/"+Integer.parseInt(mCompanyYear), strDate;
                    // Stored before the range check, so after a rejected choice the next picker
                    // still opens on that rejected day.
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;
                    int localmonth = monthOfYear + 1;

                    String day;
                    if (dayOfMonth < 10) {
                        day = "0" + String.valueOf(dayOfMonth);
                    } else {
                        day = "" + String.valueOf(dayOfMonth);
                    }

                    String month;
                    if (localmonth < 10) {
                        month = "0" + String.valueOf(localmonth);
                    } else {
                        month = "" + String.valueOf(localmonth);
                    }

                    // Builds dd/MM/yyyy with leading zeros. Picker months are zero-based, so day 5
                    // of monthOfYear 0 in year Y gives 05/01/Y.
                    strDate = day + "/" + month + "/" + String.valueOf(year);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date strSystemDate = sdf.parse(strDate);
                        Date strEndDate = sdf.parse(strYearEndDate);
                        Date strTemporaryDate = sdf.parse(strTempDate);

                        // Inclusive check: a day equal to either bound is accepted, because
                        // neither after nor before is true for equal dates.
                        if(!strSystemDate.after(strEndDate) && !strSystemDate.before(strTemporaryDate)){
                            mEtInvoiceDate.setText(strDate);

                            SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
                            Date dt = new Date();
                            try {
                                dt = input.parse(strDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String day1 = dt.toString();

                            if(day1.length() > 3)
                                day1 = day1.substring(0, 3);
                            // Same weekday label rule as the loaded invoice date: the first three
                            // characters of Date.toString.
                            mTvSelectedDate.setText(day1);

                            mTilInvoiceDate.setErrorEnabled(false);
                            saveFlag = true;
                        }else{
                            // A day outside the window empties the field and shows the select_date
                            // error. The empty field then fails validation on Continue, because
                            // validation sets saveFlag again from the field contents.
                            mEtInvoiceDate.getText().clear();
                            mTilInvoiceDate.setErrorEnabled(true);
                            mTilInvoiceDate.setError(getActivity().getResources().getString(R.string.select_date));
                            saveFlag = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat dayInvoSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    try {

                        Date dayFromInvoiceDate = null, dayFromDueDate = null;
                        long dateDifferent = 0L;

                        // Due days is recomputed from the due date after each pick. When either
                        // field is empty, or the invoice date was just cleared, parsing throws,
                        // the catch skips the update and due days keeps its old value.
                        if(mEtInvoiceDate.getText().toString() != null && mEtInvoiceDueDate.getText().toString() != null) {
                            dayFromInvoiceDate = dayInvoSimpleDateFormat.parse(mEtInvoiceDate.getText().toString());
                            dayFromDueDate = dayInvoSimpleDateFormat.parse(mEtInvoiceDueDate.getText().toString());
                        }
                        if(dayFromInvoiceDate != null && dayFromDueDate != null) {
                            dateDifferent = dayFromDueDate.getTime() - dayFromInvoiceDate.getTime();
                        }

                        // Setting due days fires dueDaysTextChanged, which adds the count back to
                        // the new invoice date and writes the same due date again.
                        long dayDif = dateDifferent / (1000 * 60 * 60 * 24);
                        mEtInvoiceDueDays.setText(String.valueOf(dayDif));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE));
            // The invoice and due pickers share one tag; the challan picker uses its own.
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } else {
            // Same handler, opened on the stored day. Here the error is shown before the field is
            // cleared, which gives the same visible result.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String strTempDate="01/04/"+(Integer.parseInt(mCompanyYear)-1), strYearEndDate="31/03/"+Integer.parseInt(mCompanyYear), strDate;
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;

                    int localmonth = monthOfYear + 1;

                    String day;
                    if (dayOfMonth < 10) {
                        day = "0" + String.valueOf(dayOfMonth);
                    } else {
                        day = "" + String.valueOf(dayOfMonth);
                    }

                    String month;
                    if (localmonth < 10) {
                        month = "0" + String.valueOf(localmonth);
                    } else {
                        month = "" + String.valueOf(localmonth);
                    }

                    strDate = day + "/" + month + "/" + String.valueOf(year);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date strSystemDate = sdf.parse(strDate);
                        Date strEndDate = sdf.parse(strYearEndDate);
                        Date strTemporaryDate = sdf.parse(strTempDate);

                        if(!strSystemDate.after(strEndDate) && !strSystemDate.before(strTemporaryDate)){
                            mEtInvoiceDate.setText(strDate);

                            SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
                            Date dt = new Date();
                            try {
                                dt = input.parse(strDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String day1 = dt.toString();

                            if(day1.length() > 3)
                                day1 = day1.substring(0, 3);
                            mTvSelectedDate.setText(day1);

                            mTilInvoiceDate.setErrorEnabled(false);
                            saveFlag = true;
                        }else{
                            mTilInvoiceDate.setErrorEnabled(true);
                            mTilInvoiceDate.setError(getActivity().getResources().getString(R.string.select_date));
                            mEtInvoiceDate.getText().clear();
                            saveFlag = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat dayInvoSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    try {

                        Date dayFromInvoiceDate = null, dayFromDueDate = null;
                        long dateDifferent = 0L;

                        if(mEtInvoiceDate.getText().toString() != null && mEtInvoiceDueDate.getText().toString() != null) {
                            dayFromInvoiceDate = dayInvoSimpleDateFormat.parse(mEtInvoiceDate.getText().toString());
                            dayFromDueDate = dayInvoSimpleDateFormat.parse(mEtInvoiceDueDate.getText().toString());
                        }
                        if(dayFromInvoiceDate != null && dayFromDueDate != null) {
                            dateDifferent = dayFromDueDate.getTime() - dayFromInvoiceDate.getTime();
                        }

                        long dayDif = dateDifferent / (1000 * 60 * 60 * 24);
                        mEtInvoiceDueDays.setText(String.valueOf(dayDif));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mYearValue, mMonth, mDay);
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * Challan date picker: same financial-year window and storing rules as the invoice date
     * picker, but no weekday label and no due-days update.
     */
    private void invoiceFormOneChallanDate(){
        // A stored challan year of 0 opens on today; otherwise the picker opens on the loaded or
        // last picked challan day.
        if (mChallanYearValue == 0) {
            DatePickerDialog datePickerDialog =  DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String strTempDate="01/04/"+(Integer.parseInt(mCompanyYear)-1), strYearEndDate="31/03/"+Integer.parseInt(mCompanyYear), strDate;
                    mChallanDay = dayOfMonth;
                    mChallanMonth = monthOfYear;
                    mChallanYearValue = year;
                    int localmonth = monthOfYear + 1;

                    String day;
                    if (dayOfMonth < 10) {
                        day = "0" + String.valueOf(dayOfMonth);
                    } else {
                        day = "" + String.valueOf(dayOfMonth);
                    }

                    String month;
                    if (localmonth < 10) {
                        month = "0" + String.valueOf(localmonth);
                    } else {
                        month = "" + String.valueOf(localmonth);
                    }

                    strDate = day + "/" + month + "/" + String.valueOf(year);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date strSystemDate = sdf.parse(strDate);
                        Date strEndDate = sdf.parse(strYearEndDate);
                        Date strTemporaryDate = sdf.parse(strTempDate);

                        // Inclusive window: a day on 01/04 of the previous year or on 31/03 of the
                        // company year is accepted.
                        if(!strSystemDate.after(strEndDate) && !strSystemDate.before(strTemporaryDate)){
                            mEtInvoiceChallanDate.setText(strDate);

                            mTilInvoiceChlDate.setErrorEnabled(false);
                            saveFlag = true;
                        }else{
                            mEtInvoiceChallanDate.getText().clear();
                            mTilInvoiceChlDate.setErrorEnabled(true);
                            mTilInvoiceChlDate.setError(getActivity().getResources().getString(R.string.select_date));
                            saveFlag = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE));
            datePickerDialog.show(getActivity().getFragmentManager(), "ChallanDatepickerdialog");
        } else {
            // Same handler as above, opened on the stored challan day.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String strTempDate="01/04/"+(Integer.parseInt(mCompanyYear)-1), strYearEndDate="31/03/"+Integer.parseInt(mCompanyYear), strDate;
                    mChallanDay = dayOfMonth;
                    mChallanMonth = monthOfYear;
                    mChallanYearValue = year;

                    int localmonth = monthOfYear + 1;

                    String day;
                    if (dayOfMonth < 10) {
                        day = "0" + String.valueOf(dayOfMonth);
                    } else {
                        day = "" + String.valueOf(dayOfMonth);
                    }

                    String month;
                    if (localmonth < 10) {
                        month = "0" + String.valueOf(localmonth);
                    } else {
                        month = "" + String.valueOf(localmonth);
                    }

                    strDate = day + "/" + month + "/" + String.valueOf(year);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date strSystemDate = sdf.parse(strDate);
                        Date strEndDate = sdf.parse(strYearEndDate);
                        Date strTemporaryDate = sdf.parse(strTempDate);

                        if(!strSystemDate.after(strEndDate) && !strSystemDate.before(strTemporaryDate)){
                            mEtInvoiceChallanDate.setText(strDate);

                            mTilInvoiceChlDate.setErrorEnabled(false);
                            saveFlag = true;
                        }else{
                            mTilInvoiceChlDate.setErrorEnabled(true);
                            mTilInvoiceChlDate.setError(getActivity().getResources().getString(R.string.select_date));
                            mEtInvoiceChallanDate.getText().clear();
                            saveFlag = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, mChallanYearValue, mChallanMonth, mChallanDay);
            datePickerDialog.show(getActivity().getFragmentManager(), "ChallanDatepickerdialog");
        }
    }

    /**
     * Keeps the due date equal to the invoice date plus the typed number of days. When the days
     * text becomes empty, the due date is first set to the invoice date. A lone minus sign is
     * skipped so a negative count can be typed. For example, an invoice date on the 25th of a
     * 31-day month plus 10 gives the 4th of the next month, and -3 gives the 22nd.
     */
    private TextWatcher dueDaysTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field after the change, so this branch runs when the text has just become
            // empty.
            if(mEtInvoiceDueDays.getText().toString().trim().equals("")){
                mEtInvoiceDueDate.setText(mEtInvoiceDate.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Nothing is computed until an invoice date exists.
            if (!mEtInvoiceDate.getText().toString().isEmpty() && !mEtInvoiceDate.getText().toString().equals(""))
            {
                String strDate = mEtInvoiceDate.getText().toString();
                // Empty text is handled in onTextChanged above, and a lone "-" waits for digits.
                if (!mEtInvoiceDueDays.getText().toString().isEmpty() && !mEtInvoiceDueDays.getText().toString().equals("") && !mEtInvoiceDueDays.getText().toString().equals("-"))
                {
                    int addDays = Integer.parseInt(mEtInvoiceDueDays.getText().toString());

                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

                    try {
                        Date date = format.parse(strDate);
                        // Calendar day arithmetic through addDays, so month and year boundaries
                        // roll over.
                        date = addDays(date, addDays);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        String dateString = sdf.format(date);

                        // The watcher is removed from the days field while the due date is written
                        // and added back afterwards. The cursor then moves to the end of the days
                        // field.
                        mEtInvoiceDueDays.removeTextChangedListener(dueDaysTextChanged);
                        mEtInvoiceDueDate.setText(dateString);
                        mEtInvoiceDueDays.addTextChangedListener(dueDaysTextChanged);
                        mEtInvoiceDueDays.setSelection(mEtInvoiceDueDays.getText().length());

                        // The formatted due date normally has ten characters, so the due picker's
                        // stored values are refreshed from it by position.
                        if(dateString.length()==10) {
                            mDueDay = Integer.parseInt(dateString.substring(0, 2));
                            mDueMonth = Integer.parseInt(dateString.substring(3, 5)) - 1;
                            mDueYearValue = Integer.parseInt(dateString.substring(6, 10));
                        }

                        SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
                        Date dt = new Date();
                        try {
                            dt = input.parse(dateString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The weekday label uses the first three characters of Date.toString, as
                        // elsewhere in this class.
                        String day = dt.toString();

                        if(day.length() > 3)
                            day = day.substring(0, 3);
                        mTvSelectedDueDate.setText(day);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    /**
     * Due date picker with no range check. It stores the day, writes dd/MM/yyyy, shows the weekday
     * and recomputes due days as the whole-day gap from the invoice date; the watcher then turns
     * that count back into the same due date. Without an invoice date, parsing fails, the catch
     * skips the update and due days keeps its value.
     */
    private void invoiceFormOneDueDate(){
        // A stored year of 0 opens on today; otherwise the picker opens on the stored due date.
        if (mDueYearValue == 0) {
            DatePickerDialog datePickerDialog =  DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String strDate;
                    mDueDay = dayOfMonth;
                    mDueMonth = monthOfYear;
                    mDueYearValue = year;
                    int localmonth = monthOfYear + 1;

                    String day;
                    if (dayOfMonth < 10) {
                        day = "0" + String.valueOf(dayOfMonth);
                    } else {
                        day = "" + String.valueOf(dayOfMonth);
                    }

                    String month;
                    if (localmonth < 10) {
                        month = "0" + String.valueOf(localmonth);
                    } else {
                        month = "" + String.valueOf(localmonth);
                    }

                    strDate = day + "/" + month + "/" + String.valueOf(year);
                    // Written before due days is recomputed, because that step parses this field.
                    mEtInvoiceDueDate.setText(strDate);

                    SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
                    Date dt = new Date();
                    try {
                        dt = input.parse(strDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String day1 = dt.toString();

                    if(day1.length() > 3)
                        day1 = day1.substring(0, 3);
                    mTvSelectedDueDate.setText(day1);



                    SimpleDateFormat dayDueSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    try {

                        Date dayFromInvoiceDate = null, dayFromDueDate = null;
                        long dateDifferent = 0L;

                        if(mEtInvoiceDate.getText().toString() != null && mEtInvoiceDueDate.getText().toString() != null) {
                            dayFromInvoiceDate = dayDueSimpleDateFormat.parse(mEtInvoiceDate.getText().toString());
                            dayFromDueDate = dayDueSimpleDateFormat.parse(mEtInvoiceDueDate.getText().toString());
                        }
                        if(dayFromInvoiceDate != null && dayFromDueDate != null) {
                            dateDifferent = dayFromDueDate.getTime() - dayFromInvoiceDate.getTime();
                        }

                        // A due date before the invoice date gives a negative count; five days
                        // earlier gives -5.
                        long dayDif = dateDifferent / (1000 * 60 * 60 * 24);
                        mEtInvoiceDueDays.setText(String.valueOf(dayDif));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE));
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } else {
            // Same handler as above, opened on the stored due date.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String strDate;
                    mDueDay = dayOfMonth;
                    mDueMonth = monthOfYear;
                    mDueYearValue = year;

                    int localmonth = monthOfYear + 1;

                    String day;
                    if (dayOfMonth < 10) {
                        day = "0" + String.valueOf(dayOfMonth);
                    } else {
                        day = "" + String.valueOf(dayOfMonth);
                    }

                    String month;
                    if (localmonth < 10) {
                        month = "0" + String.valueOf(localmonth);
                    } else {
                        month = "" + String.valueOf(localmonth);
                    }

                    strDate = day + "/" + month + "/" + String.valueOf(year);
                    mEtInvoiceDueDate.setText(strDate);

                    SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
                    Date dt = new Date();
                    try {
                        dt = input.parse(strDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String day1 = dt.toString();

                    if(day1.length() > 3)
                        day1 = day1.substring(0, 3);
                    mTvSelectedDueDate.setText(day1);



                    SimpleDateFormat dayDueSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    try {

                        Date dayFromInvoiceDate = null, dayFromDueDate = null;
                        long dateDifferent = 0L;

                        if(mEtInvoiceDate.getText().toString() != null && mEtInvoiceDueDate.getText().toString() != null) {
                            dayFromInvoiceDate = dayDueSimpleDateFormat.parse(mEtInvoiceDate.getText().toString());
                            dayFromDueDate = dayDueSimpleDateFormat.parse(mEtInvoiceDueDate.getText().toString());
                        }
                        if(dayFromInvoiceDate != null && dayFromDueDate != null) {
                            dateDifferent = dayFromDueDate.getTime() - dayFromInvoiceDate.getTime();
                        }

                        long dayDif = dateDifferent / (1000 * 60 * 60 * 24);
                        mEtInvoiceDueDays.setText(String.valueOf(dayDif));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, mDueYearValue, mDueMonth, mDueDay);
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * Builds and shows the reference dialog and starts loading its list at once. Typing then
     * filters the loaded references in memory by their ref text, with no further requests.
     */
    private void invoiceFormOneReferenceListDialog(final String accountCode, final Boolean onlyBookCode)
    {
        invoiceFormOneRefListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_reference_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        invoiceFormOneRefListDialog.dismiss();
                    }
                }).build();

        // The progress bar and list are bound to this dialog's views before the load starts.
        mPBCodeSearchingDialog = (ProgressBar) invoiceFormOneRefListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        SearchView codesearchView = invoiceFormOneRefListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        codesearchView.setIconifiedByDefault(false);
        codesearchView.setQueryHint(getResources().getString(R.string.type_to_search));
        codesearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String userInput = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> newList = new ArrayList<>();

                // Typing before the list arrives does nothing.
                if (referenceList == null) {
                    return true;
                }
                for (int i = 0; i < referenceList.size(); i++) {
                    // Case-insensitive substring match on ref alone; an empty query matches every
                    // row.
                    String userTempInput = referenceList.get(i).ref.toLowerCase();
                    if (userTempInput.contains(userInput)) {
                        newList.add(referenceList.get(i));
                    }
                }
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                referenceDialogAdapter = new InvFormOneRefCodeDialogAdapter(getActivity(),
                        newList,InvoiceFormOneFragment.this);
                mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                referenceDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });

        mRVDialogSearchedList = invoiceFormOneRefListDialog.getCustomView()
                .findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(linearLayoutManager);

        // Called after the progress bar and list are bound, because the request shows that
        // progress bar at once and the reply fills that list.
        invoiceFormOneReferenceListData(accountCode,mBookCode, onlyBookCode);

        View positive = invoiceFormOneRefListDialog.getActionButton(DialogAction.POSITIVE);
        invoiceFormOneRefListDialog.show();
        positive.setEnabled(true);

    }

    /**
     * Requests references for the company, year, book and user, adding the account code only in
     * one-slash mode. On success it keeps the full list in referenceList for the dialog's filter.
     */
    private void invoiceFormOneReferenceListData(final String accountCode,
                                                 final String bookCode, final Boolean onlyBookCode)
    {
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","Start");
        if(DetectConnection.checkInternetConnection(getActivity())) {

            final OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://"+getActivity().getSharedPreferences("mcsbasepreference", MODE_PRIVATE).getString("ip_preference", "0")
                    +"/MCSCAMobile/rest/help/ref").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);

            // The caller passes the account field's text, so in this mode accd is sent even when
            // that field is empty. Both branches send bkcd.
            if(onlyBookCode){
                if(accountCode != null) {
                    urlBuilder.addQueryParameter("accd", accountCode);
                }
                urlBuilder.addQueryParameter("bkcd", bookCode);
            }else{
                urlBuilder.addQueryParameter("bkcd", bookCode);
            }

            urlBuilder.addQueryParameter("username", mLogedinUsername);

            String url = urlBuilder.build().toString();
            // Shown before the request starts; hidden by the reply handler or by
            // invisibleDialogProgressbar.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);

            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();

            // Replaces codeSearchingCall, so an earlier code search is no longer the call
            // onDestroy cancels.
            codeSearchingCall = client.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        invisibleDialogProgressbar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {
                        if (!response.isSuccessful()){
                            invisibleDialogProgressbar();
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        String searchResult = response.body().string();
                        if (searchResult != null)
                        {
                            try
                            {
                                final JSONObject jsonObj = new JSONObject(searchResult);
                                final Boolean auth = jsonObj.getBoolean("auth");

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPBCodeSearchingDialog.setVisibility(View.GONE);
                                        if (auth.equals(true)) {
                                            JSONArray array;
                                            try {
                                                // A missing array key goes to the catch below with
                                                // an error toast.
                                                array = jsonObj.getJSONArray("array");

                                                String arrayList = null;

                                                if (array != null) {
                                                    arrayList = array.toString();
                                                }

                                                Gson gson = new Gson();
                                                CodeSearchingDialogItems[] accountVallidArray = gson.fromJson(arrayList, CodeSearchingDialogItems[].class);
                                                List<CodeSearchingDialogItems> accountValidList = Arrays.asList(accountVallidArray);

                                                // The full list is kept so each filter pass starts
                                                // from every reference, not from the last filtered
                                                // subset.
                                                referenceList = new ArrayList<CodeSearchingDialogItems>(accountValidList);
                                                // An empty result shows a no-data toast and sets no
                                                // adapter, so the new dialog's list stays empty.
                                                if(referenceList.size() == 0){
                                                    Toast.makeText(getActivity(),
                                                            getActivity().getResources().getString(R.string.noDataAvaible),
                                                            Toast.LENGTH_SHORT).show();
                                                }else {
                                                    referenceDialogAdapter = new InvFormOneRefCodeDialogAdapter(getActivity(),
                                                            referenceList, InvoiceFormOneFragment.this);
                                                    mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                                                }

                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData",e);
                                                e.printStackTrace();
                                            }

                                        } else {
                                            try {
                                                // An unauthorised reply shows msg and then calls
                                                // logoutMethod on the host.
                                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData",e);
                                                e.printStackTrace();
                                            }
                                            ((AddEntriesActivity) getActivity()).logoutMethod();
                                        }
                                    }
                                });
                            }catch (Exception e)
                            {
                                commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData",e);
                            }
                        } else {
                            invisibleDialogProgressbar();
                        }
                    }
                }
            });
        }else{
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","End");
    }

    /**
     * Checks the required fields, marks each empty one with its error and clears the error on a
     * filled one, then calls invoiceFormTwo on the host AddEntriesActivity only when all pass.
     * Invoice mode needs book code, invoice date, voucher number and account code. Challan mode
     * needs only book code and account code, and passes null for date and voucher and an empty due
     * date.
     */
    private void invoiceFormOneValidateAndContinue()
    {

        if(invoiceData){

            String invoBkCode= mEtInvoiceBookCode.getText().toString();
            String invoDate= mEtInvoiceDate.getText().toString();
            String invoVoucherNo= mEtInvoiceVoucherNo.getText().toString();
            String invoAccountCode= mEtInvoiceAccountCode.getText().toString();

            // Reset first, so a flag left false by an earlier rejected date pick does not block a
            // form that is now complete.
            saveFlag = true;

            // Each check runs even after one fails, so all missing fields are marked at once.
            if (invoBkCode.isEmpty() || invoBkCode.equals(""))
            {
                mTilInvoiceBookCode.setErrorEnabled(true);
                mTilInvoiceBookCode.setError(getActivity().getResources().getString(R.string.select_book));
                saveFlag = false;
            }

            // True for any non-empty text, so this clears the error only when the field is filled;
            // for empty text it does nothing.
            if (!invoBkCode.isEmpty() || !invoBkCode.equals(""))
            {
                mTilInvoiceBookCode.setErrorEnabled(false);
            }

            if (invoDate.isEmpty() || invoDate.equals(""))
            {
                mTilInvoiceDate.setErrorEnabled(true);
                mTilInvoiceDate.setError(getActivity().getResources().getString(R.string.select_date));
                saveFlag = false;
            }

            if (!invoDate.isEmpty() || !invoDate.equals(""))
            {
                mTilInvoiceDate.setErrorEnabled(false);
            }

            if (invoVoucherNo.isEmpty() || invoVoucherNo.equals(""))
            {
                mTilInvoiceVoucherNo.setErrorEnabled(true);
                mTilInvoiceVoucherNo.setError(getActivity().getResources().getString(R.string.select_voucher_no));
                saveFlag = false;
            }

            if (!invoVoucherNo.isEmpty() || !invoVoucherNo.equals(""))
            {
                mTilInvoiceVoucherNo.setErrorEnabled(false);
            }

            if (invoAccountCode.isEmpty() || invoAccountCode.equals(""))
            {
                mTilInvoiceAccountCode.setErrorEnabled(true);
                mTilInvoiceAccountCode.setError(getActivity().getResources().getString(R.string.select_accd));
                saveFlag = false;
            }

            if (!invoAccountCode.isEmpty() || !invoAccountCode.equals(""))
            {
                mTilInvoiceAccountCode.setErrorEnabled(false);
            }

            // Passes the values as now displayed, including any in fields hidden for this book,
            // along with the cached item JSON and the rem values. invoiceData is true on this
            // branch, so the due-date text is passed.
            if (saveFlag)
            {
                ((AddEntriesActivity) getActivity()).invoiceFormTwo(itemData,
                        mEtInvoiceBookCode.getText().toString(),
                        mEtInvoiceDate.getText().toString(),
                        mEtInvoiceVoucherNo.getText().toString(),
                        mEtInvoiceChallanDate.getText().toString(),
                        mEtInvoiceChallanNo.getText().toString(),
                        mEtInvoiceAccountCode.getText().toString(),
                        mEtInvoiceDeliveryCode.getText().toString(),
                        mEtInvoiceBrkCode.getText().toString(),
                        mEtInvoiceColumnRowCode.getText().toString(),
                        mEtInvoiceReference.getText().toString(),
                        invoiceData ? mEtInvoiceDueDate.getText().toString() : "",
                        rem1SideA, rem2SideA, invoiceData);
            }
        }else{
            String challanBkCode= mEtInvoiceBookCode.getText().toString();
            String challanAccountCode= mEtInvoiceAccountCode.getText().toString();

            saveFlag = true;

            // Only the book and account codes are required in challan mode.
            if (challanBkCode.isEmpty() || challanBkCode.equals(""))
            {
                mTilInvoiceBookCode.setErrorEnabled(true);
                mTilInvoiceBookCode.setError(getActivity().getResources().getString(R.string.select_book));
                saveFlag = false;
            }

            if (!challanBkCode.isEmpty() || !challanBkCode.equals(""))
            {
                mTilInvoiceBookCode.setErrorEnabled(false);
            }

            if (challanAccountCode.isEmpty() || challanAccountCode.equals(""))
            {
                mTilInvoiceAccountCode.setErrorEnabled(true);
                mTilInvoiceAccountCode.setError(getActivity().getResources().getString(R.string.select_accd));
                saveFlag = false;
            }

            if (!challanAccountCode.isEmpty() || !challanAccountCode.equals(""))
            {
                mTilInvoiceAccountCode.setErrorEnabled(false);
            }

            // On this branch invoiceData is false, so the due-date argument is an empty string.
            if (saveFlag)
            {
                ((AddEntriesActivity) getActivity()).invoiceFormTwo(itemData,
                        mEtInvoiceBookCode.getText().toString(),
                        null,
                        null,
                        mEtInvoiceChallanDate.getText().toString(),
                        mEtInvoiceChallanNo.getText().toString(),
                        mEtInvoiceAccountCode.getText().toString(),
                        mEtInvoiceDeliveryCode.getText().toString(),
                        mEtInvoiceBrkCode.getText().toString(),
                        mEtInvoiceColumnRowCode.getText().toString(),
                        mEtInvoiceReference.getText().toString(),
                        invoiceData ? mEtInvoiceDueDate.getText().toString() : "",
                        rem1SideA, rem2SideA, invoiceData);
            }
        }


    }

    /**
     * Called from OkHttp's background thread. It hides the dialog progress bar and shows the
     * generic error on the UI thread, using whichever progress bar was bound last.
     */
    private void invisibleDialogProgressbar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBCodeSearchingDialog.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same as invisibleDialogProgressbar, for the form progress bar after the book request fails
     * or its reply cannot be parsed.
     */
    private void invisibleFormProgressbar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBInvoiceFormOneFrgmt.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Cancels the latest stored request when the fragment is destroyed. The callbacks check
     * isCanceled, so a cancelled call does not touch the views. Requests that codeSearchingCall
     * held earlier are not cancelled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (codeSearchingCall != null) {
            codeSearchingCall.cancel();
        }
    }
}
