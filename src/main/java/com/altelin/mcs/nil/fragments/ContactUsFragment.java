/*
 * Shows a contact page in a WebView and gives two footer links for sending an email and opening a
 * website. The server host is read from the "mcsbasepreference" shared preferences, and the page
 * loads only when a connected network is present. A custom WebViewClient lets the WebView load
 * http and https links itself and hands tel and mailto links to dial and email intents. onCreate
 * casts the host to MainActivity and checks the third drawer menu item, so the fragment needs that
 * activity as its host. The action-bar title is set in onCreateView and again in onResume, so it
 * is restored each time the fragment comes back to the front.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.utils.CommonClassAAM;

public class ContactUsFragment extends Fragment implements View.OnClickListener {
    private String TAG = "ContactUsFragment";
    private CommonClassAAM commonClassAAM;
    /**
     * Fetched again in onResume rather than kept from onCreateView.
     */
    private ActionBar contactActionBar;

    public ContactUsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, so that onCreateView and onClick can log through it.
        commonClassAAM = new CommonClassAAM();
        // getting the drawer menu item for marking 'Contact Us' item checked
        ((MainActivity) getActivity()).getNavigationView().getMenu().getItem(2).setChecked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "Start");
        // Loading contact us URL in webview and opening the company website in web browser
        contactActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        contactActionBar.setTitle("Contact Us");
        contactActionBar.setSubtitle("");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
        // The host defaults to "0" when no host is stored, and the load step checks for that
        // marker.
        String contactURL = sharedPreferences.getString("ip_preference", "0");
        // Inflate the layout for this fragment
        View contactView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        WebView contactWebView = (WebView) contactView.findViewById(R.id.webViewContactus);
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The network counts as available only if an active network exists and reports that it is
        // connected; otherwise a toast is shown and the WebView stays empty.
        boolean isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (isNetworkAvailable) {
            // The client is installed only when online, and it decides for each link whether the
            // WebView or another app handles it.
            contactWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Returning false lets the WebView load http and https pages in place.
                        return false;
                    } else if (url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(callIntent);
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
                        sendMailIntent.setType("message/rfc822");
                        // substring(7) removes the seven characters of "mailto:" and keeps only
                        // the address that follows.
                        sendMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring(7)});
                        sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        startActivity(sendMailIntent);
                    }
                    // All other schemes, and mailto after its intent has started, are reported as
                    // handled, so the WebView does not try to load them.
                    return true;
                }
            });

            // When no host is stored the load is skipped and the page stays blank.
            if (!contactURL.equals("0")) {
                contactWebView.loadUrl("http://" + contactURL + "/MCSCAMobile/rest/mcs/contactus");
            }
        } else {
            // Offline, only this toast is shown, and the footer links below are still wired up.
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }


        TextView contactETSTextView = (TextView) contactView.findViewById(R.id.contactETS_footerText);
        // Both footers share onClick, which dispatches on the tapped view's id.
        contactETSTextView.setOnClickListener(this);

        TextView visitTextView = (TextView) contactView.findViewById(R.id.visitETS_footerText);
        visitTextView.setOnClickListener(this);

        commonClassAAM.writeToFile(getActivity(), TAG, "onCreateView", "End");

        return contactView;
    }

    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "Start");
        // Sets the title again on each resume, so it is correct even when the view is not rebuilt.
        contactActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        contactActionBar.setTitle("Contact Us");
        contactActionBar.setSubtitle("");
        commonClassAAM.writeToFile(getActivity(), TAG, "onResume", "End");

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        commonClassAAM.writeToFile(getActivity(), TAG, "onClick", "Start");
        // Getting the tapped view id
        switch (v.getId()) {
            case R.id.contactETS_footerText:
                // The message/rfc822 type limits the chooser to email-capable apps.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                //Set the email to the fields
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Inquiry From MCS Application");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@vendor.example"});
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The chooser lets the user pick the email app each time instead of using a
                // default.
                startActivity(Intent.createChooser(emailIntent, "Email Via"));
                break;
            case R.id.visitETS_footerText:
                Uri uri = Uri.parse("http://www.vendor.example/");
                // ACTION_VIEW hands the website address to an installed browser.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
        commonClassAAM.writeToFile(getActivity(), TAG, "onClick", "End");
    }
}
