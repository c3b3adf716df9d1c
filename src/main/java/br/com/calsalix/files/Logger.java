package br.com.calsalix.files;

import android.app.Activity;
import android.util.Log;

import java.util.Date;

public final class Logger {
    private String prefix = "";
    private ActivityHelper helper;

    public Logger(Activity paramActivity) {
        this.helper = new ActivityHelper(paramActivity);
    }

    public Logger(Activity paramActivity, String paramString) {
        // The prefix is stored with ": " appended, e.g. "PogLicenca: ".
        this.prefix = paramString + ": ";
        this.helper = new ActivityHelper(paramActivity);
    }

    public final void logException(Exception paramException) {
        log("Exception:");
        log(Log.getStackTraceString(paramException));
        log("-------------------------------------");
        paramException.printStackTrace();
    }

    /**
     * Writes only when the helper reports debug enabled. Each line goes to Debug.txt with a
     * timestamp and to logcat under tag "POG".
     */
    public final void log(String paramString) {
        if (this.helper.isDebugEnabled()) {
            this.helper.appendToFile("Debug.txt", this.helper.formatDate(new Date()) + " - " + this.prefix + paramString + "\n");
            Log.d("POG", this.prefix + paramString);
        }
    }
}
