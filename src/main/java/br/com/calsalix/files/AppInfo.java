/*
 * Reads the host app's label and version name from the PackageManager for the activity's own
 * package, returning fallback values instead of throwing.
 */
package br.com.calsalix.files;

import android.app.Activity;

public final class AppInfo {
    private Activity activity;

    public AppInfo(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any lookup failure yields an empty string; on success a trailing space follows the label, so
     * a version can be appended directly.
     */
    public final String getAppName() {
        String name = "";
        try {
            name = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(),
                    0).applicationInfo.loadLabel(this.activity.getPackageManager()).toString() + " ";
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Returns "0" when the package lookup throws.
     */
    public final String getVersionName() {
        String version = "0";
        try {
            version = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return version;
    }
}
