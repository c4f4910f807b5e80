/*
 * Runs an entry form that loads a book, an account and up to six priced item slots from the
 * server, takes two trip quantities per item, keeps a running total in the amount field, and posts
 * the entry back as JSON. Every request is an asynchronous OkHttp call; its callback parses the
 * JSON body off the main thread, then posts view updates through runOnUiThread. A response whose
 * "auth" flag is false shows the server's "msg" text and asks AddEntriesActivity to log out. The
 * code, reference and remark lookup dialogs share one progress bar field, one RecyclerView field
 * and one Call field, so the dialog built last is the one those fields drive. The item rates
 * loaded with the form sit in fields that both the total watcher and the save payload read, so
 * quantities priced before the load finishes use a rate of 0.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; onCreateView registers it on the book code field, the
 * account code field and the save and cancel buttons, and onClick dispatches on the view id. Every
 * response handler casts the host activity to AddEntriesActivity when auth fails, so the fragment
 * must be hosted by that activity.
 */
public class SpecialSPLFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed as the tag argument to each writeToFile call in this class, next to a label naming
     * the step being logged.
     */
    private String TAG = "SpecialSPLFragment";
    /**
     * Created in onCreate before generalFormData runs, because that method writes its start entry
     * through this object at once.
     */
    private CommonClassAAM commonClassAAM;

    // global declarations
    private RecyclerView mRVDialogSearchedList;
    /**
     * Each dialog is rebuilt every time its lookup opens; the field exists so the Cancel callback,
     * which runs later, can reach the dialog it belongs to and dismiss it.
     */
    private MaterialDialog generalCodeSearchListDialog, generalRefListDialog, generalRemSlashesListDialog;
    /**
     * mPBCodeSearchingDialog is rebound to the progress bar of whichever lookup dialog was built
     * last, while mPBSsForm is the form-level bar shown from view creation until the form load or
     * a save gets an answer.
     */
    private ProgressBar mPBCodeSearchingDialog, mPBSsForm;
    /**
     * searchedItemList holds the latest code search result and is the source the column/row dialog
     * filters; referenceList and remarkList hold the latest reference and remark results. Each
     * response replaces the whole list.
     */
    private ArrayList<CodeSearchingDialogItems> searchedItemList, referenceList, remarkList;
    /**
     * The code search adapter, reference adapter and remark adapter are the ones the matching
     * responses and filters attach to mRVDialogSearchedList.
     */
    private GeneralSearchCodeDialogAdapter generalSearchCodeDialogAdapter;
    private GeneralFormRefCodeDialogAdapter referenceDialogAdapter;
    private GeneralFormRemarkDialogAdapter remarkDialogAdapter;
    /**
     * Holds the GET call started most recently by the form load or any lookup; each new request
     * overwrites it. Those callbacks test isCanceled on this field, so they see the state of the
     * latest call, and onDestroy cancels only that one.
     */
    private Call codeSearchingCall;
    /**
     * mHeaderToken goes out as the "token" header on every request; mResponseResult is overwritten
     * by each response body as it is read; the company, year, book and type values come from the
     * fragment arguments and become query parameters.
     */
    private String mHeaderToken, mLogedinUsername, mResponseResult, mCompanyCode, mCompanyYear, mBookCode, mType;
    /**
     * Rows 1 and 2 are the domestic items, rows 3 to 6 the industrial items; the radio group
     * toggles their visibility.
     */
    private LinearLayout item1_layout, item2_layout, item3_layout, item4_layout, item5_layout, item6_layout;
    /**
     * Each mEtItemNTripM field is a quantity for item slot N on trip M, and all twelve share the
     * qtyChanged watcher.
     */
    private EditText mEtSsBookCode, mEtSsDate, mEtSsVNo, mEtSsMNo, mEtSsName, mEtSsAccountCode, mEtSsAmount,mEtItem1Trip1,mEtItem1Trip2,
    mEtItem2Trip1,mEtItem2Trip2,mEtItem3Trip1,mEtItem3Trip2,mEtItem4Trip1,mEtItem4Trip2,mEtItem5Trip1,mEtItem5Trip2,mEtItem6Trip1,mEtItem6Trip2;
    private RadioButton mRadioDomestic, mRadioIndustrial;
    /**
     * mTvItem1 to mTvItem6 show the item code the form load assigns to each slot, and their text
     * is sent as ItemCode when the entry is saved.
     */
    private TextView mTvSsSelBkName, mTvSsSelBkBal, mTvSsSelDate, mTvSsSelAccount, mTvSsSelAcBal,
            mTvItem1, mTvItem2, mTvItem3, mTvItem4, mTvItem5, mTvItem6;
    /**
     * Disabled while a save request is in flight and re-enabled by its answer or by
     * enableGeneralFormComponents.
     */
    private Button mSsBtnSave;

    /**
     * Error holders that generalValidateAndSave switches on and off.
     */
    private TextInputLayout mTilSsBookCode, mTilSsVoucherNo, mTilSsMobileNo, mTilSsName, mTilSsAccountCode, mTilSsAmount, mTilSsItem1, mTilSsItem2, mTilSsItem3, mTilSsItem4,mTilSsItem5,mTilSsItem6;
    private RadioGroup mRadioGroup;
    /**
     * Rate per unit for item slots 1 to 6, filled from the itemarray entry whose i value matches
     * the slot. They start at 0.0 and stay 0.0 for any slot the server does not send, so such a
     * slot always prices to 0.
     */
    private double ourt1_item1,ourt1_item2,ourt1_item3,ourt1_item4,ourt1_item5,ourt1_item6;
    /**
     * Last picked transaction date, month kept zero-based as the picker reports it; mYearValue of
     * 0 means nothing has been picked yet, and the picker then opens on today.
     */
    private int mYearValue;
    private int mMonth;
    private int mDay;
    /**
     * Same as the transaction date fields, for the due date picker.
     */
    private int mDueYearValue;
    private int mDueMonth;
    private int mDueDay;


    /**
     * One watcher shared by all twelve trip fields; any edit to any of them recomputes the total
     * from all twelve rather than adjusting it by the changed field alone.
     */
    private TextWatcher qtyChanged = new TextWatcher() {
        // The two hooks before the change are empty; all the work happens once the edit is
        // complete.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // For each trip field, a non-blank value is parsed with parseQty and multiplied by its
        // item's rate, and a blank one is refilled with "0.0"; the twelve products are then summed
        // into the amount field.
        @Override
        public void afterTextChanged(Editable s) {


            // Every product starts at 0, so a field that is blank on this pass adds nothing to the
            // total.
            double trip1_item1 = 0,trip2_item1 = 0,trip1_item2 = 0,trip2_item2 = 0,
                    trip1_item3= 0,trip2_item3= 0,trip1_item4= 0,trip2_item4= 0,trip1_item5= 0,trip2_item5= 0,trip1_item6 = 0,trip2_item6 = 0;


            // The text is trimmed for this test only, so a field holding just spaces counts as
            // blank and gets refilled.
            if (!mEtItem1Trip1.getText().toString().trim().equals("")) {
                // Example: a trip quantity of 3 with ourt1_item1 of 12.5 gives 3 × 12.5 = 37.5 for
                // this field.
                trip1_item1 = parseQty(mEtItem1Trip1.getText().toString()) * ourt1_item1;
            } else {
                // setText here fires this same watcher again before the outer pass resumes; the
                // inner pass finds "0.0" and computes the full total, and the outer pass then
                // finishes and writes the same total again.
                mEtItem1Trip1.setText("0.0");
                // Selecting the whole "0.0" means the next digit typed replaces it instead of
                // being appended to it.
                mEtItem1Trip1.selectAll();
            }

            if (!mEtItem1Trip2.getText().toString().trim().equals("")) {
                trip2_item1 = parseQty(mEtItem1Trip2.getText().toString()) * ourt1_item1;
            } else {
                mEtItem1Trip2.setText("0.0");
                mEtItem1Trip2.selectAll();
            }

            // Both trips of an item use that item's single rate; item 2 is priced with
            // ourt1_item2, and so on through item 6.
            if (!mEtItem2Trip1.getText().toString().trim().equals("")) {
                trip1_item2 = parseQty(mEtItem2Trip1.getText().toString()) * ourt1_item2;
            } else {
                mEtItem2Trip1.setText("0.0");
                mEtItem2Trip1.selectAll();
            }

            if (!mEtItem2Trip2.getText().toString().trim().equals("")) {
                trip2_item2 = parseQty(mEtItem2Trip2.getText().toString()) * ourt1_item2;
            } else {
                mEtItem2Trip2.setText("0.0");
                mEtItem2Trip2.selectAll();
            }


            // Items 3 to 6 are priced the same way whether or not the radio group currently shows
            // their rows, so a quantity left in a hidden row still counts toward the total.
            if (!mEtItem3Trip1.getText().toString().trim().equals("")) {
                trip1_item3 = parseQty(mEtItem3Trip1.getText().toString()) * ourt1_item3;
            } else {
                mEtItem3Trip1.setText("0.0");
                mEtItem3Trip1.selectAll();
            }

            if (!mEtItem3Trip2.getText().toString().trim().equals("")) {
                trip2_item3 = parseQty(mEtItem3Trip2.getText().toString()) * ourt1_item3;
            } else {
                mEtItem3Trip2.setText("0.0");
                mEtItem3Trip2.selectAll();
            }


            if (!mEtItem4Trip1.getText().toString().trim().equals("")) {
                trip1_item4 = parseQty(mEtItem4Trip1.getText().toString()) * ourt1_item4;
            } else {
                mEtItem4Trip1.setText("0.0");
                mEtItem4Trip1.selectAll();
            }

            if (!mEtItem4Trip2.getText().toString().trim().equals("")) {
                trip2_item4 = parseQty(mEtItem4Trip2.getText().toString()) * ourt1_item4;
            } else {
                mEtItem4Trip2.setText("0.0");
                mEtItem4Trip2.selectAll();
            }

            if (!mEtItem5Trip1.getText().toString().trim().equals("")) {
                trip1_item5 = parseQty(mEtItem5Trip1.getText().toString()) * ourt1_item5;
            } else {
                mEtItem5Trip1.setText("0.0");
                mEtItem5Trip1.selectAll();
            }

            if (!mEtItem5Trip2.getText().toString().trim().equals("")) {
                trip2_item5 = parseQty(mEtItem5Trip2.getText().toString()) * ourt1_item5;
            } else {
                mEtItem5Trip2.setText("0.0");
                mEtItem5Trip2.selectAll();
            }


            if (!mEtItem6Trip1.getText().toString().trim().equals("")) {
                trip1_item6 = parseQty(mEtItem6Trip1.getText().toString()) * ourt1_item6;
            } else {
                mEtItem6Trip1.setText("0.0");
                mEtItem6Trip1.selectAll();
            }

            if (!mEtItem6Trip2.getText().toString().trim().equals("")) {
                trip2_item6 = parseQty(mEtItem6Trip2.getText().toString()) * ourt1_item6;
            } else {
                mEtItem6Trip2.setText("0.0");
                mEtItem6Trip2.selectAll();
            }

            // Example: item 1 with trips 2 and 3 at a rate of 10, and every other field 0, gives
            // 20 + 30 = 50.0.
            double totalAmount = trip1_item1+trip2_item1+trip1_item2+trip2_item2+trip1_item3+trip2_item3+trip1_item4+trip2_item4+trip1_item5+trip2_item5+trip1_item6+trip2_item6;

            // String.valueOf on the double gives text such as "50.0"; the amount field carries no
            // watcher, so writing it does not start another recompute.
            mEtSsAmount.setText(String.valueOf(totalAmount));

        }
    };


    /**
     * Order matters: the token, user name and arguments must be read before generalFormData,
     * because that request is built from them straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        setHasOptionsMenu(true);
        // Both preference values fall back to "0" when their key is missing, and that fallback is
        // sent as is.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");
        // The fragment must be created with an arguments bundle, since getArguments() is
        // dereferenced without a null check; a missing key yields null.
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");

        mBookCode = getArguments().getString("bkcd");
        mType = getArguments().getString("type");

        // Cleared before the first request so no body from an earlier instance state is read.
        mResponseResult = null;
        // general form functions
        generalFormData();
    }

    /**
     * Binds every view, sets the trip fields to their starting text, attaches the total watcher,
     * and wires the radio group and buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_special_spl, container, false);

        item1_layout = view.findViewById(R.id.item1_layout);
        item2_layout = view.findViewById(R.id.item2_layout);
        item3_layout = view.findViewById(R.id.item3_layout);
        item4_layout = view.findViewById(R.id.item4_layout);
        item5_layout = view.findViewById(R.id.item5_layout);
        item6_layout = view.findViewById(R.id.item6_layout);

        mPBSsForm = view.findViewById(R.id.pb_ss_form);
        // Stays visible until the form load answers or a failure path calls
        // enableGeneralFormComponents.
        mPBSsForm.setVisibility(View.VISIBLE);
        // Tints the spinning drawable with the accent colour; the same tint is applied to every
        // dialog progress bar below.
        mPBSsForm.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        mTilSsBookCode = view.findViewById(R.id.til_ss_book_code);
        mTilSsAccountCode = view.findViewById(R.id.til_ss_account_code);
        mTilSsVoucherNo = view.findViewById(R.id.til_ss_voucher_no);
        mTilSsAmount = view.findViewById(R.id.til_ss_amount);

        mEtSsBookCode = view.findViewById(R.id.et_ss_book_code);
        // Shows the book code from the arguments; the same code is also sent with the form load
        // and the lookups.
        mEtSsBookCode.setText(mBookCode);
        mEtSsBookCode.setOnClickListener(this);
        mTvSsSelBkName = view.findViewById(R.id.tv_ss_selected_bk);
        mTvSsSelBkBal = view.findViewById(R.id.tv_ss_selected_bk_bal);
        mTvSsSelDate = view.findViewById(R.id.tv_ss_selected_day);
        mEtSsVNo = view.findViewById(R.id.et_ss_voucher_no);

        mTilSsMobileNo = view.findViewById(R.id.til_ss_contact_no);
        mEtSsMNo = view.findViewById(R.id.et_ss_contact_no);

        mTilSsName = view.findViewById(R.id.til_ss_contact_name);
        mEtSsName = view.findViewById(R.id.et_ss_contact_name);

        mRadioGroup = view.findViewById(R.id.radiogroup_type);
        mRadioDomestic = view.findViewById(R.id.radioDomestic);
        mRadioIndustrial = view.findViewById(R.id.radioIndustrial);

        // Switching type only changes which item rows are visible; quantities already typed in
        // hidden rows stay in their fields.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioDomestic){
                    item1_layout.setVisibility(View.VISIBLE);
                    item2_layout.setVisibility(View.VISIBLE);
                    item3_layout.setVisibility(View.GONE);
                    item4_layout.setVisibility(View.GONE);
                    item5_layout.setVisibility(View.GONE);
                    item6_layout.setVisibility(View.GONE);
                } else if(checkedId == R.id.radioIndustrial){
                    item1_layout.setVisibility(View.GONE);
                    item2_layout.setVisibility(View.GONE);
                    item3_layout.setVisibility(View.VISIBLE);
                    item4_layout.setVisibility(View.VISIBLE);
                    item5_layout.setVisibility(View.VISIBLE);
                    item6_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        mEtSsAccountCode = view.findViewById(R.id.et_ss_account_code);
        // A tap on the account code field goes to onClick.
        mEtSsAccountCode.setOnClickListener(this);
        mTvSsSelAccount = view.findViewById(R.id.tv_ss_selected_ac);
        mTvSsSelAcBal = view.findViewById(R.id.tv_ss_selected_ac_bal);

        // Filled by the qtyChanged watcher and read by the save as the entry amount.
        mEtSsAmount = view.findViewById(R.id.et_ss_amount);

        // Item code labels, filled by the form load according to each entry's slot number.
        mTvItem1 = view.findViewById(R.id.tv_ss_item1);
        mTvItem4 = view.findViewById(R.id.tv_ss_item4);
        mTvItem2 = view.findViewById(R.id.tv_ss_item2);
        mTvItem5 = view.findViewById(R.id.tv_ss_item5);
        mTvItem3 = view.findViewById(R.id.tv_ss_item3);
        mTvItem6 = view.findViewById(R.id.tv_ss_item6);

        mEtItem1Trip1 = view.findViewById(R.id.et_ss_item1trip1);
        // The starting "00" is written before the watchers are attached further down, so these
        // assignments do not run qtyChanged and the amount field stays as the layout left it.
        mEtItem1Trip1.setText("00");
        mEtItem1Trip2 = view.findViewById(R.id.et_ss_item1trip2);
        mEtItem1Trip2.setText("00");

        mEtItem2Trip1 = view.findViewById(R.id.et_ss_item2trip1);
        mEtItem2Trip1.setText("00");
        mEtItem2Trip2 = view.findViewById(R.id.et_ss_item2trip2);
        mEtItem2Trip2.setText("00");

        mEtItem3Trip1 = view.findViewById(R.id.et_ss_item3trip1);
        mEtItem3Trip1.setText("00");
        mEtItem3Trip2 = view.findViewById(R.id.et_ss_item3trip2);
        mEtItem3Trip2.setText("00");

        mEtItem4Trip1 = view.findViewById(R.id.et_ss_item4trip1);
        mEtItem4Trip1.setText("00");
        mEtItem4Trip2 = view.findViewById(R.id.et_ss_item4trip2);
        mEtItem4Trip2.setText("00");

        mEtItem5Trip1 = view.findViewById(R.id.et_ss_item5trip1);
        mEtItem5Trip1.setText("00");
        mEtItem5Trip2 = view.findViewById(R.id.et_ss_item5trip2);
        mEtItem5Trip2.setText("00");

        mEtItem6Trip1 = view.findViewById(R.id.et_ss_item6trip1);
        mEtItem6Trip1.setText("00");
        mEtItem6Trip2 = view.findViewById(R.id.et_ss_item6trip2);
        mEtItem6Trip2.setText("00");

        // Attached only after all twelve fields hold their starting text; from here on, any change
        // to a trip field recomputes the total.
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

        mSsBtnSave = view.findViewById(R.id.btn_ss_save);
        // Save runs validation first and posts only when the required fields pass.
        mSsBtnSave.setOnClickListener(this);
        Button mBtnCancel = view.findViewById(R.id.btn_ss_cancel);
        // Cancel behaves like the back button.
        mBtnCancel.setOnClickListener(this);
        return view;
    }


    /**
     * Resets the action bar title each time the fragment comes to the front, since the host
     * activity may show other titles in between.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.splsjcor));
    }

    // actionbar button backpreesd
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow is handled as a back press; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // oneclick function over all
    @Override
    public void onClick(View view) {
        // Code fields open a dialog keyed by a field name that is sent to the server; the
        // column/row code opens a dialog that loads a list once and filters it locally; the date
        // ids open pickers.
        switch (view.getId()) {
            case R.id.et_general_book_code:
                // The string passed here becomes the "field" query parameter of the code search
                // request.
                generalCodeSearchListDialog("BkCode");
                break;
            case R.id.et_general_broker_code:
                generalCodeSearchListDialog("BrkCd");
                break;
            case R.id.et_general_delivery_code:
                generalCodeSearchListDialog("DlyCd");
                break;
            case R.id.et_general_account_code:
                generalCodeSearchListDialog("AcCode");
                break;
            case R.id.et_general_column_row_code:
                // CRCode goes to the load-then-filter dialog, and its request also carries the
                // book code.
                genCrCodeSearchListDialog("CRCode");
                break;


            case R.id.et_general_date:
                generalTrDate();
                break;

            case R.id.et_general_due_date:
                generalDueDate();
                break;

            case R.id.btn_general_remark_one_slash_one:
                // The remark buttons choose Remark1 or Remark2, and the boolean decides whether
                // the current account code text is added to the query.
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

            case R.id.btn_general_ref_one_slash:
                // The reference buttons work the same way: true includes the account code, false
                // sends the book code alone.
                generalReferenceListDialog(mEtSsAccountCode.getText().toString(), true);
                break;
            case R.id.btn_general_ref_two_slash:
                generalReferenceListDialog(mEtSsAccountCode.getText().toString(), false);
                break;

            case R.id.btn_ss_save:
                // Validation and the save request both happen in generalValidateAndSave.
                generalValidateAndSave();
                break;
            case R.id.btn_ss_cancel:
                getActivity().onBackPressed();
                break;
        }
    }

    // common formdata for all pages in GENERAL
    private void generalFormData() {
        // The Start and End entries bracket only the building and queuing of the request; End is
        // written right after enqueue, before any answer arrives.
        commonClassAAM.writeToFile(getActivity(), TAG, "SpecialSPLLPGTSFormData", "Start");
        // Without a connection only a toast is shown, and the form progress bar stays visible.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            // The host comes from the ip_preference value, "0" if unset, and requests go over
            // plain HTTP to that host.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/splbk").newBuilder();
            // The five parameters name the company, year, book, type and user this form load is
            // for.
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("bkcd", mBookCode);
            urlBuilder.addQueryParameter("type", mType);
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();

            // Every request carries the stored token in a "token" header, and the server's auth
            // flag in the reply reflects it.
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();

            // Kept in codeSearchingCall so onDestroy can cancel it if the fragment goes away
            // first.
            codeSearchingCall = mOkHttpClient.newCall(request);
            // OkHttp runs these callbacks on its own worker thread, which is why each view update
            // is posted through runOnUiThread.
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    // Failures are ignored once the call held in codeSearchingCall has been
                    // cancelled.
                    if (!codeSearchingCall.isCanceled()) {
                        // Error

                        enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {

                        // A non-2xx reply re-enables save with an error toast and closes the body
                        // before the IOException ends the callback.
                        if (!response.isSuccessful()) {
                            enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // The body can be read only once, so it is kept as a string for
                            // parsing.
                            mResponseResult = response.body().string();
                            if (mResponseResult != null) {
                                try {
                                    // A body that is not JSON, or lacks a boolean "auth", lands in
                                    // the outer catch, which only logs; the progress bar then
                                    // stays up.
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    // If the fragment is no longer attached there is no activity
                                    // to post to, so the answer is dropped here.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The form bar is hidden whether auth passed or
                                            // failed.
                                            mPBSsForm.setVisibility(View.GONE);
                                            if (auth.equals(true)) {


                                                try {
                                                    // Both "array" and "itemarray" must be present;
                                                    // getJSONArray throws JSONException for a missing
                                                    // one, and the catch below shows the generic error.
                                                    JSONArray jsonArray = jsonObj.getJSONArray("array");
                                                    JSONArray itemArrayJson = jsonObj.getJSONArray("itemarray");

                                                    String jsonString = null;
                                                    if (jsonArray != null) {
                                                        jsonString = jsonArray.toString();
                                                    }


                                                    Gson gson = new Gson();
                                                    // Gson maps each header object onto AddNewEntryItems
                                                    // through its field names.
                                                    AddNewEntryItems[] itemList = gson.fromJson(jsonString, AddNewEntryItems[].class);

                                                    // Entries are applied in order, so for each label
                                                    // the last entry with a non-empty value wins.
                                                    for (AddNewEntryItems list : itemList) {

                                                        //get bkname
                                                        String bkName = list.getBkname();
                                                        // Null or empty values leave the label as it was, so
                                                        // placeholder text survives a partial answer.
                                                        if (bkName != null && !bkName.isEmpty()) {
                                                            mTvSsSelBkName.setText(bkName.trim());
                                                        }
                                                        //get Book balance
                                                        String bklBal = list.getBkclbal();
                                                        if (bklBal != null && !bklBal.isEmpty()) {
                                                            mTvSsSelBkBal.setText(bklBal.trim());
                                                        }
                                                        //TR.DT
                                                        String trDT = list.getTrdt();
                                                        if (trDT != null && !trDT.isEmpty()) {
                                                            // The transaction date goes into the selected-day
                                                            // label untrimmed, unlike the other values.
                                                            mTvSsSelDate.setText(trDT);
                                                        }
                                                        //set chinNo
                                                        String chinNo = list.getChlno();
                                                        if (chinNo != null && !chinNo.isEmpty()) {
                                                            // The value from getChlno fills the voucher number
                                                            // field, which validation later requires.
                                                            mEtSsVNo.setText(chinNo.trim());
                                                        }

                                                        //get AC code
                                                        String acCode = list.getAccd();
                                                        if (acCode != null && !acCode.isEmpty()) {
                                                            // Filling the account code also supplies the value
                                                            // the reference and remark buttons read.
                                                            mEtSsAccountCode.setText(acCode.trim());
                                                        }
                                                        //get AC name
                                                        String acName1 = list.getAcname();
                                                        if (acName1 != null && !acName1.isEmpty()) {
                                                            mTvSsSelAccount.setText(acName1.trim());
                                                        }
                                                        //Get AC BAL
                                                        String acBal = list.getAcclbal();
                                                        if (acBal != null && !acBal.isEmpty()) {
                                                            mTvSsSelAcBal.setText(acBal.trim());
                                                        }
                                                        String acBalColor = list.getAcclbalcolor();
                                                        if (acBalColor != null && !acBalColor.isEmpty()) {
                                                            // Color.parseColor accepts forms such as #RRGGBB or
                                                            // #AARRGGBB and a set of colour names, and throws
                                                            // IllegalArgumentException for anything else.
                                                            mTvSsSelAcBal.setTextColor(Color.parseColor(acBalColor));
                                                            mTvSsSelAcBal.setTypeface(mTvSsSelAcBal.getTypeface(), Typeface.BOLD);
                                                        }
                                                    }

                                                    String itemJsonString = null;
                                                    if (itemArrayJson != null) {
                                                        itemJsonString = itemArrayJson.toString();
                                                    }
                                                    // The item objects are mapped onto EntryItems; each
                                                    // carries a slot number, an item code and a rate.
                                                    EntryItems[] entryItemsList = gson.fromJson(itemJsonString, EntryItems[].class);

                                                    for (EntryItems list : entryItemsList) {

                                                        //get item code and its position
                                                        String itemCode = list.getQlcd();
                                                        // The slot number picks one of the six label and
                                                        // rate pairs; numbers outside 1 to 6 are skipped.
                                                        int sNo = list.getI();

                                                        // Example: an entry whose slot number is 3 writes
                                                        // its item code into mTvItem3 and its rate into
                                                        // ourt1_item3.
                                                        if (sNo == 1){
                                                            mTvItem1.setText(itemCode);
                                                            // Storing a rate does not recompute the amount; the
                                                            // total picks up new rates only on the next trip
                                                            // field edit.
                                                            ourt1_item1 = list.getRate();
                                                        } else if (sNo == 2){
                                                            mTvItem2.setText(itemCode);
                                                            ourt1_item2 = list.getRate();
                                                        }else if (sNo == 3){
                                                            mTvItem3.setText(itemCode);
                                                            ourt1_item3 = list.getRate();
                                                        }else if (sNo == 4){
                                                            mTvItem4.setText(itemCode);
                                                            ourt1_item4 = list.getRate();
                                                        }else if (sNo == 5){
                                                            mTvItem5.setText(itemCode);
                                                            ourt1_item5 = list.getRate();
                                                        }else if (sNo == 6){
                                                            mTvItem6.setText(itemCode);
                                                            ourt1_item6 = list.getRate();
                                                        }
                                                    }

                                                } catch (JSONException e) {
                                                    // A missing array gives the generic error toast and
                                                    // a log entry; labels already set in this pass
                                                    // remain.
                                                    mPBSsForm.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    // When auth is false the server's message is shown
                                                    // first, then the activity logs out whether or not
                                                    // that message could be read.
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                                    // Parsing errors from the outer JSON only reach the log file;
                                    // no toast is shown and the form bar is not hidden.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                }
                            } else {

                                // Re-enables save and reports the generic error when no body
                                // string is available.
                                enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                            }

                        }
                    }
                }
            });
        } else {
            // No Internet Connection
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // Written before the request completes, as noted at the start of this method.
        commonClassAAM.writeToFile(getActivity(), TAG, "SpecialSPLLPGTSFormData", "End");
    }

    /**
     * Safe to call from an OkHttp worker thread because the view work is posted to the UI thread;
     * it hides the form bar, re-enables save and shows the given message.
     */
    private void enableGeneralFormComponents(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mPBSsForm.setVisibility(View.GONE);
                mSsBtnSave.setEnabled(true);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // code searching dialog
    private void generalCodeSearchListDialog(final String field) {

        // Builds the code search dialog; its Cancel callback reads the field, which by then holds
        // this dialog.
        generalCodeSearchListDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.select))
                .customView(R.layout.code_searching_dialog_layout, true)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .negativeText(getResources().getText(android.R.string.cancel))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        generalCodeSearchListDialog.dismiss();
                    }
                }).build();


        // Rebinds the shared progress bar field to this dialog, so the search requests show and
        // hide the spinner inside it.
        mPBCodeSearchingDialog = generalCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        // The search box stays expanded and shows its hint instead of collapsing to an icon.
        final SearchView searchView = (SearchView) generalCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));


        // Searches are sent while typing; nothing extra happens on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // search on the server once at least 3 characters are typed
                String text = query.toLowerCase();
                // Example: "ab" sends nothing, "abc" sends a request, and each further keystroke
                // sends another one that replaces codeSearchingCall; the text is lowercased before
                // it is sent.
                if (text.length() >= 3) {
                    generalCodeSearchData(field, text);
                }

                // Returning true marks the text change as handled here.
                return true;
            }
        });

        // The result list lives in the dialog's custom view; the field is rebound here so
        // responses fill this dialog's list.
        mRVDialogSearchedList = (RecyclerView) generalCodeSearchListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        // Fixed size tells RecyclerView that item changes do not resize the list itself.
        mRVDialogSearchedList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(llm);

        // The positive action button is fetched before show and enabled after it.
        final View positiveAction = generalCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        generalCodeSearchListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Sends the typed text as "value" for the given field to the code endpoint; the answer
     * replaces searchedItemList and attaches the code search adapter.
     */
    private void generalCodeSearchData(String field, String text) {
        // The log labels here are the ones written by this search.
        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("value", text);
            // The book code is added only for the column/row field; other code searches are scoped
            // by company and year alone.
            if (field.equals("CRCode")) {
                urlBuilder.addQueryParameter("bkcd", mBookCode);
            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // Requires mPBCodeSearchingDialog to be bound first, which the dialog builder does
            // before any search can be typed.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();

            // Overwrites codeSearchingCall, so an earlier search that is still running is no
            // longer the one checked for cancellation.
            codeSearchingCall = mOkHttpClient.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    // Skipped when the call in codeSearchingCall is cancelled; otherwise the
                    // dialog spinner is hidden with the generic error.
                    if (!codeSearchingCall.isCanceled()) {
                        // Error
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {

                        // A non-2xx reply hides the dialog spinner with the generic error and
                        // closes the body before throwing.
                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // The same shared string receives this body, so no other handler
                            // should rely on it afterwards.
                            mResponseResult = response.body().string();
                            if (mResponseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {
                                                try {
                                                    JSONArray jsonArray = jsonObj.getJSONArray("array");
                                                    String jsonString = null;
                                                    if (jsonArray != null) {
                                                        jsonString = jsonArray.toString();
                                                    }
                                                    Gson gson = new Gson();
                                                    CodeSearchingDialogItems[] itemList = gson.fromJson(jsonString, CodeSearchingDialogItems[].class);
                                                    // Arrays.asList is wrapped in a new ArrayList so the
                                                    // stored list can change size later.
                                                    searchedItemList = new ArrayList<>(Arrays.asList(itemList));

                                                    // The adapter is attached only after the list is
                                                    // replaced, so the list it shows is the new result.
                                                    mRVDialogSearchedList.setAdapter(generalSearchCodeDialogAdapter);

                                                } catch (JSONException e) {
                                                    mPBCodeSearchingDialog.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    e.printStackTrace();

                                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);
                                                }
                                            } else {
                                                try {
                                                    // Server refusal: its message is shown, then the
                                                    // activity logs out.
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
                                } catch (Exception e) {

                                    // Outer parsing errors are logged and printed only, so the
                                    // dialog spinner stays visible in that case.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);

                                    e.printStackTrace();
                                }
                            } else {

                                // A missing body hides the dialog spinner with the generic error.
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }

                        }
                    }
                }
            });
        } else {
            // No Internet Connection
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // The End entry uses a different label from the Start entry above.
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    /**
     * Hides whichever dialog progress bar the shared field points to and shows the message; it can
     * be called from a worker thread because it posts to the UI thread.
     */
    private void invisibleCodeSearchingPB(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mPBCodeSearchingDialog.setVisibility(View.GONE);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unlike the plain code search, this dialog asks the server once with an empty value and then
     * filters that list locally as the user types.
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
                }).build();

        mPBCodeSearchingDialog = generalCodeSearchListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        final SearchView searchView = (SearchView) generalCodeSearchListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter the loaded items by name and code
                final String text = query.toLowerCase();

                // Collects matches for the current query into a new list on every keystroke.
                final ArrayList<CodeSearchingDialogItems> codeSearchingDialogItemsDialogArrayList = new ArrayList<>();
                // The null test comes first in the loop condition, so typing before the list
                // arrives finds no matches instead of throwing.
                for (int k = 0; searchedItemList != null && k < searchedItemList.size(); k++) {


                    // Name and code are joined before the test. Example: name "Alpha" and code
                    // "A01" give "alphaa01", so the query "a01" matches, and so does "haa", which
                    // spans both parts.
                    if ((searchedItemList.get(k).name.toLowerCase() + searchedItemList.get(k).code.toLowerCase()).contains(text)) {
                        codeSearchingDialogItemsDialogArrayList.add(searchedItemList.get(k));
                    }
                }
                // Each keystroke resets the layout manager and adapter, then signals a full data
                // change.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRVDialogSearchedList.setAdapter(generalSearchCodeDialogAdapter);
                generalSearchCodeDialogAdapter.notifyDataSetChanged();

                return true;
            }
        });

        // The list and spinner must be bound before the load below, because the request shows the
        // spinner at once and its answer sets the adapter on this list.
        mRVDialogSearchedList = (RecyclerView) generalCodeSearchListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(llm);
        // An empty value asks for the whole list; because the field is CRCode, the book code is
        // added as well.
        genCrCodeSearchData(field, "");

        final View positiveAction = generalCodeSearchListDialog.getActionButton(DialogAction.POSITIVE);
        // The dialog is shown while the load is still running, so its spinner appears inside it.
        generalCodeSearchListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Builds the same request as generalCodeSearchData; here it is used for the one-off column/row
     * list load.
     */
    private void genCrCodeSearchData(String field, String text) {

        commonClassAAM.writeToFile(getActivity(), TAG, "invoiceFormOneData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/cf/code").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("value", text);
            // For the CRCode field this adds the book code, scoping the list to the current book.
            if (field.equals("CRCode")) {
                urlBuilder.addQueryParameter("bkcd", mBookCode);
            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();

            // Shows the spinner in the dialog built just before this call.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();

            // Replaces codeSearchingCall, so leaving the fragment cancels this load if it is still
            // the latest call.
            codeSearchingCall = mOkHttpClient.newCall(request);
            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        // Error
                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {

                        // A non-2xx reply hides the spinner with the generic error, closes the
                        // body and throws.
                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            mResponseResult = response.body().string();
                            if (mResponseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {
                                                try {
                                                    JSONArray jsonArray = jsonObj.getJSONArray("array");
                                                    String jsonString = null;
                                                    if (jsonArray != null) {
                                                        jsonString = jsonArray.toString();
                                                    }
                                                    Gson gson = new Gson();
                                                    CodeSearchingDialogItems[] itemList = gson.fromJson(jsonString, CodeSearchingDialogItems[].class);
                                                    // The filter in genCrCodeSearchListDialog reads this
                                                    // list, so matches appear only after this line has
                                                    // run.
                                                    searchedItemList = new ArrayList<>(Arrays.asList(itemList));

                                                    // The code search adapter is attached once the list
                                                    // is loaded.
                                                    mRVDialogSearchedList.setAdapter(generalSearchCodeDialogAdapter);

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
                                } catch (Exception e) {

                                    commonClassAAM.writeToFile(getActivity(), TAG, "accountSearchedResultData", e);

                                    e.printStackTrace();
                                }
                            } else {

                                // A missing body ends the load with the generic error and no list.
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }

                        }
                    }
                }
            });
        } else {
            // No Internet Connection
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // Logged when the call is queued, before the list arrives.
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    // general trdate
    private void generalTrDate() {
        // With no earlier pick the dialog opens on today; otherwise it opens on the date picked
        // last.
        if (mYearValue == 0) {
            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                    // The accepted range runs from 1 April of the year before the company year to
                    // 31 March of the company year; for a company year Y that is 01/04/(Y−1)
                    // through 31/03/Y. Integer.parseInt throws NumberFormatException if the year
                    // argument is not a whole number.
                    String fyStartDate = "01/04/" +  String.valueOf(Integer.parseInt(mCompanyYear)-1);
                    String fyEndDate = "31/03/" + String.valueOf(Integer.parseInt(mCompanyYear) );

                    // The raw picker values are stored before the month is shifted, so reopening
                    // the picker passes back the zero-based month it expects.
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;

                    // Pads to two digits. Example: day 5 becomes "05", and zero-based month 2
                    // becomes 3 and then "03".
                    String day = ((dayOfMonth < 10) ? "0"+dayOfMonth : ""+dayOfMonth);
                    monthOfYear = monthOfYear + 1;
                    String month = ((monthOfYear < 10)? "0" + monthOfYear : "" + monthOfYear );

                    String mTrDate = day + "/" + month + "/" + year;
                    // SimpleDateFormat with the default locale; only the numeric dd/MM/yyyy
                    // pattern is used, so locale does not affect parsing here.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");Date strDate1 = null ,strDate2 = null,strDate = null;

                    try {
                        // The picked date and both range bounds are parsed with the same pattern,
                        // so the comparisons below use midnight of each day.
                        strDate = sdfDate.parse(mTrDate);

                        strDate2 = sdfDate.parse(fyEndDate);
                        strDate1 = sdfDate.parse(fyStartDate);
                        // only dates inside the financial year are accepted
                        if((!strDate.after(strDate2)) && (!strDate.before(strDate1))){
                            // An accepted date is written into the date field.
                            mEtSsDate.setText(mTrDate);
                            Date dt = new Date();
                            try {
                                dt = sdfDate.parse(mTrDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Date.toString starts with the three-letter weekday, so the first
                            // three characters are that abbreviation, and the selected-day label
                            // shows it.
                            String date = dt.toString();
                            if (date.length() > 3) {
                                date = date.substring(0, 3);
                            }

                            mTvSsSelDate.setText(date);
                        }else{
                            // A date outside the range clears the date field and leaves the
                            // selected-day label as it was.
                            mEtSsDate.getText().clear();

                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Parses the date field again; a failure is only printed.
                    SimpleDateFormat sdf =  new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        if(mEtSsDate.getText().toString() != null ){
                            sdf.parse(mEtSsDate.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    .show(getActivity().getFragmentManager(), "Datepickerdialog");
        } else {
            // Same handling as the branch above; the only difference is that the dialog opens on
            // the stored date instead of today.
            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                    // Same financial year bounds as above, recomputed from the company year on
                    // each pick.
                    String fyStartDate = "01/04/" +  String.valueOf(Integer.parseInt(mCompanyYear)-1);
                    String fyEndDate = "31/03/" + String.valueOf(Integer.parseInt(mCompanyYear) );

                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYearValue = year;

                    String day = ((dayOfMonth < 10) ? "0"+dayOfMonth : ""+dayOfMonth);
                    monthOfYear = monthOfYear + 1;
                    String month = ((monthOfYear < 10)? "0" + monthOfYear : "" + monthOfYear );

                    String mTrDate = day + "/" + month + "/" + year;
                    SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");Date strDate1 = null ,strDate2 = null,strDate = null;

                    try {
                        strDate = sdfDate.parse(mTrDate);

                        strDate2 = sdfDate.parse(fyEndDate);
                        strDate1 = sdfDate.parse(fyStartDate);
                        // only dates inside the financial year are accepted
                        if((!strDate.after(strDate2)) && (!strDate.before(strDate1))){
                            // Accepted dates fill the date field and the selected-day label
                            // exactly as in the first branch.
                            mEtSsDate.setText(mTrDate);
                            Date dt = new Date();
                            try {
                                dt = sdfDate.parse(mTrDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String date = dt.toString();
                            if (date.length() > 3) {
                                date = date.substring(0, 3);
                            }

                            mTvSsSelDate.setText(date);
                        }else{
                            mEtSsDate.getText().clear();

                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat sdf =  new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        if(mEtSsDate.getText().toString() != null ){
                            sdf.parse(mEtSsDate.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mYearValue, mMonth, mDay).show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    // General due date
    private void generalDueDate() {
        // The due date picker records its pick in the mDue fields, so the next opening starts on
        // that day.
        if (mDueYearValue == 0) {
            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // Stored before the month shift, like the transaction date fields.
                    mDueDay = dayOfMonth;
                    mDueMonth = monthOfYear;
                    mDueYearValue = year;

                    String day = ((dayOfMonth < 10) ? "0"+dayOfMonth : ""+dayOfMonth);
                    monthOfYear = monthOfYear + 1;
                    String month = ((monthOfYear < 10)? "0" + monthOfYear : "" + monthOfYear );

                    // Builds dd/MM/yyyy text from the padded parts; a parse failure leaves dt at
                    // the current time.
                    String dayDate = day + "/" + month + "/" + year;
                    SimpleDateFormat format =  new SimpleDateFormat("dd/MM/yyyy");
                    Date dt = new Date();
                    try {
                        dt = format.parse(dayDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String date = dt.toString();
                    if (date.length() > 3) {
                        date.substring(0, 3);
                    }
                    // Parses the transaction date field; any failure is only printed.
                    SimpleDateFormat sdf =  new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        if(mEtSsDate.getText().toString() != null ){
                            sdf.parse(mEtSsDate.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    .show(getActivity().getFragmentManager(), "Datepickerdialog");
        } else {
            // Opens on the previously picked due date, otherwise the same as the branch above.
            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    mDueDay = dayOfMonth;
                    mDueMonth = monthOfYear;
                    mDueYearValue = year;

                    String day = ((dayOfMonth < 10) ? "0"+dayOfMonth : ""+dayOfMonth);
                    monthOfYear = monthOfYear + 1;
                    String month = ((monthOfYear < 10)? "0" + monthOfYear : "" + monthOfYear );

                    String dayDate = day + "/" + month + "/" + year;
                    SimpleDateFormat format =  new SimpleDateFormat("dd/MM/yyyy");
                    Date dt = new Date();
                    try {
                        dt = format.parse(dayDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String date = dt.toString();
                    if (date.length() > 3) {
                        date.substring(0, 3);
                    }
                    SimpleDateFormat sdf =  new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        if(mEtSsDate.getText().toString() != null ){
                            sdf.parse(mEtSsDate.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mDueYearValue, mDueMonth, mDueDay).show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    // general reference dialog
    private void generalReferenceListDialog(String accountCode, final Boolean withAccount) {
        // Builds the reference dialog, rebinding the shared spinner and list fields to it before
        // loading the references for the given account and book.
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
                }).build();

        // From here until another dialog is built, invisibleCodeSearchingPB and the reference load
        // drive this dialog's spinner.
        mPBCodeSearchingDialog = generalRefListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        final SearchView searchView = (SearchView) generalRefListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        // Filters the loaded references against the lowercased query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter the loaded references
                String text = query.toLowerCase();
                final ArrayList<CodeSearchingDialogItems> codeSearchingDialogItemsDialogArrayList = new ArrayList<>();
                for (int k = 0; referenceList != null && k < referenceList.size(); k++) {

                    // Only the lowercased "ref" text is tested. Example: a reference "INV-12"
                    // matches the query "v-1".
                    if ((referenceList.get(k).ref.toLowerCase()).contains(text)) {
                        codeSearchingDialogItemsDialogArrayList.add(referenceList.get(k));
                    }
                }
                // Resets the layout manager and adapter on each keystroke, then reports a full
                // data change.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRVDialogSearchedList.setAdapter(referenceDialogAdapter);
                referenceDialogAdapter.notifyDataSetChanged();
                return true;
            }
        });

        // Bound before the load below, whose answer attaches the adapter to this list.
        mRVDialogSearchedList = (RecyclerView) generalRefListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(llm);


        // Loads the references; the book code comes from the arguments, not from the book code
        // field.
        generalReferenceListData(accountCode, mBookCode,withAccount);

        final View positiveAction = generalRefListDialog.getActionButton(DialogAction.POSITIVE);
        // Shown while the load runs, so the spinner appears inside it.
        generalRefListDialog.show();
        positiveAction.setEnabled(true);
    }

    // getting referencelist data
    private void generalReferenceListData(String acCode, String bkCode, Boolean withAccount) {

        // Asks the reference endpoint for references, scoped by account and book or by book alone,
        // and stores the answer in referenceList.
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/help/ref").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            // Example: with the account flag true and account code "A1", both accd=A1 and bkcd are
            // sent; with it false only bkcd is sent. A null account code is left out even when the
            // flag is true.
            if (withAccount) {
                if (acCode != null) {
                    urlBuilder.addQueryParameter("accd", acCode);
                }
                urlBuilder.addQueryParameter("bkcd", bkCode);
            } else {
                urlBuilder.addQueryParameter("bkcd", bkCode);
            }
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // Shows the reference dialog's spinner, bound just before this method was called.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();

            // Stored in the shared call field, replacing any lookup still running.
            codeSearchingCall = mOkHttpClient.newCall(request);

            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        // Error

                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {

                        // A non-2xx reply hides the spinner with the generic error and closes the
                        // body before throwing.
                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            mResponseResult = response.body().string();
                            if (mResponseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {

                                                try {
                                                    JSONArray jsonArray = jsonObj.getJSONArray("array");
                                                    String jsonString = null;
                                                    if (jsonArray != null) {
                                                        jsonString = jsonArray.toString();
                                                    }
                                                    Gson gson = new Gson();
                                                    CodeSearchingDialogItems[] itemList = gson.fromJson(jsonString, CodeSearchingDialogItems[].class);
                                                    // Replaces the list the reference filter reads.
                                                    referenceList = new ArrayList<>(Arrays.asList(itemList));

                                                    // An empty answer only shows the no-data toast, and
                                                    // no adapter is attached, so the freshly bound list
                                                    // stays blank.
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
                                                    // Server refusal: its message is shown, then the
                                                    // activity logs out.
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                                    // Unlike the code searches, an outer parsing failure here also
                                    // hides the spinner and shows the generic error.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                    invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                                }
                            } else {
                                // A missing body ends the load with the generic error.
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }

                        }
                    }
                }
            });
        } else {
            // No Internet Connection
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    // remark Data
    private void generalRemarkListDialog(String acCode, final String remarkField, final Boolean withAccount) {
        // Builds the remark dialog, rebinds the shared spinner and list fields to it, and loads
        // the remarks for the chosen remark field.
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
                }).build();

        // Rebinds the shared spinner field to this dialog.
        mPBCodeSearchingDialog = generalRemSlashesListDialog.getCustomView().findViewById(R.id.pb_code_searching_dialog);
        mPBCodeSearchingDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        final SearchView searchView = (SearchView) generalRemSlashesListDialog.getCustomView().findViewById(R.id.sv_dialog_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.type_to_search));
        // Filters the loaded remarks against the lowercased query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter the loaded remarks
                String text = query.toLowerCase();
                final ArrayList<CodeSearchingDialogItems> codeSearchingDialogItemsDialogArrayList = new ArrayList<>();
                for (int k = 0; remarkList != null && k < remarkList.size(); k++) {

                    // Only the lowercased "remark" text is tested; the match may sit anywhere
                    // inside it.
                    if ((remarkList.get(k).remark.toLowerCase()).contains(text)) {
                        codeSearchingDialogItemsDialogArrayList.add(remarkList.get(k));
                    }
                }
                // Same adapter reset as the reference filter, using the remark adapter.
                mRVDialogSearchedList.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRVDialogSearchedList.setAdapter(remarkDialogAdapter);
                remarkDialogAdapter.notifyDataSetChanged();


                return true;
            }
        });

        // Bound before the remark load, whose answer attaches the adapter to this list.
        mRVDialogSearchedList = (RecyclerView) generalRemSlashesListDialog.getCustomView().findViewById(R.id.rv_code_searching_dialogs_list);
        mRVDialogSearchedList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRVDialogSearchedList.setLayoutManager(llm);
        // pass values

        generalRemarkListData(acCode, mBookCode, remarkField, withAccount);

        // The positive button is looked up before show and enabled after it.
        final View positiveAction = generalRemSlashesListDialog.getActionButton(DialogAction.POSITIVE);
        generalRemSlashesListDialog.show();
        positiveAction.setEnabled(true);
    }

    /**
     * Asks the remark endpoint for remarks of the given field, Remark1 or Remark2, scoped by
     * account and book or by book alone, and stores them in remarkList.
     */
    private void generalRemarkListData(String acCode, String bkCode, String field, Boolean withAccount) {

        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/help/rem").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            // Same scoping as references: the account code is added only when the flag is true and
            // the code is not null.
            if (withAccount) {
                if (acCode != null) {
                    urlBuilder.addQueryParameter("accd", acCode);
                }
                urlBuilder.addQueryParameter("bkcd", bkCode);
            } else {
                urlBuilder.addQueryParameter("bkcd", bkCode);
            }
            // Besides the scope, the request names the remark field and sends the fixed type "A".
            urlBuilder.addQueryParameter("field", field);
            urlBuilder.addQueryParameter("type", "A");
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            // Shows the remark dialog's spinner, bound just before this call.
            mPBCodeSearchingDialog.setVisibility(View.VISIBLE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();

            // Stored in the shared call field, so a reference or code lookup still running is no
            // longer the one checked or cancelled.
            codeSearchingCall = mOkHttpClient.newCall(request);

            codeSearchingCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    if (!codeSearchingCall.isCanceled()) {
                        // Error

                        invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    if (!codeSearchingCall.isCanceled()) {

                        // A non-2xx reply hides the spinner with the generic error, closes the
                        // body and throws.
                        if (!response.isSuccessful()) {
                            invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            mResponseResult = response.body().string();
                            if (mResponseResult != null) {
                                try {
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final Boolean auth = jsonObj.getBoolean("auth");
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            mPBCodeSearchingDialog.setVisibility(View.GONE);
                                            if (auth.equals(true)) {
                                                try {
                                                    JSONArray jsonArray = jsonObj.getJSONArray("array");
                                                    String jsonString = null;
                                                    if (jsonArray != null) {
                                                        jsonString = jsonArray.toString();
                                                    }
                                                    Gson gson = new Gson();
                                                    CodeSearchingDialogItems[] itemList = gson.fromJson(jsonString, CodeSearchingDialogItems[].class);
                                                    // Replaces the list the remark filter reads.
                                                    remarkList = new ArrayList<>(Arrays.asList(itemList));

                                                    // An empty answer only shows the no-data toast and
                                                    // attaches no adapter.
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
                                                    // Server refusal: its message is shown, then the
                                                    // activity logs out.
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                                    // Outer parsing failures are logged, then the spinner is
                                    // hidden with the generic error.
                                    commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                    invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                                }
                            } else {
                                invisibleCodeSearchingPB(getActivity().getResources().getString(R.string.something_went_wrong));
                            }

                        }
                    }
                }
            });
        } else {
            // No Internet Connection
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // Logged right after the call is queued.
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    // validate the form and post it to the server

    private void generalValidateAndSave() {

        // got form data values

        Boolean validated = true;

        // All values are trimmed for validation; the payload below reads most fields again without
        // trimming.
        final String mMasterSJCODCode = mEtSsBookCode.getText().toString().trim();
        String mMasterSJCODTrdt = mTvSsSelDate.getText().toString().trim();
        final String mMasterSJCODChLno = mEtSsVNo.getText().toString().trim();
        final String mMasterSJCODACDNo = mEtSsMNo.getText().toString().trim();
        final String mMasterSJCODACDName = mEtSsName.getText().toString().trim();
        final String mMasterSJCODAccdCd = mEtSsAccountCode.getText().toString().trim();
        final String mMasterSJCODAmt = mEtSsAmount.getText().toString().trim();


        // Book code, voucher number, account code and amount are required; an empty value marks
        // its layout with an error and blocks saving, and a filled one clears that error.
        if(mMasterSJCODCode.isEmpty() || mMasterSJCODCode.equals("")){
            mTilSsBookCode.setErrorEnabled(true);
            mTilSsBookCode.setError(getActivity().getResources().getString(R.string.select_book));
            validated = false;
        }else {
            mTilSsBookCode.setErrorEnabled(false);
        }

        // The voucher number is normally filled by the form load, so it is empty mostly after
        // clearFormData or when the server sends none.
        if (mMasterSJCODChLno.isEmpty() || mMasterSJCODChLno.equals("")){
            mTilSsVoucherNo.setErrorEnabled(true);
            mTilSsVoucherNo.setError(getActivity().getResources().getString(R.string.select_voucher_no));
            validated = false;
        }else{
            mTilSsVoucherNo.setErrorEnabled(false);
        }

        // contact number and name only show an error, they do not block saving
        if (mMasterSJCODACDNo.isEmpty() || mMasterSJCODACDNo.trim().length() != 10 || mMasterSJCODACDNo.equals("")){
            // Length is the only test. Example: "98765" has 5 characters and shows the error; any
            // 10-character value passes, digits or not.
            mTilSsMobileNo.setErrorEnabled(true);
            mTilSsMobileNo.setError(getActivity().getResources().getString(R.string.select_contact_no));
        }else{
            mTilSsMobileNo.setErrorEnabled(false);
        }

        if(mMasterSJCODACDName.isEmpty() || mMasterSJCODACDName.equals("")){
            // An empty contact name shows an error but leaves validated unchanged.
            mTilSsName.setErrorEnabled(true);
            mTilSsName.setError(getActivity().getResources().getString(R.string.select_contact_name));
        }else{
            mTilSsName.setErrorEnabled(false);
        }

        if (mMasterSJCODAccdCd.isEmpty() || mMasterSJCODAccdCd.equals("")){
            // The account code can come from the form load; it is cleared by clearFormData until
            // the reload refills it.
            mTilSsAccountCode.setErrorEnabled(true);
            mTilSsAccountCode.setError(getActivity().getResources().getString(R.string.select_accd));
            validated = false;
        }else{
            mTilSsAccountCode.setErrorEnabled(false);
        }

        if (mMasterSJCODAmt.isEmpty()|| mMasterSJCODAmt.equals("")){
            // The amount is written by the trip watcher, so it is empty only if nothing has
            // recomputed it since it was last cleared.
            mTilSsAmount.setErrorEnabled(true);
            mTilSsAmount.setError(getActivity().getResources().getString(R.string.enter_amount));
            validated = false;

        }else{
            mTilSsAmount.setErrorEnabled(false);
        }


        if (validated){

            mTilSsBookCode.setErrorEnabled(false);
            mTilSsVoucherNo.setErrorEnabled(false);
            mTilSsAccountCode.setErrorEnabled(false);
            mTilSsAmount.setErrorEnabled(false);

            // Offline saves only show a toast; the button and progress bar are left untouched.
            if (DetectConnection.checkInternetConnection(getActivity())) {
                OkHttpClient mOkHttpClient = new OkHttpClient();
                // The save goes as a POST to a different path from the lookups, and only company,
                // year and user name travel in the query string.
                HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/ins/splbook").newBuilder();
                urlBuilder.addQueryParameter("comcd", mCompanyCode);
                urlBuilder.addQueryParameter("coyr", mCompanyYear);
                urlBuilder.addQueryParameter("username", mLogedinUsername);
                String url = urlBuilder.build().toString();
                /* creating form object */

                JSONObject jsonInsertBookObj= new JSONObject();

                try {

                    // The body is nested as {"insdata": {"book_data": {...}, "item_data": [...]}}.
                    JSONObject jsonInsertObj = new JSONObject();

                    String bkCode = mEtSsBookCode.getText().toString();
                    // The date is taken from the selected-day label, which the form load and the
                    // date picker write.
                    String bkDate = mTvSsSelDate.getText().toString().trim();
                    String bkVNo = mEtSsVNo.getText().toString();
                    String bkAcd = mEtSsAccountCode.getText().toString();
                    String bkAmount = mEtSsAmount.getText().toString();


                    JSONObject jobjAccSJcol = new JSONObject();

                    // book_data carries a fixed type string plus the book code, date, voucher
                    // number, account code and total amount, all as strings.
                    jobjAccSJcol.put("type", "SPLSJCOR");
                    jobjAccSJcol.put("BkCode", bkCode);
                    jobjAccSJcol.put("Date", bkDate);
                    jobjAccSJcol.put("VNo", bkVNo);
                    jobjAccSJcol.put("AcCode", bkAcd);
                    jobjAccSJcol.put("Amount", bkAmount);

                    // One object per trip field with a non-zero quantity; the rest are left out.
                    JSONArray jsonItemTripArray = new JSONArray();

                    // Each of the twelve trip fields is tested whether or not the radio group
                    // shows its row.
                    if (parseQty(mEtItem1Trip1.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        // The item code comes from the slot label the form load filled.
                        jsonItemTripObj.put("ItemCode", mTvItem1.getText());
                        jsonItemTripObj.put("unit1", mEtItem1Trip1.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item1));
                        // Ref is 1 for a first-trip quantity and 2 for a second-trip quantity.
                        jsonItemTripObj.put("Ref",  1);
                        // Example: a quantity of "4" at a rate of 25.0 gives "unit1": "4", "Rate":
                        // "25.0", "Ref": 1, "Amount": "100.0". The line amount is recomputed with
                        // Double.parseDouble rather than taken from the amount field.
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem1Trip1.getText().toString()) * ourt1_item1));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    // Second trip of item 1: same item code and rate, Ref 2.
                    if (parseQty(mEtItem1Trip2.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem1.getText());
                        jsonItemTripObj.put("unit1", mEtItem1Trip2.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item1));
                        jsonItemTripObj.put("Ref",  2);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem1Trip2.getText().toString()) * ourt1_item1));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    // Item 2 lines use mTvItem2 and ourt1_item2; items 3 to 6 follow the same
                    // pattern with their own label and rate.
                    if (parseQty(mEtItem2Trip1.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem2.getText());
                        jsonItemTripObj.put("unit1", mEtItem2Trip1.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item2));
                        jsonItemTripObj.put("Ref",  1);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem2Trip1.getText().toString()) * ourt1_item2));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    if (parseQty(mEtItem2Trip2.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem2.getText());
                        jsonItemTripObj.put("unit1", mEtItem2Trip2.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item2));
                        jsonItemTripObj.put("Ref",  2);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem2Trip2.getText().toString()) * ourt1_item2));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    // Item 3 lines are sent even when the domestic rows are showing, as long as
                    // the quantity is non-zero.
                    if (parseQty(mEtItem3Trip1.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem3.getText());
                        jsonItemTripObj.put("unit1", mEtItem3Trip1.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item3));
                        jsonItemTripObj.put("Ref",  1);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem3Trip1.getText().toString()) * ourt1_item3));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    if (parseQty(mEtItem3Trip2.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem3.getText());
                        jsonItemTripObj.put("unit1", mEtItem3Trip2.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item3));
                        jsonItemTripObj.put("Ref",  2);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem3Trip2.getText().toString()) * ourt1_item3));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    if (parseQty(mEtItem4Trip1.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem4.getText());
                        jsonItemTripObj.put("unit1", mEtItem4Trip1.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item4));
                        jsonItemTripObj.put("Ref",  1);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem4Trip1.getText().toString()) * ourt1_item4));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    if (parseQty(mEtItem4Trip2.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem4.getText());
                        jsonItemTripObj.put("unit1", mEtItem4Trip2.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item4));
                        jsonItemTripObj.put("Ref",  2);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem4Trip2.getText().toString()) * ourt1_item4));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    if (parseQty(mEtItem5Trip1.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem5.getText());
                        jsonItemTripObj.put("unit1", mEtItem5Trip1.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item5));
                        jsonItemTripObj.put("Ref",  1);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem5Trip1.getText().toString()) * ourt1_item5));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    if (parseQty(mEtItem5Trip2.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem5.getText());
                        jsonItemTripObj.put("unit1", mEtItem5Trip2.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item5));
                        jsonItemTripObj.put("Ref",  2);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem5Trip2.getText().toString()) * ourt1_item5));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    if (parseQty(mEtItem6Trip1.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem6.getText());
                        jsonItemTripObj.put("unit1", mEtItem6Trip1.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item6));
                        jsonItemTripObj.put("Ref",  1);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem6Trip1.getText().toString()) * ourt1_item6));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    if (parseQty(mEtItem6Trip2.getText().toString().trim()) != 0) {
                        JSONObject jsonItemTripObj = new JSONObject();
                        jsonItemTripObj.put("ItemCode", mTvItem6.getText());
                        jsonItemTripObj.put("unit1", mEtItem6Trip2.getText().toString());
                        jsonItemTripObj.put("Rate",  String.valueOf(ourt1_item6));
                        jsonItemTripObj.put("Ref",  2);
                        jsonItemTripObj.put("Amount",  String.valueOf(Double.parseDouble(mEtItem6Trip2.getText().toString()) * ourt1_item6));
                        jsonItemTripArray.put(jsonItemTripObj);
                    }

                    // The header object and item list are joined under insdata to form the request
                    // body.
                    jsonInsertObj.put("book_data", jobjAccSJcol);
                    jsonInsertObj.put("item_data", jsonItemTripArray);

                    jsonInsertBookObj.put("insdata", jsonInsertObj);

                    // The full payload is written to logcat under this tag.
                    Log.i("jsonInsertBookObj", jsonInsertBookObj.toString());

                } catch (JSONException e) {
                    // A JSON error shows the generic toast and is logged; the request is still
                    // built from jsonInsertBookObj below.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    });
                    commonClassAAM.writeToFile(getActivity(), TAG, "userRegistration", e);
                    e.printStackTrace();
                }

                // The form bar is shown and save disabled until the answer comes back, so a second
                // tap cannot queue another save.
                mPBSsForm.setVisibility(View.VISIBLE);
                mSsBtnSave.setEnabled(false);

                // post data to server

                final Call bookInsertCall = mOkHttpClient.newCall(new Request.Builder()
                        .url(url)
                        .header("token", mHeaderToken)
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonInsertBookObj.toString()))
                        .build());
                // This call is local and is not stored in codeSearchingCall, so onDestroy does not
                // cancel it; its callbacks check for a detached fragment instead.
                bookInsertCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, final IOException e) {
                        // Reports the failure and re-enables save only while the call is live and
                        // the fragment still attached.
                        if (!bookInsertCall.isCanceled() && getActivity() != null) {
                            // Error
                            enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(final Response response) throws IOException {
                        // When the fragment is detached the body is closed and the answer dropped.
                        if (getActivity() == null) { response.body().close(); return; }
                        if (!bookInsertCall.isCanceled()) {

                            // A non-2xx reply re-enables save with the generic error, closes the
                            // body and throws.
                            if (!response.isSuccessful()) {
                                enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                                response.body().close();
                                throw new IOException("Unexpected code " + response);
                            } else {
                                // The answer replaces the shared response string.
                                mResponseResult = response.body().string();
                                if (mResponseResult != null) {
                                    try {
                                        final JSONObject jsonObj = new JSONObject(mResponseResult);
                                        // A missing "auth" flag goes to the outer catch, which
                                        // logs and re-enables save with the generic error.
                                        final Boolean auth = jsonObj.getBoolean("auth");
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Both the form bar and the save button are restored
                                                // before the result is checked.
                                                mPBSsForm.setVisibility(View.GONE);
                                                mSsBtnSave.setEnabled(true);
                                                if (auth.equals(true)) {
                                                    try {
                                                        // "ins" tells whether the entry was stored; a
                                                        // missing flag goes to the catch below.
                                                        Boolean ins = jsonObj.getBoolean("ins");
                                                        if (ins.equals(true)) {

                                                            // On success the form is reset, then reloaded so the
                                                            // labels, voucher number, account and item rates
                                                            // come from the server again.
                                                            clearFormData();
                                                            generalFormData();
                                                        } else {
                                                            // When nothing was stored the fields keep their
                                                            // values so the user can retry.
                                                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookNotInserted), Toast.LENGTH_SHORT).show();
                                                        }
                                                        // The server's message is shown after either
                                                        // outcome; a missing "msg" falls into the catch and
                                                        // shows the generic error.
                                                        String msg = jsonObj.getString("msg");
                                                        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                                                    } catch (JSONException e) {
                                                        mPBSsForm.setVisibility(View.GONE);
                                                        mSsBtnSave.setEnabled(true);
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    try {
                                                        // Server refusal: its message is shown, then the
                                                        // activity logs out.
                                                        Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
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
                                        // Outer parsing failures are logged, then save is
                                        // re-enabled with the generic error.
                                        commonClassAAM.writeToFile(getActivity(), TAG, "paymentFormResultData", e);
                                        enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                                    }
                                } else {
                                    // A missing body re-enables save with the generic error.
                                    enableGeneralFormComponents(getActivity().getResources().getString(R.string.something_went_wrong));
                                }

                            }
                        }
                    }
                });
            }else {
                // No Internet Connection
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Resets labels to their placeholder strings and empties the voucher, account, trip and amount
     * fields; the book code, contact number and contact name are left as they are.
     */
    private void clearFormData() {
        mTvSsSelBkName.setText(getActivity().getResources().getText(R.string.selected_book));
        mTvSsSelBkBal.setText(getActivity().getResources().getText(R.string.account_bal));
        mTvSsSelDate.setText(getActivity().getResources().getText(R.string.selected_day));
        // The voucher number is emptied here and refilled by the reload that follows a successful
        // save.
        mEtSsVNo.getText().clear();

        mEtSsAccountCode.getText().clear();
        mTvSsSelAccount.setText(getActivity().getResources().getText(R.string.selected_account));
        mTvSsSelAcBal.setText(getActivity().getResources().getText(R.string.account_bal));
        // Each clear fires qtyChanged, which finds the field blank, writes "0.0" back into it and
        // recomputes the amount, so the trip fields end at "0.0" rather than empty.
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
        // Cleared last and watched by nothing, so the amount stays empty after the twelve
        // recomputes above.
        mEtSsAmount.getText().clear();
    }

    /**
     * Cancels the lookup or form load held in codeSearchingCall so its callbacks return early
     * instead of touching views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is null until the first request is built, which offline or early teardown can
        // leave unset.
        if (codeSearchingCall != null) {
            codeSearchingCall.cancel();
        }
    }
}
