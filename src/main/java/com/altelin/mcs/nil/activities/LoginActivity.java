/*
 * Runs the login screen. On launch it asks for storage read access, then makes sure a server
 * host:port and device name are stored. With them it registers the device with that server to
 * obtain a token, after which the user can sign in, change a password or mail a feedback report.
 * State is shared through the "mcsbasepreference" preferences: the IP dialogs set serverIPAddress,
 * userRegistration stores the serial key and JWT, and loginServiceCall and changePassword send
 * both back. OkHttp callbacks run off the main thread and post to runOnUiThread before touching
 * views, and a successful login opens MainActivity with the server's flags as extras.
 */
package com.altelin.mcs.nil.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.DetectConnection;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the login button and the three text links, and onClick dispatches
 * on the clicked view's id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar loginProgress;
    private Button loginButton;
    private EditText loginEmail;
    private EditText loginPassword;
    /**
     * Wrappers that show validation errors under the username and password inputs;
     * setErrorEnabled(false) clears a shown error.
     */
    private TextInputLayout emailWrapper, passwordWrapper;

    /**
     * Shared preference file holding login_username, uname, username, jwttoken, serialkey,
     * ip_preference, devicename_preference, timeout and usermail, read and written by most methods
     * here.
     */
    private SharedPreferences mcsFirstSP;
    /**
     * When checked, rememberMe keeps the typed username under login_username so the next onCreate
     * can prefill it.
     */
    private CheckBox remChk;
    private String deviceName;
    private String serverIPAddress;
    private CommonClassAAM commonClassAAM;

    /**
     * Inputs inside the IP dialog's custom view, reassigned each time ipDialog builds a dialog so
     * the save callback reads the dialog on screen.
     */
    private EditText enterIPEdittext;
    private TextInputLayout ipWrapper;

    private EditText enterDeviceNameEdittext;
    private TextInputLayout deviceNameWrapper;
    /**
     * Trimmed entries from the password dialog, set by its submit callback just before
     * changePassword copies them into the request.
     */
    private String newpwd;
    private String confirmnewpwd;
    private String currpwd;
    private EditText enterCurrentPwd, enterNewPwd, enterConfirmnewPwd;
    /**
     * Request codes let onRequestPermissionsResult tell the accounts request (123) apart from the
     * storage request (124).
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS = 123;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private final String TAG = "LoginActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else because every method, including this one, logs Start and
        // End entries through it.
        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "onCreate", "Start");
        setContentView(R.layout.activity_login);

        loginProgress = findViewById(R.id.loginProgress);
        emailWrapper = findViewById(R.id.usernamelWrapper);
        passwordWrapper = findViewById(R.id.passwordWrapper);
        loginEmail = findViewById(R.id.loginUsername);
        loginPassword = findViewById(R.id.loginPassword);
        remChk = findViewById(R.id.remeberChk);
        TextView cngIP = findViewById(R.id.chngIPAdd);
        cngIP.setOnClickListener(this);
        TextView sendFeedbackTV = findViewById(R.id.send_feedbackText);
        sendFeedbackTV.setOnClickListener(this);
        findViewById(R.id.changePasswordText).setOnClickListener(this);

        mcsFirstSP = getSharedPreferences("mcsbasepreference", MODE_PRIVATE);
        // "0" is the marker for no remembered username and is checked below.
        String uname = mcsFirstSP.getString("login_username", "0");

        // Starts the permission flow, and every branch of that flow eventually reaches
        // ipAddressDialog, which asks for the server address if none is saved.
        multipleMPermissions();


        // Deletes a report left from an earlier session; the feedback action calls writeZipFile
        // before attaching a file of this name from the same directory.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "/Android/data/com.altelin.mcs/files/mcs_apps_feedback_report.zip");
        if (file.isFile() && file.exists()) {
            file.delete();
        }

        // Trims the local log before this session adds more entries to it.
        logCachingMechanism();
        if (!uname.equals("0")) {
            // Flips the checkbox from its layout state; with an unchecked default this shows the
            // prefilled name as remembered.
            remChk.setChecked(!remChk.isChecked());

            loginEmail.setText(uname);
            // Puts the cursor after the prefilled name so the user can edit it directly.
            loginEmail.setSelection(loginEmail.getText().length());
        } else {
            loginEmail.setText("");
        }

        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "onCreate", "End");
    }

    @Override
    public void onClick(View v) {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "onClick", "Start");
        // Each case handles one of the four views registered in onCreate.
        switch (v.getId()) {
            case R.id.loginButton:
                boolean check = true;
                // Both-empty case sets both errors; the checks below then repeat the username
                // error harmlessly.
                if (loginEmail.getText().toString().equals("") && loginPassword.getText().toString().equals("")) {
                    emailWrapper.setError(getResources().getString(R.string.enterValidEmail));
                    passwordWrapper.setError(getResources().getString(R.string.enterValidPassword));
                    check = false;
                }
                // Only one field is flagged here: the password is checked only when a username
                // exists, so "a" with an empty password flags just the password.
                if (loginEmail.getText().toString().equals("")) {
                    emailWrapper.setError(getResources().getString(R.string.enterValidEmail));
                    check = false;
                } else if (loginPassword.getText().toString().equals("")) {
                    passwordWrapper.setError(getResources().getString(R.string.enterValidPassword));
                    check = false;
                }
                // Clears errors left from an earlier attempt on any field that now has text.
                if (!loginEmail.getText().toString().equals("")) {
                    emailWrapper.setErrorEnabled(false);
                }
                if (!loginPassword.getText().toString().equals("")) {
                    passwordWrapper.setErrorEnabled(false);
                }
                // Runs before the check result is used, so the typed username is saved even when
                // validation fails.
                rememberMe();
                if (check) {
                    loginServiceCall();
                }
                break;

            case R.id.chngIPAdd:
                ipDialog();
                break;

            case R.id.changePasswordText:
                // rememberMe must run first because changePassword reads the "uname" preference it
                // writes.
                rememberMe();
                passwordDialog();
                break;

            case R.id.send_feedbackText:
                commonClassAAM.writeToFile(LoginActivity.this, TAG, "Send Feedback Button", "Start");
                // The zip is built before its URI is taken below so the attachment reflects the
                // current logs.
                commonClassAAM.writeZipFile(LoginActivity.this);
                final File location = new File(Environment.getExternalStorageDirectory().getPath(), "/Android/data/com.altelin.mcs/files");
                // Mail body lists manufacturer, device, model, Android release and app version,
                // one per line, each after a localized label.
                String mailBody = getResources().getString(R.string.appDetailTextOne) + " " + Build.MANUFACTURER + "\n" +
                        getResources().getString(R.string.appDetailTextTwo) + " " + Build.DEVICE + "\n" +
                        getResources().getString(R.string.appDetailTextThree) + " " + Build.MODEL + "\n" +
                        getResources().getString(R.string.appDetailTextFour) + " " + Build.VERSION.RELEASE + "\n" +
                        getResources().getString(R.string.appDetailTextFive) + " " + commonClassAAM.GetAppVersionName(LoginActivity.this);

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mailbox.example", "support@mailbox.example"});

                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider declared for the app, or getUriForFile throws
                // IllegalArgumentException.
                Uri path = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(location, "mcs_apps_feedback_report.zip"));

                emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                emailIntent.setType("message/rfc822");
                // Grants let whichever mail app the user picks open the content URI of the
                // attachment.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(emailIntent, "Email Via"));
                commonClassAAM.writeToFile(LoginActivity.this, TAG, "Send Feedback Button", "End");
                break;
        }
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "onClick", "End");
    }

    /**
     * Persists the username twice: login_username only when remembering is on, and uname on every
     * call for changePassword.
     */
    private void rememberMe() {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "rememberMe", "Start");

        SharedPreferences.Editor editor = mcsFirstSP.edit();

        // Checked stores the name for prefill; unchecked removes any stored name so the next
        // launch starts empty.
        if (remChk.isChecked()) {
            editor.putString("login_username", loginEmail.getText().toString());
        } else {
            editor.remove("login_username");
            editor.apply();
        }
        // Written whether remembering is on or off, since the password-change request takes the
        // username from here.
        editor.putString("uname", loginEmail.getText().toString());
        // commit writes synchronously and also carries the removal already applied in the
        // unchecked branch.
        editor.commit();
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "rememberMe", "End");
    }

    /**
     * Sends the credentials to the login endpoint as a GET with uname, pass and key query
     * parameters and the stored JWT in a "token" header, then routes the JSON reply.
     */
    private void loginServiceCall() {
        // "0" defaults are sent when registration has not yet stored a token or serial key.
        String token = mcsFirstSP.getString("jwttoken", "0");
        String skey = mcsFirstSP.getString("serialkey", "0");
        if (DetectConnection.checkInternetConnection(this)) {
            OkHttpClient client = new OkHttpClient();
            // Uses serverIPAddress as set by ipAddressDialog or ipDialog; the builder
            // percent-encodes the added parameter values.
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + serverIPAddress + "/MCSCAMobile/rest/web/login").newBuilder();
            urlBuilder.addQueryParameter("uname", loginEmail.getText().toString());
            urlBuilder.addQueryParameter("pass", loginPassword.getText().toString());
            urlBuilder.addQueryParameter("key", skey);
            String url = urlBuilder.build().toString();
            // Button stays disabled and the spinner visible until a callback restores them, which
            // blocks repeat submissions meanwhile.
            loginButton.setEnabled(false);
            loginProgress.setVisibility(View.VISIBLE);
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", token)
                    .build();

            // enqueue runs the request on a background thread, so every view change below goes
            // through runOnUiThread or enableLoginComponents.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    enableLoginComponents(getResources().getString(R.string.something_went_wrong));
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        enableLoginComponents(getResources().getString(R.string.something_went_wrong));
                        // The body is closed before throwing so the connection is released.
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }
                    // string() reads and closes the whole body.
                    String jsonData = response.body().string();
                    if (jsonData != null) {
                        try {
                            JSONObject Jobject = new JSONObject(jsonData);
                            // "auth" and "msg" are required; if either is missing getBoolean or
                            // getString throws and the outer catch shows the generic error.
                            final Boolean auth = Jobject.getBoolean("auth");

                            final String message = Jobject.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Restored before branching so the screen is usable again
                                    // after any reply.
                                    loginButton.setEnabled(true);
                                    loginProgress.setVisibility(View.GONE);
                                    if (auth.equals(true)) {
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                        try {
                                            // Parsed here, on the UI thread, so a missing "ret" or
                                            // other required key lands in the inner catch instead
                                            // of the outer one.
                                            final Boolean ret = Jobject.getBoolean("ret");
                                            if (ret.equals(true)) {

                                                // Only warns; login still proceeds to MainActivity
                                                // when no company is selected.
                                                if (Jobject.getBoolean("companynotselected")) {
                                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.company_not_selected), Toast.LENGTH_LONG).show();
                                                }
                                                // acname, lstcocd, lstcoyr, entry, timeout and
                                                // pwdchange are required and throw if absent.
                                                String accountName = Jobject.getString("acname");
                                                String lastCompanyCode = Jobject.getString("lstcocd");
                                                String lastCompanyYear = Jobject.getString("lstcoyr");
                                                Boolean entryAllowed = Jobject.getBoolean("entry");

                                                // The four feature flags are optional and default to
                                                // false when the reply omits them, e.g. a reply
                                                // without "charts" sends charts=false.
                                                boolean liteuser;
                                                if (Jobject.has("LiteUser")) {
                                                    liteuser = Jobject.getBoolean("LiteUser");
                                                } else {
                                                    liteuser = false;
                                                }

                                                boolean weaving;
                                                if (Jobject.has("weaving")) {
                                                    weaving = Jobject.getBoolean("weaving");
                                                } else {
                                                    weaving = false;
                                                }
                                                boolean reports;
                                                if (Jobject.has("reports")) {
                                                    reports = Jobject.getBoolean("reports");
                                                } else {
                                                    reports = false;
                                                }
                                                boolean charts;
                                                if (Jobject.has("charts")) {
                                                    charts = Jobject.getBoolean("charts");
                                                } else {
                                                    charts = false;
                                                }

                                                int timeout = Jobject.getInt("timeout");


                                                Boolean passwordChange = Jobject.getBoolean("pwdchange");
                                                // Saves the session timeout and signed-in username
                                                // for later screens.
                                                SharedPreferences.Editor editor = mcsFirstSP.edit();
                                                editor.putInt("timeout", timeout);

                                                editor.putString("username", loginEmail.getText().toString());
                                                editor.apply();
                                                // Server fields are renamed as extras: acname
                                                // becomes ACNAME, lstcocd SUBTITLE1, lstcoyr
                                                // SUBTITLE2, pwdchange pchange.
                                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                intent.putExtra("ACNAME", accountName);
                                                intent.putExtra("SUBTITLE1", lastCompanyCode);
                                                intent.putExtra("SUBTITLE2", lastCompanyYear);
                                                intent.putExtra("entry", entryAllowed);
                                                intent.putExtra("pchange", passwordChange);
                                                intent.putExtra("LiteUser", liteuser);
                                                intent.putExtra("weaving", weaving);
                                                intent.putExtra("reports", reports);
                                                intent.putExtra("charts", charts);

                                                // userauth is forwarded only when present, so
                                                // MainActivity sees no extra rather than an empty
                                                // one.
                                                if (Jobject.has("userauth")) {
                                                    String userauth = Jobject.getString("userauth");
                                                    intent.putExtra("userauth", userauth);
                                                }

                                                startActivity(intent);
                                                // Finishing removes the login screen from the back
                                                // stack.
                                                LoginActivity.this.finish();
                                            } else {
                                                // ret false: credentials are cleared and the
                                                // server's message is shown as the username field
                                                // error.
                                                loginEmail.setText("");
                                                loginPassword.setText("");
                                                passwordWrapper.setErrorEnabled(false);
                                                emailWrapper.setError(message);
                                            }
                                        } catch (JSONException e) {
                                            // Any missing required key after auth succeeded
                                            // re-enables the controls and shows the generic error.
                                            enableLoginComponents(getResources().getString(R.string.something_went_wrong));
                                            commonClassAAM.writeToFile(LoginActivity.this, TAG, "signInServiceCall", e);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // auth false: both fields are cleared and the server's
                                        // message appears as a short toast.
                                        loginEmail.setText("");
                                        loginPassword.setText("");
                                        passwordWrapper.setErrorEnabled(false);
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // Covers a body that is not JSON or lacks "auth" or "msg".
                            commonClassAAM.writeToFile(LoginActivity.this, TAG, "signInServiceCall", e);
                            enableLoginComponents(getResources().getString(R.string.something_went_wrong));
                        }
                    } else {
                        enableLoginComponents(getResources().getString(R.string.something_went_wrong));
                    }
                }
            });
        } else {
            // Offline: no request is made and the button stays enabled.
            Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from network callback threads; posts to the UI thread to re-enable the login button,
     * hide the spinner and show msg as a long toast.
     */
    private void enableLoginComponents(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginButton.setEnabled(true);
                loginProgress.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Deletes the internal log.txt once it reaches the size limit in the log_file_size resource,
     * but only when appInstalledOrNot returns true for the given package.
     */
    private void logCachingMechanism() {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "logCachingMechanism", "Start");
        Boolean chkifpkgexist = commonClassAAM.appInstalledOrNot(LoginActivity.this, "com.altelin.mcs");
        if (chkifpkgexist) {
            File file = new File(this.getFilesDir() + "/log.txt");
            // length() returns 0 for a missing file, so with a positive limit an absent log is
            // left alone.
            long fileSize = file.length();
            // Integer division happens before the float conversion: 5,767,168 bytes / 1,048,576
            // gives 5, not 5.5, so a limit of 5 deletes it.
            float sizeInMB = fileSize / 1048576,
                    fixedSize = getResources().getInteger(R.integer.log_file_size);
            if (sizeInMB >= fixedSize) {
                file.delete();
            }
        }
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "logCachingMechanism", "End");
    }

    /**
     * Loads the saved address and device name into the fields and opens the IP dialog when either
     * is unset, so a first run cannot skip server setup.
     */
    private void ipAddressDialog() {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "ipAddressDialog", "Start");
        serverIPAddress = mcsFirstSP.getString("ip_preference", "0");
        deviceName = mcsFirstSP.getString("devicename_preference", "");
        if (serverIPAddress.equals("0") || deviceName.equals("")) {
            ipDialog();
        }
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "ipAddressDialog", "End");
    }

    private void passwordDialog() {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "passwordDialog", "Start");
        // autoDismiss(false) keeps the dialog open after a validation toast; only the explicit
        // dismiss calls close it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.password_dialog_title))
                .autoDismiss(false)
                .customView(R.layout.dialog_password, true)
                .positiveText(getResources().getString(R.string.submit))
                .negativeText(getResources().getString(R.string.dismiss))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Views are looked up at submit time from the dialog's custom view rather
                        // than stored when the dialog is built.
                        enterCurrentPwd = (EditText) dialog.getCustomView().findViewById(R.id.et_current_password);
                        enterNewPwd = (EditText) dialog.getCustomView().findViewById(R.id.et_new_password);
                        enterConfirmnewPwd = (EditText) dialog.getCustomView().findViewById(R.id.et_confirm_new_password);

                        currpwd = enterCurrentPwd.getText().toString().trim();
                        newpwd = enterNewPwd.getText().toString().trim();
                        confirmnewpwd = enterConfirmnewPwd.getText().toString().trim();

                        // Empty checks come after trimming, so an all-spaces entry counts as
                        // empty.
                        if (currpwd.equals("") || newpwd.equals("") || confirmnewpwd.equals("")) {
                            Toast.makeText(LoginActivity.this, "Enter all fields.", Toast.LENGTH_LONG).show();
                        } else if (!newpwd.equals(confirmnewpwd)) {
                            Toast.makeText(LoginActivity.this, "New password does not match.", Toast.LENGTH_LONG).show();
                        } else {
                            // changePassword reads the three fields just set, so they must be
                            // assigned before this call.
                            changePassword();
                            dialog.dismiss();
                        }
                    }
                });

        MaterialDialog dialog = builder.build();
        dialog.show();
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "passwordDialog", "End");
    }

    /**
     * Sends the current, new and confirmed passwords with the stored username as a URL-encoded
     * JSON query parameter "cngpwd" and shows the server's "msg" as a toast.
     */
    private void changePassword() {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "changePassword", "Start");
        String token = mcsFirstSP.getString("jwttoken", "0");
        String skey = mcsFirstSP.getString("serialkey", "0");
        // When offline this method returns without a toast or request.
        if (DetectConnection.checkInternetConnection(this)) {
            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://" + serverIPAddress + "/MCSCAMobile/rest/web/changepass").newBuilder();
            urlBuilder.addQueryParameter("key", skey);

            // Reads the same preference file as mcsFirstSP; "uname" comes from rememberMe, which
            // onClick runs before opening the dialog.
            SharedPreferences loginSharedPreference = getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
            String uname = loginSharedPreference.getString("uname", "");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uname", uname);
                jsonObject.put("currpwd", currpwd);
                jsonObject.put("newpwd", newpwd);
                jsonObject.put("confirmnewpwd", confirmnewpwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Uri.encode does the escaping and the encoded variant stops OkHttp from escaping
            // again: {"uname":"a"} becomes %7B%22uname%22%3A%22a%22%7D.
            urlBuilder.addEncodedQueryParameter("cngpwd", Uri.encode(jsonObject.toString()));

            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .header("token", token)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Failure only toasts; this screen shows no spinner for this call, so nothing
                    // else needs restoring.
                    errorToastMessage(getResources().getString(R.string.something_went_wrong));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        errorToastMessage(getResources().getString(R.string.something_went_wrong));
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }
                    String jsonData = response.body().string();
                    if (jsonData == null) {
                        errorToastMessage(getResources().getString(R.string.something_went_wrong));
                    } else {
                        try {
                            // The server's "msg" is shown whether the change succeeded or not; a
                            // reply without it falls to the generic error.
                            errorToastMessage(new JSONObject(jsonData).getString("msg"));
                        } catch (JSONException e) {
                            errorToastMessage(getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });
        }
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "changePassword", "End");
    }

    /**
     * Posts a long toast to the UI thread so network callbacks can report results.
     */
    private void errorToastMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a non-cancelable dialog for the server host:port and device name; a valid save
     * persists both, updates the fields and starts userRegistration.
     */
    private void ipDialog() {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "ipDialog", "Start");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.ip_dialog_title))
                .autoDismiss(false)
                .customView(R.layout.dialog_ip, true)
                .negativeText(getResources().getString(R.string.dismiss))
                .positiveText(getResources().getString(R.string.saveip))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Pattern IP_ADDRESS
                                = Pattern.compile(
                                "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}"
                                        + "([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])"
                                        + ":[0-9]+"
                                        + "$");
                        Matcher matcher = IP_ADDRESS.matcher(enterIPEdittext.getText().toString());
                        // Empty-field errors are set first; an empty IP also fails the pattern, so
                        // the message below then replaces this one.
                        if (enterIPEdittext.getText().toString().equals("")) {
                            ipWrapper.setError(getResources().getString(R.string.enterIP));
                        }
                        if (enterDeviceNameEdittext.getText().toString().equals("")) {
                            deviceNameWrapper.setError(getResources().getString(R.string.entername));
                        }
                        if (!matcher.matches()) {
                            ipWrapper.setError(getResources().getString(R.string.entervalidIP));
                        }

                        // Saving needs both a matching address and a device name; otherwise the
                        // dialog stays open with the errors shown.
                        if (matcher.matches() && !enterDeviceNameEdittext.getText().toString().equals("")) {
                            SharedPreferences.Editor editor = mcsFirstSP.edit();
                            editor.putString("ip_preference", enterIPEdittext.getText().toString());
                            editor.putString("devicename_preference", enterDeviceNameEdittext.getText().toString());
                            editor.apply();
                            serverIPAddress = enterIPEdittext.getText().toString();
                            deviceName = enterDeviceNameEdittext.getText().toString();
                            dialog.dismiss();
                            // Registration runs with the new address, and after apply it also
                            // reads back the updated ip_preference.
                            userRegistration();
                        }
                    }
                });

        MaterialDialog dialog = builder.build();

        // Views are captured after build and before show, so the callbacks above find these fields
        // set when the user taps a button.
        ipWrapper = (TextInputLayout) dialog.getCustomView().findViewById(R.id.ipWrapper);
        enterIPEdittext = (EditText) dialog.getCustomView().findViewById(R.id.inputIPAddress);

        deviceNameWrapper = (TextInputLayout) dialog.getCustomView().findViewById(R.id.nameWrapper);
        enterDeviceNameEdittext = (EditText) dialog.getCustomView().findViewById(R.id.inputDeviceName);

        // With no saved address the dismiss button is disabled, which together with
        // setCancelable(false) forces the user to save one.
        serverIPAddress = mcsFirstSP.getString("ip_preference", "0");
        if (serverIPAddress.equals("0")) {
            dialog.getActionButton(DialogAction.NEGATIVE).setEnabled(false);
        }
        deviceName = mcsFirstSP.getString("devicename_preference", "");
        // Prefills saved values so reopening via the change-IP link edits the current setting.
        if (!serverIPAddress.equals("0")) {
            enterIPEdittext.setText(serverIPAddress);
            enterIPEdittext.setSelection(enterIPEdittext.getText().length());
        }
        if (!deviceName.equals("")) {
            enterDeviceNameEdittext.setText(deviceName);
        }


        View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        dialog.show();
        // Outside taps and Back cannot close it; only the dialog buttons can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        positiveAction.setEnabled(true);
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "ipDialog", "End");
    }

    /**
     * Registers the device right away when GET_ACCOUNTS is held, otherwise starts the accounts
     * permission request with code 123.
     */
    private void userAccountPermission() {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "userAccountPermission", "Start");
        if (ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {
            userRegistration();
        } else {
            checkRunTimePermission(REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS);
        }
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "userAccountPermission", "End");
    }

    /**
     * Only code 123 is handled; it does nothing when GET_ACCOUNTS is already held.
     */
    private void checkRunTimePermission(int requestCode) {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "checkRunTimePermission", "Start");
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS:
                if (ContextCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When no rationale is due, an explanation dialog is shown first and its OK
                    // button makes the request; cancel does nothing.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                        showAccountOKCancel(getResources().getString(R.string.account_dialog_permission_msg),
                                new DialogInterface.OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                                                REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS);
                                    }
                                });
                        return;
                    }
                    String permissions[] = {Manifest.permission.GET_ACCOUNTS};

                    // Otherwise the request is made directly; its result reaches the default
                    // branch of onRequestPermissionsResult.
                    requestPermissions(permissions,
                            REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS);
                }
                break;
        }
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "checkRunTimePermission", "End");
    }

    /**
     * Registers this device with the server as a JSON POST and stores the returned JWT as
     * "jwttoken", which loginServiceCall and changePassword send in their "token" header.
     */
    private void userRegistration() {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "userRegistration", "Start");
        String company = Build.MANUFACTURER;
        String model = Build.MODEL;
        String osver = Build.VERSION.RELEASE;
        // A fresh UUID is generated each time but kept only when no serial key is stored, so the
        // first stored key is reused for every later registration.
        String skey = UUID.randomUUID().toString();

        String skeygen = mcsFirstSP.getString("serialkey", "0");
        if (skeygen.equals("0")) {
            SharedPreferences.Editor editor = mcsFirstSP.edit();
            editor.putString("serialkey", skey);
            editor.apply();
        } else {
            skey = skeygen;
        }

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String userEmail = "";
        // Every account name is tested and the last one matching the email pattern wins; with
        // none, an empty string is stored.
        Account[] accounts = AccountManager.get(LoginActivity.this).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                userEmail = account.name;
            }
        }
        SharedPreferences.Editor editor = mcsFirstSP.edit();
        editor.putString("usermail", userEmail);
        editor.apply();
        if (DetectConnection.checkInternetConnection(this)) {
            OkHttpClient client = new OkHttpClient();
            SharedPreferences loginSharPref = getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
            String ipValue;
            // Builds the URL from the saved preference rather than the field; ipDialog has just
            // applied the same value.
            ipValue = loginSharPref.getString("ip_preference", "0");
            String url = "http://" + ipValue + "/MCSCAMobile/rest/register/device";

            MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            JSONObject jsonObject = new JSONObject();

            try {
                // Body shape is {"reginfo":{"os","model","name","company","osver","serialkey"}},
                // with name taken from the deviceName field.
                JSONObject json = new JSONObject();
                json.put("os", "Android");
                json.put("model", model);
                json.put("name", deviceName);
                json.put("company", company);
                json.put("osver", osver);
                json.put("serialkey", skey);
                jsonObject.put("reginfo", json);
            } catch (JSONException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
                commonClassAAM.writeToFile(LoginActivity.this, TAG, "userRegistration", e);
                e.printStackTrace();
            }
            // The spinner is hidden again by the success runnable or by enableLoginComponents on
            // an error.
            loginProgress.setVisibility(View.VISIBLE);
            final Call registrationServiceCall = client.newCall(new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, jsonObject.toString()))
                    .build());

            registrationServiceCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Callbacks do nothing for a canceled call.
                    if (!registrationServiceCall.isCanceled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enableLoginComponents(getResources().getString(R.string.something_went_wrong));
                            }
                        });
                        commonClassAAM.writeToFile(LoginActivity.this, TAG, "userRegistration", e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!registrationServiceCall.isCanceled()) {
                        if (!response.isSuccessful()) {
                            enableLoginComponents(getResources().getString(R.string.something_went_wrong));
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        String responseJson = response.body().string();
                        if (responseJson != null) {

                            try {
                                JSONObject Jobject = new JSONObject(responseJson);
                                // Both "JWT" and "msg" are required; a missing one goes to the
                                // catch and the token is not saved.
                                final String jwt = Jobject.getString("JWT");
                                final String message = Jobject.getString("msg");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginProgress.setVisibility(View.GONE);
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                                        // The token is saved on the UI thread right after the
                                        // toast; a later login reads it from here.
                                        SharedPreferences.Editor editor = mcsFirstSP.edit();
                                        editor.putString("jwttoken", jwt);
                                        editor.apply();
                                    }
                                });
                            } catch (JSONException e) {
                                commonClassAAM.writeToFile(LoginActivity.this, TAG, "userRegistration", e);
                                enableLoginComponents(getResources().getString(R.string.something_went_wrong));
                            }
                        } else {
                            enableLoginComponents(getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "userRegistration", "End");
    }

    /**
     * Requests storage read access; when it is already granted or the request finishes,
     * ipAddressDialog follows so server setup is not blocked.
     */
    private void multipleMPermissions() {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "multipleMPermissions", "Start");
        final List<String> permissionsList = new ArrayList<>();
        List<String> permissionRationalList = new ArrayList<>();
        // A false return means the permission is missing and no rationale is due, which adds its
        // explanation text for the dialog below.
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionRationalList.add(getResources().getString(R.string.read_external_storage_permission_text));

        if (permissionsList.size() > 0) {
            if (permissionRationalList.size() > 0) {
                // Joins the rationale texts after the base message: one entry gives "base text",
                // two give "base first, second".
                String message = getResources().getString(R.string.multiple_dialog_permission_msg) + " " + permissionRationalList.get(0);
                for (int i = 1; i < permissionRationalList.size(); i++) {
                    message = message + ", " + permissionRationalList.get(i);
                }
                showMessageOKCancel(message, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }
                });
                // Returns so the request happens only from the dialog's OK button, and its cancel
                // button goes to ipAddressDialog.
                return;
            }
            // Missing permission with a rationale due is requested directly on Android 6.0 and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            ipAddressDialog();
        }
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "multipleMPermissions", "End");
    }

    /**
     * Adds a missing permission to the list and returns false only when it is missing and no
     * rationale should be shown; granted, or missing with a rationale due, returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "addPermission", "Start");
        if (ContextCompat.checkSelfPermission(LoginActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "addPermission", "End");
        // Early false return skips the End log entry.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "onRequestPermissionsResult", "Start");
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Seeded as granted so an empty result arrays, such as from an interrupted
                // request, read as granted instead of null.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Both outcomes continue to ipAddressDialog; storage access only affects the
                // feedback report.
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ipAddressDialog();
                    // All Permissions Granted
                } else {
                    // Permission Denied
                    ipAddressDialog();
                }
                break;
            // The accounts request (code 123) and unknown codes are passed to the superclass here.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Every code, including 124, is also passed to the superclass after the switch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "onRequestPermissionsResult", "End");
    }

    /**
     * Rationale dialog for the storage request: OK runs the given listener, and Cancel continues
     * to ipAddressDialog so setup goes on without the permission.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "showMessageOKCancel", "Start");
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ipAddressDialog();
                    }
                })
                .create()
                .show();
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "showMessageOKCancel", "End");
    }

    /**
     * Rationale dialog for the accounts request: OK runs the given listener, and Cancel closes the
     * dialog without requesting or registering.
     */
    private void showAccountOKCancel(String message, DialogInterface.OnClickListener okListener) {
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "showAccountOKCancel", "Start");
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
        commonClassAAM.writeToFile(LoginActivity.this, TAG, "showAccountOKCancel", "End");
    }
}
