/*
 * Fetches inventory group balances for one company and year from a REST service and shows them as
 * a list under three column headers, with a search bar that opens the search screen. onCreate
 * reads the company arguments and stored username and starts the request if a company name was
 * given. The OkHttp callback stores the raw body in mInventoryTabResponseResult and calls
 * inventoryResultData, which parses it and updates views on the UI thread. onStop cancels the call
 * and onResume either re-renders the stored body or requests again, so these two fields carry
 * state across the lifecycle.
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
import com.altelin.mcs.nil.adapters.InventoryTabAdapter;
import com.altelin.mcs.nil.entities.InventoryTabItems;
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
 * Expects getArguments() to be non-null and its host activity to be a MainActivity, since both are
 * cast or dereferenced without checks.
 */
public class InventoryTab extends Fragment {

    private String TAG = "InventoryTab";
    private MainActivity mainActivity;

    private CommonClassAAM commonClassAAM;

    private ProgressBar mPBInventoryTab;
    private TextView mInventoryTabColumnName;
    private TextView mInventoryTabColumnCode;
    private TextView mInventoryTabColumnBalance;

    private RecyclerView mInventoryTabRecyclerView;
    private RelativeLayout mInventoryColumnLayout;

    /**
     * The last request made; onStop cancels it, the callbacks check isCanceled to drop late
     * results, and onResume uses a canceled call as the signal to request again.
     */
    private Call mInventoryTabServiceCall;
    /**
     * Raw JSON body of the last successful response, null until one arrives; once set, onResume
     * renders from it instead of going back to the server.
     */
    private String mInventoryTabResponseResult;
    private RecyclerView.Adapter mInventoryTabAdapter;

    private String mCompanyName;
    private String mCompanyCode;
    private String mCompanyYear;
    private String mLogedinUsername;

    private TextView mTextInventoryNoListAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");

        mainActivity = (MainActivity) getActivity();

        // The key spelled toobarCompanyName is the same one passed on to the search screen below,
        // so both places must keep the same spelling.
        mCompanyName = getArguments().getString("toobarCompanyName");
        mCompanyCode = getArguments().getString("toolbarCompanyCode");
        mCompanyYear = getArguments().getString("toolbarCompanyYear");

        SharedPreferences mcsBasePreference = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);

        // Falls back to "0" when no username has been stored, and that value is then sent as the
        // username query parameter.
        mLogedinUsername = mcsBasePreference.getString("username", "0");

        // Starts each new fragment instance with no cached body, so onResume cannot render data
        // from an earlier company.
        mInventoryTabResponseResult = null;

        // Without a company name no call is created, which leaves mInventoryTabServiceCall null
        // and makes onResume hide the progress bar.
        if (mCompanyName != null) {
            inventoryTabServerData();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");

        View rootView = inflater.inflate(R.layout.tab_inventory, container, false);

        mTextInventoryNoListAvailable = rootView.findViewById(R.id.tv_inventory_no_list_available);
        mPBInventoryTab = rootView.findViewById(R.id.pb_inventory_tab);
        mPBInventoryTab.setVisibility(View.VISIBLE);
        // Tints the spinner's indeterminate drawable with the accent color; SRC_IN keeps the
        // drawable's shape and replaces its color.
        mPBInventoryTab.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mInventoryColumnLayout = rootView.findViewById(R.id.rl_tab_group_inventory);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        TextView tabSearchFAIcon = rootView.findViewById(R.id.tv_tab_search_fa_icon);
        tabSearchFAIcon.setTypeface(font);

        LinearLayout searchBarLayout = rootView.findViewById(R.id.ll_search_layout);
        searchBarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // clear() wipes every key in mcsTabPreference, not just the search flag, before
                // the inventory book-list flag is written.
                SharedPreferences mcsTabPreference = getActivity().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mcsTabPreference.edit();
                editor.clear();
                editor.putInt("inventorySearchFlag", getActivity().getResources().getInteger(R.integer.inventoryBookListFlag));
                editor.apply();

                // MainActivity is told to switch to the inventory transaction tab before the
                // search screen is launched, so the user returns to that tab.
                mainActivity.transColumnTab(getActivity().getResources().getInteger(R.integer.inventoryTransactionFragmentFlag));
                Intent searchActivity = new Intent(getActivity(), SearchActivity.class);
                searchActivity.putExtra("inventorySearch", true);
                searchActivity.putExtra("toolbarTitle", mainActivity.getmToolbarMainTitle().getText().toString());
                searchActivity.putExtra("toobarCompanyName", mCompanyName);
                searchActivity.putExtra("toolbarCompanyCode", mCompanyCode);
                searchActivity.putExtra("toolbarCompanyYear", mCompanyYear);
                startActivity(searchActivity);
            }

        });


        mInventoryTabRecyclerView = rootView.findViewById(R.id.rv_inventory_tab);
        mInventoryTabRecyclerView.setHasFixedSize(true);

        // Turning off nested scrolling lets an enclosing scrolling parent move the list as a
        // single unit.
        mInventoryTabRecyclerView.setNestedScrollingEnabled(false);
        mInventoryTabRecyclerView.setFocusable(false);

        LinearLayoutManager mainGroupLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mInventoryTabRecyclerView.setLayoutManager(mainGroupLinearLayoutManager);


        mInventoryTabColumnName = rootView.findViewById(R.id.tv_tab_inventory_group_column_name);
        mInventoryTabColumnCode = rootView.findViewById(R.id.tv_tab_inventory_group_column_code);
        mInventoryTabColumnBalance = rootView.findViewById(R.id.tv_tab_inventory_group_column_balance);

        // Sets the loading state: spinner shown, list and headers hidden until inventoryResultData
        // reveals them.
        componentsVisibility();

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "Start");

        mPBInventoryTab.setVisibility(View.VISIBLE);

        // Marks the first drawer item as selected each time this tab resumes.
        if (((MainActivity) getActivity()).getNavigationView() != null) {
            ((MainActivity) getActivity()).getNavigationView().getMenu().getItem(0).setChecked(true);
        }

        // Three cases: a stored body is rendered again, a call canceled by onStop is sent again,
        // and no call at all means there is nothing to wait for. A call still in flight matches
        // none of them, so the spinner stays until its callback runs.
        if (mInventoryTabResponseResult != null) {
            mPBInventoryTab.setVisibility(View.VISIBLE);
            inventoryResultData();
        } else if (mInventoryTabServiceCall != null && mInventoryTabServiceCall.isCanceled()) {
            inventoryTabServerData();
        } else if (mInventoryTabServiceCall == null) {
            mPBInventoryTab.setVisibility(View.GONE);
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "End");
    }

    @Override
    public void onStop() {
        super.onStop();

        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "Start");

        // isExecuted is true once the call has been enqueued; cancelling makes both callbacks skip
        // their work, so a result does not arrive while the fragment is stopped.
        if (mInventoryTabServiceCall != null && mInventoryTabServiceCall.isExecuted()) {
            mInventoryTabServiceCall.cancel();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "End");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "Start");

        // Hides the spinner as the view hierarchy is torn down; the cached body survives for a
        // recreated view.
        mPBInventoryTab.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "End");
    }

    private void inventoryTabServerData(){
        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryTabServerData", "Start");

        // When offline only a toast is shown and no call is created or replaced, so onResume does
        // not retry unless an earlier call was canceled.
        if(DetectConnection.checkInternetConnection(getActivity())){
            OkHttpClient okHttpClient = new OkHttpClient();

            SharedPreferences pref = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);

            // The host comes from the stored ip_preference (default "0"). addQueryParameter
            // encodes each value, so the company code, year and username can contain reserved
            // characters.
            HttpUrl.Builder inventoryTabHttp = HttpUrl.parse("http://" + pref.getString("ip_preference", "0") + "/MCSCAMobile/rest/groupBal/inv").newBuilder();
            inventoryTabHttp.addQueryParameter("cocd", mCompanyCode);
            inventoryTabHttp.addQueryParameter("coyr", mCompanyYear);
            inventoryTabHttp.addQueryParameter("username", mLogedinUsername);
            String url = inventoryTabHttp.build().toString();

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
            // The stored JWT, or "0" if none, is sent in a header named "token" rather than in
            // Authorization.
            String jwttoken = sharedPreferences.getString("jwttoken", "0");

            // Each call builds a new OkHttpClient; enqueue runs the request on OkHttp's background
            // threads, so both callbacks below run off the UI thread.
            mInventoryTabServiceCall = okHttpClient.newCall(new Request.Builder().url(url).header("token", jwttoken).build());
            mInventoryTabServiceCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A canceled call also reports through onFailure, and this check keeps that
                    // case from showing an error toast.
                    if(!mInventoryTabServiceCall.isCanceled()){

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // View changes must be posted to the UI thread because this
                                // callback runs on a network thread.
                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        });

                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if(!mInventoryTabServiceCall.isCanceled()){

                        if (!response.isSuccessful()){

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    componentsVisibilityGone();
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            });

                            // The body is closed before throwing so its connection is released;
                            // the error toast has already been posted to the UI thread.
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }else{
                            // string() reads the whole body here on the background thread; the
                            // text is kept so onResume can render it again without a second
                            // request.
                            mInventoryTabResponseResult = response.body().string();
                            inventoryResultData();
                        }
                    }
                }
            });
        }else{
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryTabServerData", "End");
    }

    /**
     * Parses on whatever thread calls it (the network thread from onResponse, the main thread from
     * onResume) and touches views only inside runOnUiThread.
     */
    private void inventoryResultData(){
        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", "Start");

        if (mInventoryTabResponseResult != null) {
            try {
                final JSONObject jsonObj = new JSONObject(mInventoryTabResponseResult);
                // A missing or non-boolean "auth" throws JSONException here, which the outer catch
                // turns into the generic error toast.
                final Boolean auth = jsonObj.getBoolean("auth");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The list and headers are shown before auth is checked, so they become
                        // visible in the rejected-auth branch too.
                        mPBInventoryTab.setVisibility(View.GONE);

                        mInventoryTabRecyclerView.setVisibility(View.VISIBLE);
                        mInventoryColumnLayout.setVisibility(View.VISIBLE);

                        if (auth.equals(true)) {

                            try{
                                // getJSONArray throws when the key is absent or not an array,
                                // which sends the missing "array" or "meta_data" case to the catch
                                // below.
                                JSONArray rowTempArray = jsonObj.getJSONArray("array");
                                JSONArray jColumnTempArray = jsonObj.getJSONArray("meta_data");

                                String rowTemp = null;
                                if (rowTempArray != null) {
                                    rowTemp = rowTempArray.toString();
                                }

                                Gson gson = new Gson();

                                // Gson maps each element of the row array to an InventoryTabItems;
                                // for example, a body with "array": [] gives an empty list.
                                InventoryTabItems[] inventoryTabItems = gson.fromJson(rowTemp, InventoryTabItems[].class);
                                ArrayList<InventoryTabItems> inventoryTabItemsList = new ArrayList<>(Arrays.asList(inventoryTabItems));

                                String columnTemp = null;
                                if (jColumnTempArray != null) {
                                    columnTemp = jColumnTempArray.toString();
                                }
                                ThreeColumnLabel[] inventoryColumnLabelItems = gson.fromJson(columnTemp, ThreeColumnLabel[].class);


                                // With an empty list the no-data text is shown and no new adapter
                                // is set, so any earlier adapter stays attached.
                                if (inventoryTabItemsList.size() == 0) {
                                    mTextInventoryNoListAvailable.setVisibility(View.VISIBLE);
                                } else {
                                    mInventoryTabAdapter = new InventoryTabAdapter(getContext(), inventoryTabItemsList);
                                    mInventoryTabRecyclerView.setAdapter(mInventoryTabAdapter);
                                }

                                // Every label entry overwrites all three headers, so the last
                                // entry wins: with two entries in meta_data the second one's
                                // labels are shown, and with none the layout's defaults remain.
                                for(ThreeColumnLabel columnLabel : inventoryColumnLabelItems){
                                    mInventoryTabColumnName.setText(columnLabel.getLabel1());
                                    mInventoryTabColumnCode.setText(columnLabel.getLabel2());
                                    mInventoryTabColumnBalance.setText(columnLabel.getLabel3());
                                }

                            }catch(JSONException e){
                                e.printStackTrace();

                                componentsVisibilityGone();
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", e);
                            }


                        } else {


                            // When auth is false the server's msg is shown, and logout runs
                            // afterwards whether or not msg could be read.
                            try {
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            }catch(JSONException e){
                                e.printStackTrace();
                                componentsVisibilityGone();

                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", e);
                            }

                            ((MainActivity)getActivity()).logoutMethod();
                        }

                    }
                });

            } catch (Exception e) {
                // Catches failures before any UI work is posted, such as a body that is not valid
                // JSON or lacks "auth".
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        componentsVisibilityGone();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
                commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", e);
            }
        }else{
            // Reached when this method runs with no stored body, and reported with the same
            // generic error as a failed request.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    componentsVisibilityGone();
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "inventoryResultData", "End");
    }

    /**
     * Loading layout: spinner visible, list and header row hidden.
     */
    private void componentsVisibility(){
        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibility", "Start");

        mPBInventoryTab.setVisibility(View.VISIBLE);

        mInventoryTabRecyclerView.setVisibility(View.GONE);
        mInventoryColumnLayout.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibility", "End");
    }

    /**
     * Error layout: spinner, list and headers all hidden; the no-data text keeps whatever
     * visibility it already had.
     */
    private void componentsVisibilityGone(){
        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibilityGone", "Start");

        mPBInventoryTab.setVisibility(View.GONE);
        mInventoryTabRecyclerView.setVisibility(View.GONE);
        mInventoryColumnLayout.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibilityGone", "End");
    }
}
