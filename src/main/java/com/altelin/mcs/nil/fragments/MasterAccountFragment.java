/*
 * Shows a form for one master account, loading an existing account from the server when editing
 * and posting the form to a create or update endpoint. onCreate reads the session token, the
 * username, the codes and the mode flag, and in edit mode starts editMasterAccountData at once.
 * getMasterAccountResultData parses the reply on the callback thread and fills the fields on the
 * UI thread. Save runs validateAndSave, which checks the name and state, builds a JSON body from
 * every field, posts it and leaves the screen on success. Both requests share mResponseResult and
 * the progress bar, and two helpers reset the UI after errors.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.google.android.material.textfield.TextInputLayout;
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

/**
 * Handles both the add and the edit mode of the form, and is the click listener for its Cancel and
 * Save buttons, telling them apart by view id in onClick.
 */
public class MasterAccountFragment extends Fragment implements View.OnClickListener {

    private Button mBtnSave;
    private ProgressBar mPBEditMasterAccountFrgmt;
    /**
     * These wrappers carry the error messages for the two fields that are validated, name and
     * state.
     */
    private TextInputLayout mTilMasterAccountName,mTilMasterAccountState;
    private EditText mEtMasterAccountName, mEtMasterAccountContactName, mEtMasterAccountBuilding, mEtMasterAccountLane,
            mEtMasterAccountArea, mEtMasterAccountCity, mEtMasterAccountState, mEtMasterAccountPincode, mEtMasterAccountPhone1,
            mEtMasterAccountPhone2, mEtMasterAccountPhone3, mEtMasterAccountPhone4, mEtMasterAccountEmail, mEtMasterAccountGST, mEtMasterAccountPAN,
            mEtMasterAccountAadhar;
    /**
     * Helper list whose selection fills the state field and sets areacode.
     */
    private Spinner mSpinnerStateHelp;
    /**
     * Two-character area code sent with the account, set from the spinner selection or from the
     * loaded account. It starts empty, so a new account passes validation only after a spinner
     * pick.
     */
    private String areacode="";
    /**
     * These hold session values from preferences and arguments, plus mResponseResult, the raw body
     * of the last reply, which the load and save callbacks both overwrite.
     */
    private String mHeaderToken, mLogedinUsername , mCompanyCode, mCompanyYear, mAccountCode, mGroupCode, mResponseResult;
    private CommonClassAAM commonClassAAM;
    /**
     * Cleared by each failing check in validateAndSave and reset to true at its start, so every
     * press revalidates from scratch.
     */
    private Boolean saveFlag = true;
    private String TAG = "MasterAccountFragment";
    /**
     * Kept in a field so onDestroy can cancel the load; the load callbacks test isCanceled to drop
     * late replies.
     */
    private Call getMasterAccountCall;
    /**
     * True for a new account: no load is done, the create endpoint is used and group_code is sent.
     * False selects edit mode with the load on create and the update endpoint on save.
     */
    private boolean mNewAccountFlag;

    // Fragment Constructor
    public MasterAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Requires an arguments bundle holding the codes and the flag, since getArguments() is
     * dereferenced directly. The token and username fall back to the string "0" when they are not
     * stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");

        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("jwttoken","0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("username","0");
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mAccountCode = getArguments().getString("Account");
        mGroupCode = getArguments().getString("group_code");
        mNewAccountFlag = getArguments().getBoolean("new_account_flag");

        // In edit mode the fetch starts here, before onCreateView has inflated the fields; the
        // views are only touched inside runOnUiThread once a reply is handled.
        if(!mNewAccountFlag){
            editMasterAccountData();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");

        Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

        View view = inflater.inflate(R.layout.fragment_master_account, container, false);

        mTilMasterAccountName = (TextInputLayout) view.findViewById(R.id.til_master_edit_account_name);
        mTilMasterAccountState = (TextInputLayout) view.findViewById(R.id.til_master_edit_account_state);

        mPBEditMasterAccountFrgmt = (ProgressBar) view.findViewById(R.id.pb_edit_master_account_fragment);
        // Tints the indeterminate drawable with the accent colour using SRC_IN, which keeps the
        // drawable's shape but replaces its colour.
        mPBEditMasterAccountFrgmt.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        // Shown only in edit mode, because only then is a load already in flight from onCreate.
        if(!mNewAccountFlag){
            mPBEditMasterAccountFrgmt.setVisibility(View.VISIBLE);
        }

        mEtMasterAccountName = (EditText) view.findViewById(R.id.et_master_edit_account_name);
        mEtMasterAccountContactName = (EditText) view.findViewById(R.id.et_master_edit_contact_name);
        mEtMasterAccountBuilding = (EditText) view.findViewById(R.id.et_master_edit_account_bldg);
        mEtMasterAccountLane = (EditText) view.findViewById(R.id.et_master_edit_account_lane);
        mEtMasterAccountArea = (EditText) view.findViewById(R.id.et_master_edit_account_area);
        mEtMasterAccountCity = (EditText) view.findViewById(R.id.et_master_edit_account_city);
        mEtMasterAccountState = (EditText) view.findViewById(R.id.et_master_edit_account_state);
        mEtMasterAccountPincode = (EditText) view.findViewById(R.id.et_master_edit_account_pincode);
        mEtMasterAccountPhone1 = (EditText) view.findViewById(R.id.et_master_edit_account_phone1);
        mEtMasterAccountPhone2 = (EditText) view.findViewById(R.id.et_master_edit_account_phone2);
        mEtMasterAccountPhone3 = (EditText) view.findViewById(R.id.et_master_edit_account_phone3);
        mEtMasterAccountPhone4 = (EditText) view.findViewById(R.id.et_master_edit_account_phone4);
        mEtMasterAccountEmail = (EditText) view.findViewById(R.id.et_master_edit_account_email);
        mEtMasterAccountGST = (EditText) view.findViewById(R.id.et_master_edit_account_gst);
        mEtMasterAccountPAN = (EditText) view.findViewById(R.id.et_master_edit_account_pan);
        mEtMasterAccountAadhar = (EditText) view.findViewById(R.id.et_master_edit_account_aadhar);

        // Both buttons route to this fragment's onClick.
        Button cancel = (Button) view.findViewById(R.id.btn_edit_master_account_cancel);
        cancel.setOnClickListener(this);

        mBtnSave = (Button) view.findViewById(R.id.btn_edit_master_account_save);
        mBtnSave.setOnClickListener(this);

        mSpinnerStateHelp = (Spinner) view.findViewById(R.id.spinner_state_help);
        mSpinnerStateHelp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Acts only when the selected item id is above zero, so an item with id zero
                // leaves areacode and the state field unchanged.
                if(mSpinnerStateHelp.getSelectedItemId()>0) {
                    // The first two characters of the entry become areacode, and the text from
                    // index 6 onward becomes the state name. Each entry with a positive id must
                    // therefore be at least six characters long, or substring throws.
                    areacode = mSpinnerStateHelp.getSelectedItem().toString().substring(0, 2);
                    mEtMasterAccountState.setText(mSpinnerStateHelp.getSelectedItem().toString().substring(6));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mEtMasterAccountGST.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A complete 15-character GST number contains the PAN at positions 2 to 11
                if(mEtMasterAccountGST.getText().toString().trim().length()==15){
                    // The text is trimmed before counting, so a 15-character number typed with
                    // spaces around it still fills PAN. Any other length, including a partly typed
                    // number, clears the PAN field.
                    mEtMasterAccountPAN.setText(mEtMasterAccountGST.getText().toString().trim().substring(2, 12));
                }else{
                    mEtMasterAccountPAN.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");

        return view;
    }

    //Get Edit Master Account Data
    private void editMasterAccountData() {
        // Posts the company, year and account codes as JSON to the get endpoint, with the token
        // header and the username as a query parameter, then returns at once; the reply is handled
        // on OkHttp's background thread.
        commonClassAAM.writeToFile(getActivity(), TAG, "editMasterAccountData", "Start");

        // Without a connection only a toast is shown, and in edit mode the progress bar made
        // visible in onCreateView remains visible.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            // The host comes from the ip_preference setting and defaults to "0". HttpUrl.parse
            // returns null for a URL it cannot parse, so newBuilder needs a usable stored host.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference" , "0") + "/MCSCAMobile/rest/master/get/account").newBuilder();

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("company_code", mCompanyCode);
                jsonObject.put("company_year", mCompanyYear);
                jsonObject.put("account_code", mAccountCode);
                urlBuilder.addQueryParameter("username", mLogedinUsername);
            } catch (JSONException e) { e.printStackTrace(); }

            String url = urlBuilder.build().toString();

            getMasterAccountCall = client.newCall(new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                    .build());
            getMasterAccountCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A failure that arrives after onDestroy has cancelled the call, or after the
                    // fragment has detached and getActivity returns null, is ignored so that no UI
                    // is touched.
                    if (!getMasterAccountCall.isCanceled() && getActivity() != null) {
                        hideShowComponents();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A detached fragment closes the body to release the connection and stops
                    // here, since the helpers call getActivity().runOnUiThread.
                    if (getActivity() == null) { response.body().close(); return; }
                    if (!getMasterAccountCall.isCanceled()) {
                        // A non-2xx status hides the progress bar with an error toast, closes the
                        // body and throws, so the JSON is never parsed.
                        if (!response.isSuccessful()) {
                            hideShowComponents();
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // string() reads and closes the body. The result goes into the shared
                        // field, which getMasterAccountResultData reads next on this same thread.
                        mResponseResult = response.body().string();

                        getMasterAccountResultData();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "editMasterAccountData", "End");
    }

    // Show fetched Master Account Data
    private void getMasterAccountResultData(){
        // Parses mResponseResult on the callback thread, then posts a Runnable that hides the
        // progress bar and either fills the form when auth is true or shows the server's msg.
        commonClassAAM.writeToFile(getActivity(), TAG, "getMasterAccountResultData", "Start");
        if(mResponseResult != null) {
            try {
                // A body that is not JSON, or that lacks a boolean auth, jumps to the outer catch,
                // which logs the exception and posts no UI change.
                final JSONObject jsonObj = new JSONObject(mResponseResult);
                final Boolean auth = jsonObj.getBoolean("auth");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPBEditMasterAccountFrgmt.setVisibility(View.GONE);
                        // auth is a boxed Boolean, so equals(true) compares its value.
                        if (auth.equals(true)) {
                            try {
                                // getString throws if a key is missing, and all the reads come
                                // before the first setText. As a result, one absent field stops
                                // the copy before any view is filled.
                                JSONObject jsonObject = jsonObj.getJSONObject("data");

                                String accountName = jsonObject.getString("account_name");
                                String contactName = jsonObject.getString("account_contact_name");
                                String building = jsonObject.getString("address_building");
                                String lane = jsonObject.getString("address_lane");
                                String area = jsonObject.getString("address_area");
                                String city = jsonObject.getString("address_city");
                                String state = jsonObject.getString("address_state");
                                String pincode = jsonObject.getString("address_pin");
                                // Stored in the field rather than in a local, so an account loaded
                                // for editing passes the areacode check in validateAndSave without
                                // a spinner pick.
                                areacode = jsonObject.getString("address_areacode");
                                String phone1 = jsonObject.getString("account_phone1");
                                String phone2 = jsonObject.getString("account_phone2");
                                String phone3 = jsonObject.getString("account_phone3");
                                String phone4 = jsonObject.getString("account_phone4");
                                String email = jsonObject.getString("account_email");
                                String gst = jsonObject.getString("account_gst_number1");
                                String pan = jsonObject.getString("account_pan");
                                String aadhar = jsonObject.getString("account_aadhar");

                                mEtMasterAccountName.setText(accountName);
                                mEtMasterAccountContactName.setText(contactName);
                                mEtMasterAccountBuilding.setText(building);
                                mEtMasterAccountLane.setText(lane);
                                mEtMasterAccountArea.setText(area);
                                mEtMasterAccountCity.setText(city);
                                mEtMasterAccountState.setText(state);
                                mEtMasterAccountPincode.setText(pincode);
                                mEtMasterAccountPhone1.setText(phone1);
                                mEtMasterAccountPhone2.setText(phone2);
                                mEtMasterAccountPhone3.setText(phone3);
                                mEtMasterAccountPhone4.setText(phone4);
                                mEtMasterAccountEmail.setText(email);
                                // Setting GST fires the watcher, which rewrites PAN from the GST
                                // text. PAN is set on the next line, so the server's value wins.
                                mEtMasterAccountGST.setText(gst);
                                mEtMasterAccountPAN.setText(pan);
                                mEtMasterAccountAadhar.setText(aadhar);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideShowComponents();
                                commonClassAAM.writeToFile(getActivity(), TAG, "getMasterAccountResultData", e);
                            }
                        } else {
                            // When auth is false, the server's msg is shown and the form stays
                            // empty and editable.
                            try {
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideShowComponents();
                                commonClassAAM.writeToFile(getActivity(), TAG, "getMasterAccountResultData", e);
                            }
                        }
                    }
                });
            }catch(Exception e){
                commonClassAAM.writeToFile(getActivity(), TAG, "getMasterAccountResultData", e);
            }
        } else { hideShowComponents(); }

        commonClassAAM.writeToFile(getActivity(), TAG, "getMasterAccountResultData", "End");
    }

    //Onclick on button
    @Override
    public void onClick(View v) {
        // Cancel triggers the activity's back handling and leaves without saving; Save validates
        // the form and posts it.
        switch (v.getId()){
            case R.id.btn_edit_master_account_cancel :
                        getActivity().onBackPressed();
                break;
            case R.id.btn_edit_master_account_save :
                validateAndSave();
                break;
        }
    }

    //Validate EditTexts and send them to the server
    private void validateAndSave() {
        // Reset first, so a failed earlier attempt does not block this one.
        saveFlag = true;

        // Validate Master Account Name
        String masterAccountName = mEtMasterAccountName.getText().toString();
        // Both checks always run, so the name and state errors can show together;
        // setErrorEnabled(false) clears an error left from an earlier press.
        if (masterAccountName.isEmpty()|| masterAccountName.equals("")) {
            mTilMasterAccountName.setErrorEnabled(true);
            mTilMasterAccountName.setError(getActivity().getResources().getString(R.string.enter_account_name));
            saveFlag = false;
        } else {
            // Reset error
            mTilMasterAccountName.setErrorEnabled(false);
        }


        String masterAccountState = mEtMasterAccountState.getText().toString();
        // Validate Master Account State
        if (areacode.isEmpty() || masterAccountState.equals("")) {
            mTilMasterAccountState.setErrorEnabled(true);
            mTilMasterAccountState.setError(getActivity().getResources().getString(R.string.enter_state_name));
            saveFlag = false;
        } else {
            // Reset error
            mTilMasterAccountState.setErrorEnabled(false);
        }

        if(saveFlag) {
            if (DetectConnection.checkInternetConnection(getActivity())) {
                OkHttpClient client = new OkHttpClient();

                HttpUrl.Builder urlBuilder;

                // The mode flag picks the endpoint. The body is the same in both modes except for
                // group_code, and the username goes in the body rather than in the query string
                // the load uses.
                if(mNewAccountFlag){
                    urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference" , "0") + "/MCSCAMobile/rest/master/create/account").newBuilder();
                }else {
                    urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference" , "0") + "/MCSCAMobile/rest/master/update/account").newBuilder();
                }

                String url = urlBuilder.build().toString();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("company_code", mCompanyCode);
                    jsonObject.put("company_year", mCompanyYear);
                    jsonObject.put("account_code", mAccountCode);
                    if(mNewAccountFlag){
                        jsonObject.put("group_code", mGroupCode);
                    }
                    // Every field is trimmed before sending; empty optional fields are sent as
                    // empty strings rather than left out.
                    jsonObject.put("account_name", mEtMasterAccountName.getText().toString().trim());
                    jsonObject.put("account_contact_name", mEtMasterAccountContactName.getText().toString().trim());
                    jsonObject.put("address_building", mEtMasterAccountBuilding.getText().toString().trim());
                    jsonObject.put("address_lane", mEtMasterAccountLane.getText().toString().trim());
                    jsonObject.put("address_area", mEtMasterAccountArea.getText().toString().trim());
                    jsonObject.put("address_city", mEtMasterAccountCity.getText().toString().trim());
                    jsonObject.put("address_state", mEtMasterAccountState.getText().toString().trim());
                    jsonObject.put("address_pin", mEtMasterAccountPincode.getText().toString().trim());
                    jsonObject.put("address_areacode", areacode.trim());
                    jsonObject.put("account_phone1", mEtMasterAccountPhone1.getText().toString().trim());
                    jsonObject.put("account_phone2", mEtMasterAccountPhone2.getText().toString().trim());
                    jsonObject.put("account_phone3", mEtMasterAccountPhone3.getText().toString().trim());
                    jsonObject.put("account_phone4", mEtMasterAccountPhone4.getText().toString().trim());
                    jsonObject.put("account_email", mEtMasterAccountEmail.getText().toString().trim());
                    jsonObject.put("account_gst_number1", mEtMasterAccountGST.getText().toString().trim());
                    jsonObject.put("account_pan", mEtMasterAccountPAN.getText().toString().trim());
                    jsonObject.put("account_aadhar", mEtMasterAccountAadhar.getText().toString().trim());
                    jsonObject.put("username", mLogedinUsername);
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

                // The progress bar shows and Save is disabled before the call is queued, so a
                // second tap cannot post twice; the handlers below re-enable it.
                mPBEditMasterAccountFrgmt.setVisibility(View.VISIBLE);
                mBtnSave.setEnabled(false);

                // This call is local and onDestroy does not cancel it; late replies are dropped by
                // the getActivity null check instead.
                final Call updateMasterAccountCall = client.newCall(new Request.Builder()
                        .url(url)
                        .header("token", mHeaderToken)
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                        .build());

                updateMasterAccountCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // invisibleFormProgressbar hides the progress bar, re-enables Save and
                        // shows the generic error toast.
                        if (!updateMasterAccountCall.isCanceled() && getActivity() != null) {
                            invisibleFormProgressbar();
                            e.printStackTrace();
                            Log.e(TAG + " onFailure :" , "is", e);
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        if (getActivity() == null) { response.body().close(); return; }
                        if (!updateMasterAccountCall.isCanceled()) {
                            if (!response.isSuccessful()) {
                                // string() consumes and closes the body while it is logged, so no
                                // separate close is needed before throwing.
                                Log.e(TAG, response.body().string());
                                invisibleFormProgressbar();
                                throw new IOException("Unexpected code " + response);
                            }
                            mResponseResult = response.body().string();
                            Log.e(TAG, mResponseResult);

                            if (mResponseResult != null) {
                                try {
                                    // auth and msg are both read here, off the UI thread, so a
                                    // reply missing either one goes to the catch below and resets
                                    // the form with the generic toast.
                                    final JSONObject jsonObj = new JSONObject(mResponseResult);
                                    final boolean auth = jsonObj.getBoolean("auth");
                                    final String msg = jsonObj.getString("msg");

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPBEditMasterAccountFrgmt.setVisibility(View.GONE);
                                            mBtnSave.setEnabled(true);
                                            // On success the server's msg is shown and
                                            // onBackPressed leaves the form. Otherwise the msg is
                                            // shown, Save is enabled again, and the user can edit
                                            // and retry.
                                            if (auth) {
                                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                                getActivity().onBackPressed();
                                            } else {
                                                try {
                                                    Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mPBEditMasterAccountFrgmt.setVisibility(View.GONE);
                                                    mBtnSave.setEnabled(true);
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                                    commonClassAAM.writeToFile(getActivity(), TAG, "updateMasterAccountResultData", e);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    commonClassAAM.writeToFile(getActivity(), TAG, "updateMasterAccountResultData", e);
                                    invisibleFormProgressbar();
                                }
                            } else {
                                invisibleFormProgressbar();
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the load call is cancelled; its callbacks' isCanceled checks then skip all UI work
        // for a reply that arrives after destruction.
        super.onDestroy();
        if (getMasterAccountCall != null) {
            getMasterAccountCall.cancel();
        }
    }

    // Reset Components after failed response
    private void invisibleFormProgressbar(){
        // Used on the save path. Besides hiding the progress bar and showing the generic error, it
        // re-enables Save, which validateAndSave disabled. It must run while the fragment is
        // attached, as getActivity() is dereferenced.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBEditMasterAccountFrgmt.setVisibility(View.GONE);
                mBtnSave.setEnabled(true);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Hide Components
    private void hideShowComponents(){
        // Used on the load path, where Save was never disabled, so it only hides the progress bar
        // and shows the generic error toast.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBEditMasterAccountFrgmt.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }
}
