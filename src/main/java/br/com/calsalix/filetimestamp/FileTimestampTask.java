/*
 * Walks a directory, and optionally its subfolders, in the background, takes a date for each
 * supported file from its name or its EXIF DateTime, and queues shell commands to run through "su"
 * that set each file's timestamp. The commands run in batches while the walk goes on, and whatever
 * is left runs at the end. After a pause, each file's lastModified is compared with the expected
 * date, and mismatches get one more round of rebuilt commands. The parallel lists are filled in
 * step, so index i refers to the same file in each. resultTitle and resultMessage carry the
 * outcome to onPostExecute, and the phase flags carry title changes to onProgressUpdate.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calsalix.shell.ShellCommand;
import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Raw AsyncTask: doInBackground ignores its parameters and always returns null, so the outcome
 * travels through the resultTitle, resultMessage, processedCount and hasSkipped fields instead.
 */
public final class FileTimestampTask extends AsyncTask {

    Activity activity;
    ProgressDialog progressDialog;
    /**
     * Number of files queued for a timestamp command; it is shown in the final message and is the
     * progress max during validation.
     */
    private int processedCount;
    /**
     * Set whenever a file's date can't be found or parsed; it adds a "check the log" note to the
     * success message.
     */
    private boolean hasSkipped = false;
    private String directoryPath;
    private Context context;
    /**
     * Accumulated across the recursion in countFiles and used as the progress max of the first
     * phase; it counts directories as entries too.
     */
    private int totalFiles = 0;
    private boolean includeSubfolders = true;
    /**
     * Starts as a bare file name built from the current date and the directory, and is replaced by
     * the full path of the created log file, which onPostExecute displays.
     */
    private String logPath;
    private FileOutputStream fos = null;
    private int processedIndex = 0;
    /**
     * Pending shell lines; each queued file adds two (an echo and the timestamp command).
     */
    private List<String> commands;
    private List<String> processedNames;
    private List<String> originalDates;
    private List<String> expectedDates;
    private List<String> reprocessPaths;
    private List<String> reprocessExpectedDates;
    private List<String> reprocessObtainedDates;
    private List<String> filePaths;
    private ShellCommand shellCommand = new ShellCommand();
    private int mode;
    private int nameSource;
    /**
     * String resource ids; 0 means no error, and any other value makes onPostExecute show these
     * ids instead of the success message.
     */
    private int resultTitle;
    private int resultMessage;
    /**
     * Cleared by the cancel listener or a failed batch; processDirectory checks it before each
     * entry.
     */
    private boolean running = true;
    int progressCount = 0;
    private ActivityHelper messageUtils;
    /**
     * Phase flags are set on the background thread and read and cleared in onProgressUpdate, so
     * each one changes the dialog title once, at the next progress update.
     */
    boolean preparing = false;
    boolean validating = false;
    boolean reprocessing = false;
    private TouchTester settings;
    /**
     * Batch size in files; the default is replaced in onPreExecute by the value from settings.
     */
    private int testQuantity = 100;
    private Logger logger;
    private PlaceholderHolder listener;

    /**
     * The ProgressDialog is created here but configured and shown only in onPreExecute.
     */
    public FileTimestampTask(PlaceholderHolder listener, Activity activity, Context context, String directoryPath, int mode, int nameSource, boolean includeSubfolders) {

        this.directoryPath = directoryPath;
        this.context = context;
        this.activity = activity;
        this.mode = mode;
        this.nameSource = nameSource;
        this.includeSubfolders = includeSubfolders;
        this.progressDialog = new ProgressDialog(this.context);
        this.messageUtils = new ActivityHelper(this.activity);
        this.settings = new TouchTester(this.activity);
        this.logger = new Logger(this.activity);
        this.listener = listener;
    }

    /**
     * Always returns null; every path that fails sets resultTitle and resultMessage, and the lists
     * are re-created so each run starts empty.
     */
    private String runProcessing() {

        File processingDir = new File(directoryPath);
        commands = new ArrayList<>();
        processedNames = new ArrayList<>();
        filePaths = new ArrayList<>();
        originalDates = new ArrayList<>();
        expectedDates = new ArrayList<>();
        reprocessPaths = new ArrayList<>();
        reprocessExpectedDates = new ArrayList<>();
        reprocessObtainedDates = new ArrayList<>();
        resultTitle = 0;
        resultMessage = 0;
        hasSkipped = false;
        //Verifica se o SD Card está disponível
        if (ActivityHelper.isExternalStorageAvailable()) {
            //Verifica se o diretório a ser processado existe
            if (processingDir.exists()) {
                //Cria o nome do arquivo de log
                logPath = directoryPath.replace("/", ".");
                // Log name is the date in the mascara_data mask followed by the path with slashes
                // turned into dots, e.g. "/sdcard/DCIM" gives <date>.sdcard.DCIM.log.
                logPath = ActivityHelper.formatCurrentDate(activity.getString(R.string.mascara_data)) + logPath + ".log";
                // Se não existirem arquivos no diretório (a file or an unreadable folder lists none)
                if (processingDir.listFiles() == null || processingDir.listFiles().length <= 0) {
                    resultTitle = R.string.atencao;
                    resultMessage = R.string.msg_dir_vazio;
                } else {
                    try {
                        //Cria o arquivo de log
                        File logFile = new File(context.getExternalFilesDir(null), logPath);
                        // The log goes to the app's external files directory, and the stream is
                        // handed to logger, which writes every later log line to it.
                        fos = new FileOutputStream(logFile);
                        logPath = logFile.getPath();
                        logger.logStream = fos;
                        logger.log(activity.getString(R.string.log_inicio_proc_imagens) + " " + directoryPath);
                        logger.log(activity.getString(R.string.tipo) + " " + String.valueOf(mode));
                        //Conta os arquivos informados no diretório
                        processedCount = 0;
                        // Counting must come before processDirectory, because its total becomes
                        // the progress bar's max.
                        countFiles(directoryPath);
                        progressDialog.setMax(totalFiles);
                        //Chama a rotina para processamento de arquivos
                        processDirectory(directoryPath, "");
                        // a batch that failed in the shell has closed the log and set the error
                        if (resultTitle != 0) {
                            // A failed batch has already closed the log and set the error, so
                            // nothing more may run.
                            return null;
                        }
                        //Metodo para executar comandos de root nos arquivos encontrados
                        String[] cmdArray = ActivityHelper.toArray(commands);
                        // Taken after the walk; these arrays stay index-aligned with
                        // processedNames because each queued file appends to all of them together.
                        String[] originalDatesArray = ActivityHelper.toArray(originalDates);
                        String[] expectedDatesArray = ActivityHelper.toArray(expectedDates);
                        String[] filePathsArray = ActivityHelper.toArray(filePaths);
                        // Runs the commands left below the batch threshold in one "su" call; any
                        // output line with the shell error marker aborts the whole run with the
                        // log closed.
                        for (String line : ShellCommand.run("su", cmdArray)) {
                            logger.log(line);
                            if (line.contains("Process Error in shell")) {
                                resultTitle = R.string.erro;
                                resultMessage = R.string.msg_erro_255;
                                //Fecha o arquivo de log
                                logger.close();
                                return null;
                            }
                        }
                        logger.log("\n" + activity.getString(R.string.arquivos_processados));
                        //Pausa antes da validação
                        preparing = true;
                        // Ten steps of one second each (skipped when sleep is disabled) give the
                        // filesystem time before validation; the preparing flag retitles the
                        // dialog on the first update.
                        progressDialog.setMax(10);
                        progressDialog.setProgress(0);
                        for (int i = 0; i < 10; i++) {
                            try {
                                publishProgress(new Integer[]{i});
                                if (!settings.isSleepDisabled()) {
                                    Thread.sleep(1000);
                                }
                            } catch (InterruptedException e) {
                                // An interrupt, such as from cancel(true), only ends that one
                                // sleep early; the loop still runs all ten steps.
                                e.printStackTrace();
                            }
                        }
                        validating = true;
                        // processedCount equals the size of processedNames, so the bar fills
                        // exactly once over the loop below.
                        progressDialog.setMax(processedCount);
                        progressDialog.setProgress(0);
                        progressCount = 0;
                        int index = 0;
                        //Verifica se o TimeStamp das imagens constam na data esperada
                        for (String name : processedNames) {
                            // index walks the parallel arrays in step with processedNames.
                            File f = new File(filePathsArray[index]);
                            // The expected date is parsed back from the string it was formatted
                            // into with the same mascara_data mask.
                            Date expectedDate = ActivityHelper.parseDate(expectedDatesArray[index], activity.getString(R.string.mascara_data));
                            logger.log(name + " - " + activity.getString(R.string.data_original) + originalDatesArray[index] + " - " +
                                    activity.getString(R.string.data_esperada) + messageUtils.formatDisplayDate(expectedDate) + " - " +
                                    activity.getString(R.string.data_nova) + messageUtils.formatDisplayDate(new Date(f.lastModified())));
                            //Caso a data esperada for diferente da data presente no Timestamp
                            if (!messageUtils.formatDisplayDate(expectedDate).equals(messageUtils.formatDisplayDate(new Date(f.lastModified())))) {
                                // The comparison is on formatDisplayDate strings, so two times
                                // that format the same count as a match.
                                logger.log(activity.getString(R.string.msg_sera_reprocessado) + '\n');
                                //Adiciona as informações do arquivo às listas para o reprocessamento
                                reprocessPaths.add(filePathsArray[index]);
                                reprocessExpectedDates.add(expectedDatesArray[index]);
                                // The obtained date is stored in the mascara_data mask so
                                // reprocessMismatched can parse it back for rebuildCommand.
                                reprocessObtainedDates.add(ActivityHelper.formatDate(new Date(f.lastModified()), activity.getString(R.string.mascara_data).toString()));
                            }
                            publishProgress(new Integer[]{progressCount++});
                            index++;
                        }
                        //Executa o reprocessamento
                        reprocessMismatched();
                        // reprocessMismatched sets an error only after closing the log itself, so
                        // this just returns.
                        if (resultTitle != 0) {
                            return null;
                        }
                        logger.log("\n" + activity.getString(R.string.sucesso));
                        //Fecha o arquivo de log
                        logger.close();
                    } catch (Exception e) {
                        // Any exception here, including an IOException from ExifInterface inside
                        // processDirectory, ends the run with the unexpected-error message.
                        resultTitle = R.string.erro;
                        resultMessage = R.string.msg_erro_nao_previsto;
                        logger.logException(e);
                    }
                }
            }
        } else {
            // Without external storage nothing is counted or processed.
            resultTitle = R.string.atencao;
            resultMessage = R.string.msg_sd_nao_disponivel;
        }
        return null;
    }

    /**
     * Adds each listed directory's entry count to totalFiles, recursing into subfolders (hidden
     * ones only when hidden files are enabled), then subtracts the hidden entries when hidden
     * files are off. Example: 3 photos, 1 hidden file and 1 subfolder holding 2 photos, with
     * hidden files off and subfolders on, gives 5 + 2 - 1 = 6.
     */
    private void countFiles(String dirPath) {

        try {
            //Método usado para contar os arquivos e subdiretórios de dentro de um diretório
            boolean showHiddenFiles = settings.isHiddenEnabled();
            File dir = new File(dirPath);
            File[] filesAndDirs = dir.listFiles();
            // listFiles returns null for an unreadable path, and the resulting
            // NullPointerException lands in the catch below.
            int filesCount = filesAndDirs.length;
            totalFiles += filesCount;
            //Verifica se o usuário definiu para processar subdiretórios
            if (includeSubfolders) {
                for (int i = 0; i < filesCount; i++) {
                    if (!filesAndDirs[i].isFile()) {
                        //Diretórios ocultos só são contados se o usuário definiu para processar arquivos ocultos
                        if (!filesAndDirs[i].isHidden() || filesAndDirs[i].isHidden() && showHiddenFiles) {
                            // Hidden directories are skipped here just as processDirectory skips
                            // them, so the count matches the entries that publish progress.
                            countFiles(filesAndDirs[i].getAbsolutePath());
                        }
                    }
                }
            }
            //Se o usuário não definiu para processar arquivos ocultos
            if (!showHiddenFiles) {
                for (int i = 0; i < filesCount; i++) {
                    if (filesAndDirs[i].isHidden()) {
                        //Elimina o arquivo oculto da contagem total de imagens
                        totalFiles -= 1;
                    }
                }
            }
        } catch (Exception e) {
            // Zeroes the whole running total, dropping counts from directories already visited;
            // the outer levels then keep adding their own entries.
            totalFiles = 0;
            logger.logException(e);
        }
    }

    /**
     * path is absolute, and rootPath is the relative prefix used for names in the log ("" at the
     * top). For each entry it skips hidden ones, derives a date for files and queues their
     * commands, recurses into subfolders, publishes progress, and flushes a batch once enough
     * commands are queued.
     */
    private void processDirectory(String path, String rootPath) throws IOException {

        File dir = new File(path);
        File[] filesAndDirs = dir.listFiles();
        // Turns a prefix "a" into "a/" so names log as "a/photo.jpg", while top-level names stay
        // bare.
        if (!rootPath.equals("")) {
            rootPath += "/";
        }
        // an unreadable subfolder lists nothing
        int filesCount = filesAndDirs == null ? 0 : filesAndDirs.length;
        for (int i = 0; i < filesCount; i++) {
            //Se cancelar o processamento pelo usuário
            if (!running) {
                // The queued echo makes the final run log the cancellation; enclosing recursion
                // levels also see running false at their next entry and stop as well.
                commands.add("echo Canceled");
                break;
            }
            //Arquivos e pastas ocultos só são processados se o usuário definiu para processar arquivos ocultos
            if (filesAndDirs[i].isHidden() && !settings.isHiddenEnabled()) {
                // Skipped hidden entries publish no progress, which matches countFiles subtracting
                // them.
                continue;
            }
            //Localiza o diretório dos arquivos que será processado
            String absolutePath = filesAndDirs[i].getAbsolutePath();
            //Se o caminho atual for um arquivo
            if (filesAndDirs[i].isFile()) {
                String filePath = filesAndDirs[i].getPath();
                // messengerFile means the date comes from epoch milliseconds embedded in the name
                // instead of from the digit string.
                boolean messengerFile = false;
                String dateString = "";
                String messengerDate = "";
                if (nameSource == 1) {
                    String fileName = filesAndDirs[i].getName();
                    if (fileName.contains("received_m_mid_") && fileName.length() >= 28) {
                        messengerFile = true;
                        // The fixed offsets count from the start of the name, not from where the
                        // marker was found. The 13 characters are read as milliseconds for new
                        // Date(long). If they are not digits, the NumberFormatException below logs
                        // the name and skips the file. A name too short for them is no marked
                        // name, and is read as any other.
                        messengerDate = fileName.substring(15, 28);
                    }
                    // The marker checks run one after another, so when a name matches more than
                    // one, the last match sets messengerDate.
                    if (fileName.contains("Messenger_") && fileName.length() >= 42) {
                        messengerFile = true;
                        messengerDate = fileName.substring(29, 42);
                    }
                    // "FB_IMG_" is seven characters, so offset 7 reads the 13 characters right
                    // after it when the name starts with the marker.
                    if (fileName.contains("FB_IMG_") && fileName.length() >= 20) {
                        messengerFile = true;
                        messengerDate = fileName.substring(7, 20);
                        Log.e("AppLog", "messenger " + messengerDate);
                    }
                    // For a 23-character name, "-WA" becomes "00" so the counter survives as
                    // seconds: "IMG-20200131-WA0012.jpg" ends up as "20200131000012", while
                    // without the replacement it would give "202001310012".
                    if (fileName.length() == 23) {
                        fileName = fileName.replace("-WA", "00");
                    }
                    //Referente ao TimeStamp do arquivo
                    dateString = fileName
                            .replace("_", "")
                            .replace("-", "")
                            .replace(" ", "")
                            .replace(".", "")
                            .split("\\.")[0].toUpperCase()
                            .replace("A", "")
                            .replace("B", "")
                            .replace("C", "")
                            .replace("D", "")
                            .replace("E", "")
                            .replace("F", "")
                            .replace("G", "")
                            .replace("H", "")
                            .replace("I", "")
                            .replace("J", "")
                            .replace("L", "")
                            .replace("M", "")
                            .replace("N", "")
                            .replace("O", "")
                            .replace("P", "")
                            .replace("R", "")
                            .replace("S", "")
                            .replace("T", "")
                            .replace("U", "")
                            .replace("V", "")
                            .replace("X", "")
                            .replace("Z", "")
                            .replace("K", "")
                            .replace("Y", "")
                            .replace("W", "");
                    // The chain removes separators and the letters it lists, leaving mostly
                    // digits; this keeps the first 14. Example: "IMG_20200131_083015_1.jpg" gives
                    // "202001310830151", which is cut to "20200131083015".
                    if (dateString.length() > 14) {
                        dateString = dateString.substring(0, 14);
                    }
                }
                String exifDate = "";
                // exifTag is appended to the echo line so the log shows the raw EXIF value.
                String exifTag = "";
                //Data obtida dos dados EXIF do arquivo
                if (nameSource == 2) {
                    // The ExifInterface constructor throws IOException for an unreadable file,
                    // which leaves processDirectory and ends the run in runProcessing's catch.
                    ExifInterface exifInterface = new ExifInterface(filesAndDirs[i].getPath());
                    exifDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    exifTag = " EXIF: " + exifDate;
                    if (exifDate == null) {
                        exifDate = "";
                    }
                    // EXIF DateTime has the form "YYYY:MM:DD HH:MM:SS", so "2020:01:31 08:30:15"
                    // becomes "20200131083015".
                    exifDate = exifDate.replace(":", "").replace(" ", "");
                    dateString = exifDate;
                }
                //Verifica se a data do arquivo foi localizada corretamente
                if (ActivityHelper.isValidDate(dateString) || messengerFile) {
                    // Messenger-style names bypass isValidDate, so their digits are checked only
                    // by Long.valueOf inside this try.
                    try {
                        Date fileDate;
                        //Cria um objeto Date
                        if (messengerFile) {
                            fileDate = new Date(Long.valueOf(messengerDate));
                        } else {
                            fileDate = ActivityHelper.parseDate(dateString, activity.getString(R.string.mascara_data));
                        }
                        // Files that aren't a supported type get no command and aren't counted or
                        // logged, though they still advance the progress bar.
                        if (ActivityHelper.isSupportedFile(filePath)) {
                            // The name is quoted so spaces or quotes in it reach echo as one
                            // literal argument.
                            commands.add("echo " + shellQuote(rootPath + filesAndDirs[i].getName() + ": " + activity.getString(R.string.processando) + exifTag));
                            commands.add(settings.buildCommand(fileDate, mode, filePath));
                            // These five appends must stay together; validation indexes the lists
                            // in parallel.
                            processedCount += 1;
                            processedNames.add(rootPath + filesAndDirs[i].getName());
                            originalDates.add(messageUtils.formatDisplayDate(new Date(filesAndDirs[i].lastModified())));
                            expectedDates.add(ActivityHelper.formatDate(fileDate, activity.getString(R.string.mascara_data)));
                            filePaths.add(filePath);
                        }
                    } catch (NumberFormatException e) {
                        logger.log(rootPath + filesAndDirs[i].getName() + " - number error " + messengerDate);
                        hasSkipped = true;
                    }
                } else {
                    if (nameSource == 1) {
                        logger.log(rootPath + filesAndDirs[i].getName() + " - " + activity.getString(R.string.log_arq_nome_errado) + " " + dateString + '\n');
                    } else {
                        logger.log(rootPath + filesAndDirs[i].getName() + " - " + activity.getString(R.string.log_erro_exif) + '\n');
                    }
                    // Skipped files get a log line only; they never enter the parallel lists.
                    hasSkipped = true;
                }
            } else {
                //Se não for um arquivo e o usuário definiu para processar subdiretórios
                if (includeSubfolders) {
                    //Chama o método novamente, para que todos os arquivos e subdiretórios seja processado
                    processDirectory(filesAndDirs[i].getAbsolutePath(), rootPath + filesAndDirs[i].getName());
                }
            }
            // Progress moves once per non-hidden entry, and for a directory only after its
            // contents are done, which matches totalFiles counting directories.
            publishProgress(new Integer[]{progressCount++});
            //Executa os comandos para processamento dos arquivos
            //Os comandos são executados em lotes
            if (commands.size() >= testQuantity * 2) {
                // Two lines per file means the threshold flushes about every testQuantity files
                // (e.g. 100 files is 200 lines); the check runs only after each entry, so a
                // subfolder's recursion can leave the batch larger.
                logger.log("\n" + activity.getString(R.string.novo_lote) + "\n");
                String[] cmdArray = ActivityHelper.toArray(commands);
                // Cleared after copying, so the next entries start a new batch.
                commands.clear();
                for (String line : ShellCommand.run("su", cmdArray)) {
                    logger.log(line);
                    if (line.contains("Process Error in shell")) {
                        resultTitle = R.string.erro;
                        resultMessage = R.string.msg_erro_255;
                        logger.close();
                        // running false makes the enclosing recursion levels stop at their next
                        // entry, and runProcessing then returns on resultTitle.
                        running = false;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Queues an echo and a rebuildCommand for each mismatched file, flushing batches the same way
     * as the first pass, then runs the rest, pauses, and logs each file's new timestamp. The
     * second check only logs, so a file is reprocessed at most once.
     */
    private void reprocessMismatched() {

        if (reprocessPaths.size() > 0) {
            logger.log("\n\n" + activity.getString(R.string.msg_reprocessando_arquivos));
            // runProcessing turned commands into an array without clearing the list, so without
            // this clear the first-pass commands would be sent again.
            commands.clear();
            String[] reprocessPathsArray = ActivityHelper.toArray(reprocessPaths);
            String[] reprocessExpectedDatesArray = ActivityHelper.toArray(reprocessExpectedDates);
            String[] reprocessObtainedDatesArray = ActivityHelper.toArray(reprocessObtainedDates);
            // The next progress update retitles the dialog and shows a toast saying some files
            // were reprocessed.
            reprocessing = true;
            progressDialog.setMax(reprocessPaths.size());
            progressDialog.setProgress(0);
            int reProcessCount = 0;
            // reProcessCount walks the three parallel arrays in step with the loop.
            for (Object path : reprocessPaths) {
                logger.printMessage(reprocessPathsArray[reProcessCount] + " - Esperada: " + reprocessExpectedDatesArray[reProcessCount] + " -  Obtida:" + reprocessObtainedDatesArray[reProcessCount]);
                logger.printMessage("");
                commands.add("echo " + shellQuote(reprocessPathsArray[reProcessCount] + ": " + activity.getString(R.string.processando)));
                // rebuildCommand receives both the expected date and the date actually obtained,
                // each parsed back with the mascara_data mask.
                commands.add(settings.rebuildCommand(ActivityHelper.parseDate(reprocessExpectedDatesArray[reProcessCount], activity.getString(R.string.mascara_data)), ActivityHelper.parseDate(reprocessObtainedDatesArray[reProcessCount], activity.getString(R.string.mascara_data)), mode, reprocessPathsArray[reProcessCount]));
                publishProgress(new Integer[]{reProcessCount++});
                if (commands.size() >= testQuantity * 2) {
                    logger.log("\n" + activity.getString(R.string.novo_lote) + "\n");
                    String[] cmdArray = ActivityHelper.toArray(commands);
                    commands.clear();
                    for (String line : ShellCommand.run("su", cmdArray)) {
                        logger.log(line);
                        if (line.contains("Process Error in shell")) {
                            resultTitle = R.string.erro;
                            resultMessage = R.string.msg_erro_255;
                            logger.close();
                            running = false;
                            return;
                        }
                    }
                }
            }
            // Sends whatever the batching left, which may be an empty list.
            for (String line : ShellCommand.run("su", ActivityHelper.toArray(commands))) {
                logger.log(line);
                if (line.contains("Process Error in shell")) {
                    resultTitle = R.string.erro;
                    resultMessage = R.string.msg_erro_255;
                    logger.close();
                    return;
                }
            }
            //Pausa antes da validação
            preparing = true;
            // The same ten-step pause as before the first validation.
            progressDialog.setMax(10);
            progressDialog.setProgress(0);
            for (int i = 0; i < 10; i++) {
                try {
                    publishProgress(new Integer[]{i});
                    if (!settings.isSleepDisabled()) {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            logger.log("\n" + activity.getString(R.string.arquivos_processados));
            validating = true;
            // Each phase restarts its own counter from 0 against its own max.
            progressDialog.setMax(reprocessPathsArray.length);
            progressDialog.setProgress(0);
            progressCount = 0;
            int index = 0;
            //Verifica se o TimeStamp do arquivo reprocessado está de acordo com a data esperada
            for (Object name : reprocessPaths) {
                File f = new File(reprocessPathsArray[index]);
                Date expectedDate = ActivityHelper.parseDate(reprocessExpectedDatesArray[index], activity.getString(R.string.mascara_data));
                logger.log(name + " - " +
                        activity.getString(R.string.data_esperada) + messageUtils.formatDisplayDate(expectedDate) + " - " +
                        activity.getString(R.string.data_nova) + messageUtils.formatDisplayDate(new Date(f.lastModified())) + '\n');
                publishProgress(new Integer[]{progressCount++});
                index++;
            }
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen), so "it's" becomes 'it'\''s' and the shell reads it back as it's.
     */
    static String shellQuote(String value) {

        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        return runProcessing();
    }

    /**
     * Runs on the UI thread; it shows the result views and the log path, then either the success
     * counts or the stored error ids.
     */
    @Override
    protected final void onPostExecute(Object result) {

        progressDialog.dismiss();
        TextView tvTitle = (TextView) activity.findViewById(R.id.texto1);
        TextView tvMessage = (TextView) activity.findViewById(R.id.texto2);
        TextView tvLog = (TextView) activity.findViewById(R.id.textoLog);
        CardView cv2 = (CardView) activity.findViewById(R.id.cardImagens2);
        CardView cv3 = (CardView) activity.findViewById(R.id.cardImagens3);
        tvTitle.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        cv2.setVisibility(View.VISIBLE);
        cv3.setVisibility(View.VISIBLE);
        tvLog.setText(logPath);
        //Verifica se o resultado foi gerado em um erro
        if (resultTitle == 0) {
            //Se algum arquivo não foi processado
            if (hasSkipped) {
                // processedCount counts queued files, not files that passed validation.
                messageUtils.showMessage(R.string.sucesso, String.valueOf(processedCount) + " " + context.getString(R.string.msg_arq_processados) + "\n" +
                        context.getString(R.string.msg_arq_nao_processado) + " " + context.getString(R.string.msg_verifique_log));
            } else {
                //Todos os arquivos processados corretamente
                messageUtils.showMessage(R.string.sucesso, String.valueOf(processedCount) + " " + context.getString(R.string.msg_arq_processados));
            }
        } else {
            messageUtils.showMessage(resultTitle, resultMessage);
        }
    }

    /**
     * testQuantity is read here, so each run uses the current setting; the dialog setup must
     * finish before show().
     */
    @Override
    protected final void onPreExecute() {

        super.onPreExecute();
        processedCount = 0;
        testQuantity = settings.getTestQuantity();
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(activity.getString(R.string.msg_processando_img));
        progressDialog.setCanceledOnTouchOutside(false);
        // The button cancels the dialog, so the button and the back key reach the same cancel
        // listener.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancelar), new OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                progressDialog.cancel();
            }
        });
        progressDialog.setOnCancelListener(new OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                Toast.makeText(context, activity.getString(R.string.msg_processamento_cancelado), Toast.LENGTH_LONG).show();
                // running false makes processDirectory queue "echo Canceled" and stop; because of
                // cancel(true), AsyncTask skips onPostExecute, so the toast is the only feedback.
                running = false;
                cancel(true);
            }
        });
        progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {

        // Every publishProgress call here passes an Integer array whose first element is the step.
        final Integer[] progress = (Integer[]) values;
        super.onProgressUpdate(progress);
        // AsyncTask already calls this on the UI thread, where runOnUiThread runs the Runnable at
        // once.
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                // The value is the current phase's counter, matching the max set when that phase
                // began.
                progressDialog.setProgress(progress[0]);
                //Verifica se o método foi executado entre uma fase de processamento e outra
                //Verifica se vamos preparar a validação das imagens
                if (preparing) {
                    progressDialog.setTitle(activity.getString(R.string.msg_preparando_para_validar_imagens));
                    preparing = false;
                }
                //Verifica se vamos iniciar a validação das imagens
                if (validating) {
                    progressDialog.setTitle(activity.getString(R.string.msg_validando_imagens));
                    validating = false;
                }
                //Verifica se alguma imagem foi reprocessada
                if (reprocessing) {
                    progressDialog.setTitle(activity.getString(R.string.msg_reprocessando_arquivos));
                    messageUtils.showToast(activity.getString(R.string.msg_alguns_arquivos_reprocessados));
                    reprocessing = false;
                }
            }
        });
    }
}
