package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calsalix.files.FileHasher;
import br.com.calsalix.pogutil.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Classe para com a tarefa assíncrona de gerar o arquivo texto
 *
 * @see UtilLocal
 */
public class TimestampTask extends AsyncTask<String, Integer, String> {

    private int iQtdeArquivos; // Quantidade total de arquivos
    private int iQtdeArquivosProcessados; // Quantidade total de arquivos processados
    private int iMsgTitulo; // msgé o título da mensagem
    private int iMsgTexto; // Msgé o corpo da mensagem

    private Context ctx;
    private Activity act;

    private Util util;
    private TouchTester settings;

    private ProgressDialog mProgressDialog;

    private int i = 0; // Posição no arquivo
    private String sDir; // Nome do diretório
    private String sArq; // Nome da arquivo a ser carregado ou novo gerado
    private boolean bBkp = false; // Indica se é para fazer backup
    private boolean bProxImg = false; // Flag para processar a das imagens
    private FileOutputStream out = null; // Arquivo de saída gerado com a lista de arquivos
    private int iQtdeArqTotal = 0; // Qtde de arquivos existentes
    private int iQtdeTotalProcessados = 0;
    private Logger log;
    private int tipo; // Tipo de touch local utilizado
    private int fonte;
    private boolean bRecursivo = true;
    private PlaceholderHolder anuncio;

    /**
     * Construtor da classe
     *
     * @param anuncioLocal Marcador dos anúncios (null)
     * @param activity Classe com a activity
     * @param context Classe com o contexto
     * @param sDiretorio Nome do diretório a ser processado
     * @param sArquivo Nome do arquivo a ser lido
     * @param bBackup Se o processamento é de backup
     * @param tipol Tipo de toch a ser utilizado nas imagens
     * @param fontel Fonte a ser utilizada
     * @param bRecursivol Se o processamento dos diretórios é recursivo
     *
     */
    public TimestampTask(PlaceholderHolder anuncioLocal, Activity activity, Context context, String sDiretorio, String sArquivo, boolean bBackup,
                                  int tipol, int fontel, boolean bRecursivol) {
        sDir = sDiretorio;
        sArq = sArquivo;
        ctx = context;
        act = activity;
        bBkp = bBackup;
        tipo = tipol;
        fonte = fontel;
        bRecursivo = bRecursivol;
        // A backup with an empty file name is followed by image processing; any other backup is
        // followed by loading sArq. Both sides of & are evaluated, so sArquivo must not be null.
        bProxImg = false;
        if (bBkp & sArquivo.equals(""))
            bProxImg = true;
        mProgressDialog = new ProgressDialog(ctx);
        util = new Util(act);
        settings = new TouchTester(act);
        anuncio = anuncioLocal;
        log = new Logger(act);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.setIndeterminate(false);
        // 100 is only a placeholder. doInBackground replaces it with the counted number of entries
        // before any progress is published.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (bBkp) {
            mProgressDialog.setTitle(act.getString(R.string.msg_processando_bkp));
        } else {
            mProgressDialog.setTitle(act.getString(R.string.msg_processando));
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The button only cancels the dialog, so every cancel path goes through the
        // OnCancelListener below.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, act.getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.cancel();
                    }
                });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(ctx, act.getString(R.string.msg_processamento_cancelado),
                        Toast.LENGTH_LONG).show();
                i = iQtdeArquivos;
                // A cancelled AsyncTask does not call onPostExecute. Neither the result alert nor
                // the chaining to the next task happens after a cancel.
                cancel(true);
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... aurl) {
        File diretorio = new File(sDir);
        // This default is what gets returned when a backup is requested but turned off in the
        // preferences. iMsgTitulo stays 0 in that case, so onPostExecute still shows it as a path
        // and still starts the next task.
        String sPath = act.getString(R.string.desligou_backup);
        // 0 means success. onPostExecute shows the path and chains or reports success only when
        // iMsgTitulo is still 0.
        iMsgTitulo = 0;
        iMsgTexto = 0;
        // Testa se é para fazer o backup
        if ((!bBkp) || (bBkp && settings.isBackupEnabled())) {
            if (util.verificarSD()) {
                if (diretorio.exists()) {
                    // Arquivo que receberá o resultado:
                    String sFileName = sDir.replace("/", ".");
                    sFileName = util.dataHoraAtualByMasc(act.getString(R.string.mascara_data))
                            + sFileName;
                    if (bBkp) {
                        sFileName += ".bkp.fts";
                    } else {
                        sFileName += ".fts";
                    }
                    File[] fList = diretorio.listFiles();
                    // An empty directory, or a path that lists nothing (a file, an unreadable
                    // folder), reports msg_dir_vazio and creates no output file.
                    if (fList == null || fList.length < 1) {
                        iMsgTitulo = R.string.atencao;
                        iMsgTexto = R.string.msg_dir_vazio;
                    } else {
                        // The output goes to the app-specific external files directory. Its full
                        // path is what onPostExecute shows.
                        File f = new File(ctx.getExternalFilesDir(null), sFileName);
                        sPath = f.getPath();
                        try {
                            out = new FileOutputStream(f);
                            iQtdeArquivosProcessados = 0;
                            // The count must run before processa so the progress maximum is known
                            // first. iQtdeArqTotal only accumulates, and it starts at 0 for each
                            // task instance.
                            contaArquivos(sDir); // Conta a quantidade de arquivos existentes
                            mProgressDialog.setMax(iQtdeArqTotal);
                            processa(sDir, "");
                            // Fecha arquivo gerado
                            out.flush();
                            out.close();
                        } catch (Exception e1) {
                            iMsgTitulo = R.string.erro;
                            iMsgTexto = R.string.msg_erro_nao_previsto;
                            e1.printStackTrace();
                        }
                    }
                } else {
                    iMsgTitulo = R.string.atencao;
                    iMsgTexto = R.string.msg_dir_nao_existe;
                }
            } else {
                iMsgTitulo = R.string.atencao;
                iMsgTexto = R.string.msg_sd_nao_disponivel;
            }
        }
        return sPath;
    }

    @Override
    protected void onPostExecute(String sParam) {
        mProgressDialog.dismiss();

        // Pega controles da activity principal
        TextView txtPathResult = (TextView) act.findViewById(R.id.textoPath);
        TextView txtTexto1 = (TextView) act.findViewById(R.id.texto1);
        CardView cardImagens2 = (CardView) act.findViewById(R.id.cardImagens2);
        // The card is shown on every outcome, including errors.
        cardImagens2.setVisibility(View.VISIBLE);

        // A backup is the first step of a chain. On success it hands the same directory and touch
        // type to the next task; on failure the chain stops at the alert.
        if (bBkp) { // Processando backup
            if (iMsgTitulo == 0) {
                txtTexto1.setVisibility(View.INVISIBLE);
                txtPathResult.setText(sParam);
                if (bProxImg) { // Próximo é carregar as imagens
                    new FileTimestampTask(anuncio,
                            act, ctx, sDir, tipo, fonte, bRecursivo).execute("");
                } else { // Próximo é carregar arquivo
                    new FragmentLoadAsyncTask(act, ctx, sDir, sArq, tipo).execute("");
                }
            } else {
                util.alert(iMsgTitulo, iMsgTexto);
            }
        } else { // Não executará o backup
            if (iMsgTitulo == 0) {
                txtTexto1.setVisibility(View.VISIBLE);
                txtPathResult.setText(sParam);
                // The count includes only regular files written to the output, not directories.
                util.alert(R.string.sucesso, String.valueOf(iQtdeArquivosProcessados) + " "
                        + ctx.getString(R.string.msg_arq_processados));
            } else {
                util.alert(iMsgTitulo, iMsgTexto);
            }
        }

    }

    /**
     * Método que faz a contagem de arquivos a serem processados, para atualizar a barra de progresso
     *
     * @param sDiretorio Nome do diretório
     */
    private void contaArquivos(String sDiretorio) {
        // This adds every entry, file or directory, because processa publishes progress once per
        // entry of either kind. An unreadable directory (listFiles returns null) adds nothing.
        // Example: 3 files plus 1 subfolder holding 2 files gives 4 + 2 = 6 when recursive.
        File diretorio = new File(sDiretorio);
        File[] fList = diretorio.listFiles();
        if (fList == null) // Diretório sem permissão de leitura
            return;
        // This local shadows the field of the same name; the field is not touched here.
        int iQtdeArquivos = fList.length;
        iQtdeArqTotal += iQtdeArquivos;
        if (bRecursivo) {
            for (int i = 0; i < iQtdeArquivos; i++) {
                if (!fList[i].isFile()) { // Se não é arquivo
                    contaArquivos(fList[i].getAbsolutePath());
                }
            }
        }
        // Only the hidden entries of this level are subtracted.
        if (!settings.isHiddenEnabled()) {
            for (int i = 0; i < iQtdeArquivos; i++) {
                if (fList[i].isHidden())
                    iQtdeArqTotal--;
            }
        }
    }

    /**
     * Percorre diretórios e subdiretórios e faz a chamada do backup
     *
     * @param sDiretorio Nome do diretório
     * @param SDiretorioSemInicio Nome do diretório menos a raiz, para ser utilizado na gravação do
     * arquivo
     *
     * @throws IOException
     */
    private void processa(String sDiretorio, String SDiretorioSemInicio) throws IOException {
        // This writes one line per regular file, with the path relative to the starting directory.
        // The format is "name;date" for backups or when hashing is off, and "name;date;sha1"
        // otherwise. Example: starting at "/sdcard/A", the file "/sdcard/A/B/c.jpg" is written as
        // "B/c.jpg;<date>".
        try {
            File diretorio = new File(sDiretorio);
            File[] fList = diretorio.listFiles();

            // The top-level call passes "", so top-level names get no leading slash while nested
            // ones get "sub/".
            if (!SDiretorioSemInicio.equals(""))
                SDiretorioSemInicio = SDiretorioSemInicio + "/";

            if (fList != null) {
                int iQtdeArquivos = fList.length;

                // a cancel from the dialog stops the walk
                for (int i = 0; i < iQtdeArquivos && !isCancelled(); i++) {
                    // Progress is counted per entry, directories included, to match the total from
                    // contaArquivos.
                    iQtdeTotalProcessados += 1;
                    publishProgress(iQtdeTotalProcessados);

                    if (fList[i].isFile()) { // É arquivo
                        String sLinha;
                        // Testa se é o backup, para não gerar o Hash
                        boolean pref_GerarHash = settings.isHashEnabled();
                        // Backup lines never carry a hash, whatever the preference says.
                        if (bBkp | !pref_GerarHash) {
                            sLinha = SDiretorioSemInicio + fList[i].getName() + ";" + util.formatDataByMasc(new Date(fList[i].lastModified()),
                                    act.getString(R.string.mascara_data)) + "\n";
                        } else { // É a geração do comprovante
                            sLinha = SDiretorioSemInicio + fList[i].getName() + ";" + util.formatDataByMasc(new Date(fList[i].lastModified()),
                                    act.getString(R.string.mascara_data)) + ";" + FileHasher.sha1OfFile(fList[i]) + "\n";
                        }
                        log.printMessage(fList[i].getName() + ";" + String.valueOf(fList[i].lastModified()));
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        out.write(sLinha.getBytes());
                        iQtdeArquivosProcessados += 1;
                    } else if (bRecursivo) { // É diretório e a flag processar diretórios é verdadeira
                        processa(fList[i].getAbsolutePath(), SDiretorioSemInicio + fList[i].getName());
                    }
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Atualizar barra de progresso
     *
     * @param progress Progresso
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        act.runOnUiThread(new Runnable() {

            public void run() {
                mProgressDialog.setProgress(progress[0]);
            }
        });
    }
}
