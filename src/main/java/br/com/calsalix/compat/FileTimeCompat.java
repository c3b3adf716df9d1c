package br.com.calsalix.compat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * File times and package info, as the code reads them.
 */
public final class FileTimeCompat {

    public static long lastModified(File file) {
        return file.lastModified();
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}
