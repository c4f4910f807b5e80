/*
 * Shows a paged list of inventory transactions for one company, year, code and month. The filters
 * and the month's receipt, issue and balance totals come from the fragment arguments, and the
 * token and user name come from shared preferences. onCreateView resets the paging state and asks
 * for the first page. fetchInventoryTransactionDetails sends a GET with OkHttp, and its callback
 * hands the body to inventoryFragmentTransactionInfo, which parses it on the UI thread, fills the
 * header labels and grows the list. More pages are requested by an endless-scroll listener while
 * loading stays true, and a response whose auth flag is false sends the user back to the login
 * screen.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.adapters.InventoryTransactionDetailsAdapter;
import com.altelin.mcs.nil.entities.InventoryTransactionsItems;
import com.altelin.mcs.nil.entities.SixColumnLabel;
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

public class InventoryTransactionDetailsFragment extends Fragment {

    /**
     * Tag passed to every writeToFile trace entry written by this class.
     */
    private String TAG = InventoryTransactionDetailsFragment.class.getSimpleName();

    /**
     * Value of the "jwttoken" preference, sent as the "token" request header; it is "0" when the
     * preference is missing.
     */
    private String mHeaderToken;
    private String mLogedinUsername;
    private String mCompanyCode;
    private String mCompanyYear;
    private String mQlcdCode;
    private String mMonth;
    /**
     * True while more pages may follow. It is set false once a response carries end true, after
     * which onLoadMore stops sending requests, and it is reset to true each time the view is
     * created.
     */
    private Boolean loading;

    /**
     * Last page number requested. It is reset to 0 in onCreateView and incremented before each
     * request, so the first request sends page=1.
     */
    private Integer page_no;

    /**
     * Passed unchanged as the "col" query parameter of every request.
     */
    private String mColumnName;

    /**
     * Month totals taken from the arguments and shown as they are in the footer.
     */
    private String mInventoryMonthReceipt;
    private String mInventoryMonthIssue;
    private String mInventoryMonthBalance;

    private RecyclerView mInventoryTransactionDetailsRecyclerView;
    /**
     * Stays null until the first page with at least one row arrives;
     * inventoryFragmentTransactionInfo uses null to tell that first page apart from later ones.
     */
    private RecyclerView.Adapter mInventoryTransactionDetailsAdapter;

    private ProgressBar mPBInventoryTranListHorizontal;
    private LinearLayout mLinearTransactionColumn;
    private LinearLayout mLinearFooterLayout;

    private TextView mTextNoInventoryTransactionAvailable;

    /**
     * Kept so the failure callback can check whether this call was cancelled; each fetch
     * overwrites it with the newest call.
     */
    private Call inventoryTransactionDetailsRequestCall;

    /**
     * List handed to the adapter. Later pages are appended to this same list and announced with
     * notifyItemRangeInserted, so it must not be replaced while the adapter exists.
     */
    private ArrayList<InventoryTransactionsItems> mInventoryTransactionsArrayList;

    /**
     * Layout manager the endless-scroll listener is built with. It is attached to the RecyclerView
     * only when the adapter is first set.
     */
    private LinearLayoutManager mInventoryTransactionDetailsLayoutManager;

    private TextView mTextInventoryTransactionColumnDate;
    private TextView mTextInventoryTransactionColumnCNo;
    private TextView mTextInventoryTransactionColumnINo;
    private TextView mTextInventoryTransactionColumnBkcd;
    private TextView mTextInventoryTransactionColumnAccd;
    private TextView mTextInventoryTransactionColumnQnty;

    /**
     * Fade-out length and start delay, in milliseconds, for the scroll-to-top arrow.
     */
    private static final int DURATION = 1000;
    private static final int OFFSET_DURATION = 500;
    private ImageButton arrowUp;

    /**
     * Writes the Start/End trace entries and caught exceptions to the log file.
     */
    private CommonClassAAM commonClassAAM;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so every
     * input reaches this class through getArguments() instead.
     */
    public InventoryTransactionDetailsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();

        commonClassAAM.writeToFile(getActivity(),TAG, "onCreate","Start");

        // Both preference reads fall back to "0" when the key is missing, and the request is still
        // sent with that value.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference",
                Context.MODE_PRIVATE).getString("jwttoken","0");

        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference",
                Context.MODE_PRIVATE).getString("username","0");

        // getArguments() must be non-null, so the fragment has to be created with a Bundle; a
        // missing key yields a null string here.
        mCompanyCode = getArguments().getString("cocd");
        mCompanyYear = getArguments().getString("coyr");
        mQlcdCode = getArguments().getString("qlcd");
        mMonth = getArguments().getString("month");
        mColumnName=getArguments().getString("col");

        mInventoryMonthReceipt = getArguments().getString("monthReceipt");
        mInventoryMonthIssue = getArguments().getString("monthIssue");
        mInventoryMonthBalance = getArguments().getString("monthBalance");

        commonClassAAM.writeToFile(getActivity(),TAG, "onCreate","End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        commonClassAAM.writeToFile(getActivity(),TAG, "onCreateView","Start");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_inventory_transaction_details,container,false);

        mTextNoInventoryTransactionAvailable = (TextView)view.findViewById(R.id.tv_no_inventory_transaction_list_data_available);

        mPBInventoryTranListHorizontal = (ProgressBar)view.findViewById(R.id.pb_inventory_tran_list_horizontal);
        // Tints the indeterminate progress drawable with the accent colour.
        mPBInventoryTranListHorizontal.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        mLinearTransactionColumn = (LinearLayout)view.findViewById(R.id.ll_inventory_transaction_details);

        mLinearFooterLayout = (LinearLayout)view.findViewById(R.id.ll_footer_inventory_transaction_details);

        mTextInventoryTransactionColumnDate = (TextView)view.findViewById(R.id.tv_inventory_transaction_column_date);
        mTextInventoryTransactionColumnCNo = (TextView)view.findViewById(R.id.tv_inventory_transaction_column_cno);
        mTextInventoryTransactionColumnINo = (TextView)view.findViewById(R.id.tv_inventory_transaction_column_ino);
        mTextInventoryTransactionColumnBkcd = (TextView)view.findViewById(R.id.tv_inventory_transaction_column_bkcd);
        mTextInventoryTransactionColumnAccd = (TextView)view.findViewById(R.id.tv_inventory_transaction_column_accd);
        mTextInventoryTransactionColumnQnty = (TextView)view.findViewById(R.id.tv_inventory_transaction_column_qnty);

        arrowUp = (ImageButton) view.findViewById(R.id.ib_arrow_up_inventory_transaction_fragment);
        // The arrow stays hidden until the list is scrolled upward after a non-empty page has
        // loaded.
        arrowUp.setVisibility(View.GONE);

        // A fresh list, a null adapter, page 0 and loading true make each newly created view start
        // over from the first page.
        mInventoryTransactionsArrayList = new ArrayList<InventoryTransactionsItems>();
        mInventoryTransactionDetailsAdapter = null;

        page_no = 0;
        loading = true;

        mInventoryTransactionDetailsRecyclerView = (RecyclerView) view.findViewById(R.id.rv_inventory_transaction_list);
        mInventoryTransactionDetailsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mInventoryTransactionDetailsRecyclerView.setLayoutManager(mLayoutManager);

        TextView mTextInventoryFooterReceipt = (TextView) view.findViewById(R.id.tv_inventory_footer_receipt);
        // The footer shows the month totals exactly as passed in the arguments.
        mTextInventoryFooterReceipt.setText(mInventoryMonthReceipt);

        TextView mTextInventoryFooterIssue = (TextView) view.findViewById(R.id.tv_inventory_footer_issue);
        mTextInventoryFooterIssue.setText(mInventoryMonthIssue);

        TextView mTextInventoryFooterBalance = (TextView) view.findViewById(R.id.tv_inventory_footer_balance);
        mTextInventoryFooterBalance.setText(mInventoryMonthBalance);

        // Replaces the manager set a few lines above. This one is used until the first non-empty
        // page swaps in mInventoryTransactionDetailsLayoutManager.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mInventoryTransactionDetailsRecyclerView.setLayoutManager(llm);

        // page_no was set to 0 just above, so the first page is requested each time the view is
        // created.
        if (page_no == 0) {
            fetchInventoryTransactionDetails();
        }

        mInventoryTransactionDetailsLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);

        // The page and count passed to onLoadMore are not used; page_no alone decides which page
        // is requested, and nothing is sent once loading is false.
        mInventoryTransactionDetailsRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mInventoryTransactionDetailsLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(loading) {
                    fetchInventoryTransactionDetails();
                }
            }
        });

        commonClassAAM.writeToFile(getActivity(),TAG, "onCreateView","End");

        return view;
    }

    /**
     * Hides the progress bar, column header, list and footer together after a failed load; the
     * no-data text is left as it is.
     */
    private void componentsVisibilityGone(){

        commonClassAAM.writeToFile(getActivity(),TAG, "componentsVisibilityGone","Start");

        mPBInventoryTranListHorizontal.setVisibility(View.GONE);
        mLinearTransactionColumn.setVisibility(View.GONE);
        mInventoryTransactionDetailsRecyclerView.setVisibility(View.GONE);
        mLinearFooterLayout.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(),TAG, "componentsVisibilityGone","End");
    }

    /**
     * Requests the next page. It bumps page_no, shows the progress bar, hides the column header
     * and enqueues a GET. The callbacks run on an OkHttp worker thread, so each UI change inside
     * them is posted with runOnUiThread. Without a connection it only shows a toast, and page_no
     * stays as it was.
     */
    private void fetchInventoryTransactionDetails(){
        commonClassAAM.writeToFile(getActivity(),TAG, "fetchInventoryTransactionDetails","Start");

        if (DetectConnection.checkInternetConnection(getActivity())) {

            // Incremented before the URL is built, so it always holds the page just requested: the
            // third call sends page=3.
            page_no++;

            if(page_no != 0) {
                mPBInventoryTranListHorizontal.setVisibility(View.VISIBLE);
            }

            OkHttpClient client = new OkHttpClient();

            SharedPreferences mBasesharedPreferences = getActivity().getSharedPreferences("mcsbasepreference",
                    Context.MODE_PRIVATE);
            String mIPPreference = mBasesharedPreferences.getString("ip_preference","0");

            // The host comes from the "ip_preference" setting, followed by the fixed service path.
            final String basePath = "http://"+ mIPPreference +"/MCSCAMobile/rest/trans/inv";

            HttpUrl.Builder inventoryTransactionDetailsUrlBuilder = HttpUrl.parse(basePath).newBuilder();
            // addQueryParameter percent-encodes each value before adding it to the query string.
            inventoryTransactionDetailsUrlBuilder.addQueryParameter("cocd",mCompanyCode);
            inventoryTransactionDetailsUrlBuilder.addQueryParameter("coyr",mCompanyYear);
            inventoryTransactionDetailsUrlBuilder.addQueryParameter("qlcd",mQlcdCode);
             inventoryTransactionDetailsUrlBuilder.addQueryParameter("month",mMonth);
            inventoryTransactionDetailsUrlBuilder.addQueryParameter("page",String.valueOf(page_no));
            inventoryTransactionDetailsUrlBuilder.addQueryParameter("col",mColumnName);
            inventoryTransactionDetailsUrlBuilder.addQueryParameter("username",mLogedinUsername);

            String inventoryTransactionDetailsUrl = inventoryTransactionDetailsUrlBuilder.build().toString();

            // The header row is hidden while a page loads and shown again once a response body has
            // been read.
            mLinearTransactionColumn.setVisibility(View.GONE);

            // The preference token is sent in a "token" header rather than as a query parameter.
            Request inventoryTransactionDetailsRequest = new Request.Builder()
                    .url(inventoryTransactionDetailsUrl)
                    .header("token", mHeaderToken)
                    .build();

            inventoryTransactionDetailsRequestCall = client.newCall(inventoryTransactionDetailsRequest);

            inventoryTransactionDetailsRequestCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // UI work is done only when the call was not cancelled and the fragment is
                    // still attached to an activity; the exception is logged in every case.
                    if (!inventoryTransactionDetailsRequestCall.isCanceled() && getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(),getResources().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    e.printStackTrace();
                    commonClassAAM.writeToFile(getActivity(),TAG, "fetchInventoryTransactionDetails",e);
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    // A detached fragment has no activity to post UI work to, so the body is
                    // closed to free the connection and the result is dropped.
                    if (getActivity() == null) {
                        response.body().close();
                        return;
                    }
                    // Any status outside 200 to 299 hides the screen and shows the generic error.
                    // The body is closed before the IOException is thrown to end this callback.
                    if (!response.isSuccessful()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(),getResources().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                            }
                        });
                        response.body().close();
                        throw new IOException("Unexpected code "+ response);
                    }
                    // string() reads the whole body into memory and closes it.
                    final String mInventoryTransactionsInfoResponse = response.body().string();

                    // Parsing is posted to the UI thread inside this call, and the runnable below
                    // is queued after it, so the header row appears only after that page's labels
                    // and rows have been applied.
                    inventoryFragmentTransactionInfo(mInventoryTransactionsInfoResponse);

                    if(mInventoryTransactionsInfoResponse != null) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLinearTransactionColumn.setVisibility(View.VISIBLE);
                                }
                            });
                        } catch (Exception e) {
                            commonClassAAM.writeToFile(getActivity(),TAG, "fetchInventoryTransactionDetails",e);
                        }
                    }else{
                        // Shows the generic error when no body text is available.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(),getResources().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(getActivity(),TAG, "fetchInventoryTransactionDetails","End");
    }

    /**
     * Turns one response body into UI changes. All JSON work runs in a runnable on the UI thread
     * because it writes to views and to the list the adapter reads. The method is called from the
     * OkHttp worker thread, so it returns before that work runs.
     */
    private void inventoryFragmentTransactionInfo(final String result){
        commonClassAAM.writeToFile(getActivity(),TAG, "inventoryFragmentTransactionInfo","Start");

        if(result!=null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // "auth", "array" and "end" are required. If any of them is missing or the
                        // body is not a JSON object, the catch below hides the screen, and none of
                        // this page's rows are added.
                        JSONObject mTransactionDetailsJObj = new JSONObject(result);
                        // Boxing and comparing with true gives the same result as testing the
                        // boolean directly.
                        if(Boolean.valueOf(mTransactionDetailsJObj.getBoolean("auth")).equals(true)){
                            String mTransactionDetailsJArrayString = mTransactionDetailsJObj.getJSONArray("array").toString();
                            Gson gson = new Gson();
                            // Gson maps each element of "array" to one InventoryTransactionsItems,
                            // in server order.
                            InventoryTransactionsItems mTransactionDetailsItems[] = gson.fromJson(mTransactionDetailsJArrayString, InventoryTransactionsItems[].class);

                            // The server's end flag is the only thing that stops paging. This
                            // page's rows are still added below.
                            if (Boolean.valueOf(mTransactionDetailsJObj.getBoolean("end"))) {
                                loading = false;
                            }

                            // "meta_data" is optional. Each entry overwrites all six header texts,
                            // so with several entries the last one's labels remain, and an empty
                            // array leaves the layout's texts in place.
                            if(mTransactionDetailsJObj.has("meta_data")) {
                                SixColumnLabel mSixColumnLabel[] = gson.fromJson(mTransactionDetailsJObj.getJSONArray("meta_data").toString(), SixColumnLabel[].class);
                                for (SixColumnLabel sixColumnLabel : mSixColumnLabel) {
                                    mTextInventoryTransactionColumnDate.setText(sixColumnLabel.getLabel1());
                                    mTextInventoryTransactionColumnCNo.setText(sixColumnLabel.getLabel2());
                                    mTextInventoryTransactionColumnINo.setText(sixColumnLabel.getLabel3());
                                    mTextInventoryTransactionColumnBkcd.setText(sixColumnLabel.getLabel4());
                                    mTextInventoryTransactionColumnAccd.setText(sixColumnLabel.getLabel5());
                                    mTextInventoryTransactionColumnQnty.setText(sixColumnLabel.getLabel6());
                                }
                            }

                            // A null adapter means no non-empty page has been shown yet. If the
                            // first page returns 0 rows, the no-data text appears and the adapter
                            // stays null; if it returns 20 rows, the adapter is built on the
                            // shared list with those 20.
                            if (mInventoryTransactionDetailsAdapter == null) {
                                mInventoryTransactionsArrayList.addAll(Arrays.asList(mTransactionDetailsItems));
                                if (mInventoryTransactionsArrayList.size() == 0) {
                                    mTextNoInventoryTransactionAvailable.setVisibility(View.VISIBLE);
                                    mPBInventoryTranListHorizontal.setVisibility(View.GONE);
                                } else {
                                    mInventoryTransactionDetailsAdapter = new InventoryTransactionDetailsAdapter(getContext(), mInventoryTransactionsArrayList);
                                    // From here on, the RecyclerView uses the same layout manager
                                    // the endless-scroll listener was built with.
                                    mInventoryTransactionDetailsRecyclerView.setLayoutManager(mInventoryTransactionDetailsLayoutManager);
                                    mInventoryTransactionDetailsRecyclerView.setAdapter(mInventoryTransactionDetailsAdapter);
                                    mPBInventoryTranListHorizontal.setVisibility(View.GONE);

                                    // Controls the scroll-to-top arrow for the list.
                                    mInventoryTransactionDetailsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                                            super.onScrollStateChanged(recyclerView, newState);

                                            // The arrow is hidden on each scroll-state change.
                                            // When the first fully visible row is not row 0, a
                                            // fade-out (500 ms delay, 1000 ms fade) is attached to
                                            // it before it is hidden.
                                            arrowUp.setVisibility(View.GONE);

                                            // The cast holds because a LinearLayoutManager was set
                                            // just above.
                                            if (((LinearLayoutManager) mInventoryTransactionDetailsRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                                                arrowUp.setVisibility(View.GONE);
                                            } else {
                                                Animation animAlphaOut = new AlphaAnimation(1.0f, 0.0f);
                                                animAlphaOut.setInterpolator(new AccelerateInterpolator());
                                                animAlphaOut.setStartOffset(OFFSET_DURATION);
                                                animAlphaOut.setDuration(DURATION);

                                                AnimationSet animationSetAlphaOut = new AnimationSet(false);
                                                animationSetAlphaOut.addAnimation(animAlphaOut);
                                                arrowUp.setAnimation(animationSetAlphaOut);
                                                arrowUp.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            super.onScrolled(recyclerView, dx, dy);

                                            arrowUp.setVisibility(View.GONE);

                                            // A negative dy means the content moved toward the
                                            // top, and only then does the arrow appear; its click
                                            // handler is set again on each such event.
                                            if (dy >= 0) {
                                                //Scrolled Downwards
                                                arrowUp.setVisibility(View.GONE);
                                            } else {
                                                //Scrolled Upwards
                                                arrowUp.setVisibility(View.VISIBLE);
                                                arrowUp.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // smoothScrollToPosition starts an animated scroll,
                                                        // then scrollToPosition moves straight to row 0 and
                                                        // the arrow is hidden.
                                                        mInventoryTransactionDetailsRecyclerView.smoothScrollToPosition(0);
                                                        mInventoryTransactionDetailsRecyclerView.scrollToPosition(0);
                                                        arrowUp.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Later page after the adapter exists. The list is non-empty here,
                                // because the adapter is only created for a non-empty list.
                                if (mInventoryTransactionsArrayList.size() == 0) {
                                    mTextNoInventoryTransactionAvailable.setVisibility(View.VISIBLE);
                                    mPBInventoryTranListHorizontal.setVisibility(View.GONE);
                                } else {
                                    // startIndex is read before appending, so it marks where the
                                    // new rows begin. With 20 rows and 10 new ones, the list grows
                                    // to 30 and rows 20 to 29 are announced; a page with no rows
                                    // gives a count of 0.
                                    int startIndex = mInventoryTransactionDetailsAdapter.getItemCount();
                                    mInventoryTransactionsArrayList.addAll(Arrays.asList(mTransactionDetailsItems));
                                    mInventoryTransactionDetailsAdapter.notifyItemRangeInserted(startIndex, mInventoryTransactionsArrayList.size() - startIndex);
                                    mPBInventoryTranListHorizontal.setVisibility(View.GONE);

                                    // Each appended page registers one more listener of this kind
                                    // next to the earlier ones, and all registered listeners
                                    // receive every scroll event.
                                    mInventoryTransactionDetailsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                                            super.onScrollStateChanged(recyclerView, newState);

                                            // Same row-0 test as the first listener: at the top
                                            // the arrow is simply hidden, otherwise it fades out
                                            // first.
                                            if (((LinearLayoutManager) mInventoryTransactionDetailsRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                                                arrowUp.setVisibility(View.GONE);
                                            } else {
                                                Animation animAlphaOut = new AlphaAnimation(1.0f, 0.0f);
                                                animAlphaOut.setInterpolator(new AccelerateInterpolator());
                                                animAlphaOut.setStartOffset(OFFSET_DURATION);
                                                animAlphaOut.setDuration(DURATION);

                                                AnimationSet animationSetAlphaOut = new AnimationSet(false);
                                                animationSetAlphaOut.addAnimation(animAlphaOut);
                                                arrowUp.setAnimation(animationSetAlphaOut);

                                                arrowUp.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            super.onScrolled(recyclerView, dx, dy);

                                            // Upward scrolls show the arrow; whichever listener
                                            // sets the click handler last provides the one used.
                                            if (dy >= 0) {
                                                //Scrolled Downwards
                                                arrowUp.setVisibility(View.GONE);
                                            } else {
                                                //Scrolled Upwards
                                                arrowUp.setVisibility(View.VISIBLE);
                                                arrowUp.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // This handler scrolls to row 0 but does not hide
                                                        // the arrow itself; later scroll events hide it.
                                                        mInventoryTransactionDetailsRecyclerView.smoothScrollToPosition(0);
                                                        mInventoryTransactionDetailsRecyclerView.scrollToPosition(0);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }else{
                            // When auth is false, the server's "msg" text is shown before the user
                            // is sent to the login screen.
                            try {
                                Toast.makeText(getActivity(),mTransactionDetailsJObj.getString("msg"),Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                // This code already runs on the UI thread, so runOnUiThread runs
                                // the block at once.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentsVisibilityGone();
                                        Toast.makeText(getActivity(),getResources().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(),TAG, "inventoryFragmentTransactionInfo",e);
                                e.printStackTrace();
                            }
                            // Only the "mcsTabPreference" file is cleared; commit writes it
                            // synchronously before the login screen starts.
                            SharedPreferences sharedPreferencesClear=getActivity().getApplicationContext().getSharedPreferences("mcsTabPreference",Context.MODE_PRIVATE);
                            SharedPreferences.Editor clearEditor= sharedPreferencesClear.edit();
                            clearEditor.clear();
                            clearEditor.commit();
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK removes the current activities, so Back
                            // from the login screen does not return here.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        // Malformed or incomplete JSON lands here. The whole screen is hidden and
                        // nothing from this page is kept.
                        componentsVisibilityGone();
                        Toast.makeText(getActivity(),getResources().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                        commonClassAAM.writeToFile(getActivity(),TAG, "inventoryFragmentTransactionInfo",e);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // A null body shows the same generic error as a failed request.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    componentsVisibilityGone();
                    Toast.makeText(getActivity(),getResources().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                }
            });
        }
        // Written as soon as the runnable is posted, so this End entry can come before the parsing
        // it schedules.
        commonClassAAM.writeToFile(getActivity(),TAG, "inventoryFragmentTransactionInfo","End");
    }
}
