/*
 * Launches the app's login screen under Robolectric against a StandInServer on a free local port
 * and prints the text each visible view shows. The storage permission and the server-address
 * preference are set before the activity is built, so both are in place when it is created. The
 * window's view tree is printed first, then the tree of each dialog that is still showing, each
 * under its own heading. The texts walk is depth-first, so the output follows layout order.
 */
package com.altelin.mcs.nil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.stub.StandInServer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone would, with Robolectric as the host: the stand-in server on 127.0.0.1,
 * the app's server-address setting pointed at it, then the launcher activity; prints what the screen
 * shows. Run: mvn -B test -Dtest=StartApp (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Port 0 lets the server pick a free port, which port() reports for the address setting.
        StandInServer server = StandInServer.start(0);
        app.getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE).edit()
                .putString("ip_preference", "127.0.0.1:" + server.port()).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoginActivity.class);
        // setup() takes the activity through create, start and resume, so its views and any
        // dialogs it opens exist before they are read.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs that have since been dismissed, so only those
            // still showing are printed.
            if (dialog.isShowing()) {
                screen.append("== dialog\n");
                texts(dialog.getWindow().getDecorView(), screen);
            }
        }
        System.out.print(screen);
        server.stop();
    }

    /**
     * Stops at any view that is not VISIBLE, which skips its whole subtree. An EditText is printed
     * in brackets, showing its text if it has any and its hint otherwise; the hint is read from a
     * TextInputLayout two parents up, falling back to the field's own hint, and a null hint
     * appends "null". The else-if keeps an EditText, which is also a TextView, from being printed
     * twice, and TextViews with empty text are left out.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            CharSequence hint = view.getParent().getParent() instanceof TextInputLayout
                    ? ((TextInputLayout) view.getParent().getParent()).getHint() : edit.getHint();
            out.append('[').append(edit.getText().length() > 0 ? edit.getText() : hint).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
