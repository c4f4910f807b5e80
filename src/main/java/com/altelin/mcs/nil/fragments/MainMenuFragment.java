/*
 * Shows a grid of menu cards for one company and sends each tap to MainActivity or
 * WeavingActivity. onCreate reads the company name, code and year, a JSON permission string and
 * three feature flags from the arguments. onCreateView inflates the cards, sets their visibility
 * from those values and wires the click handlers, and onResume writes the company values into the
 * host toolbar. Creditors, debtors and banks are shown when the JSON has "all" true or its array
 * lists the matching ucode, while weaving, reports and charts follow their boolean arguments.
 */
package com.altelin.mcs.nil.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.nil.activities.WeavingActivity;
import com.altelin.mcs.nil.utils.CommonClassAAM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuFragment extends Fragment {

    private TextView mTvCreditorsIcon,mTvDebtorsIcon,mTvBankIcon,mTvZoomIcon,mTvWeavingIcon,mTvReportsIcon,mTvChartsIcon;
    private MainActivity mainActivity;
    private CardView mCvCreditors, mCvDebtors, mCvBanks, mCvZoom,mCvWeaving,mCvReports,mCvCharts;
    private View rootView;
    private String TAG = MainMenuFragment.class.getSimpleName();
    /**
     * These are argument keys, not titles; MainFragment reads the same key strings.
     */
    private static final String mToolbarTitle = "toobarCompanyName";
    private static final String mToolbarCompanyCode = "toolbarCompanyCode";
    private static final String mToolbarCompanyYear = "toolbarCompanyYear";
    private CommonClassAAM commonClassAAM;
    /**
     * These belong to this instance and are set from its own arguments in onCreate.
     */
    private String  mToolbarTitleInput,mToolbarCompanyCodeInput,mToolbarCompanyYearInput;
    private String  mUserAuth;
    /**
     * Stays false unless a parsed permission object has "all" set to true; when true, the per-code
     * array is never read.
     */
    private boolean all;
    private boolean mWeavingFlag;
    private boolean mReportsFlag;
    private boolean mChartsFlag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreate","Start");

        mainActivity = (MainActivity) getActivity();
        mToolbarTitleInput = getArguments().getString(mToolbarTitle);
        mToolbarCompanyCodeInput = getArguments().getString(mToolbarCompanyCode);
        mToolbarCompanyYearInput = getArguments().getString(mToolbarCompanyYear);
        // Defaults to an empty string, so a missing permission argument means no JSON is parsed
        // and the three permission cards keep their layout visibility.
        mUserAuth = getArguments().getString("userauth","");
        mWeavingFlag = getArguments().getBoolean("weaving",false);
        mReportsFlag = getArguments().getBoolean("reports",false);
        mChartsFlag = getArguments().getBoolean("charts",false);

        commonClassAAM.writeToFile(mainActivity,TAG,"onCreate","End");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,@Nullable Bundle savedInstanceState) {
        commonClassAAM.writeToFile(getActivity(),TAG,"onCreateView","Start");

            rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

            // Loaded from the app's assets once per view creation and shared by all seven icon
            // TextViews.
            Typeface font = Typeface.createFromAsset(mainActivity.getAssets(),"fontawesome-webfont.ttf");
            mTvCreditorsIcon = rootView.findViewById(R.id.icon_creditors);
            mTvCreditorsIcon.setTypeface(font);
            mTvDebtorsIcon = rootView.findViewById(R.id.icon_debtors);
            mTvDebtorsIcon.setTypeface(font);
            mTvBankIcon = rootView.findViewById(R.id.icon_bank);
            mTvBankIcon.setTypeface(font);
            mTvZoomIcon = rootView.findViewById(R.id.icon_zoom);
            mTvZoomIcon.setTypeface(font);
            mTvWeavingIcon = rootView.findViewById(R.id.icon_weaving);
            mTvWeavingIcon.setTypeface(font);
            mTvReportsIcon = rootView.findViewById(R.id.icon_reports);
            mTvReportsIcon.setTypeface(font);
            mTvChartsIcon = rootView.findViewById(R.id.icon_charts);
            mTvChartsIcon.setTypeface(font);


            mCvCreditors = rootView.findViewById(R.id.cv_creditors);
            mCvDebtors = rootView.findViewById(R.id.cv_debtors);
            mCvBanks = rootView.findViewById(R.id.cv_banks);
            mCvZoom = rootView.findViewById(R.id.cv_zoom);
            mCvWeaving = rootView.findViewById(R.id.cv_weaving);
            mCvReports = rootView.findViewById(R.id.cv_reports);
            mCvCharts = rootView.findViewById(R.id.cv_charts);
            // jsonObject stays null when mUserAuth is blank or cannot be parsed. The array branch
            // below is guarded by a null check, so it only runs after a successful parse.
            JSONObject jsonObject = null;
            // Whitespace-only input counts as empty. If the text parses but has no boolean "all",
            // getBoolean throws after jsonObject was assigned, so the array branch below still
            // runs.
            try {
                if(!mUserAuth.trim().equals("")) {
                    jsonObject = new JSONObject(mUserAuth);
                    all = jsonObject.getBoolean("all");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These three cards are only ever set to VISIBLE, so when permission is missing they
            // keep whatever visibility the layout gives them.
            if (all){
                mCvCreditors.setVisibility(View.VISIBLE);
                mCvDebtors.setVisibility(View.VISIBLE);
                mCvBanks.setVisibility(View.VISIBLE);
            } else {
                if(jsonObject != null){
                    ArrayList<String> authList = new ArrayList<>();
                    try{
                        // Example: {"all":false,"array":[{"ucode":"AEA"},{"ucode":"BCE"}]} gives
                        // authList [AEA, BCE], so creditors and banks are shown and debtors keeps
                        // its layout visibility. getJSONArray throws if "array" is missing, which
                        // skips all three checks.
                        JSONArray jsonArray = jsonObject.getJSONArray("array");
                        if(jsonArray!=null){
                            for(int i=0;i<jsonArray.length();i++){
                                // Each element is read as text and parsed again, so it may be a
                                // nested object or a string holding JSON; an element without
                                // "ucode" throws and ends the loop before any card is shown.
                                JSONObject authObject= new JSONObject(jsonArray.getString(i));
                                authList.add(authObject.getString("ucode"));
                            }
                        }
                        if(authList.contains("AEA")){
                            mCvCreditors.setVisibility(View.VISIBLE);
                        }
                        if(authList.contains("BCB")){
                            mCvDebtors.setVisibility(View.VISIBLE);
                        }
                        if(authList.contains("BCE")){
                            mCvBanks.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Unlike the permission cards, these three are set both ways, so the argument alone
            // decides whether they show.
            if(mWeavingFlag){
                mCvWeaving.setVisibility(View.VISIBLE);
            } else {
                mCvWeaving.setVisibility(View.GONE);
            }
            if(mReportsFlag){
                mCvReports.setVisibility(View.VISIBLE);
            } else {
                mCvReports.setVisibility(View.GONE);
            }
            if(mChartsFlag){
                mCvCharts.setVisibility(View.VISIBLE);
            } else {
                mCvCharts.setVisibility(View.GONE);
            }
            mCvCreditors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second argument is the same code the permission check uses for this
                    // card, and the third is passed empty.
                    mainActivity.bookList2Data("SUNDRY CREDITORS","AEA","");
                }
            });
            mCvDebtors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.bookList2Data("SUNDRY DEBTORS","BCB","");
                }
            });
            mCvBanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.bookList2Data("BANKS","BCE","");
                }
            });
            // This card has no visibility logic of its own, so it always shows as the layout
            // defines it.
            mCvZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { mainActivity.mainFragmentData(); }
            });
            mCvWeaving.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the company code and year travel as extras, under company_code and
                    // company_year.
                    Intent mWeavingIntent = new Intent(mainActivity, WeavingActivity.class);
                    mWeavingIntent.putExtra("company_code", mToolbarCompanyCodeInput);
                    mWeavingIntent.putExtra("company_year", mToolbarCompanyYearInput);
                    startActivity(mWeavingIntent);
                }
            });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","Start");
        // Matches the toolbar update in MainFragment.onResume, so whichever of the two resumes
        // last decides what the toolbar shows.
        mainActivity.getmToolbarMainTitle().setText(mToolbarTitleInput);
        mainActivity.getmToolbarCompanyCode().setText(mToolbarCompanyCodeInput);
        mainActivity.getmToolbarMainCompanyYear().setText(mToolbarCompanyYearInput);
        mainActivity.getmToolbarSubTitle().setVisibility(View.GONE);
        mainActivity.getmToolbarOpeningBalance().setVisibility(View.GONE);
        commonClassAAM.writeToFile(getActivity(),TAG,"onResume","End");
    }
}
