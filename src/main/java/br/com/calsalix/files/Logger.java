/*
 * Writes debug messages, prefixed by an optional tag, both to Debug.txt through ActivityHelper and
 * to logcat under "POG", but only while the helper reports debug mode enabled. logException writes
 * a header, the full stack trace and a separator line.
 */
package br.com.calsalix.files;

import android.app.Activity;
import android.util.Log;

import java.util.Date;

public final class Logger {
    private String prefix = "";
    private ActivityHelper helper;

    public Logger(Activity activity) {
        this.helper = new ActivityHelper(activity);
    }

    public Logger(Activity activity, String tag) {
        // A tag of "PogLicenca" gives the prefix "PogLicenca: ".
        this.prefix = tag + ": ";
        this.helper = new ActivityHelper(activity);
    }

    public final void logException(Exception e) {
        log("Exception:");
        log(Log.getStackTraceString(e));
        log("-------------------------------------");
        // Runs whatever the debug setting is, unlike the log calls above it.
        e.printStackTrace();
    }

    public final void log(String message) {
        if (this.helper.isDebugEnabled()) {
            // Each line holds a formatted timestamp, " - ", the prefix, the message and a newline.
            this.helper.appendToFile("Debug.txt", this.helper.formatDate(new Date()) + " - " + this.prefix + message + "\n");
            Log.d("POG", this.prefix + message);
        }
    }
}
