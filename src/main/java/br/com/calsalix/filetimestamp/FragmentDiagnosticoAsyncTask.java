/*
 * Runs a background diagnostic that checks whether root shell touch commands can change a file's
 * modification date, and builds a text report. onPreExecute shows a progress dialog that cannot be
 * cancelled. doInBackground appends device details, settings, root status, installed root managers
 * and touch help output to sResultado through addResult. It then runs each touch variant on a test
 * file and compares the new date with the expected one, and if any variant works it repeats the
 * stored variant on external storage files. The report is saved to Diagnostic.txt, returned, and
 * shown by onPostExecute, which also closes the dialog.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import br.com.calsalix.pogutil.Util;
import br.com.calsalix.pogutilroot.Root;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Esta task executa em background o Diagnostico
 */

public class FragmentDiagnosticoAsyncTask extends AsyncTask<String, Integer, String> {

    private Activity act;
    private ProgressDialog progressDialog;
    /**
     * Report text that addResult grows line by line during doInBackground; doInBackground returns
     * it and also saves it to Diagnostic.txt.
     */
    private String sResultado = "";
    private Util util;
    private Root root;
    private UtilLocal utilLocal;
    private MyLog log;
    /**
     * Date strings indexed by test type and parsed as MM/dd/yyyy HH:mm:ss. With n from
     * getiQtdeTipos(), the loops read indices 1 to n and 11 to n+10, and the SD card tests read
     * iTipo.
     */
    private String[] sData;

    /**
     * Every helper is built from the given activity, and onPostExecute later looks up textResult
     * in that same activity, so it must be the screen that holds that view.
     */
    public FragmentDiagnosticoAsyncTask(Activity activity) {
        act = activity;
        this.util = new Util(act);
        this.root = new Root();
        this.utilLocal = new UtilLocal(act);
        this.log = new MyLog(act);

        sData = new String[utilLocal.getiQtdeTipos()];
        // The test loops index the array returned here, so its length must reach the highest index
        // they read.
        sData = utilLocal.getsData();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so it stays
        // until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(act);
        progressDialog.setMessage(act.getString(R.string.processando));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... aurl) {
        log.debug("Iniciando Diagnóstico.");

        boolean bOk = false;

        // Records the current time three ways (OS format, Date.toString and epoch millis) so the
        // report shows how the device formats a known instant.
        Date dataAtual = new Date();
        String sDataModificada = util.formatDataOS(dataAtual);
        addResult(act.getString(R.string.iniciando_teste) + "..." + "\n" + Build.MANUFACTURER + "/" + Build.MODEL +
                " Android " + Build.VERSION.RELEASE + "\n" + Build.CPU_ABI);
        addResult("");
        addResult(sDataModificada + "\n" + dataAtual.toString() + "\n" + String.valueOf(dataAtual.getTime()));
        addResult("");
        addResult(utilLocal.getAppName() + " - " + act.getString(R.string.versao) + " " + utilLocal.getAppVersion());
        addResult("");

        // Adds a line only when the file named by getNomeTouchLocal exists; nothing is added
        // otherwise.
        if(util.arquivoExiste(utilLocal.getNomeTouchLocal())) {
            addResult("Embeded Touch ok" + "\n");
        }

        // Each preference is written as true or false, so the report records the settings in
        // effect during the run.
        addResult(act.getString(R.string.action_settings));
        addResult("Hash - " + String.valueOf(utilLocal.pref_GerarHash()));
        addResult("sdcard - " + String.valueOf(utilLocal.pref_RenameSDCard()));
        addResult("Hidden - " + String.valueOf(utilLocal.pref_ExibeArquivosOculots()));
        addResult("Analise - " + String.valueOf(utilLocal.pref_TestarSempre()));
        addResult("Backup - " + String.valueOf(utilLocal.pref_FazerBackup()));
        addResult("Debug - " + String.valueOf(utilLocal.pref_Debug()));
        addResult("No sleep - " + String.valueOf(utilLocal.pref_Sem_Sleep()));
        addResult("Embeded Touch - " + String.valueOf(utilLocal.pref_Forcar_Touch_Local()));
        addResult("Busybox Touch - " + String.valueOf(utilLocal.pref_Forcar_Busybox()));
        addResult("Old - " + String.valueOf(utilLocal.pref_Forcar_OldVersion()));


        // The defaults appear when no earlier test date or version is stored in preferences.
        addResult("\nTest touch: " + util.getString_preferencia("data_teste", "00/00/0000") + " - v" + util.getString_preferencia("versao_teste", "0"));

        // The test file sits in the app's private data directory; writing it and reading
        // lastModified gives a baseline date before any touch command runs.
        String sArqTeste = "/data/data/" + act.getPackageName() + "/" + "teste.tst";
        addResult(act.getString(R.string.criando_arquivo) + "...");
        log.debug(sArqTeste);
        util.writeFile(sArqTeste, "test data");

        File f = new File(sArqTeste);
        Date data = new Date(f.lastModified());
        sDataModificada = util.formatDataOS(new Date(f.lastModified()));
        addResult(sDataModificada + "\n" + data.toString() + "\n" + f.lastModified());
        addResult("");

        // Stored touch type, printed in the summary and reused as the type and date index for the
        // SD card tests.
        int iTipo = utilLocal.getiTipoTouch();

        log.debug("Diferença lida nas preferências");
        addResult("Dif: " + String.valueOf(utilLocal.getDiferenca()));
        addResult("");

        //Verificando se é root

        addResult(act.getString(R.string.verificadno_root) + "...");

        if (root.isRoot()) {
            addResult("Root ok");
        } else {
            addResult("Root " + act.getString(R.string.falhou));
        }

        // Each package name is looked up; an installed one is reported with its version name,
        // while NameNotFoundException is only logged and the loop moves to the next name.
        String sPackages[] = new String[6];
        sPackages[0] = "eu.chainfire.supersu";
        sPackages[1] = "eu.chainfire.supersu.pro";
        sPackages[2] = "com.noshufou.android.su";
        sPackages[3] = "com.noshufou.android.su.elite";
        sPackages[4] = "com.koushikdutta.superuser";
        sPackages[5] = "com.bitcubate.superuser.pro";

        String ss[] = new String[6];
        ss[0] = "SuperSU by Chainfire";
        ss[1] = "SuperSU PRO by Chainfire";
        ss[2] = "Superuser by ChainsDD";
        ss[3] = "Superuser Elite by ChainsDD";
        ss[4] = "Superuser by ClockworkMod";
        ss[5] = "Superuser X by Jonas Falk";

        for(int x=0; x < sPackages.length; x++) {
            try {
                PackageInfo info = act.getPackageManager().getPackageInfo(sPackages[x], 0);
                addResult(sPackages[x] + " - V. " + info.versionName);

            } catch (PackageManager.NameNotFoundException e) {
                log.debug("Pacote " + sPackages[x] + " não encontrado");
                continue;
            }
        }



        addResult("");

        //Verificando os parâmetros do touch

        addResult(act.getString(R.string.verificadno_parametros) + "...");

        // Runs the command through su and adds every returned output line, so the report shows
        // which options touch accepts.
        List<String> ret = root.run("su", new String[]{"touch -help"}, true);
        for(String line : ret) {
            addResult(line);
        }

        addResult("");

        //Verificando se o Touch do Busybox tem todos os parâmetros

        addResult(act.getString(R.string.verificadno_parametros) + " Busybox...");

        ret = root.run("su", new String[]{"busybox touch -help"}, true);
        for(String line : ret) {
            addResult(line);
        }

        addResult("");

        addResult(act.getString(R.string.iniciando_teste) + "..." + "\n" + act.getString(R.string.ao_menos_um));
        addResult("");

        // For each type i from 1 to n, montaComando builds a command that sets the test file to
        // the date in sData[i]. The file's lastModified is then formatted and compared with that
        // date.
        for (int i = 1; i <= utilLocal.getiQtdeTipos(); i++) {
            addResult(act.getString(R.string.teste) + " " + String.valueOf(i));
            ret = root.run("su", new String[]{utilLocal.montaComando(util.stringToDate(sData[i], "MM/dd/yyyy HH:mm:ss"), i, sArqTeste)}, true);
            for(String line : ret) {
                addResult(line);
            }

            f = new File(sArqTeste);
            Date data1 = new Date(f.lastModified());
            sDataModificada = util.formatDataOS(data1);
            addResult(act.getString(R.string.data) + ": " + sDataModificada + " - " + act.getString(R.string.esperada) + ": " + sData[i].substring(0,10) + "\n" + data1.toString() + "\n" + String.valueOf(data1.getTime()));

            // A test passes when the formatted date contains the first ten characters of the
            // expected string, its MM/dd/yyyy part. For example, "03/15/2010 12:00:00" is checked
            // as "03/15/2010". Any single pass sets bOk.
            if (sDataModificada.contains(sData[i].substring(0,10))) {
                addResult(act.getString(R.string.teste) + " " + String.valueOf(i) + " ok " + "\n");
                bOk = true;
            } else {
                addResult(act.getString(R.string.teste) + " " + String.valueOf(i) + " " + act.getString(R.string.falhou) + "\n");
            }
        }

        log.debug("Testando com Busybox");

        // Repeats the test for types i+10 with dates from sData[i+10]; for n = 3 this covers types
        // 11 to 13.
        for (int i = 1; i <= utilLocal.getiQtdeTipos(); i++) {
            addResult(act.getString(R.string.teste) + " " + String.valueOf(i + 10));
            ret = root.run("su", new String[]{utilLocal.montaComando(util.stringToDate(sData[i + 10], "MM/dd/yyyy HH:mm:ss"), i + 10, sArqTeste)}, true);
            for(String line : ret) {
                addResult(line);
            }

            f = new File(sArqTeste);
            Date data1 = new Date(f.lastModified());
            sDataModificada = util.formatDataOS(data1);
            addResult(act.getString(R.string.data) + ": " + sDataModificada + " - " + act.getString(R.string.esperada) + ": " + sData[i + 10].substring(0,10) + "\n" + data1.toString() + "\n" + String.valueOf(data1.getTime()));

            if (sDataModificada.contains(sData[i + 10].substring(0,10))) {
                addResult(act.getString(R.string.teste) + " " + String.valueOf(i + 10) + " ok " + "\n");
                bOk = true;
            } else {
                addResult(act.getString(R.string.teste) + " " + String.valueOf(i + 10) + " " + act.getString(R.string.falhou) + "\n");
            }
        }

        // By operator precedence, this block runs when no test has passed and the local touch file
        // exists, or whenever the force-local preference is on, even after earlier passes.
        if ((!bOk && util.arquivoExiste(utilLocal.getNomeTouchLocal()) || utilLocal.pref_Forcar_Touch_Local())) {
            addResult(act.getString(R.string.iniciando_teste) + " 64 bits...");

            for (int i = 1; i <= utilLocal.getiQtdeTipos(); i++) {
                addResult(act.getString(R.string.teste) + " " + String.valueOf(i));
                // Passes type i+60 to montaComando but keeps sData[i] as the date, and labels the
                // result with the number i.
                ret = root.run("su", new String[]{utilLocal.montaComando(util.stringToDate(sData[i], "MM/dd/yyyy HH:mm:ss"), i + 60, sArqTeste)}, true);
                for(String line : ret) {
                    addResult(line);
                }

                f = new File(sArqTeste);
                Date data1 = new Date(f.lastModified());
                sDataModificada = util.formatDataOS(data1);
                addResult(act.getString(R.string.data) + ": " + sDataModificada + " - " + act.getString(R.string.esperada) + ": " + sData[i].substring(0,10) + "\n" + data1.toString() + "\n" + String.valueOf(data1.getTime()));

                if (sDataModificada.contains(sData[i].substring(0,10))) {
                    addResult(act.getString(R.string.teste) + " " + String.valueOf(i) + " ok " + "\n");
                    bOk = true;
                } else {
                    addResult(act.getString(R.string.teste) + " " + String.valueOf(i) + " " + act.getString(R.string.falhou) + "\n");
                }
            }
        }

        addResult("");

        // The final result is ok if at least one run in the three groups above matched its
        // expected date.
        if (bOk) {
            addResult(act.getString(R.string.resultado_final) + " ok");
        } else {
            addResult(act.getString(R.string.resultado_final) + " " + act.getString(R.string.falhou));
        }

        addResult(act.getString(R.string.tipo) + " " + String.valueOf(iTipo));

        addResult("");

        //TESTES NO SDCARD

        if (bOk) {
            // SD card tests run only after some type has passed. They use the stored type iTipo,
            // not necessarily the type that passed.
            addResult(act.getString(R.string.teste) + " A: " + act.getString(R.string.criando_arquivo) + " /sdcard...");
            sArqTeste = "/sdcard/filetimestamp.fts";

            log.debug(sArqTeste);

            try {

                //Verifica o SDCARD
                if(!util.arquivoExiste("/sdcard")) {
                    addResult("SDCARD error");
                    log.debug("SDCARD não existe");
                } else {

                    // Test A writes the file directly under /sdcard and then applies the touch
                    // command to it through su.
                    util.writeFile(sArqTeste, "test data");

                    f = new File(sArqTeste);

                    ret = root.run("su", new String[]{utilLocal.montaComando(util.stringToDate(sData[iTipo], "MM/dd/yyyy HH:mm:ss"), iTipo, sArqTeste)}, true);
                    for(String line : ret) {
                        addResult(line);
                    }
                }
            } catch (Exception e) {
                addResult("Error \n");
                log.exception(e);
            }

            try {

                // Test B writes through writeFile_SD. f2 then points to the same name under
                // getExternalFilesDir(null), and its full path is passed to the touch command.
                String sArqTeste2 = "filetimestamp2.fts";
                addResult(act.getString(R.string.teste) + " B: " + act.getString(R.string.criando_arquivo) + " API...");
                File f2 = null;

                try {

                    util.writeFile_SD(sArqTeste2, "teste data");
                    f2 = new File(act.getExternalFilesDir(null), sArqTeste2);
                    addResult(f2.getPath());

                    ret = root.run("su", new String[]{utilLocal.montaComando(util.stringToDate(sData[iTipo], "MM/dd/yyyy HH:mm:ss"), iTipo, f2.getPath())}, true);
                    for(String line : ret) {
                        addResult(line);
                    }

                } catch (Exception e) {
                    addResult("Error \n");
                    log.exception(e);
                }

                // Polls up to 20 rounds with a one-second sleep each, until the existing file or
                // files show the expected date. Setting i to 21 ends the loop after that round's
                // sleep, so the wait lasts at most about 20 seconds.
                for (int i = 0; i < 20; i++) {
                    log.debug("Testando arquivos SDCARD: Round " + String.valueOf(i));

                    // When both files exist, both must match to stop waiting; when only one
                    // exists, that file alone decides.
                    if (util.arquivoExiste(sArqTeste) && util.arquivoExiste(f2.getPath())) {
                        log.debug("Os dois arquivos SDCARD existem");
                        log.debug("Arquivo A: " + util.formatDataOS(new Date(f.lastModified())) + " Esperado: " + sData[iTipo].substring(0,10) + "---- Arquivo B: " + util.formatDataOS(new Date(f2.lastModified())) + " Esperado: " + sData[iTipo].substring(0,10));
                        if (util.formatDataOS(new Date(f.lastModified())).contains(sData[iTipo].substring(0,10)) && util.formatDataOS(new Date(f2.lastModified())).contains(sData[iTipo].substring(0,10))) {
                            log.debug("Igual");
                            i = 21;
                        }
                    } else if(util.arquivoExiste(sArqTeste)) {
                        log.debug("Apenas o arquivo do Teste A existe");
                        log.debug("Arquivo A: " + util.formatDataOS(new Date(f.lastModified())) + " Esperado: " + sData[iTipo].substring(0,10));
                        if (util.formatDataOS(new Date(f.lastModified())).contains(sData[iTipo].substring(0,10))) {
                            i = 21;
                        }
                    } else if(util.arquivoExiste(f2.getPath())) {
                        log.debug("Apenas o arquivo do Teste B existe");
                        log.debug("Arquivo B: " + util.formatDataOS(new Date(f2.lastModified())) + " Esperado: " + sData[iTipo].substring(0,10));
                        if (util.formatDataOS(new Date(f2.lastModified())).contains(sData[iTipo].substring(0,10))) {
                            i = 21;
                        }
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        log.exception(e);
                    }
                }

                // Each file that still exists is reported with its final date and then deleted;
                // the delete result is only written to the log.
                if (util.arquivoExiste(sArqTeste)) {
                    addResult("");
                    addResult(act.getString(R.string.teste) + " " + "A: ");
                    Date data1 = new Date(f.lastModified());
                    sDataModificada = util.formatDataOS(data1);
                    addResult(act.getString(R.string.data) + ": " + sDataModificada + " - " + act.getString(R.string.esperada) + ": " + sData[iTipo].substring(0,10) + "\n" + data1.toString() + "\n" + String.valueOf(data1.getTime()) + "\n");
                    log.debug("Deletando arquivo A");
                    log.debug(String.valueOf(f.delete()));
                }

                if (util.arquivoExiste(f2.getPath())) {
                    addResult(act.getString(R.string.teste) + " B:");
                    Date data1 = new Date(f2.lastModified());
                    sDataModificada = util.formatDataOS(data1);
                    addResult(act.getString(R.string.data) + ": " + sDataModificada + " - " + act.getString(R.string.esperada) + ": " + sData[iTipo].substring(0,10) + "\n" + data1.toString() + "\n" + String.valueOf(data1.getTime()));
                    log.debug("Deletando arquivo B");
                    log.debug(String.valueOf(f2.delete()));
                }

            } catch (Exception e) {
                addResult("");
                addResult(Log.getStackTraceString(e));

                log.exception(e);
            }
        } else {
            log.debug("Não vai testar os arquivos no SDCARD porque não funcionou");
        }

        addResult("");
        addResult("Var:");
        try {
            log.debug("EXTERNAL_STORAGE");
            // System.getenv returns null for an unset variable, and addResult turns that into the
            // text Null.
            addResult(System.getenv("EXTERNAL_STORAGE"));
            log.debug("SECONDARY_STORAGE");
            addResult(System.getenv("SECONDARY_STORAGE"));
        } catch (Exception e) {
            addResult("SD Detect Exception \n");
            log.exception(e);
        }

        addResult("");

        addResult("");
        // The save-location line is added before the write, so it also appears inside the saved
        // Diagnostic.txt.
        addResult(act.getString(R.string.log_salvo_em) + ": " + act.getExternalFilesDir(null));
        util.writeFile_SD("Diagnostic.txt", sResultado);

        return sResultado;
    }

    @Override
    protected void onPostExecute(String sParam) {
        // Runs on the UI thread with the text returned by doInBackground, and fills the activity's
        // textResult view with it.
        TextView txtResult = (TextView) act.findViewById(R.id.textResult);

        txtResult.setText(sParam);

        progressDialog.dismiss();
    }

    /**
     * Appends the text plus a newline to sResultado and echoes it to the debug log; a null
     * argument is stored as Null.
     */
    private void addResult(String sTexto) {
        if(sTexto == null) {
            sTexto = "Null";
        }

        sResultado = sResultado + sTexto + "\n";
        log.debug(sTexto);
    }
}
