/*
 * Reads the report at click time from the activity's textResult view, so it sends whatever that
 * view shows at that moment. It wraps a plain-text send intent, with a fixed recipient and the
 * diagnostic subject, in a chooser. If no app can take the intent, it shows a short toast instead.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calsalix.filetimestamppro.R;

/**
 * Sends the diagnostic report shown in textResult by e-mail.
 */
public class EmailButtonListener implements View.OnClickListener {

    private Activity activity;

    public EmailButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String report = ((TextView) activity.findViewById(R.id.textResult)).getText().toString();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.diagnostico));
        emailIntent.putExtra(Intent.EXTRA_TEXT, report);
        try {
            // createChooser asks the user to pick an app each time; ActivityNotFoundException is
            // the only failure caught, and other exceptions propagate.
            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.email_selecione)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }
}
