/*
 * Holds the state for an app-licensing check: the activity, the context, a Logger tagged
 * "PogLicenca", an ActivityHelper for dialogs, and a licensed flag that starts true.
 * LicenseCallback receives the result. A denial or an application error sets licensed to false and
 * shows a message dialog, unless the activity is already finishing. The checker, policy and
 * checkerCallback fields are left null by the constructor.
 */
package br.com.calsalix.license;

import android.app.Activity;
import android.content.Context;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.files.Logger;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.R;
import com.google.android.vending.licensing.d;

public final class LicenseManager {
    /**
     * Static array shared by every instance.
     */
    public static final byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public Activity activity;
    public Context context;
    public LicenseCheckerCallback checkerCallback;
    public LicenseChecker licenseChecker;
    public d policy;
    /**
     * Starts true and is set false only by the callback, so reading it before any response arrives
     * gives true.
     */
    public boolean licensed = true;
    public Logger logger;
    private ActivityHelper dialogHelper;

    public LicenseManager(Activity paramActivity, Context paramContext) {
        this.activity = paramActivity;
        this.context = paramContext;
        this.dialogHelper = new ActivityHelper(paramActivity);
        this.logger = new Logger(paramActivity, "PogLicenca");
    }

    public final class LicenseCallback implements LicenseCheckerCallback {
        private LicenseCallback() {
        }

        /**
         * The byte argument is never read; this just exposes the private constructor.
         */
        public LicenseCallback(byte unused) {
            this();
        }

        @Override
        public final void allow(int paramInt) {
            LicenseManager.this.logger.log("Autorizado. Cod Retorno: " + String.valueOf(paramInt));
            if (LicenseManager.this.activity.isFinishing()) ;
        }

        @Override
        public final void dontAllow(int paramInt) {
            LicenseManager.this.logger.log("Negado. Cod Retorno: " + String.valueOf(paramInt));
            // Skips the dialog when the activity is finishing, because a dialog should not be
            // shown on an activity being torn down.
            if (!LicenseManager.this.activity.isFinishing()) {
                LicenseManager.this.licensed = false;
                LicenseManager.this.dialogHelper.showMessage(LicenseManager.this.activity.getString(R.string.acesso_negado), LicenseManager.this.activity.getString(R.string.msg_acesso_negado));
            }
        }

        @Override
        public final void applicationError(int paramInt) {
            LicenseManager.this.logger.log("Application Error. Cod Retorno: " + String.valueOf(paramInt));
            // The same guard as for a denial, but with the licence-problem strings.
            if (!LicenseManager.this.activity.isFinishing()) {
                LicenseManager.this.licensed = false;
                LicenseManager.this.dialogHelper.showMessage(LicenseManager.this.activity.getString(R.string.problema_na_licenca), LicenseManager.this.activity.getString(R.string.msg_problema_licenca));
            }
        }
    }
}
