/*
 * Prepares what the host would: the app's data folder, the storage write permission and mounted
 * external storage, then launches MainActivity with an ACTION_MAIN intent. It then pumps the main
 * looper every 100 ms until an AlertDialog is the latest dialog or 120 seconds pass, idles once
 * more after a further two seconds, and dumps the text of the screen, the drawer and each showing
 * dialog. Finally it draws the decor view into a bitmap and saves it as a PNG.
 */
package br.com.calsalix.filetimestamp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -Pstart test): does the host's part, starts MainActivity as the launcher
 * does, lets the start-up tasks finish, prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // mkdirs leaves an existing folder as it is.
        new File("/data/data/br.com.calsalix.filetimestamppro").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // root check, touch probe, licence and update check run in the background, one after another
        long end = System.currentTimeMillis() + 120000;
        // The wait ends at the first alert; reaching the time limit is not treated as an error,
        // and the output is printed either way.
        while (System.currentTimeMillis() < end && !(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Thread.sleep(2000); // the update check follows the licence answer
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Screen ==");
        print(activity.getWindow().getDecorView(), true);
        System.out.println("== Drawer ==");
        // Passing false prints the drawer's text even while the drawer is closed.
        print(activity.findViewById(br.com.calsalix.filetimestamppro.R.id.nav_view), false);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== Dialog ==");
                print(dialog.getWindow().getDecorView(), true);
            }
        }

        View root = activity.getWindow().getDecorView();
        // Native graphics mode is what lets this draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: target/start.png");
    }

    private static void print(View view, boolean shownOnly) {
        // With shownOnly, a hidden view skips its whole subtree, not just its own text.
        if (shownOnly && !view.isShown()) {
            return;
        }
        // Only views with text print, so empty labels add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                print(((ViewGroup) view).getChildAt(n), shownOnly);
            }
        }
    }
}
