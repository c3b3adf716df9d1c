/*
 * Sets one file's modification time to a target date by running a touch command as root in the
 * background, then polls the file for up to twenty seconds to see whether its time changed. If the
 * first change lands within a day of the target but not on it, the command runs again with the
 * target shifted by the opposite of that offset, and the file is polled until its formatted time
 * matches. The worker thread sets the flags validating, reprocessing and revalidating, plus round,
 * just before each publishProgress; the UI runnable reads them to pick the dialog text and then
 * clears them. The work fills titleRes and messageRes, and onPostExecute shows them. onPreExecute
 * must create progressDialog before any later callback uses it.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.shell.ShellCommand;
import br.com.calsalix.filetimestamppro.R;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class AdjustTimestampTask extends AsyncTask {

    /**
     * Turns a date, a mode and a path into the shell command string for both touch runs.
     */
    private TouchTester settings;
    private Date target;
    /**
     * Command variant number, passed unchanged to buildCommand on the first run and on the retry.
     */
    private int mode;
    private String path;
    private int counter = 0;
    private Logger logger;

    /**
     * Written on the worker thread before publishProgress and cleared by the UI runnable once it
     * has chosen a message; round carries the poll index shown in brackets.
     */
    boolean validating = false;
    boolean revalidating = false;
    boolean reprocessing = false;
    int round = 0;

    private String [] dates;


    private ShellCommand shell;
    private ActivityHelper fileHelper;
    ProgressDialog progressDialog;
    Activity activity;


    /**
     * String resource ids for the closing dialog; each shell run first resets the title to the
     * warning text and switches both ids to success only if no known error line appeared.
     */
    private int titleRes, messageRes;

    /**
     * d is the target date, s the command mode and p the file path; the helper, shell and logger
     * are built here so execute can run without more setup.
     */
    public AdjustTimestampTask(Activity adjustActivity, Date d, int s, String p, TouchTester set) {
        activity = adjustActivity;
        target = d;
        mode = s;
        path = p;
        fileHelper = new ActivityHelper(activity);
        shell = new ShellCommand();
        logger = new Logger(activity);

        settings = set;
        dates = new String[settings.maxAttempts];
        dates = settings.expectedDates;
    }

    /**
     * Always returns null; the outcome reaches the UI through titleRes, messageRes and the file's
     * own timestamp.
     */
    private String runAdjustment() {
        Date novaData = null;

        logger.printMessage("\n\nProcessando arquivo único:\n" + path);

        File file = new File(path);
        // Time before the touch, kept so polling can tell when the file actually changed.
        Date atual = new Date(file.lastModified());
        // o resultado desta comparação não é usado
        fileHelper.formatDate(atual).substring(0,10).equals( fileHelper.formatDate(target).substring(0,10)   );

        String touch = settings.buildCommand(target,mode,path);

        // Runs the command through su and scans every returned line for known error texts.
        List<String> lista = ShellCommand.run("su", new String[]{touch});
        titleRes = R.string.atencao;
        boolean semErro = true;
        for (String line: lista) {
            logger.printMessage(line);

            // Both texts map to the same message; if several error lines match, the last one seen
            // sets messageRes.
            if ( (line.contains("touch: not found")) | (line.contains("unknown option"))) {
                semErro = false;
                messageRes = R.string.msg_no_busybox;
            }
            if (line.contains("Process Error in shell")) {
                semErro = false;
                messageRes =  R.string.msg_erro_255;
            }
        }
        if (semErro) {
            titleRes = R.string.sucesso;
            messageRes = R.string.msg_data_ajustada;
        }

        logger.printMessage("Iniciando contagem para ver se atualizou corretamente");

        boolean recontagem = false;

        // One check per second; setting i to 21 ends the loop after the current one-second sleep.
        for (int i = 0; i < 20; i++) { //testa por até 20 segundos
            round = i;
            validating=true;

            publishProgress(new Integer[]{i});

            logger.printMessage("Round " + String.valueOf(i) +  " - " +"Original: "+fileHelper.formatDate(atual) + " - " +"Atual: "+fileHelper.formatDate(new Date(file.lastModified())) + " - " +"Desejada: "+fileHelper.formatDate(target)+" -- Comparação: " + fileHelper.formatDate(new Date(file.lastModified())).substring(0, 10) + " e " + fileHelper.formatDate(target).substring(0, 10) + " " + String.valueOf(file.lastModified()) + " " + target.getTime());
            // Change is detected by comparing formatted strings, so a shift smaller than what
            // formatDate shows is not noticed.
            if (!fileHelper.formatDate(new Date(file.lastModified())).equals(fileHelper.formatDate(atual))) //se mudou
            {
                logger.printMessage("Mudou " + String.valueOf(i) + " - " +"Original: "+fileHelper.formatDate(atual) + " - " +"Atual: "+fileHelper.formatDate(new Date(file.lastModified())) + " - " +"Desejada: "+fileHelper.formatDate(target)+" -- Comparação: " + fileHelper.formatDate(new Date(file.lastModified())).substring(0, 10) + " e " + fileHelper.formatDate(target).substring(0, 10) + " " + String.valueOf(file.lastModified()) + " " + target.getTime());

                // Offset of the landed time from the target in milliseconds, e.g. target 10:00:00
                // and file at 13:00:00 gives +10800000, so novaData becomes 07:00:00 to cancel the
                // same shift on the second run.
                long difer = file.lastModified() - target.getTime();

                    novaData=new Date(target.getTime() - (difer));
                logger.printMessage("Diferença: "+String.valueOf(difer));

                // A zero offset means the target was hit; only offsets strictly between minus and
                // plus 86400000 ms trigger a retry.
                if (difer != 0) {
                    if (difer < 86400000 && difer > -86400000) {
                        logger.printMessage("Nova data a ser utilizada: " + fileHelper.formatDate(novaData));
                        // Se a diferenca for menor que 1 dia, vai refazer o processo diminuindo a diferenca encontrada no processo anterior
                        recontagem = true;
                    } else {
                        logger.printMessage("Não vai refazer pois a diferença é maior que 1 dia");
                    }
                }
                i=21;
            }

            try { //espera pra ver se tem mudanca
                Thread.sleep(1000);
            }
            catch(InterruptedException e) {
                logger.printException(e);
            }
        }   


        // The reprocessing message is published whether or not a retry follows; the 1 becomes the
        // dialog progress value.
        reprocessing = true;
        publishProgress(new Integer[]{1});
        if (recontagem) {
            logger.printMessage("Refazendo devido diferença");

            // novaData is non-null here because recontagem is only set in the branch that assigns
            // it.
            touch = settings.buildCommand(novaData,mode,path);

            lista = ShellCommand.run("su", new String[]{touch});
            titleRes = R.string.atencao;
            semErro = true;
            for (String line: lista) {
                logger.printMessage(line);

                if ( (line.contains("touch: not found")) | (line.contains("unknown option"))) {
                    semErro = false;
                    messageRes = R.string.msg_no_busybox;
                }
                if (line.contains("Process Error in shell")) {
                    semErro = false;
                    messageRes =  R.string.msg_erro_255;
                }
            }
            if (semErro) {
                titleRes = R.string.sucesso;
                messageRes = R.string.msg_data_ajustada;
            }

            logger.printMessage("Reiniciando contagem para ver se atualizou corretamente.");
            file = new File(path);
            for (int i=0; i<20; i++) { //testa por até 20 segundos
                round = i;
                revalidating = true;
                publishProgress(new Integer[]{i});

                logger.printMessage("Round " + String.valueOf(i) +  " - " +fileHelper.formatDate(new Date(file.lastModified())) +   " - Desejada: "+fileHelper.formatDate(target));
                // The retry counts as done only when the full formatted time equals the original
                // target, not the shifted novaData.
                if (fileHelper.formatDate(new Date(file.lastModified())).equals(     fileHelper.formatDate(target)))
                {
                    logger.printMessage("Igual " + String.valueOf(i) +  " - " +fileHelper.formatDate(new Date(file.lastModified())) +   " - Desejada: "+fileHelper.formatDate(target));
                    i=21; //ja eh essa a data que quer
                }

                try {
                    Thread.sleep(1000);
                }
                catch(InterruptedException e) {
                    logger.printException(e);
                }
            }   
        }

        return null;         
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        return runAdjustment();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread after the work; it reads lastModified again, so the button shows
        // the time now on disk even if polling never saw a match.
        Button verificar = (Button) activity.findViewById(R.id.btnVerificar);
        fileHelper.showMessage(titleRes, activity.getString(messageRes));
        File file = new File(path);
        verificar.setText(fileHelper.formatDate(new Date(file.lastModified())));
        verificar.setEnabled(true);
        progressDialog.dismiss();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Created here, before doInBackground starts, because onProgressUpdate and onPostExecute
        // both use progressDialog.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.processando));
        progressDialog.setMessage(activity.getString(R.string.processando));
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // runAdjustment only publishes single-element Integer arrays, so the cast holds for every
        // update.
        Integer[] x = (Integer[]) values;
        super.onProgressUpdate(x);

        final Integer[] finalX = x;
        // If several flags are set, each matching branch overwrites the message in turn, so
        // revalidating wins over reprocessing and reprocessing over validating; an update with no
        // flag set leaves the previous text.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                progressDialog.setProgress(finalX[0]);

                if (validating) {
                    progressDialog.setMessage(activity.getString(R.string.validando) + " (" + String.valueOf(round) + ")");
                    validating=false;
                }
                if (reprocessing) {
                    progressDialog.setMessage(activity.getString(R.string.reprocessando));
                    reprocessing = false;
                }
                if(revalidating) {
                    progressDialog.setMessage(activity.getString(R.string.revalidando) + " (" + String.valueOf(round) + ")");
                    revalidating=false;
                }
                
            }
        } );

    }
}
