/*
 * Shows the details of one transaction in a dialog laid over the list it was opened from.
 * newInstance packs the host's values into arguments. onCreateDialog reads them, pads the content
 * to sit between the list's header and footer using heights stored in preferences, and wires the
 * close taps. It then starts the network request and returns the dialog. The request runs on
 * OkHttp's thread; its callback passes the body, or null, to showResult, which moves to the UI
 * thread. There it fills the card list, shows the no-data text, or, when the server answers
 * auth:false, dismisses and logs out through the host. onDestroy cancels the call so that a late
 * answer is dropped.
 */
package com.altelin.mcs.nil.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.AddEntriesActivity;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.SearchedListActivity;
import com.altelin.mcs.nil.adapters.TransactionDetailDialogAdapter;
import com.altelin.mcs.nil.entities.DialogCardItems;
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
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One transaction's details from items/acc, as cards of label/value rows, laid over the list it was opened from.
 */
public class TransactionDetailsDialogFragment extends DialogFragment {

    private String TAG = "TransactionDetailsDialogFragment";
    private CommonClassAAM commonClassAAM;

    /**
     * Request parameters, read once in onCreateDialog. The username defaults to "0" when it is not
     * stored.
     */
    private String mCompanyCode, mCompanyYear, mBkcd, mAccd, mVoucherNo, mTrdt, mTotQty, mLogedinUsername;
    private ProgressBar mPBTransactionDialog;
    private TextView mNoDataAvailable;
    private RecyclerView mTransactionDialogRecyclerView;
    /**
     * Kept so onDestroy can cancel the request and showResult can see that it was cancelled. It
     * stays null when no request was sent because the device was offline.
     */
    private Call mTransactionDetailsCall;

    /** The hosts' transactionDetailsDialog arguments, with the company shown. */
    public static TransactionDetailsDialogFragment newInstance(Boolean tab, Boolean frag, Boolean search, int toolbarHeight, String acname,
                                                               String vono, String trdt, String bkcd, String accd, String totqty1,
                                                               String comcd, String coyr) {
        Bundle args = new Bundle();
        // A null Boolean is stored as false, so a host may pass null for any of the three flags
        // without an unboxing error.
        args.putBoolean("DialogTabValue", tab != null && tab);
        args.putBoolean("DialogFragmentValue", frag != null && frag);
        args.putBoolean("DialogSearchValue", search != null && search);
        // Added to the top padding only in the tab and fragment cases; the search case uses the
        // searched screen's own toolbar height from preferences instead.
        args.putInt("DialogToolbarHeightValue", toolbarHeight);
        args.putString("dialogTitleName", acname);
        args.putString("dialogTitleVNo", vono);
        args.putString("trdt", trdt);
        args.putString("bkcd", bkcd);
        args.putString("accd", accd);
        args.putString("totqty1", totqty1);
        args.putString("comcd", comcd);
        args.putString("coyr", coyr);
        TransactionDetailsDialogFragment fragment = new TransactionDetailsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full screen width, with height following the content. This is set in onStart because
        // getDialog() returns the dialog built in onCreateDialog only from that point.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateDialog", "Start");

        View view = View.inflate(getActivity(), R.layout.dialog_transaction_details, null);
        // Back press and outside taps cancel the dialog; the tap handlers below cancel it too.
        setCancelable(true);
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");

        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mVoucherNo = getArguments().getString("dialogTitleVNo");
        mTrdt = getArguments().getString("trdt");
        mBkcd = getArguments().getString("bkcd");
        mAccd = getArguments().getString("accd");
        mTotQty = getArguments().getString("totqty1");

        // Placed below the toolbar and the list's column titles, above its footer, as the list's layouts measured them.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("mcsheightPreference", Context.MODE_PRIVATE);
        int toolbarHeight = getArguments().getInt("DialogToolbarHeightValue");
        int side = getResources().getInteger(R.integer.dialogLeftRightPadding);
        // The flags are checked in order: tab first, then fragment, and otherwise the searched
        // list. Any height not yet stored counts as 0. For example, a 56 toolbar, 40 column titles
        // and 48 tabs give a top padding of 144, and the bottom padding is the tab footer's
        // height.
        if (getArguments().getBoolean("DialogTabValue")) {
            view.setPadding(side, toolbarHeight + sharedPref.getInt("tabColumnLayoutHeight", 0) + sharedPref.getInt("tabLayoutHeight", 0),
                    side, sharedPref.getInt("tabFooterLayoutHeight", 0));
        } else if (getArguments().getBoolean("DialogFragmentValue")) {
            view.setPadding(side, toolbarHeight + sharedPref.getInt("fragmentColoumnLayoutHeight", 0), side, sharedPref.getInt("fragmentFooterLayoutHeight", 0));
        } else {
            // The searched list has no tabs. Its top is the column titles plus the search toolbar
            // height, which is stored in a separate preferences file.
            view.setPadding(side, sharedPref.getInt("fragmentColoumnLayoutHeight", 0) + getActivity().getSharedPreferences("searchedtoolbarheightpreference", Context.MODE_PRIVATE)
                    .getInt("searchToolbarHeight", 0), side, sharedPref.getInt("fragmentFooterLayoutHeight", 0));
        }

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        };
        // Taps on the outer parent layout and on the cancel text both cancel the dialog through
        // the same listener.
        view.findViewById(R.id.rl_dialog_transaction_details_parent).setOnClickListener(close);
        view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(close);

        ((TextView) view.findViewById(R.id.tv_dialog_title_name)).setText(getArguments().getString("dialogTitleName"));
        ((TextView) view.findViewById(R.id.tv_dialog_title_details)).setText(mVoucherNo + "  " + mTrdt);

        // Shown only when the answer holds an empty card array; otherwise it stays as the layout
        // defines it.
        mNoDataAvailable = view.findViewById(R.id.tv_no_item_wise_list_available);
        mTransactionDialogRecyclerView = view.findViewById(R.id.rv_transaction_dialog);
        mTransactionDialogRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPBTransactionDialog = view.findViewById(R.id.pb_transaction_dialog);
        // Tints the spinner with the accent colour. It stays visible until showResult runs.
        mPBTransactionDialog.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        // Started before the Dialog is built. That is possible because every view the answer
        // touches has already been found above, and the answer is applied on the UI thread later.
        getTransactionDetails();

        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragment);
        dialog.setContentView(view);
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateDialog", "End");
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTransactionDetailsCall != null) {
            // Cancelling makes showResult's isCanceled check drop any answer that arrives after
            // the dialog is gone.
            mTransactionDetailsCall.cancel();
        }
    }

    private void getTransactionDetails() {
        commonClassAAM.writeToFile(getActivity(), TAG, "getTransactionDetails", "Start");
        // When offline, only a toast is shown: no call is made and the spinner keeps turning,
        // because showResult never runs.
        if (DetectConnection.checkInternetConnection(getActivity())) {
            // The host comes from the "ip_preference" setting. The path is fixed as
            // /MCSCAMobile/rest/items/acc.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE)
                    .getString("ip_preference", "0") + "/MCSCAMobile/rest/items/acc").newBuilder();
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("bkcd", mBkcd);
            urlBuilder.addQueryParameter("vono", mVoucherNo);
            urlBuilder.addQueryParameter("trdt", mTrdt);
            urlBuilder.addQueryParameter("accd", mAccd);
            urlBuilder.addQueryParameter("totqty1", mTotQty);
            urlBuilder.addQueryParameter("username", mLogedinUsername);
            // The stored "jwttoken", "0" if absent, is sent as the "token" header.
            Request request = new Request.Builder().url(urlBuilder.build().toString())
                    .header("token", getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0")).build();
            mTransactionDetailsCall = new OkHttpClient().newCall(request);
            mTransactionDetailsCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure is handled like an unreadable answer: showResult(null)
                    // ends in the "something went wrong" toast.
                    showResult(null);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A non-2xx response has its body closed and leads to showResult(null). A
                    // successful one is read whole with string(), which also closes the body.
                    if (!response.isSuccessful()) {
                        response.body().close();
                    }
                    showResult(response.isSuccessful() ? response.body().string() : null);
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "getTransactionDetails", "End");
    }

    /** The cards of the answer, or "something went wrong" for no answer; auth:false ends the session. */
    private void showResult(final String result) {
        // Runs on OkHttp's thread. The answer is dropped if onDestroy cancelled the call or the
        // fragment no longer has an activity.
        if (mTransactionDetailsCall.isCanceled() || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment can be detached between posting this Runnable
                // and its run.
                if (getActivity() == null) {
                    return;
                }
                mPBTransactionDialog.setVisibility(View.GONE);
                try {
                    if (result == null) {
                        // Turning "no answer" into a JSONException sends it down the same catch as
                        // malformed JSON: a toast and a log line.
                        throw new JSONException("no answer");
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "auth" key throws JSONException and so also ends in the error
                    // toast.
                    if (jsonObject.getBoolean("auth")) {
                        // Gson maps the "array" entries to DialogCardItems, one card each, in
                        // server order. With zero cards the no-data text is shown and the list
                        // gets no adapter.
                        DialogCardItems[] cards = new Gson().fromJson(jsonObject.getJSONArray("array").toString(), DialogCardItems[].class);
                        if (cards.length == 0) {
                            mNoDataAvailable.setVisibility(View.VISIBLE);
                        } else {
                            mTransactionDialogRecyclerView.setAdapter(new TransactionDetailDialogAdapter(getActivity(), Arrays.asList(cards)));
                        }
                    } else {
                        // The server's "msg" is shown, the dialog is closed, and the host is
                        // logged out if it is one of the three activities checked. Any other host
                        // only gets the toast and the dismiss.
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        dismiss();
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).logoutMethod();
                        } else if (getActivity() instanceof SearchedListActivity) {
                            ((SearchedListActivity) getActivity()).logoutMethod();
                        } else if (getActivity() instanceof AddEntriesActivity) {
                            ((AddEntriesActivity) getActivity()).logoutMethod();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    // The exception's text goes to the app log; see the Exception overload of
                    // writeToFile.
                    commonClassAAM.writeToFile(getActivity(), TAG, "showResult", e);
                }
            }
        });
    }
}
