/*
 * Covers the images screen, which sets each file's modification time from a date in its name or,
 * when EXIF is chosen, from its EXIF DateTime. Each test creates files under the temporary folder
 * with the OLD time, types the folder into the screen and presses process. It then checks the
 * count in the final dialog, the files' times, and the backup and log files whose paths the screen
 * shows. Further cases cover subfolders, batch size, backup turned off, a failing shell command, a
 * missing folder and an empty folder.
 */
package br.com.calsalix.filetimestamp;

import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import br.com.calsalix.filetimestamppro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageTest extends AppTest {

    private static final long OLD = 1262304000000L;

    private static long time(String date) throws Exception {
        // Uses the default time zone, so IMG_20190315_142530 is expected to give exactly
        // time("20190315142530").
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime();
    }

    private void process(File folder) {
        type(R.id.txtDirImagens, folder.getPath());
        activity.findViewById(R.id.btnProcessarImagens).performClick();
    }

    @Test
    public void namesGiveTheTimesAfterABackupList() throws Exception {
        File img = file("camera/IMG_20190315_142530.jpg", OLD);
        // Only a date is in this name; the expected time 2018-01-01 00:00:01 shows that the
        // trailing 0001 supplies the time of day.
        File video = file("camera/VID-20180101-WA0001.mp4", OLD);
        // The digits after FB_IMG_ are expected to become the time itself, 1500000000000
        // milliseconds.
        File messenger = file("camera/FB_IMG_1500000000000.jpg", OLD);
        File undated = file("camera/semdata.jpg", OLD);
        // A name that holds no usable date; it must keep OLD and be logged as a wrong name.
        File shortMessenger = file("camera/Messenger_curto.jpg", OLD);
        // hidden files are left alone while the setting hides them
        File hidden = file("camera/.IMG_20190315_142530.jpg", OLD);
        File nested = file("camera/sub/IMG_20200202_101010.jpg", OLD);
        // more folders after the undated file, whose skip must still be told
        file("camera/sub2/IMG_20200203_101010.jpg", OLD);
        file("camera/sub3/IMG_20200204_101010.jpg", OLD);
        start();
        openScreen(R.string.imagens);
        ((CheckBox) activity.findViewById(R.id.chkSubpastas)).setChecked(true);
        process(img.getParentFile());

        String message = waitForDialog(app.getString(R.string.msg_arq_processados));
        // Six files are set: img, video, messenger and the ones in sub, sub2 and sub3. The
        // undated, short and hidden files are not counted, and the dialog points to the log.
        assertTrue(message, message.startsWith("6 ") && message.contains(app.getString(R.string.msg_verifique_log)));
        assertEquals(time("20190315142530"), img.lastModified());
        assertEquals(time("20180101000001"), video.lastModified());
        assertEquals(1500000000000L, messenger.lastModified());
        assertEquals(time("20200202101010"), nested.lastModified());
        assertEquals(OLD, undated.lastModified());
        assertEquals(OLD, shortMessenger.lastModified());
        assertEquals(OLD, hidden.lastModified());

        // The backup records each file's time from before the change in yyyyMMddHHmmss, so every
        // entry must hold OLD.
        String old = new SimpleDateFormat("yyyyMMddHHmmss").format(OLD);
        String backup = read(text(R.id.textoPath));
        // Entries are relative to the chosen folder, with sub/ kept for nested files, one
        // path;time per line, and the file ends in a newline.
        assertTrue(backup, backup.endsWith("\n") && backup.contains("IMG_20190315_142530.jpg;" + old + "\n")
                && backup.contains("sub/IMG_20200202_101010.jpg;" + old + "\n"));
        assertTrue(text(R.id.textoPath).endsWith(".bkp.fts"));
        String log = read(text(R.id.textoLog));
        assertTrue(log, log.contains("semdata.jpg - " + app.getString(R.string.log_arq_nome_errado))
                && log.contains("Messenger_curto.jpg - " + app.getString(R.string.log_arq_nome_errado)));
    }

    @Test
    public void exifDateWhenChosenAndFilesWithoutItAreLogged() throws Exception {
        File photo = file("exif/foto.jpg", OLD);
        // Overwrites the file with a small JPEG whose EXIF DateTime is 2017:07:04 10:20:30,
        // expected back as time("20170704102030").
        Files.write(photo.toPath(), jpegWithDate("2017:07:04 10:20:30"));
        File plain = file("exif/texto.jpg", OLD);
        // Its name holds a date, yet the run below counts only one file, foto.jpg.
        file("exif/sub/IMG_20200202_101010.jpg", OLD);
        // With backup off, the path field shows the desligou_backup text instead of a backup path.
        settings().edit().putBoolean("chkBackup", false).commit();
        start();
        openScreen(R.string.imagens);
        ((RadioButton) activity.findViewById(R.id.rbExif)).setChecked(true);
        process(photo.getParentFile());

        String message = waitForDialog(app.getString(R.string.msg_arq_processados));
        assertTrue(message, message.startsWith("1 "));
        assertEquals(time("20170704102030"), photo.lastModified());
        assertEquals(OLD, plain.lastModified());
        assertEquals(app.getString(R.string.desligou_backup), text(R.id.textoPath));
        assertTrue(read(text(R.id.textoLog)).contains("texto.jpg - " + app.getString(R.string.log_erro_exif)));
    }

    @Test
    public void smallBatchesStillSetEveryFile() throws Exception {
        // txtQtde of 1 puts each file in its own batch; both files must still be set, and the log
        // must mark a new batch.
        settings().edit().putString("txtQtde", "1").commit();
        File first = file("lote/IMG_20190315_142530.jpg", OLD);
        File second = file("lote/IMG_20190316_142530.jpg", OLD);
        start();
        openScreen(R.string.imagens);
        process(first.getParentFile());

        waitForDialog("2 " + app.getString(R.string.msg_arq_processados));
        assertEquals(time("20190315142530"), first.lastModified());
        assertEquals(time("20190316142530"), second.lastModified());
        assertTrue(read(text(R.id.textoLog)).contains(app.getString(R.string.novo_lote)));
    }

    @Test
    public void logPathWithoutATextViewerTellsSo() throws Exception {
        File photo = file("sem/IMG_20190315_142530.jpg", OLD);
        start();
        openScreen(R.string.imagens);
        process(photo.getParentFile());
        waitForDialog(app.getString(R.string.msg_arq_processados));

        // checkActivities(true) makes starting an activity fail when nothing can handle it, so
        // clicking the log path finds no text viewer.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.textoLog).performClick();
        waitForDialog(app.getString(R.string.msg_aplicativo_nao_encontrado));
        assertEquals(app.getString(R.string.atencao), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void shellFailureEndsTheRunWithItsMessage() throws Exception {
        // A batch size of 1 means the failure happens in the first batch, before the second file
        // is reached.
        settings().edit().putString("txtQtde", "1").commit();
        File photo = file("falha/IMG_20190315_142530.jpg", OLD);
        start();
        failingTouch();
        openScreen(R.string.imagens);
        process(photo.getParentFile());
        waitForDialog(app.getString(R.string.msg_erro_255));
        // Once the shell fails the run stops, so the toast about reprocessed files must not
        // appear.
        assertFalse("nothing is reprocessed after the failed batch", ShadowToast.showedToast(app.getString(R.string.msg_alguns_arquivos_reprocessados)));
        assertEquals(OLD, photo.lastModified());
    }

    @Test
    public void missingFolderIsReported() throws Exception {
        start();
        openScreen(R.string.imagens);
        process(new File(temp.getRoot(), "nada"));
        waitForDialog(app.getString(R.string.msg_dir_nao_existe));

        // a file lists nothing, as an empty folder does
        settings().edit().putBoolean("chkBackup", false).commit();
        // A plain file given as the folder lists nothing, so the empty-folder message is expected.
        process(file("arquivo.jpg", OLD));
        waitForDialog(app.getString(R.string.msg_dir_vazio));
    }

    /** A JPEG that holds only an EXIF block with DateTime. */
    private static byte[] jpegWithDate(String date) {
        // The fixed bytes followed by the NUL-terminated date form the EXIF payload.
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        tiff.writeBytes(new byte[]{'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0, 0x32, 0x01, 2, 0, 20, 0, 0, 0, 26, 0, 0, 0, 0, 0, 0, 0});
        tiff.writeBytes((date + "\0").getBytes());
        // The APP1 length counts its own two bytes, the six-byte Exif header and the payload: with
        // the 19-character date, 26 + 20 payload bytes give 2 + 6 + 46 = 54.
        int length = 2 + 6 + tiff.size();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Start-of-image and APP1 markers, then the length big-endian; the byte casts keep the
        // high and low eight bits.
        jpeg.writeBytes(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
        jpeg.writeBytes(new byte[]{'E', 'x', 'i', 'f', 0, 0});
        jpeg.writeBytes(tiff.toByteArray());
        // End-of-image marker closes the file.
        jpeg.writeBytes(new byte[]{(byte) 0xFF, (byte) 0xD9});
        return jpeg.toByteArray();
    }
}
