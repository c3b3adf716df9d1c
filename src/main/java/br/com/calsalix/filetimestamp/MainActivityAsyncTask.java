package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Classe com a tarefa assíncrona da principal
 *
 * @see UtilLocal
 */
public class MainActivityAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * This runs root detection and the touch tests off the UI thread. The results go to the "root"
     * and "touch" preferences, not to the return value.
     */
    private ProgressDialog progressDialog;
    private UtilLocal utilLocal;
    private Activity act;

    /**
     * Construtor da classe
     *
     * @param activity Activity a ser aberta
     */
    public MainActivityAsyncTask(Activity activity) {
        act = activity;
        utilLocal = new UtilLocal(act);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Mostra barra de progresso
        progressDialog = new ProgressDialog(act);
        progressDialog.setMessage(act.getString(R.string.analisando_dispositivo));
        // The dialog is not cancelable, so it cannot be dismissed while the su commands are still
        // running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... aurl) {
        utilLocal.VerificaRootTestaTouch(act);
        return "";
    }

    @Override
    protected void onPostExecute(String sParam) {
        // Executa quando terminou de executar a doInBackground
        progressDialog.dismiss();
    }

}
