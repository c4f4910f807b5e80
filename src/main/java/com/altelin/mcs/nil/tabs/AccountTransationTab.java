/*
 * Fetches one account's transaction list from a REST service over HTTP with OkHttp and shows the
 * rows in a RecyclerView, with column headings taken from the reply's metadata. onCreate reads the
 * login token, username and server address from the "mcsbasepreference" file and the account keys
 * from the arguments, then starts the request. A successful body is kept in
 * mTransTabResponseResult so onResume can redraw it without the network. Parsing runs on the UI
 * thread, publishes the closing balance through a static field and the host toolbar, and stores
 * measured header and footer heights in "mcsheightPreference". onStop cancels an executed call,
 * and onResume reissues it only if it was cancelled before any body was kept.
 */
package com.altelin.mcs.nil.tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.adapters.AccountsTransactionDetailsAdapter;
import com.altelin.mcs.nil.entities.AccountsTransactionsItems;
import com.altelin.mcs.nil.entities.FiveColumnLabel;
import com.altelin.mcs.nil.fragments.MonthFragments;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountTransationTab extends Fragment {
    /**
     * Tag passed to every writeToFile call in this class, so each log entry names this tab.
     */
    private String TAG = "AccountTransationTab";
    private RecyclerView.Adapter mAccountsTransactionDetailsAdapter;
    private TextView mTextAccountsTransactionColumnBalance;
    private TextView mTextAccountsTransactionColumnName;
    private TextView mTextAccountsTransactionColumnVNo;
    private String mCompanyCode;
    private String mCompanyYear;
    private String mAccdCode;
    /**
     * Chooses the endpoint: true requests the ".../trans/acc/out" path, false the ".../trans/acc"
     * path.
     */
    private boolean mIsOutstanding;
    private String mHeaderToken;
    private String mLogedinUsername;
    /**
     * Raw body of the last successful reply, or null until one arrives. It is written on OkHttp's
     * callback thread and read by onResume on the main thread.
     */
    private String mTransTabResponseResult;
    /**
     * Boxed flags stay null when the fragment has no arguments bundle, and are handed unchanged to
     * the adapter.
     */
    private Boolean tabValue;
    private Boolean fragmentValue;
    /**
     * Separate preferences file that only receives the measured heading and footer heights.
     */
    private SharedPreferences mcsSP;
    private TextView mTextAccountsTransactionColumnDate;
    private TextView mTextAccountsTransactionColumnType;
    private ProgressBar mPBTransactionTabProgressbar;
    private TextView mTextNoAccountsTransactionAvailable;
    private RecyclerView mAccountsTransactionDetailsRecyclerView;
    private ArrayList<AccountsTransactionsItems> mAccountsTransactionsArrayList;
    /**
     * Latest request. onStop cancels it, while onResume and the failure callback branch on its
     * cancelled state.
     */
    private Call transactionDetailsRequestCall;
    private LinearLayout mLinearFooterLayout;
    private MainActivity mainActivity;
    private int mColumnLayoutHeight,mFooterLayoutHeight;
    private LinearLayout mLinearTransactionColumn;


    /**
     * Static, so it is shared by every instance: it holds the closing balance from whichever
     * instance last parsed a reply with "clbal", and stays null until then.
     */
    private static String mOpBal;
    private CommonClassAAM commonClassAAM;

    public AccountTransationTab() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because every later step, including the fetch started below, logs through
        // it.
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = ((MainActivity) getActivity());
        mcsSP = getActivity().getApplicationContext().getSharedPreferences("mcsheightPreference", Context.MODE_PRIVATE);
        // When no token or username is stored, the literal "0" is used and the request is still
        // sent with it.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");
        if (getArguments() != null) {
            tabValue = getArguments().getBoolean("TabValue");
            fragmentValue = getArguments().getBoolean("FragmentValue");
            mCompanyCode = getArguments().getString("comcd");
            mCompanyYear = getArguments().getString("coyr");
            mAccdCode = getArguments().getString("accd");
            mIsOutstanding = getArguments().getBoolean("is_outstanding");
        }

        // Clears any kept body before starting the fetch, so onResume redraws only a reply to this
        // request.
        mTransTabResponseResult = null;
        accountsTransactionTabData();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.tab_accounts_transaction_details, container, false);
        mTextNoAccountsTransactionAvailable = v.findViewById(R.id.tv_no_accounts_transaction_available);
        mPBTransactionTabProgressbar = v.findViewById(R.id.pb_transaction_tab);
        mPBTransactionTabProgressbar.setVisibility(View.VISIBLE);
        // SRC_IN tints only the spinner's drawn pixels with the accent colour, leaving its
        // transparent areas untouched.
        mPBTransactionTabProgressbar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        mLinearTransactionColumn = v.findViewById(R.id.ll_transaction_tab_column_layout);
        mLinearFooterLayout = v.findViewById(R.id.ll_tab_account_footer_transaction_layout);

        mTextAccountsTransactionColumnDate = v.findViewById(R.id.tv_accounts_transaction_column_date);
        mTextAccountsTransactionColumnVNo = v.findViewById(R.id.tv_accounts_transaction_column_v_no);
        mTextAccountsTransactionColumnName = v.findViewById(R.id.tv_accounts_transaction_column_name);
        mTextAccountsTransactionColumnBalance = v.findViewById(R.id.tv_accounts_transaction_column_balance);
        mTextAccountsTransactionColumnType = v.findViewById(R.id.tv_accounts_transaction_column_type);

        // A fresh list is made with each view; parsing clears and refills it rather than replacing
        // it.
        mAccountsTransactionsArrayList = new ArrayList<>();
        mAccountsTransactionDetailsRecyclerView = v.findViewById(R.id.rv_transaction_details);
        // Tells the RecyclerView that its own size does not change with adapter content, so item
        // changes need no relayout of the parent.
        mAccountsTransactionDetailsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mAccountsTransactionDetailsRecyclerView.setLayoutManager(mLayoutManager);

        // Starts in the loading state: spinner shown, headings and footer hidden until a reply is
        // parsed.
        componentVisibility();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "Start");
        // The spinner is shown on every resume and hidden only by parsing or an error path. If
        // neither branch below runs, for example while a request is still in flight, it stays
        // until the callback arrives.
        mPBTransactionTabProgressbar.setVisibility(View.VISIBLE);
        // Three cases. A kept body is redrawn with no network call. A call cancelled by onStop
        // before any body arrived is reissued. Otherwise nothing is fetched, which includes the
        // offline case where no call was ever made.
        if (mTransTabResponseResult != null) {
            accountsTabTransactionResultData();
        } else if (transactionDetailsRequestCall != null && transactionDetailsRequestCall.isCanceled()) {
            accountsTransactionTabData();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "End");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "Start");
        // isExecuted is true once the call was enqueued. After the cancel, the failure callback
        // sees isCanceled and stays silent, and onResume uses the same state to decide to refetch.
        if (transactionDetailsRequestCall != null && transactionDetailsRequestCall.isExecuted()) {
            transactionDetailsRequestCall.cancel();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "End");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "Start");
        // Hides the spinner when the view is torn down; the kept body survives for the next
        // onCreateView and onResume.
        mPBTransactionTabProgressbar.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "End");
    }

    /**
     * Lets other classes read the last closing balance without an instance. With several tabs
     * alive, the most recently parsed reply wins.
     */
    public static String getmOpBal() {
        return mOpBal;
    }

    private void setmOpBal(String mOpBal) {
        AccountTransationTab.mOpBal = mOpBal;
    }

    /**
     * Loading state: spinner visible, headings and footer hidden.
     */
    private void componentVisibility() {
        commonClassAAM.writeToFile(getActivity(), TAG, "componentVisibility", "Start");
        mPBTransactionTabProgressbar.setVisibility(View.VISIBLE);
        mLinearTransactionColumn.setVisibility(View.GONE);
        mLinearFooterLayout.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(), TAG, "componentVisibility", "End");
    }

    /**
     * Error state: hides the spinner, headings and footer, but leaves the RecyclerView and the
     * no-data text as they are.
     */
    private void componentVisibilityGone() {
        commonClassAAM.writeToFile(getActivity(), TAG, "componentVisibilityGone", "Start");
        mPBTransactionTabProgressbar.setVisibility(View.GONE);
        mLinearTransactionColumn.setVisibility(View.GONE);
        mLinearFooterLayout.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(), TAG, "componentVisibilityGone", "End");
    }


    private void accountsTransactionTabData() {
        commonClassAAM.writeToFile(getActivity(), TAG, "accountsTransactionTabData", "Start");
        // When offline, only a toast is shown and no call is created. The spinner stays visible,
        // and because the call stays null, onResume will not retry.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder;
            if (mIsOutstanding){
                urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/trans/acc/out").newBuilder();
            }else{
                urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/trans/acc").newBuilder();
            }
            // The builder URL-encodes each value and appends them in this order: comcd, coyr,
            // accd, username.
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("accd", mAccdCode);
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();
            transactionDetailsRequestCall = client.newCall(request);
            // enqueue runs the callbacks on an OkHttp worker thread, which is why every view
            // change below goes through runOnUiThread.
            transactionDetailsRequestCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A cancel from onStop is also reported through onFailure. Checking isCanceled
                    // keeps that case from switching to the error state and showing a toast.
                    if (!transactionDetailsRequestCall.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentVisibilityGone();
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A non-2xx status switches to the error state. The body is closed to release
                    // the connection before the IOException is thrown.
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentVisibilityGone();
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        // The body is read on the worker thread and stored before parsing, so
                        // onResume can replay it later.
                        mTransTabResponseResult = response.body().string();
                        accountsTabTransactionResultData();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "accountsTransactionTabData", "End");
    }

    /**
     * Parses the kept body and updates the views. All view work is posted to the UI thread because
     * this runs both from the network callback and from onResume.
     */
    private void accountsTabTransactionResultData() {
        commonClassAAM.writeToFile(getActivity(), TAG, "accountsTabTransactionResultData", "Start");
        if (mTransTabResponseResult != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Headings and footer are shown before parsing. If any JSONException follows,
                    // the outer catch hides them again through componentVisibilityGone.
                    mPBTransactionTabProgressbar.setVisibility(View.GONE);
                    mLinearTransactionColumn.setVisibility(View.VISIBLE);
                    mLinearFooterLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONObject mJsonObject = new JSONObject(mTransTabResponseResult);
                        // getBoolean throws when "auth" is missing or not boolean-like, which
                        // sends control to the outer catch. org.json also accepts the string
                        // "true" here.
                        Boolean mIsUserAuthorized = mJsonObject.getBoolean("auth");
                        if (mIsUserAuthorized.equals(true)) {
                            // "clbal" is optional. When it is present, the static balance is
                            // always updated, but the toolbar only when the pager shows its first
                            // page.
                            if (mJsonObject.has("clbal")) {
                                String mClosingBalance = mJsonObject.getString("clbal");
                                Log.e("TTab CLBal :", mClosingBalance + "");
                                if (MonthFragments.getViewPager().getCurrentItem() == 0) {
                                    mainActivity.getmToolbarOpeningBalance().setVisibility(View.VISIBLE);
                                    mainActivity.getmToolbarOpeningBalance().setText(mClosingBalance);
                                }
                                setmOpBal(mClosingBalance);
                            }
                            // "array" is required; without it getJSONArray throws and the error
                            // state is shown.
                            JSONArray mJSONArray = mJsonObject.getJSONArray("array");
                            String mTransactionResponse1 = mJSONArray.toString();
                            Gson mGson = new Gson();
                            // Gson maps each JSON element to one item, so an empty array yields a
                            // zero-length result and the no-data text below.
                            AccountsTransactionsItems[] mAccountsTransactionsItems = mGson.fromJson(mTransactionResponse1, AccountsTransactionsItems[].class);
                            // onResume shows the same answer again when it came before the resume.
                            mAccountsTransactionsArrayList.clear();
                            mAccountsTransactionsArrayList.addAll(Arrays.asList(mAccountsTransactionsItems));


                            // Each metadata element overwrites all five headings, so with several
                            // entries the last one wins. An empty or absent array leaves the
                            // layout's own heading texts.
                            if (mJsonObject.has("meta_data")) {
                                JSONArray metaDataArray = mJsonObject.getJSONArray("meta_data");
                                String mFiveColumnTextViewResponse = metaDataArray.toString();
                                Gson metaDataGson = new Gson();
                                FiveColumnLabel[] mFiveColumnLabel = metaDataGson.fromJson(mFiveColumnTextViewResponse, FiveColumnLabel[].class);
                                for (FiveColumnLabel mColumnLabel : mFiveColumnLabel) {
                                    mTextAccountsTransactionColumnDate.setText(mColumnLabel.getLabel1());
                                    mTextAccountsTransactionColumnVNo.setText(mColumnLabel.getLabel2());
                                    mTextAccountsTransactionColumnName.setText(mColumnLabel.getLabel3());
                                    mTextAccountsTransactionColumnBalance.setText(mColumnLabel.getLabel4());
                                    mTextAccountsTransactionColumnType.setText(mColumnLabel.getLabel5());
                                }
                            }


                            if (mAccountsTransactionsArrayList.size() == 0) {
                                mTextNoAccountsTransactionAvailable.setVisibility(View.VISIBLE);
                            } else {
                                // A new layout manager and adapter are bound on every parse, so a
                                // redraw after onResume shows the refilled list.
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                                mAccountsTransactionDetailsRecyclerView.setLayoutManager(mLayoutManager);
                                mAccountsTransactionDetailsAdapter = new AccountsTransactionDetailsAdapter(getContext(), mAccountsTransactionsArrayList,tabValue,fragmentValue,false,mAccdCode);
                                mAccountsTransactionDetailsRecyclerView.setAdapter(mAccountsTransactionDetailsAdapter);
                            }
                            // post defers the read until after the next layout pass; read
                            // synchronously here, the just-shown layout would still report a
                            // height of 0. The result is saved under "tabColumnLayoutHeight".
                            mLinearTransactionColumn.post(new Runnable() {
                                @Override
                                public void run() {
                                    mColumnLayoutHeight = mLinearTransactionColumn.getHeight();
                                    SharedPreferences.Editor mcsSPEditor = mcsSP.edit();
                                    mcsSPEditor.putInt("tabColumnLayoutHeight",mColumnLayoutHeight);
                                    mcsSPEditor.apply();
                                }
                            });
                            // Same deferred measurement for the footer, saved under
                            // "tabFooterLayoutHeight".
                            mLinearFooterLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    mFooterLayoutHeight = mLinearFooterLayout.getHeight();
                                    SharedPreferences.Editor mcsSPEditor = mcsSP.edit();
                                    mcsSPEditor.putInt("tabFooterLayoutHeight",mFooterLayoutHeight);
                                    mcsSPEditor.apply();
                                }
                            });
                        } else {
                            // Unauthorized reply: the server's "msg" is toasted, or the generic
                            // error is shown if "msg" is missing. In both cases the activity's
                            // logoutMethod is called afterwards.
                            try {
                                String mMessageJSON = mJsonObject.getString("msg");
                                Toast.makeText(getActivity(), mMessageJSON, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                // This already runs on the UI thread, so runOnUiThread executes
                                // the Runnable at once.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentVisibilityGone();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(), TAG, "accountsTabTransactionResultData", e);
                                e.printStackTrace();
                            }
                            ((MainActivity) getActivity()).logoutMethod();
                        }
                    } catch (JSONException e) {
                        // Catches malformed JSON and a missing "auth" or "array", reverting to the
                        // error state.
                        componentVisibilityGone();
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        commonClassAAM.writeToFile(getActivity(), TAG, "accountsTabTransactionResultData", e);
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // With no kept body there is nothing to parse, so the error state and toast are shown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    componentVisibilityGone();
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
        // When called from the network thread, this end entry is written before the posted
        // Runnable has updated the views.
        commonClassAAM.writeToFile(getActivity(), TAG, "accountsTabTransactionResultData", "End");
    }
}
