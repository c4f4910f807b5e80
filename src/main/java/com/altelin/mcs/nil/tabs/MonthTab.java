/*
 * Shows a month-by-month summary for one account or one inventory item, fetched from a REST
 * server, as a RecyclerView list with column headers, a clickable totals row and a footer of
 * overall balances. onCreate reads shared preferences and fragment arguments, decides between
 * account and inventory mode, and starts an asynchronous OkHttp request before any view exists.
 * The callback caches the raw JSON body in mMonthTabResponceResult and hands it to
 * accountResultData or inventoryResultData, which post their view work to the UI thread. onStop
 * cancels the running call, and onResume either re-renders the cached JSON or, when that call was
 * cancelled, requests again. Tapping a totals-row cell passes the parsed totals rows and the
 * per-row opening-balance map to the host activity, MainActivity or SearchedListActivity depending
 * on the mode.
 */
package com.altelin.mcs.nil.tabs;

import android.content.Context;
import android.graphics.Color;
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
import com.altelin.mcs.nil.activities.SearchedListActivity;
import com.altelin.mcs.nil.adapters.AccountMonthTabAdapter;
import com.altelin.mcs.nil.adapters.InventoryMonthTabAdapter;
import com.altelin.mcs.nil.entities.AccountMonthFooterBalance;
import com.altelin.mcs.nil.entities.AccountMonthsItems;
import com.altelin.mcs.nil.entities.FourColumnLabel;
import com.altelin.mcs.nil.entities.InventoryMonthFooterBalance;
import com.altelin.mcs.nil.entities.InventoryMonthItems;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** MONTH TAB
 *  USE TO DISPLAY MONTH TAB FOR ALL ACCOUNT BOOK LIST , ALL INVENTORY BOOK LIST AND SEARCHED ACCOUNT , INVENTORY BOOK LIST */
public class MonthTab extends Fragment implements View.OnClickListener {

    /**
     * True when the fragment argument "monthAccountSearch" is set, which makes the host a
     * SearchedListActivity showing an account. It stays false when there are no arguments. It is a
     * boxed Boolean, so every check guards against null before calling equals(true).
     */
    private Boolean monthAccountSearch = false;

    /**
     * Inventory counterpart of monthAccountSearch, read from the "monthInventorySearch" argument.
     * It selects the inventory branches only when the preference flag matches neither book-list
     * flag.
     */
    private Boolean monthInventorySearch = false;

    /**
     * Rows parsed from the response's "array_total" array, kept so the account totals-row click
     * can pass them to the host activity. Null until the first successful account parse.
     */
    private ArrayList<AccountMonthsItems> accountMonthList;

    /**
     * Inventory counterpart of accountMonthList, filled from "array_total" by inventoryResultData
     * and handed over by invnetoryTotalViewPager.
     */
    private ArrayList<InventoryMonthItems> inventoryMonthList;

    /**
     * Read from the "username" entry of the "mcsbasepreference" preferences, with "0" when absent,
     * and sent as the "username" query parameter on both month requests.
     */
    private String mLogedinUsername;

    /**
     * The column headers are filled from the "meta_data" array. The four clickable totals-row
     * cells come from "array_total", and the three footer balances from "total_data". The last
     * view is the message shown when the month list is empty.
     */
    private TextView mTextFooterTotalMonth, mTextFooterTotalDebit, mTextFooterTotalCredit, mTextFooterTotalBalance, mTextMonthFooterDebitBalance,
            mTextMonthFooterCreditBalance, mTextMonthFooterBalance, mTextMonthColumnName, mTextMonthColumnDebit, mTextMonthColumnCredit,
            mTextMonthColumnBalance, mTextNoMonthListTabDataAvailable;

    /**
     * mMonthTabResponceResult holds the raw body of the last successful response and is set to
     * null in onCreate; a non-null value lets onResume re-render without a new request. The codes
     * come from fragment arguments and become query parameters, and mHeaderToken is sent as the
     * "token" request header.
     */
    private String mMonthTabResponceResult, mCompanyCode, mCompanyYear, mAccdCode, mGroupCode, mHeaderToken;

    /**
     * Containers whose visibility follows the loading, content and error states. The footer total
     * array layout is hidden only when the month list comes back empty.
     */
    private LinearLayout mLLMonthList, mLLFooterMonthLayout, mLLMonthtabFooterTotalArray;

    /**
     * Logger created in onCreate. Most methods write Start and End entries through it, and parse
     * failures are logged with their exception.
     */
    private CommonClassAAM commonClassAAM;

    /**
     * Assigned only in the two search modes, by casting the host activity. It serves the search
     * toolbar, the search transaction screens and logout.
     */
    private SearchedListActivity searchedListActivity;

    /**
     * Assigned in onCreate when arguments exist and neither search flag is true, and again just
     * before logout in that mode. It serves the toolbar opening balance, the transaction screens
     * and logout.
     */
    private MainActivity mainActivity;

    /**
     * The request in flight or last sent. Each callback checks isCanceled before touching the UI,
     * onStop cancels it, and onResume uses its cancelled state to decide whether to request again.
     */
    private Call monthListCall;

    /**
     * Rebuilt on every successful parse that has rows. It is never set when the list is empty.
     */
    private RecyclerView.Adapter monthListAdapter;

    private ProgressBar mMonthTabProgressbar;

    private RecyclerView monthListRecyclerView;

    /**
     * From the "is_outstanding" argument. In account mode it switches the request to the
     * ".../month/acc/out" path and is passed on to the adapter and to MainActivity. The inventory
     * request does not use it.
     */
    private boolean mIsOutstanding;

    /**
     * Maps each list row index to that row's opening balance as a string. Row 0 gets the "opbal"
     * of the last "total_data" entry, and each later row gets the balance of the row before it. It
     * is rebuilt from scratch on each parse.
     */
    private HashMap<Integer, String> mOpBalHasMap;

    /**
     * Tag attached to every log entry this fragment writes.
     */
    private String TAG = "MonthTab";

    /**
     * Read from the "bookListFlag" entry of "mcsTabPreference", default 0, and compared with the
     * accountsBookListFlag and inventoryBookListFlag resource integers. It is checked before the
     * search flags, so a matching preference decides the mode even when a search flag is set.
     * Comparing this Integer with == unboxes it against the int resource value.
     */
    private Integer mVisibleMonthTab;

    /**
     * Static, so one value is shared by every MonthTab instance. Only main-activity mode writes
     * it, with the opening balance of the last parsed footer entry, and getmOpBal reads it.
     */
    private static String mOpBal;


    /**
     * Reads preferences and arguments before starting the request, because monthTabDataList needs
     * both the mode flags and the codes that become query parameters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");

        // Read through the application context. This value picks the account or inventory branch
        // first in every dispatch in this class.
        mVisibleMonthTab = getActivity().getApplicationContext().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE).getInt("bookListFragment", 0);

        // The token and username both default to the string "0" when the preference is missing,
        // and they are sent unchanged.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");

        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");

        // Without arguments the search flags stay false, every code stays null and neither
        // host-activity field is assigned here.
        if(getArguments() != null) {
            monthAccountSearch = getArguments().getBoolean("monthAccountSearch");
            monthInventorySearch = getArguments().getBoolean("monthInventorySearch");

            mCompanyCode = getArguments().getString("comcd");
            mCompanyYear = getArguments().getString("coyr");
            mGroupCode = getArguments().getString("groupCode");
            mAccdCode = getArguments().getString("accdCode");
            String acName = getArguments().getString("acname");

            mIsOutstanding = getArguments().getBoolean("is_outstanding");

            // In both search modes the search toolbar subtitle shows the name followed by the code
            // in brackets. For example, a name "Cash" with code "101" becomes "Cash [101]".
            if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                searchedListActivity = (SearchedListActivity) getActivity();
                searchedListActivity.getmToolbarSearchSubTitle().setText(acName + " [" + mAccdCode + "]");
            } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                searchedListActivity = (SearchedListActivity) getActivity();
                searchedListActivity.getmToolbarSearchSubTitle().setText(acName + " [" + mAccdCode + "]");
            } else {
                // Reached only when neither search flag is true. The cast requires the host to be
                // a MainActivity.
                mainActivity = (MainActivity) getActivity();
            }
        }

        // Null marks that no response has arrived yet, so onResume waits for the request instead
        // of rendering.
        mMonthTabResponceResult = null;

        // The request starts before onCreateView. Its result reaches the views only through
        // runOnUiThread, and onResume renders the cached body again whenever the fragment resumes
        // after it arrived.
        monthTabDataList();

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");
    }

    /** Asks for this tab's month list: the account's or the item's. */
    private void monthTabDataList() {
        // The dispatch order is: the accounts preference flag, then the inventory preference flag,
        // then the account search flag, then the inventory search flag. If none matches, no
        // request is sent.
        if(mVisibleMonthTab == getResources().getInteger(R.integer.accountsBookListFlag)) {
            accountMonthTabDataList();
        } else if(mVisibleMonthTab == getResources().getInteger(R.integer.inventoryBookListFlag)) {
            inventoryMonthTabDataList();
        } else if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
            accountMonthTabDataList();
        } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
            inventoryMonthTabDataList();
        }
    }

    /**
     * Finds every view, gives the list a vertical LinearLayoutManager and puts the screen in its
     * loading state. Data arrives later from the request started in onCreate.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");

        View view = inflater.inflate(R.layout.tab_month, container, false);

        mTextNoMonthListTabDataAvailable = view.findViewById(R.id.tv_no_month_list_data_available);

        mMonthTabProgressbar = view.findViewById(R.id.pb_month_tab);
        mMonthTabProgressbar.setVisibility(View.VISIBLE);
        // Tints the indeterminate spinner with colorAccent using SRC_IN, so the drawable keeps its
        // shape but takes the accent color.
        mMonthTabProgressbar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        mLLMonthList = view.findViewById(R.id.ll_month_list);
        mLLFooterMonthLayout = view.findViewById(R.id.ll_footer_month_Layout);
        mLLMonthtabFooterTotalArray = view.findViewById(R.id.ll_monthtab_footer_total_array);

        mTextMonthColumnName = view.findViewById(R.id.tv_month_column_name);
        mTextMonthColumnDebit = view.findViewById(R.id.tv_month_column_debit);
        mTextMonthColumnCredit = view.findViewById(R.id.tv_month_column_credit);
        mTextMonthColumnBalance = view.findViewById(R.id.tv_month_column_balance);

        monthListRecyclerView = view.findViewById(R.id.rv_month_list);
        // Declares that adapter changes never change the RecyclerView's own size, so it can skip
        // measuring itself again when rows change.
        monthListRecyclerView.setHasFixedSize(true);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getContext());
        monthListRecyclerView.setLayoutManager(verticalLayoutManager);

        // This call must come after the progress bar, the list and both layouts are looked up,
        // because it sets their visibility. The footer cells found below are not touched by it.
        componentsVisibility();

        mTextFooterTotalMonth = view.findViewById(R.id.tv_total_month_name);
        // The four totals-row cells share this fragment as their listener, and onClick tells them
        // apart by view id.
        mTextFooterTotalMonth.setOnClickListener(this);

        mTextFooterTotalDebit = view.findViewById(R.id.tv_total_month_footer_debit_balance);
        mTextFooterTotalDebit.setOnClickListener(this);

        mTextFooterTotalCredit = view.findViewById(R.id.tv_total_month_footer_credit_balance);
        mTextFooterTotalCredit.setOnClickListener(this);

        mTextFooterTotalBalance = view.findViewById(R.id.tv_total_month_footer_balance);
        mTextFooterTotalBalance.setOnClickListener(this);

        mTextMonthFooterDebitBalance = view.findViewById(R.id.tv_month_footer_debit_balance);
        mTextMonthFooterCreditBalance = view.findViewById(R.id.tv_month_footer_credit_balance);
        mTextMonthFooterBalance = view.findViewById(R.id.tv_month_footer_balance);

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");

        return view;
    }

    /**
     * Shows the progress bar, then re-renders the cached body in the same mode order as
     * monthTabDataList. Without a cached body, a new request is sent only when the previous call
     * was cancelled, which is the state onStop leaves behind. A call still running, or no call at
     * all, is left alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "Start");
        mMonthTabProgressbar.setVisibility(View.VISIBLE);

        // The cached path parses the whole body again and rebuilds the adapter and the
        // opening-balance map, so returning to the tab shows the data without a network round
        // trip.
        if(mMonthTabResponceResult != null) {
            if(mVisibleMonthTab == getResources().getInteger(R.integer.accountsBookListFlag)) {
                accountResultData();
            } else if(mVisibleMonthTab == getResources().getInteger(R.integer.inventoryBookListFlag)) {
                inventoryResultData();
            } else if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                accountResultData();
            } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                inventoryResultData();
            }
        } else if(monthListCall != null && monthListCall.isCanceled()) {
            monthTabDataList();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "End");
    }

    /**
     * Maps the tapped totals-row cell to a tab title and opens the matching transaction view.
     * Account mode uses "Debit", "Credit", "Balance Rs." and "Month"; inventory mode uses
     * "Receipt", "Issue", "Balance" and "Month". For example, tapping the credit cell in inventory
     * mode passes "Issue". Ids outside these four do nothing.
     */
    @Override
    public void onClick(View view) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onClick", "Start");

        switch (view.getId()) {
            case R.id.tv_total_month_footer_debit_balance:
                if(mVisibleMonthTab == getResources().getInteger(R.integer.accountsBookListFlag)) {
                    accountTotalViewPager("Debit");
                } else if(mVisibleMonthTab == getResources().getInteger(R.integer.inventoryBookListFlag)) {
                    invnetoryTotalViewPager("Receipt");
                } else if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                    accountTotalViewPager("Debit");
                } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                    invnetoryTotalViewPager("Receipt");
                }

                break;
            case R.id.tv_total_month_footer_credit_balance:
                if(mVisibleMonthTab == getResources().getInteger(R.integer.accountsBookListFlag)) {
                    accountTotalViewPager("Credit");
                } else if(mVisibleMonthTab == getResources().getInteger(R.integer.inventoryBookListFlag)) {
                    invnetoryTotalViewPager("Issue");
                } else if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                    accountTotalViewPager("Credit");
                } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                    invnetoryTotalViewPager("Issue");
                }

                break;
            case R.id.tv_total_month_footer_balance:
                if(mVisibleMonthTab == getResources().getInteger(R.integer.accountsBookListFlag)) {
                    accountTotalViewPager("Balance Rs.");
                } else if(mVisibleMonthTab == getResources().getInteger(R.integer.inventoryBookListFlag)) {
                    invnetoryTotalViewPager("Balance");
                } else if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                    accountTotalViewPager("Balance Rs.");
                } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                    invnetoryTotalViewPager("Balance");
                }

                break;
            case R.id.tv_total_month_name:
                if(mVisibleMonthTab == getResources().getInteger(R.integer.accountsBookListFlag)) {
                    accountTotalViewPager("Month");
                } else if(mVisibleMonthTab == getResources().getInteger(R.integer.inventoryBookListFlag)) {
                    invnetoryTotalViewPager("Month");
                } else if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                    accountTotalViewPager("Month");
                } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                    invnetoryTotalViewPager("Month");
                }

                break;
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onClick", "End");
    }

    /**
     * USE TO MOVE ON TRANSACTION TAB OF CLICKED ACCOUNT BOOK MONTH TAB*/
    private void accountTotalViewPager(String tabTitle) {
        // There are only two destinations. MainActivity is used when the preference flag is the
        // accounts flag, and SearchedListActivity when the account search flag is set; in any
        // other case nothing opens. Both receive the "array_total" rows, the opening-balance map
        // and the literal 0, and only MainActivity also receives the outstanding flag.
        commonClassAAM.writeToFile(getActivity(), TAG, "accountTotalViewPager", "Start");

        if(mVisibleMonthTab == getResources().getInteger(R.integer.accountsBookListFlag)) {
            mainActivity.accountsTransactionDetailsData(getActivity().getResources().getInteger(R.integer.tab),
                    getActivity().getResources().getInteger(R.integer.accountsTransactionDetailsFragmentFlag), tabTitle,
                    mAccdCode,mGroupCode, accountMonthList, mOpBalHasMap, 0, mIsOutstanding);
        } else if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
            searchedListActivity.accountTransationDetailsData(getActivity().getResources().getInteger(R.integer.searchAccountsTransactionFragmentFlag),
                    tabTitle, mAccdCode, mGroupCode, accountMonthList, 0, mOpBalHasMap);
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "accountTotalViewPager", "End");
    }

    /**
     * USE TO MOVE ON TRANSACTION TAB OF CLICKED INVENTORY MONTH TAB*/
    private void invnetoryTotalViewPager(String tabTitle) {
        // Follows the same pattern for inventory: MainActivity when the preference flag is the
        // inventory flag, SearchedListActivity when the inventory search flag is set. Here the
        // item code is passed before the tab title, the reverse of the account calls.
        commonClassAAM.writeToFile(getActivity(), TAG, "invnetoryTotalViewPager", "Start");

        if(mVisibleMonthTab == getResources().getInteger(R.integer.inventoryBookListFlag)) {
            mainActivity.inventoryTransactionDetailsData(getActivity().getResources().getInteger(R.integer.tab),
                    getActivity().getResources().getInteger(R.integer.inventoryTransactionDetailsFragmentFlag), mAccdCode,
                    tabTitle, inventoryMonthList, 0, mOpBalHasMap);
        } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
            searchedListActivity.inventoryTransactionDetailData(getActivity().getResources().getInteger(R.integer.searchInventoryTransactionFragmentFlag),
                    mAccdCode, tabTitle, inventoryMonthList, 0, mOpBalHasMap);
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "invnetoryTotalViewPager", "End");
    }

    /**
     * After a cancel, both callbacks drop their result and close the response body. The call stays
     * in the cancelled state that onResume checks before requesting again. A response already
     * cached is not affected, and onResume renders that instead.
     */
    @Override
    public void onStop() {
        super.onStop();
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "Start");

        if(monthListCall != null && monthListCall.isExecuted()) {
            monthListCall.cancel();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "End");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "Start");
        // Hides the spinner as the fragment's view is torn down.
        mMonthTabProgressbar.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "End");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns the opening balance stored by the last main-mode parse, or null before any such
     * parse. Search-mode parses never change it.
     */
    public static String getmOpBal() {
        return mOpBal;
    }

    /**
     * Private writer for the shared static value. It is called once per "total_data" entry, so the
     * last entry wins.
     */
    private void setmOpBal(String mOpBal) {
        MonthTab.mOpBal = mOpBal;
    }

    /**
     * USE TO FETCH MONTH TAB DATA LIST FOR ACCOUNT BOOK LIST IN ALL MONTH TAB, SEARCHED LIST MONTH TAB AND OUTSTANDING MONTH TAB*/
    private void accountMonthTabDataList() {
        commonClassAAM.writeToFile(getActivity(), TAG, "accountMonthTabDataList", "Start");

        // Without a connection only a toast is shown and no call is made, so monthListCall keeps
        // its previous value.
        if(DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder urlBuilder;

            if(mIsOutstanding) {
                urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference",
                        Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/month/acc/out").newBuilder();
            } else {
                urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference",
                        Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/month/acc").newBuilder();
            }

            // These parameter names differ from the inventory request: this one sends "comcd",
            // "accd" and "grpcd". The builder percent-encodes each value.
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("accd", mAccdCode);
            urlBuilder.addQueryParameter("grpcd", mGroupCode);
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();
            // The call is kept in the field so onStop can cancel it and both callbacks can check
            // its state.
            monthListCall = client.newCall(request);
            // enqueue runs the request on an OkHttp worker thread and calls back there. That is
            // why every view change below is posted with runOnUiThread.
            monthListCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    // A cancelled call also reports through onFailure. This check keeps that from
                    // showing an error toast after onStop.
                    if (!monthListCall.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!monthListCall.isCanceled()) {

                        // A non-2xx status hides the content, shows the generic error, closes the
                        // body and throws an IOException. That ends this callback without caching
                        // anything, so onResume will not re-render it.
                        if (!response.isSuccessful()) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    componentsVisibilityGone();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });

                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        // string() reads the whole body and closes it. The text is cached before
                        // parsing so that onResume can render it again later.
                        mMonthTabResponceResult = response.body().string();

                        // Parsing starts on this worker thread; only the view updates inside it
                        // are posted to the UI thread.
                        accountResultData();
                    } else {
                        // A response arriving after cancel is closed without being read.
                        response.body().close();
                    }
                }
            });

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "accountMonthTabDataList", "End");
    }

    /**
     * USE TO MANAGE ALL DATA COMPONENTS CORRESPONDING TO RESPONCE RECEIVED FROM SERVER*/
    private void accountResultData() {
        commonClassAAM.writeToFile(getActivity(), TAG, "accountResultData", "Start");

        // Called from the network callback on a worker thread, or from onResume on the UI thread.
        // A null cache goes straight to the generic error state.
        if(mMonthTabResponceResult != null) {
            JSONObject jsonObj;
            try {
                // The body is parsed and "auth" is read on the calling thread. A malformed body,
                // or a missing or non-boolean "auth", lands in the outer catch.
                jsonObj = new JSONObject(mMonthTabResponceResult);

                final Boolean auth = jsonObj.getBoolean("auth");

                // Everything that touches views, including the Gson mapping, runs in this one
                // Runnable. When called from onResume it runs at once, because that is already the
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Switches from the loading state to the content state before the auth
                        // check, so the containers are shown even when auth turns out false.
                        mMonthTabProgressbar.setVisibility(View.GONE);
                        monthListRecyclerView.setVisibility(View.VISIBLE);
                        mLLMonthList.setVisibility(View.VISIBLE);
                        mLLFooterMonthLayout.setVisibility(View.VISIBLE);

                        // With auth true, all four arrays must be present. getJSONArray throws
                        // JSONException for a missing key, and the catch below turns that into the
                        // error state.
                        if (auth.equals(true)) {
                            try {
                                JSONArray listArray = jsonObj.getJSONArray("array");
                                JSONArray totalArray = jsonObj.getJSONArray("total_data");
                                JSONArray finalTotalArray = jsonObj.getJSONArray("array_total");
                                JSONArray metadataArray = jsonObj.getJSONArray("meta_data");

                                String listString = null;

                                if (listArray != null) {
                                    listString = listArray.toString();
                                }

                                Gson gson = new Gson();
                                // Gson maps each JSON object in "array" to an AccountMonthsItems
                                // by field name. The result is copied into an ArrayList that feeds
                                // both the list rows and the opening-balance map.
                                AccountMonthsItems[] monthsList = gson.fromJson(listString, AccountMonthsItems[].class);

                                ArrayList<AccountMonthsItems> monthsLists = new ArrayList<>(Arrays.asList(monthsList));

                                String totalDataString = null;

                                if(totalArray != null) {
                                    totalDataString = totalArray.toString();
                                }

                                AccountMonthFooterBalance[] monthFooterBalances = gson.fromJson(totalDataString, AccountMonthFooterBalance[].class);

                                String finalTotalArrayString = null;

                                if(finalTotalArray != null) {
                                    finalTotalArrayString = finalTotalArray.toString();
                                }

                                // "array_total" has the same shape as a month row and feeds the
                                // totals row. It is also kept in accountMonthList for the click
                                // handlers.
                                AccountMonthsItems[] footerBalanceList = gson.fromJson(finalTotalArrayString, AccountMonthsItems[].class);

                                accountMonthList = new ArrayList<>(Arrays.asList(footerBalanceList));

                                String metaDataString = null;

                                if(metadataArray != null) {
                                    metaDataString = metadataArray.toString();
                                }

                                FourColumnLabel[] columnLabels = gson.fromJson(metaDataString, FourColumnLabel[].class);

                                // Each label entry overwrites all four headers. With several
                                // entries the last one wins; with none, the headers keep the
                                // layout's own texts.
                                for(FourColumnLabel fourColumnLabel : columnLabels) {
                                    mTextMonthColumnName.setText(fourColumnLabel.getLabel1());
                                    mTextMonthColumnDebit.setText(fourColumnLabel.getLabel2());
                                    mTextMonthColumnCredit.setText(fourColumnLabel.getLabel3());
                                    mTextMonthColumnBalance.setText(fourColumnLabel.getLabel4());
                                }

                                // The totals row follows the same rule, showing the last entry's
                                // values. The balance text color changes only when the entry
                                // carries a non-empty color string, which Color.parseColor reads
                                // in forms such as "#RRGGBB" or a color name; otherwise the
                                // earlier color stays.
                                for(AccountMonthsItems accountMonthsItems : footerBalanceList) {
                                    mTextFooterTotalMonth.setText(accountMonthsItems.getMonthName());
                                    mTextFooterTotalDebit.setText(accountMonthsItems.getMonthDebit());
                                    mTextFooterTotalCredit.setText(accountMonthsItems.getMonthCredit());
                                    mTextFooterTotalBalance.setText(accountMonthsItems.getMonthBal());

                                    if (accountMonthsItems.getColor() != null && !accountMonthsItems.getColor().equals("") &&
                                            !accountMonthsItems.getColor().isEmpty()) {
                                        mTextFooterTotalBalance.setTextColor(Color.parseColor(accountMonthsItems.getColor()));
                                    }
                                }

                                String openingBalance = null;

                                // Each "total_data" entry sets the three footer balances and the
                                // opening balance. The last entry's "opbal" is the value row 0 of
                                // the map receives.
                                for(AccountMonthFooterBalance monthFooterBalance : monthFooterBalances) {
                                    mTextMonthFooterDebitBalance.setText(monthFooterBalance.getTotal_debit());
                                    mTextMonthFooterCreditBalance.setText(monthFooterBalance.getTotal_credit());
                                    mTextMonthFooterBalance.setText(monthFooterBalance.getBalance());
                                    openingBalance = monthFooterBalance.getOpbal();
                                    // In the search modes the opening balance goes to the search
                                    // toolbar. In main mode it is stored in the static field and
                                    // shown in the main toolbar only when the MonthFragments pager
                                    // is on index 1; on other pages the toolbar is left as it is.
                                    if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                                        searchedListActivity.getmToolbarSearchOpeningBalance().setText(monthFooterBalance.getOpbal());
                                    } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                                        searchedListActivity.getmToolbarSearchOpeningBalance().setText(monthFooterBalance.getOpbal());
                                    } else {
                                        setmOpBal(monthFooterBalance.getOpbal());
                                        if(MonthFragments.getViewPager().getCurrentItem() == 1) {
                                            mainActivity.getmToolbarOpeningBalance().setVisibility(View.VISIBLE);
                                            mainActivity.getmToolbarOpeningBalance().setText(monthFooterBalance.getOpbal());
                                        }
                                    }
                                }

                                // Example: an opbal of "1000" with rows whose balances are "1200",
                                // "900" and "1500" gives {0: "1000", 1: "1200", 2: "900"}. The
                                // last row's balance is never used, and an empty list gives an
                                // empty map.
                                mOpBalHasMap = new HashMap<>();
                                for(int iCount=0; iCount<monthsLists.size(); iCount++) {
                                    if(iCount == 0) {
                                        mOpBalHasMap.put(iCount, openingBalance);
                                    } else {
                                        mOpBalHasMap.put(iCount, monthsLists.get(iCount - 1).getMonthBal());
                                    }
                                }

                                // SET ACCOUNTS MONTH TAB DATA ON LIST AND DISPLAY TO USER
                                if(monthsLists.size() == 0) {
                                    // With no rows, the empty message is shown, the totals array
                                    // layout is hidden and no adapter is set, so the list keeps
                                    // whatever adapter it had before.
                                    mTextNoMonthListTabDataAvailable.setVisibility(View.VISIBLE);
                                    mLLMonthtabFooterTotalArray.setVisibility(View.GONE);
                                } else {
                                    // The adapter receives the rows, the account search flag, both
                                    // codes, the opening-balance map and the outstanding flag.
                                    monthListAdapter = new AccountMonthTabAdapter(getContext(), monthsLists, monthAccountSearch, mAccdCode, mGroupCode, mOpBalHasMap, mIsOutstanding);
                                    monthListRecyclerView.setAdapter(monthListAdapter);
                                }
                            } catch (JSONException e) {
                                // This code already runs on the UI thread, so the posted action
                                // runs at once. It hides all content, shows the generic error, and
                                // then the exception is logged.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentsVisibilityGone();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(), TAG, "accountResultData", e);
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // With auth false, the server's "msg" text is shown and the user
                                // is logged out through the host activity that matches the mode. A
                                // missing "msg" shows the generic error instead, but the logout
                                // below still follows.
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentsVisibilityGone();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(), TAG, "accountResultData", e);
                                e.printStackTrace();
                            }
                            // The host is cast again from getActivity() here, so logout does not
                            // depend on which field onCreate assigned.
                            if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                                searchedListActivity = (SearchedListActivity) getActivity();
                                searchedListActivity.logoutMethod();
                            } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                                searchedListActivity = (SearchedListActivity) getActivity();
                                searchedListActivity.logoutMethod();
                            } else {
                                mainActivity = (MainActivity) getActivity();
                                mainActivity.logoutMethod();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Catches failures thrown while parsing and posting. When the method runs on the
                // UI thread, the Runnable runs inline, so its unchecked exceptions also land here.
                // The UI is touched only while the fragment still has an activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            componentsVisibilityGone();
                            Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                commonClassAAM.writeToFile(getActivity(), TAG, "accountResultData", e);
            }
        } else {
            // No cached body to parse: show the error state.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    componentsVisibilityGone();
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "accountResultData", "End");
    }

    /**
     * USE TO FETCH MONTH TAB DATA LIST FOR INVENTORY BOOK LIST IN ALL MONTH TAB AND SEARCHED LIST MONTH TAB*/
    private void inventoryMonthTabDataList() {
        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryMonthTabDataList", "Start");


        if(DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();

            // Inventory mode has a single endpoint, with no outstanding variant. The item code
            // travels as "qlcd", the company code as "cocd", and no group code is sent.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference",
                    Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/month/inv").newBuilder();
            urlBuilder.addQueryParameter("cocd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("qlcd", mAccdCode);
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();
            monthListCall = client.newCall(request);
            monthListCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    // A cancelled call also reports through onFailure. This check keeps that from
                    // showing an error toast after onStop.
                    if (!monthListCall.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!monthListCall.isCanceled()) {

                        // A non-2xx status hides the content, shows the generic error, closes the
                        // body and throws, so nothing is cached.
                        if (!response.isSuccessful()) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    componentsVisibilityGone();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });

                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        // The body is cached before parsing so that onResume can render it again
                        // without a new request.
                        mMonthTabResponceResult = response.body().string();

                        inventoryResultData();
                    } else {
                        // A response arriving after cancel is closed without being read.
                        response.body().close();
                    }
                }
            });

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryMonthTabDataList", "End");
    }

    /**
     * USE TO MANAGE ALL DATA COMPONENTS CORRESPONDING TO RESPONCE RECEIVED FROM SERVER*/
    private void inventoryResultData() {
        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", "Start");

        // Follows the same flow as accountResultData, using the inventory entity types. Parse
        // failures before posting go to the outer catch, and view work runs in the posted
        // Runnable.
        if(mMonthTabResponceResult != null) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(mMonthTabResponceResult);

                final Boolean auth = jsonObj.getBoolean("auth");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMonthTabProgressbar.setVisibility(View.GONE);
                        monthListRecyclerView.setVisibility(View.VISIBLE);
                        mLLMonthList.setVisibility(View.VISIBLE);
                        mLLFooterMonthLayout.setVisibility(View.VISIBLE);

                        if (auth.equals(true)) {
                            try {
                                JSONArray listArray = jsonObj.getJSONArray("array");
                                JSONArray totalArray = jsonObj.getJSONArray("total_data");
                                JSONArray finalTotalArray = jsonObj.getJSONArray("array_total");
                                JSONArray metadataArray = jsonObj.getJSONArray("meta_data");

                                String listString = null;

                                if (listArray != null) {
                                    listString = listArray.toString();
                                }

                                Gson gson = new Gson();
                                // Rows map to InventoryMonthItems, and the same list drives the
                                // adapter and the opening-balance map.
                                InventoryMonthItems[] monthsList = gson.fromJson(listString, InventoryMonthItems[].class);

                                ArrayList<InventoryMonthItems> monthsLists = new ArrayList<>(Arrays.asList(monthsList));

                                String totalDataString = null;

                                if(totalArray != null) {
                                    totalDataString = totalArray.toString();
                                }

                                InventoryMonthFooterBalance[] footerBalance = gson.fromJson(totalDataString, InventoryMonthFooterBalance[].class);

                                String finalTotalArrayString = null;

                                if(finalTotalArray != null) {
                                    finalTotalArrayString = finalTotalArray.toString();
                                }

                                InventoryMonthItems[] footerBalanceList = gson.fromJson(finalTotalArrayString, InventoryMonthItems[].class);

                                inventoryMonthList = new ArrayList<>(Arrays.asList(footerBalanceList));

                                String metaDataString = null;

                                if(metadataArray != null) {
                                    metaDataString = metadataArray.toString();
                                }

                                FourColumnLabel[] columnLabels = gson.fromJson(metaDataString, FourColumnLabel[].class);

                                for(FourColumnLabel fourColumnLabel : columnLabels) {
                                    mTextMonthColumnName.setText(fourColumnLabel.getLabel1());
                                    mTextMonthColumnDebit.setText(fourColumnLabel.getLabel2());
                                    mTextMonthColumnCredit.setText(fourColumnLabel.getLabel3());
                                    mTextMonthColumnBalance.setText(fourColumnLabel.getLabel4());
                                }

                                for(InventoryMonthItems inventoryMonthsItems : footerBalanceList) {
                                    mTextFooterTotalMonth.setText(inventoryMonthsItems.getMonthName());
                                    // Receipt fills the debit cell and issue fills the credit
                                    // cell. This matches the click handler, which passes "Receipt"
                                    // and "Issue" for those two cells in inventory mode.
                                    mTextFooterTotalDebit.setText(inventoryMonthsItems.getMonthReceipt());
                                    mTextFooterTotalCredit.setText(inventoryMonthsItems.getMonthIssue());
                                    mTextFooterTotalBalance.setText(inventoryMonthsItems.getMonthBal());

                                    if (inventoryMonthsItems.getColor() != null && !inventoryMonthsItems.getColor().equals("") &&
                                            !inventoryMonthsItems.getColor().isEmpty()) {
                                        mTextFooterTotalBalance.setTextColor(Color.parseColor(inventoryMonthsItems.getColor()));
                                    }
                                }

                                String openingBalance = null;

                                for(InventoryMonthFooterBalance monthFooterBalance : footerBalance) {
                                    // Footer receipt and issue totals likewise go into the views
                                    // used for debit and credit in account mode.
                                    mTextMonthFooterDebitBalance.setText(monthFooterBalance.getTotal_receipt());
                                    mTextMonthFooterCreditBalance.setText(monthFooterBalance.getTotal_issue());
                                    mTextMonthFooterBalance.setText(monthFooterBalance.getBalance());
                                    openingBalance = monthFooterBalance.getOpbal();
                                    if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                                        searchedListActivity.getmToolbarSearchOpeningBalance().setText(monthFooterBalance.getOpbal());
                                    } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                                        searchedListActivity.getmToolbarSearchOpeningBalance().setText(monthFooterBalance.getOpbal());
                                    } else {
                                        setmOpBal(monthFooterBalance.getOpbal());
                                        if(MonthFragments.getViewPager().getCurrentItem() == 1) {
                                            mainActivity.getmToolbarOpeningBalance().setVisibility(View.VISIBLE);
                                            mainActivity.getmToolbarOpeningBalance().setText(monthFooterBalance.getOpbal());
                                        }
                                    }
                                }

                                // Builds the same opening-balance chain as for accounts, from the
                                // last footer "opbal" and the inventory rows' balances.
                                mOpBalHasMap = new HashMap<>();
                                for(int iCount=0; iCount<monthsLists.size(); iCount++) {
                                    if(iCount == 0) {
                                        mOpBalHasMap.put(iCount, openingBalance);
                                    } else {
                                        mOpBalHasMap.put(iCount, monthsLists.get(iCount - 1).getMonthBal());
                                    }
                                }

                                // SET MONTH TAB DATA ON LIST AND DISPLAY TO USER
                                if(monthsLists.size() == 0) {
                                    mTextNoMonthListTabDataAvailable.setVisibility(View.VISIBLE);
                                    mLLMonthtabFooterTotalArray.setVisibility(View.GONE);
                                } else {
                                    // Unlike the account adapter, this one receives neither a
                                    // group code nor the outstanding flag.
                                    monthListAdapter = new InventoryMonthTabAdapter(getContext(), monthsLists, monthInventorySearch, mAccdCode, mOpBalHasMap);
                                    monthListRecyclerView.setAdapter(monthListAdapter);
                                }
                            } catch (JSONException e) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentsVisibilityGone();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                e.printStackTrace();
                                commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", e);
                            }
                        } else {
                            try {
                                // With auth false, the server's "msg" is shown and logout follows
                                // through the matching host, even when "msg" is missing.
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentsVisibilityGone();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", e);
                                e.printStackTrace();
                            }
                            if(monthAccountSearch != null && monthAccountSearch.equals(true)) {
                                searchedListActivity = (SearchedListActivity) getActivity();
                                searchedListActivity.logoutMethod();
                            } else if(monthInventorySearch != null && monthInventorySearch.equals(true)) {
                                searchedListActivity = (SearchedListActivity) getActivity();
                                searchedListActivity.logoutMethod();
                            } else {
                                mainActivity = (MainActivity) getActivity();
                                mainActivity.logoutMethod();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Same outer handling as for accounts: the UI is touched only while an activity is
                // attached, and the exception is always logged.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            componentsVisibilityGone();
                            Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", e);
                e.printStackTrace();
            }
        } else {
            // No cached body to parse: show the error state.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    componentsVisibilityGone();
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", "End");
    }

    /**
     * USE TO SET DEFAULT VISIBILITY COMPONENTS VISIBILITY CONTROLE
     * PROGRESS BAR VISIBLE
     * MONTH TAB RECYCLERVIEW GONE
     * MONTH TAB LAYOUT GONE
     * FOOTER TOTAL LAYOUT GONE*/
    private void componentsVisibility() {
        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibility", "Start");

        // In the loading state only the spinner shows. It is set from onCreateView before any data
        // is bound, and both result methods replace it with the content or error state.
        mMonthTabProgressbar.setVisibility(View.VISIBLE);
        monthListRecyclerView.setVisibility(View.GONE);
        mLLMonthList.setVisibility(View.GONE);
        mLLFooterMonthLayout.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibility", "End");
    }

    /**
     * USE TO HIDE ALL COMPONENTS
     * PROGRESS BAR GONE
     * MONTH TAB RECYCLERVIEW GONE
     * MONTH TAB LAYOUT GONE
     * FOOTER TOTAL LAYOUT GONE */
    private void componentsVisibilityGone() {
        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibilityGone", "Start");
        // In the error state everything, including the spinner, is hidden, and the accompanying
        // toast is the only feedback. The empty-data message is not touched here.
        mMonthTabProgressbar.setVisibility(View.GONE);
        monthListRecyclerView.setVisibility(View.GONE);
        mLLMonthList.setVisibility(View.GONE);
        mLLFooterMonthLayout.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibilityGone", "End");
    }
}
