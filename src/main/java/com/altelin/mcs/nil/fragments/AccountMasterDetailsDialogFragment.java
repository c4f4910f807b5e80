/*
 * Shows a dialog with one account's address and up to four phone numbers, fetched with a JSON POST
 * to the server address saved in preferences. onCreateDialog reads the company and account
 * identifiers from the arguments, sets padding, wires the buttons and calls getAccountMasterData.
 * The OkHttp callback stores the response body in mAccountMasterDataResult, and dialogResultData
 * parses it and posts the view updates to the UI thread. onStop cancels the call, and onStart
 * sends it again when that cancel left no result. A response with auth false clears a preference
 * file and sends the user back to login.
 */
package com.altelin.mcs.nil.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.activities.MasterListActivity;
import com.altelin.mcs.nil.activities.SearchedListActivity;
import com.altelin.mcs.nil.db.DataBaseDAL;
import com.altelin.mcs.nil.db.RecentSearchModel;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMasterDetailsDialogFragment extends DialogFragment {

    private String TAG = "AccountMasterDetailsDialogFragment";
    private CommonClassAAM commonClassAAM;


    //Account Master Data
    private TextView mTvAccountMasterAddress, mTvAccountMasterPhone1, mTvAccountMasterPhone2, mTvAccountMasterPhone3, mTvAccountMasterPhone4, mNoDataAvailable;
    /**
     * One message button per phone TextView; dialogResultData hides each button whose number is
     * blank, and a click passes that TextView's trimmed text to openWhatsapp.
     */
    private ImageButton mIBtnWhatsappPhone1, mIBtnWhatsappPhone2, mIBtnWhatsappPhone3, mIBtnWhatsappPhone4;

    /**
     * Filled only from the arguments bundle in onCreateDialog; without arguments they stay null
     * and are sent that way in the request body and intents.
     */
    private String titleCompanyName, dialogTitleAccountName, dialogTitleAccountCode, mTrdt,
            mCompanyCode, mCompanyYear, mBkcd, mAccd;

    //Account Search Button
    private Button mBtnOpenLedger, mBtnEditMaster;


    /**
     * Raw response body; null means no usable response has arrived yet, which is the test onStart
     * uses to decide whether to fetch again.
     */
    private String mAccountMasterDataResult;

    private ProgressBar mPBTransactionDialog;

    /**
     * Kept in a field so onStop can cancel it and both callbacks can check isCanceled() before
     * touching the views.
     */
    private Call mAccountMasterDataCall;

    /**
     * Read from preferences with a "0" default and sent as the username query parameter.
     */
    private String mLogedinUsername;


    /**
     * Returns a fresh instance with no arguments; onCreateDialog only reads its inputs when
     * getArguments() is non-null.
     */
    static AccountMasterDetailsDialogFragment newInstance() {
        return new AccountMasterDetailsDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The layout is set here rather than in onCreateDialog because the dialog window is only
        // sized reliably once it is shown; full width, content height.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // onStop cancels any executed call, so a request that was still running when the dialog
        // went to the background is sent again on return. A call that had already produced a
        // result is not repeated, because mAccountMasterDataResult is then non-null.
        if (mAccountMasterDataResult == null && mAccountMasterDataCall != null && mAccountMasterDataCall.isCanceled()) {
            getAccountMasterData();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        commonClassAAM = new CommonClassAAM();

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateDialog", "Start");

        View view = View.inflate(getActivity(), R.layout.dialog_account_master_details, null);

        // Allows Back and outside touches to dismiss the dialog, alongside the two explicit cancel
        // listeners below.
        setCancelable(true);

        SharedPreferences mLoginSharedpreferences = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
        mLogedinUsername = mLoginSharedpreferences.getString("username", "0");

        // Everything in this block, including the padding, is skipped when no arguments were
        // attached; the view then keeps its layout padding.
        if (getArguments() != null) {
            Boolean DialogTabValue = getArguments().getBoolean("DialogTabValue");
            Boolean DialogFragmentValue = getArguments().getBoolean("DialogFragmentValue");
            int DialogToolbarHeightValue = getArguments().getInt("DialogToolbarHeightValue");

            dialogTitleAccountName = getArguments().getString("dialogTitleName");
            dialogTitleAccountCode = getArguments().getString("dialogTitleVNo");
            titleCompanyName = getArguments().getString("toolbarTitle");
            mCompanyCode = getArguments().getString("cocd");
            mCompanyYear = getArguments().getString("coyr");
            mBkcd = getArguments().getString("bkcd");
            mAccd = getArguments().getString("accd");
            mTrdt = getArguments().getString("trdt");


            SharedPreferences sharedPref = getActivity().getSharedPreferences("mcsheightPreference", Context.MODE_PRIVATE);
            int tabColumnLayoutHeight = sharedPref.getInt("tabColumnLayoutHeight", 0);
            // The key is spelled "fragmentColoumnLayoutHeight"; reads must use this exact spelling
            // or they silently get the 0 default.
            Integer fragmentColumnLayoutHeight = sharedPref.getInt("fragmentColoumnLayoutHeight", 0);
            int tabFooterLayoutHeight = sharedPref.getInt("tabFooterLayoutHeight", 0);
            int fragmentFooterLayoutHeight = sharedPref.getInt("fragmentFooterLayoutHeight", 0);
            int tabLayoutHeight = sharedPref.getInt("tabLayoutHeight", 0);

            // Top padding pushes the dialog below the toolbar and column header. Example for the
            // tab case: column 40 + toolbar 56 + tab bar 48 gives a top inset of 144, with
            // tabFooterLayoutHeight as the bottom inset.
            int tabPadding = tabColumnLayoutHeight + DialogToolbarHeightValue + tabLayoutHeight;
            int norlmalPadding = DialogToolbarHeightValue + fragmentColumnLayoutHeight;

            // The search case swaps the dialog toolbar height for the height stored under
            // "searchedtoolbarheightpreference", so the inset matches the search screen's toolbar.
            Integer searchPadding = fragmentColumnLayoutHeight +
                    getActivity().getSharedPreferences("searchedtoolbarheightpreference", Context.MODE_PRIVATE).getInt("searchToolbarHeight", 0);

            // DialogTabValue is checked first, so when both flags are true the tab padding wins;
            // when neither is true the search padding is used.
            if (DialogTabValue != null && DialogTabValue.equals(true)) {
                view.setPadding(getActivity().getResources().getInteger(R.integer.dialogLeftRightPadding),
                        tabPadding,
                        getActivity().getResources().getInteger(R.integer.dialogLeftRightPadding),
                        tabFooterLayoutHeight);
            } else if (DialogFragmentValue != null && DialogFragmentValue.equals(true)) {
                view.setPadding(getActivity().getResources().getInteger(R.integer.dialogLeftRightPadding),
                        norlmalPadding,
                        getActivity().getResources().getInteger(R.integer.dialogLeftRightPadding),
                        fragmentFooterLayoutHeight);
            } else {
                view.setPadding(getActivity().getResources().getInteger(R.integer.dialogLeftRightPadding),
                        searchPadding,
                        getActivity().getResources().getInteger(R.integer.dialogLeftRightPadding),
                        fragmentFooterLayoutHeight);
            }

        }


        Typeface titleFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

        //Dialog close components
        RelativeLayout LLDialogClose = (RelativeLayout) view.findViewById(R.id.rl_dialog_account_master_details_parent);
        // The root layout covers the padded area around the card, so a tap outside the content
        // cancels the dialog.
        LLDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });


        LinearLayout mLLBtnClose = (LinearLayout) view.findViewById(R.id.ll_dialog_title);
        // These empty listeners make the title layouts clickable, which consumes taps on them so
        // they do not reach the root layout and cancel the dialog.
        mLLBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout mLLBtnClose1 = (LinearLayout) view.findViewById(R.id.ll_dialog_title_inner_layout);
        mLLBtnClose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView TVDialogClose = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        // The font from the assets folder renders the cancel TextView's text as an icon glyph.
        TVDialogClose.setTypeface(titleFont);
        TVDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });


        //No Data Available
        mNoDataAvailable = (TextView) view.findViewById(R.id.tv_no_item_wise_list_available);


        //set title
        TextView dialogTitleTV = (TextView) view.findViewById(R.id.tv_dialog_title_name);
        dialogTitleTV.setText(dialogTitleAccountName);

        //set account code
        TextView dialogTitleCodeTV = (TextView) view.findViewById(R.id.tv_dialog_title_details);
        dialogTitleCodeTV.setText(dialogTitleAccountCode);


        //Account Master Data
        mTvAccountMasterAddress = (TextView) view.findViewById(R.id.tv_dialog_value_address);
        mTvAccountMasterPhone1 = (TextView) view.findViewById(R.id.tv_dialog_value_phone1);
        mTvAccountMasterPhone2 = (TextView) view.findViewById(R.id.tv_dialog_value_phone2);
        mTvAccountMasterPhone3 = (TextView) view.findViewById(R.id.tv_dialog_value_phone3);
        mTvAccountMasterPhone4 = (TextView) view.findViewById(R.id.tv_dialog_value_phone4);

        mIBtnWhatsappPhone1 = (ImageButton) view.findViewById(R.id.tv_dialog_whatsapp_phone1);
        mIBtnWhatsappPhone2 = (ImageButton) view.findViewById(R.id.tv_dialog_whatsapp_phone2);
        mIBtnWhatsappPhone3 = (ImageButton) view.findViewById(R.id.tv_dialog_whatsapp_phone3);
        mIBtnWhatsappPhone4 = (ImageButton) view.findViewById(R.id.tv_dialog_whatsapp_phone4);

        mIBtnWhatsappPhone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the TextView at click time, so it reflects whatever
                // dialogResultData last displayed.
                openWhatsapp(mTvAccountMasterPhone1.getText().toString().trim());
            }
        });
        mIBtnWhatsappPhone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsapp(mTvAccountMasterPhone2.getText().toString().trim());
            }
        });
        mIBtnWhatsappPhone3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsapp(mTvAccountMasterPhone3.getText().toString().trim());
            }
        });
        mIBtnWhatsappPhone4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsapp(mTvAccountMasterPhone4.getText().toString().trim());
            }
        });


        //Open Ledger Button
        mBtnOpenLedger = (Button) view.findViewById(R.id.btn_account_ledger);
        mBtnOpenLedger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records this account in the recent-search table before leaving; the
                // open/insert/close sequence runs on the UI thread for each click.
                DataBaseDAL db = new DataBaseDAL(getActivity());
                db.openDB();
                db.insertIntoRecentSearch(new RecentSearchModel
                                (dialogTitleAccountCode, dialogTitleAccountName),
                        false,
                        titleCompanyName,
                        mCompanyCode,
                        mCompanyYear,
                        "accountSearchTab");
                db.closeDB();

                Intent searchedListIntent = new Intent(getActivity(), SearchedListActivity.class);
                // The two boolean extras select the account list rather than the inventory list in
                // SearchedListActivity.
                searchedListIntent.putExtra("AccountSearchAdapter", true);
                searchedListIntent.putExtra("InventorySearchAdapter", false);


                searchedListIntent.putExtra("toolbarTitle", titleCompanyName);
                searchedListIntent.putExtra("toolbarCompanyCode", mCompanyCode);
                searchedListIntent.putExtra("toolbarCompanyYear", mCompanyYear);

                // Carries the account code from the "dialogTitleVNo" argument, not the separate
                // "accd" argument stored in mAccd.
                searchedListIntent.putExtra("accd", dialogTitleAccountCode);
                searchedListIntent.putExtra("ACNAME", dialogTitleAccountName);

                getActivity().startActivity(searchedListIntent);
            }
        });


        //Edit Master Button
        mBtnEditMaster = (Button) view.findViewById(R.id.btn_account_master_edit);
        mBtnEditMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent master_list = new Intent(getActivity(), MasterListActivity.class);
                master_list.putExtra("SUBTITLE1", mCompanyCode);
                master_list.putExtra("SUBTITLE2", mCompanyYear);
                master_list.putExtra("Account", dialogTitleAccountCode);
                master_list.putExtra("group_code", "");
                // Opens the master editor on the existing account; group_code is sent empty and
                // new_account_flag false.
                master_list.putExtra("new_account_flag", false);
                getActivity().startActivity(master_list);
            }
        });

        //Progress bar
        mPBTransactionDialog = view.findViewById(R.id.pb_transaction_dialog);
        // Tints the indeterminate spinner with the accent colour; SRC_IN keeps the drawable's
        // shape and replaces its colour.
        mPBTransactionDialog.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);


        // Cleared before fetching so a value left on a reused instance is not shown and onStart's
        // null test stays accurate.
        mAccountMasterDataResult = null;
        getAccountMasterData();

        // The dialog is built from the custom view and style here, so the DialogFragment's own
        // layout inflation is not used.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragment);
        dialog.setContentView(view);

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateDialog", "End");
        return dialog;
    }

    /**
     * Opens the given mobile number on Whatsapp.
     *
     * @param PhoneNumber
     */
    private void openWhatsapp(String PhoneNumber) {
        Intent mIntent;
        try {
            // The number is prefixed with the digits 91 exactly as typed; spaces or an existing
            // prefix inside the number are kept as they are. Example: "9876543210" becomes the
            // phone parameter "919876543210".
            String phone = "91" + PhoneNumber;
            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + phone));
            // Any failure, such as no activity able to open the link, is caught and only printed,
            // so the click does nothing visible.
            startActivity(mIntent);
        } catch (Exception mException) {
            mException.printStackTrace();
        }

    }

    private void getAccountMasterData() {
        commonClassAAM.writeToFile(getActivity(), TAG, "getAccountMasterData", "Start");

        // Without a connection only a toast is shown: the progress bar stays hidden and
        // mAccountMasterDataCall keeps its previous value, so onStart will not retry.
        if (DetectConnection.checkInternetConnection(getActivity())) {

            OkHttpClient mOkHttpClient = new OkHttpClient();

            SharedPreferences IPSharedPref = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
            String MCSServerPort = IPSharedPref.getString("ip_preference", "0");

            // Builds a plain-HTTP URL from the saved host[:port]; with the "0" default the host
            // becomes "0".
            String URL = "http://" + MCSServerPort + "/MCSCAMobile/rest/master/get/account";

            HttpUrl.Builder httpBuider = HttpUrl.parse(URL).newBuilder();

            //add data
            JSONObject payloadObject = new JSONObject();
            try {
                payloadObject.put("company_code", mCompanyCode);
                payloadObject.put("company_year", mCompanyYear);
                payloadObject.put("account_code", dialogTitleAccountCode);

                // The username travels as a query parameter while the account identifiers go in
                // the JSON body. Example: with username "u1" the posted URL ends in
                // "/get/account?username=u1".
                httpBuider.addQueryParameter("username", mLogedinUsername);
            } catch (JSONException jsonExe) {
                jsonExe.printStackTrace();
            }

            String postURL = httpBuider.build().toString();

            //Share Preference For JWT TOKEN
            SharedPreferences mSharedPreference = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
            // Sent in the "token" header; the "0" default is sent as-is when no token was saved.
            String JWTToken = mSharedPreference.getString("jwttoken", "0");

            //hit and get account master data
            mPBTransactionDialog.setVisibility(View.VISIBLE);

            // Builds a POST request whose JSON body holds company_code, company_year and
            // account_code; null values become JSON null.
            Request accountMasterRequest = new Request.Builder()
                    .url(postURL)
                    .header("token", JWTToken)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payloadObject.toString()))
                    .build();

            mAccountMasterDataCall = mOkHttpClient.newCall(accountMasterRequest);

            // enqueue runs the request off the UI thread; both callbacks below also run off it, so
            // any view work has to go through runOnUiThread.
            mAccountMasterDataCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A cancel from onStop also reports failure, and this check keeps that from
                    // showing an error toast.
                    if (!mAccountMasterDataCall.isCanceled()) {
                        showHideComponents();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!mAccountMasterDataCall.isCanceled()) {
                        // On a non-2xx status the body is closed to release the connection, the
                        // error toast is posted, and the throw ends the callback before the result
                        // field is set, so it stays null.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            showHideComponents();
                            throw new IOException("Unexpected code " + response);
                        }

                        // string() reads and closes the body; after this the result is non-null,
                        // which stops onStart from sending the request again.
                        mAccountMasterDataResult = response.body().string();

                        // Runs on the OkHttp callback thread; parsing happens there and only the
                        // view updates are posted.
                        dialogResultData();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "getAccountMasterData", "End");
    }


    private void dialogResultData() {

        commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", "Start");

        if (mAccountMasterDataResult != null) {
            try {
                // A body that is not a JSON object, or lacks a boolean "auth" key, throws here and
                // is caught by the outer handler, which shows the error toast.
                final JSONObject jsonObj = new JSONObject(mAccountMasterDataResult);
                // jsonObj and auth are final so the Runnable below can capture them.
                final Boolean auth = jsonObj.getBoolean("auth");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //Hide Progress Dialog
                        mPBTransactionDialog.setVisibility(View.GONE);

                        if (auth.equals(true)) {
                            try {
                                JSONObject mAddress = jsonObj.getJSONObject("data");

                                // These three values are not displayed, but getString throws if
                                // any key is absent, so the response must include them for the
                                // rest of the data to appear.
                                mAddress.getString("account_name");
                                mAddress.getString("account_contact_name");
                                String mAddress_Building = mAddress.getString("address_building");
                                String mAddress_Lane = mAddress.getString("address_lane");
                                String mAddress_Area = mAddress.getString("address_area");
                                String mAddress_City = mAddress.getString("address_city");
                                String mAddress_State = mAddress.getString("address_state");
                                String mAddress_PIN = mAddress.getString("address_pin");
                                String mAccount_Phone1 = mAddress.getString("account_phone1");
                                String mAccount_Phone2 = mAddress.getString("account_phone2");
                                String mAccount_Phone3 = mAddress.getString("account_phone3");
                                String mAccount_Phone4 = mAddress.getString("account_phone4");
                                mAddress.getString("account_email");

                                // Pieces are joined with single spaces and a " - " before the PIN.
                                // Example: "Block 4", "Lane 2", "East", "Metro", "ST", "100001"
                                // become "Block 4 Lane 2 East Metro ST - 100001". Empty parts
                                // leave doubled spaces.
                                String mNewAddress = mAddress_Building
                                        + " " + mAddress_Lane + " "
                                        + mAddress_Area + " ";

                                String mFullAddress = mNewAddress
                                        + mAddress_City + " "
                                        + mAddress_State + " - "
                                        + mAddress_PIN;

                                mTvAccountMasterAddress.setText(mFullAddress);
                                mTvAccountMasterPhone1.setText(mAccount_Phone1);
                                mTvAccountMasterPhone2.setText(mAccount_Phone2);
                                mTvAccountMasterPhone3.setText(mAccount_Phone3);
                                mTvAccountMasterPhone4.setText(mAccount_Phone4);

                                // Each message button is shown only when its number is non-blank
                                // after trimming, so an all-space number also hides it.
                                if (mAccount_Phone1.trim().equals("")) {
                                    mIBtnWhatsappPhone1.setVisibility(View.GONE);
                                } else {
                                    mIBtnWhatsappPhone1.setVisibility(View.VISIBLE);
                                }

                                if (mAccount_Phone2.trim().equals("")) {
                                    mIBtnWhatsappPhone2.setVisibility(View.GONE);
                                } else {
                                    mIBtnWhatsappPhone2.setVisibility(View.VISIBLE);
                                }

                                if (mAccount_Phone3.trim().equals("")) {
                                    mIBtnWhatsappPhone3.setVisibility(View.GONE);
                                } else {
                                    mIBtnWhatsappPhone3.setVisibility(View.VISIBLE);
                                }

                                if (mAccount_Phone4.trim().equals("")) {
                                    mIBtnWhatsappPhone4.setVisibility(View.GONE);
                                } else {
                                    mIBtnWhatsappPhone4.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                // A missing key in "data" stops here, after any earlier setText
                                // calls, so the fields written before the missing key stay filled
                                // and the rest stay empty.
                                showHideComponents();
                                commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", e);
                                e.printStackTrace();
                            }

                        } else {
                            // An auth value of false is treated as an expired session: the
                            // server's "msg" is shown, stored tab data is cleared and the user is
                            // sent to login.
                            try {
                                //for jwt token expire
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                showHideComponents();
                                commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", e);
                                e.printStackTrace();
                            }

                            //remove current stored data
                            SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE);
                            // Only the "mcsTabPreference" file is cleared; the token and username
                            // in "mcsbasepreference" are left as they are.
                            SharedPreferences.Editor editor = preferences.edit();

                            editor.clear();
                            editor.apply();

                            //go back to login
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK empties the back stack so Back from the
                            // login screen cannot return here.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loginIntent);
                            // Finishing the host activity after starting login also removes this
                            // dialog.
                            getActivity().finish();
                        }

                    }
                });

            } catch (Exception e) {
                // Catches parse failures of the outer JSON, such as a missing "auth" key; errors
                // thrown inside the Runnable later are not caught here.
                showHideComponents();
                commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", e);
            }
        } else {
            // Reached when dialogResultData runs without a stored result.
            showHideComponents();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "dialogResultData", "End");

    }

    /**
     * Hide Progress bar show error message to user
     */
    private void showHideComponents() {

        // Posted to the UI thread because it is called from both the OkHttp callback thread and
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBTransactionDialog.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "Start");

        // isExecuted() is also true after the call has completed, so a finished call is canceled
        // too; onStart then skips the refetch only if a result was stored.
        if (mAccountMasterDataCall != null && mAccountMasterDataCall.isExecuted()) {
            mAccountMasterDataCall.cancel();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "End");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "Start");


        // Hides the spinner when the view is torn down so it is not left visible if the dialog
        // view is created again.
        mPBTransactionDialog.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "End");
    }

}
