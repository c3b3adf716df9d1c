/*
 * Finds which touch command form can set a file's modification time on a rooted device, and builds
 * that command for later use. testTouch writes a test file under the app data folder and tries up
 * to seven command forms, first with the system or bundled touch and then with busybox touch. It
 * returns a type code that buildCommand later decodes back into a command. Any fixed offset
 * between the requested and the obtained time is saved as "dif", and buildCommand subtracts it
 * from every later date. State is shared through static fields, so a TouchTester must be
 * constructed before the static getters are used.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.files.AppInfo;
import br.com.calsalix.shell.ShellCommand;

public final class TouchTester {
    /**
     * The date buildCommand last put into a command, after subtracting the saved difference.
     */
    public Date adjustedDate;
    static ShellCommand shell = new ShellCommand();
    /**
     * Set by testTouch when any output line of the system or bundled touch contains "Value too
     * large". It is reset at the start of each test and never set by the busybox loop.
     */
    boolean valueTooLarge = false;
    /**
     * Must stay at most 7, because buildCommand has variants 1–7 only. The busybox loop also reads
     * expectedDates[attempt + 10], so a value of 8 would index past the 18-entry array.
     */
    int maxAttempts = 7;
    /**
     * Milliseconds by which the file's time landed after the requested one. buildCommand reloads
     * it from the preferences before each use.
     */
    public long difference = 0L;
    /**
     * Static, and replaced by every constructor. The static getters read preferences through it
     * and throw NullPointerException before any TouchTester exists.
     */
    static ActivityHelper dateUtils;
    Activity activity;
    private Logger logger;

    private SharedPreferences prefs;

    /**
     * Expected results for each attempt. testTouch reads indices 1–7 for the system or bundled
     * touch and 11–17 for busybox; it doesn't read 0, 8, 9 or 10. Each entry it reads has its own
     * year, so a file left at an earlier attempt's date can't match a later attempt.
     */
    String[] expectedDates = new String[18];

    TouchTester(Activity activity) {
        this.expectedDates[0] = "01/01/2000 00:00:00";
        this.expectedDates[1] = "02/02/2001 11:59:59";
        this.expectedDates[2] = "02/02/2002 11:59:59";
        this.expectedDates[3] = "02/02/2003 11:59:59";
        this.expectedDates[4] = "02/02/2004 11:59:59";
        this.expectedDates[5] = "02/02/2005 11:59:59";
        this.expectedDates[6] = "02/02/2006 11:59:59";
        this.expectedDates[7] = "02/02/2007 11:59:59";
        this.expectedDates[8] = "01/01/2000 00:00:00";
        this.expectedDates[9] = "01/01/2000 00:00:00";
        this.expectedDates[10] = "01/01/2000 00:00:00";
        this.expectedDates[11] = "02/02/2011 11:59:59";
        this.expectedDates[12] = "02/02/2012 11:59:59";
        this.expectedDates[13] = "02/02/2013 11:59:59";
        this.expectedDates[14] = "02/02/2014 11:59:59";
        this.expectedDates[15] = "02/02/2015 11:59:59";
        this.expectedDates[16] = "02/02/2016 11:59:59";
        this.expectedDates[17] = "02/02/2017 11:59:59";
        dateUtils = new ActivityHelper(activity);

        this.activity = activity;
        this.logger = new Logger(this.activity);
    }

    /**
     * The flag RootCheckTask stores under "root" in the private "pog" preferences; false when none
     * is stored.
     */
    public static boolean isRooted() {

        return dateUtils.activity.getSharedPreferences("pog", Context.MODE_PRIVATE).getBoolean("root", false);

    }

    /**
     * Type code from the last analysis: 1–7 means system touch, 11–17 busybox, 61–67 the bundled
     * binary, and 99 that no form worked. 0 means touch was missing or an option was rejected.
     */
    public static int getTouchType() {

        return dateUtils.readInt("touch", 0);
    }

    /**
     * The message for a device that cannot set file times (no root, no touch, or a touch that does
     * not work), or 0 when it can.
     */
    public static int touchProblem() {
        // The checks run in order, so a device without root gets msg_no_root whatever its touch
        // type. Types other than 0 and 99 return 0.
        int touchType = getTouchType();
        if (!isRooted()) {
            return R.string.msg_no_root;
        } else if (touchType == 0) {
            return R.string.msg_no_busybox;
        } else if (touchType == 99) {
            return R.string.msg_touch_nao_funciona;
        }
        return 0;
    }

    public static long getSavedDifference() {

        return dateUtils.activity.getSharedPreferences("pog", Context.MODE_PRIVATE).getLong("dif", 0L);
    }

    /**
     * Returns the first type whose command moves the test file to its expected date, and stores
     * the offset between the obtained and expected times as "dif". Each attempt logs and scans the
     * command output. A "not found" or "unknown option" line ends the test at once with 0, without
     * trying further forms.
     */
    public final int testTouch(Activity activity, boolean useArm64Touch) {
        this.logger.printMessage("Início TestaTouch-----------------------");
        this.valueTooLarge = false;

        String filePath = "/data/data/" + activity.getPackageName() + "/teste.tst";

        dateUtils.writeFile(filePath, "test data");
        this.logger.printMessage("Zera diferença");
        // Zeroed before testing because buildCommand subtracts the saved difference from every
        // date. A stale value would make the test commands aim at shifted times.
        dateUtils.saveLong("dif", 0L);
        this.logger.printMessage("Diferença lida: " + String.valueOf(getSavedDifference()));
        int attempt;
        List output;
        Iterator lines;
        String line;

        // system touch, or the bundled binary when useArm64Touch is set
        if (!this.isForceBusybox()) {
            for (attempt = 1; attempt <= this.maxAttempts; ++attempt) {

                // The bundled binary is encoded as attempt + 60, so attempt 2 becomes 62 and
                // buildCommand uses getTouchPath() instead of plain touch.
                if (useArm64Touch) {
                    this.logger.printMessage("\nTeste " + String.valueOf(attempt + 60) + ":");
                    String cmd = this.buildCommand(ActivityHelper.parseDate(this.expectedDates[attempt], "MM/dd/yyyy HH:mm:ss"), attempt + 60, filePath);
                    output = ShellCommand.run("su", new String[]{cmd});
                } else {
                    this.logger.printMessage("\nTeste " + String.valueOf(attempt) + ":");
                    output = ShellCommand.run("su", new String[]{this.buildCommand(ActivityHelper.parseDate(this.expectedDates[attempt], "MM/dd/yyyy HH:mm:ss"), attempt, filePath)});
                }

                lines = output.iterator();

                while (lines.hasNext()) {
                    line = (String) lines.next();
                    this.logger.printMessage(line);
                    if ((line.contains("touch: not found") | line.contains("unknown option"))) {
                        return 0;
                    }

                    if (line.contains("Value too large")) {
                        this.valueTooLarge = true;
                    }
                }

                File file = new File(filePath);
                this.logger.printMessage("Data arquivo após touch: " + (new Date(file.lastModified())).toString());
                this.logger.printMessage("Data esperada:           " + ActivityHelper.parseDate(this.expectedDates[attempt], "MM/dd/yyyy HH:mm:ss"));
                // Only the date part is compared: the first ten characters of the expected string,
                // such as "02/02/2003" for attempt 3, must appear in the file's formatted date.
                // The time of day may differ.
                if (ActivityHelper.toDateString(new Date(file.lastModified())).contains(this.expectedDates[attempt].substring(0, 10))) {
                    // For example, a file that lands at 12:59:59 when 11:59:59 was expected gives
                    // 3600000, so later commands ask for one hour earlier.
                    this.difference = file.lastModified() - ActivityHelper.parseDate(this.expectedDates[attempt], "MM/dd/yyyy HH:mm:ss").getTime();
                    dateUtils.saveLong("dif", this.difference);
                    this.logger.printMessage("Diferença calculada: " + String.valueOf(this.difference));

                    this.logger.printMessage("Fim TestaTouch.");
                    if (useArm64Touch) {
                        this.logger.printMessage("Touch tipo " + String.valueOf(attempt + 60));
                        return attempt + 60;
                    }
                    this.logger.printMessage("Touch tipo " + attempt);
                    return attempt;
                }
            }
        }

        // busybox test
        for (attempt = 1; attempt <= this.maxAttempts; ++attempt) {
            // Reached when chkForcarBusybox skips the first loop or none of its forms matched.
            // Types 11–17 select "busybox touch" in buildCommand.
            this.logger.printMessage("\nTeste " + String.valueOf(attempt + 10) + ":");
            output = ShellCommand.run("su", new String[]{this.buildCommand(ActivityHelper.parseDate(this.expectedDates[attempt + 10], "MM/dd/yyyy HH:mm:ss"), attempt + 10, filePath)});
            lines = output.iterator();

            while (lines.hasNext()) {
                line = (String) lines.next();
                this.logger.printMessage(line);
                // Broader than the first loop's check: any output line containing "not found"
                // returns 0 here.
                if ((line.contains("not found") | line.contains("unknown option"))) {
                    return 0;
                }
            }


            File teste = new File(filePath);
            this.logger.printMessage("Data arquivo após touch: " + (new Date(teste.lastModified())).toString());
            this.logger.printMessage("Data esperada:           " + ActivityHelper.parseDate(this.expectedDates[attempt + 10], "MM/dd/yyyy HH:mm:ss"));
            if (ActivityHelper.toDateString(new Date(teste.lastModified())).contains(this.expectedDates[attempt + 10].substring(0, 10))) {
                this.difference = teste.lastModified() - ActivityHelper.parseDate(this.expectedDates[attempt + 10], "MM/dd/yyyy HH:mm:ss").getTime();
                dateUtils.saveLong("dif", this.difference);
                this.logger.printMessage("Diferença calculada: " + String.valueOf(this.difference));
                this.logger.printMessage("Fim TestaTouch.");
                this.logger.printMessage("Touch tipo " + String.valueOf(attempt + 10));
                return attempt + 10;
            }
        }

        // 99 means every form ran without a not-found or unknown-option line, yet none left the
        // expected date.
        this.logger.printMessage("Fim TestaTouch, 99");
        return 99;
    }

    /**
     * Builds the shell line for a type code. Above 60 it uses the bundled binary, above 10 busybox
     * touch, and otherwise plain touch; the remainder 1–7 picks the date syntax. The date is first
     * moved back by the saved difference. For example, type 13 with no saved difference and
     * 02/02/2013 11:59:59 gives busybox touch -d 2013-02-02T11:59:59.00 followed by the quoted
     * path.
     */
    public final String buildCommand(Date dateToSet, int TouchType, String updatedFile) {
        this.logger.printMessage("Início MontaComando---");
        this.logger.printMessage("Data recebida no montaComando " + dateToSet.toString());

        this.difference = getSavedDifference();

        dateToSet = new Date(dateToSet.getTime() - this.difference);

        this.adjustedDate = dateToSet;
        this.logger.printMessage("Data ajustada no montaComando " + dateToSet.toString());
        this.logger.printMessage("Diferença lida : " + String.valueOf(this.difference));
        String touchCommand;

        if (TouchType > 60) {
            touchCommand = this.getTouchPath();
            TouchType -= 60;
        } else if (TouchType > 10) {
            touchCommand = "busybox touch";
            TouchType -= 10;
        } else {
            touchCommand = "touch";
        }

        String commandExecutado;
        // single-quoted, so the shell takes the path as one literal word
        String shellFile = FileTimestampTask.shellQuote(updatedFile);
        switch (TouchType) {
            case 0:
                // Type 0 yields this text instead of a command, and remainders outside 0–7 fall to
                // the default text. Neither is a touch command.
                commandExecutado = "Touch not found - Pog";
                break;
            case 1:
                commandExecutado = touchCommand + " -t " + String.valueOf(dateToSet.getTime() / 1000L) + " " + shellFile;
                break;
            case 2:
                commandExecutado = touchCommand + " -t " + ActivityHelper.formatDate(dateToSet, "yyyyMMdd.HHmmss") + " " + shellFile;
                break;
            case 3:
                String format = ActivityHelper.formatDate(dateToSet, "yyyy-MM-ddHH:mm:ss");
                // The 18-character "yyyy-MM-ddHH:mm:ss" text is split after the date, so
                // "2013-02-0211:59:59" becomes "2013-02-02T11:59:59.00".
                format = format.substring(0, 10) + "T" + format.substring(10, 18) + ".00";
                commandExecutado = touchCommand + " -d " + format + " " + shellFile;
                break;
            case 4:
                commandExecutado = touchCommand + " -d " + ActivityHelper.formatDate(dateToSet, "yyyyMMdd.HHmmss") + " " + shellFile;
                break;
            case 5:
                commandExecutado = touchCommand + " -d '" + ActivityHelper.formatDate(dateToSet, "yyyy-MM-dd HH:mm:ss") + "' " + shellFile;
                break;
            case 6:
                commandExecutado = touchCommand + " -t " + ActivityHelper.formatDate(dateToSet, "yyyyMMddHHmm.ss") + " " + shellFile;
                break;
            case 7:
                commandExecutado = touchCommand + " -t " + ActivityHelper.formatDate(dateToSet, "yyyyMMddHHmm") + " " + shellFile;
                break;
            default:
                commandExecutado = "Touch not run perfectly - Pog";
        }

        this.logger.printMessage("Comando montado: " + commandExecutado);
        return commandExecutado;
    }

    /**
     * Mirrors the miss: if the file landed at obtainedDate instead of timestampDate, the command
     * asks for timestampDate minus that gap. For example, a target of 10:00:00 that lands at 10:02:00 is
     * retried at 09:58:00. It returns "" when there is no gap or the gap is a full day or more.
     */
    public final String rebuildCommand(Date timestampDate, Date obtainedDate, int TouchType, String updatedFile) {
        long difer = obtainedDate.getTime() - timestampDate.getTime();
        Date newDate = new Date(timestampDate.getTime() - difer);
        this.logger.printMessage("Diferença: " + String.valueOf(difer));
        String returnCommand;
        if (difer != 0L) {
            if (difer < 86400000L && difer > -86400000L) {
                this.logger.printMessage("Nova data a ser utilizada: " + dateUtils.formatDateTime(newDate));
                // buildCommand also subtracts the saved difference, so the mirrored date is
                // shifted once more by that value.
                returnCommand = this.buildCommand(newDate, TouchType, updatedFile);
            } else {
                this.logger.printMessage("Não vai refazer pois a diferença é maior que 1 dia");
                returnCommand = "";
            }
        } else {
            this.logger.printMessage("Não vai remontar pois não tem diferença");
            returnCommand = "";
        }

        return returnCommand;
    }

    /**
     * Same path that RootCheckTask copies the bundled binary to and that buildCommand runs for
     * types above 60.
     */
    public final String getTouchPath() {

        return "/data/data/" + this.activity.getPackageName() + "/touch";

    }

    public final String getDeviceInfo() {

        return new AppInfo(this.activity).getAppName();

    }

    public final String getVersion() {
        AppInfo appInfo = new AppInfo(this.activity);

        // chkForcarOldVersion makes the reported version "1.0" instead of the installed version
        // name.
        return isForceOldVersion() ? "1.0" : appInfo.getVersionName();

    }

    /**
     * These flags read the default preferences. chkTestarSempre and chkBackup default to true, the
     * others to false.
     */
    public final boolean isHashEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkHash", false);
    }

    public final boolean isSdcardEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkSdcard", false);
    }

    public final boolean isHiddenEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkHidden", false);
    }

    public final boolean isTestAlwaysEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkTestarSempre", true);
    }

    public final boolean isBackupEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkBackup", true);
    }

    public final boolean isSleepDisabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkSemSleep", false);
    }

    public final boolean isForceLocalTouch() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkForcarTouchLocal", false);
    }

    public final boolean isForceBusybox() {
        return PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("chkForcarBusybox", false);
    }

    public final boolean isForceOldVersion() {
        return PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("chkForcarOldVersion", false);
    }

    /**
     * Reads txtQtde as text and falls back to 100 when it is missing or not an integer, so "abc"
     * gives 100.
     */
    public final int getTestQuantity() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        int retVal = 100;

        try {
            retVal = Integer.parseInt(this.prefs.getString("txtQtde", "100"));
        } catch (Exception ignored) {
        }

        return retVal;
    }
}
