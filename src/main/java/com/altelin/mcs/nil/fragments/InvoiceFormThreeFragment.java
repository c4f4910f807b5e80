/*
 * Final step of an invoice or challan entry: it takes the header fields and line items handed over
 * in the fragment arguments, sums the item amounts into a total, shows the header values, and
 * posts everything as one JSON book entry to the server. Both remark fields can be filled by
 * typing, or by picking from a searchable list that remarkListDialog fetches from the server.
 * remarkListDialog builds a dialog, stores its progress bar and recycler in fields, and then
 * starts remarkListData, whose background callback fills remarkList and the recycler for the
 * search filter to use. Network callbacks run off the UI thread and hand every view change to
 * runOnUiThread. onCreate must run before onCreateView, because the views are filled from fields
 * it sets.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.adapters.InvFormThreeRemarkDialogAdapter;
import com.altelin.mcs.nil.entities.CodeSearchingDialogItems;
import com.altelin.mcs.nil.entities.InvoiceEntryItems;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every clickable view in the layout and dispatches on the view id, so
 * each new button needs a case there as well as a setOnClickListener(this) call in onCreateView.
 */
public class InvoiceFormThreeFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed as the tag argument to every commonClassAAM.writeToFile call, so all log lines from
     * this screen carry the same label.
     */
    private String TAG = "InvoiceFormThreeFragment";


    /**
     * Full remark list from the latest successful lookup. It stays null until the first response
     * arrives, and the search filter treats null as nothing to filter.
     */
    private ArrayList<CodeSearchingDialogItems> remarkList;
    /**
     * Holds only the most recently started remark lookup. Its callbacks check isCanceled before
     * touching views, and onDestroy cancels it.
     */
    private Call codeSearchingCall;
    /**
     * Recycler, adapter and progress bar of the remark dialog currently open. They are rebound
     * each time remarkListDialog builds a new dialog.
     */
    private RecyclerView mRVDialogSearchedList;
    private InvFormThreeRemarkDialogAdapter remarkDialogAdapter;
    private ProgressBar mPBCodeSearchingDialog;

    /**
     * Sent as the "token" request header on both the lookup and the insert. It falls back to "0"
     * when the preference is absent.
     */
    private String mHeaderToken;
    private String mLogedinUsername;
    private String mCompanyCode;
    private String mCompanyYear;
    private String mBookCode;
    private String mDate;
    private String mVoNo;
    private String mAccd;

    private TextInputLayout mTilInvoiceTotalOfItemAmount;
    private EditText mEtInvoiceTotalOfItemAmount;
    private EditText mEtInvoiceRemarkOne;
    private EditText mEtInvoiceRemarkTwo;
    private Button mBtnInvoiceFormThreeSave;
    private String chlDate;
    private String chlNo;
    private String dueDate;
    private String dlyCode;
    private String brkCode;
    private String crCode;
    private String reference;
    private String rem1SideA;
    private String rem2SideA;

    /**
     * Line items from the previous form step, read from the "invFormTwoItems" parcelable list.
     * They feed both the total in onCreate and the item_data array on save.
     */
    private ArrayList<InvoiceEntryItems> invoiceFormItemsArrayList;
    private Boolean saveFlag = true;
    /**
     * Sum of all item amounts, computed once in onCreate. It only seeds the total field, and later
     * edits to that field are not written back here.
     */
    private Double totalAmount =0.0;
    /**
     * true sends the entry as type "invoice" with Date and VNo; false sends it as type "challan"
     * without those two keys.
     */
    private Boolean invoiceData;
    private Context mContext;
    /**
     * Raw body of the last insert response, written on the OkHttp callback thread.
     */
    private String mResponseResult;
    private ProgressBar mPBInvoiceFormThree;

    private TextView mTvSelBkCode;
    private MaterialDialog remSlashesListDialog;

    private CommonClassAAM commonClassAAM;

    /**
     * Loads the login token and username from the "mcsbasepreference" store, then every header
     * field and the item list from the arguments. getArguments() must therefore be non-null when
     * this fragment is created.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        commonClassAAM = new CommonClassAAM();

        setHasOptionsMenu(true);
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("username", "0");

        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mBookCode = getArguments().getString("bkcd");
        mDate = getArguments().getString("Date");
        mVoNo = getArguments().getString("vono");
        mAccd = getArguments().getString("accd");
        chlDate = getArguments().getString("ChlDt");
        chlNo = getArguments().getString("ChlNo");
        mAccd = getArguments().getString("accd");
        dlyCode =getArguments().getString("DlyCd");
        brkCode = getArguments().getString("BrkCd");
        crCode =   getArguments().getString("CRCode");
        reference =getArguments().getString("Reference");
        dueDate =  getArguments().getString("DueDt");
        invoiceFormItemsArrayList=getArguments().getParcelableArrayList("invFormTwoItems");
        rem1SideA=getArguments().getString("rem1SideA");
        rem2SideA=getArguments().getString("rem2SideA");

        invoiceData= getArguments().getBoolean("invoice_data");

        // Accumulates the amounts in list order. Example: items with amounts 100.5 and 49.5 give
        // totalAmount 150.0. A null list leaves the total at 0.0.
        if (invoiceFormItemsArrayList!=null){
            for (int i=0; i<invoiceFormItemsArrayList.size();i++){
                totalAmount =totalAmount+invoiceFormItemsArrayList.get(i).getAmount();
            }
        }
        // Kept so the insert callback can still show the server message through a Context it
        // already holds.
        mContext=getActivity();
        mResponseResult=null;
    }




    /**
     * Inflates the layout, shows the book code, date, voucher number and account code read in
     * onCreate, and prefills both remarks and the total. It wires every button to this fragment's
     * onClick.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View invFormThreeFrgmtView= inflater.inflate(R.layout.fragment_invoice_form_three, container, false);

        mTvSelBkCode = (TextView) invFormThreeFrgmtView.findViewById(R.id.tv_sel_bk_code);
        mTvSelBkCode.setText(mBookCode);

        mTvSelBkCode.setOnClickListener(this);

        TextView tvSelDate = (TextView) invFormThreeFrgmtView.findViewById(R.id.tv_sel_date);
        tvSelDate.setText(mDate);

        TextView tvSelVoNo = (TextView) invFormThreeFrgmtView.findViewById(R.id.tv_sel_vo_no);
        tvSelVoNo.setText(mVoNo);

        TextView tvSelAccd = (TextView) invFormThreeFrgmtView.findViewById(R.id.tv_sel_accd);
        tvSelAccd.setText(mAccd);

        mPBInvoiceFormThree = (ProgressBar) invFormThreeFrgmtView.findViewById(R.id.pb_invoice_form_three_frgmt);
        // Tints the spinner with the accent colour. SRC_IN keeps the drawable's shape and replaces
        // its colour.
        mPBInvoiceFormThree.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        mTilInvoiceTotalOfItemAmount =(TextInputLayout)invFormThreeFrgmtView.findViewById(R.id.til_invoice_total_of_item_amount);

        mEtInvoiceRemarkOne=(EditText)invFormThreeFrgmtView.findViewById(R.id.et_invoice_form_three_remark_one);
        mEtInvoiceRemarkOne.setText(rem1SideA);

        mEtInvoiceRemarkTwo=(EditText)invFormThreeFrgmtView.findViewById(R.id.et_invoice_form_three_remark_two);
        mEtInvoiceRemarkTwo.setText(rem2SideA);

        Button mBtnRemarkOneSlashOne =(Button) invFormThreeFrgmtView.findViewById(R.id.btn_invoice_form_three_remark_one_slash_one);
        mBtnRemarkOneSlashOne.setOnClickListener(this);

        Button mBtnRemarkOneSlashTwo =(Button) invFormThreeFrgmtView.findViewById(R.id.btn_invoice_form_three_remark_one_slash_two);
        mBtnRemarkOneSlashTwo.setOnClickListener(this);

        Button mBtnRemarkTwoSlashOne =(Button) invFormThreeFrgmtView.findViewById(R.id.btn_invoice_form_three_remark_two_slash_one);
        mBtnRemarkTwoSlashOne.setOnClickListener(this);

        Button mBtnRemarkTwoSlashTwo =(Button) invFormThreeFrgmtView.findViewById(R.id.btn_invoice_form_three_remark_two_slash_two);
        mBtnRemarkTwoSlashTwo.setOnClickListener(this);

        mEtInvoiceTotalOfItemAmount=(EditText)invFormThreeFrgmtView.findViewById(R.id.et_invoice_total_of_item_amount);
        // String.valueOf on the Double gives text such as "150.0", which is the default amount the
        // save step reads back.
        mEtInvoiceTotalOfItemAmount.setText(String.valueOf(totalAmount));

        Button mBtnBack=(Button)invFormThreeFrgmtView.findViewById(R.id.btn_invoice_form_three_back);
        mBtnBack.setOnClickListener(this);

        mBtnInvoiceFormThreeSave=(Button)invFormThreeFrgmtView.findViewById(R.id.btn_invoice_form_three_save);
        mBtnInvoiceFormThreeSave.setOnClickListener(this);

        return invFormThreeFrgmtView;
    }

    /**
     * The toolbar home arrow behaves exactly like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For each remark field, the "slash one" button passes codeflag true so the lookup includes
     * the account code. The "slash two" button passes false so it filters by book code only.
     * "Remark1" or "Remark2" names the field the picked remark belongs to.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_invoice_form_three_back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_sel_bk_code:
                // Tapping the book code label only echoes its text in a short toast.
                Toast.makeText(getActivity(), ""+mTvSelBkCode.getText().toString(),Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_invoice_form_three_remark_one_slash_one:
                remarkListDialog(mAccd,"Remark1",true);
                break;
            case R.id.btn_invoice_form_three_remark_one_slash_two:
                remarkListDialog(mAccd,"Remark1",false);
                break;
            case R.id.btn_invoice_form_three_remark_two_slash_one:
                remarkListDialog(mAccd,"Remark2",true);
                break;
            case R.id.btn_invoice_form_three_remark_two_slash_two:
                remarkListDialog(mAccd,"Remark2",false);
                break;
            case R.id.btn_invoice_form_three_save:
                invoiceValidateAndInsert();
                break;
        }
    }

    /**
     * Returns the remark dialog most recently built, or null before any dialog has been opened.
     */
    public MaterialDialog getRemSlashesListDialog() {
        return remSlashesListDialog;
    }

    /**
     * Public setters that replace the text of the first and second remark fields.
     */
    public void getremarkOneData(String dialogRemarkOne){
        mEtInvoiceRemarkOne.setText(dialogRemarkOne);
    }

    public void getremarkTwoData(String dialogRemarkTwo){
        mEtInvoiceRemarkTwo.setText(dialogRemarkTwo);
    }

    /**
     * Builds a new dialog on every call and overwrites remSlashesListDialog and the dialog view
     * fields. It binds the spinner, search box and list, starts the server lookup, and only then
     * shows the dialog. The lookup is asynchronous, so its results always land after show().
     */
    private void remarkListDialog(String dialogAccCode, final String fieldRemark, Boolean codeflag){

        remSlashesListDialog=new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select_remark_title))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(),R.color.colorAccent))
                .negativeText(getResources().getText(R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(),R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                       // Dismisses through the field, which points at the dialog built by this
                       // same call until another dialog is opened.
                       remSlashesListDialog.dismiss();
                    }
                })
                .build();

        mPBCodeSearchingDialog=(ProgressBar) remSlashesListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        SearchView searchView = (SearchView) remSlashesListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        // Filters the fetched remarks on each keystroke. Submitting a query does nothing extra.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Remarks not loaded yet, nothing to filter
                if (remarkList == null) {
                    return true;
                }
                // Matching is a case-insensitive substring test. Example: typing "Cash" keeps a
                // remark "petty cash". Empty text matches every remark, because contains("") is
                // true.
                newText = newText.toLowerCase();
                ArrayList<CodeSearchingDialogItems> remarkSearchedList = new ArrayList<CodeSearchingDialogItems>();
                for (int i = 0; remarkList != null && i < remarkList.size(); i++) {
                    final String text = remarkList.get(i).remark.toLowerCase();
                    if (text.contains(newText)) {
                        remarkSearchedList.add(remarkList.get(i));
                    }
                }
                // A fresh adapter is built for the filtered copy, so remarkList itself always
                // keeps the full set and clearing the search restores it.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                remarkDialogAdapter = new InvFormThreeRemarkDialogAdapter(getActivity(), remarkSearchedList,InvoiceFormThreeFragment.this,fieldRemark);
                mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                remarkDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });

        // A vertical linear layout is set here because the lookup callback only swaps in the
        // adapter and does not set a layout manager.
        mRVDialogSearchedList =(RecyclerView) remSlashesListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(mLayoutManager);

        // Starts the lookup with the fragment's book code and the caller's account code, field
        // name and flag. The response later fills remarkList and this dialog's recycler.
        remarkListData(dialogAccCode,mBookCode,fieldRemark,codeflag);

        // No positive text is set on the builder. The button is fetched before show() and enabled
        // afterwards.
        final View actionButton = remSlashesListDialog.getActionButton(DialogAction.POSITIVE);
        remSlashesListDialog.show();

        actionButton.setEnabled(true);
    }

    /**
     * Issues an asynchronous GET to /MCSCAMobile/rest/help/rem on the host stored under
     * "ip_preference". It expects JSON with an "auth" boolean plus either an "array" of remarks or
     * a "msg". Example query: comcd, coyr, accd, bkcd, field=Remark1, type=A, username.
     */
    private void remarkListData(String accCoed, String bkCode, final String field, final Boolean codeflag) {
        // The "End" entry below is written as soon as the request is queued, not when the response
        // arrives.
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if(DetectConnection.checkInternetConnection(getActivity())){

            final OkHttpClient remarkClient = new OkHttpClient();
            final HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).
                    getString("ip_preference", "0") + "/MCSCAMobile/rest/help/rem").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            // codeflag true adds accd only when it is non-null. bkcd and the remaining parameters
            // are sent in both branches.
            if(codeflag){
                if(accCoed!=null){
                    urlBuilder.addQueryParameter("accd", accCoed);
                }
                urlBuilder.addQueryParameter("bkcd",bkCode);


            }
            else{
                urlBuilder.addQueryParameter("bkcd",bkCode);
            }
            urlBuilder.addQueryParameter("field",field);
            urlBuilder.addQueryParameter("type", "A");
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String remarkSearchingUrlBuilder = urlBuilder.build().toString();

            // Shown before queuing. Every path that gets a response hides it again on the UI
            // thread, either directly or through invisibleDialogProgressbar.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder().
                    url(remarkSearchingUrlBuilder).
                    header("token", mHeaderToken).
                    build();

          codeSearchingCall = remarkClient.newCall(request);
          // OkHttp runs these callbacks on a background thread, so views are only touched inside
          // runOnUiThread.
          codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure( Request request,  IOException e) {
                    // A call cancelled by onDestroy skips all UI work, because the views and
                    // activity may already be gone.
                    if (!codeSearchingCall.isCanceled()){
                        invisibleDialogProgressbar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse( Response response) throws IOException {
                    if  (!codeSearchingCall.isCanceled()){
                        // Non-2xx responses close the body, hide the spinner with an error toast,
                        // and then end the callback by throwing.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            invisibleDialogProgressbar();
                            throw new IOException("Unexpected code " + response);
                        }
                        final String lookupResult=response.body().string();
                         if (lookupResult!=null){
                             try {

                                 // Parsing happens on the background thread. A body that is not
                                 // JSON, or that has no "auth" key, throws here and falls to the
                                 // outer catch, which logs the error and hides the spinner.
                                 final   JSONObject jsonObj=new JSONObject(lookupResult);
                                 final  Boolean auth=jsonObj.getBoolean("auth");

                                 getActivity().runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         mPBCodeSearchingDialog.setVisibility(View.GONE);
                                         // On auth true, Gson maps the "array" JSON into
                                         // CodeSearchingDialogItems, whose remark text the search
                                         // filter reads. An empty array only shows a toast and
                                         // leaves the recycler as it was.
                                         if (auth.equals(true)){
                                             try {
                                                 JSONArray array =jsonObj.getJSONArray("array");
                                                 String arr=null;
                                                 if(array!= null) {
                                                     arr=array.toString();
                                                 }
                                                 CodeSearchingDialogItems resultModel[] = new Gson().fromJson(arr, CodeSearchingDialogItems[].class);
                                                 remarkList = new ArrayList<CodeSearchingDialogItems>(Arrays.asList(resultModel));
                                                 if (remarkList.size() == 0) {

                                                     Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noDataAvaible), Toast.LENGTH_SHORT).show();

                                                 } else {
                                                     // The adapter gets this fragment and the field name,
                                                     // so a chosen row can be routed to the matching
                                                     // remark setter.
                                                     remarkDialogAdapter = new InvFormThreeRemarkDialogAdapter(getActivity(), remarkList,
                                                             InvoiceFormThreeFragment.this,field);
                                                     mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                                                 }
                                             } catch (JSONException e) {
                                                 e.printStackTrace();

                                                 mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                 Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                 commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                             }
                                         }else {

                                             try {
                                                 Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                                 commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                 invisibleDialogProgressbar();
                             }
                         }else {
                             invisibleDialogProgressbar();
                         }

                    }
                }
            });


        }else{

            // Without a connection no request is made and the spinner is never shown.
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    /**
     * Reads the total field, sets its error state, builds the JSON body
     * {"insdata":{"book_data":{...},"item_data":[...]}}, and POSTs it to
     * /MCSCAMobile/rest/ins/book. The outcome is reported on the UI thread.
     */
    private void invoiceValidateAndInsert() {
        // This local String shadows the Double field, so the "Amount" sent in book_data is the
        // text currently in the total field, not the sum computed in onCreate.
        String totalAmount=mEtInvoiceTotalOfItemAmount.getText().toString();
        // An empty total shows the enter_amount error under the amount layout.
        if (totalAmount.isEmpty()||totalAmount.equals("")) {
            mTilInvoiceTotalOfItemAmount.setErrorEnabled(true);
            mTilInvoiceTotalOfItemAmount.setError(getActivity().getResources().getString(R.string.enter_amount));
            saveFlag = false;
        }
        if (!totalAmount.isEmpty()||!totalAmount.equals("")) {
            mTilInvoiceTotalOfItemAmount.setErrorEnabled(false);
            saveFlag = true;
        }
        if (saveFlag) {
            if(DetectConnection.checkInternetConnection(getActivity())) {

                final OkHttpClient insertClient = new OkHttpClient();
                final HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).
                        getString("ip_preference", "0") + "/MCSCAMobile/rest/ins/book").newBuilder();
                urlBuilder.addQueryParameter("comcd", mCompanyCode);
                urlBuilder.addQueryParameter("coyr", mCompanyYear);
                urlBuilder.addQueryParameter("username", mLogedinUsername);

                String insertionURLBuilder = urlBuilder.build().toString();

                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject insdata = new JSONObject();

                    JSONObject bookData = new JSONObject();
                    // Only invoices carry Date and VNo. Every key put after this branch is sent
                    // for both types.
                    if (invoiceData){
                        bookData.put("type", "invoice");
                        bookData.put("Date", mDate);
                        bookData.put("VNo", mVoNo);
                    }else{
                        bookData.put("type", "challan");
                    }

                    bookData.put("ChlDt", chlDate);
                    bookData.put("ChlNo", chlNo);
                    bookData.put("DueDt", dueDate);
                    bookData.put("BkCode",mBookCode);
                    bookData.put("AcCode", mAccd);

                    bookData.put("DlyCd", dlyCode);

                    bookData.put("BrkCd", brkCode);
                    bookData.put("CRCode", crCode);
                    bookData.put("Ref", reference);

                    // Remarks are read from the edit texts at save time, so typed text and dialog
                    // picks are treated the same.
                    bookData.put("Remark 1", mEtInvoiceRemarkOne.getText().toString());
                    bookData.put("Remark 2", mEtInvoiceRemarkTwo.getText().toString());
                    bookData.put("Amount", totalAmount);


                    // One object per item, in list order, with itemDataCount matching the loop
                    // index. Quantities, rates, discounts and amounts go through String.valueOf,
                    // so they are sent as JSON strings.
                    JSONArray itemData = new JSONArray();
                        int itemDataCount = 0;
                        try {
                            for (int i = 0; i < invoiceFormItemsArrayList.size(); i++) {
                                JSONObject entryItem = new JSONObject();
                                entryItem.put("ItemCode", invoiceFormItemsArrayList.get(i).getQlcd());
                                entryItem.put("ItemId", invoiceFormItemsArrayList.get(i).getQlid());
                                entryItem.put("unit1", String.valueOf(invoiceFormItemsArrayList.get(i).getQty1()));
                                entryItem.put("unit2", String.valueOf(invoiceFormItemsArrayList.get(i).getQty2()));
                                entryItem.put("unit3", String.valueOf(invoiceFormItemsArrayList.get(i).getQty3()));
                                entryItem.put("unit4", String.valueOf(invoiceFormItemsArrayList.get(i).getQty4()));
                                entryItem.put("Rate", String.valueOf(invoiceFormItemsArrayList.get(i).getRate()));
                                entryItem.put("ExtraRate", String.valueOf(invoiceFormItemsArrayList.get(i).getExtrarate()));
                                entryItem.put("DiscountRate", String.valueOf(invoiceFormItemsArrayList.get(i).getDiscountrate()));
                                entryItem.put("DiscountAmount", String.valueOf(invoiceFormItemsArrayList.get(i).getDiscountamount()));
                                entryItem.put("CashDiscountRate", String.valueOf(invoiceFormItemsArrayList.get(i).getCashdiscountrate()));
                                entryItem.put("CashDiscountAmount", String.valueOf(invoiceFormItemsArrayList.get(i).getCashdiscountamount()));
                                entryItem.put("Bsvl", String.valueOf(invoiceFormItemsArrayList.get(i).getBsvl()));
                                entryItem.put("Amount", String.valueOf(invoiceFormItemsArrayList.get(i).getAmount()));
                                entryItem.put("Remark 1", invoiceFormItemsArrayList.get(i).getRem1());
                                entryItem.put("Remark 2", invoiceFormItemsArrayList.get(i).getRem2());

                                itemData.put(itemDataCount++, entryItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        insdata.put("book_data", bookData);
                        insdata.put("item_data", itemData);

                    jsonObject.put("insdata", insdata);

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

                // The save button stays disabled until a callback re-enables it, which blocks
                // repeated taps from posting the same entry twice.
                mPBInvoiceFormThree.setVisibility(View.VISIBLE);
                mBtnInvoiceFormThreeSave.setEnabled(false);

                final Request request = new Request.Builder().
                        url(insertionURLBuilder).
                        header("token", mHeaderToken).
                        post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())).
                        build();

                // The call is local and not stored in a field, so onDestroy cannot cancel it. Its
                // callbacks check getActivity() instead.
                final Call bookInsertCall = insertClient.newCall(request);
                bookInsertCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Skips UI work when the fragment is detached or the call was cancelled.
                        if (!bookInsertCall.isCanceled() && getActivity() != null) {
                            invisibleFormProgressbar();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // A detached fragment only closes the body, so no view or activity is
                        // touched.
                        if (getActivity() == null) { response.body().close(); return; }
                        if (!bookInsertCall.isCanceled()) {
                            if (!response.isSuccessful()) {
                                response.body().close();
                                invisibleFormProgressbar();
                                throw new IOException("Unexpected code " + response);
                            }
                            mResponseResult = response.body().string();
                            if (mResponseResult != null) {
                                try {

                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    // The spinner and save button are restored first, so every
                                    // auth and ins outcome leaves the form usable again.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPBInvoiceFormThree.setVisibility(View.GONE);
                                            mBtnInvoiceFormThreeSave.setEnabled(true);
                                            if (auth.equals(true)) {

                                                try {
                                                    // ins true notifies the activity with invoiceData
                                                    // (true for an invoice, false for a challan), but
                                                    // only when the host is AddEntriesActivity. ins
                                                    // false shows bookNotInserted instead.
                                                    Boolean insFlag=jsonObj.getBoolean("ins");
                                                    if (insFlag.equals(true)){

                                                        if (invoiceData){
                                                            if (getActivity() instanceof AddEntriesActivity) {
                                                                ((AddEntriesActivity) getActivity()).insertSuccessFull(true);
                                                            }
                                                        }else {
                                                            if (getActivity() instanceof AddEntriesActivity) {
                                                                ((AddEntriesActivity) getActivity()).insertSuccessFull(false);
                                                            }
                                                        }

                                                    }else {
                                                        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.bookNotInserted),Toast.LENGTH_SHORT).show();
                                                    }

                                                    // The server msg is shown after either ins outcome.
                                                    // A missing "msg" key throws and is handled by the
                                                    // catch below.
                                                    String msg = (String) jsonObj.get("msg");
                                                    if (mContext != null && msg != null){
                                                        Toast.makeText(mContext, msg+"",Toast.LENGTH_SHORT).show();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mPBInvoiceFormThree.setVisibility(View.GONE);
                                                    mBtnInvoiceFormThreeSave.setEnabled(true);
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                }

                                            } else {

                                                try {
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mPBInvoiceFormThree.setVisibility(View.GONE);
                                                    mBtnInvoiceFormThreeSave.setEnabled(true);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                }
                                                ((AddEntriesActivity) getActivity()).logoutMethod();

                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                    invisibleFormProgressbar();
                                }
                            } else {
                                invisibleFormProgressbar();
                            }
                        }
                    }
                });


            }else {
                Toast.makeText(getActivity(),getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Called from OkHttp threads, so it posts to the UI thread to hide the form spinner, re-enable
     * save and show the generic error.
     */
    private void invisibleFormProgressbar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBInvoiceFormThree.setVisibility(View.GONE);
                mBtnInvoiceFormThreeSave.setEnabled(true);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dialog counterpart: it hides the lookup spinner and shows the generic error, but leaves the
     * save button alone.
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
     * Cancelling the pending remark lookup makes its callbacks skip their UI work after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (codeSearchingCall != null) {
            codeSearchingCall.cancel();
        }
    }


}
