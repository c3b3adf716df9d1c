/*
 * Builds a text report in the background on the device, the app's settings, root access and how
 * well each numbered touch command variant sets a file's date, then shows the report and saves it
 * to the app's external files folder. appendLine adds each line to the growing output and to the
 * logger. runDiagnostic writes a test file in the app data folder and runs each variant through
 * su. A variant passes when the file's formatted date contains the date part it expected. If any
 * variant passed, the saved touch type is then tried on two shared storage files. onPreExecute
 * shows a non-cancelable dialog; onPostExecute dismisses it after putting the report in textResult
 * and showing the email button.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.shell.ShellCommand;
import br.com.calsalix.filetimestamppro.R;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class DiagnosticTask extends AsyncTask {

    private Activity activity;
    private ShellCommand shell;
    private ActivityHelper fileHelper;
    private ProgressDialog progressDialog;
    private TouchTester settings;
    private Logger logger;
    /**
     * Whole report text, built up line by line and returned as the task result.
     */
    private String output = "";
    /**
     * Expected date strings in MM/dd/yyyy HH:mm:ss form, indexed by the same attempt number passed
     * to buildCommand.
     */
    private String [] dates;

    /**
     * Unlike the adjust task, this builds its own TouchTester from the activity.
     */
    public DiagnosticTask(Activity param) {
        activity = param;
        fileHelper = new ActivityHelper(activity);
        shell = new ShellCommand();
        settings = new TouchTester(activity);
        logger = new Logger(activity);

        this.dates = new String[settings.maxAttempts];
        this.dates = settings.expectedDates;
    }

    /**
     * A null line, such as a missing environment variable, becomes the text Null so the report
     * still gets a line for it.
     */
    private void appendLine(String line) {
        if (line == null) {
            line = "Null";
        }
        output += line + "\n";
        logger.printMessage(line);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return runDiagnostic();
    }

    /**
     * Returns the finished report, which is also written to Diagnostic.txt just before returning.
     */
    private String runDiagnostic() {
        logger.printMessage("Iniciando Diagnóstico.");
        Date date = new Date();
        int touchType;
        // Test file inside the app's own data folder, reused as the target of every numbered
        // attempt below.
        String path = "/data/data/" + activity.getPackageName() + "/teste.tst";

        appendLine(activity.getString(R.string.iniciando_teste) + "...\n" + Build.MANUFACTURER + "/" + Build.MODEL + " Android " + Build.VERSION.RELEASE + "\n" + Build.CPU_ABI);
        appendLine("");
        appendLine(fileHelper.formatDate(date) + "\n" + date.toString() + "\n" + String.valueOf(date.getTime()));
        appendLine("");
        appendLine(settings.getDeviceInfo() + " - " + activity.getString(R.string.versao) + " " + settings.getVersion());
        appendLine("");

        // The embedded touch line appears only when a file exists at getTouchPath.
        String localTouchPath = settings.getTouchPath();
        if (ActivityHelper.exists(localTouchPath)) {
            appendLine("Embeded Touch ok\n");
        }

        appendLine(activity.getString(R.string.action_settings));
        appendLine("Hash - " + settings.isHashEnabled());
        appendLine("sdcard - " + settings.isSdcardEnabled());
        appendLine("Hidden - " + settings.isHiddenEnabled());
        appendLine("Analise - " + settings.isTestAlwaysEnabled());
        appendLine("Backup - " + settings.isBackupEnabled());
        // The debug flag is read straight from the shared preferences, defaulting to false when
        // never set.
        appendLine("Debug - " + PreferenceManager.getDefaultSharedPreferences(settings.activity).getBoolean("chkDebug", false));
        appendLine("No sleep - " + settings.isSleepDisabled());
        appendLine("Embeded Touch - " + settings.isForceLocalTouch());
        appendLine("Busybox Touch - " + settings.isForceBusybox());
        appendLine("Old - " + settings.isForceOldVersion());

        // The defaults appear when no earlier touch test has been recorded in the preferences.
        appendLine("\nTest touch: " + fileHelper.readPreference("data_teste", "00/00/0000") + " - v" + fileHelper.readPreference("versao_teste", "0"));
        appendLine(activity.getString(R.string.criando_arquivo) + "...");
        logger.printMessage(path);
        // Creates the test file so the touch commands have a target; its fresh time is reported as
        // the baseline.
        fileHelper.writeFile(path, "test data");
        File testFile = new File(path);
        date = new Date(testFile.lastModified());
        appendLine(fileHelper.formatDate(new Date(testFile.lastModified())) + "\n" + date.toString() + "\n" + String.valueOf(testFile.lastModified()));

        appendLine("");
        // The saved touch type is read before any test runs, so the reported type and the shared
        // storage tests use the stored value, not this run's results.
        touchType = TouchTester.getTouchType();

        logger.printMessage("Diferença lida nas preferências");
        appendLine("Dif: " + String.valueOf(TouchTester.getSavedDifference()));

        appendLine("");
        appendLine(activity.getString(R.string.verificadno_root) + "...");
        if (shell.isRootAvailable()) {
            appendLine("Root ok");
        } else {
            appendLine("Root " + activity.getString(R.string.falhou));
        }

        // Each installed package adds its version line; a missing one only writes a log message
        // and does not stop the loop.
        String[] pacotes = new String[]{"eu.chainfire.supersu", "eu.chainfire.supersu.pro", "com.noshufou.android.su",
                "com.noshufou.android.su.elite", "com.koushikdutta.superuser", "com.bitcubate.superuser.pro"};
        String[] descre = {"SuperSU by Chainfire","SuperSU PRO by Chainfire","Superuser by ChainsDD",
                "Superuser Elite by ChainsDD", "Superuser by ClockworkMod", "Superuser X by Sample Developer"};
        for (int i = 0; i < pacotes.length; i++) {
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(pacotes[i], 0);
                appendLine(pacotes[i] + " - V. " + info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                logger.printMessage("Pacote " + pacotes[i] + " não encontrado");
            }
        }

        appendLine("");
        appendLine(activity.getString(R.string.verificadno_parametros) + "...");
        // Help output of plain touch and of the busybox touch is copied into the report to show
        // which options each accepts.
        List<String> lista = ShellCommand.run("su", new String[]{"touch -help"});
        for (String line : lista) {
            appendLine(line);
        }

        appendLine("");
        appendLine(activity.getString(R.string.verificadno_parametros) + " Busybox...");
        lista = ShellCommand.run("su", new String[]{"busybox touch -help"});
        for (String line : lista) {
            appendLine(line);
        }

        appendLine("");

        appendLine(activity.getString(R.string.iniciando_teste) + "...\n" + activity.getString(R.string.ao_menos_um));
        appendLine("");

        int suAttempt;
        
        boolean testOk = false;

        // Attempt numbers run from 1 to maxAttempts and serve both as the dates index and as the
        // command mode; only the first ten characters of the expected string, its MM/dd/yyyy date
        // part, are checked.
        for (suAttempt = 1; suAttempt <= settings.maxAttempts; suAttempt++) {
            appendLine(activity.getString(R.string.teste) + " " + String.valueOf(suAttempt));

            String expected = dates[suAttempt];
            Date d = ActivityHelper.parseDate(expected, "MM/dd/yyyy HH:mm:ss");

            lista = ShellCommand.run("su", new String[]{settings.buildCommand(d, suAttempt, path)});
            for (String line : lista) {
                appendLine(line);
            }

            // Leia o arquivo / diretório criado.
            testFile = new File(path);
            Date fileDate = new Date(testFile.lastModified());
            String daCriacao = fileHelper.formatDate(fileDate);

            appendLine(activity.getString(R.string.data) + ": " + daCriacao + " - " + activity.getString(R.string.esperada) + ": " + expected.substring(0, 10) + "\n" + fileDate.toString() + "\n" + String.valueOf(fileDate.getTime()));

            // testOk only ever turns true, so one passing attempt in any loop makes the final
            // result ok.
            if (daCriacao.contains(expected.substring(0, 10))) {
                appendLine(activity.getString(R.string.teste) + " " + String.valueOf(suAttempt) + " ok \n");
                testOk = true;
            } else {
                appendLine(activity.getString(R.string.teste) + " " + String.valueOf(suAttempt) + " " + activity.getString(R.string.falhou) + "\n");
            }
        }

        logger.printMessage("Testando com Busybox");

        // Busybox variants use the attempt number plus 10 for both the mode and the dates index,
        // e.g. attempt 2 runs mode 12 and expects dates[12].
        for (suAttempt = 1; suAttempt <= settings.maxAttempts; suAttempt++) {
            appendLine(activity.getString(R.string.teste) + " " + String.valueOf(suAttempt + 10));
            String expected = dates[(suAttempt + 10)];
            Date d = ActivityHelper.parseDate(expected, "MM/dd/yyyy HH:mm:ss");

            lista = ShellCommand.run("su", new String[]{settings.buildCommand(d, (suAttempt + 10), path)});
            for (String line : lista) {
                appendLine(line);
            }

            // Leia o arquivo / diretório criado.
            testFile = new File(path);
            Date fileDate = new Date(testFile.lastModified());
            String daCriacao = fileHelper.formatDate(fileDate);

            appendLine(activity.getString(R.string.data) + ": " + daCriacao + " - " + activity.getString(R.string.esperada) + ": " + expected.substring(0, 10) + "\n" + fileDate.toString() + "\n" + String.valueOf(fileDate.getTime()));

            if (daCriacao.contains(expected.substring(0, 10))) {
                appendLine(activity.getString(R.string.teste) + " " + String.valueOf(suAttempt+10) + " ok \n");
                testOk = true;
            } else {
                appendLine(activity.getString(R.string.teste) + " " + String.valueOf(suAttempt+10) + " " + activity.getString(R.string.falhou) + "\n");
            }

        }

        //Roda 64bits se nao funcionou antes
        if ((!testOk && ActivityHelper.exists(settings.getTouchPath())) || (settings.isForceLocalTouch())) {
            // Runs when nothing has passed and the local binary exists, or when it is forced in
            // settings; the mode is the attempt plus 60 while the expected date and the reported
            // test number keep the plain attempt number.
            appendLine(activity.getString(R.string.iniciando_teste) + " 64 bits...");

            for (suAttempt = 1; suAttempt <= settings.maxAttempts; suAttempt++) {
                appendLine(activity.getString(R.string.teste) + " " + String.valueOf(suAttempt));

                String expected = dates[suAttempt];
                Date d = ActivityHelper.parseDate(expected, "MM/dd/yyyy HH:mm:ss");

                lista = ShellCommand.run("su", new String[]{settings.buildCommand(d, (suAttempt + 60), path)});
                for (String line : lista) {
                    appendLine(line);
                }

                // Leia o arquivo / diretório criado.
                testFile = new File(path);
                Date fileDate = new Date(testFile.lastModified());
                String daCriacao = fileHelper.formatDate(fileDate);

                appendLine(activity.getString(R.string.data) + ": " + daCriacao + " - " + activity.getString(R.string.esperada) + ": " + expected.substring(0, 10) + "\n" + fileDate.toString() + "\n" + String.valueOf(fileDate.getTime()));

                if (daCriacao.contains(expected.substring(0, 10))) {
                    appendLine(activity.getString(R.string.teste) + " " + String.valueOf(suAttempt) + " ok \n");
                    testOk = true;
                } else {
                    appendLine(activity.getString(R.string.teste) + " " + String.valueOf(suAttempt) + " " + activity.getString(R.string.falhou) + "\n");
                }
            }
        }

        appendLine("");


        // Single verdict for all the loops above, driven by testOk.
        if (testOk) {
            appendLine(activity.getString(R.string.resultado_final) + " ok");
        } else {
            appendLine(activity.getString(R.string.resultado_final) + " " + activity.getString(R.string.falhou));
        }
        appendLine(activity.getString(R.string.tipo) + " " + String.valueOf(touchType));

        appendLine("");

        // The shared storage tests run only after at least one variant has passed.
        if (testOk) {

            appendLine(activity.getString(R.string.teste) + " A: " + activity.getString(R.string.criando_arquivo) + " /sdcard...");
            //arquivo filetimestamp.fts
            logger.printMessage("/sdcard/filetimestamp.fts");
            // sdcardfile starts as the test file, so it is non-null even if /sdcard is missing;
            // the checks below still go by the /sdcard path itself.
            File sdcardfile = testFile;
            try {
                if (ActivityHelper.exists("/sdcard")) {
                    //arquivo filetimestamp.fts
                    fileHelper.writeFile("/sdcard/filetimestamp.fts", "test data");
                    sdcardfile = new File("/sdcard/filetimestamp.fts");

                    // The saved touch type picks both the expected date and the command mode, the
                    // same pairing the numbered loops use.
                    String expected = dates[touchType];
                    Date d = ActivityHelper.parseDate(expected, "MM/dd/yyyy HH:mm:ss");
                    String cmd = settings.buildCommand(d, touchType, "/sdcard/filetimestamp.fts");

                    lista = ShellCommand.run("su", new String[]{cmd});
                    for (String line : lista) {
                        appendLine(line);
                    }
                } else {
                    appendLine("SDCARD error");
                    logger.printMessage("SDCARD não existe");
                }
            } catch (Exception e) {
                appendLine("Error \n");
                logger.printException(e);
            }

            //Tenta tambem usando o External files da API
            try {
                appendLine(activity.getString(R.string.teste) + " B: " + activity.getString(R.string.criando_arquivo) + " API...");

                // Set only after the external write succeeds; if that step throws, the error goes
                // into the report and the poll below still runs.
                File publicfile = null;
                try {
                    fileHelper.writeExternalFile("filetimestamp2.fts", "teste data");
                    publicfile = new File(activity.getExternalFilesDir(null),"filetimestamp2.fts");

                    appendLine(publicfile.getPath());

                    String expected = dates[touchType];
                    Date d = ActivityHelper.parseDate(expected, "MM/dd/yyyy HH:mm:ss");
                    String cmd = settings.buildCommand(d, touchType, publicfile.getPath());

                    lista = ShellCommand.run("su", new String[]{cmd});
                    for (String line : lista) {
                        appendLine(line);
                    }

                } catch (Exception e) {
                    appendLine("Error \n");
                    logger.printException(e);
                }


                // Polls each second for up to 20 s and stops early once every test file that
                // exists shows the expected date part; if neither exists, all 20 rounds run.
                for (int i = 0; i < 20; i++) { //testa por até 20 segundos
                    logger.printMessage("Testando arquivos SDCARD: Round " + String.valueOf(i));

                    if (ActivityHelper.exists("/sdcard/filetimestamp.fts") && ActivityHelper.exists(publicfile.getPath())) {
                        //os dois existem
                        logger.printMessage("Os dois arquivos SDCARD existem");
                        logger.printMessage("Arquivo A: " + fileHelper.formatDate(new Date(sdcardfile.lastModified())) + " Esperado: " + dates[touchType].substring(0,10) + "---- Arquivo B: " + fileHelper.formatDate(new Date(publicfile.lastModified())) + " Esperado: " + dates[touchType].substring(0,10));
                        if (fileHelper.formatDate(new Date(sdcardfile.lastModified())).contains(dates[touchType].substring(0,10)) && fileHelper.formatDate(new Date(publicfile.lastModified())).contains(dates[touchType].substring(0,10))) {
                            logger.printMessage("Igual");
                            i = 21;
                        }
                    } else if (ActivityHelper.exists("/sdcard/filetimestamp.fts")) {
                        //so sdcard existe
                        logger.printMessage("Apenas o arquivo do Teste A existe");
                        logger.printMessage("Arquivo A: " + fileHelper.formatDate(new Date(sdcardfile.lastModified())) + " Esperado: " + dates[touchType].substring(0,10));
                        if (fileHelper.formatDate(new Date(sdcardfile.lastModified())).contains(dates[touchType].substring(0,10))) {
                            i = 21;
                        }
                    } else if (ActivityHelper.exists(publicfile.getPath())) {
                        //so publicfile existe
                        logger.printMessage("Apenas o arquivo do Teste B existe");
                        logger.printMessage("Arquivo B: " + fileHelper.formatDate(new Date(publicfile.lastModified())) + " Esperado: " + dates[touchType].substring(0,10));
                        if (fileHelper.formatDate(new Date(publicfile.lastModified())).contains(dates[touchType].substring(0,10))) {
                            i = 21;
                        }
                    }

                    try { //espera pra ver se tem mudanca
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        logger.printException(ie);
                    }
                }

                // Reports each remaining file's final time, then deletes it and logs whether the
                // delete succeeded.
                if (ActivityHelper.exists("/sdcard/filetimestamp.fts")) {
                    appendLine("");
                    appendLine(activity.getString(R.string.teste) + " A: ");
                    Date fileDate = new Date(sdcardfile.lastModified());

                    String daCriacao = fileHelper.formatDate(fileDate);

                    appendLine(activity.getString(R.string.data) + ": " + daCriacao + " - " + activity.getString(R.string.esperada) + ": " + dates[touchType].substring(0, 10) + "\n" + fileDate.toString() + "\n" + String.valueOf(fileDate.getTime())+"\n");
                    logger.printMessage("Deletando arquivo A");
                    logger.printMessage(String.valueOf(sdcardfile.delete()));
                }
                if (ActivityHelper.exists(publicfile.getPath())) {
                    appendLine(activity.getString(R.string.teste) + " B:");
                    Date fileDate = new Date(publicfile.lastModified());
                    String daCriacao = fileHelper.formatDate(fileDate);

                    appendLine(activity.getString(R.string.data) + ": " + daCriacao + " - " + activity.getString(R.string.esperada) + ": " + dates[touchType].substring(0, 10) + "\n" + fileDate.toString() + "\n" + String.valueOf(fileDate.getTime()));
                    logger.printMessage("Deletando arquivo B");
                    logger.printMessage(String.valueOf(publicfile.delete()));

                }
            } catch (Exception e) {
                appendLine("");
                appendLine(Log.getStackTraceString(e));
                logger.printException(e);
            }
        } else {
            logger.printMessage("Não vai testar os arquivos no SDCARD porque não funcionou");
        }

        appendLine("");
        appendLine("Var:");
        // Environment values that are not set come back null and are written as Null by
        // appendLine.
        try {
            logger.printMessage("EXTERNAL_STORAGE");
            appendLine(System.getenv("EXTERNAL_STORAGE"));
            logger.printMessage("SECONDARY_STORAGE");
            appendLine(System.getenv("SECONDARY_STORAGE"));
        } catch (Exception e) {
            appendLine("SD Detect Exception \n");
            logger.printException(e);
        }

        appendLine("");
        appendLine("");
        appendLine(activity.getString(R.string.log_salvo_em)+": "+activity.getExternalFilesDir(null));
        // The report is saved before it is returned; the line above names the folder it goes to.
        fileHelper.writeExternalFile("Diagnostic.txt", output);

        return output;
    }

    @Override
    protected final void onPostExecute(Object report) {
        // doInBackground returns the report string, so this cast holds.
        String result = (String) report;

        ((TextView) activity.findViewById(R.id.textResult)).setText(result);
        activity.findViewById(R.id.btnEnviarEmail).setVisibility(View.VISIBLE);

        progressDialog.dismiss();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Created before the background work starts, so onPostExecute can always dismiss it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processando));
        progressDialog.setCancelable(false);
        progressDialog.show();

    }
}
