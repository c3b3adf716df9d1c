/*
 * Checks the device behind a progress dialog that can't be cancelled, then hands over to
 * LicenseCheckTask. It checks for root, finds which touch command form sets file times, and stores
 * both results. On arm64, a bundled touch binary is copied into the app data folder and tested in
 * two cases: when no form worked and the system touch reported "Value too large", or when the user
 * forces the local touch.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.shell.ShellCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class RootCheckTask extends AsyncTask {
	private Activity activity;

	private Logger logger;
	private LicenseHolder holder;
	private ProgressDialog progressDialog;
	private TouchTester touchTester;

	public RootCheckTask(Activity activity, LicenseHolder holder) {
		this.activity = activity;
		this.holder = holder;
		this.touchTester = new TouchTester(activity);

		logger = new br.com.calsalix.filetimestamp.Logger(activity, "MainActivityAsyncTask");
		logger.printMessage("Inicializando");

	}

	/**
	 * Always returns the empty string, because the results are only persisted. Any exception is
	 * logged, and the task still goes on to onPostExecute.
	 */
	private String runRootCheck() {
		String result = "";

		try {
			logger.printMessage("Iniciaando VerificaRootTestaTouch");
			boolean rooted = TouchTester.shell.isRootAvailable();
			int touchType = touchTester.testTouch(this.activity, false);
			// && binds tighter than ||, so forcing the local touch enters this branch whatever the
			// first test returned. Otherwise only a 99 together with a "Value too large" error
			// enters it.
			if (touchType == 99 && touchTester.valueTooLarge || touchTester.isForceLocalTouch()) {
				// Copies only when the binary is absent, so a binary already at getTouchPath() is
				// reused.
				if (Build.CPU_ABI.contains("arm64") && !ActivityHelper.fileExists(touchTester.getTouchPath())) {
					// copy the bundled touch binary into the app's data folder
					try {
						InputStream input = this.activity.getResources().openRawResource(R.raw.touch);
						FileOutputStream output = new FileOutputStream(touchTester.getTouchPath());
						byte[] buffer = new byte[1024];

						int read;
						while ((read = input.read(buffer)) > 0) {
							output.write(buffer, 0, read);
						}

						input.close();
						output.close();
						// executable by all, writable only by its owner
						ShellCommand.run("su", new String[] { "chmod 755 " + touchTester.getTouchPath() });
					} catch (Exception ignored) {
						// a partial copy is removed, so that the next analysis copies it again
						new File(touchTester.getTouchPath()).delete();
					}

					touchType = touchTester.testTouch(this.activity, true);
				}

				// On arm64 the stored type comes from a test with the bundled binary. On other
				// ABIs the first result is kept even inside this branch.
				if (Build.CPU_ABI.contains("arm64")) {
					touchType = touchTester.testTouch(this.activity, true);
				}
			}

			// The root flag goes to the private "pog" preferences, the same store
			// TouchTester.isRooted reads. The touch type goes through dateUtils.saveInt.
			SharedPreferences.Editor editor = TouchTester.dateUtils.activity.getSharedPreferences("pog", Context.MODE_PRIVATE).edit();

			editor.putBoolean("root", rooted);
			editor.commit();
			TouchTester.dateUtils.saveInt("touch", touchType);
		} catch (Exception e) {
			logger.printException(e);
		}

		return result;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.runRootCheck();
	}

	@Override
	protected final void onPostExecute(Object result) {

		try {

			logger.printMessage("Acabou. Vai chamar MainActivityAsyncTaskLicenca");

			// The dialog was created in onPreExecute and is dismissed before the license task
			// starts, so the license and version checks run without it.
			this.progressDialog.dismiss();

			// verifica licença
			new LicenseCheckTask(this.activity, this.holder).execute("");

		} catch (Exception e) {
			logger.printException(e);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		try {

			this.progressDialog = new ProgressDialog(this.activity);
			this.progressDialog.setMessage(this.activity.getString(R.string.analisando_dispositivo));
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();

		} catch (Exception e) {
			logger.printException(e);
		}
	}
}
