/*
 * Fetches weaving records from a server and lists them in a RecyclerView. onCreate reads the token
 * from shared preferences and the filter values from the fragment arguments, then POSTs them via
 * weavingTRNData. The OkHttp callback runs on a background thread, stores the body in
 * mResponseResult and calls weavingTRNResultData, which parses it and posts the view changes to
 * the UI thread. The result is a list, an empty-list text or the server's message;
 * hideShowComponents is the shared error path. onStop cancels the pending call, and onResume
 * starts a new one if no result was stored.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.adapters.WeavingTRNAdapter;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeavingTRNFragment extends Fragment {
    private String TAG = "WeavingTRNFragment";
    private CommonClassAAM commonClassAAM;
    /**
     * mResponseResult stays null until a response body has been read, and onResume treats null as
     * meaning no result has arrived yet.
     */
    private String mResponseResult,mLogedinUsername,mCompanyCode,mAccountCode,mItemCode,mFromDate,mToDate;
    private ProgressBar mPBWeavingTRNFrgmt;
    private RelativeLayout mRLWeavingTRNlist;
    private RecyclerView mRvWeavingTRNList;
    private TextView mTextNoWeavingTRNAvailable;
    private RecyclerView.Adapter mWeavingTRNAdapter;
    /**
     * Holds the most recent request, so that onStop can cancel it and onResume can check whether
     * it was cancelled.
     */
    private Call weavingTRNCall;
    private int mSpinnerPosition, mCompanyYear;
    private String mHeaderToken;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","Start");
        // Falls back to "0" when nothing is stored, and that value is still sent as the "token"
        // header.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("jwttoken","0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("username","0");
        // getArguments() must be non-null here; a missing string key yields null and a missing int
        // key yields 0.
        mCompanyCode = getArguments().getString("company_code");
        mCompanyYear = getArguments().getInt("company_year");
        mAccountCode = getArguments().getString("account_code");
        mItemCode = getArguments().getString("item_code");
        mFromDate = getArguments().getString("from_date");
        mToDate = getArguments().getString("to_date");
        mSpinnerPosition = getArguments().getInt("position");
        mResponseResult = null;

        // The first fetch starts here, once per fragment instance, and before any view has been
        // inflated.
        weavingTRNData();
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","End");
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","Start");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_weaving_trn, container, false);

        mTextNoWeavingTRNAvailable = view.findViewById(R.id.tv_no_weaving_trn_available);
        mPBWeavingTRNFrgmt = view.findViewById(R.id.pb_weaving_trn_fragment);
        // The spinner shows and the list container stays hidden until a result or an error is
        // handled.
        mPBWeavingTRNFrgmt.setVisibility(View.VISIBLE);

        // Tints the indeterminate spinner with the accent colour.
        mPBWeavingTRNFrgmt.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent),PorterDuff.Mode.SRC_IN);
        mRLWeavingTRNlist = view.findViewById(R.id.rl_weaving_trn);
        mRLWeavingTRNlist.setVisibility(View.GONE);

        mRvWeavingTRNList = view.findViewById(R.id.rv_weaving_trn_list);
        // This will improve the performance, because changes in content won't change the layout size.
        mRvWeavingTRNList.setHasFixedSize(true);
        // use a linear layout manager for the weaving list
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRvWeavingTRNList.setLayoutManager(mLayoutManager);

        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","End");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "Start");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.weaving_trng));
        // Refetches only when no body was stored and the last call was cancelled, which is what
        // onStop does. For example, if the user leaves mid-request and comes back, the fetch runs
        // again. A call that failed or got a non-2xx reply without being cancelled is not retried.
        if (mResponseResult == null && weavingTRNCall != null && weavingTRNCall.isCanceled()) {
            weavingTRNData();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "End");
    }

    private void weavingTRNData(){
        commonClassAAM.writeToFile(getActivity(),TAG,"weavingTRNData","Start");
        // When offline, only a toast is shown and no request is made.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            OkHttpClient client = new OkHttpClient();
            // The host comes from the "ip_preference" setting, with "0" as its default, and the
            // endpoint path is fixed.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://"+getActivity().getSharedPreferences("mcsbasepreference",Context.MODE_PRIVATE).getString("ip_preference","0")+"/MCSCAMobile/rest/weaving/items").newBuilder();
            JSONObject jsonObject = new JSONObject();
            // org.json's put drops a key whose value is null, so unset string filters are left out
            // of the body rather than sent as null.
            try {
                jsonObject.put("company_code",mCompanyCode);
                jsonObject.put("company_year",mCompanyYear);
                jsonObject.put("account_code",mAccountCode);
                jsonObject.put("item_code",mItemCode);
                jsonObject.put("from_date",mFromDate);
                jsonObject.put("to_date",mToDate);
                jsonObject.put("position",mSpinnerPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String weavingTRNUrl = urlBuilder.build().toString();
            Request weavingTRNRequesr = new Request.Builder()
                    .url(weavingTRNUrl).header("token",mHeaderToken)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString()))
                    .build();
            weavingTRNCall = client.newCall(weavingTRNRequesr);
            // Captured so the callback checks its own call's cancel state and not the field, which
            // onResume may have pointed at a newer call.
            final Call thisCall = weavingTRNCall;
            weavingTRNCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Cancelled calls end silently, so leaving the screen shows no error toast.
                    if (!thisCall.isCanceled()){
                        hideShowComponents();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!thisCall.isCanceled()) {
                        // On a non-2xx status the error state is shown and the body closed before
                        // the exception is thrown.
                        if (!response.isSuccessful()) {
                            hideShowComponents();
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // string() reads and consumes the whole body on the OkHttp thread; the
                            // body can be read only once.
                            mResponseResult = response.body().string();
                            weavingTRNResultData();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"weavingTRNData","End");
    }

    /**
     * Runs on the OkHttp callback thread, so parsing happens here and every view change is posted
     * through runOnUiThread.
     */
    private void weavingTRNResultData() {
        commonClassAAM.writeToFile(getActivity(),TAG,"weavingTRNResultData","Start");
        if (mResponseResult != null) {
            try {
                final JSONObject jsonObj = new JSONObject(mResponseResult);
                // getBoolean throws if "auth" is missing or not a boolean, and the catch below
                // then shows the error state.
                final Boolean auth = jsonObj.getBoolean("auth");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both the authorised and the unauthorised branch hide the spinner and
                        // reveal the list container.
                        mPBWeavingTRNFrgmt.setVisibility(View.GONE);
                        mRLWeavingTRNlist.setVisibility(View.VISIBLE);
                        if (auth) {
                            try {
                                JSONArray weavingArray = jsonObj.getJSONArray("array");
                                String weavingArrayString = null;
                                if (weavingArray != null) {
                                    weavingArrayString = weavingArray.toString();
                                }
                                // Gson maps each array element to a WeavingItems. An empty "array"
                                // such as [] gives a zero-length array, which leads to the no-data
                                // text.
                                WeavingItems[] itemDetails = new Gson().fromJson(weavingArrayString, WeavingItems[].class);
                                // Copies into an ArrayList, so the adapter receives a resizable
                                // list instead of the fixed-size view that Arrays.asList returns.
                                ArrayList<WeavingItems> weavingTRNlist = new ArrayList<>(Arrays.asList(itemDetails));
                                if (weavingTRNlist.size() == 0) {
                                    mTextNoWeavingTRNAvailable.setVisibility(View.VISIBLE);
                                    mRvWeavingTRNList.setVisibility(View.GONE);
                                } else {
                                    mTextNoWeavingTRNAvailable.setVisibility(View.GONE);
                                    mRvWeavingTRNList.setVisibility(View.VISIBLE);
                                    // A new adapter is built for each handled result.
                                    mWeavingTRNAdapter = new WeavingTRNAdapter(getContext(), weavingTRNlist);
                                    mRvWeavingTRNList.setAdapter(mWeavingTRNAdapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideShowComponents();
                                commonClassAAM.writeToFile(getActivity(),TAG,"weavingTRNResultData",e);
                            }
                        } else {
                            // When auth is false, the server's "msg" is shown; a missing "msg"
                            // falls through to the error state.
                            try {
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideShowComponents();
                                commonClassAAM.writeToFile(getActivity(),TAG,"weavingTRNResultData",e);
                            }
                        }
                    }
                });
            } catch (Exception exception) {
                commonClassAAM.writeToFile(getActivity(),TAG,"weavingTRNResultData",exception);
                if (getActivity() != null) {
                    hideShowComponents();
                }
            }
        }else{
            // A null body also ends in the error state.
            hideShowComponents();
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"weavingTRNResultData","End");
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        commonClassAAM.writeToFile(getActivity(),TAG,"onStop","Start");
        // Cancels only a call that has been enqueued. This makes its callbacks no-ops through the
        // thisCall check and lets onResume see isCanceled() and refetch.
        if(weavingTRNCall != null) {
            if (weavingTRNCall.isExecuted()) {
                weavingTRNCall.cancel();
            }
        }
        commonClassAAM.writeToFile(getActivity(),TAG,"onStop","End");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commonClassAAM.writeToFile(getActivity(),TAG,"onDestroyView","Start");

        // The view references remain in fields after the views are destroyed; only their
        // visibility is reset here.
        mPBWeavingTRNFrgmt.setVisibility(View.GONE);
        mRLWeavingTRNlist.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(),TAG,"onDestroyView","End");
    }

    /**
     * Error state: hides both the spinner and the list, then shows a long toast. It is posted to
     * the UI thread because it is also called from OkHttp callbacks, and it needs an attached
     * activity.
     */
    private void hideShowComponents(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPBWeavingTRNFrgmt.setVisibility(View.GONE);
                mRLWeavingTRNlist.setVisibility(View.GONE);
                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
            }
        });
    }
}
