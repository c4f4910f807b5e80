/*
 * Runs a paged, as-you-type search against the server and shows the results in one RecyclerView.
 * When nothing is typed, the same list shows the stored recent searches for this tab, company and
 * year. Each text change goes through newSearch, which cancels the running call, resets the lists,
 * page counter and scroll listener, and calls searchData. searchData builds and enqueues the
 * request, and searchResultData parses the reply on the UI thread, appends the page and notifies
 * the adapter. mSearchCall, page_no, loading and mSearchStopped are shared with onStop and
 * onResume, which cancel an unfinished page and request it again on return.
 */
package com.altelin.mcs.nil.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.adapters.InventorySearchAdapter;
import com.altelin.mcs.nil.adapters.RecentSearchAdapter;
import com.altelin.mcs.nil.db.DataBaseDAL;
import com.altelin.mcs.nil.db.RecentSearchModel;
import com.altelin.mcs.nil.entities.AccountSearchedItems;
import com.altelin.mcs.nil.entities.InventorySearchedItems;
import com.altelin.mcs.nil.fragments.AccountMasterDetailsDialogFragment;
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
import java.util.List;

import org.json.JSONObject;

/** The tabs' search: accounts (search/accbk) or items (search/inv) found as typed; with nothing typed, recent searches. */
public class SearchActivity extends AppCompatActivity {

    private String TAG = "SearchActivity";
    private CommonClassAAM commonClassAAM;

    /**
     * Boolean wrappers filled from extras that default to false. The inventory flag picks the
     * endpoint, the hint, the adapter and the recent-search tab key.
     */
    private Boolean mAccountSearch, mInventorySearch;
    private String mTitle, mCompanyName, mCompanyCode, mCompanyYear, mTab, mHeaderToken, mLogedinUsername;

    private Toolbar mSearchToolbar;
    private EditText mEtSearch;
    private LinearLayout mLLRecentSearches;
    private ProgressBar mPBSearch;
    private TextView mTextNoSearchDataAvailable;
    private RecyclerView mSearchRecyclerView;
    private LinearLayoutManager mSearchLayoutManager;

    /**
     * Found accounts are kept as RecentSearchModel code/name pairs, so the same
     * RecentSearchAdapter lists both recent and found accounts.
     */
    private List<RecentSearchModel> mAccountSearchList;
    private List<InventorySearchedItems> mInventorySearchList;
    private RecyclerView.Adapter mSearchAdapter;
    /**
     * Holds the most recently enqueued page request; newSearch and onStop cancel it. Each callback
     * checks the cancel state of its own captured call, not this field.
     */
    private Call mSearchCall;
    /**
     * Starts empty, so onResume shows recent searches until something is typed.
     */
    private String mSearchedText = "";
    /**
     * Number of the last page requested. searchData increments it before sending, so the first
     * request after a reset asks for page 1.
     */
    private int page_no;
    /**
     * Cleared once the server marks a page as the end; the scroll callback then asks for nothing
     * more.
     */
    private boolean loading;
    /**
     * Set by onStop when a page was still loading, so that onResume requests it again.
     */
    private boolean mSearchStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(this, TAG, "onCreate", "Start");
        setContentView(R.layout.activity_search);

        Intent intent = getIntent();
        mAccountSearch = intent.getBooleanExtra("accountSearch", false);
        mInventorySearch = intent.getBooleanExtra("inventorySearch", false);
        mTitle = intent.getStringExtra("toolbarTitle");
        mCompanyName = intent.getStringExtra("toobarCompanyName");
        mCompanyCode = intent.getStringExtra("toolbarCompanyCode");
        mCompanyYear = intent.getStringExtra("toolbarCompanyYear");
        // This tab key, together with company code and year, scopes the recent-search table, which
        // keeps account and item histories apart.
        mTab = mInventorySearch ? "inventorySearchTab" : "accountSearchTab";

        SharedPreferences basePreference = getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
        // Missing preferences become "0". The token is sent in the token header and the username
        // as a query parameter.
        mHeaderToken = basePreference.getString("jwttoken", "0");
        mLogedinUsername = basePreference.getString("username", "0");

        mSearchToolbar = findViewById(R.id.toolbar_search);
        setSupportActionBar(mSearchToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The master details dialog is placed below this toolbar.
        mSearchToolbar.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the height is read after layout; read directly in onCreate it would
                // still be 0.
                getSharedPreferences("searchedtoolbarheightpreference", Context.MODE_PRIVATE).edit()
                        .putInt("searchToolbarHeight", mSearchToolbar.getHeight()).apply();
            }
        });

        mLLRecentSearches = findViewById(R.id.ll_recent_searches);
        mTextNoSearchDataAvailable = findViewById(R.id.tv_no_search_data_available);
        mPBSearch = findViewById(R.id.pb_search);
        mPBSearch.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        mSearchRecyclerView = findViewById(R.id.rv_search_list);
        mSearchLayoutManager = new LinearLayoutManager(this);
        mSearchRecyclerView.setLayoutManager(mSearchLayoutManager);

        findViewById(R.id.tv_clear_recent_searches).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the delete, the list is reloaded, so an empty history also hides the
                // header holding this clear link.
                new DataBaseDAL(SearchActivity.this).deleteRecentSearchTable(mTab, mCompanyCode, mCompanyYear);
                recentSearches();
            }
        });

        mEtSearch = findViewById(R.id.et_search);
        mEtSearch.setHint(mInventorySearch ? R.string.search_items : R.string.search_accounts);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke. The text is trimmed, so typing only spaces counts as
                // empty and brings back recent searches.
                newSearch(s.toString().trim());
            }
        });

        commonClassAAM.writeToFile(this, TAG, "onCreate", "End");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a ledger, the recent searches include the one just opened.
        if (mSearchedText.equals("")) {
            recentSearches();
        } else if (mSearchStopped) {
            mSearchStopped = false;
            searchData();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isExecuted is true once the call is enqueued, so this only acts on a call that was
        // actually sent.
        if (mSearchCall != null && mSearchCall.isExecuted()) {
            // A visible spinner means the page had not arrived yet. page_no is wound back so that
            // searchData's increment reissues the same number: with page 3 in flight, page_no
            // becomes 2 and onResume asks for 3 again.
            if (!mSearchCall.isCanceled() && mPBSearch.getVisibility() == View.VISIBLE) {
                page_no--;
                mSearchStopped = true;
            }
            // Cancelling makes both callbacks ignore any late response.
            mSearchCall.cancel();
        }
    }

    /**
     * Opens the account's master details (address, phones, its ledger). A recent item has no master: its
     * ledger opens, as a found item's does.
     */
    public void accountMasterDetailsDialog(String name, String code, String title) {
        commonClassAAM.writeToFile(this, TAG, "accountMasterDetailsDialog", "Start");
        if (mInventorySearch) {
            DataBaseDAL dbHandler = new DataBaseDAL(this);
            dbHandler.openDB();
            // The item is saved as a recent search before its ledger opens, so the recent list
            // that onResume loads on return already includes it.
            dbHandler.insertIntoRecentSearch(new RecentSearchModel(code, name), false, mCompanyName, mCompanyCode, mCompanyYear, mTab);
            dbHandler.closeDB();

            Intent mResultListIntent = new Intent(this, SearchedListActivity.class);
            // The activity's own flags are forwarded under the key names that SearchedListActivity
            // reads.
            mResultListIntent.putExtra("AccountSearchAdapter", mAccountSearch);
            mResultListIntent.putExtra("InventorySearchAdapter", mInventorySearch);
            mResultListIntent.putExtra("toolbarTitle", title);
            mResultListIntent.putExtra("toolbarCompanyCode", mCompanyCode);
            mResultListIntent.putExtra("toolbarCompanyYear", mCompanyYear);
            mResultListIntent.putExtra("accd", code);
            mResultListIntent.putExtra("ACNAME", name);
            startActivity(mResultListIntent);
        } else {
            AccountMasterDetailsDialogFragment dialogFragment = new AccountMasterDetailsDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("DialogTabValue", false);
            args.putBoolean("DialogFragmentValue", false);
            // Read directly, since by the time a row can be tapped the toolbar has been laid out.
            args.putInt("DialogToolbarHeightValue", mSearchToolbar.getHeight());
            args.putString("dialogTitleName", name);
            args.putString("dialogTitleVNo", code);
            args.putString("toolbarTitle", title);
            args.putString("cocd", mCompanyCode);
            args.putString("coyr", mCompanyYear);
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "AccountMasterDetailsDialogFragment");
        }
        commonClassAAM.writeToFile(this, TAG, "accountMasterDetailsDialog", "End");
    }

    /** Nothing typed: this company's and tab's recent searches, newest first. */
    private void recentSearches() {
        // Removing the endless-scroll listener stops a leftover search listener from asking for
        // pages while recent searches show.
        mSearchRecyclerView.clearOnScrollListeners();
        DataBaseDAL dbHandler = new DataBaseDAL(this);
        dbHandler.openDB();
        List<RecentSearchModel> recentSearchList = dbHandler.getAllRecentSearchedData(mTab, mCompanyCode, mCompanyYear);
        dbHandler.closeDB();

        mPBSearch.setVisibility(View.GONE);
        mTextNoSearchDataAvailable.setVisibility(View.GONE);
        // The header, with its clear link, shows only when there is something to clear.
        mLLRecentSearches.setVisibility(recentSearchList.size() == 0 ? View.GONE : View.VISIBLE);
        // This replaces any search adapter, so found results disappear at once.
        mSearchAdapter = new RecentSearchAdapter(this, recentSearchList, mAccountSearch, mInventorySearch, mTitle, mCompanyCode, mCompanyYear);
        mSearchRecyclerView.setAdapter(mSearchAdapter);
    }

    /** The typed text changed: drops the last search's call and pages, and asks for the first page. */
    private void newSearch(String text) {
        // Cancelled first so that a reply for the old text cannot be appended to the new, empty
        // lists.
        if (mSearchCall != null) {
            mSearchCall.cancel();
        }
        mSearchedText = text;
        if (text.equals("")) {
            recentSearches();
            return;
        }
        mLLRecentSearches.setVisibility(View.GONE);
        mTextNoSearchDataAvailable.setVisibility(View.GONE);
        // Both lists are recreated whatever the mode, so the next searchResultData starts counting
        // from 0.
        mAccountSearchList = new ArrayList<>();
        mInventorySearchList = new ArrayList<>();
        // A null adapter tells searchResultData to build a new one on the first non-empty page
        // instead of notifying inserts.
        mSearchAdapter = null;
        mSearchRecyclerView.setAdapter(null);
        // page_no 0 plus searchData's increment asks for page 1. Setting loading to true lets
        // scrolling ask for further pages.
        page_no = 0;
        loading = true;
        mSearchRecyclerView.clearOnScrollListeners();
        mSearchRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mSearchLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once the last page has come back, loading is false and scrolling requests
                // nothing more.
                if (loading) {
                    searchData();
                }
            }
        });
        // The first page is requested directly, without waiting for a scroll.
        searchData();
    }

    /** Asks for the next page of what is typed. */
    private void searchData() {
        commonClassAAM.writeToFile(this, TAG, "searchData", "Start");

        // Offline, only a toast shows. page_no and the spinner stay as they were, so there is
        // nothing to roll back.
        if (DetectConnection.checkInternetConnection(this)) {
            page_no++;
            mPBSearch.setVisibility(View.VISIBLE);

            // The saved ip_preference is used as the host and port of the URL, or "0" if it was
            // never set.
            String MCSServerPort = getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0");
            HttpUrl.Builder urlBuilder;
            if (mInventorySearch) {
                // Items and accounts use different endpoints and name the company parameter
                // differently (cocd or comcd). The rest of the query is shared.
                urlBuilder = HttpUrl.parse("http://" + MCSServerPort + "/MCSCAMobile/rest/search/inv").newBuilder();
                urlBuilder.addQueryParameter("cocd", mCompanyCode);
            } else {
                urlBuilder = HttpUrl.parse("http://" + MCSServerPort + "/MCSCAMobile/rest/search/accbk").newBuilder();
                urlBuilder.addQueryParameter("comcd", mCompanyCode);
            }
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            // Passed as a query parameter, so HttpUrl encodes spaces and symbols in the typed
            // text.
            urlBuilder.addQueryParameter("input", mSearchedText);
            urlBuilder.addQueryParameter("page", String.valueOf(page_no));
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            Request request = new Request.Builder()
                    .url(urlBuilder.build().toString())
                    .header("token", mHeaderToken)
                    .build();

            // The call is captured as final so that both callbacks test this exact request's
            // cancel state, even after mSearchCall moves on to a newer one.
            final Call call = new OkHttpClient().newCall(request);
            mSearchCall = call;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A cancel also arrives here as a failure, so the error is shown only for
                    // calls that were not cancelled.
                    if (!call.isCanceled()) {
                        searchFailed();
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // OkHttp runs these callbacks on a background thread. A cancelled call returns
                    // before anything is read or shown.
                    if (call.isCanceled()) {
                        return;
                    }
                    // An HTTP error status closes the body, shows the error, and then throws, so
                    // no parsing happens.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        searchFailed();
                        throw new IOException("Unexpected code " + response);
                    }
                    // The body is read here on the background thread; only the resulting string is
                    // handed to the UI thread.
                    final String result = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because a keystroke can cancel the call between
                            // reading the body and this runnable running.
                            if (!call.isCanceled()) {
                                searchResultData(result);
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(this, TAG, "searchData", "End");
    }

    /** One page of found accounts or items: added to the list; an empty first page shows "no data". */
    private void searchResultData(String result) {
        commonClassAAM.writeToFile(this, TAG, "searchResultData", "Start");
        mPBSearch.setVisibility(View.GONE);
        try {
            JSONObject jsonObj = new JSONObject(result);
            // auth false means the session has ended: the server's msg is shown and the user is
            // sent to login.
            if (jsonObj.getBoolean("auth")) {
                String array = jsonObj.getJSONArray("array").toString();
                // end marks the last page, but that page's entries are still added below.
                if (jsonObj.getBoolean("end")) {
                    loading = false;
                }
                Gson gson = new Gson();
                // Taken before adding, so the inserted range covers only this page. For example,
                // with 20 entries listed and a page of 10, startIndex is 20 and size is 30, so
                // positions 20 to 29 are inserted.
                int startIndex;
                if (mInventorySearch) {
                    startIndex = mInventorySearchList.size();
                    mInventorySearchList.addAll(Arrays.asList(gson.fromJson(array, InventorySearchedItems[].class)));
                } else {
                    startIndex = mAccountSearchList.size();
                    for (AccountSearchedItems account : gson.fromJson(array, AccountSearchedItems[].class)) {
                        mAccountSearchList.add(new RecentSearchModel(account.getAccd(), account.getAcname()));
                    }
                }
                int size = mInventorySearch ? mInventorySearchList.size() : mAccountSearchList.size();
                // Zero only when nothing has been found at all, since the lists only grow within
                // one search. A later empty page inserts a range of 0 and changes nothing on
                // screen.
                if (size == 0) {
                    mTextNoSearchDataAvailable.setVisibility(View.VISIBLE);
                } else if (mSearchAdapter == null) {
                    if (mInventorySearch) {
                        mSearchAdapter = new InventorySearchAdapter(this, mInventorySearchList, mAccountSearch, mInventorySearch,
                                mTitle, mCompanyName, mCompanyCode, mCompanyYear);
                    } else {
                        mSearchAdapter = new RecentSearchAdapter(this, mAccountSearchList, mAccountSearch, mInventorySearch,
                                mTitle, mCompanyCode, mCompanyYear);
                    }
                    mSearchRecyclerView.setAdapter(mSearchAdapter);
                } else {
                    mSearchAdapter.notifyItemRangeInserted(startIndex, size - startIndex);
                }
            } else {
                Toast.makeText(this, jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                logoutMethod();
            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            commonClassAAM.writeToFile(this, TAG, "searchResultData", e);
        }
        commonClassAAM.writeToFile(this, TAG, "searchResultData", "End");
    }

    private void searchFailed() {
        // Called from OkHttp's background thread, so the view and toast work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBSearch.setVisibility(View.GONE);
                Toast.makeText(SearchActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /** The session ended (auth:false): back to login. */
    private void logoutMethod() {
        getApplicationContext().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE).edit().clear().apply();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK drops every activity in the task, so back from login cannot
        // return here.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
    }
}
