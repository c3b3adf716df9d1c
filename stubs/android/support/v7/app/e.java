package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's AlertDialog: its builder e.a over the platform builder;
 * field a.o says whether the dialog can be cancelled.
 */
public final class e {

    public static final class Params {
        public boolean o = true;
    }

    public static final class a {
        public final Params a = new Params();
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public void a(int title) {
            builder.setTitle(title);
        }

        public void a(CharSequence title) {
            builder.setTitle(title);
        }

        public void b(CharSequence message) {
            builder.setMessage(message);
        }

        public void a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
        }

        public void b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
        }

        public AlertDialog a() {
            builder.setCancelable(a.o);
            return builder.create();
        }

        public AlertDialog b() {
            AlertDialog dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
