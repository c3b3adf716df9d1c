package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import br.com.calsalix.filetimestamppro.R;

/**
 * Set button of the date/time dialog: closes it and runs AdjustTimestampTask on the file named in
 * txtFile, with the picked date and the touch type found at start-up.
 */
public class DateTimeSetListener implements View.OnClickListener {

    private Activity activity;
    private DateTimePicker dateTimePicker;
    private Dialog dialog;

    public DateTimeSetListener(Activity activity, DateTimePicker dateTimePicker, Dialog dialog) {
        this.activity = activity;
        this.dateTimePicker = dateTimePicker;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        String arquivo = ((EditText) activity.findViewById(R.id.txtFile)).getText().toString();
        new AdjustTimestampTask(activity, dateTimePicker.getDate(), TouchTester.getTouchType(), arquivo,
                new TouchTester(activity)).execute("");
    }
}
