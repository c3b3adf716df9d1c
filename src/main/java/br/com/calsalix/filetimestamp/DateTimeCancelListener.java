/*
 * When its view is clicked, dismisses the dialog handed to the constructor, so nothing reaches
 * AdjustTimestampTask; the activity argument is not kept.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the date/time dialog: closes it.
 */
public class DateTimeCancelListener implements View.OnClickListener {

    private Dialog dialog;

    public DateTimeCancelListener(Activity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
