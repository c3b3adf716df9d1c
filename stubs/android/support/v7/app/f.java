package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.q;
import android.widget.Toolbar;

/**
 * Stand-in for the support library's AppCompatActivity over the platform Activity: e() gives the
 * fragment manager (e().a() starts a transaction) and f().a(toolbar) makes the toolbar the action
 * bar.
 */
public class f extends Activity {

    public final Fragments e() {
        return new Fragments();
    }

    public final Delegate f() {
        return new Delegate();
    }

    public final class Fragments {
        public q a() {
            return new q(f.this);
        }
    }

    public final class Delegate {
        public void a(Toolbar toolbar) {
            setActionBar(toolbar);
        }
    }
}
