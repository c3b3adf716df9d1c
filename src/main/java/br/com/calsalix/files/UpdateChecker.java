/*
 * Compares the installed version name with the version on the app's public Play Store web page. If
 * the store's version is newer, it shows a dialog that cannot be cancelled and opens the store
 * listing. VersionCheckTask fetches the page in doInBackground and stores the outcome in
 * needsUpdate, which onPostExecute reads on the UI thread afterwards. When forced is set, the
 * activity finishes after the user taps OK. Failures are logged or swallowed and count as no
 * update.
 */
package br.com.calsalix.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.jsoup.Jsoup;
import org.jsoup.select.Selector;

public final class UpdateChecker {
    public Activity activity;
    public boolean enabled = false;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
        this.enabled = true;
    }

    /**
     * Raw AsyncTask whose parameters and result are ignored; the only output is needsUpdate,
     * written in the background and read in onPostExecute.
     */
    public final class VersionCheckTask extends AsyncTask {
        Activity activity;
        Logger logger;
        boolean forced = false;
        private boolean needsUpdate = false;
        private ActivityHelper helper = new ActivityHelper();

        public VersionCheckTask(Activity activity, boolean forced) {
            this.activity = activity;
            this.forced = forced;
            this.logger = new Logger(activity, "UpdateAsyncTask");
        }

        /**
         * Drops the dots and parses one long, so "1.2.3" becomes 123; "1.10" gives 110 and "2.0"
         * gives 20, so 1.10 compares as greater. Non-digit characters throw NumberFormatException.
         */
        private static long parseVersion(String version) {
            return Long.valueOf(version.trim().replace(".", ""));
        }

        /**
         * Swallows any exception, so doInBackground always returns "" and needsUpdate stays false
         * on failure.
         */
        private String runCheck() {
            try {
                this.needsUpdate = isUpdateAvailable();
            } catch (Exception e) {
            }
            return "";
        }

        private boolean isUpdateAvailable() {
            boolean updateAvailable = false;
            try {
                String versionName = activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
                // The chkForcarOldVersion preference makes the installed version read as "1.0",
                // which parses to 10, so any store version above 10 reports an update.
                if (PreferenceManager.getDefaultSharedPreferences(UpdateChecker.this.activity).getBoolean("chkForcarOldVersion", false))
                    versionName = "1.0";
                // Fetches the English listing page with a desktop browser user agent and a
                // referrer, then takes the text of the first softwareVersion element; if none
                // matches, first() returns null and the exception is logged, giving false.
                String playVersion = Selector.select("div[itemprop=softwareVersion]",
                        Jsoup.connect("https://play.google.com/store/apps/details?id=" + this.activity.getPackageName() + "&hl=en")
                                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                                .referrer("http://www.google.com").get()).first().text();
                this.logger.log("Versão atual " + versionName);
                this.logger.log("Versão Play  " + playVersion);
                if (parseVersion(versionName) < parseVersion(playVersion))
                    updateAvailable = true;
            } catch (Exception e) {
                this.logger.logException(e);
            }
            return updateAvailable;
        }

        protected final Object doInBackground(Object[] params) {
            return runCheck();
        }

        protected final void onPostExecute(Object result) {
            try {
                if (this.needsUpdate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle(this.activity.getString(AppResources.StringIds.atencao));
                    builder.setMessage(this.activity.getString(AppResources.StringIds.update_async_task_atualize));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            try {
                                // Tries the market: scheme first; if no app handles it, the web
                                // listing URL is opened instead.
                                VersionCheckTask.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + VersionCheckTask.this.activity.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                VersionCheckTask.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + VersionCheckTask.this.activity.getPackageName())));
                            }
                            // When the update is forced, the activity finishes after the store
                            // opens, so the old version cannot carry on.
                            if (VersionCheckTask.this.forced) {
                                VersionCheckTask.this.logger.log("Necessita de update e é obrigatório.");
                                VersionCheckTask.this.activity.finish();
                                return;
                            }
                            VersionCheckTask.this.logger.log("Necessita de update mas não é obrigatório.");
                        }
                    });
                    // The only way to dismiss the dialog is OK, and OK always launches the store
                    // intent.
                    builder.setCancelable(false);
                    builder.create().show();
                    return;
                }
                this.logger.log("Não necessita de update");
                return;
            } catch (Exception e) {
                this.logger.logException(e);
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            this.logger.log("Iniciando validação de versão");
        }
    }
}
