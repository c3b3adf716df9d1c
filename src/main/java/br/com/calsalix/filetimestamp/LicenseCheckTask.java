/*
 * Runs a Google Play licensing check off the UI thread, then starts the app's version check.
 * doInBackground puts a new callback and a new LicenseChecker into the holder's LicenseManager and
 * calls checkAccess. onPostExecute then launches UpdateChecker's VersionCheckTask. RootCheckTask
 * starts this task when its own analysis finishes.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.m;

import br.com.calsalix.files.UpdateChecker;
import br.com.calsalix.license.LicenseManager;

public final class LicenseCheckTask extends AsyncTask {
	private Activity activity;

	private Logger logger;
	private LicenseHolder holder;

	public LicenseCheckTask(Activity activity, LicenseHolder holder) {
		this.activity = activity;
		this.holder = holder;

		logger = new br.com.calsalix.filetimestamp.Logger(activity, "MainActivityAsyncTaskLicenca");
		logger.printMessage("Inicializando");
	}

	/**
	 * Always returns the empty string, because the licensing outcome goes to checkerCallback and
	 * not to the return value. Exceptions are logged and swallowed, so the version check still
	 * runs.
	 */
	private String runLicenseCheck() {
		String result = "";

		try {
			LicenseManager licenseManager = holder.licenseManager;
			licenseManager.logger.log("Iniciando valida\u00e7\u00e3o de licen\u00e7a");
			String deviceId = Settings.Secure.getString(licenseManager.context.getContentResolver(), "android_id");
			licenseManager.checkerCallback = licenseManager.new LicenseCallback((byte) 0);
			licenseManager.licenseChecker = new LicenseChecker(licenseManager.activity,
					new m(licenseManager.activity, new AESObfuscator(LicenseManager.salt, licenseManager.activity.getPackageName(), deviceId)),
					"YOUR_BASE64_LICENSE_PUBLIC_KEY");
			licenseManager.licenseChecker.checkAccess(licenseManager.checkerCallback);
		} catch (Exception e) {
			logger.printException(e);
		}

		return result;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.runLicenseCheck();
	}

	@Override
	protected final void onPostExecute(Object result) {

		try {
			// Runs whether or not the license callback has fired yet, since nothing here waits for
			// it.
			UpdateChecker uc = new UpdateChecker(this.activity);

			uc.new VersionCheckTask(uc.activity, uc.enabled).execute("");

		} catch (Exception e) {
			logger.printException(e);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

	}
}
