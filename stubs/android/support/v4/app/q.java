package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentTransaction: a(i) puts the fragment in the
 * activity's content_frame container, in place of the one there, and a() commits.
 */
public final class q {
    private final Activity activity;
    private final FragmentTransaction transaction;

    public q(Activity activity) {
        this.activity = activity;
        this.transaction = activity.getFragmentManager().beginTransaction();
    }

    public void a(i fragment) {
        int container = activity.getResources().getIdentifier("content_frame", "id", activity.getPackageName());
        transaction.replace(container, fragment);
    }

    public void a() {
        transaction.commit();
    }
}
