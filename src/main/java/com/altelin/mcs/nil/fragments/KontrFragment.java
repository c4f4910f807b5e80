/*
 * Lists the counter ("kontr") transactions for a company, year and book, fetched over HTTP from a
 * host kept in shared preferences, and lets a bill be generated for a reference. onCreate reads
 * the token, the username and the arguments. onCreateView builds the views and starts the first
 * fetch. fetchKontrTransactionDetails enqueues an OkHttp GET and hands the body to
 * counterFragmentTransactionInfo, which parses it on the UI thread, fills or extends the list, and
 * saves the header and footer heights. A reply with "auth" false sends the user back to login.
 * counterGenerateBill POSTs the book and reference and pops the back stack on success. onStop
 * cancels the running call, and onResume retries a cancelled load that produced no adapter.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.adapters.CounterTransactionDetailsAdapter;
import com.altelin.mcs.nil.entities.CounterItems;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KontrFragment extends Fragment {
    // Primary recycler view
    private RecyclerView mKontrDetailsRecyclerView;
    // Layout Manager
    private LinearLayoutManager mCounterDetailsLayoutManager;
    // Adapter
    private RecyclerView.Adapter mCounterDetailsAdapter;
    // Call
    private Call transactionDetailsRequestCall;
    // Total Transactions list
    private ArrayList<CounterItems> mCounterArrayList;
    // page number Integer
    private Integer page_no;
    // progressbar
    private ProgressBar mPBKontrHorizontal;
    // Shared Preference
    private SharedPreferences mcsSP;
    // Linearlayouts
    private LinearLayout mLinearTransactionColumn, mLinearFooterLayout;
    // column and footer layout heights
    private int mFragmentColumnLayoutHeight, mFragmentFooterLayoutHeight;
    //Common class
    private CommonClassAAM commonClassAAM;
    // TextView
    private TextView mTextNoCounterDetailsAvailable;
    // Necessary values to pass to the api
    private String mCompanyCode, mHeaderToken, mLogedinUsername, mCompanyYear, mBookCode;
    private Boolean loading;
    // TAG
    private String TAG = "KontrFragment";

    public KontrFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");
        // Separate preference file that only receives the measured column and footer heights
        // written after a successful parse.
        mcsSP = getActivity().getApplicationContext().getSharedPreferences("mcsheightPreference", Context.MODE_PRIVATE);
        // Common class
        commonClassAAM = new CommonClassAAM();
        // Enabling options menu
        setHasOptionsMenu(true);

        // mBasePreference
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        // Both values come from "mcsbasepreference". A missing key yields "0", which is then sent
        // as the token header or the username query parameter.
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");
        // get arguments
        mCompanyCode = getArguments().getString("comcd");
        // These reads assume the fragment was created with an arguments Bundle; a null Bundle
        // throws NullPointerException in onCreate.
        mCompanyYear = getArguments().getString("coyr");
        mBookCode = getArguments().getString("bkcd");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kontr, container, false);

        // TextView
        mTextNoCounterDetailsAvailable = view.findViewById(R.id.tv_no_counter_details_available);
        // Arraylist
        mCounterArrayList = new ArrayList<>();
        // Reset on every view creation so the first parsed reply builds a new adapter rather than
        // appending to one bound to an old view.
        mCounterDetailsAdapter = null;
        // Page number
        page_no = 0;
        // Progressbar
        mPBKontrHorizontal = view.findViewById(R.id.pb_kontr_form);
        // Tints the indeterminate progress drawable with the accent colour in place.
        mPBKontrHorizontal.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        // Linearlayout
        mLinearTransactionColumn = view.findViewById(R.id.ll_kontrtransaction_column);
        mLinearFooterLayout = view.findViewById(R.id.ll_tab_kontr_footer_transaction_layout);


        // Get access to the Recyclerview
        mKontrDetailsRecyclerView = view.findViewById(R.id.rv_kontr_details);
        // Lets RecyclerView skip re-measuring itself when item changes happen, such as the range
        // inserts made later.
        mKontrDetailsRecyclerView.setHasFixedSize(true);
        // Linear Layout Manager
        mCounterDetailsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        //Setting Layout manager
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        // A plain vertical manager lets the list lay out before data arrives.
        // counterFragmentTransactionInfo swaps in mCounterDetailsLayoutManager when it attaches
        // the adapter.
        mKontrDetailsRecyclerView.setLayoutManager(mLinearLayoutManager);

        // page_no was just set to 0, so each onCreateView starts a fresh first fetch.
        if (Objects.equals(page_no, 0)) {
            // fetch Transaction Details
            fetchKontrTransactionDetails();
        }
        return view;
    }

    /**
     * Shared error path: it hides the progress bar, column header, list and footer, then shows the
     * generic error toast. It touches views, so callers on OkHttp threads wrap it in
     * runOnUiThread.
     */
    private void componentsVisibilityGone() {
        // Touches views, so callers on OkHttp threads wrap this method in runOnUiThread.
        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibilityGone", "Start");
        mPBKontrHorizontal.setVisibility(View.GONE);
        mLinearTransactionColumn.setVisibility(View.GONE);
        mKontrDetailsRecyclerView.setVisibility(View.GONE);
        mLinearFooterLayout.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        commonClassAAM.writeToFile(getActivity(), TAG, "componentsVisibilityGone", "End");
    }

    /**
     * Fetching transaction details from the api
     **/
    private void fetchKontrTransactionDetails() {
        commonClassAAM.writeToFile(getActivity(), TAG, "fetchTransactionDetails", "Start");
        // Check internet connectivity
        if (DetectConnection.checkInternetConnection(getActivity())) {
            // Starting from 0 this becomes 1, so the progress bar below is shown for the first
            // request.
            page_no = page_no + 1;
            // If page number is not zero load progressbar
            // To make horizontal progressbar visible
            if (page_no != 0) {
                mPBKontrHorizontal.setVisibility(View.VISIBLE);
            }

            OkHttpClient client = new OkHttpClient();

            // get
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences(
                    "mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0")
                    + "/MCSCAMobile/rest/trans/kontr").newBuilder();

            // The base URL is plain http to the host stored under "ip_preference". The builder
            // percent-encodes each query value, so codes or usernames with spaces or symbols stay
            // valid.
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("bkcd", mBookCode);
            urlBuilder.addQueryParameter("username", mLogedinUsername);


            String url = urlBuilder.build().toString();


            // The column header stays hidden while loading and is shown again once a body has been
            // handed to the parser.
            mLinearTransactionColumn.setVisibility(View.GONE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .build();

            // Kept in a field so onStop can cancel it and onResume can see whether it was
            // cancelled.
            transactionDetailsRequestCall = client.newCall(request);
            // Get details
            transactionDetailsRequestCall.enqueue(new com.squareup.okhttp.Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    // A call cancelled by onStop reaches onFailure too. The isCanceled check keeps
                    // that case from hiding the views and showing the error toast. The callback
                    // runs off the main thread, hence runOnUiThread.
                    if (!transactionDetailsRequestCall.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                            }
                        });
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // For a non-2xx status the views are hidden and the body is closed to release
                    // the connection. The throw then stops the rest of this method.
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                            }
                        });
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }
                    // string() reads the whole body into memory and closes it.
                    final String result = response.body().string();
                    // The fragment may have been detached while the request was in flight;
                    // getActivity() then returns null and the reply is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // The parser only posts its work to the UI thread, so this call returns before
                    // the list is filled.
                    counterFragmentTransactionInfo(result);
                    // Gets result if not null then set to visibility
                    if (result != null) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted after the parser's runnable from the same background
                                    // thread, so the UI thread runs the parse first and then
                                    // reveals the header.
                                    mLinearTransactionColumn.setVisibility(View.VISIBLE);
                                }
                            });
                        } catch (final Exception e) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    componentsVisibilityGone();
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                            }
                        });
                    }
                }
            });


        }
        // if internet connection is not available then it will show this toast
        else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "fetchTransactionDetails", "End");
    }


    // Get Transaction details from the URL
    private void counterFragmentTransactionInfo(final String result) {
        // Expects a JSON object with boolean "auth". When it is true, "array" holds the rows; when
        // it is false, "msg" holds the server's text. All view work runs inside one UI-thread
        // runnable.
        commonClassAAM.writeToFile(getActivity(), TAG, "counterFragmentTransactionInfo", "Start");
        if (result != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // get results
                        JSONObject jsonObject = new JSONObject(result);
                        // getBoolean throws JSONException if "auth" is missing or not a boolean.
                        // The outer catch turns that into the generic error UI.
                        Boolean authenticate = jsonObject.getBoolean("auth");
                        if (authenticate.equals(true)) {
                            // Get JsonArray
                            JSONArray jsonArray = jsonObject.getJSONArray("array");
                            // Get String
                            String jsonArrayInString = jsonArray.toString();
                            // The org.json array is turned back into text so Gson can map each
                            // element onto a CounterItems object.
                            CounterItems[] counterItems = new Gson().fromJson(jsonArrayInString, CounterItems[].class);

                            // First reply: the rows go into the list and an adapter is created. An
                            // empty array shows the "no details" text instead and leaves the
                            // adapter null, so the next reply is again treated as the first.
                            if (mCounterDetailsAdapter == null) {
                                mCounterArrayList.addAll(Arrays.asList(counterItems));
                                if (mCounterArrayList.size() == 0) {
                                    mTextNoCounterDetailsAvailable.setVisibility(View.VISIBLE);
                                    mPBKontrHorizontal.setVisibility(View.GONE);
                                } else {

                                    // The adapter is given this fragment, so row actions can reach
                                    // its public methods such as counterGenerateBill.
                                    mCounterDetailsAdapter = new CounterTransactionDetailsAdapter(getContext(), mCounterArrayList,mBookCode, KontrFragment.this);
                                    // Replaces the default manager set in onCreateView with the
                                    // vertical manager built there.
                                    mKontrDetailsRecyclerView.setLayoutManager(mCounterDetailsLayoutManager);
                                    mKontrDetailsRecyclerView.setAdapter(mCounterDetailsAdapter);

                                    mPBKontrHorizontal.setVisibility(View.GONE);
                                }
                            } else {
                                if (mCounterArrayList.size() == 0) {
                                    mTextNoCounterDetailsAvailable.setVisibility(View.VISIBLE);
                                    mPBKontrHorizontal.setVisibility(View.GONE);
                                } else {
                                    // Later replies are appended. For example, with 20 rows shown
                                    // and 5 received, the list grows to 25 and
                                    // notifyItemRangeInserted(20, 5) animates just the new rows.
                                    int previousSize = mCounterDetailsAdapter.getItemCount();
                                    mCounterArrayList.addAll(Arrays.asList(counterItems));
                                    mCounterDetailsAdapter.notifyItemRangeInserted(previousSize, counterItems.length);
                                    mPBKontrHorizontal.setVisibility(View.GONE);
                                }

                            }

                            // post defers the read until after the next layout pass, so getHeight
                            // returns the measured height rather than 0. commit writes it to mcsSP
                            // synchronously under the key spelled as shown.
                            mLinearTransactionColumn.post(new Runnable() {
                                @Override
                                public void run() {
                                    mFragmentColumnLayoutHeight = mLinearTransactionColumn.getHeight();
                                    SharedPreferences.Editor editor = mcsSP.edit();
                                    editor.putInt("fragmentColoumnLayoutHeight", mFragmentColumnLayoutHeight);
                                    editor.commit();
                                }
                            });


                            // Same deferred measurement for the footer, stored under
                            // "fragmentFooterLayoutHeight".
                            mLinearFooterLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    mFragmentFooterLayoutHeight = mLinearFooterLayout.getHeight();
                                    SharedPreferences.Editor editor = mcsSP.edit();
                                    editor.putInt("fragmentFooterLayoutHeight", mFragmentFooterLayoutHeight);
                                    editor.commit();
                                }
                            });
                        } else {
                            // On "auth" false the server's "msg" is toasted. If "msg" is missing,
                            // the generic error path runs instead. The logout steps below follow
                            // in either case.
                            try {
                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                // Already on the UI thread here, so Activity.runOnUiThread runs
                                // the runnable immediately.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        componentsVisibilityGone();
                                    }
                                });

                                commonClassAAM.writeToFile(getActivity(), TAG, "counterFragmentTransactionInfo", e);
                                e.printStackTrace();
                            }

                            // Clears every entry in "mcsTabPreference" before returning to login.
                            SharedPreferences mcsTabPreferences = getActivity().getApplicationContext().getSharedPreferences("mcsTabPreference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mcsTabPreferences.edit();
                            editor.clear();
                            editor.commit();

                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK discards the existing task, so pressing
                            // back from the login screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        componentsVisibilityGone();
                        commonClassAAM.writeToFile(getActivity(), TAG, "counterFragmentTransactionInfo", e);
                    }
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    componentsVisibilityGone();
                }
            });
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "counterFragmentTransactionInfo", "End");

    }


    // Generate bill
    public void counterGenerateBill(final String mRefValue) {
        // POSTs a bill insertion for mBookCode and the given reference to the "ins/bill" endpoint.
        // It shares page_no, the progress bar and the call field with the list fetch, so onStop
        // cancels whichever request was started last.
        commonClassAAM.writeToFile(getActivity(), TAG, "counterGenerateBill", "Start");
        // Check internet connectivity
        if (DetectConnection.checkInternetConnection(getActivity())) {
            page_no = page_no + 1;
            // If page number is not zero load progressbar
            // To make horizontal progressbar visible
            if (page_no != 0) {
                mPBKontrHorizontal.setVisibility(View.VISIBLE);
            }

            OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences(
                    "mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0")
                    + "/MCSCAMobile/rest/ins/bill").newBuilder();

            // Unlike the list fetch, the book code is not a query parameter here; it travels in
            // the JSON body.
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            String url = urlBuilder.build().toString();


            mLinearTransactionColumn.setVisibility(View.GONE);

            // Build the request body
            final JSONObject jsonObject = new JSONObject();
            // Body shape: {"insdata":{"book_data":{"bkcd":..., "refr":...}}}. If building throws,
            // a toast is shown and the error logged, and the request below is still sent with the
            // object as built so far.
            try {
                JSONObject mJsonObjectChild = new JSONObject();
                JSONObject mJsonObjectGrandChild = new JSONObject();
                mJsonObjectGrandChild.put("bkcd", mBookCode);
                mJsonObjectGrandChild.put("refr", mRefValue);
                mJsonObjectChild.put("book_data", mJsonObjectGrandChild);

                jsonObject.put("insdata", mJsonObjectChild);

            } catch (JSONException e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
                commonClassAAM.writeToFile(getActivity(), TAG, "generateBill", e);
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .header("token", mHeaderToken)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                    .build();

            // Replaces any earlier call in the field, so only this newest request is cancelled by
            // onStop.
            transactionDetailsRequestCall = client.newCall(request);
            transactionDetailsRequestCall.enqueue(new com.squareup.okhttp.Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    if (!transactionDetailsRequestCall.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                            }
                        });
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Same non-2xx handling as the list fetch: hide the views, release the body,
                    // then stop by throwing.
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                componentsVisibilityGone();
                            }
                        });
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }
                    final String result = response.body().string();
                    // Gets result if not null then set to visibility
                    if (result != null) {
                        try {
                            // Parsed on the callback thread. A missing "auth" throws here and is
                            // caught below as the generic error, before any UI runnable is posted.
                            JSONObject jsonObject = new JSONObject(result);
                            Boolean authentication = jsonObject.getBoolean("auth");

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The header is shown before the result is acted on, whatever
                                    // the outcome.
                                    mLinearTransactionColumn.setVisibility(View.VISIBLE);
                            if (authentication.equals(true)) {
                                try {
                                    Boolean mBill = jsonObject.getBoolean("bill");
                                    // "bill" true pops this fragment off the back stack; false
                                    // shows "book not inserted". The server's "msg" is toasted
                                    // afterwards in both cases.
                                    if (mBill.equals(true)) {
                                        getFragmentManager().popBackStack();
                                    } else {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookNotInserted), Toast.LENGTH_SHORT).show();
                                    }
                                    String mResultMessage = jsonObject.getString("msg");
                                    Toast.makeText(getActivity(), mResultMessage, Toast.LENGTH_LONG).show();

                                } catch (JSONException e) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    commonClassAAM.writeToFile(getActivity(), TAG, "kontrFormResultData", e);
                                    e.printStackTrace();
                                }
                            } else {
                                // On "auth" false the message is shown and then the host's
                                // logoutMethod runs. This cast requires the host to be an
                                // AddEntriesActivity, or it throws ClassCastException.
                                try {
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    commonClassAAM.writeToFile(getActivity(), TAG, "kontrFormResultData", e);
                                    e.printStackTrace();
                                }

                                ((AddEntriesActivity) getActivity()).logoutMethod();
                            }
                                }
                            });

                        } catch (final Exception e) {
                            // Any parse failure from the callback thread ends in the error UI
                            // posted to the main thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    componentsVisibilityGone();
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            });

        }
        // if internet connection is not available then it will show this toast
        else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "fetchTransactionDetails", "End");
    }

    @Override
    public void onResume() {
        // The cast requires an AppCompatActivity host with a support action bar set, or the title
        // line throws.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.kontr));
        // Retries only when no adapter exists yet and the stored call was cancelled. For example,
        // the first fetch raises page_no to 1, onStop cancels it, and here it drops to 0 so the
        // refetch returns it to 1.
        if (mCounterDetailsAdapter == null && transactionDetailsRequestCall != null && transactionDetailsRequestCall.isCanceled()) {
            page_no = page_no - 1;
            fetchKontrTransactionDetails();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "Start");
        // isExecuted is true once enqueue has run. Cancelling makes the onFailure callbacks skip
        // the error UI through their isCanceled checks.
        if (transactionDetailsRequestCall != null) {
            if (transactionDetailsRequestCall.isExecuted()) {
                transactionDetailsRequestCall.cancel();
            }
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "End");
    }
}
