/*
 * Fetches a list of book accounts for the company, year and group passed in the fragment
 * arguments, and shows it with three sortable columns and a footer balance that switches between
 * two fetch modes. onCreate starts the first request. bookListData and sortingBookListData build
 * the URL from shared preferences and arguments, enqueue it on OkHttp, and keep one in-flight call
 * in bookListCall, so a new request cancels the old one. A successful body is cached in
 * mResponseResult and parsed by booklistResultData, which moves to the UI thread to fill the
 * adapter, column labels and sort states, or calls MainActivity.logoutMethod when the server
 * reports auth false. onStop cancels the pending call, and onResume either re-renders the cached
 * body or refetches after a cancel.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.adapters.BookListAdapter;
import com.altelin.mcs.nil.entities.BookAccountItems;
import com.altelin.mcs.nil.entities.ThreeColumnLabel;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.altelin.mcs.nil.utils.MCSConstants;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three column headers, the footer balance and the floating
 * action button; onClick dispatches on the view id.
 */
public class BookListFragment2 extends Fragment implements View.OnClickListener{

    /**
     * Scroll-to-top button. It stays hidden until the scroll listener installed by
     * booklistResultData shows it on an upward scroll.
     */
    private ImageButton arrowUp;
    private TextView mTextNoBookListAvailable;
    private RelativeLayout mRelativeLayoutBooklist;
    private FloatingActionButton mFabNewMasterAccount;
    private TextView sTvBookCNameSorting,sTvBookCTypeSorting,sTvBookCBalSorting,tv_book_column_name,tv_book_column_type,tv_book_column_balance;
    /**
     * Replaced with a new BookListAdapter on each non-empty response and cleared to null on an
     * empty one.
     */
    private RecyclerView bookListRecyclerView;private RecyclerView.Adapter bookListAdapter;
    private SharedPreferences mcsSP;
    private MainActivity mainActivity;
    /**
     * Read once in onCreate with "0" as the default when no token is stored, then sent as the
     * "token" header on every request.
     */
    private String mHeaderToken;
    private String mCompanyCode;
    private String mCompanyYear;
    private String mGroupCode,mFragmentTitle,mLogedinUsername;
    /**
     * When true, taps on the footer balance do nothing; the flag is also passed to each adapter.
     */
    private boolean mIsOutstanding;
    /**
     * Holds "0" or "1" and is sent as the "all" query parameter; each footer tap flips it and
     * refetches.
     */
    private  String mTotalTabClick = "0";
    /**
     * Length in milliseconds of the fade-out on the scroll-to-top button.
     */
    private static final int DURATION = 1000;
    /**
     * The most recently enqueued request. It is cancelled before a newer one starts and in onStop,
     * and onResume uses its cancelled state to decide whether to refetch.
     */
    private Call bookListCall;
    /**
     * Kept so each parse can remove the previous listener before adding a new one, otherwise
     * re-renders would stack listeners on the RecyclerView.
     */
    private RecyclerView.OnScrollListener arrowUpScrollListener;
    /**
     * Raw body of the last successful response, or null until one arrives. onResume re-renders
     * from it without going to the network.
     */
    private String mResponseResult;
    private LinearLayout mLLFooterBookList;
    /**
     * Sort state per column. Each is "" until a response's "sort" array sets it to the server's
     * value, and onClick acts only on "A" or "D", so a header tap does nothing before then.
     * Example: if order_account arrives as "A", tapping column one sets it to "D" and requests
     * col=Account, order=D.
     */
    private String mColumnOneSorting = "",mColumnTwoSorting = "",mColumnThreeSorting = "";
    private CommonClassAAM commonClassAAM;
    private String TAG = "BookListFragment2";
    /**
     * Delay in milliseconds before the fade-out of the scroll-to-top button begins.
     */
    private static final int OFFSET_DURATION = 500;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads preferences and arguments, then starts the first fetch. The result is delivered
        // later through the request callbacks.
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","Start");
        mainActivity = (MainActivity) getActivity();
        // mcsSP points at the tab preferences here, but onResume reassigns it to the main
        // preferences.
        mcsSP = (getActivity()).getSharedPreferences("mcsTabPreference",Context.MODE_PRIVATE);
        mHeaderToken = (getActivity()).getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken","0");
        mLogedinUsername = (getActivity()).getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username","0");
        // Arguments are required here; getArguments() returning null throws. A missing
        // "is_outstanding" reads as false, the Bundle default.
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear =getArguments().getString("coyr");
        mGroupCode = getArguments().getString("groupCode");
        mFragmentTitle = getArguments().getString("fragmentTitle");
        mIsOutstanding = getArguments().getBoolean("is_outstanding");
        // Clears any cached body so onResume cannot render old data before the new response
        // arrives.
        mResponseResult = null;
        bookListData();
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","Start");
        // Typeface loaded from the app assets and applied to the three sort-arrow TextViews, which
        // display the fa_ascending and fa_descending strings.
        Typeface fontAwsome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        View bookListView = inflater.inflate(R.layout.fragment_book_list, container, false);

        mTextNoBookListAvailable = bookListView.findViewById(R.id.tv_no_booklist_available);

        mRelativeLayoutBooklist = bookListView.findViewById(R.id.rl_book_list);

        // All three header containers route to this fragment's onClick, which tells them apart by
        // view id.
        LinearLayout bookColumn1Sorting = bookListView.findViewById(R.id.ll_book_column_one_sorting);
        bookColumn1Sorting.setOnClickListener(this);
        LinearLayout bookColumn2Sorting = bookListView.findViewById(R.id.ll_book_column_two_sorting);
        bookColumn2Sorting.setOnClickListener(this);
        LinearLayout bookColumn3Sorting = bookListView.findViewById(R.id.ll_book_column_three_sorting);
        bookColumn3Sorting.setOnClickListener(this);

        sTvBookCNameSorting = bookListView.findViewById(R.id.tv_column_account_sorting_arrow);
        sTvBookCNameSorting.setTypeface(fontAwsome);

        sTvBookCTypeSorting = bookListView.findViewById(R.id.tv_column_code_sorting_arrow);
        sTvBookCTypeSorting.setTypeface(fontAwsome);

        sTvBookCBalSorting = bookListView.findViewById(R.id.tv_column_amount_sorting_arrow);
        sTvBookCBalSorting.setTypeface(fontAwsome);

        arrowUp = bookListView.findViewById(R.id.ib_arrow_up);
        arrowUp.setVisibility(View.GONE);

        mFabNewMasterAccount = bookListView.findViewById(R.id.fab_new_master_account);
        mFabNewMasterAccount.setOnClickListener(this);

        mLLFooterBookList = bookListView.findViewById(R.id.ll_footer_book_list);
        bookListRecyclerView = bookListView.findViewById(R.id.rv_book_list);
        // Row changes do not resize the RecyclerView itself, so layout can skip measuring it on
        // adapter updates.
        bookListRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager bookListLayoutManager = new LinearLayoutManager(getContext());
        bookListRecyclerView.setLayoutManager(bookListLayoutManager);
        // Hides the floating action button on a downward scroll, on an upward scroll while it is
        // shown, and whenever scrolling settles to idle. Nothing here shows it again.
        bookListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, final int dy) {
                if (dy > 0 ||dy<0 && mFabNewMasterAccount.isShown()){
                    mFabNewMasterAccount.hide();
                }
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState ==RecyclerView.SCROLL_STATE_IDLE){
                    mFabNewMasterAccount.hide();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        TextView mBookFooterBal = bookListView.findViewById(R.id.tv_book_footer_balance);
        // The footer text comes from the "totalBalance" argument and is not updated from the
        // response. Tapping it toggles the fetch mode in onClick.
        mBookFooterBal.setText(getArguments().getString("totalBalance"));
        mBookFooterBal.setOnClickListener(this);

        tv_book_column_name =bookListView.findViewById(R.id.tv_book_column_name);
        tv_book_column_type =bookListView.findViewById(R.id.tv_book_column_type);
        tv_book_column_balance =bookListView.findViewById(R.id.tv_book_column_balance);

        // Keeps the list, header block and footer hidden until booklistResultData makes them
        // visible.
        componentsVisibility();

        mFragmentTitle = getArguments().getString("fragmentTitle");
        // Sets the shared activity toolbar to this fragment's title and the company year; onResume
        // repeats this when the fragment returns.
        mainActivity.getmToolbarSubTitle().setVisibility(View.VISIBLE);
        mainActivity.getmToolbarSubTitle().setText(mFragmentTitle);
        mainActivity.getmToolbarMainCompanyYear().setText(mCompanyYear);
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","End");
        return  bookListView;
    }

    /**
     * Hides the list, the header block and the footer. It is called while a fetch is pending, from
     * onCreateView and before a footer-triggered refetch.
     */
    public  void componentsVisibility(){
        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibility","Start");
        bookListRecyclerView.setVisibility(View.GONE);
        mRelativeLayoutBooklist.setVisibility(View.GONE);
        mLLFooterBookList.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibility","End");
    }

    /**
     * Hides the same three views as componentsVisibility. The error paths of the request callbacks
     * and of booklistResultData call it.
     */
    public  void componentsVisibilityGone(){
        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibilityGone","Start");
        bookListRecyclerView.setVisibility(View.GONE);
        mRelativeLayoutBooklist.setVisibility(View.GONE);
        mLLFooterBookList.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibilityGone","End");
    }

    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","Start");
        // The opening-balance view in the shared toolbar is hidden each time this fragment
        // resumes.
        mainActivity.getmToolbarOpeningBalance().setVisibility(View.GONE);
        mFragmentTitle = getArguments().getString("fragmentTitle");
        mainActivity.getmToolbarSubTitle().setVisibility(View.VISIBLE);
        mainActivity.getmToolbarSubTitle().setText(mFragmentTitle);
        mainActivity.getmToolbarMainCompanyYear().setText(mCompanyYear);

        // Removes the "monthListFragment" key from the main preferences when it is present.
        mcsSP =   ( getActivity()).getSharedPreferences("mcsmainpreference", Context.MODE_PRIVATE);
        if(mcsSP.contains("monthListFragment")){
            SharedPreferences.Editor deleteEdit = mcsSP.edit();
            deleteEdit.remove("monthListFragment");
            deleteEdit.apply();
        }

        // A cached body is re-parsed and shown with no request. With no body, a refetch happens
        // only if the last call was cancelled, as onStop does. A call still in flight is left to
        // finish.
        if (mResponseResult != null){
            mFabNewMasterAccount.hide();
            booklistResultData();
        } else if (bookListCall != null && bookListCall.isCanceled()) {
            bookListData();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","End");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        commonClassAAM.writeToFile(getActivity(),TAG,"onStop","Start");
        if (bookListCall != null&& bookListCall.isExecuted()) {
            bookListCall.cancel();
        } 
        commonClassAAM.writeToFile(getActivity(),TAG,"onStop","End");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commonClassAAM.writeToFile(getActivity(),TAG,"onDestroyView","Start");
        ((MainActivity)getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(),TAG,"onDestroyView","End");
    }

    @Override
    public void onClick(View view) {
        commonClassAAM.writeToFile(getActivity(),TAG,"onClick","Start");
        // Each header tap hides the other two arrows, flips its own state between "A" and "D",
        // shows the matching arrow glyph and requests a sort. The columns map to the server names
        // "Account", "Code" and "Amount".
        switch (view.getId()) {
            case R.id.ll_book_column_one_sorting:
                sTvBookCTypeSorting.setVisibility(View.GONE);
                sTvBookCBalSorting.setVisibility(View.GONE);
                if (mColumnOneSorting.equals("A")) {
                    mColumnOneSorting = "D";
                    sTvBookCNameSorting.setVisibility(View.VISIBLE);
                    sTvBookCNameSorting.setText(getActivity().getResources().getText(R.string.fa_descending));
                    sortingBookListData("Account", mColumnOneSorting);
                } else if (mColumnOneSorting.equals("D")) {
                    mColumnOneSorting = "A";
                    sTvBookCNameSorting.setVisibility(View.VISIBLE);
                    sTvBookCNameSorting.setText(getActivity().getResources().getText(R.string.fa_ascending));
                    sortingBookListData("Account", mColumnOneSorting);
                }
                break;
            case R.id.ll_book_column_two_sorting:
                sTvBookCNameSorting.setVisibility(View.GONE);
                sTvBookCBalSorting.setVisibility(View.GONE);
                if (mColumnTwoSorting.equals("A")) {
                    mColumnTwoSorting = "D";
                    sTvBookCTypeSorting.setVisibility(View.VISIBLE);
                    sTvBookCTypeSorting.setText(getActivity().getResources().getText(R.string.fa_descending));
                    sortingBookListData("Code", mColumnTwoSorting);
                } else if (mColumnTwoSorting.equals("D")) {
                    mColumnTwoSorting = "A";
                    sTvBookCTypeSorting.setVisibility(View.VISIBLE);
                    sTvBookCTypeSorting.setText(getActivity().getResources().getText(R.string.fa_ascending));
                    sortingBookListData("Code", mColumnTwoSorting);
                }
                break;
            case R.id.ll_book_column_three_sorting:
                sTvBookCNameSorting.setVisibility(View.GONE);
                sTvBookCTypeSorting.setVisibility(View.GONE);
                if (mColumnThreeSorting.equals("A")) {
                    mColumnThreeSorting = "D";
                    sTvBookCBalSorting.setVisibility(View.VISIBLE);
                    sTvBookCBalSorting.setText(getActivity().getResources().getText(R.string.fa_descending));
                    sortingBookListData("Amount", mColumnThreeSorting);
                } else if (mColumnThreeSorting.equals("D")) {
                    mColumnThreeSorting = "A";
                    sTvBookCBalSorting.setVisibility(View.VISIBLE);
                    sTvBookCBalSorting.setText(getActivity().getResources().getText(R.string.fa_ascending));
                    sortingBookListData("Amount", mColumnThreeSorting);
                }
                break;
            case R.id.tv_book_footer_balance:
                // Ignored for outstanding lists. Otherwise it hides the list, flips mTotalTabClick
                // between "0" and "1", and refetches. Example: from "0" the next request carries
                // all=1.
                if (!mIsOutstanding) {
                    componentsVisibility(); //this Method Hide Recycle View, relative layout and general balance footer part

                    if (mTotalTabClick == "0") {
                        mTotalTabClick = "1";
                        bookListData();
                    } else if (mTotalTabClick == "1") {
                        mTotalTabClick = "0";
                        bookListData();
                    }
                }
                break;
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"onClick","End");
    }


    public void bookListData(){
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","Start");
        // With no connection, only a short toast is shown and no request is made.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            // The host comes from the "ip_preference" value (default "0"), with a plain http
            // scheme and the bkaclist path. The query carries the company, year, group, stored
            // user mail, fetch mode and username.
            HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + ( getActivity()).getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/list/bkaclist").newBuilder();
            httpBuilder.addQueryParameter("comcd", mCompanyCode);
            httpBuilder.addQueryParameter("coyr", mCompanyYear);
            httpBuilder.addQueryParameter("grpcd", mGroupCode);
            httpBuilder.addQueryParameter("usermail", getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("usermail",""));
            httpBuilder.addQueryParameter("all",mTotalTabClick);
            httpBuilder.addQueryParameter("username",mLogedinUsername);
            // Both timeouts use the same MCSConstants value, in milliseconds.
            client.setConnectTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);

            String finalURL = httpBuilder.build().toString();

            ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.VISIBLE);
            // Cancels the previous request so only the newest call's callbacks act. Each callback
            // checks its own call's cancelled flag.
            if (bookListCall != null) {
                bookListCall.cancel();
            }
            final Call call = client.newCall(new Request.Builder().url(finalURL)
                    .header("token", mHeaderToken)
                    .build());
            // Recorded so onStop, onResume and the next request can reach the call in flight.
            bookListCall = call;

            // OkHttp runs these callbacks on a background thread, so every view change inside them
            // goes through runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                    // A cancel also surfaces as a failure. This check keeps calls cancelled by
                    // onStop or by a newer request from showing an error toast.
                    if (!call.isCanceled()) {
                        (getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!call.isCanceled()) {
                        // A non-2xx status closes the body, shows the generic error state, and
                        // ends the callback by throwing an IOException.
                        if (!response.isSuccessful()) {
                            response.body().close();

                            (getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    componentsVisibilityGone();
                                    ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
                            throw new IOException("Unexpected code " + response);
                        }
                        // Reads the whole body on the background thread and caches it before
                        // parsing, so onResume can render it again later.
                        mResponseResult = response.body().string();
                        // Called from the background thread. Parsing starts here, and the view
                        // updates are posted to the UI thread inside.
                        booklistResultData();
                    }
                }
            });
        }else {
            Toast.makeText(getActivity(),getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"bookListData","End");
    }

    /**
     * Works the same way as bookListData, with two extra parameters: col (Account, Code or Amount)
     * and order (A or D). Example: col=Amount, order=D requests the balance column in descending
     * order.
     */
    public void sortingBookListData(String colum, String order){
        commonClassAAM.writeToFile(getActivity(),TAG,"sortingBookListData","Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + ( getActivity()).getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/list/bkaclist").newBuilder();
            httpBuilder.addQueryParameter("comcd", mCompanyCode);
            httpBuilder.addQueryParameter("coyr", mCompanyYear);
            httpBuilder.addQueryParameter("grpcd", mGroupCode);
            httpBuilder.addQueryParameter("usermail", getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("usermail",""));
            httpBuilder.addQueryParameter("all",mTotalTabClick);
            httpBuilder.addQueryParameter("username",mLogedinUsername);
            httpBuilder.addQueryParameter("col",colum);
            httpBuilder.addQueryParameter("order",order);
            client.setConnectTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            String finalURL = httpBuilder.build().toString();
            ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.VISIBLE);
            // Hides the list views itself; the footer refetch path instead calls
            // componentsVisibility before bookListData.
            bookListRecyclerView.setVisibility(View.GONE);
            mRelativeLayoutBooklist.setVisibility(View.GONE);
            mLLFooterBookList.setVisibility(View.GONE);
            if (bookListCall != null) {
                bookListCall.cancel();
            }
            final Call call = client.newCall(new Request.Builder().url(finalURL)
                    .header("token", mHeaderToken)
                    .build());
            bookListCall = call;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Skips the error UI when this sort request was cancelled by onStop or
                    // replaced by a newer request.
                    if (!call.isCanceled()) {
                        (getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!call.isCanceled()) {

                        if (!response.isSuccessful()) {
                            response.body().close();

                            (getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    componentsVisibilityGone();
                                    ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
                            throw new IOException("Unexpected code " + response);
                        }
                        // Caches the sorted body, so a later onResume shows the sorted order
                        // rather than the original one.
                        mResponseResult = response.body().string();
                        booklistResultData();
                    }
                }
            });
        }else {
            Toast.makeText(getActivity(),getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"sortingBookListData","End");
    }

    /**
     * Called from the response callbacks on a background thread and from onResume on the UI
     * thread. The outer JSON and the "auth" flag are read on the calling thread, and all view work
     * runs inside runOnUiThread.
     */
    public void booklistResultData(){
        commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData","Start");
        if (mResponseResult != null) {
            try {
                // Unparsable JSON or a missing boolean "auth" field falls through to the outer
                // catch, which shows the error state.
                final JSONObject jsonObj = new JSONObject(mResponseResult);
                final Boolean auth = jsonObj.getBoolean("auth");
                (getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                        bookListRecyclerView.setVisibility(View.VISIBLE);
                        mRelativeLayoutBooklist.setVisibility(View.VISIBLE);
                        mLLFooterBookList.setVisibility(View.VISIBLE);
                        if (auth.equals(true)) {

                            try {
                                // The "array", "meta_data" and "sort" keys are all required. A
                                // missing one throws JSONException and leads to the error state
                                // below.
                                JSONArray jArray = jsonObj.getJSONArray("array");
                                JSONArray jArrayMetaDAta = jsonObj.getJSONArray("meta_data");
                                JSONArray jArraySort = jsonObj.getJSONArray("sort");
                                String jsonArrayString = jArray!=null?jArray.toString():null;
                                Gson gson = new Gson();
                                // Gson maps each element of "array" to a BookAccountItems; it is
                                // then wrapped in a mutable ArrayList for the adapter.
                                BookAccountItems[] bookAccountItems = gson.fromJson(jsonArrayString,BookAccountItems[].class);
                                ArrayList<BookAccountItems> bookAccountItemArrayList = new ArrayList<BookAccountItems>(Arrays.asList(bookAccountItems));

                                String jsonMetaDataString = jArrayMetaDAta!=null?jArrayMetaDAta.toString():null;
                                ThreeColumnLabel[] MetaDataBOs = gson.fromJson(jsonMetaDataString,ThreeColumnLabel[].class);

                                // Each element of "sort" overwrites all three column states, so
                                // the last element wins. These values decide which direction the
                                // next header tap requests.
                                if (jArraySort!=null){
                                    for (int i = 0; i < jArraySort.length(); i++) {
                                        try {
                                            JSONObject jsonObjSort = jArraySort.getJSONObject(i);
                                            mColumnOneSorting = jsonObjSort.getString("order_account");
                                            mColumnTwoSorting = jsonObjSort.getString("order_code");
                                            mColumnThreeSorting = jsonObjSort.getString("order_amount");
                                        } catch (JSONException e) {
                                            commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData", e);
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // An empty result shows the "no book list" text and detaches the
                                // adapter so rows from an earlier response do not remain.
                                if (bookAccountItemArrayList.size() == 0) { mTextNoBookListAvailable.setVisibility(View.VISIBLE); bookListRecyclerView.setAdapter(null); } else {
                                    mTextNoBookListAvailable.setVisibility(View.GONE);
                                    // A new adapter is built per response with the group, company,
                                    // year and outstanding flag that each row may need.
                                    bookListAdapter = new BookListAdapter(getContext(), bookAccountItemArrayList, mGroupCode, mCompanyCode, mCompanyYear,mIsOutstanding);bookListRecyclerView.setAdapter(bookListAdapter);
                                }
                                // Sets the three header captions. With several entries the last
                                // one wins; an empty "meta_data" leaves the headers unchanged.
                                for(ThreeColumnLabel threeColumnLabel : MetaDataBOs) {
                                    tv_book_column_name.setText(threeColumnLabel.getLabel1());
                                    tv_book_column_type.setText(threeColumnLabel.getLabel2());
                                    tv_book_column_balance.setText(threeColumnLabel.getLabel3());
                                }
                                // Removes the listener added by the previous parse before
                                // installing a new one. Re-renders from onResume, sorting or the
                                // footer toggle therefore keep a single arrow listener.
                                bookListRecyclerView.removeOnScrollListener(arrowUpScrollListener);
                                bookListRecyclerView.addOnScrollListener(arrowUpScrollListener = new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                        int position;
                                        // Returns NO_POSITION (-1) when no row is fully visible,
                                        // which takes the else branch.
                                        position = ((LinearLayoutManager) bookListRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                                        // At the top of the list the arrow is simply hidden.
                                        // Otherwise the hide comes with an alpha fade from 1 to 0
                                        // that starts after OFFSET_DURATION (500 ms) and runs for
                                        // DURATION (1000 ms).
                                        if (0 == position) {
                                            arrowUp.setVisibility(View.GONE);
                                        } else {
                                            Animation animation = new AlphaAnimation(1.0f, 0.0f);
                                            animation.setInterpolator(new AccelerateInterpolator());
                                            animation.setStartOffset(OFFSET_DURATION);
                                            animation.setDuration(DURATION);
                                            AnimationSet animationSet = new AnimationSet(false);
                                            animationSet.addAnimation(animation);
                                            arrowUp.setAnimation(animationSet);
                                            arrowUp.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        // The arrow is shown only during an upward scroll (dy < 0)
                                        // and hidden on any other scroll event.
                                        arrowUp.setVisibility(View.GONE);
                                        if (dy < 0) {
                                            arrowUp.setVisibility(View.VISIBLE);
                                            // Tapping the arrow scrolls the list back to position
                                            // 0 and hides the arrow.
                                            arrowUp.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    bookListRecyclerView.smoothScrollToPosition(0);
                                                    bookListRecyclerView.scrollToPosition(0);
                                                    arrowUp.setVisibility(View.GONE);
                                                }
                                            });
                                        } else {
                                            arrowUp.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                (getActivity()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentsVisibilityGone();
                                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData", e);
                                e.printStackTrace();
                            }
                        } else {
                            try{
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            }catch (JSONException e) {
                                (getActivity()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentsVisibilityGone();
                                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData", e);
                                e.printStackTrace();
                            }
                            ((MainActivity) getActivity()).logoutMethod();
                        }
                    }
                });
            } catch (Exception exception) { commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData", exception);
                (getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        componentsVisibilityGone();
                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            (getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    componentsVisibilityGone();
                    ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }

        commonClassAAM.writeToFile(getActivity(),TAG,"insBooklistResultData","End");
    }
}
