/*
 * Holds an activity reference and two counters, both starting at zero; the shown code only
 * initialises them.
 */
package br.com.calsalix.state;

import android.app.Activity;

public final class ActivityState {
    private int checkCount = 0;
    private int errorCount = 0;
    private Activity activity;

    public ActivityState(Activity activity) {
        this.activity = activity;
        this.errorCount = 0;
    }
}
