/*
 * Shows one of two server-backed lists in a RecyclerView: account book entries or inventory items,
 * depending on a mode flag that onCreate reads from shared preferences. onCreate starts the first
 * request, and onCreateView builds the views hidden. Every request goes through the single
 * bookListCall field, so each new request cancels the previous one, and onStop cancels whatever is
 * running. When a response body arrives it is stored in mResponseResult and parsed by
 * booklistResultData or qualityResultData, which switch to the UI thread to fill the adapter,
 * column labels and sort state. onResume redraws from that cached body, or re-requests if the call
 * was cancelled before any result came back.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.altelin.mcs.nil.activities.MasterListActivity;
import com.altelin.mcs.nil.adapters.BookListAdapter;
import com.altelin.mcs.nil.adapters.QualityListAdapter;
import com.altelin.mcs.nil.entities.BookAccountItems;
import com.altelin.mcs.nil.entities.InventoryTabItems;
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
 * A single fragment serves both modes; almost every action branches on mVisibleFragment against
 * the accountsBookListFlag and inventoryBookListFlag resource integers. It is its own click
 * listener for the floating button, the footer balance and the three column headers.
 */
public class BookListFragment extends Fragment implements View.OnClickListener {

    /**
     * The list container, hidden together with the RecyclerView and the footer while a request is
     * running or after an error.
     */
    private RelativeLayout mRelativeLayoutBooklist;
    /**
     * The three sTv* views show sort-direction glyphs in the FontAwesome typeface set in
     * onCreateView; the three tv_book_column_* views take their header texts from the response's
     * meta_data array.
     */
    private TextView mTextNoBookListAvailable,sTvBookCNameSorting,sTvBookCTypeSorting,sTvBookCBalSorting,tv_book_column_name,tv_book_column_type,tv_book_column_balance;
    /**
     * Lays out one row per parsed item; its adapter is replaced on every successful response.
     */
    private RecyclerView bookListRecyclerView;
    /**
     * Scroll-to-top button, shown only while the user scrolls upward.
     */
    private ImageButton arrowUp;
    /**
     * Holds either a BookListAdapter (accounts mode) or a QualityListAdapter (inventory mode),
     * whichever the last successful response produced.
     */
    private RecyclerView.Adapter bookListAdapter;
    /**
     * Opens MasterListActivity to create a new account or item; the scroll listeners hide it while
     * the list moves.
     */
    private FloatingActionButton mFabNewMasterAccount;
    private LinearLayout mLLFooterBookList;
    /**
     * Assigned from mcsTabPreference in onCreate and then from mcsmainpreference in onResume, so
     * after the first resume it points at the second file.
     */
    private SharedPreferences mcsSP;
    /**
     * Mode flag read in onCreate and compared with the two resource integers; if it matches
     * neither, no request is made and most handlers do nothing.
     */
    private Integer mVisibleFragment;
    private MainActivity mainActivity;
    /**
     * The one call shared by all four request methods. Each request cancels the previous call
     * before storing its own, and the callbacks drop any result whose call was cancelled, so a
     * slow earlier response cannot overwrite a newer one.
     */
    private Call bookListCall;
    /**
     * Kept so the previous arrow listener can be removed before a new one is added; otherwise each
     * response would stack another listener.
     */
    private RecyclerView.OnScrollListener arrowUpScrollListener;
    //Request Variables
    private String mCompanyCode,mCompanyYear,mGroupCode,mHeaderToken,mFragmentTitle,mTotalTabClick= "0",mLogedinUsername,mResponseResult;
    /**
     * Start delay, in milliseconds, of the arrow's fade-out animation.
     */
    private static final int OFFSET_DURATION = 500;
    /**
     * Length, in milliseconds, of the arrow's fade-out animation.
     */
    private static final int DURATION = 1000;
    /**
     * Per-column sort state: "A" ascending, "D" descending, or "" before the server's sort block
     * has filled it. A header click only sends a request when its state is "A" or "D".
     */
    private String mColumnOneSorting= "",mColumnTwoSorting= "",mColumnThreeSorting = "";
    //Common Class
    private CommonClassAAM commonClassAAM;
    // TAG is used for exception, tracking and debuging tasks.
    private	String TAG = "BookListFragment";
    /**
     * Reads the mode, token and user name, copies the request arguments and starts the first
     * request before any view exists; the result handlers later touch the views created in
     * onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","Start");
        //Instance creation
        mainActivity = (MainActivity)getActivity();
        //Activity Shared Preference variable
        mcsSP = getActivity().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE);
        // Defaults to 0 when the key is absent; the mode branches below then run only if a flag
        // resource happens to equal 0.
        mVisibleFragment = mcsSP.getInt("bookListFragment",0);
        // JWT sent as the "token" header on every request; defaults to "0" when not stored.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername =getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("username","0");
        // Accounts mode reads the company code under "comcd", while inventory mode below reads it
        // under "cocd"; the caller must use the matching key.
        if (mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag)) {
            //Getting Arguments values from Activity.
            mCompanyCode = getArguments().getString("comcd");
            mCompanyYear = getArguments().getString("coyr");
            mGroupCode = getArguments().getString("groupCode");
            mFragmentTitle = getArguments().getString("fragmentTitle");
            // Clears any cached body so onResume does not redraw stale data before the new request
            // answers.
            mResponseResult=null;
            // Asynchronous: this returns at once, and the response is handled on OkHttp's callback
            // thread.
            bookListData();
        }
        else if (mVisibleFragment == getResources().getInteger(R.integer.inventoryBookListFlag)) {
            //Getting Arguments values from Activity.
            mCompanyCode = getArguments().getString("cocd");
            mCompanyYear = getArguments().getString("coyr");
            mGroupCode = getArguments().getString("groupCode");
            mFragmentTitle = getArguments().getString("fragmentTitle");
            // Same reset as in accounts mode, followed by the inventory request.
            mResponseResult=null;
            qualityListData();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","End");
    }
    /**
     * Inflates the layout, wires the click listeners and the FAB scroll behaviour, hides the list
     * until data arrives and sets the activity's toolbar subtitle and year.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","Start");
        // Loaded so the sort-arrow TextViews can render FontAwesome glyph strings such as
        // fa_ascending and fa_descending.
        Typeface fontAwesomeFont = Typeface.createFromAsset( getActivity().getAssets(), "fontawesome-webfont.ttf" );
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_list,container,false);
        mTextNoBookListAvailable = (TextView)view.findViewById(R.id.tv_no_booklist_available);
        mRelativeLayoutBooklist = (RelativeLayout)view.findViewById(R.id.rl_book_list);
        //Sorting LinearLayouts
        final LinearLayout llBookCNameSorting = (LinearLayout)view.findViewById(R.id.ll_book_column_one_sorting);
        // All three header layouts are routed to onClick, where the view id picks which column is
        // sorted.
        llBookCNameSorting.setOnClickListener(this);
        LinearLayout llBookCTypeSorting = (LinearLayout)view.findViewById(R.id.ll_book_column_two_sorting);
        llBookCTypeSorting.setOnClickListener(this);
        LinearLayout llBookCBalSorting = (LinearLayout)view.findViewById(R.id.ll_book_column_three_sorting);
        llBookCBalSorting.setOnClickListener(this);
        //Sorting TextViews
        sTvBookCNameSorting = (TextView)view.findViewById(R.id.tv_column_account_sorting_arrow);
        sTvBookCNameSorting.setTypeface(fontAwesomeFont);
        sTvBookCTypeSorting = (TextView)view.findViewById(R.id.tv_column_code_sorting_arrow);
        sTvBookCTypeSorting.setTypeface(fontAwesomeFont);
        sTvBookCBalSorting = (TextView)view.findViewById(R.id.tv_column_amount_sorting_arrow);
        sTvBookCBalSorting.setTypeface(fontAwesomeFont);
        //Below button is used as arrowUp which is presented on booklist.
        arrowUp =(ImageButton)view.findViewById(R.id.ib_arrow_up);
        // Starts hidden; only the arrow listener added after a result can make it visible.
        arrowUp.setVisibility(View.GONE);
        //FloatingActionButton.
        mFabNewMasterAccount = (FloatingActionButton)view.findViewById(R.id.fab_new_master_account);
        mFabNewMasterAccount.setOnClickListener(this);
        mLLFooterBookList = (LinearLayout)view.findViewById(R.id.ll_footer_book_list);
        //RecyclerView related stuff.
        bookListRecyclerView = (RecyclerView)view.findViewById(R.id.rv_book_list);
        // The RecyclerView's own size does not depend on adapter contents, so it skips relayout
        // when items change.
        bookListRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        bookListRecyclerView.setLayoutManager(layoutManager);
        // Controls only the floating button; the scroll-to-top arrow has a separate listener that
        // is replaced per response.
        bookListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so any downward scroll hides the button, and an upward
                // scroll hides it when it is shown; in effect any vertical scroll hides it.
                if (dy > 0 || dy < 0 && mFabNewMasterAccount.isShown())
                    mFabNewMasterAccount.hide();
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the button comes back only in accounts mode; in inventory
                // mode it stays hidden.
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                    if(mVisibleFragment==getResources().getInteger(R.integer.accountsBookListFlag))
                        mFabNewMasterAccount.show();
                    else
                        mFabNewMasterAccount.hide();
                // The nested if/else belongs entirely to the idle check, so this super call runs
                // on every state change.
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.tv_book_footer_balance);
        // The footer text comes from the "totalBalance" argument and is not updated by responses;
        // tapping it flips the "all" flag and reloads.
        textView.setText(getArguments().getString("totalBalance"));
        textView.setOnClickListener(this);
        tv_book_column_name = (TextView)view.findViewById(R.id.tv_book_column_name);
        tv_book_column_type = (TextView)view.findViewById(R.id.tv_book_column_type);
        tv_book_column_balance = (TextView)view.findViewById(R.id.tv_book_column_balance);
        // Keeps the list, container and footer hidden until a result handler makes them visible.
        componentsVisibility();
        // Re-read from arguments because onCreate only sets it when the mode matches one of the
        // two flags.
        mFragmentTitle = getArguments().getString("fragmentTitle");
        mainActivity.getmToolbarSubTitle().setVisibility(View.VISIBLE);
        mainActivity.getmToolbarSubTitle().setText(mFragmentTitle);
        // mCompanyYear is null here if onCreate matched neither mode.
        mainActivity.getmToolbarMainCompanyYear().setText(mCompanyYear);
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","End");
        return view;
    }
    /**
     * Hides the RecyclerView, list container and footer; called from onCreateView and before each
     * footer-triggered reload.
     */
    public void componentsVisibility(){
        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibility","Start");
        //Disabling Component Visibility
        bookListRecyclerView.setVisibility(View.GONE);
        mRelativeLayoutBooklist.setVisibility(View.GONE);
        mLLFooterBookList.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibility","End");
    }
    /**
     * Hides the same three views as componentsVisibility; the failure paths call this one before
     * showing their error toast.
     */
    public void componentsVisibilityGone() {
        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibilityGone","Start");
        //Disabling Component Visibility
        bookListRecyclerView.setVisibility(View.GONE);
        mRelativeLayoutBooklist.setVisibility(View.GONE);
        mLLFooterBookList.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibilityGone","End");
    }
    /**
     * Refreshes the toolbar, clears the monthListFragment key, and either redraws from the cached
     * body or restarts a request that onStop cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","Start");
        //Disabling Opening Balance in Toolbar
        mainActivity.getmToolbarOpeningBalance().setVisibility(View.GONE);
        //Assigning SubTitle Value
        mFragmentTitle = getArguments().getString("fragmentTitle");
        // Repeated here as well as in onCreateView so returning to this fragment restores its
        // subtitle and year, which another screen may have changed.
        mainActivity.getmToolbarSubTitle().setVisibility(View.VISIBLE);
        mainActivity.getmToolbarSubTitle().setText(mFragmentTitle);
        mainActivity.getmToolbarMainCompanyYear().setText(mCompanyYear);
        // Declare the shared preferences (mcsmainpreference)
        mcsSP = getActivity().getSharedPreferences("mcsmainpreference", Context.MODE_PRIVATE);
        // Check monthListFragment key exists or not
        if (mcsSP.contains("monthListFragment")) {
            // Remove monthListFragment variable from shared preferences
            SharedPreferences.Editor editPrefernce = mcsSP.edit();
            // Uses apply, so the removal is written asynchronously; the in-memory preferences
            // change at once.
            editPrefernce.remove("monthListFragment");
            // Apply changes.
            editPrefernce.apply();
        }
        // A body cached by an earlier response is parsed again with no network call, for example
        // when the view was rebuilt while the fragment instance survived.
        if(mResponseResult!=null){
            if(mVisibleFragment==getResources().getInteger(R.integer.accountsBookListFlag)){
                // Hidden because the redraw does not scroll; the idle-scroll listener shows it
                // again in accounts mode.
                mFabNewMasterAccount.hide();
                booklistResultData();
            }
            else if(mVisibleFragment==getResources().getInteger(R.integer.inventoryBookListFlag)){
                mFabNewMasterAccount.hide();
                qualityResultData();
            }
        } else if (bookListCall != null && bookListCall.isCanceled()) {
            // Any mode other than accounts falls to the inventory request; bookListCall is
            // non-null only if some request ran, which requires one of the two modes.
            if (mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag)) {
                bookListData();
            } else {
                qualityListData();
            }
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","End");
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        commonClassAAM.writeToFile(getActivity(),TAG,"onStop","Start");
        // isExecuted is true once the call has been enqueued; cancelling a call that has already
        // finished has no visible effect.
        if( bookListCall != null && bookListCall.isExecuted() )
            bookListCall.cancel();
        commonClassAAM.writeToFile(getActivity(),TAG,"onStop","End");
    }

    /**
     * The progress bar belongs to the activity, so it is hidden here; otherwise a request
     * cancelled by leaving the screen would leave it showing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commonClassAAM.writeToFile(getActivity(),TAG,"onDestroyView","Start");
        ((MainActivity)getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(),TAG,"onDestroyView","End");
    }

    /**
     * Dispatches on view id: the floating button opens the create screen, the footer balance flips
     * the "all" flag and reloads, and the three headers toggle their column's sort order and
     * request sorted data.
     */
    @Override
    public void onClick(View v) {
        commonClassAAM.writeToFile(getActivity(),TAG,"onClick","Start");
        switch (v.getId()){
            // Both branches open MasterListActivity with the same company, year and group extras;
            // accounts mode sends master_type_flag 0 with new_account_flag, inventory mode sends 1
            // with new_item_flag.
            case R.id.fab_new_master_account:
                if( mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag) ){
                    Intent intent = new Intent(getActivity(),MasterListActivity.class);
                    intent.putExtra("SUBTITLE1",mCompanyCode);
                    intent.putExtra("SUBTITLE2",mCompanyYear);
                    intent.putExtra("group_code",mGroupCode);
                    intent.putExtra("master_type_flag",0);
                    intent.putExtra("new_account_flag",true);
                    startActivity(intent);
                }
                else if( mVisibleFragment == getResources().getInteger(R.integer.inventoryBookListFlag) ){
                    Intent intent = new Intent(getActivity(), MasterListActivity.class);
                    intent.putExtra("SUBTITLE1", mCompanyCode);
                    intent.putExtra("SUBTITLE2", mCompanyYear);
                    intent.putExtra("group_code", mGroupCode);
                    intent.putExtra("master_type_flag",1);
                    intent.putExtra("new_item_flag",true);
                    startActivity(intent);
                }
                break;
            // Each tap flips mTotalTabClick between "0" and "1" and reloads with it as the "all"
            // parameter; for example, "0" becomes "1" and the list is requested again with all=1.
            case R.id.tv_book_footer_balance:
                if( mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag) ){
                    componentsVisibility();
                    // The field is only ever assigned the literals "0" and "1", which Java
                    // interns, so this reference comparison matches those values.
                    if(mTotalTabClick=="0"){
                        mTotalTabClick="1";
                        bookListData();
                    }
                    else if(mTotalTabClick=="1"){
                        mTotalTabClick="0";
                        bookListData();
                    }
                }
                else if( mVisibleFragment == getResources().getInteger(R.integer.inventoryBookListFlag) ){
                    componentsVisibility();
                    if(mTotalTabClick=="0"){
                        mTotalTabClick="1";
                        qualityListData();
                    }
                    else if(mTotalTabClick=="1"){
                        mTotalTabClick="0";
                        qualityListData();
                    }
                }
                break;
            // Hides the other two arrows, then flips this column. For example, after the server
            // reports "A", a tap sets "D", shows the descending glyph and requests col=Account (or
            // Item Name) with order=D. If the state is still "", no request is made, but the other
            // arrows are already hidden.
            case R.id.ll_book_column_one_sorting://Account sorting
                sTvBookCTypeSorting.setVisibility(View.GONE);
                sTvBookCBalSorting.setVisibility(View.GONE);
                if( mColumnOneSorting.equals("A") ){
                    mColumnOneSorting="D";//D : descending
                    sTvBookCNameSorting.setVisibility(View.VISIBLE);
                    sTvBookCNameSorting.setText(getActivity().getResources().getText(R.string.fa_descending));
                    if( mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag) ){
                        sortingBookListData("Account",mColumnOneSorting);
                    }
                    else if( mVisibleFragment == getResources().getInteger(R.integer.inventoryBookListFlag) ) {
                        sortingQualityListData("Item Name",mColumnOneSorting);
                    }
                }
                else if( mColumnOneSorting.equals("D") ){
                    mColumnOneSorting="A";//A : ascending
                    sTvBookCNameSorting.setVisibility(View.VISIBLE);
                    sTvBookCNameSorting.setText(getActivity().getResources().getText(R.string.fa_ascending));
                    if( mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag) ){
                        sortingBookListData("Account",mColumnOneSorting);
                    }
                    else if( mVisibleFragment == getResources().getInteger(R.integer.inventoryBookListFlag) ) {
                        sortingQualityListData("Item Name",mColumnOneSorting);
                    }
                }
                break;
            // Same toggle for the second column, sent as "Code" in accounts mode and "Item Code"
            // in inventory mode.
            case R.id.ll_book_column_two_sorting://Code sorting
                sTvBookCNameSorting.setVisibility(View.GONE);
                sTvBookCBalSorting.setVisibility(View.GONE);
                if( mColumnTwoSorting.equals("A") ){
                    mColumnTwoSorting="D";//D : descending
                    sTvBookCTypeSorting.setVisibility(View.VISIBLE);
                    sTvBookCTypeSorting.setText(getActivity().getResources().getText(R.string.fa_descending));
                    if( mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag) ){
                        sortingBookListData("Code",mColumnTwoSorting);
                    }
                    else if( mVisibleFragment == getResources().getInteger(R.integer.inventoryBookListFlag) ) {
                        sortingQualityListData("Item Code",mColumnTwoSorting);
                    }
                }
                else if( mColumnTwoSorting.equals("D") ){
                    mColumnTwoSorting="A";//A : ascending
                    sTvBookCTypeSorting.setVisibility(View.VISIBLE);
                    sTvBookCTypeSorting.setText(getActivity().getResources().getText(R.string.fa_ascending));
                    if( mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag) ){
                        sortingBookListData("Code",mColumnTwoSorting);
                    }
                    else if( mVisibleFragment == getResources().getInteger(R.integer.inventoryBookListFlag) ) {
                        sortingQualityListData("Item Code",mColumnTwoSorting);
                    }
                }
                break;
            // Same toggle for the third column, sent as "Amount" in accounts mode and "ClBal" in
            // inventory mode.
            case R.id.ll_book_column_three_sorting://Balance sorting
                sTvBookCNameSorting.setVisibility(View.GONE);
                sTvBookCTypeSorting.setVisibility(View.GONE);
                if( mColumnThreeSorting.equals("A") ){
                    mColumnThreeSorting="D";//D : descending
                    sTvBookCBalSorting.setVisibility(View.VISIBLE);
                    sTvBookCBalSorting.setText(getActivity().getResources().getText(R.string.fa_descending));
                    if( mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag) ){
                        sortingBookListData("Amount",mColumnThreeSorting);
                    }
                    else if( mVisibleFragment == getResources().getInteger(R.integer.inventoryBookListFlag) ) {
                        sortingQualityListData("ClBal",mColumnThreeSorting);
                    }
                }
                else if( mColumnThreeSorting.equals("D") ){
                    mColumnThreeSorting="A";//A : ascending
                    sTvBookCBalSorting.setVisibility(View.VISIBLE);
                    sTvBookCBalSorting.setText(getActivity().getResources().getText(R.string.fa_ascending));
                    if( mVisibleFragment == getResources().getInteger(R.integer.accountsBookListFlag) ){
                        sortingBookListData("Amount",mColumnThreeSorting);
                    }
                    else if( mVisibleFragment == getResources().getInteger(R.integer.inventoryBookListFlag) ) {
                        sortingQualityListData("ClBal",mColumnThreeSorting);
                    }
                }
                break;
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"onClick","End");
    }
    /**
     * Requests the account book list for the current company, year and group, passing the "all"
     * flag and user identity. A successful body is cached in mResponseResult and parsed by
     * booklistResultData; failures hide the list and show a toast.
     */
    public void bookListData(){
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");
        // Without connectivity only a short toast appears: no request is made and the progress bar
        // and list visibility are left unchanged.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            // A new client is built for every request, so the timeouts set below apply only to
            // this call.
            OkHttpClient client = new OkHttpClient();
            // The host comes from the stored ip_preference (default "0") over plain http;
            // HttpUrl.parse returns null for a URL it cannot parse, so newBuilder would then
            // throw.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://"+getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("ip_preference","0")+"/MCSCAMobile/rest/list/bkaclist").newBuilder();
            urlBuilder.addQueryParameter("comcd",mCompanyCode);
            urlBuilder.addQueryParameter("coyr",mCompanyYear);
            urlBuilder.addQueryParameter("grpcd",mGroupCode);
            // Read fresh from preferences on each request, with "" when absent; the inventory
            // endpoint does not receive this parameter.
            urlBuilder.addQueryParameter("usermail",getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("usermail",""));
            // "0" or "1", toggled by tapping the footer balance.
            urlBuilder.addQueryParameter("all",mTotalTabClick);
            urlBuilder.addQueryParameter("username",mLogedinUsername);
            //Connect time out and Read time out
            client.setConnectTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            // Both the connect and read timeouts use the same constant, in milliseconds.
            client.setReadTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            String url = urlBuilder.build().toString();
            // Activate (visiblity true) the progress bar.
            ((MainActivity)getActivity()).getmMainActvityProgressBar().setVisibility(View.VISIBLE);
            // Cancelling the earlier call makes its callbacks skip all work, because each callback
            // checks its own call's cancelled state.
            if (bookListCall != null) {
                bookListCall.cancel();
            }
            // Captured as a final local so the callbacks test this exact call rather than whatever
            // bookListCall holds by the time they run.
            final Call call = client.newCall(new Request.Builder().url(url).header("token",mHeaderToken).build());
            bookListCall = call;
            // We avoided main thread in the implementation by used enqueue over execute method.
            bookListCall.enqueue(new Callback() {
                // Runs on OkHttp's background thread for connection errors and timeouts;
                // cancellation also lands here, and the check below then suppresses any UI change.
                @Override
                public void onFailure(Request request, IOException e) {
                    //We are checking method has been cancelled or not.
                    if(call.isCanceled()==false) {
                        // Toasts and view changes need the main thread, hence the post from the
                        // network thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Disabling component visiblity.
                                componentsVisibilityGone();
                                // Disable the progress bar.
                                ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                //Show toast message for internal server issue.
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        // Printed only after the UI work is posted; nothing is cached, so
                        // mResponseResult keeps its previous value.
                        e.printStackTrace();
                    }
                }
                // Runs on the background thread with the HTTP response; a non-2xx status is
                // treated as a failure.
                @Override
                public void onResponse(Response response) throws IOException {
                    //We are checking method has been cancelled or not.
                    if(call.isCanceled()==false){
                        //we are checking response success or not
                        if(!response.isSuccessful()){
                            // Non-2xx responses get the same hidden list and generic toast as
                            // network failures.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Disabling component visiblity.
                                    componentsVisibilityGone();
                                    // Disable the progress bar.
                                    ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                    //Show toast message for internal server issue.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
                            // The body is closed before throwing so the connection's resources are
                            // released.
                            response.body().close();
                            // Throwing skips caching and parsing for this response.
                            throw new IOException("Unexpected code " + response);
                        }
                        // Reads the whole body into memory; the stored copy lets onResume redraw
                        // without a new request.
                        mResponseResult = response.body().string();
                        // Called on the network thread: JSON parsing happens here, and the method
                        // posts its own view updates to the UI thread.
                        booklistResultData();
                    }
                }
            });
        }else{
            // Shown from the calling thread, which is the UI thread for the lifecycle and click
            // callers.
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }
    /**
     * Same request as bookListData plus "col" and "order", as sent by the header clicks; the
     * response goes through the same booklistResultData path, which also overwrites the sort state
     * from the server's sort block.
     */
    public void sortingBookListData(String columnName,String sortType){
        commonClassAAM.writeToFile(getActivity(), TAG, "sortingBookListData", "Start");
        // Without connectivity the arrow glyph set by onClick stays changed even though no sorted
        // data is loaded.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://"+getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("ip_preference","0")+"/MCSCAMobile/rest/list/bkaclist").newBuilder();
            urlBuilder.addQueryParameter("comcd",mCompanyCode);
            urlBuilder.addQueryParameter("coyr",mCompanyYear);
            urlBuilder.addQueryParameter("grpcd",mGroupCode);
            urlBuilder.addQueryParameter("usermail",getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("usermail",""));
            urlBuilder.addQueryParameter("all",mTotalTabClick);
            urlBuilder.addQueryParameter("username",mLogedinUsername);
            // Column name as sent by onClick: "Account", "Code" or "Amount".
            urlBuilder.addQueryParameter("col",columnName);
            // "A" or "D", the new state already stored by onClick.
            urlBuilder.addQueryParameter("order",sortType);
            //Connect time out and Read time out
            client.setConnectTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            String url = urlBuilder.build().toString();
            // Activate (visiblity true) the progress bar.
            ((MainActivity)getActivity()).getmMainActvityProgressBar().setVisibility(View.VISIBLE);
            // Unlike bookListData, this method hides the list itself; the footer path has already
            // done so through componentsVisibility before calling bookListData.
            bookListRecyclerView.setVisibility(View.GONE);//Assigning GONE only
            mRelativeLayoutBooklist.setVisibility(View.GONE);//Assigning GONE only
            mLLFooterBookList.setVisibility(View.GONE);//Assigning GONE only
            // Cancelling also prevents an earlier unsorted response from landing after this sorted
            // one.
            if (bookListCall != null) {
                bookListCall.cancel();
            }
            // Same final-capture rule as in bookListData, so a cancelled call's callbacks do
            // nothing.
            final Call call = client.newCall(new Request.Builder().url(url).header("token",mHeaderToken).build());
            bookListCall = call;
            // We avoided main thread in the implementation by used enqueue over execute method.
            bookListCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    //We are checking method has been cancelled or not.
                    if(call.isCanceled()==false) {
                        // Failure UI, posted to the main thread as in bookListData.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Disabling component visiblity.
                                componentsVisibilityGone();
                                // Disable the progress bar.
                                ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                //Show toast message for internal server issue.
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
                @Override
                public void onResponse(Response response) throws IOException {
                    //We are checking method has been cancelled or not.
                    if(call.isCanceled()==false){
                        //we are checking response success or not
                        if(!response.isSuccessful()){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Disabling component visiblity.
                                    componentsVisibilityGone();
                                    // Disable the progress bar.
                                    ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                    //Show toast message for internal server issue.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
                            // Released before throwing, as in bookListData.
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // Overwrites the cached body, so a later onResume redraws in this sorted
                        // order.
                        mResponseResult = response.body().string();
                        booklistResultData();
                    }
                }
            });
        }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "sortingBookListData", "End");
    }
    /**
     * Parses the cached accounts body. auth false shows the server message and logs out; auth true
     * builds the adapter, column labels and sort state and installs a new arrow listener. A null
     * body or any parse failure hides the list and shows the generic error toast.
     */
    public void booklistResultData(){
        // Start and end markers are written under the name "insBooklistResultData", not under this
        // method's name.
        commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", "Start");
        JSONObject jsonObj;
        // Null when the fragment was created without a request or before any response was stored.
        if(mResponseResult !=null) {
            try {
                // Parsing and reading "auth" happen on the calling thread; a malformed body or a
                // missing "auth" throws and goes to the outer catch.
                jsonObj = new JSONObject(mResponseResult);
                final Boolean auth = jsonObj.getBoolean("auth");
                // From the network thread this posts to the main thread; from onResume, already on
                // the main thread, the runnable runs at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Hiding ProgressBar
                        ((MainActivity)getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                        //Assigning VISIBLE only
                        bookListRecyclerView.setVisibility(View.VISIBLE);
                        mRelativeLayoutBooklist.setVisibility(View.VISIBLE);
                        mLLFooterBookList.setVisibility(View.VISIBLE);
                        // Only an auth value of true shows data; false takes the message and
                        // logout branch below.
                        if(auth.equals(true)) {
                            try {
                                // getJSONArray throws JSONException if "array", "meta_data" or
                                // "sort" is missing or not an array, so the null checks below
                                // always see non-null values.
                                JSONArray accountBookListTabItems = jsonObj.getJSONArray("array");
                                JSONArray labels = jsonObj.getJSONArray("meta_data");
                                JSONArray sorting = jsonObj.getJSONArray("sort");
                                String bookListData = null;
                                if (accountBookListTabItems != null) {
                                    bookListData = accountBookListTabItems.toString();
                                }
                                Gson gson = new Gson();
                                // Gson maps each JSON object to BookAccountItems by field names;
                                // an empty "array" yields an empty array.
                                BookAccountItems[] book_account_items = gson.fromJson(bookListData, BookAccountItems[].class);
                                // Copied into an ArrayList because Arrays.asList returns a
                                // fixed-size view.
                                ArrayList<BookAccountItems> bookAccountItemArrayList = new ArrayList<BookAccountItems>(Arrays.asList(book_account_items));
                                String labelData = null;
                                if (labels != null) {
                                    labelData = labels.toString();
                                }
                                gson = new Gson();
                                ThreeColumnLabel[] column_label = gson.fromJson(labelData, ThreeColumnLabel[].class);
                                if (sorting != null) {
                                    // Every element overwrites all three states, so only the last
                                    // object in "sort" decides them; a failing element is logged
                                    // and skipped, leaving the values it had reached.
                                    for (int i = 0; i < sorting.length(); i++) {
                                        try {
                                            JSONObject jsonobject = sorting.getJSONObject(i);
                                            // The server's values replace whatever onClick stored,
                                            // so the next header tap toggles from the
                                            // server-reported order.
                                            mColumnOneSorting = jsonobject.getString("order_account");//For Account
                                            mColumnTwoSorting = jsonobject.getString("order_code");//For Code
                                            mColumnThreeSorting = jsonobject.getString("order_amount");//For Amount(Balance)
                                        } catch (JSONException e) {
                                            commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // An empty "array" shows the no-data text and clears the adapter
                                // so old rows do not remain.
                                if (bookAccountItemArrayList.size() == 0) {
                                    mTextNoBookListAvailable.setVisibility(View.VISIBLE);
                                    bookListRecyclerView.setAdapter(null);
                                } else {
                                    mTextNoBookListAvailable.setVisibility(View.GONE);
                                    // The group, company and year are passed along with each row
                                    // list; the boolean argument is always false from this screen.
                                    bookListAdapter = new BookListAdapter(getContext(), bookAccountItemArrayList,mGroupCode,mCompanyCode,mCompanyYear,false);
                                    bookListRecyclerView.setAdapter(bookListAdapter);
                                }
                                // Each label object overwrites the three header texts, so with two
                                // meta_data entries the second one's labels are what end up shown.
                                for (ThreeColumnLabel threeColumnLabel : column_label) {
                                    tv_book_column_name.setText(threeColumnLabel.getLabel1());
                                    tv_book_column_type.setText(threeColumnLabel.getLabel2());
                                    tv_book_column_balance.setText(threeColumnLabel.getLabel3());
                                }
                                // On the first response the field is still null; after that, the
                                // previous response's listener is detached before the replacement
                                // is stored.
                                bookListRecyclerView.removeOnScrollListener(arrowUpScrollListener);
                                bookListRecyclerView.addOnScrollListener(arrowUpScrollListener = new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                        // Returns -1 when no row is completely visible, which this
                                        // check also treats as not at the top.
                                        int firstVisibleItemPosition = ((LinearLayoutManager) bookListRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                                        // Both branches end with the arrow hidden; when the list
                                        // is not at the top, a fade-out set is attached first.
                                        if (firstVisibleItemPosition != 0) {
                                            // Alpha runs from 1 to 0 with an accelerating curve,
                                            // waits 500 ms and lasts 1000 ms, so it would finish
                                            // 1500 ms after it starts.
                                            Animation fadeOut = new AlphaAnimation(1, 0);
                                            fadeOut.setInterpolator(new AccelerateInterpolator());
                                            fadeOut.setStartOffset(OFFSET_DURATION);
                                            fadeOut.setDuration(DURATION);
                                            AnimationSet animationSet = new AnimationSet(false);
                                            // The set is attached before the fade is added to it;
                                            // AnimationSet(false) lets the fade keep its own
                                            // interpolator.
                                            arrowUp.setAnimation(animationSet);
                                            animationSet.addAnimation(fadeOut);
                                            arrowUp.setVisibility(View.GONE);
                                        } else {
                                            arrowUp.setVisibility(View.GONE);
                                        }
                                    }
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        // The arrow is hidden on every scroll step and shown again
                                        // only while dy is negative, which is upward movement.
                                        super.onScrolled(recyclerView, dx, dy);
                                        arrowUp.setVisibility(View.GONE);
                                        if (dy < 0) {
                                            arrowUp.setVisibility(View.VISIBLE);
                                            // A fresh click listener is set on each upward step,
                                            // replacing the previous one.
                                            arrowUp.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Starts a smooth scroll and then jumps straight to
                                                    // position 0, so the list lands at the top at once.
                                                    bookListRecyclerView.smoothScrollToPosition(0);
                                                    bookListRecyclerView.scrollToPosition(0);
                                                    arrowUp.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                        else {
                                            arrowUp.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // A missing array or a failing nested call in this block hides the
                                // list and toasts; already on the main thread, the posted runnable
                                // runs at once.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Disabling component visiblity.
                                        componentsVisibilityGone();
                                        // Disable the progress bar.
                                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                        //Show toast message for internal server issue.
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                e.printStackTrace();
                            }
                        }else{
                            // auth false: the server's "msg" is shown if present; otherwise the
                            // generic failure UI runs. In both cases MainActivity.logoutMethod is
                            // called afterwards.
                            try {
                                Toast.makeText(getActivity(),jsonObj.getString("msg"),Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                // Reached only when "msg" is absent or not convertible to a
                                // string.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Disabling component visiblity.
                                        componentsVisibilityGone();
                                        // Disable the progress bar.
                                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                        //Show toast message for internal server issue.
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                                e.printStackTrace();
                            }
                            ((MainActivity) getActivity()).logoutMethod();
                        }
                    }
                });
            }
            catch(Exception e){
                // Reached when the body is not a JSON object or "auth" is missing or not a
                // boolean.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Disabling component visiblity.
                        componentsVisibilityGone();
                        // Disable the progress bar.
                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                        //Show toast message for internal server issue.
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
                // Unlike the inner catches, this path writes the exception to the log file but
                // does not print the stack trace.
                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
            }
        }else{
            // With no cached body, the only output is the error UI; no request is retried.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Disabling component visiblity.
                    componentsVisibilityGone();
                    // Disable the progress bar.
                    ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                    //Show toast message for internal server issue.
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", "End");
    }
    /**
     * Inventory counterpart of bookListData: it calls the invlist endpoint, sends the company code
     * as "cocd" and sends no usermail, then hands a successful body to qualityResultData.
     */
    public void qualityListData(){
        commonClassAAM.writeToFile(getActivity(), TAG, "qualityListData", "Start");
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            // Same host preference and http scheme as the accounts requests, but a different path.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://"+getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("ip_preference","0")+"/MCSCAMobile/rest/list/invlist").newBuilder();
            urlBuilder.addQueryParameter("cocd",mCompanyCode);
            urlBuilder.addQueryParameter("coyr",mCompanyYear);
            urlBuilder.addQueryParameter("grpcd",mGroupCode);
            urlBuilder.addQueryParameter("all",mTotalTabClick);
            // Unlike sortingQualityListData, this request includes the user name.
            urlBuilder.addQueryParameter("username",mLogedinUsername);
            //Connect time out and Read time out
            client.setConnectTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            String url = urlBuilder.build().toString();
            // Activate (visiblity true) the progress bar.
            ((MainActivity)getActivity()).getmMainActvityProgressBar().setVisibility(View.VISIBLE);
            // Shares bookListCall with the accounts requests, so a request in either mode cancels
            // the other's pending call.
            if (bookListCall != null) {
                bookListCall.cancel();
            }
            // Final capture, so a callback acts only if this specific call was not cancelled.
            final Call call = client.newCall(new Request.Builder().url(url).header("token",mHeaderToken).build());
            bookListCall = call;
            // We avoided main thread in the implementation by used enqueue over execute method.
            bookListCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    //We are checking method has been cancelled or not.
                    if(call.isCanceled()==false) {
                        // Posted to the main thread because OkHttp calls this from its own thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Disabling component visiblity.
                                componentsVisibilityGone();
                                // Disable the progress bar.
                                ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                //Show toast message for internal server issue.
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
                @Override
                public void onResponse(Response response) throws IOException {
                    //We are checking method has been cancelled or not.
                    if(call.isCanceled()==false){
                        //we are checking response success or not
                        if(!response.isSuccessful()){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Disabling component visiblity.
                                    componentsVisibilityGone();
                                    // Disable the progress bar.
                                    ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                    //Show toast message for internal server issue.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
                            // Released before throwing, so a non-2xx response never reaches the
                            // parser.
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // Cached for onResume, which picks qualityResultData for inventory mode.
                        mResponseResult = response.body().string();
                        // Parses on the network thread; the view updates are posted to the UI
                        // thread.
                        qualityResultData();
                    }
                }
            });
        }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "qualityListData", "End");
    }
    /**
     * Inventory sorting request: the same parameters as qualityListData minus username, plus "col"
     * and "order" from the header click; it hides the list before sending.
     */
    public void sortingQualityListData(String columnName,String sortType){
        commonClassAAM.writeToFile(getActivity(), TAG, "sortingQualityListData", "Start");
        // Without connectivity only the toast is shown; the sort glyph onClick already changed
        // stays changed.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://"+getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("ip_preference","0")+"/MCSCAMobile/rest/list/invlist").newBuilder();
            urlBuilder.addQueryParameter("cocd",mCompanyCode);
            urlBuilder.addQueryParameter("coyr",mCompanyYear);
            urlBuilder.addQueryParameter("grpcd",mGroupCode);
            urlBuilder.addQueryParameter("all",mTotalTabClick);
            // "Item Name", "Item Code" or "ClBal", as passed by onClick.
            urlBuilder.addQueryParameter("col",columnName);
            urlBuilder.addQueryParameter("order",sortType);
            //Connect time out and Read time out
            client.setConnectTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(MCSConstants.CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            String url = urlBuilder.build().toString();
            // Activate (visiblity true) the progress bar.
            ((MainActivity)getActivity()).getmMainActvityProgressBar().setVisibility(View.VISIBLE);
            // The list is hidden up front; the result handler shows it again on success.
            bookListRecyclerView.setVisibility(View.GONE);//Assigning GONE only
            mRelativeLayoutBooklist.setVisibility(View.GONE);//Assigning GONE only
            mLLFooterBookList.setVisibility(View.GONE);//Assigning GONE only
            // Drops any pending list or sort request so only this response is applied.
            if (bookListCall != null) {
                bookListCall.cancel();
            }
            // Request built with the token header, as in the other three request methods.
            final Call call = client.newCall(new Request.Builder().url(url).header("token",mHeaderToken).build());
            bookListCall = call;
            // We avoided main thread in the implementation by used enqueue over execute method.
            bookListCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    //We are checking method has been cancelled or not.
                    if(call.isCanceled()==false) {
                        // Failure UI, the same as the other request methods.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Disabling component visiblity.
                                componentsVisibilityGone();
                                // Disable the progress bar.
                                ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                //Show toast message for internal server issue.
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
                @Override
                public void onResponse(Response response) throws IOException {
                    //We are checking method has been cancelled or not.
                    if(call.isCanceled()==false){
                        //we are checking response success or not
                        if(!response.isSuccessful()){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Disabling component visiblity.
                                    componentsVisibilityGone();
                                    // Disable the progress bar.
                                    ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                    //Show toast message for internal server issue.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
                            // Released before the throw that stops further handling.
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // Replaces the cached body, so a redraw in onResume keeps this sorted
                        // order.
                        mResponseResult = response.body().string();
                        qualityResultData();
                    }
                }
            });
        }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "sortingQualityListData", "End");
    }
    /**
     * Inventory counterpart of booklistResultData with two differences: it builds a
     * QualityListAdapter from InventoryTabItems, and it fills each sort state only while that
     * state is still "".
     */
    public void qualityResultData(){
        commonClassAAM.writeToFile(getActivity(), TAG, "qualityResultData", "Start");
        JSONObject jsonObj;
        if(mResponseResult !=null) {
            try {
                jsonObj = new JSONObject(mResponseResult);
                // Missing "auth" or an unparsable body throws here and is handled by the outer
                // catch.
                final Boolean auth = jsonObj.getBoolean("auth");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Hiding ProgressBar
                        ((MainActivity)getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                        //Assigning VISIBLE only
                        bookListRecyclerView.setVisibility(View.VISIBLE);
                        mRelativeLayoutBooklist.setVisibility(View.VISIBLE);
                        mLLFooterBookList.setVisibility(View.VISIBLE);
                        // auth false shows the message and logs out, as in the accounts handler.
                        if(auth.equals(true)) {
                            try {
                                // Missing arrays throw JSONException, which is caught below and
                                // shows the generic error.
                                JSONArray inventoryTabItems = jsonObj.getJSONArray("array");
                                JSONArray labels = jsonObj.getJSONArray("meta_data");
                                JSONArray sorting = jsonObj.getJSONArray("sort");
                                String bookListData = null;
                                if (inventoryTabItems != null) {
                                    bookListData = inventoryTabItems.toString();
                                }
                                Gson gson = new Gson();
                                // Each JSON object is mapped to InventoryTabItems; an empty
                                // "array" yields an empty list.
                                InventoryTabItems[] inventory_tab_items = gson.fromJson(bookListData, InventoryTabItems[].class);
                                ArrayList<InventoryTabItems> inventoryTabItemArrayList = new ArrayList<InventoryTabItems>(Arrays.asList(inventory_tab_items));
                                String labelData = null;
                                if (labels != null) {
                                    labelData = labels.toString();
                                }
                                gson = new Gson();
                                ThreeColumnLabel[] column_label = gson.fromJson(labelData, ThreeColumnLabel[].class);
                                if (sorting != null) {
                                    // There is no per-element catch here: a malformed sort entry
                                    // throws to the catch below, which hides the list even though
                                    // the adapter has not been set yet.
                                    for (int i = 0; i < sorting.length(); i++) {
                                        JSONObject jsonobject = sorting.getJSONObject(i);
                                        // Only empty states are filled. For example, once a header
                                        // tap has set the Item Name state to "D", a response whose
                                        // order_iname is "A" leaves it at "D", so the next tap
                                        // sends "A".
                                        if(mColumnOneSorting.equals("")){
                                            mColumnOneSorting = jsonobject.getString("order_iname");//For Item Name
                                        }
                                        if(mColumnTwoSorting.equals("")){
                                            mColumnTwoSorting = jsonobject.getString("order_icode");//For Item Code
                                        }
                                        if(mColumnThreeSorting.equals("")){
                                            mColumnThreeSorting = jsonobject.getString("order_clbal");//For Closing Balance
                                        }
                                    }
                                }
                                // No items: show the no-data text and drop the old adapter.
                                if (inventoryTabItemArrayList.size() == 0) {
                                    mTextNoBookListAvailable.setVisibility(View.VISIBLE);
                                    bookListRecyclerView.setAdapter(null);
                                } else {
                                    mTextNoBookListAvailable.setVisibility(View.GONE);
                                    // The quality adapter receives only the item rows and the
                                    // group code.
                                    bookListAdapter = new QualityListAdapter(getContext(), inventoryTabItemArrayList,mGroupCode);
                                    bookListRecyclerView.setAdapter(bookListAdapter);
                                }
                                // As in the accounts handler, the last label object's three texts
                                // are what remain.
                                for (ThreeColumnLabel threeColumnLabel : column_label) {
                                    tv_book_column_name.setText(threeColumnLabel.getLabel1());
                                    tv_book_column_type.setText(threeColumnLabel.getLabel2());
                                    tv_book_column_balance.setText(threeColumnLabel.getLabel3());
                                }
                                // Replaces the previous response's arrow listener so listeners do
                                // not stack up across reloads.
                                bookListRecyclerView.removeOnScrollListener(arrowUpScrollListener);
                                bookListRecyclerView.addOnScrollListener(arrowUpScrollListener = new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                        // -1 when no row is completely visible, which counts as
                                        // not at the top.
                                        int firstVisibleItemPosition = ((LinearLayoutManager) bookListRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                                        if (firstVisibleItemPosition != 0) {
                                            // Fade-out from full opacity to zero, starting after
                                            // 500 ms and lasting 1000 ms.
                                            Animation fadeOut = new AlphaAnimation(1, 0);
                                            fadeOut.setInterpolator(new AccelerateInterpolator());
                                            fadeOut.setStartOffset(OFFSET_DURATION);
                                            fadeOut.setDuration(DURATION);
                                            AnimationSet animationSet = new AnimationSet(false);
                                            arrowUp.setAnimation(animationSet);
                                            animationSet.addAnimation(fadeOut);
                                            // The arrow ends hidden whether or not the fade was
                                            // attached.
                                            arrowUp.setVisibility(View.GONE);
                                        } else {
                                            arrowUp.setVisibility(View.GONE);
                                        }
                                    }
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        // Hidden on each scroll step, then shown again only while
                                        // scrolling upward (dy < 0).
                                        arrowUp.setVisibility(View.GONE);
                                        if (dy < 0) {
                                            arrowUp.setVisibility(View.VISIBLE);
                                            arrowUp.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // A smooth scroll followed by an immediate jump to
                                                    // the first row, then the arrow hides.
                                                    bookListRecyclerView.smoothScrollToPosition(0);
                                                    bookListRecyclerView.scrollToPosition(0);
                                                    arrowUp.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                        else {
                                            arrowUp.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // Covers a missing array, a malformed sort entry or a failing
                                // label lookup inside the UI block.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Disabling component visiblity.
                                        componentsVisibilityGone();
                                        // Disable the progress bar.
                                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                        //Show toast message for internal server issue.
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(), TAG, "qualityResultData", e);
                                e.printStackTrace();
                            }
                        }else{
                            // The server's message is shown, or the generic error if "msg" is
                            // absent; MainActivity.logoutMethod runs afterwards either way.
                            try {
                                Toast.makeText(getActivity(),jsonObj.getString("msg"),Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Disabling component visiblity.
                                        componentsVisibilityGone();
                                        // Disable the progress bar.
                                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                                        //Show toast message for internal server issue.
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                                commonClassAAM.writeToFile(getActivity(), TAG, "qualityResultData", e);
                                e.printStackTrace();
                            }
                            ((MainActivity) getActivity()).logoutMethod();
                        }
                    }
                });
            }
            catch(Exception e){
                // Catches a body that is not JSON or lacks a boolean "auth"; only the log file
                // records it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Disabling component visiblity.
                        componentsVisibilityGone();
                        // Disable the progress bar.
                        ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                        //Show toast message for internal server issue.
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
                commonClassAAM.writeToFile(getActivity(), TAG, "qualityResultData", e);
            }
        }else{
            // No cached body: the list stays hidden and the generic toast is shown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Disabling component visiblity.
                    componentsVisibilityGone();
                    // Disable the progress bar.
                    ((MainActivity) getActivity()).getmMainActvityProgressBar().setVisibility(View.GONE);
                    //Show toast message for internal server issue.
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Logged right after the UI runnable is posted; from the network thread the view updates
        // may run after this marker.
        commonClassAAM.writeToFile(getActivity(), TAG, "qualityResultData", "End");
    }
}
