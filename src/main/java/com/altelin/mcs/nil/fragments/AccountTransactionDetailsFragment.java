/*
 * Shows one month's transactions for an account. The company, year, account, month, column and
 * footer totals come from the arguments; the token, username and server address come from
 * "mcsbasepreference". onCreateView resets the paging state, fills the footer and fetches the
 * first page. After that, the endless scroll listener fetches again while loading stays true. Each
 * fetch raises page_no, sends an OkHttp GET with a token header and hands the body to
 * accountsTransactionInfo on the UI thread, which adds rows, sets column titles from meta_data and
 * stops paging once end is true. When auth is false it shows the server message and logs out
 * through the host activity.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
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
import com.altelin.mcs.nil.adapters.AccountsTransactionDetailsAdapter;
import com.altelin.mcs.nil.entities.AccountsTransactionsItems;
import com.altelin.mcs.nil.entities.FiveColumnLabel;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.altelin.mcs.nil.utils.EndlessRecyclerViewScrollListener;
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
 * One month's transactions of an account (a page of AccountsViewPagerFragment), fetched page by page as the list scrolls.
 */
public class AccountTransactionDetailsFragment extends Fragment {

    private String TAG = AccountTransactionDetailsFragment.class.getSimpleName();

    private String mHeaderToken, mLogedinUsername, mCompanyCode, mCompanyYear, mAccdCode, mMonth, mColumnName;
    private String mMonthName, mMonthDebit, mMonthCredit, mMonthBalance;
    /**
     * Boxed values from Bundle.getBoolean, which gives false for absent keys, so they are never
     * null here; both are forwarded to the adapter, and searchValue also picks the host for
     * logout.
     */
    private Boolean fragmentValue, searchValue;
    private boolean mIsOutstanding;
    /**
     * Stays true until an answer carries end:true; after that onLoadMore no longer fetches.
     */
    private boolean loading;
    /**
     * Number of the last page requested; it is raised before each request, so the first request
     * asks for page 1.
     */
    private Integer page_no;

    private RecyclerView mAccountsTransactionDetailsRecyclerView;
    private RecyclerView.Adapter mAccountsTransactionDetailsAdapter;
    private LinearLayoutManager mAccountsTransactionDetailsLayoutManager;
    private ArrayList<AccountsTransactionsItems> mAccountsTransactionsArrayList;
    private ProgressBar mPBAccountsTranListHorizontal;
    private LinearLayout mLinearTransactionColumn, mLinearFooterLayout;
    private TextView mTextNoAccountsTransactionAvailable;
    private TextView mTextColumnDate, mTextColumnVNo, mTextColumnName, mTextColumnAmount, mTextColumnType;

    /**
     * Holds only the most recent call; a call started earlier is no longer referenced once a newer
     * one begins.
     */
    private Call accountsTransactionDetailsRequestCall;

    private CommonClassAAM commonClassAAM;

    public AccountTransactionDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");

        // If nothing is stored, "0" is used and sent as the token header as is.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");

        // getArguments must be non-null, or every line here throws NullPointerException.
        fragmentValue = getArguments().getBoolean("FragmentValue");
        searchValue = getArguments().getBoolean("searchActivity");
        mColumnName = getArguments().getString("col");
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mAccdCode = getArguments().getString("accd");
        mMonth = getArguments().getString("month");
        mMonthName = getArguments().getString("monthName");
        mMonthDebit = getArguments().getString("monthDebit");
        mMonthCredit = getArguments().getString("monthCredit");
        mMonthBalance = getArguments().getString("monthBalance");
        mIsOutstanding = getArguments().getBoolean("is_outstanding");

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");

        View view = inflater.inflate(R.layout.fragment_accounts_transaction_details, container, false);

        mTextNoAccountsTransactionAvailable = view.findViewById(R.id.tv_no_accounts_transaction_list_data_available);
        mPBAccountsTranListHorizontal = view.findViewById(R.id.pb_accounts_tran_list_horizontal);
        mPBAccountsTranListHorizontal.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mLinearTransactionColumn = view.findViewById(R.id.ll_accounts_transaction_details);
        mLinearFooterLayout = view.findViewById(R.id.ll_footer_accounts_transaction_details);

        mTextColumnDate = view.findViewById(R.id.tv_accounts_transaction_details_column_date);
        mTextColumnVNo = view.findViewById(R.id.tv_accounts_transaction_details_column_v_no);
        mTextColumnName = view.findViewById(R.id.tv_accounts_transaction_details_column_name);
        mTextColumnAmount = view.findViewById(R.id.tv_accounts_transaction_details_column_amount);
        mTextColumnType = view.findViewById(R.id.tv_accounts_transaction_details_column_type);

        ((TextView) view.findViewById(R.id.tv_accounts_footer_month)).setText(mMonthName);
        ((TextView) view.findViewById(R.id.tv_accounts_footer_debit)).setText(mMonthDebit);
        ((TextView) view.findViewById(R.id.tv_accounts_footer_credit)).setText(mMonthCredit);
        ((TextView) view.findViewById(R.id.tv_accounts_footer_balance)).setText(mMonthBalance);

        // Reset each time the view is created: when a pager destroys and rebuilds this page's
        // view, the list starts over from page 1.
        mAccountsTransactionsArrayList = new ArrayList<>();
        // A null adapter tells accountsTransactionInfo that no rows have been shown yet.
        mAccountsTransactionDetailsAdapter = null;
        page_no = 0;
        loading = true;

        mAccountsTransactionDetailsRecyclerView = view.findViewById(R.id.rv_accounts_transaction_list);
        mAccountsTransactionDetailsRecyclerView.setHasFixedSize(true);
        mAccountsTransactionDetailsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mAccountsTransactionDetailsRecyclerView.setLayoutManager(mAccountsTransactionDetailsLayoutManager);
        // The listener's own page count is ignored; page_no is the only counter sent to the
        // server.
        mAccountsTransactionDetailsRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mAccountsTransactionDetailsLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (loading) {
                    fetchAccountsTransactionDetails();
                }
            }
        });

        // The column titles stay hidden until a successful answer makes them visible.
        mLinearTransactionColumn.setVisibility(View.GONE);
        // The first page is requested at once, without waiting for any scroll.
        fetchAccountsTransactionDetails();

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isExecuted is true once the call is enqueued; cancel makes both callbacks return early
        // through their isCanceled checks.
        if (accountsTransactionDetailsRequestCall != null && accountsTransactionDetailsRequestCall.isExecuted()) {
            accountsTransactionDetailsRequestCall.cancel();
        }
    }

    private void componentsVisibilityGone() {
        // Used after a failed request or bad JSON: it hides the progress bar, titles, list and
        // footer, and leaves the no-data text as it was.
        mPBAccountsTranListHorizontal.setVisibility(View.GONE);
        mLinearTransactionColumn.setVisibility(View.GONE);
        mAccountsTransactionDetailsRecyclerView.setVisibility(View.GONE);
        mLinearFooterLayout.setVisibility(View.GONE);
    }

    /** Asks trans/acc (trans/acc/out when outstanding) for the next page of the month's transactions. */
    private void fetchAccountsTransactionDetails() {
        commonClassAAM.writeToFile(getActivity(), TAG, "fetchAccountsTransactionDetails", "Start");
        // When offline only a toast is shown and page_no is left as is, so the next attempt asks
        // for the same page.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            // Raised before the request, so a request that fails still uses up its number; for
            // example, if page 2 fails, the next scroll asks for page 3.
            page_no++;
            mPBAccountsTranListHorizontal.setVisibility(View.VISIBLE);

            // The server address comes from "ip_preference"; HttpUrl.parse returns null when the
            // result is not a valid URL, and newBuilder would then throw.
            String mIPPreference = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0");
            // The outstanding flag chooses the path: trans/acc/out when it is true, trans/acc
            // otherwise.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + mIPPreference + "/MCSCAMobile/rest/" + (mIsOutstanding ? "trans/acc/out" : "trans/acc")).newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("accd", mAccdCode);
            urlBuilder.addQueryParameter("month", mMonth);
            urlBuilder.addQueryParameter("page", String.valueOf(page_no));
            urlBuilder.addQueryParameter("col", mColumnName);
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            // The token travels in a "token" header; the username travels as a query parameter.
            Request request = new Request.Builder().url(urlBuilder.build().toString()).header("token", mHeaderToken).build();
            final Call call = new OkHttpClient().newCall(request);
            // Stored so that onDestroyView can cancel it.
            accountsTransactionDetailsRequestCall = call;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // This callback runs on an OkHttp thread, so view changes are posted to the UI
                    // thread, and they are skipped when the call was cancelled or the fragment is
                    // detached.
                    if (!call.isCanceled() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    commonClassAAM.writeToFile(getActivity(), TAG, "fetchAccountsTransactionDetails", e);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is closed on every early exit so its connection is released.
                    if (call.isCanceled() || getActivity() == null) {
                        response.body().close();
                        return;
                    }
                    if (!response.isSuccessful()) {
                        response.body().close();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        // The error views are posted before the exception leaves onResponse.
                        throw new IOException("Unexpected code " + response);
                    }
                    // string() reads the whole body on the background thread and closes it, so the
                    // UI thread gets a plain String.
                    final String result = response.body().string();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, because the view may have been
                            // destroyed between the read and this run.
                            if (!call.isCanceled()) {
                                accountsTransactionInfo(result);
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "fetchAccountsTransactionDetails", "End");
    }

    /** Adds one page of the answer to the list; end:true stops further pages. */
    private void accountsTransactionInfo(String result) {
        commonClassAAM.writeToFile(getActivity(), TAG, "accountsTransactionInfo", "Start");
        // The progress bar is hidden for every answer, including an auth failure.
        mPBAccountsTranListHorizontal.setVisibility(View.GONE);
        try {
            JSONObject mTransactionDetailsJObj = new JSONObject(result);
            // getBoolean throws JSONException when "auth" is missing, which goes to the catch
            // below; the same holds for "array" and "end".
            if (mTransactionDetailsJObj.getBoolean("auth")) {
                Gson gson = new Gson();
                AccountsTransactionsItems[] mTransactionDetailsItems = gson.fromJson(mTransactionDetailsJObj.getJSONArray("array").toString(), AccountsTransactionsItems[].class);
                // Checked before the rows are added, so a final page that is also the first one
                // still shows its rows and no further page is requested.
                if (mTransactionDetailsJObj.getBoolean("end")) {
                    loading = false;
                }
                // meta_data is optional; each element overwrites all five titles, so with two
                // elements the second one's titles are shown.
                if (mTransactionDetailsJObj.has("meta_data")) {
                    FiveColumnLabel[] mFiveColumnLabel = gson.fromJson(mTransactionDetailsJObj.getJSONArray("meta_data").toString(), FiveColumnLabel[].class);
                    for (FiveColumnLabel fiveColumnLabel : mFiveColumnLabel) {
                        mTextColumnDate.setText(fiveColumnLabel.getLabel1());
                        mTextColumnVNo.setText(fiveColumnLabel.getLabel2());
                        mTextColumnName.setText(fiveColumnLabel.getLabel3());
                        mTextColumnAmount.setText(fiveColumnLabel.getLabel4());
                        mTextColumnType.setText(fiveColumnLabel.getLabel5());
                    }
                }
                mLinearTransactionColumn.setVisibility(View.VISIBLE);
                // The transaction details dialog is placed between the column titles and the footer.
                mLinearFooterLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so it runs after layout, when getHeight gives measured sizes
                        // instead of 0; it is rewritten on every page.
                        getActivity().getSharedPreferences("mcsheightPreference", Context.MODE_PRIVATE).edit()
                                .putInt("fragmentColoumnLayoutHeight", mLinearTransactionColumn.getHeight())
                                .putInt("fragmentFooterLayoutHeight", mLinearFooterLayout.getHeight()).apply();
                    }
                });
                // Example: with 20 rows shown and a 20-row page arriving, startIndex is 20 and the
                // adapter is told about 20 rows inserted at position 20.
                int startIndex = mAccountsTransactionsArrayList.size();
                mAccountsTransactionsArrayList.addAll(Arrays.asList(mTransactionDetailsItems));
                // The list is empty only when the first page had no rows; an empty later page
                // leaves the shown rows untouched.
                if (mAccountsTransactionsArrayList.size() == 0) {
                    mTextNoAccountsTransactionAvailable.setVisibility(View.VISIBLE);
                } else if (mAccountsTransactionDetailsAdapter == null) {
                    // The adapter is created on the first non-empty page, over the same list
                    // object, so later addAll calls only need a range notification.
                    mAccountsTransactionDetailsAdapter = new AccountsTransactionDetailsAdapter(getContext(), mAccountsTransactionsArrayList, false, fragmentValue, searchValue, mAccdCode);
                    mAccountsTransactionDetailsRecyclerView.setAdapter(mAccountsTransactionDetailsAdapter);
                } else {
                    mAccountsTransactionDetailsAdapter.notifyItemRangeInserted(startIndex, mAccountsTransactionsArrayList.size() - startIndex);
                }
            } else {
                // auth false: the server's "msg" is shown before logout.
                Toast.makeText(getActivity(), mTransactionDetailsJObj.getString("msg"), Toast.LENGTH_LONG).show();
                // A null or false searchValue sends the logout to MainActivity, so the cast there
                // assumes that host.
                if (searchValue != null && searchValue.equals(true)) {
                    ((SearchedListActivity) getActivity()).logoutMethod();
                } else {
                    ((MainActivity) getActivity()).logoutMethod();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key hides the screen's parts and shows the generic
            // error, and paging state stays as it was.
            componentsVisibilityGone();
            Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            commonClassAAM.writeToFile(getActivity(), TAG, "accountsTransactionInfo", e);
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "accountsTransactionInfo", "End");
    }
}
