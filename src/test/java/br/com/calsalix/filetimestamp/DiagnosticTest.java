/*
 * Checks the diagnostic screen in both of its forms, opened from the drawer or started as its own
 * activity, and expects the same report from each. Both tests pass the visible activity to
 * checkReportAndSend. That method waits for the final-result line and compares the text with
 * Diagnostic.txt in the app's external files folder. It then presses the send button and reads the
 * email intent that the click starts.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import br.com.calsalix.filetimestamppro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiagnosticTest extends AppTest {

    /** Waits for the report, checks it against the machine's touch and Diagnostic.txt, and sends it. */
    private void checkReportAndSend(Activity screen) throws Exception {
        TextView result = screen.findViewById(R.id.textResult);
        String end = screen.getString(R.string.resultado_final) + " ok";
        // The report fills in while the test waits; reading it before the final line appears would
        // compare a partial text with the saved file.
        waitFor(() -> result.getText().toString().contains(end));
        String report = result.getText().toString();
        // The report is expected to mix results: Root and test 3 must be ok while test 11 must be
        // marked as failed.
        assertTrue(report, report.contains("Root ok") && report.contains(screen.getString(R.string.teste) + " 3 ok")
                && report.contains(screen.getString(R.string.teste) + " 11 " + screen.getString(R.string.falhou)));
        assertEquals(report, read(new File(screen.getExternalFilesDir(null), "Diagnostic.txt").getPath()));

        View send = screen.findViewById(R.id.btnEnviarEmail);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The started intent carries the email inside EXTRA_INTENT, as a chooser does, so the send
        // intent is taken out of it.
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(report, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerScreenReportsAndSendsIt() throws Exception {
        start();
        openScreen(R.string.diagnostico);
        // Right after the screen opens, the result field shows the processing text, before any
        // report has arrived.
        assertEquals(app.getString(R.string.processando), text(R.id.textResult));
        checkReportAndSend(activity);
    }

    @Test
    public void standaloneScreenReportsAndSendsIt() throws Exception {
        checkReportAndSend(Robolectric.buildActivity(Diagnostico.class).setup().get());
    }
}
