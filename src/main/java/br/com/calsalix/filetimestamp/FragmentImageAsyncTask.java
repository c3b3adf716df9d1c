/*
 * Sets the modification time of image files under a chosen folder to the date each file records,
 * by running shell commands as root from a background AsyncTask that shows a progress dialog.
 * processa walks the folder and reads a date from the file name (fonte 1) or from the EXIF
 * DateTime tag (fonte 2). For each file it queues an echo line and a date command in comandos, and
 * sends every full batch to root.run; doInBackground sends what is left. After a pause, every
 * file's lastModified is compared with its expected date, and reprocessa queues new commands for
 * the mismatches and logs the result once more. Outcome and errors reach the UI thread through
 * iMsgTitulo/iMsgTexto, bProblema and the log path in sArqLog.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calsalix.pogutil.Util;
import br.com.calsalix.pogutilroot.Root;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentImageAsyncTask
        extends AsyncTask<String, Integer, String> {
    /**
     * Files that got a date command in the first pass; this number is shown in the final alert.
     */
    private int iQtdeArquivosProcessados;
    private String sDir;
    private int tipo;
    private Context ctx;
    private Activity act;
    private Util util;
    private UtilLocal utilLocal;
    private Root root = new Root();
    /**
     * Shell commands waiting to be sent. Each file adds two (an echo and a date command), so a
     * full batch is twice iQtdePorLote.
     */
    private List<String> comandos;
    /**
     * sArqProcessados, sArqProcessadosDataOriginal, sArqProcessadosDataEsperada and
     * sArqProcessadosPath get one entry each per queued file, in the same call, so an index j
     * names the same file in all four.
     */
    private List<String> sArqProcessados;
    private List<String> sArqProcessadosDataOriginal;
    private List<String> sArqProcessadosDataEsperada;
    /**
     * The three sRefazer lists are filled together during validation, one entry per file whose
     * date did not match, and are read by index in reprocessa.
     */
    private List<String> sRefazerArquivo;
    private List<String> sRefazerDataEsperada;
    private List<String> sRefazerDataObtida;
    private List<String> sArqProcessadosPath;
    private int i = 0;
    /**
     * Set when an entry is skipped for a bad name, a bad EXIF date, an accent or a bad number;
     * onPostExecute then adds a "check the log" note.
     */
    private boolean bProblema = false;
    /**
     * Holds the log file name first, then its full path once the file is opened; onPostExecute
     * shows it.
     */
    private String sArqLog;
    private FileOutputStream out = null;
    /**
     * iMsgTexto and iMsgTitulo are string resource ids. Zero in iMsgTitulo means no error; any
     * other value stops doInBackground and makes onPostExecute show that alert.
     */
    private int iMsgTexto;
    private int iMsgTitulo;
    /**
     * Progress maximum for the first pass, summed by contaArquivos over every call.
     */
    private int iQtdeArqTotal = 0;
    private boolean bRecursivo = true;
    private int fonte;
    private MyLog log;
    /**
     * Running progress value shared by recursive processa calls; reset to zero before validation.
     */
    int iProgress = 0;
    /**
     * Cleared by the dialog's cancel or a failed batch; processa checks it before each entry.
     */
    private boolean bRunning = true;
    private ProgressDialog mProgressDialog;
    /**
     * Files per shell batch; replaced by the stored preference in onPreExecute.
     */
    private int iQtdePorLote = 100;
    /**
     * These three flags are set on the background thread before a phase's publishProgress. The
     * next update retitles the dialog once and clears the flag.
     */
    private boolean bExibirMensagemAguardando = false;
    private boolean bExibirMensagemValidando = false;
    private boolean bExibirMensagemReprocessando = false;
    private AnuncioLocal anuncio;

    public FragmentImageAsyncTask(AnuncioLocal anuncio, Activity act, Context ctx, String sDir, int tipo, int fonte, boolean bRecursivo) {
        this.sDir = sDir;
        this.ctx = ctx;
        this.act = act;
        this.tipo = tipo;
        this.fonte = fonte;
        this.bRecursivo = bRecursivo;
        // Built here with ctx but only configured and shown in onPreExecute.
        mProgressDialog = new ProgressDialog(ctx);
        util = new Util(act);
        utilLocal = new UtilLocal(act);
        log = new MyLog(act);
        this.anuncio = anuncio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        iQtdeArquivosProcessados = 0;

        anuncio.inicializaAnuncioTelaCheia();

        // Read on the UI thread before doInBackground starts, so every batch in the run uses this
        // size.
        iQtdePorLote = utilLocal.pref_Qtde_Lote();

        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(act.getString(R.string.msg_processando_img));
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The button only cancels the dialog; the cancel listener below does the actual stopping.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, act.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                mProgressDialog.cancel();
            }
        });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(ctx, act.getString(R.string.msg_processamento_cancelado), Toast.LENGTH_LONG).show();
                // Clearing bRunning is what makes processa stop. cancel(true) also interrupts the
                // thread, so a pending Thread.sleep throws InterruptedException, which is caught,
                // and AsyncTask then calls onCancelled instead of onPostExecute.
                bRunning = false;
                FragmentImageAsyncTask.this.cancel(true);
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        int j = 0;
        File diretorio = new File(sDir);
        comandos = new ArrayList<String>();
        sArqProcessados = new ArrayList<String>();
        sArqProcessadosPath = new ArrayList<String>();
        sArqProcessadosDataOriginal = new ArrayList<String>();
        sArqProcessadosDataEsperada = new ArrayList<String>();
        sRefazerArquivo = new ArrayList<String>();
        sRefazerDataEsperada = new ArrayList<String>();
        sRefazerDataObtida = new ArrayList<String>();
        Date dataEsperada;
        iMsgTitulo = 0;
        iMsgTexto = 0;
        if (util.verificarSD()) {
            if (diretorio.exists()) {
                // For a folder "/sdcard/DCIM" this gives ".sdcard.DCIM". The next line puts the
                // current date and time, formatted with the mascara_data pattern, in front of it
                // and ".log" after it.
                sArqLog = sDir.replace("/", ".");
                sArqLog = util.dataHoraAtualByMasc(act.getString(R.string.mascara_data)) + sArqLog + ".log";
                File[] fList = diretorio.listFiles();
                // a file or an unreadable folder lists nothing, as an empty folder does
                if (fList == null || fList.length < 1) {
                    iMsgTitulo = R.string.atencao;
                    iMsgTexto = R.string.msg_dir_vazio;
                } else {
                    try {
                        // The log is written to the app's external files folder, not to the
                        // processed folder.
                        File f = new File(ctx.getExternalFilesDir(null), sArqLog);
                        out = new FileOutputStream(f);
                        sArqLog = f.getPath();
                        log.inicializa(sArqLog, out);
                        log.add(act.getString(R.string.log_inicio_proc_imagens) + " " + sDir);

                        log.add(act.getString(R.string.tipo) + " " + String.valueOf(tipo));

                        iQtdeArquivosProcessados = 0;
                        // Counting first lets the dialog get its maximum before any progress is
                        // published.
                        contaArquivos(sDir);
                        mProgressDialog.setMax(iQtdeArqTotal);
                        processa(sDir, "");
                        // a batch that failed in the shell has closed the log and set the error
                        if (iMsgTitulo != 0) {
                            return null;
                        }

                        // These arrays are parallel to sArqProcessados and are read by the same
                        // index j in the validation loop.
                        String[] arrayComandos = util.StringListToStringArray(comandos);
                        String[] arrayFileData = util.StringListToStringArray(sArqProcessadosDataOriginal);
                        String[] arrayFileDataEsperada = util.StringListToStringArray(sArqProcessadosDataEsperada);
                        String[] arrayFilePath = util.StringListToStringArray(sArqProcessadosPath);
                        // Sends the commands left over after the last full batch. Each output line
                        // is logged and checked for the shell error marker.
                        List<String> ret = root.run("su", arrayComandos, true);
                        for (String line : ret) {
                            log.add(line);
                            if (line.contains("Process Error in shell")) {
                                iMsgTitulo = R.string.erro;
                                iMsgTexto = R.string.msg_erro_255;
                                log.fecha();
                                return null;
                            }
                        }
                        log.add("\n" + act.getString(R.string.arquivos_processados));

                        // Waits ten one-second ticks before reading the file dates; pref_Sem_Sleep
                        // skips the sleeps but the ticks still run.
                        bExibirMensagemAguardando = true;
                        mProgressDialog.setMax(10);
                        mProgressDialog.setProgress(0);
                        for (int i = 0; i < 10; i++) {
                            try {
                                publishProgress(i);
                                if (!utilLocal.pref_Sem_Sleep()) {
                                    Thread.sleep(1000); //Pausa antes de validar as datas dos arquivos
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        bExibirMensagemValidando = true;
                        mProgressDialog.setMax(iQtdeArquivosProcessados);
                        mProgressDialog.setProgress(0);
                        iProgress = 0;
                        j = 0;
                        for (String s : sArqProcessados) {
                            File file = new File(arrayFilePath[j]);
                            dataEsperada = util.stringToDate(arrayFileDataEsperada[j], act.getString(R.string.mascara_data));
                            log.add(s + " - " + act.getString(R.string.data_original) + arrayFileData[j] + " - " + act.getString(R.string.data_esperada) + util.formatDataOS(dataEsperada) + " - " + act.getString(R.string.data_nova) + util.formatDataOS(new Date(file.lastModified())));
                            // Both dates are compared as formatDataOS strings, so only what that
                            // format keeps counts. A mismatch stores the expected and obtained
                            // dates in mask form for reprocessa.
                            if (!util.formatDataOS(dataEsperada).equals(util.formatDataOS(new Date(file.lastModified())))) {
                                log.add(act.getString(R.string.msg_sera_reprocessado) + "\n");

                                sRefazerArquivo.add(arrayFilePath[j]);
                                sRefazerDataEsperada.add(arrayFileDataEsperada[j]);
                                sRefazerDataObtida.add(util.formatDataByMasc(new Date(file.lastModified()), act.getString(R.string.mascara_data).toString()));
                            }
                            publishProgress(iProgress++);
                            j++;
                        }

                        // If a batch fails in here, it sets iMsgTitulo, and onPostExecute then
                        // shows the error alert.
                        reprocessa();

                        log.add("\n" + act.getString(R.string.sucesso));
                        log.fecha();
                    } catch (Exception e) {
                        iMsgTitulo = R.string.erro;
                        iMsgTexto = R.string.msg_erro_nao_previsto;
                        log.exception_to_log(e);
                    }
                }
            }
        } else {
            iMsgTitulo = R.string.atencao;
            iMsgTexto = R.string.msg_sd_nao_disponivel;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String sParam) {

        mProgressDialog.dismiss();

        TextView txtTexto1 = (TextView) act.findViewById(R.id.texto1);
        TextView txtTexto2 = (TextView) act.findViewById(R.id.texto2);
        TextView txtLog = (TextView) act.findViewById(R.id.textoLog);
        CardView cardImagens2 = (CardView) act.findViewById(R.id.cardImagens2);
        CardView cardImagens3 = (CardView) act.findViewById(R.id.cardImagens3);

        txtTexto1.setVisibility(View.VISIBLE);
        txtTexto2.setVisibility(View.VISIBLE);
        cardImagens2.setVisibility(View.VISIBLE);
        cardImagens3.setVisibility(View.VISIBLE);
        txtLog.setText(sArqLog);

        // With no error, bProblema decides whether the success alert adds the line pointing to the
        // log.
        if (iMsgTitulo == 0) {
            if (bProblema) {
                util.alert(R.string.sucesso, String.valueOf(iQtdeArquivosProcessados) + " " + ctx.getString(R.string.msg_arq_processados) + "\n" + ctx.getString(R.string.msg_arq_nao_processado) + " " + ctx.getString(R.string.msg_verifique_log));
            } else {
                util.alert(R.string.sucesso, String.valueOf(iQtdeArquivosProcessados) + " " + ctx.getString(R.string.msg_arq_processados));
            }
        } else {
            util.alert(iMsgTitulo, iMsgTexto);
        }

        // Runs after the result alert is shown; onPreExecute started the same ad with
        // inicializaAnuncioTelaCheia.
        anuncio.carregaAnuncioTelaCheia();
    }

    @Override
    protected void onProgressUpdate(final Integer... progress) {
        super.onProgressUpdate(progress);

        // onProgressUpdate already runs on the UI thread, so runOnUiThread runs the Runnable at
        // once.
        act.runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog.setProgress(progress[0]);

                if (bExibirMensagemAguardando) {
                    mProgressDialog.setTitle(act.getString(R.string.msg_preparando_para_validar_imagens));
                    bExibirMensagemAguardando = false;
                }

                if (bExibirMensagemValidando) {
                    mProgressDialog.setTitle(act.getString(R.string.msg_validando_imagens));
                    bExibirMensagemValidando = false;
                }

                if (bExibirMensagemReprocessando) {
                    mProgressDialog.setTitle(act.getString(R.string.msg_reprocessando_arquivos));
                    util.mensagemToast(act.getString(R.string.msg_alguns_arquivos_reprocessados), true);
                    bExibirMensagemReprocessando = false;
                }
            }
        });
    }

    //TODO: Um jeito mais inteligente de fazer isso é gerar uma lista e chamar o processa
    private void reprocessa() {
        List<String> ret;
        // With nothing to redo, the method does nothing and nothing more is logged.
        if (sRefazerArquivo.size() > 0) {
            log.add("\n\n" + act.getString(R.string.msg_reprocessando_arquivos));
            // comandos still holds the first pass commands, which were already sent; clearing it
            // keeps them from running twice.
            comandos.clear();
            String[] arrayRefazerArquivos = util.StringListToStringArray(sRefazerArquivo);
            String[] arrayRefazerDataEsperada = util.StringListToStringArray(sRefazerDataEsperada);
            String[] arrayRefazerDataObtida = util.StringListToStringArray(sRefazerDataObtida);
            int j = 0;
            Date dataEsperada;

            bExibirMensagemReprocessando = true;
            mProgressDialog.setMax(sRefazerArquivo.size());
            mProgressDialog.setProgress(0);
            for (String s : sRefazerArquivo) {
                log.debug(arrayRefazerArquivos[j] + " - Esperada: " + arrayRefazerDataEsperada[j] + " -  Obtida:" + arrayRefazerDataObtida[j]);
                log.debug("");

                comandos.add("echo " + aspasShell(arrayRefazerArquivos[j] + ": " + act.getString(R.string.processando)));
                // Unlike montaComando, reMontaComando also gets the date the file actually ended
                // up with.
                comandos.add(utilLocal.reMontaComando(util.stringToDate(arrayRefazerDataEsperada[j], act.getString(R.string.mascara_data)), util.stringToDate(arrayRefazerDataObtida[j], act.getString(R.string.mascara_data)), tipo, arrayRefazerArquivos[j]));

                publishProgress(j++);
                // Same batching as in processa: with iQtdePorLote 100, a batch goes out after 200
                // commands, that is 100 files.
                if (comandos.size() >= (iQtdePorLote * 2)) {
                    log.add("\n" + act.getString(R.string.novo_lote) + "\n");

                    String[] arrayComandos = util.StringListToStringArray(comandos);
                    comandos.clear();
                    ret = root.run("su", arrayComandos, true);
                    for (String line : ret) {
                        log.add(line);
                        if (line.contains("Process Error in shell")) {
                            iMsgTitulo = R.string.erro;
                            iMsgTexto = R.string.msg_erro_255;
                            log.fecha();
                            bRunning = false;
                            // The files not yet sent are dropped, and doInBackground goes on to
                            // its success log line.
                            return;
                        }
                    }
                }
            }

            String[] arrayComandos = util.StringListToStringArray(comandos);
            // An error line in this last batch sets the error fields and closes the log, but the
            // method still waits and logs the dates below.
            ret = root.run("su", arrayComandos, true);

            for (String line : ret) {
                log.add(line);
                if (line.contains("Process Error in shell")) {
                    iMsgTitulo = R.string.erro;
                    iMsgTexto = R.string.msg_erro_255;
                    log.fecha();
                }
            }

            bExibirMensagemAguardando = true;
            mProgressDialog.setMax(10);
            mProgressDialog.setProgress(0);
            for (int i = 0; i < 10; i++) {
                try {
                    publishProgress(i);
                    if (!utilLocal.pref_Sem_Sleep()) {
                        Thread.sleep(1000); //Pausa antes de validar as datas dos arquivos
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            log.add("\n" + act.getString(R.string.arquivos_processados));
            bExibirMensagemValidando = true;
            mProgressDialog.setMax(arrayRefazerArquivos.length);
            mProgressDialog.setProgress(0);
            iProgress = 0;
            j = 0;
            // This second check only logs the expected and new dates; files that still differ are
            // not retried.
            for (String s : sRefazerArquivo) {
                File file = new File(arrayRefazerArquivos[j]);
                dataEsperada = util.stringToDate(arrayRefazerDataEsperada[j], act.getString(R.string.mascara_data));
                log.add(s + " - " + act.getString(R.string.data_esperada) + util.formatDataOS(dataEsperada) + " - " + act.getString(R.string.data_nova) + util.formatDataOS(new Date(file.lastModified())) + "\n");
                j++;
                publishProgress(iProgress++);
            }
        }
    }

    /**
     * sDiretorio is the absolute folder to scan; SDiretorioSemInicio is its path relative to the
     * starting folder, "" for the top call, and is used only for log and echo text.
     */
    private void processa(String sDiretorio, String SDiretorioSemInicio) throws IOException {
        // Só a chamada inicial zera o indicador; as chamadas recursivas mantêm os problemas já encontrados
        if (SDiretorioSemInicio.equals("")) {
            bProblema = false;
        }
        String sNomeArquivoPath;
        boolean bFacebook = false;
        String sTimeFacebook = "";
        File diretorio = new File(sDiretorio);
        int iQtdeArquivos;
        File[] fList = diretorio.listFiles();
        Date data;

        if (!SDiretorioSemInicio.equals("")) {
            // Adds the slash so entries are logged as "sub/file.jpg"; the top level gets no
            // prefix.
            SDiretorioSemInicio = SDiretorioSemInicio + "/";
        }
        // an unreadable subfolder lists nothing
        iQtdeArquivos = fList == null ? 0 : fList.length;
        for (int i = 0; i < iQtdeArquivos; i++) {
            // On cancel, an echo line marks the stop and this level's loop ends. Each enclosing
            // call hits the same check on its next entry and does the same.
            if (!bRunning) {
                comandos.add("echo Canceled");
                break;
            }
            // hidden entries are processed only when the user chose to show hidden files
            if (fList[i].isHidden() && !utilLocal.pref_ExibeArquivosOculots()) {
                continue;
            }
            // Entries whose absolute path verificaAcentos flags are not processed but logged in
            // the else branch.
            if (!util.verificaAcentos(fList[i].getAbsolutePath())) {
                if (fList[i].isFile()) {
                    bFacebook = false;
                    String sDataExif = "";
                    sNomeArquivoPath = fList[i].getPath();
                    String sTimestamp = "";
                    ExifInterface exif;
                    if (fonte == 1) {
                        sTimestamp = fList[i].getName();

                        if (sTimestamp.contains("received_m_mid_") && sTimestamp.length() >= 28) {
                            bFacebook = true;
                            // "received_m_mid_" is 15 characters long, so this takes the 13
                            // characters that follow it. They are parsed below as milliseconds for
                            // new Date(long). A name too short for the range is read as any other
                            // name.
                            sTimeFacebook = sTimestamp.substring(15, 28);
                        }
                        // Takes the 13 characters at positions 29 to 41, so the name needs at
                        // least 42. When several patterns match, the later check wins, so FB_IMG_
                        // overrides the others.
                        if (sTimestamp.contains("Messenger_") && sTimestamp.length() >= 42) {
                            bFacebook = true;
                            sTimeFacebook = sTimestamp.substring(29, 42);
                        }
                        // "FB_IMG_" is 7 characters long, so this takes the 13 characters right
                        // after it.
                        if (sTimestamp.contains("FB_IMG_") && sTimestamp.length() >= 20) {
                            bFacebook = true;
                            sTimeFacebook = sTimestamp.substring(7, 20);
                            Log.e("POG", "messenger " + sTimeFacebook);
                        }

                        //Hora para o WhatsApp
                        if (sTimestamp.length() == 23) {
                            sTimestamp = sTimestamp.replace("-WA", "00");
                        }

                        //Remove separadores e letras do nome do arquivo
                        sTimestamp = sTimestamp.replace("_", "").replace("-", "").replace(" ", "").replace(".", "").split("\\.")[0].toUpperCase();
                        sTimestamp = sTimestamp.replace("A", "").replace("B", "").replace("C", "").replace("D", "").replace("E", "").replace("F", "").replace("G", "").replace("H", "").replace("I", "").replace("J", "").replace("L", "").replace("M", "").replace("N", "").replace("O", "").replace("P", "").replace("R", "").replace("S", "").replace("T", "").replace("U", "").replace("V", "").replace("X", "").replace("Z", "").replace("K", "").replace("Y", "").replace("W", "");
                        // Keeps only the first 14 characters, in the yyyyMMddHHmmss form that the
                        // check below expects.
                        if (sTimestamp.length() > 14) {
                            sTimestamp = sTimestamp.substring(0, 14);
                        }
                    }
                    if (fonte == 2) {//Fotos originadas da camera
                        // The ExifInterface constructor can throw IOException, which leaves
                        // processa and is caught in doInBackground.
                        exif = new ExifInterface(fList[i].getPath());
                        sTimestamp = exif.getAttribute(ExifInterface.TAG_DATETIME);
                        sDataExif = " EXIF: " + sTimestamp;
                        if (sTimestamp == null) {
                            sTimestamp = "";
                        }
                        // An EXIF value "2017:03:15 10:20:30" becomes "20170315102030". A missing
                        // tag becomes "", which fails the check below.
                        sTimestamp = sTimestamp.replace(":", "").replace(" ", "");
                    }

                    data = null;

                    // A date taken from a Facebook-style name skips this format check and is
                    // checked only by Long.valueOf below.
                    if (!util.validaData_yyyymmddHHmmss(sTimestamp) && !bFacebook) {
                        if (fonte == 1) {
                            log.add(SDiretorioSemInicio + fList[i].getName() + " - " + act.getString(R.string.log_arq_nome_errado) + " " + sTimestamp + "\n");
                        } else {
                            log.add(SDiretorioSemInicio + fList[i].getName() + " - " + act.getString(R.string.log_erro_exif) + "\n");
                        }
                        bProblema = true;
                    } else {
                        try {
                            if (bFacebook) {
                                // The 13 characters are read as milliseconds since the epoch. Any
                                // non-digit throws NumberFormatException, which is caught below.
                                data = new Date(Long.valueOf(sTimeFacebook));
                            } else {
                                data = util.stringToDate(sTimestamp, act.getString(R.string.mascara_data));
                            }

                            // Only files that still exist are queued, and the four parallel lists
                            // get their entries together.
                            if (util.arquivoExiste(sNomeArquivoPath)) {
                                // The echo makes the shell output name each file in the log.
                                // aspasShell quotes it so names with spaces or quotes stay a
                                // single argument.
                                comandos.add("echo " + aspasShell(SDiretorioSemInicio + fList[i].getName() + ": " + act.getString(R.string.processando) + sDataExif));
                                String sComando = utilLocal.montaComando(data, tipo, sNomeArquivoPath);
                                comandos.add(sComando);
                                iQtdeArquivosProcessados++;
                                sArqProcessados.add(SDiretorioSemInicio + fList[i].getName());
                                sArqProcessadosDataOriginal.add(util.formatDataOS(new Date(fList[i].lastModified())));
                                sArqProcessadosDataEsperada.add(util.formatDataByMasc(data, act.getString(R.string.mascara_data)));
                                sArqProcessadosPath.add(sNomeArquivoPath);
                            }
                        } catch (NumberFormatException e) {
                            log.add(SDiretorioSemInicio + fList[i].getName() + " - number error " + sTimeFacebook);
                            bProblema = true;
                        }
                    }
                } else {
                    if (bRecursivo) {
                        // The relative name grows by one level, such as "sub" and then
                        // "sub/inner".
                        processa(fList[i].getAbsolutePath(), SDiretorioSemInicio + fList[i].getName());
                    }
                }
            } else {
                bProblema = true;
                log.add(SDiretorioSemInicio + fList[i].getName() + " - " + act.getString(R.string.log_erro_acento));
            }

            // Progress moves for every entry not skipped as hidden, folders included, matching
            // what contaArquivos counted.
            publishProgress(iProgress++);

            // A full batch is sent as soon as it fills, so long runs do not hold every command in
            // memory until the end.
            if (comandos.size() >= (iQtdePorLote * 2)) {
                log.add("\n" + act.getString(R.string.novo_lote) + "\n");
                String[] arrayComandos = util.StringListToStringArray(comandos);
                comandos.clear();
                List<String> ret = root.run("su", arrayComandos, true);
                for (String line : ret) {
                    log.add(line);
                    if (line.contains("Process Error in shell")) {
                        iMsgTitulo = R.string.erro;
                        iMsgTexto = R.string.msg_erro_255;
                        log.fecha();
                        bRunning = false;
                        // This returns only from the current level. Outer levels stop through
                        // bRunning, and doInBackground returns because iMsgTitulo is set.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Wraps the text in single quotes and turns each inner quote into '\'' (close, escaped quote,
     * reopen), so "it's" becomes 'it'\''s'.
     */
    private static String aspasShell(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Adds to iQtdeArqTotal the number of entries processa will visit: every entry of each folder,
     * recursing into subfolders when bRecursivo is set.
     */
    private void contaArquivos(String sDiretorio) {
        int iQtdeArquivos;
        try {
            boolean bExibirArqOcultos = utilLocal.pref_ExibeArquivosOculots();

            File diretorio = new File(sDiretorio);
            File[] fList = diretorio.listFiles();
            // A folder that cannot be listed gives null here, and the NullPointerException is
            // caught below.
            iQtdeArquivos = fList.length;

            iQtdeArqTotal += iQtdeArquivos;

            if (bRecursivo) {
                for (int i = 0; i < iQtdeArquivos; i++) {
                    if (!fList[i].isFile()) {
                        // Hidden subfolders are counted into only when the hidden-files preference
                        // is on, as processa does.
                        if (!fList[i].isHidden() || (fList[i].isHidden() && bExibirArqOcultos)) {
                            contaArquivos(fList[i].getAbsolutePath());
                        }
                    }
                }
            }
            // Removes this folder's hidden entries from the count, since processa skips them
            // without publishing progress.
            if (!bExibirArqOcultos) {
                for (int i = 0; i < iQtdeArquivos; i++) {
                    if (fList[i].isHidden()) {
                        iQtdeArqTotal--;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception sets the whole total, not just this folder's share, to zero.
            iQtdeArqTotal = 0;
            log.exception_to_log(e);
        }
    }
}
