/*
 * Shows one inventory transaction list in a tab. On creation it reads the login token and user
 * name from the mcsbasepreference shared preferences and the cocd, coyr and qlcd codes from the
 * fragment arguments, then sends an asynchronous GET to the trans/inv endpoint. The raw JSON body
 * is kept in mInvTransTabResponseResult, so a later onResume re-renders from that cached string
 * instead of requesting again, while a call cancelled in onStop is sent again on the next
 * onResume. Rendering runs on the UI thread and fills the RecyclerView, the six column headers and
 * the closing balance. It falls back to an error state, or a logout when the server denies
 * authorization.
 */
package com.altelin.mcs.nil.tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import com.altelin.mcs.nil.adapters.InventoryTransactionDetailsAdapter;
import com.altelin.mcs.nil.entities.InventoryTransactionsItems;
import com.altelin.mcs.nil.entities.SixColumnLabel;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance view references, the request codes and the pending OkHttp call. The balance
 * field is static, so one value is shared by every instance.
 */
public class InventoryTransationTab extends Fragment {
    private RecyclerView mTransTabListRecyclerView;
    private RecyclerView.Adapter mTransTabListAdapter;

    /**
     * Raw JSON body of the last successful response, and null until one arrives.
     */
    private String mInvTransTabResponseResult;
    /**
     * Backing list handed to the adapter. It is created in onCreateView, then cleared and refilled
     * on every render so that parsing the same response again does not duplicate rows.
     */
    private ArrayList<InventoryTransactionsItems> mInventoryTransactionsArrayList;

    private TextView mTextInventoryTransactionColumnDate;
    private TextView mTextInventoryTransactionColumnCNo;
    private TextView mTextInventoryTransactionColumnINo;
    private TextView mTextInventoryTransactionColumnBkcd;
    private TextView mTextInventoryTransactionColumnAccd;
    private TextView mTextInventoryTransactionColumnQnty;

    private LinearLayout mLinearTransactionColumn;
    private LinearLayout mLinearFooterLayout;
    private ProgressBar mPBInvTransactionTabProgressbar;
    private TextView mTextNoInventoryTransactionAvailable;

    /**
     * Request inputs. The token and user name come from shared preferences, with "0" when a key is
     * absent. The three codes come from the arguments Bundle and stay null when no arguments were
     * set.
     */
    private String mHeaderToken;
    private String mLogedinUsername;
    private String mCompanyCode;
    private String mCompanyYear;
    private String mQlcdCode;

    /**
     * Pending request, kept so onStop can cancel it and onResume can tell from isCanceled whether
     * to send it again.
     */
    private Call mInvTransactionDetailsRequestCall;
    /**
     * Latest closing balance from a response, stored statically so other code can read it through
     * getmOpBal without a reference to this fragment. It is null until a response containing clbal
     * is rendered.
     */
    private static String mOpBal;
    private MainActivity mainActivity;
    private CommonClassAAM commonClassAAM;
    private String TAG = "InventoryTransationTab";

    public InventoryTransationTab() {
        // Required empty public constructor
    }

    /**
     * Returns the balance last rendered by any instance, or null if none has been.
     */
    public static String getmOpBal() {
        return mOpBal;
    }

    /**
     * Only the render path writes the balance.
     */
    private static void setmOpBal(String mOpBal) {
        InventoryTransationTab.mOpBal = mOpBal;
    }

    /**
     * The request is started here rather than in onCreateView, so it begins as soon as the
     * fragment is created. Its result touches views only later, through runOnUiThread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");
        // The cast succeeds only when the host activity is MainActivity. The render path needs it
        // for the toolbar balance and for logout.
        mainActivity = (MainActivity) getActivity();


        // Account Base Preference for Token
        SharedPreferences account_login_pref = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
        mHeaderToken = account_login_pref.getString("jwttoken", "0");
        mLogedinUsername = account_login_pref.getString("username", "0");

        //Get the Values from Bundle
        if (getArguments() != null) {
            // Getting the value from the Bundle
            mCompanyCode = getArguments().getString("cocd");
            mCompanyYear = getArguments().getString("coyr");
            mQlcdCode = getArguments().getString("qlcd");
        }

        // Clears any cached body so the call below drives the first render.
        mInvTransTabResponseResult = null;
        inventoryTransactionTabData();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");
    }// End of onCreate

    /**
     * Inflates the layout, binds the views and puts the screen in its loading state: progress bar
     * visible, column header and footer hidden until a response is rendered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");
        View view = inflater.inflate(R.layout.tab_inventory_transaction_details, container, false);

        //********************************//
        // Initialize all required view and ViewHolder Variable like TextView, LinearLayout etc.
        //********************************//
        //
        mTextNoInventoryTransactionAvailable = view.findViewById(R.id.tv_no_inventory_transaction_list_data_available);
        mPBInvTransactionTabProgressbar = view.findViewById(R.id.pb_inventory_tran_list_horizontal);
        mPBInvTransactionTabProgressbar.setVisibility(View.VISIBLE);
        // Tints the indeterminate spinner with the accent colour. SRC_IN keeps the drawable's
        // shape and replaces its colour.
        mPBInvTransactionTabProgressbar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);


        mLinearTransactionColumn = view.findViewById(R.id.ll_inventory_transaction_details);
        mLinearFooterLayout = view.findViewById(R.id.ll_footer_inventory_transaction_details);

        mTextInventoryTransactionColumnDate = view.findViewById(R.id.tv_inventory_transaction_column_date);
        mTextInventoryTransactionColumnCNo = view.findViewById(R.id.tv_inventory_transaction_column_cno);
        mTextInventoryTransactionColumnINo = view.findViewById(R.id.tv_inventory_transaction_column_ino);
        mTextInventoryTransactionColumnBkcd = view.findViewById(R.id.tv_inventory_transaction_column_bkcd);
        mTextInventoryTransactionColumnAccd = view.findViewById(R.id.tv_inventory_transaction_column_accd);
        mTextInventoryTransactionColumnQnty = view.findViewById(R.id.tv_inventory_transaction_column_qnty);

        // A fresh empty list for each view creation, which the render path fills.
        mInventoryTransactionsArrayList = new ArrayList<>();

        mTransTabListRecyclerView = view.findViewById(R.id.rv_inventory_transaction_list);
        // Tells RecyclerView that item changes do not alter its own size.
        mTransTabListRecyclerView.setHasFixedSize(true);

        // For Vertical Orientation
        LinearLayoutManager verticalLayoutManager
                = new LinearLayoutManager(getContext());
        mTransTabListRecyclerView.setLayoutManager(verticalLayoutManager);

        componentVisibility();

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");
        return view;
    } // End of onCreateView Method

    /**
     * There are three cases. A cached body is rendered again without a network call. A request
     * cancelled by onStop is sent again. Otherwise, with the request still running or never sent
     * for lack of a connection, nothing starts here and the spinner stays visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "Start");
        mPBInvTransactionTabProgressbar.setVisibility(View.VISIBLE);
        if (mInvTransTabResponseResult != null) {
            inventoryTabTransactionResultData();
        } else if (mInvTransactionDetailsRequestCall != null && mInvTransactionDetailsRequestCall.isCanceled()) {
            inventoryTransactionTabData();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "End");
    } // End of onResume


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "Start");
        // isExecuted becomes true once enqueue has run, so any sent request is cancelled when the
        // fragment stops. That cancellation is what onResume checks before sending the request
        // again.
        if (mInvTransactionDetailsRequestCall != null && mInvTransactionDetailsRequestCall.isExecuted()) { // This check if okHTTP is Running
            mInvTransactionDetailsRequestCall.cancel();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "End");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "Start");
        // Hides the spinner when the view is torn down.
        mPBInvTransactionTabProgressbar.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "End");
    }

    /**
     * Builds the request URL from the server address stored under ip_preference and appends the
     * cocd, coyr, qlcd and username query parameters in that order, each value percent-encoded by
     * HttpUrl. It sends the token as a header and enqueues the call, so the callbacks run off the
     * UI thread. Without a connection only a short toast is shown and no call is created, so
     * mInvTransactionDetailsRequestCall keeps its earlier value.
     */
    private void inventoryTransactionTabData() {

        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryTransactionTabData", "Start");

        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient okHttpClient = new OkHttpClient();

            SharedPreferences account_login_pref = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
            String ipPreference = account_login_pref.getString("ip_preference", "0");

            HttpUrl.Builder urlBuilder
                    = HttpUrl.parse("http://" + ipPreference + "/MCSCAMobile/rest/trans/inv").newBuilder();
            urlBuilder.addQueryParameter("cocd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("qlcd", mQlcdCode);
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            String url = urlBuilder.build().toString();

            //Request
            mInvTransactionDetailsRequestCall = okHttpClient.newCall(new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build());
            mInvTransactionDetailsRequestCall.enqueue(new Callback() {
                @Override
                public void onFailure(final Request request, final IOException e) {
                    // A cancel from onStop also arrives here as a failure. The check keeps that
                    // expected case from showing an error toast.
                    if (!mInvTransactionDetailsRequestCall.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The fragment may have been detached while the request ran. The body is
                    // closed to release the connection, and nothing is shown.
                    if (getActivity() == null) {
                        response.body().close();
                        return;
                    }
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        // The UI error state is posted before throwing, and the body is closed so
                        // the connection is released.
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        // string() reads the whole body on this background thread and closes it.
                        // The result is cached before rendering so onResume can render it again
                        // later.
                        mInvTransTabResponseResult = response.body().string();
                        inventoryTabTransactionResultData();
                    }
                }
            });

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryTransactionTabData", "End");
    }// End of inventoryTransactionTabData

    /**
     * Called both from the network callback thread and from onResume, it posts the parsing and all
     * view changes to the UI thread. The expected JSON has a boolean auth. When auth is true it
     * also has a transaction array, with optional clbal and meta_data.
     */
    private void inventoryTabTransactionResultData() {
        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryTabTransactionResultData", "Start");
        if (mInvTransTabResponseResult != null) {
            //What to do on UI Thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Leaves the loading state before parsing. A JSON error below switches to the
                    // all-hidden error state.
                    mPBInvTransactionTabProgressbar.setVisibility(View.GONE);
                    mLinearTransactionColumn.setVisibility(View.VISIBLE);
                    mLinearFooterLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONObject json = new JSONObject(mInvTransTabResponseResult);
                        // getBoolean throws JSONException when auth is missing or cannot be read
                        // as a boolean, and that exception lands in the outer catch.
                        Boolean auth = Boolean.valueOf(json.getBoolean("auth"));
                        if (auth.equals(true)) {
                            //START - Check Condition available on not and set the opening balance
                            if (json.has("clbal")) {
                                String clbal = json.getString("clbal");
                                // The toolbar balance is shown only while the month ViewPager is
                                // on its first page. The static copy is stored whichever page is
                                // current.
                                if (MonthFragments.getViewPager().getCurrentItem() == 0) {
                                    mainActivity.getmToolbarOpeningBalance().setVisibility(View.VISIBLE);
                                    mainActivity.getmToolbarOpeningBalance().setText(clbal);
                                }
                                setmOpBal(clbal);
                            }
                            //END - Check Condition available on not and set the opening balance

                            String jsonArray = json.getJSONArray("array").toString();
                            Gson gson = new Gson();
                            InventoryTransactionsItems[] inventoryTransactions = gson.fromJson(jsonArray, InventoryTransactionsItems[].class);
                            // The same response is parsed again on every resume
                            mInventoryTransactionsArrayList.clear();
                            mInventoryTransactionsArrayList.addAll(Arrays.asList(inventoryTransactions));

                            if (json.has("meta_data")) {
                                String metaDataArray = json.getJSONArray("meta_data").toString();
                                SixColumnLabel[] metaDataObject = gson.fromJson(metaDataArray, SixColumnLabel[].class);

                                // Each element overwrites all six headers, so with several entries
                                // the last one's labels remain. An empty meta_data array leaves
                                // the headers as inflated.
                                for (SixColumnLabel metaData : metaDataObject) {
                                    // Set the text into the TextView
                                    mTextInventoryTransactionColumnDate.setText(metaData.getLabel1());
                                    mTextInventoryTransactionColumnCNo.setText(metaData.getLabel2());
                                    mTextInventoryTransactionColumnINo.setText(metaData.getLabel3());
                                    mTextInventoryTransactionColumnBkcd.setText(metaData.getLabel4());
                                    mTextInventoryTransactionColumnAccd.setText(metaData.getLabel5());
                                    mTextInventoryTransactionColumnQnty.setText(metaData.getLabel6());
                                }
                            }
                            // An empty array shows the no-data text while the header and footer
                            // stay visible. Otherwise a new layout manager and a new adapter over
                            // the shared list replace any previous ones.
                            if (mInventoryTransactionsArrayList.size() == 0) {
                                mTextNoInventoryTransactionAvailable.setVisibility(View.VISIBLE);
                            } else {
                                // For Vertical Orientation
                                LinearLayoutManager verticalLayoutManager
                                        = new LinearLayoutManager(getContext());
                                mTransTabListRecyclerView.setLayoutManager(verticalLayoutManager);
                                mTransTabListAdapter = new InventoryTransactionDetailsAdapter(getContext(), mInventoryTransactionsArrayList);
                                mTransTabListRecyclerView.setAdapter(mTransTabListAdapter);
                            }
                        } else {
                            // When auth is false the server's msg is shown in a toast. If msg is
                            // missing, the error state is shown instead, and in both cases the
                            // user is logged out through MainActivity. The inner runOnUiThread
                            // runs at once because this code is already on the UI thread.
                            try {
                                Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentsVisibilityGone();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(), TAG, "inventoryTabTransactionResultData", e);
                                e.printStackTrace();
                            }
                            ((MainActivity) getActivity()).logoutMethod();
                        }
                    } catch (JSONException e) {
                        componentsVisibilityGone();
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryTabTransactionResultData", e);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    componentsVisibilityGone();
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryTabTransactionResultData", "End");
    }

    /**
     * Loading state: spinner shown, column header and footer hidden. The no-data text keeps
     * whatever visibility the layout gives it.
     */
    private void componentVisibility() {
        commonClassAAM.writeToFile(getActivity(), TAG, "componentVisibility", "Start");
        mPBInvTransactionTabProgressbar.setVisibility(View.VISIBLE);
        mLinearTransactionColumn.setVisibility(View.GONE);
        mLinearFooterLayout.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(), TAG, "componentVisibility", "End");
    }

    /**
     * Error state: spinner, column header and footer all hidden. Every caller shows its own toast
     * afterwards.
     */
    private void componentsVisibilityGone() {
        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibilityGone", "Start");
        mPBInvTransactionTabProgressbar.setVisibility(View.GONE);
        mLinearTransactionColumn.setVisibility(View.GONE);
        mLinearFooterLayout.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibilityGone", "End");
    }

}
