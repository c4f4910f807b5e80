/*
 * Loads an about page from the server address saved in the "mcsbasepreference" file into a
 * WebView, or shows a toast when there is no active network. The same action-bar title is applied
 * in onCreateView and again in onResume. Each of those two lifecycle methods passes Start and End
 * markers to commonClassAAM.writeToFile.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.utils.CommonClassAAM;

public class AboutUsFragment extends Fragment {

    private String TAG = "AboutUsFragment";
    private CommonClassAAM commonClassAAM;
    private ActionBar aboutActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast to MainActivity in the next statement means this fragment only works when
        // hosted by MainActivity; getItem(3) is the fourth drawer entry, counted from zero.
        commonClassAAM = new CommonClassAAM();
        //check menu selected
        ((MainActivity) getActivity()).getNavigationView().getMenu().getItem(3).setChecked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");

        SharedPreferences IPSharedPref = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
        // The "0" default marks an address that was never saved; the check before loadUrl relies
        // on this exact value.
        String MCSServerPort = IPSharedPref.getString("ip_preference", "0");

        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        WebView webView = view.findViewById(R.id.webViewAboutus);

        //Chek internet is connected or not
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // before isConnected().
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if(isConnected){

            // Returning false from shouldOverrideUrlLoading keeps link navigation inside this
            // WebView instead of passing it to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });

            // With no saved address the WebView stays blank and no error is shown; the value is
            // used as host[:port] in a plain-HTTP URL.
            if (!MCSServerPort.equals("0"))
                webView.loadUrl("http://" + MCSServerPort +"/MCSCAMobile/rest/mcs/aboutus");

        } else{
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }


        // Repeated in onResume so the title and empty subtitle are set again each time this
        // fragment comes back to the foreground.
        aboutActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (aboutActionBar != null) {
            aboutActionBar.setTitle("About Us");
            aboutActionBar.setSubtitle("");
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "Start");

        aboutActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (aboutActionBar != null) {
            aboutActionBar.setTitle("About Us");
            aboutActionBar.setSubtitle("");
        }

        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "End");
    }
}
