/*
 * Robolectric tests of the four older Tab screens: image renaming to times, saving a list, loading
 * a list and setting one file's date. Each test creates files with the time OLD and calls start()
 * from AppTest first. It then builds the Tab activity itself and keeps it in the shared screen
 * field. Results are checked on the files' modification times, compared with values from time().
 */
package br.com.calsalix.filetimestamp;


import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older Tab screens, each started by intent after the app's start-up analysis. */
public class TabTest extends AppTest {

    /**
     * Start time for every test file, so a different time afterwards shows that the screen changed
     * it.
     */
    private static final long OLD = 1262304000000L;

    /**
     * Parses a yyyyMMddHHmmss stamp into epoch milliseconds in the default time zone.
     */
    private static long time(String date) throws Exception {
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime();
    }

    @Test
    public void tabImageSetsTimesFromNames() throws Exception {
        // The name carries 20190315 and 142530 in IMG_yyyyMMdd_HHmmss form, and the test expects
        // the screen to set that as the file's time.
        File img = file("tab/IMG_20190315_142530.jpg", OLD);
        start();
        screen = Robolectric.buildActivity(TabImage.class).setup().get();
        screen.findViewById(R.id.btnProcurar).performClick();
        // Browse must open the picker at a path ending in /DCIM/.
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(FileDialog.START_PATH).endsWith("/DCIM/"));

        type(R.id.txtDirImagens, img.getParent());
        screen.findViewById(R.id.btnProcessarImagens).performClick();
        // The expected dialog text starts with the processed count, here 1.
        waitForDialog("1 " + app.getString(R.string.msg_arq_processados));
        assertEquals(time("20190315142530"), img.lastModified());
        // Besides changing the time, the screen shows a list path ending in .bkp.fts.
        assertTrue(text(R.id.textoPath).endsWith(".bkp.fts"));
    }

    @Test
    public void tabSaveWritesTheList() throws Exception {
        File a = file("tab/a.txt", OLD);
        start();
        screen = Robolectric.buildActivity(TabSave.class).setup().get();
        type(R.id.txtDirOrigem, a.getParent());
        screen.findViewById(R.id.btnSalvar).performClick();
        waitForDialog("1 " + app.getString(R.string.msg_arq_processados));
        // Checks the whole file: one line, name;stamp, ending in a newline.
        assertEquals("a.txt;" + new SimpleDateFormat("yyyyMMddHHmmss").format(OLD) + "\n", read(text(R.id.textoPath)));
    }

    @Test
    public void tabLoadAppliesTheList() throws Exception {
        File a = file("tab/a.txt", OLD);
        File fts = file("lista.fts", OLD);
        // The list names a.txt relative to the destination folder, so loading it into a's parent
        // folder must set a.txt's time.
        Files.write(fts.toPath(), "a.txt;20190315142530\n".getBytes());
        start();
        screen = Robolectric.buildActivity(TabLoad.class).setup().get();
        type(R.id.txtArquivo, fts.getPath());
        type(R.id.txtDirDestino, a.getParent());
        screen.findViewById(R.id.btnLoadSalvar).performClick();
        waitForDialog("1 " + app.getString(R.string.msg_arq_processados));
        assertEquals(time("20190315142530"), a.lastModified());
    }

    @Test
    public void tabFileSetsThePickedDate() throws Exception {
        File target = file("tab/nota.txt", OLD);
        start();
        screen = Robolectric.buildActivity(TabFile.class).setup().get();
        type(R.id.txtFile, target.getPath());
        screen.findViewById(R.id.btnVerificar).performClick();
        screen.findViewById(R.id.btnSalvar).performClick();
        pickInDateTimeDialog();
        // The expected time is the value the date-time dialog helper picks, 20150620083000.
        assertEquals(time("20150620083000"), target.lastModified());
    }
}
