/*
 * Fetches a company's account balance list for one year from a server whose host is stored in
 * shared preferences, and shows it in a RecyclerView under three column headings taken from the
 * response metadata. onCreate reads the fragment arguments and starts the request only when a
 * company name was passed. The OkHttp callback stores the raw body in mAccountsTabResponseResult
 * and calls accountResultData, which parses it and posts every view change to the UI thread.
 * onStop cancels a started call; onResume then either re-renders the stored body or, if the call
 * was canceled before any body arrived, requests again. A false "auth" flag in the response shows
 * the server message and logs the user out through MainActivity.
 */
package com.altelin.mcs.nil.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.SearchActivity;
import com.altelin.mcs.nil.adapters.AccountsTabAdapter;
import com.altelin.mcs.nil.entities.AccountsTabItems;
import com.altelin.mcs.nil.entities.ThreeColumnLabel;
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
import org.solovyev.android.views.llm.LinearLayoutManager;

/**
 * The host activity must be MainActivity, because onCreate, onResume and the logout path all cast
 * getActivity() to it.
 */
public class AccountTab extends Fragment{

    private MainActivity mainActivity;
    /**
     * The company values come from the fragment arguments. mAccountsTabResponseResult holds the
     * raw JSON of the last successful response and stays null until one arrives; it is written on
     * the OkHttp callback thread and read again by onResume.
     */
    private String mCompanyName,mCompanyCode,mCompanyYear,mLogedinUsername, mAccountsTabResponseResult;
    private TextView mAccountTabColumnName,mAccountTabColumnCode,mAccountTabColumnBalance;
    private ProgressBar mPBAccountTab;
    private TextView mTextAccountsNoListAvailable;
    private RelativeLayout mAccountsColumnLayout;
    private RecyclerView mAccountsTabRecyclerView;
    /**
     * Typed as the base Adapter and assigned an AccountsTabAdapter only when the parsed list is
     * non-empty.
     */
    private RecyclerView.Adapter mAccountsTabAdapter;
    /**
     * Kept in a field so that onStop can cancel it and the callbacks can check isCanceled before
     * touching any views.
     */
    private Call mAccountsTabServiceCall;
    private CommonClassAAM commonClassAAM;
    private String TAG = "AccountTab";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","Start");


        // A ClassCastException is thrown here if any other activity hosts the fragment.
        mainActivity = (MainActivity) getActivity();

        /* get company name, code and year */
        mCompanyName = getArguments().getString("toobarCompanyName");
        mCompanyCode = getArguments().getString("toolbarCompanyCode");
        mCompanyYear = getArguments().getString("toolbarCompanyYear");

        /* get preference login username */
        SharedPreferences preferences = getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE);
        // "0" is the fallback when no username is stored, and it is still sent as the username
        // query parameter.
        mLogedinUsername = preferences.getString("username","0");

        // Cleared so that onResume cannot render old data before this fragment's own request
        // completes.
        mAccountsTabResponseResult = null;

        /*Service call*/
        if (mCompanyName != null){
            accountsTabServerData();
        }

        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","Start");

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.tab_account, container, false);

        mTextAccountsNoListAvailable = view.findViewById(R.id.tv_accounts_no_list_available);

        mPBAccountTab = view.findViewById(R.id.pb_account_tab);
        mPBAccountTab.setVisibility(View.VISIBLE);
        // Tints the indeterminate spinner with the accent colour. SRC_IN keeps the drawable's
        // shape and replaces its colour.
        mPBAccountTab.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        mAccountsColumnLayout = view.findViewById(R.id.rl_tab_group_accounts);

        /*set font awesome*/
        Typeface item_font_awesome1 = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        TextView mTV_accounts_tab_fa_icon = view.findViewById(R.id.tv_tab_search_fa_icon);
        mTV_accounts_tab_fa_icon.setTypeface(item_font_awesome1);

        // Search in Accounts Book list
        LinearLayout mLL_Search_Layout = view.findViewById(R.id.ll_search_layout);
        mLL_Search_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor mTab_Preference = getActivity().getApplicationContext()
                        .getSharedPreferences("mcsTabPreference",Context.MODE_PRIVATE).edit();
                // clear() removes every key in "mcsTabPreference", not just the search flag,
                // before the accounts-book flag is written. apply() then saves asynchronously.
                mTab_Preference.clear();
                mTab_Preference.putInt("accountSearchFlag", getActivity().getResources()
                        .getInteger(R.integer.accountsBookListFlag));
                mTab_Preference.apply();

                // MainActivity is switched to the accounts-transaction tab flag before the search
                // screen opens.
                mainActivity.transColumnTab(getActivity().getResources().getInteger(R.integer.accountsTransactionFragmentFlag));
                Intent search_Intent = new Intent(getActivity(), SearchActivity.class);
                search_Intent.putExtra("accountSearch",true);
                // Passes the current toolbar title and this fragment's company, code and year, so
                // the search screen works on the same company and year.
                search_Intent.putExtra("toolbarTitle", mainActivity.getmToolbarMainTitle().getText().toString());
                search_Intent.putExtra("toobarCompanyName", mCompanyName);
                search_Intent.putExtra("toolbarCompanyCode",mCompanyCode);
                search_Intent.putExtra("toolbarCompanyYear",mCompanyYear);
                startActivity(search_Intent);
            }
        });


        /*Recycler view*/
        mAccountsTabRecyclerView = view.findViewById(R.id.rv_accounts_tab);
        // Fixed size means adapter changes do not resize the RecyclerView. Nested scrolling and
        // focus are turned off for the list.
        mAccountsTabRecyclerView.setHasFixedSize(true);
        mAccountsTabRecyclerView.setNestedScrollingEnabled(false);
        mAccountsTabRecyclerView.setFocusable(false);
        // Vertical orientation, not reversed.
        LinearLayoutManager linearLayoutManager = new org.solovyev.android.views.llm.LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mAccountsTabRecyclerView.setLayoutManager(linearLayoutManager);

        /* column name */
        mAccountTabColumnName = view.findViewById(R.id.tv_tab_accounts_group_column_name);
        mAccountTabColumnCode = view.findViewById(R.id.tv_tab_accounts_group_column_code);
        mAccountTabColumnBalance = view.findViewById(R.id.tv_tab_accounts_group_column_amount);

        // Starts in the loading state: spinner shown, list and headings hidden until
        // accountResultData reveals them.
        componentsVisibility();


        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","End");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","Start");

        // The spinner is shown on every resume and is hidden again only by accountResultData or
        // componentsVisibilityGone.
        mPBAccountTab.setVisibility(View.VISIBLE);

        // Marks the first navigation menu item as checked each time this tab comes back to the
        // front.
        if (((MainActivity)getActivity()).getNavigationView() != null){
            ((MainActivity)getActivity()).getNavigationView().getMenu().getItem(0).setChecked(true);
        }

        // A stored body is parsed and shown again on resume. The else branch covers a call that
        // onStop canceled before any body was stored. If the call is null or still running,
        // nothing is done here.
        if (mAccountsTabResponseResult != null){
            mPBAccountTab.setVisibility(View.VISIBLE);
            accountResultData();
        } else if (mAccountsTabServiceCall != null && mAccountsTabServiceCall.isCanceled()){
            accountsTabServerData();
        }


        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","End");
    }

    @Override
    public void onStop() {
        super.onStop();

        commonClassAAM.writeToFile(getActivity(),TAG,"onStop","Start");

        // isExecuted is true once enqueue has run, so any started call is canceled. Its callbacks
        // then see isCanceled and skip all UI work.
        if (mAccountsTabServiceCall != null && mAccountsTabServiceCall.isExecuted()){
            mAccountsTabServiceCall.cancel();
        }

        commonClassAAM.writeToFile(getActivity(),TAG,"onStop","End");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        commonClassAAM.writeToFile(getActivity(),TAG,"onDestroyView","Start");

        mPBAccountTab.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(),TAG,"onDestroyView","End");
    }

    private void accountsTabServerData(){

        commonClassAAM.writeToFile(getActivity(),TAG,"accountsTabServerData","Start");

        // When offline only a short toast appears, and the spinner keeps the state set by
        // onCreateView or onResume.
        if (DetectConnection.checkInternetConnection(getActivity())){

            OkHttpClient client = new OkHttpClient();

            SharedPreferences preferences = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
            // The host comes from "ip_preference"; with no stored value the URL host becomes "0".
            String ip = preferences.getString("ip_preference","0");

            // HttpUrl.parse returns null for a string it cannot parse, and newBuilder would then
            // throw a NullPointerException.
            HttpUrl.Builder builder = HttpUrl.parse("http://"+ip+"/MCSCAMobile/rest/groupBal/acc").newBuilder();
            // addQueryParameter percent-encodes each value, giving a query of the form
            // comcd=…&coyr=…&username=….
            builder.addQueryParameter("comcd",mCompanyCode);
            builder.addQueryParameter("coyr",mCompanyYear);
            builder.addQueryParameter("username",mLogedinUsername);

            String url = builder.build().toString();

            SharedPreferences jwtPreferences = getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE);
            // The stored token is sent in a "token" header, or "0" if none is stored.
            String jsonWebToken = jwtPreferences.getString("jwttoken","0");

            Request request = new Request.Builder()
                    .url(url)
                    .header("token",jsonWebToken)
                    .build();


            // The call is stored before enqueue so that the callbacks and onStop can refer to it.
            mAccountsTabServiceCall = client.newCall(request);
            mAccountsTabServiceCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                    // Callbacks run on an OkHttp worker thread, so any view work is posted with
                    // runOnUiThread.
                    if (!mAccountsTabServiceCall.isCanceled()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }

                }

                @Override
                public void onResponse(Response response) throws IOException {

                    if (!mAccountsTabServiceCall.isCanceled()){
                        // For a non-2xx status the views are hidden and a toast is shown. The body
                        // is then closed to release the connection, and an IOException is thrown
                        // out of the callback.
                        if (!response.isSuccessful()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    componentsVisibilityGone();
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        // string() reads the whole body and closes it. The field is set before
                        // accountResultData reads it.
                        mAccountsTabResponseResult = response.body().string();
                        accountResultData();
                    }

                }
            });


        }else {
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(getActivity(),TAG,"accountsTabServerData","End");
    }

    /**
     * Parses on the calling thread, which is the OkHttp worker after a response or the main thread
     * from onResume, and posts all view changes to the UI thread.
     */
    private void accountResultData(){

        commonClassAAM.writeToFile(getActivity(),TAG,"accountResultData","Start");

        if (mAccountsTabResponseResult != null){
            try{
                final JSONObject jsonObj = new JSONObject(mAccountsTabResponseResult);

                // getBoolean throws a JSONException if "auth" is missing or not a boolean, and the
                // outer catch handles it.
                final Boolean auth = jsonObj.getBoolean("auth");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The spinner is hidden and the list and headings are shown whatever the
                        // value of auth.
                        mPBAccountTab.setVisibility(View.GONE);
                        mAccountsTabRecyclerView.setVisibility(View.VISIBLE);
                        mAccountsColumnLayout.setVisibility(View.VISIBLE);

                        if (auth.equals(true)){
                            try {

                                // Both arrays must be present. A missing one throws a
                                // JSONException, which is caught below.
                                JSONArray jsonArray = jsonObj.getJSONArray("array");
                                JSONArray metaDataJsonArray = jsonObj.getJSONArray("meta_data");

                                String mAccountTabResultString = null;
                                String mMetaDataString = null;

                                if (jsonArray != null) mAccountTabResultString = jsonArray.toString();
                                if (metaDataJsonArray != null) mMetaDataString = metaDataJsonArray.toString();

                                /*JSON Object and pass to POJO*/
                                Gson gsonAccountsResponse = new Gson();
                                // Gson maps each element of "array" onto AccountsTabItems; an
                                // empty JSON array gives a zero-length result.
                                AccountsTabItems[] accountsTabItems = gsonAccountsResponse.fromJson(mAccountTabResultString, AccountsTabItems[].class);

                                final ArrayList<AccountsTabItems> accountsTabItemsList = new ArrayList<>(Arrays.asList(accountsTabItems));

                                ThreeColumnLabel[] mThreeColumnLabel = gsonAccountsResponse.fromJson(mMetaDataString,ThreeColumnLabel[].class);


                                /*Adapter*/
                                if (accountsTabItemsList.size() == 0){
                                    mTextAccountsNoListAvailable.setVisibility(View.VISIBLE);
                                }else {
                                    mAccountsTabAdapter = new AccountsTabAdapter(getContext(),accountsTabItemsList);
                                    mAccountsTabRecyclerView.setAdapter(mAccountsTabAdapter);
                                }

                                // Each metadata entry overwrites all three headings, so the last
                                // one wins: with two entries the second entry's labels show, and
                                // with none the layout's own text stays.
                                for (ThreeColumnLabel mColumnLabel : mThreeColumnLabel){
                                    mAccountTabColumnName.setText(mColumnLabel.getLabel1());
                                    mAccountTabColumnCode.setText(mColumnLabel.getLabel2());
                                    mAccountTabColumnBalance.setText(mColumnLabel.getLabel3());
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                commonClassAAM.writeToFile(getActivity(),TAG,"accountResultData",e);
                            }
                        }else{

                            // With auth false the server's "msg" is shown, and logoutMethod runs
                            // even if "msg" is missing.
                            try {
                                Toast.makeText(getActivity(),jsonObj.getString("msg"),Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                commonClassAAM.writeToFile(getActivity(),TAG,"accountResultData",e);
                                e.printStackTrace();
                            }

                            ((MainActivity)getActivity()).logoutMethod();
                        }

                    }
                });

            }catch (final Exception e){

                // The outer catch covers parsing the body and reading "auth", and it runs on the
                // caller's thread, so its UI work is posted.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        componentsVisibilityGone();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });

                commonClassAAM.writeToFile(getActivity(),TAG,"accountResultData",e);
            }

        }else{
            // A null body leads to the same error state and toast as a failed request.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    componentsVisibilityGone();
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });

        }

        commonClassAAM.writeToFile(getActivity(),TAG,"accountResultData","End");
    }

    /**
     * Loading state, applied once the views exist in onCreateView.
     */
    private void componentsVisibility(){

        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibility","Start");

        mPBAccountTab.setVisibility(View.VISIBLE);
        mAccountsTabRecyclerView.setVisibility(View.GONE);
        mAccountsColumnLayout.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibility","End");
    }

    /**
     * Error state: the spinner, list and headings are all hidden. The no-list text is left as it
     * was.
     */
    private void componentsVisibilityGone(){

        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibilityGone","Start");

        mPBAccountTab.setVisibility(View.GONE);
        mAccountsTabRecyclerView.setVisibility(View.GONE);
        mAccountsColumnLayout.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(),TAG,"componentsVisibilityGone","End");
    }
}
