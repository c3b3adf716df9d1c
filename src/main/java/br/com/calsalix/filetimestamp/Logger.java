/*
 * Wraps two loggers. printMessage and printException pass straight to a
 * br.com.calsalix.files.Logger, while log and logException write to logStream. log also echoes
 * through printMessage when ActivityHelper reports that logging is enabled.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.util.Log;

import java.io.FileOutputStream;

public final class Logger {

    private br.com.calsalix.files.Logger mLogWriter;

    private br.com.calsalix.files.ActivityHelper mSettings;

    FileOutputStream logStream;


    Logger(Activity activity) {


        mLogWriter = new br.com.calsalix.files.Logger(activity);

        mSettings = new br.com.calsalix.files.ActivityHelper(activity);
    }


    /**
     * Same as the one-argument constructor, except that the inner logger gets applicationTag.
     */
    Logger(Activity activity, String applicationTag) {

        mLogWriter = new br.com.calsalix.files.Logger(activity, applicationTag);

        mSettings = new br.com.calsalix.files.ActivityHelper(activity);
    }

    /**
     * Close the log file
     */
    public void close() {
        try {
            this.logStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a header line, the full stack trace and a separator line through log, then prints the
     * trace to standard error.
     */
    public void logException(Exception e) {
        this.log("Exception:");
        this.log(Log.getStackTraceString(e));
        this.log("-------------------------------------");
        e.printStackTrace();
    }

    /**
     * Appends a newline before writing, so the echoed text carries it too. A failed write is
     * printed, and the message is still echoed.
     */
    public void log(String message) {
        try {
            message = message + "\n";
            logStream.write(message.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSettings.isLogEnabled())
            printMessage(message);
    }

    public void printException(Exception e) {

        mLogWriter.logException(e);

    }

    public void printMessage(String message) {

        mLogWriter.log(message);

    }
}
