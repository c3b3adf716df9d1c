/*
 * Tests the main activity: start-up, the root and touch analysis and what it stores, the licence
 * refusal, and the update offer read from ListingServer. It also covers permission handling, the
 * options menu, the drawer links, the back key and shared intents. Most tests use start() and
 * openScreen. Those that must watch the start-up dialogs build MainActivity with an ACTION_MAIN
 * intent and wait for them. Two preference stores carry state into each run: pog() holds the
 * analysis results and the last screen, and settings() holds options such as chkDebug and
 * chkTestarSempre.
 */
package br.com.calsalix.filetimestamp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Date;
import java.util.Set;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import store.ListingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheMainScreenAndReopensTheLastScreen() {
        // A stored ultimo_menu_aberto of 2 reopens the save screen; opening the load screen
        // afterwards stores 3.
        pog().edit().putInt("ultimo_menu_aberto", 2).commit();
        start();

        assertEquals("File Timestamp", activity.getSupportActionBar().getTitle());
        assertEquals("v. 2.04", text(R.id.textViewVersao));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertNotNull("the save screen reopens", activity.findViewById(R.id.txtDirOrigem));

        openScreen(R.string.carregar);
        assertNotNull(activity.findViewById(R.id.txtArquivo));
        assertEquals(3, pog().getInt("ultimo_menu_aberto", 0));
    }

    @Test
    public void startupAnalysisSavesRootAndTouchThenTheLicenceRefusalClosesTheApp() {
        // Built directly so the start-up analysis runs and its refusal dialog can be waited for.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        waitForDialog(app.getString(R.string.msg_acesso_negado));

        assertTrue(pog().getBoolean("root", false));
        int touch = pog().getInt("touch", 0);
        // The stored touch value must fall between 1 and 7, and dif must be 0.
        assertTrue("a working touch syntax was found: " + touch, touch >= 1 && touch <= 7);
        assertEquals(0L, pog().getLong("dif", -1));
        assertEquals(activity.getString(R.string.acesso_negado), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        // Pausing and resuming after the refusal finishes the activity.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedLocalTouchOnArm64IsCopiedWritableOnlyByItsOwner() throws Exception {
        // An arm64 CPU_ABI together with chkForcarTouchLocal makes start-up use the bundled touch,
        // whose stored values are expected between 61 and 67.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        settings().edit().putBoolean("chkForcarTouchLocal", true).commit();
        start();

        int touch = pog().getInt("touch", 0);
        assertTrue("a syntax of the bundled touch was found: " + touch, touch >= 61 && touch <= 67);
        // The copied binary must be executable by others but writable by neither group nor others.
        Set<PosixFilePermission> rights = Files.getPosixFilePermissions(new File(DEVICE_DIR, "touch").toPath());
        assertTrue(rights.toString(), rights.contains(PosixFilePermission.OTHERS_EXECUTE)
                && !rights.contains(PosixFilePermission.GROUP_WRITE) && !rights.contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void newerStoreVersionOffersTheUpdateWhoseOkOpensTheStore() throws Exception {
        String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Listing 2.05 makes the store version newer than the installed one; finally puts back the
        // installed version so that later tests see no offer.
        ListingServer.list(app.getPackageName(), "2.05");
        try {
            // the offer may follow the licence answer within one pass of the main looper
            activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            waitForDialog(app.getString(R.string.update_async_task_atualize));
        } finally {
            ListingServer.list(app.getPackageName(), installed);
        }
        // OK on the offer must start a market view of this package and finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameStoreVersionOffersNoUpdate() {
        settings().edit().putBoolean("chkDebug", true).commit();
        start();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        // chkDebug turns on the POG log, so the test waits for the no-update line instead of for a
        // dialog.
        waitFor(() -> ShadowLog.getLogsForTag("POG").stream().anyMatch(log -> log.msg.endsWith("Não necessita de update")));
        idle();
        assertTrue("the store page was read", ShadowLog.getLogsForTag("POG").stream().anyMatch(log -> log.msg.endsWith("Versão Play  2.04")));
        // The latest alert is still the licence one, so no update dialog was shown.
        assertTrue(licence == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void analysisRunsOnceADayUnlessAlwaysIsSet() {
        settings().edit().putBoolean("chkTestarSempre", false).commit();
        // Today's date is formatted the same way ActivityHelper formats dates, to match the stored
        // data_teste.
        String today = new ActivityHelper(Robolectric.buildActivity(Activity.class).get()).formatDate(new Date());
        // touch 42 would be overwritten if the analysis ran, so keeping it proves the analysis was
        // skipped.
        pog().edit().putString("data_teste", today).putInt("touch", 42).commit();

        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();

        assertNull("no analysis dialog", ShadowDialog.getLatestDialog());
        assertEquals(42, pog().getInt("touch", 0));
    }

    @Test
    public void optionsMenuOpensSettingsAndTheHelpPageOfTheCurrentScreen() {
        // Screen 3 is the load screen, so help must open help_load.html.
        pog().edit().putInt("ultimo_menu_aberto", 3).commit();
        start();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        PreferenceActivity preferences = Robolectric.buildActivity(Preferencias.class, settingsIntent).setup().get();
        assertNotNull(preferences.findPreference("chkTestarSempre"));
        assertNotNull(preferences.findPreference("txtQtde"));

        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent helpIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("help_load.html", helpIntent.getStringExtra("url"));
        Help help = Robolectric.buildActivity(Help.class, helpIntent).setup().get();
        WebView webView = help.findViewById(R.id.webView);
        assertEquals("file:///android_asset/help_load.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refusedPermissionShowsTheDialogThatClosesTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Start-up asks for storage access with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Denial shows the support dialog; its OK needs two looper passes before the activity is
        // finishing.
        compatDialog(activity.getString(R.string.msg_permissao_negada)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleThenGrantedPermissionStartsTheAnalysis() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the rationale flag set, an explanation dialog comes before the request, and its OK
        // makes the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        compatDialog(activity.getString(R.string.msg_permissao)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting starts the analysis, which ends with the licence refusal just as a normal
        // start-up does.
        waitForDialog(app.getString(R.string.msg_acesso_negado));
        assertTrue(pog().getBoolean("root", false));
    }

    @Test
    @Config(qualifiers = "h1000dp") // the drawer's lower rows are laid out only when they show
    public void drawerLinksAndBackKey() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        openScreen(R.string.sugestoes);
        // Suggestions start an email whose subject begins with the app name.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("File Timestamp " + activity.getString(R.string.email_titulo_contato), email.getStringExtra(Intent.EXTRA_SUBJECT));

        openScreen(R.string.compartilhar);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("br.com.calsalix.filetimestamppro"));

        openScreen(R.string.avaliar);
        assertEquals("market://details?id=br.com.calsalix.filetimestamppro", shadowOf(app).getNextStartedActivity().getDataString());

        // The drawer is opened without animation; back then closes it rather than asking to exit.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        for (int frame = 0; frame < 60; frame++) { // the drawer slides shut, a step each drawn frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer shut, back asks whether to exit: No keeps the activity, while Yes
        // finishes it after two looper passes.
        activity.onBackPressed();
        compatDialog(activity.getString(R.string.msg_sair)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        compatDialog(activity.getString(R.string.msg_sair)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedFileOpensTheOneFileScreen() throws Exception {
        File shared = file("shared.txt", 1500000000000L);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        start(send);
        assertEquals(shared.getPath(), text(R.id.txtFile));
    }

    @Test
    public void sharedContentWithoutAFilePathOpensTheOneFileScreen() {
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://br.com.calsalix.nenhum/1")));
        // A content URI with no file path still opens the one-file screen, with the path field
        // empty.
        assertEquals("", text(R.id.txtFile));
    }

    @Test
    public void shareWithoutAFileWarns() {
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "texto"));
        boolean warned = false;
        // The warning may not be the latest dialog, so every shown dialog is searched for its
        // message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            warned |= dialog instanceof AlertDialog
                    && activity.getString(R.string.share_nao_e_arquivo).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(warned);
        assertNotNull(activity.findViewById(R.id.txtFile));
    }


    /** MainActivity's own dialogs are the support library's AlertDialog: the one showing that message. */
    private static android.support.v7.app.AlertDialog compatDialog(String message) {
        // Waits until the latest dialog is a support AlertDialog whose android.R.id.message view
        // holds the text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && message.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }
}
