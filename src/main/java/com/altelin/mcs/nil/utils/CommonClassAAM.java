/*
 * Writes the app's log, packs it into a zip for feedback, and answers small app-level questions.
 * writeToFile appends one timestamped line per call to log.txt in the app's internal files
 * directory, and the Exception overload logs the exception's text the same way. writeZipFile
 * copies that file into a zip on external storage, replacing any earlier report. The remaining
 * helpers read package information, and parseQty turns a typed quantity into a number.
 */
package com.altelin.mcs.nil.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's log (files/log.txt), its zipped copy for feedback mails, and app version checks.
 */
public class CommonClassAAM {

    /**
     * Used both as the internal log file's name and as the entry name inside the zip.
     */
    private static final String LOG_FILE = "log.txt";
    private static final String ZIP_FOLDER = "/Android/data/com.altelin.mcs/files";
    private static final String ZIP_FILE = "mcs_apps_feedback_report.zip";

    public void writeToFile(Context context, String tag, String method, String text) {
        // Fragments pass getActivity(), which can be null once they are detached; such calls are
        // skipped instead of failing.
        if (context == null) {
            return;
        }
        // Each line reads as "day-month-year hour:minute:second tag method text".
        String stamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
        // The second argument opens the file in append mode, so the log keeps growing. A write
        // failure goes to logcat and is not thrown to the caller.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true)) {
            writer.write(stamp + " " + tag + " " + method + " " + text + "\n");
        } catch (IOException e) {
            Log.e(tag, method, e);
        }
    }

    public void writeToFile(Context context, String tag, String method, Exception exception) {
        // String.valueOf gives "null" for a null exception; otherwise it gives the exception's
        // toString, its class name plus any message.
        writeToFile(context, tag, method, String.valueOf(exception));
    }

    public void writeZipFile(Context context) {
        File log = new File(context.getFilesDir(), LOG_FILE);
        // The folder sits under the external storage root. The result of mkdirs is not checked, so
        // an existing folder is fine.
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), ZIP_FOLDER);
        folder.mkdirs();
        // FileOutputStream truncates an existing file, so each call replaces the previous report.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, ZIP_FILE)))) {
            zip.putNextEntry(new ZipEntry(LOG_FILE));
            // Without a log the zip still holds an empty log.txt entry.
            if (log.exists()) {
                try (FileInputStream in = new FileInputStream(log)) {
                    byte[] buffer = new byte[8192];
                    // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the
                    // file.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        zip.write(buffer, 0, n);
                    }
                }
            }
            zip.closeEntry();
        } catch (IOException e) {
            Log.e("CommonClassAAM", "writeZipFile", e);
        }
    }

    public String GetAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so an empty name is only a fallback.
            return "";
        }
    }

    public boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; the returned info is ignored.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A quantity as typed; a field holding only "." (the first key of ".5") counts as 0. */
    public static double parseQty(String text) {
        try {
            // An empty field or a lone "-" also fails to parse and counts as 0. "12.5" gives 12.5.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
