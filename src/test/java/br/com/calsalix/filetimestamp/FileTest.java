/*
 * Exercises the one-file screen, which writes a chosen date and time as a file's modification
 * time. The path comes from the browse dialog, typed text or a shared stream, and Verify checks
 * it. Save then opens a date-time dialog whose Set writes the time. Every file is created with the
 * OLD time, so an unchanged lastModified proves nothing was written. Failure cases are a missing
 * file, an unusable touch setting, cancelling the dialog and a failing shell command.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;

import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileTest extends AppTest {

    /**
     * Time given to every file the tests create; comparing lastModified with it afterwards shows
     * whether the screen wrote anything.
     */
    private static final long OLD = 1262304000000L;

    /** Verify, Save, pick 2015-06-20 08:30 in the dialog and Set. */
    private void adjust() {
        activity.findViewById(R.id.btnVerificar).performClick();
        activity.findViewById(R.id.btnSalvar).performClick();
        pickInDateTimeDialog();
    }

    private static long picked() throws Exception {
        // Parses in the default time zone to the same minute the dialog picks, with seconds and
        // milliseconds at zero.
        return new SimpleDateFormat("yyyyMMddHHmm").parse("201506200830").getTime();
    }

    @Test
    public void browsedFileGetsThePickedDateAndTime() throws Exception {
        File target = file("doc/nota.txt", OLD);
        start();
        openScreen(R.string.arquivo);
        assertFalse(activity.findViewById(R.id.btnSalvar).isEnabled());

        activity.findViewById(R.id.btnProcurar).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The browser is asked to start at the root of external storage.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), browse.getStringExtra(FileDialog.START_PATH));
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra(FileDialog.RESULT_PATH, target.getPath()));
        assertEquals(target.getPath(), text(R.id.txtFile));
        // The parent folder of the chosen file is stored in the preferences under dir_file.
        assertEquals(target.getParent(), pog().getString("dir_file", ""));

        adjust();
        assertEquals(picked(), target.lastModified());
        // After Set, the Verify button shows the new time, formatted by ActivityHelper.
        assertEquals(new br.com.calsalix.files.ActivityHelper(activity).formatDate(new java.util.Date(picked())), text(R.id.btnVerificar));
    }

    @Test
    public void sharedFileGetsThePickedDateAndTime() throws Exception {
        // the shell must take the name as it is, $1 included
        File shared = file("recebido$1.txt", OLD);
        // A shared stream with a file URI opens the one-file screen with its path already filled,
        // so adjust can go straight to Verify.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        adjust();
        assertEquals(picked(), shared.lastModified());
        // A shell that expanded $1 would work on recebido.txt instead; that file must not exist,
        // which shows the name reached the command intact.
        assertFalse(new File(temp.getRoot(), "recebido.txt").exists());
    }

    @Test
    public void missingFileAndBrokenTouchAreReportedAndCancelChangesNothing() throws Exception {
        File target = file("doc/nota.txt", OLD);
        start();
        openScreen(R.string.arquivo);
        type(R.id.txtFile, target.getPath() + ".nada");
        activity.findViewById(R.id.btnVerificar).performClick();
        waitForDialog(app.getString(R.string.msg_arq_nao_existe));
        assertFalse(activity.findViewById(R.id.btnSalvar).isEnabled());

        type(R.id.txtFile, target.getPath());
        activity.findViewById(R.id.btnVerificar).performClick();
        // With touch set to 99, Save shows the touch-not-working message rather than setting a
        // time.
        pog().edit().putInt("touch", 99).commit();
        activity.findViewById(R.id.btnSalvar).performClick();
        waitForDialog(app.getString(R.string.msg_touch_nao_funciona));

        // With touch set to 3, Save opens the dialog; Cancel must close it and leave the file at
        // OLD.
        pog().edit().putInt("touch", 3).commit();
        activity.findViewById(R.id.btnSalvar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.CancelDialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(OLD, target.lastModified());

        // With the shell command failing, Set shows msg_erro_255 and the file keeps its old time.
        failingTouch();
        activity.findViewById(R.id.btnSalvar).performClick();
        pickInDateTimeDialog(app.getString(R.string.msg_erro_255));
        assertEquals(OLD, target.lastModified());
    }
}
