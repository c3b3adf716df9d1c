/*
 * Robolectric tests of the save screen and of the FileDialog picker it opens. Each test builds
 * files under the temporary root through the AppTest helpers, starts the app, opens the save
 * screen, picks or types the source folder and clicks save. It then reads back the written list
 * through the path shown in textoPath. The tests expect one line per file: the relative name and a
 * yyyyMMddHHmmss stamp separated by ';', plus a SHA-1 hex field when the chkHash setting is on.
 * The last test drives FileDialog directly through its intent extras.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveTest extends AppTest {

    /**
     * Modification times in epoch milliseconds for the test files; the expected list text comes
     * from stamp(), never from a hard-coded date string.
     */
    private static final long T1 = 1262304000000L;
    private static final long T2 = 1400000000000L;
    private static final long T3 = 1552660000000L;

    /**
     * Puts two files directly in fotos and one in fotos/sub, each with its own time, so a
     * recursive save is expected to list three entries and a flat save two.
     */
    private File folder() throws Exception {
        file("fotos/a.txt", T1);
        file("fotos/b.txt", T2);
        file("fotos/sub/c.txt", T3);
        return new File(temp.getRoot(), "fotos");
    }

    /**
     * Uses the same pattern as the list's time field, in the JVM's default time zone;
     * format(Object) takes the long as a millisecond count.
     */
    private static String stamp(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(time);
    }

    /**
     * Waits for the processed-files dialog, then reads the file whose path the screen shows and
     * returns its lines as a set, so entry order is not checked; String.split drops trailing empty
     * pieces, so a final newline adds no empty entry.
     */
    private Set<String> saved() throws Exception {
        waitForDialog(app.getString(R.string.msg_arq_processados));
        return new HashSet<>(Arrays.asList(read(text(R.id.textoPath)).split("\n")));
    }

    @Test
    public void savesTheFolderListWithSubfoldersAndOpensIt() throws Exception {
        File folder = folder();
        start();
        openScreen(R.string.salvar);

        // Browse must start FileDialog for a result with folder picking on; the result sent back
        // under RESULT_PATH plays the user's pick and must land in the source field.
        activity.findViewById(R.id.btnProcurar).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(browse.getBooleanExtra(FileDialog.CAN_SELECT_DIR, false));
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra(FileDialog.RESULT_PATH, folder.getPath()));
        assertEquals(folder.getPath(), text(R.id.txtDirOrigem));

        ((CheckBox) activity.findViewById(R.id.chkSalvarRecursivo)).setChecked(true);
        activity.findViewById(R.id.btnSalvar).performClick();

        // With recursion on, the subfolder's file appears with its path relative to the picked
        // folder, as sub/c.txt.
        assertEquals(new HashSet<>(Arrays.asList("a.txt;" + stamp(T1), "b.txt;" + stamp(T2), "sub/c.txt;" + stamp(T3))), saved());
        String path = text(R.id.textoPath);
        assertTrue(path.startsWith(activity.getExternalFilesDir(null).getPath()));
        // The list is written under the app's external files dir and named after the source path
        // with each '/' turned into '.', so /tmp/x/fotos gives .tmp.x.fotos.fts.
        assertTrue(path.endsWith(folder.getPath().replace("/", ".") + ".fts"));

        // Tapping the shown path must fire ACTION_VIEW whose data path is that same list file.
        activity.findViewById(R.id.textoPath).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(path, view.getData().getPath());
    }

    @Test
    public void withoutRecursionAndWithHash() throws Exception {
        File folder = folder();
        // The hash option is stored in the shared settings under chkHash before start(), and the
        // folder is typed rather than picked; recursion stays off, so sub/c.txt must be absent.
        settings().edit().putBoolean("chkHash", true).commit();
        start();
        openScreen(R.string.salvar);
        type(R.id.txtDirOrigem, folder.getPath());
        activity.findViewById(R.id.btnSalvar).performClick();

        // The third field is expected to equal the hex SHA-1 that sha1() computes from the given
        // text.
        assertEquals(new HashSet<>(Arrays.asList("a.txt;" + stamp(T1) + ";" + sha1("fotos/a.txt"),
                "b.txt;" + stamp(T2) + ";" + sha1("fotos/b.txt"))), saved());
    }

    @Test
    public void missingOrEmptyFolderIsReported() throws Exception {
        start();
        openScreen(R.string.salvar);
        // Nothing has been typed yet, so the empty source path is reported as a missing folder,
        // not as an empty one.
        activity.findViewById(R.id.btnSalvar).performClick();
        waitForDialog(app.getString(R.string.msg_dir_nao_existe));

        // An existing folder with no files gets the separate empty-folder message.
        type(R.id.txtDirOrigem, temp.newFolder("vazia").getPath());
        activity.findViewById(R.id.btnSalvar).performClick();
        waitForDialog(app.getString(R.string.msg_dir_vazio));

        // a file lists nothing, as an empty folder does
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(R.id.txtDirOrigem, file("arquivo.txt", T1).getPath());
        activity.findViewById(R.id.btnSalvar).performClick();
        waitForDialog(app.getString(R.string.msg_dir_vazio));
    }

    @Test
    public void descriptionCardExpandsAndCollapses() {
        start();
        openScreen(R.string.salvar);
        // Tapping the card shows the description; the expand icon then hides it with GONE, not
        // INVISIBLE.
        activity.findViewById(R.id.cardImagens0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_description).getVisibility());
        activity.findViewById(R.id.imageViewExpand).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.item_description).getVisibility());
    }

    @Test
    public void fileDialogWalksFoldersAndReturnsThePick() throws Exception {
        File folder = folder();
        file("fotos/lista.fts", T1);
        Intent intent = new Intent().putExtra(FileDialog.CAN_SELECT_DIR, true).putExtra(FileDialog.CAN_SELECT_FILE, false)
                .putExtra(FileDialog.START_PATH, folder.getPath());
        // setup() takes the activity through create, start and resume, so the list is filled from
        // START_PATH before it is read.
        ActivityController<FileDialog> controller = Robolectric.buildActivity(FileDialog.class, intent).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        // Expected order: the parent entry, then folders marked with a trailing '/', then files;
        // with no FORMAT_FILTER the .fts file is listed too.
        assertEquals(Arrays.asList("..", "sub/", "a.txt", "b.txt", "lista.fts"), labels(list));

        // Position 1 is sub/, so this click enters that folder; there position 1 is c.txt, and
        // with CAN_SELECT_FILE false that second click must leave the dialog open.
        shadowOf(list).performItemClick(1);
        assertEquals(Arrays.asList("..", "c.txt"), labels(list));
        shadowOf(list).performItemClick(1);
        assertTrue("a file is no pick when only folders are", !controller.get().isFinishing());
        // The select button returns the folder now shown, sub, not the start path.
        click(controller.get().getWindow().getDecorView(), controller.get().getString(R.string.selecione));
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(new File(folder, "sub").getPath(), shadowOf(controller.get()).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));

        // With files selectable and an .fts filter, the other files drop out while folders stay;
        // position 2 is then lista.fts, and a single click returns it without the select button.
        Intent ftsIntent = new Intent().putExtra(FileDialog.CAN_SELECT_DIR, false).putExtra(FileDialog.CAN_SELECT_FILE, true)
                .putExtra(FileDialog.START_PATH, folder.getPath())
                .putStringArrayListExtra(FileDialog.FORMAT_FILTER, new java.util.ArrayList<>(Arrays.asList(".fts")));
        FileDialog files = Robolectric.buildActivity(FileDialog.class, ftsIntent).setup().get();
        list = files.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("..", "sub/", "lista.fts"), labels(list));
        shadowOf(list).performItemClick(2);
        assertEquals(new File(folder, "lista.fts").getPath(), shadowOf(files).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));
    }

    /**
     * String.valueOf keeps the check to each row's text and turns a null item into "null" rather
     * than throwing.
     */
    private static java.util.List<String> labels(ListView list) {
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            labels.add(String.valueOf(list.getAdapter().getItem(n)));
        }
        return labels;
    }

    /**
     * Hashes the bytes of the text itself in the platform charset, not the file at that path; %02x
     * gives two lowercase hex digits per byte, so the 20-byte digest yields 40 characters.
     */
    private String sha1(String name) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(name.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
