package br.com.calsalix.filetimestamp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does before the launcher starts the app (the device folder, storage, the granted
 * permission), the start itself, and waiting for the app's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String DEVICE_DIR = "/data/data/br.com.calsalix.filetimestamppro";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    Application app;
    MainActivity activity;
    /** The screen that text() and type() read and fill. */
    Activity screen;

    @Before
    public void host() {
        new File(DEVICE_DIR).mkdirs();
        new File(DEVICE_DIR, "touch").delete();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the tasks' pauses before validating are skipped
        settings().edit().putBoolean("chkSemSleep", true).commit();
    }

    SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    SharedPreferences pog() {
        return app.getSharedPreferences("pog", 0);
    }

    /** Starts MainActivity and waits until the start-up analysis has ended with the licence answer. */
    MainActivity start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        screen = activity;
        waitForDialog(app.getString(br.com.calsalix.filetimestamppro.R.string.msg_acesso_negado));
        return activity;
    }

    MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an alert whose message holds the text, and returns the whole message. */
    static String waitForDialog(String text) {
        String[] message = new String[1];
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            message[0] = dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
            return dialog != null && dialog.isShowing() && message[0].contains(text);
        });
        return message[0];
    }

    /** Taps the drawer row with that title, as a user does. */
    void openScreen(int titleId) {
        click(activity.findViewById(br.com.calsalix.filetimestamppro.R.id.nav_view), app.getString(titleId));
        idle();
    }

    static void click(View view, String text) {
        View found = find(view, text);
        assertTrue("no view shows " + text, found != null);
        // a drawer row's text lies inside the row that takes the tap
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                View found = find(((ViewGroup) view).getChildAt(n), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** In the open date/time dialog: picks 2015-06-20 08:30, taps Set and waits for the task's answer. */
    void pickInDateTimeDialog() {
        pickInDateTimeDialog(app.getString(br.com.calsalix.filetimestamppro.R.string.msg_data_ajustada));
    }

    void pickInDateTimeDialog(String answer) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        DateTimePicker picker = dialog.findViewById(br.com.calsalix.filetimestamppro.R.id.DateTimePicker);
        picker.updateDate(2015, 5, 20);
        picker.updateTime(8, 30);
        dialog.findViewById(br.com.calsalix.filetimestamppro.R.id.SetDateTime).performClick();
        waitForDialog(answer);
    }

    /** After the start-up analysis: the bundled touch (type 66) is one that fails in the shell with 255. */
    void failingTouch() throws Exception {
        File touch = new File(DEVICE_DIR, "touch");
        Files.write(touch.toPath(), "exit 255\n".getBytes());
        touch.setExecutable(true);
        pog().edit().putInt("touch", 66).commit();
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void type(int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    File file(String name, long time) throws Exception {
        File file = new File(temp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(time);
        return file;
    }
}
