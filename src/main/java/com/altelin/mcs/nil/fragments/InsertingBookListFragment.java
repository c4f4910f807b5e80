/*
 * Fetches a company's book list from the server with an asynchronous OkHttp request and shows it
 * in a RecyclerView under three column labels. The "ss" argument chooses both the endpoint and the
 * list adapter. The request starts in onCreate. The raw response body is kept in mResponseResult,
 * so onResume can render it again after the view is rebuilt. onStop cancels a running call, and
 * onResume starts a new one if the call was cancelled. The footer icon switches the "all" query
 * value between "0" and "1" and fetches again. Parsing runs on the calling thread while all view
 * changes are posted to the UI thread, and any failure hides the progress bar and list and shows
 * an error toast.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.adapters.InsertingBookListAdapter;
import com.altelin.mcs.nil.adapters.InsertingSsBookListAdapter;
import com.altelin.mcs.nil.entities.BookAccountItems;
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

public class InsertingBookListFragment extends Fragment implements View.OnClickListener {
    /**
     * mTotalTabClick holds the "all" query value and is only ever "0" or "1"; mResponseResult
     * holds the last successful response body, or null.
     */
    private String mHeaderToken, mCompanyCode, mCompanyYear, mTotalTabClick = "0", mLogedinUsername, mResponseResult;
    private TextView mTextNoInsertBookListAvailable, mTvBookColumnName, mTvBookColumnType, mTvBookColumnBalance;
    private RecyclerView mRvInsBookList;
    private RecyclerView.Adapter mBookListAdapter;
    private boolean mSpecialScreen;
    /**
     * The latest request. Starting a new one cancels the previous one first.
     */
    private Call bookListCall;
    private ImageView mIvInsertingBookFooter;
    private ProgressBar mPBInsertingBookListFrgmt;
    private RelativeLayout mRLInsertingBooklist;
    private CommonClassAAM commonClassAAM;
    private String TAG = "InsertingBookListFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "Start");

        // Token and username fall back to "0" when nothing is stored.
        mHeaderToken = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("jwttoken", "0");
        mLogedinUsername = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("username", "0");
        // The arguments bundle is required here, since it is read without a null check.
        mCompanyCode = getArguments().getString("comcd");
        mCompanyYear = getArguments().getString("coyr");
        mSpecialScreen = getArguments().getBoolean("ss");

        // Clearing any previous response before requesting the list
        mResponseResult = null;
        // The fetch starts before the view exists. Its results reach the views only through
        // runnables posted to the UI thread.
        insertingbookListData();

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreate", "End");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");

        Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        // Inflate the layout for this fragment
        View insBooklistView = inflater.inflate(R.layout.fragment_inserting_book_list, container, false);

        mTextNoInsertBookListAvailable = (TextView) insBooklistView.findViewById(R.id.tv_no_inserting_booklist_available);

        // Initializing progressbar
        mPBInsertingBookListFrgmt = (ProgressBar) insBooklistView.findViewById(R.id.pb_inserting_booklist_fragment);
        // The progress bar shows and the list container stays hidden until a response has been
        // handled.
        mPBInsertingBookListFrgmt.setVisibility(View.VISIBLE);
        mPBInsertingBookListFrgmt.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        mRLInsertingBooklist = (RelativeLayout) insBooklistView.findViewById(R.id.rl_inserting_book_list);
        mRLInsertingBooklist.setVisibility(View.GONE);

        mRvInsBookList = (RecyclerView) insBooklistView.findViewById(R.id.rv_inserting_book_list);
        mRvInsBookList.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRvInsBookList.setLayoutManager(mLayoutManager);

        // Book list footer icon, toggles between all and non-zero entries
        mIvInsertingBookFooter = (ImageView) insBooklistView.findViewById(R.id.iv_inserting_book_footer);
        // Each tap on the footer icon toggles the query value and starts a new fetch.
        mIvInsertingBookFooter.setOnClickListener(this);

        mTvBookColumnName = (TextView) insBooklistView.findViewById(R.id.tv_inserting_book_column_name);
        mTvBookColumnType = (TextView) insBooklistView.findViewById(R.id.tv_inserting_book_column_type);
        mTvBookColumnBalance = (TextView) insBooklistView.findViewById(R.id.tv_inserting_book_column_balance);

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");

        return insBooklistView;

    }

    @Override
    public void onResume() {
        super.onResume();

        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "Start");

        // Changing action bar main title text
        ActionBar booklistActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title matches the endpoint chosen by the same flag.
        if (mSpecialScreen) {
            booklistActionBar.setTitle(getActivity().getResources().getString(R.string.special_screen_booklist));
        } else {
            booklistActionBar.setTitle(getActivity().getResources().getString(R.string.add_entry_booklist));
        }

        // A cached response is drawn again into the rebuilt views, and no new request is made.
        // With no cache, a fetch starts only if onStop cancelled the call. A call still running,
        // or one never started because there was no internet, is left as it is.
        if (mResponseResult != null) {
            insBooklistResultData();
        } else if (bookListCall != null && bookListCall.isCanceled()) {
            insertingbookListData();
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "End");

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();

        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "Start");

        // Only a call that was enqueued is cancelled. Its callbacks then see isCanceled and do
        // nothing, and the next onResume starts a new request.
        if (bookListCall != null) {
            if (bookListCall.isExecuted()) {
                bookListCall.cancel();
            }
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onStop", "End");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "Start");


        // Both views are hidden, so a rebuilt view starts without any earlier state showing.
        mPBInsertingBookListFrgmt.setVisibility(View.GONE);
        mRLInsertingBooklist.setVisibility(View.GONE);

        commonClassAAM.writeToFile(getActivity(), TAG, "onDestroyView", "End");

    }

    @Override
    public void onClick(View v) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onClick", "Start");

        // Getting the tapped view id
        int id = v.getId();
        if (id == R.id.iv_inserting_book_footer) {
            // Tapping once from "0" sets "1", fetches, and shows the equal-zero icon. Tapping
            // again sets "0", fetches, and shows the not-equal-zero icon.
            if (mTotalTabClick.equals("0")) {
                mTotalTabClick = "1";
                insertingbookListData();

                //ImageView Change
                Drawable drawableLeft1 = ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_equal_zero);
                mIvInsertingBookFooter.setImageDrawable(drawableLeft1);
            } else if (mTotalTabClick.equals("1")) {
                mTotalTabClick = "0";
                insertingbookListData();

                //ImageView Change
                Drawable drawableLeft1 = ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_not_equal_zero);
                mIvInsertingBookFooter.setImageDrawable(drawableLeft1);
            }
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onClick", "End");
    }

    private void insertingbookListData() {
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "Start");

        boolean internetAvailable = DetectConnection.checkInternetConnection(getActivity());
        if (internetAvailable) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder;
            // The special-screen flag picks the ssbklist endpoint; otherwise bklist is used. Both
            // live under the stored host.
            if (mSpecialScreen) {
                urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/inslist/ssbklist").newBuilder();
            } else {
                urlBuilder = HttpUrl.parse("http://" + getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).getString("ip_preference", "0") + "/MCSCAMobile/rest/inslist/bklist").newBuilder();
            }
            urlBuilder.addQueryParameter("comcd", mCompanyCode);
            urlBuilder.addQueryParameter("coyr", mCompanyYear);
            urlBuilder.addQueryParameter("all", mTotalTabClick);
            urlBuilder.addQueryParameter("username", mLogedinUsername);

            String url = urlBuilder.build().toString();

            // The stored token is sent in a "token" header with every request.
            Request request = new Request.Builder().url(url).header("token", mHeaderToken).build();

            if (bookListCall != null) {
                // Cancelling here means a slower, older response cannot overwrite the newer one,
                // because its callbacks check isCanceled.
                bookListCall.cancel();
            }
            // The final local is captured so each callback checks its own call and not the field,
            // which may already point to a newer request.
            final Call call = client.newCall(request);
            bookListCall = call;
            bookListCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A failure on a cancelled call is ignored, with no toast.
                    if (!call.isCanceled()) {
                        hideShowComponents();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!call.isCanceled()) {
                        // For a non-successful status the body is closed and the error UI is
                        // posted before the exception is thrown.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            hideShowComponents();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // The body is read in full on OkHttp's background thread and cached
                            // before parsing, so onResume can reuse it.
                            mResponseResult = response.body().string();
                            insBooklistResultData();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "bookListData", "End");
    }

    /**
     * Called both from the OkHttp callback thread and from onResume on the UI thread, so it only
     * parses here and posts every view change.
     */
    private void insBooklistResultData() {
        commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", "Start");

        if (mResponseResult != null) {
            // Change in UI must be done in 'runOnUiThread' from background thread
            try {
                // Invalid JSON or a missing "auth" key ends in the outer catch, which shows the
                // error UI.
                final JSONObject jsonObj = new JSONObject(mResponseResult);
                final Boolean auth = jsonObj.getBoolean("auth");
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mPBInsertingBookListFrgmt.setVisibility(View.GONE);
                        mRLInsertingBooklist.setVisibility(View.VISIBLE);
                        // When auth is true the list and labels are rendered. When it is false,
                        // the server's "msg" is shown as a toast and the list area stays empty.
                        if (auth.equals(true)) {
                            try {
                                JSONArray jsonArrayBklist = jsonObj.getJSONArray("array");
                                JSONArray jsonArrayBkHader = jsonObj.getJSONArray("meta_data");

                                // Changing string to Object
                                String jsonData = null;
                                if (jsonArrayBklist != null) {
                                    jsonData = jsonArrayBklist.toString();
                                }
                                Gson gson = new Gson();
                                // Gson maps the JSON array text to an entity array, which is then
                                // copied into a mutable ArrayList for the adapter.
                                BookAccountItems[] nwdata = gson.fromJson(jsonData, BookAccountItems[].class);
                                ArrayList<BookAccountItems> listdata = new ArrayList<BookAccountItems>(Arrays.asList(nwdata));

                                String HeaderjsonData = null;
                                if (jsonArrayBkHader != null) {
                                    HeaderjsonData = jsonArrayBkHader.toString();
                                }

                                ThreeColumnLabel[] nwThreeCol = gson.fromJson(HeaderjsonData, ThreeColumnLabel[].class);

                                // An empty array shows the no-data text in place of the
                                // RecyclerView.
                                if (listdata.size() == 0) {
                                    mTextNoInsertBookListAvailable.setVisibility(View.VISIBLE);
                                    mRvInsBookList.setVisibility(View.GONE);
                                } else {
                                    mTextNoInsertBookListAvailable.setVisibility(View.GONE);
                                    mRvInsBookList.setVisibility(View.VISIBLE);
                                    // The adapter type matches the endpoint chosen by the same
                                    // flag.
                                    if (mSpecialScreen) {
                                        mBookListAdapter = new InsertingSsBookListAdapter(getContext(), listdata);
                                    } else {
                                        mBookListAdapter = new InsertingBookListAdapter(getContext(), listdata);
                                    }
                                    mRvInsBookList.setAdapter(mBookListAdapter);
                                }

                                // Each label object overwrites all three headers, so the last
                                // element wins. With two elements, for example, the second one's
                                // labels are shown.
                                for (ThreeColumnLabel data : nwThreeCol) {
                                    mTvBookColumnName.setText(data.getLabel1());
                                    mTvBookColumnType.setText(data.getLabel2());
                                    mTvBookColumnBalance.setText(data.getLabel3());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideShowComponents();
                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                            }
                        } else {
                            try {
                                Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideShowComponents();
                                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // This catches failures from parsing or from posting the runnable. Errors inside
                // the runnable are handled by its own catches.
                hideShowComponents();
                commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", e);
            }
        } else

            hideShowComponents();

        commonClassAAM.writeToFile(getActivity(), TAG, "insBooklistResultData", "End");

    }

    /**
     * Posts to the UI thread so it can be called from OkHttp's background thread. It hides both
     * the progress bar and the list container, then shows a generic error toast.
     */
    private void hideShowComponents() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                //hiding the progressbar
                mPBInsertingBookListFrgmt.setVisibility(View.GONE);
                mRLInsertingBooklist.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

}
