/*
 * Gives the app's screens short-named access to the Util base class. Static members build a fresh
 * Util for each call, so they need no activity. Instance members use the Util that the constructor
 * made with the activity, and they rely on it for preferences, alerts, toasts and file writes.
 * Several members are aliases that reach the same Util method, so changing one base method changes
 * every alias. showText adds its own flow: it builds a view intent for a text file and falls back
 * to an alert when starting it fails.
 */
package br.com.calsalix.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.calsalix.pogutil.Util;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * The current name of pogutil.Util: each member hands on to the Util method that does the work.
 * Preferences live in the file "pog". The constructor only stores the activity, so field
 * initializers may create one.
 */
public class ActivityHelper extends Util {
    /**
     * Set only by the one-argument constructor; it stays null when the no-argument constructor is
     * used, and showText starts its intent through it.
     */
    public Activity activity;
    /**
     * Holds the same object as activity, kept under its Context type.
     */
    public Context context;

    public ActivityHelper() {
        super();
    }

    public ActivityHelper(Activity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Each static helper like this one makes a new Util for the single call, so it works without
     * an activity or a stored context.
     */
    public static Date parseDate(String date, String mask) {
        return new Util().stringToDate(date, mask);
    }

    public static String formatDate(Date date, String mask) {
        return new Util().formatDataByMasc(date, mask);
    }

    /**
     * formatDate(Date), formatDisplayDate and formatDateTime all return formatDataOS's text, so
     * for the same date they give the same string.
     */
    public String formatDate(Date date) {
        return formatDataOS(date);
    }

    public String formatDisplayDate(Date date) {
        return formatDataOS(date);
    }

    public String formatDateTime(Date date) {
        return formatDataOS(date);
    }

    public static String toDateString(Date date) {
        return new Util().formatData(date);
    }

    public static String formatCurrentDate(String mask) {
        return new Util().dataHoraAtualByMasc(mask);
    }

    public static boolean isValidDate(String date) {
        return new Util().validaData_yyyymmddHHmmss(date);
    }

    public static String[] toArray(List<String> list) {
        return new Util().StringListToStringArray(list);
    }

    /**
     * exists, fileExists, isSupportedFile and the instance dirExists all end in arquivoExiste, so
     * they give the same answer for a given path.
     */
    public static boolean exists(String path) {
        return new Util().arquivoExiste(path);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isSupportedFile(String path) {
        return exists(path);
    }

    public boolean dirExists(String path) {
        return arquivoExiste(path);
    }

    public static boolean isExternalStorageAvailable() {
        return new Util().verificarSD();
    }

    /**
     * The grava_preferencia overload is chosen by the static type of the value, so saveString,
     * saveInt and saveLong each reach a different one.
     */
    public void saveString(String key, String value) {
        grava_preferencia(key, value);
    }

    public void saveInt(String key, int value) {
        grava_preferencia(key, value);
    }

    public void saveLong(String key, long value) {
        grava_preferencia(key, value);
    }

    /**
     * loadString and readPreference make the same call; FragmentFile saves its last folder with
     * saveString and reads it back through readPreference.
     */
    public String loadString(String key, String defaultValue) {
        return getString_preferencia(key, defaultValue);
    }

    public String readPreference(String key, String defaultValue) {
        return getString_preferencia(key, defaultValue);
    }

    public int loadInt(String key, int defaultValue) {
        return getInteger_preferencia(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return getInteger_preferencia(key, defaultValue);
    }

    public void showAlert(int title, int text) {
        alert(title, text);
    }

    public void showMessage(int title, int text) {
        alert(title, text);
    }

    public void showMessage(int title, String text) {
        alert(title, text);
    }

    public void showMessage(String title, String text) {
        alert(title, text);
    }

    /**
     * An empty title is passed, so the alert carries only the text.
     */
    public void showMessage(String text) {
        alert("", text);
    }

    public void showToast(String text) {
        mensagemToast(text, true);
    }

    /**
     * Opens the text file in a viewer app, or says that none was found.
     */
    public void showText(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.fromFile gives a file URI for the path exactly as typed, and the text/plain type
        // limits the offer to apps that declare they view plain text.
        intent.setDataAndType(Uri.fromFile(new File(fileName)), "text/plain");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any exception while starting the viewer, not only a missing app, ends in this same
            // alert.
            alert(AppResources.StringIds.atencao, AppResources.StringIds.msg_aplicativo_nao_encontrado);
        }
    }

    public boolean writeExternalFile(String fileName, String text) {
        return writeFile_SD(fileName, text);
    }

    /**
     * Differs from writeExternalFile only by the extra true argument passed to writeFile_SD.
     */
    public boolean appendToFile(String fileName, String text) {
        return writeFile_SD(fileName, text, true);
    }

    public boolean isDebugEnabled() {
        return isDebug();
    }

    /**
     * isDebugEnabled and isLogEnabled both report isDebug, so they can never disagree.
     */
    public boolean isLogEnabled() {
        return isDebug();
    }
}
