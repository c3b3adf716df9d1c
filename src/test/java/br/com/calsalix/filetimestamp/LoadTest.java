/*
 * Checks the load screen, which reads a .fts list of relative paths and times and writes those
 * times back to files under a chosen folder. The main test first writes the list with the save
 * screen and then changes and deletes files. It then picks the list through the browser and loads
 * it, checking the restored times, the log and the new backup. The other test trips each check
 * that runs before loading, one message per check.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;

import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadTest extends AppTest {

    private static final long T1 = 1262304000000L;
    private static final long T3 = 1552660000000L;
    private static final long CHANGED = 1600000000000L;

    /**
     * Fills the list path and target folder, then presses load; used with both valid and invalid
     * values.
     */
    private void load(String fts, String folder) {
        type(R.id.txtArquivo, fts);
        type(R.id.txtDirDestino, folder);
        activity.findViewById(R.id.btnLoadSalvar).performClick();
    }

    @Test
    public void savedListLoadedBackRestoresTheTimes() throws Exception {
        File a = file("dados/a.txt", T1);
        File b = file("dados/b.txt", T1);
        File c = file("dados/sub/c.txt", T3);
        File folder = a.getParentFile();
        start();
        openScreen(R.string.salvar);
        type(R.id.txtDirOrigem, folder.getPath());
        ((CheckBox) activity.findViewById(R.id.chkSalvarRecursivo)).setChecked(true);
        activity.findViewById(R.id.btnSalvar).performClick();
        // A recursive save lists a, b and sub/c, so 3 files; the path field then holds the new
        // .fts path.
        waitForDialog("3 " + app.getString(R.string.msg_arq_processados));
        String fts = text(R.id.textoPath);

        // Two times are changed and b is deleted, so the load has times to restore and one missing
        // entry.
        a.setLastModified(CHANGED);
        c.setLastModified(CHANGED);
        b.delete();
        openScreen(R.string.carregar);
        activity.findViewById(R.id.btnProcurarArq).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The browser starts in the app's external files folder and filters for .fts files.
        assertEquals(activity.getExternalFilesDir(null).getPath(), browse.getStringExtra(FileDialog.START_PATH));
        assertEquals(".fts", browse.getStringArrayListExtra(FileDialog.FORMAT_FILTER).get(0));
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra(FileDialog.RESULT_PATH, fts));
        assertEquals(fts, text(R.id.txtArquivo));
        load(fts, folder.getPath());

        String message = waitForDialog(app.getString(R.string.msg_arq_processados));
        // Only a and c exist, so 2 files are processed, and the dialog points to the log where b
        // is reported missing.
        assertTrue(message, message.startsWith("2 ") && message.contains(app.getString(R.string.msg_verifique_log)));
        assertEquals(T1, a.lastModified());
        assertEquals(T3, c.lastModified());
        assertTrue(read(text(R.id.textoLog)).contains("b.txt - " + app.getString(R.string.log_arq_ausente)));
        String backup = read(text(R.id.textoPath));
        // The load writes its own backup of the times it replaces, so c appears there with
        // CHANGED.
        assertTrue(backup, backup.contains("sub/c.txt;" + new SimpleDateFormat("yyyyMMddHHmmss").format(CHANGED)));
    }

    @Test
    public void eachCheckHasItsMessage() throws Exception {
        File fts = file("lista.fts", T1);
        String folder = temp.newFolder("destino").getPath();
        start();
        openScreen(R.string.carregar);

        // Each call trips one check in turn: an empty list path, a missing folder, touch 99, touch
        // 0 and then root off.
        load("", folder);
        waitForDialog(app.getString(R.string.msg_arq_nao_existe));
        load(fts.getPath(), folder + "/nada");
        waitForDialog(app.getString(R.string.msg_dir_nao_existe));

        pog().edit().putInt("touch", 99).commit();
        load(fts.getPath(), folder);
        waitForDialog(app.getString(R.string.msg_touch_nao_funciona));
        pog().edit().putInt("touch", 0).commit();
        load(fts.getPath(), folder);
        waitForDialog(app.getString(R.string.msg_no_busybox));
        // touch is still 0 here, yet the message changes to no-root, so root is checked before
        // touch.
        pog().edit().putBoolean("root", false).commit();
        load(fts.getPath(), folder);
        waitForDialog(app.getString(R.string.msg_no_root));
    }
}
