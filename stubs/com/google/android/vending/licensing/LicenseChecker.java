package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licensing library's checker. No licence server can be reached here, so every
 * check is refused: dontAllow(NOT_LICENSED) on the main thread, as the library answers.
 */
public class LicenseChecker {
    private static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, d policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
    }
}
