/*
 * Creates and keeps the LicenseManager that LicenseCheckTask reads, built from the given activity
 * and context.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Context;

import br.com.calsalix.license.LicenseManager;

public final class LicenseHolder {
	LicenseManager licenseManager;

	public LicenseHolder(Activity activity, Context context) {
		licenseManager = new LicenseManager(activity, context);
	}
}
