/*
 * Runs as an AsyncTask. onPreExecute shows a blocking progress dialog, doInBackground does the
 * whole job in runLoading, and onPostExecute reveals the result views, shows the log path and
 * reports either the error or a count. runLoading turns each usable line into a TouchTester
 * command and sends the queue to runBatch each time getTestQuantity commands are waiting. It also
 * keeps names and expected dates for the check that follows. Errors travel only through
 * resultTitle and resultMessage, because the background result is always null.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.shell.ShellCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Background task that applies a saved .fts list to a folder. Each line "relative/name;date[;sha1]"
 * gives the file under the folder its listed date through root shell commands, run in batches; after
 * a pause each file's new date is checked and everything goes to a log, with the listed files that
 * the folder lacks.
 */
public final class FragmentLoadAsyncTask extends AsyncTask {

    private Activity activity;
    private Context context;
    private String directoryPath;
    private String ftsPath;
    private int mode;
    private String logPath;
    /**
     * Counts files whose new time matches the listed one as formatDisplayDate text.
     */
    private int processedCount;
    /**
     * Set by a missing file, a line without a date or a time that did not match; it adds the
     * not-processed note to the success message.
     */
    private boolean hasSkipped = false;
    /**
     * 0 means success; any other value is a string id shown together with resultMessage.
     */
    private int resultTitle;
    private int resultMessage;
    private ProgressDialog progressDialog;
    private ActivityHelper messageUtils;
    private TouchTester settings;
    private Logger logger;

    public FragmentLoadAsyncTask(Activity activity, Context context, String directoryPath, String ftsPath, int mode) {
        this.activity = activity;
        this.context = context;
        this.directoryPath = directoryPath;
        this.ftsPath = ftsPath;
        this.mode = mode;
        this.progressDialog = new ProgressDialog(context);
        this.messageUtils = new ActivityHelper(activity);
        this.settings = new TouchTester(activity);
        this.logger = new Logger(activity);
    }

    private String runLoading() {
        String mask = activity.getString(R.string.mascara_data);
        // The list is read before the storage check; a null result is reported as a missing file.
        String[] lines = messageUtils.readFileByLine(ftsPath);
        resultTitle = 0;
        if (!ActivityHelper.isExternalStorageAvailable()) {
            resultTitle = R.string.atencao;
            resultMessage = R.string.msg_sd_nao_disponivel;
            return null;
        }
        if (lines == null) {
            resultTitle = R.string.atencao;
            resultMessage = R.string.msg_arq_nao_existe;
            return null;
        }
        List<String> commands = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Date> expectedDates = new ArrayList<>();
        try {
            // The log goes in the app's external files folder, named by the current time in the
            // date mask followed by the folder path with '/' turned into '.'; for example, the
            // folder /sdcard/DCIM gives a name ending in .sdcard.DCIM.log.
            File logFile = new File(context.getExternalFilesDir(null),
                    ActivityHelper.formatCurrentDate(mask) + directoryPath.replace("/", ".") + ".log");
            logPath = logFile.getPath();
            // Assigned before the first log call, which writes to this stream.
            logger.logStream = new FileOutputStream(logFile);
            logger.log(activity.getString(R.string.log_inicio_proc_imagens) + " " + directoryPath + " - " + ftsPath);
            logger.log(activity.getString(R.string.tipo) + " " + String.valueOf(mode));
            // The batch size comes from TouchTester; a value of 0 or 1 flushes after every file.
            int batch = settings.getTestQuantity();
            for (String line : lines) {
                // A line with no ';' still gives one field, so fields[0] always exists; it names
                // the file relative to the folder.
                String[] fields = line.split(";");
                File file = new File(directoryPath, fields[0]);
                // A line without a date, or whose file is missing or is a folder, is only logged,
                // and the run goes on.
                if (fields.length < 2 || !file.isFile()) {
                    logger.log(fields[0] + " - " + activity.getString(R.string.log_arq_ausente));
                    hasSkipped = true;
                    continue;
                }
                // The date is parsed with the same mask as the log name; any third field is not
                // read here.
                Date date = ActivityHelper.parseDate(fields[1], mask);
                commands.add(settings.buildCommand(date, mode, file.getPath()));
                names.add(fields[0]);
                expectedDates.add(date);
                // A full batch is run and emptied at once; a shell error stops the whole run, and
                // earlier batches stay applied.
                if (commands.size() >= batch && !runBatch(commands)) {
                    return null;
                }
            }
            // Flushes the last batch, which may be empty.
            if (!runBatch(commands)) {
                return null;
            }
            // The 10-second pause comes before any new time is read; TouchTester can turn it off.
            if (!settings.isSleepDisabled()) {
                Thread.sleep(10000);
            }
            logger.log("\n" + activity.getString(R.string.arquivos_processados));
            for (int index = 0; index < names.size(); index++) {
                Date newDate = new Date(new File(directoryPath, names.get(index)).lastModified());
                logger.log(names.get(index) + " - " + activity.getString(R.string.data_esperada) + messageUtils.formatDisplayDate(expectedDates.get(index))
                        + " - " + activity.getString(R.string.data_nova) + messageUtils.formatDisplayDate(newDate));
                // The match is judged on formatted text, so two times that differ only below that
                // format's precision count as equal.
                if (!messageUtils.formatDisplayDate(expectedDates.get(index)).equals(messageUtils.formatDisplayDate(newDate))) {
                    hasSkipped = true;
                } else {
                    processedCount++;
                }
            }
            logger.log("\n" + activity.getString(R.string.sucesso));
            // The log is closed here on success and in runBatch on a shell error; the exception
            // path only logs the exception.
            logger.close();
        } catch (Exception e) {
            // Any exception, such as a bad date or a stream error, ends as msg_erro_nao_previsto.
            resultTitle = R.string.erro;
            resultMessage = R.string.msg_erro_nao_previsto;
            logger.logException(e);
        }
        return null;
    }

    // runs and empties one batch; false when the shell failed, which ends the run
    private boolean runBatch(List<String> commands) {
        // All commands in the batch go to one su shell, and each line it prints is logged.
        for (String line : ShellCommand.run("su", ActivityHelper.toArray(commands))) {
            logger.log(line);
            // The first output line containing this text marks the failure; the list is then left
            // as it is, without being cleared.
            if (line.contains("Process Error in shell")) {
                resultTitle = R.string.erro;
                resultMessage = R.string.msg_erro_255;
                logger.close();
                return false;
            }
        }
        // The list is emptied only after a clean run, so the next batch starts from zero.
        commands.clear();
        return true;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog.setTitle(activity.getString(R.string.msg_processando));
        // Not cancelable, so the user waits until doInBackground ends.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return runLoading();
    }

    @Override
    protected final void onPostExecute(Object result) {
        progressDialog.dismiss();
        // These are the views FragmentImage hides on each browse; here they are shown again.
        for (int id : new int[]{R.id.texto1, R.id.texto2, R.id.cardImagens2, R.id.cardImagens3}) {
            activity.findViewById(id).setVisibility(View.VISIBLE);
        }
        ((TextView) activity.findViewById(R.id.textoLog)).setText(logPath);
        if (resultTitle != 0) {
            messageUtils.showMessage(resultTitle, resultMessage);
        } else {
            // For example, 3 matched files and one missing file give "3 " plus
            // msg_arq_processados, then a new line with msg_arq_nao_processado and
            // msg_verifique_log.
            messageUtils.showMessage(R.string.sucesso, String.valueOf(processedCount) + " " + context.getString(R.string.msg_arq_processados)
                    + (hasSkipped ? "\n" + context.getString(R.string.msg_arq_nao_processado) + " " + context.getString(R.string.msg_verifique_log) : ""));
        }
    }
}
