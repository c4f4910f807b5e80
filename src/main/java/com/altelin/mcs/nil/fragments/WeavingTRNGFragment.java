/*
 * Lets the user pick a from date and then a to date, posts those dates to a server with the
 * company code, company year and the footer spinner's position, and lists the returned items in a
 * RecyclerView. The flow runs in a chain: onCreate opens the from-date picker, which opens the
 * to-date picker, which calls weavingTRNGData. That sends an asynchronous OkHttp request whose
 * response body is stored in mResponseResult and then parsed by weavingTRNGResultData on the UI
 * thread. onStop cancels the current call, and onResume fetches again when a result already exists
 * or when that call was canceled. Failures end in hideShowComponents, which hides the list and
 * shows an error toast.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.adapters.WeavingTRNGAdapter;
import com.altelin.mcs.nil.entities.WeavingItems;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View.OnClickListener implementation only writes start and end log lines. The data flow is
 * driven by the date pickers, the options menu and the footer spinner.
 */
public class WeavingTRNGFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "WeavingTRNGFragment";
    private CommonClassAAM commonClassAAM;
    /**
     * Holds the most recent request. Callbacks compare themselves against it so that only the
     * latest, uncanceled request touches the UI. onStop cancels it, and onResume reads its
     * canceled state.
     */
    private Call weavingTRNGCall;
    /**
     * mResponseResult is the raw body of the last response. When it is non-null, onResume fetches
     * again. from_date and to_date are day/month/year strings with zero-padded day and month, and
     * both stay null until the matching picker is confirmed.
     */
    private String mHeaderToken, mCompanyCode, mLogedinUsername, mResponseResult, from_date, to_date;
    /**
     * mSpinnerPosition is the footer position sent with the last request. onResume reuses it when
     * the previous call was canceled before it could finish.
     */
    private int mCompanyYear, mSpinnerPosition;
    /**
     * Starts true so that the spinner's first selection callback does not trigger a request.
     */
    private boolean spinnerInit = true;
    private RecyclerView mRvWeavingTRNGList;
    private TextView mTextNoWeavingTRNGAvailable;
    private RecyclerView.Adapter mWeavingTRNGAdapter;
    private Spinner mSpinnerFooter;
    /**
     * Captured once in onCreate. Every date picker in this fragment opens on this date, even when
     * reopened later from the menu.
     */
    private Calendar nowCalendar;
    private ProgressBar mPBWeavingTRNGFrgmt;
    private RelativeLayout mRLWeavingTRNGlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");
        // Both values fall back to "0" when they are missing from the preferences. The token is
        // sent later as the "token" request header.
        mHeaderToken = getActivity().getSharedPreferences(
                "mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences(
                "mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");
        // Requires the fragment to be created with an arguments Bundle. getInt yields 0 when
        // "company_year" is absent.
        mCompanyCode = getArguments().getString("company_code");
        mCompanyYear = getArguments().getInt("company_year");
        mResponseResult = null;
        nowCalendar = Calendar.getInstance();

        // No data is requested here. The first fetch happens only after both dates are chosen. If
        // the user dismisses either picker, nothing is loaded until the menu item restarts the
        // selection.
        openFromDatePicker();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");

        final View view = inflater.inflate(R.layout.fragment_weaving_trng, container, false);
        mTextNoWeavingTRNGAvailable = (TextView)view.findViewById(R.id.tv_no_weaving_trng_available);
        mPBWeavingTRNGFrgmt = (ProgressBar)view.findViewById(R.id.pb_weaving_trng_fragment);
        // The progress bar stays visible and the list container stays gone until a response is
        // handled or an error hides both.
        mPBWeavingTRNGFrgmt.setVisibility(View.VISIBLE);
        mPBWeavingTRNGFrgmt.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mRLWeavingTRNGlist = (RelativeLayout)view.findViewById(R.id.rl_weaving_trng);
        mRLWeavingTRNGlist.setVisibility(View.GONE);

        mRvWeavingTRNGList = (RecyclerView) view.findViewById(R.id.rv_weaving_trng_list);
        // A fixed size lets RecyclerView skip relayout of itself when the adapter's contents
        // change.
        mRvWeavingTRNGList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRvWeavingTRNGList.setLayoutManager(layoutManager);

        mSpinnerFooter = (Spinner)view.findViewById(R.id.spinner_type_help);
        mSpinnerFooter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the spinner's initial layout, not from the user
                if(!spinnerInit) {
                    weavingTRNGData(mSpinnerFooter.getSelectedItemPosition());
                }
                // Cleared after the first callback, so every later user selection re-fetches using
                // the newly selected position.
                spinnerInit = false;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "Start");
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getActivity().getResources().getString(R.string.weaving_trng));
        // A stored result means data was shown before, so the list is refreshed with the current
        // spinner position. If instead the last call was canceled, for example by onStop before it
        // returned, it is retried with the saved position. On a first resume with a call still
        // pending, neither branch runs.
        if(mResponseResult != null){
            weavingTRNGData(mSpinnerFooter.getSelectedItemPosition());
        }else if(weavingTRNGCall != null && weavingTRNGCall.isCanceled()){
            weavingTRNGData(mSpinnerPosition);
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "End");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_weaving, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Restarts the two-step date selection, which ends in a new fetch once the to date is set.
        if(id == R.id.weaving_set_date){
            openFromDatePicker();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void openFromDatePicker(){
        Toast.makeText(getActivity(), "Select from date.", Toast.LENGTH_SHORT).show();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        String day, month;

                        if(dayOfMonth < 10){//A single digit day or month is converted into double digit with starting '0'
                            day = "0"+dayOfMonth;
                        }else{
                            day = ""+dayOfMonth;
                        }
                        // The picker reports months from zero, as Calendar does. For example, day
                        // 5 and monthOfYear 2 produce "05/03/" followed by the year.
                        int mMonthOfYear = monthOfYear + 1;
                        if(mMonthOfYear < 10){
                            month = "0"+mMonthOfYear;
                        }else{
                            month = ""+mMonthOfYear;
                        }
                        from_date = day+"/"+month+"/"+year;
                        // The to-date picker opens only from inside this callback, so a from date
                        // always exists before a to date is requested.
                        openToDatePicker();
                    }
                },
                nowCalendar.get(Calendar.YEAR), // Initial year selection
                nowCalendar.get(Calendar.MONTH), // Initial month selection
                nowCalendar.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        // The dialog is shown through the activity's framework FragmentManager, not this
        // fragment's child manager.
        datePickerDialog.show(getActivity().getFragmentManager(), "openFromDatePicker");
    }

    private void openToDatePicker(){
        Toast.makeText(getActivity(), "Select to date.", Toast.LENGTH_SHORT).show();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        String day, month;

                        if(dayOfMonth < 10){//A single digit day or month is converted into double digit with starting '0'
                            day = "0"+dayOfMonth;
                        }else{
                            day = ""+dayOfMonth;
                        }
                        int mMonthOfYear = monthOfYear + 1;
                        if(mMonthOfYear < 10){
                            month = "0"+mMonthOfYear;
                        }else{
                            month = ""+mMonthOfYear;
                        }
                        to_date = day+"/"+month+"/"+year;
                        // Both dates are now set, so the request uses them together with the
                        // spinner's current position.
                        weavingTRNGData(mSpinnerFooter.getSelectedItemPosition());
                    }
                },
                nowCalendar.get(Calendar.YEAR), // Initial year selection
                nowCalendar.get(Calendar.MONTH), // Initial month selection
                nowCalendar.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        datePickerDialog.show(getActivity().getFragmentManager(), "openToDatePicker");
    }

    private void weavingTRNGData(int spinnerPosition) {
        commonClassAAM.writeToFile(getActivity(), TAG, "weavingTRNData", "Start");
        // Saved before the connectivity check, so an onResume retry uses this position even when
        // this attempt was skipped for lack of a connection.
        mSpinnerPosition = spinnerPosition;
        if(DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            SharedPreferences mSPref = getActivity().getSharedPreferences(
                    "mcsbasepreference", Context.MODE_PRIVATE);
            // The host comes from the "ip_preference" setting, which defaults to "0", and is
            // joined with a fixed path.
            String url = "http://" + mSPref.getString("ip_preference", "0")
                    + "/MCSCAMobile/rest/weaving/items/group";
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

            // If a date is still null, org.json's put removes that key rather than storing a null.
            // In that case the request omits the date.
            final JSONObject jObject = new JSONObject();//Here we are creating Json object to hold all parameters
            try {
                jObject.put("company_code", mCompanyCode);
                jObject.put("company_year", mCompanyYear);
                jObject.put("from_date", from_date);
                jObject.put("to_date", to_date);
                jObject.put("position", mSpinnerPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // No query parameters are added to the builder, so this only gives back the parsed URL
            // in canonical form.
            url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            jObject.toString()))
                    .build();

            // The local final copy lets each callback check whether it still belongs to the newest
            // request.
            final Call call = client.newCall(request);
            weavingTRNGCall = call;
            weavingTRNGCall.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Runs on an OkHttp worker thread. Results from a replaced or canceled
                            // call are dropped silently, so only the current request can change
                            // the screen.
                            if (call == weavingTRNGCall && !call.isCanceled()) {
                                hideShowComponents();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            if (call == weavingTRNGCall && !call.isCanceled()) {
                                // A non-2xx status hides the views and shows the error toast. The
                                // body is closed before the exception so that the connection is
                                // released.
                                if (!response.isSuccessful()) {
                                    hideShowComponents();
                                    response.body().close();
                                    throw new IOException("Unexpected code " + response);
                                }
                                // Reads the whole body on the worker thread. Storing it also
                                // enables the refresh in onResume.
                                mResponseResult = response.body().string();
                                weavingTRNGResultData();
                            }
                        }
                    });
        }else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(
                    R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "weavingTRNData", "End");
    }

    private void weavingTRNGResultData(){
        commonClassAAM.writeToFile(getActivity(), TAG, "weavingTRNGResultData", "Start");
        if(mResponseResult != null) {
            try {
                final JSONObject jsonObj = new JSONObject(mResponseResult);
                // Reading "auth" happens off the UI thread. A malformed body or a missing "auth"
                // key throws, and the outer catch handles it.
                final Boolean auth = jsonObj.getBoolean("auth");

                // Views may only be changed on the UI thread, so visibility changes and adapter
                // setup are posted there.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mPBWeavingTRNGFrgmt.setVisibility(View.GONE);
                        mRLWeavingTRNGlist.setVisibility(View.VISIBLE);
                        if (auth) {
                            try {
                                JSONArray jsonarray = jsonObj.getJSONArray("array");
                                String weavingArrayString = null;
                                if (jsonarray != null) {
                                    weavingArrayString = jsonarray.toString();
                                }
                                Gson gson = new Gson();
                                // Gson maps each element of the "array" JSON array onto one
                                // WeavingItems object.
                                WeavingItems [] itemDetails = (gson.fromJson(weavingArrayString, WeavingItems[].class));
                                ArrayList<WeavingItems> weavingTRNGlist;
                                weavingTRNGlist = new ArrayList<>(Arrays.asList(itemDetails));
                                // An empty array shows the "no items" text in place of the list. A
                                // non-empty array builds a fresh adapter each time.
                                if(weavingTRNGlist.size() == 0){
                                    mTextNoWeavingTRNGAvailable.setVisibility(View.VISIBLE);
                                    mRvWeavingTRNGList.setVisibility(View.GONE);
                                }else {
                                    mTextNoWeavingTRNGAvailable.setVisibility(View.GONE);
                                    mRvWeavingTRNGList.setVisibility(View.VISIBLE);
                                    //Specify an adapter
                                    mWeavingTRNGAdapter = new WeavingTRNGAdapter(getContext(),
                                            weavingTRNGlist, from_date, to_date, mSpinnerPosition);
                                    mRvWeavingTRNGList.setAdapter(mWeavingTRNGAdapter);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                hideShowComponents();
                                commonClassAAM.writeToFile(getActivity(), TAG,
                                        "weavingTRNGResultData", e1);
                            }
                        } else {
                            // When "auth" is false, the server's "msg" text is shown. A missing
                            // "msg" leads to the error path instead.
                            try {
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                hideShowComponents();
                                commonClassAAM.writeToFile(getActivity(), TAG,
                                        "weavingTRNGResultData", e1);
                            }
                        }
                    }
                });
            }catch (Exception e){
                commonClassAAM.writeToFile(getActivity(), TAG,
                        "weavingTRNGResultData", e);
                // getActivity() returns null once the fragment is detached. hideShowComponents
                // needs the activity, so it is skipped in that case.
                if (getActivity() != null) {
                    hideShowComponents();
                }
            }
        }else{
            // A null result has nothing to parse and is reported as an error.
            hideShowComponents();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "weavingTRNGResultData", "End");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "Start");
        // Cancelling marks the call so that its callbacks are ignored. onResume later sees
        // isCanceled() and repeats the request unless a result had already been stored.
        if(weavingTRNGCall != null && weavingTRNGCall.isExecuted()) {
            weavingTRNGCall.cancel();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "End");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "Start");
        // Hides both views so the screen does not briefly show stale state when the view is
        // recreated.
        mPBWeavingTRNGFrgmt.setVisibility(View.GONE);
        mRLWeavingTRNGlist.setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "End");
    }

    @Override
    public void onClick(View v) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onClick", "Start");
        commonClassAAM.writeToFile(getActivity(), TAG, "onClick", "End");
    }

    /**
     * Called from OkHttp worker threads as well as the UI thread, so the work is always posted to
     * the UI thread. It needs the fragment to be attached to an activity.
     */
    private void hideShowComponents() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mPBWeavingTRNGFrgmt.setVisibility(View.GONE);
                mRLWeavingTRNGlist.setVisibility(View.GONE);
                // Hides the progress bar and the list together. The user sees only this generic
                // error toast, with no retry. A new request is sent on a later date selection,
                // spinner change or qualifying resume.
                Toast.makeText(getActivity(), getActivity().getResources().getString(
                        R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }
}
