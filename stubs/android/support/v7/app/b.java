package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.drawerarrow.DrawerArrowDrawable;
import android.view.View;
import android.widget.Toolbar;

/**
 * Stand-in for the support library's ActionBarDrawerToggle: the toolbar's navigation button opens
 * and closes the drawer, and the arrow drawable c_3 follows the drawer's state. Fields: a the
 * toolbar delegate, b the drawer, d whether the indicator is on, e and f the content descriptions
 * (none here), h whether the missing-icon warning was logged.
 */
public class b implements DrawerLayout.DrawerListener {
    public final Delegate a;
    public final DrawerLayout b;
    public final Arrow c_3;
    public boolean d = true;
    public int e;
    public int f;
    public boolean h;

    public b(Activity activity, final DrawerLayout drawer, Toolbar toolbar) {
        a = new Delegate(toolbar);
        b = drawer;
        c_3 = new Arrow(activity);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.b()) {
                    drawer.a();
                } else {
                    drawer.open();
                }
            }
        });
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        c_3.a(1.0F);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        c_3.a(0.0F);
    }

    public static final class Delegate {
        private final Toolbar toolbar;

        Delegate(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        public boolean c() {
            return true;
        }

        public void a(Drawable indicator, int description) {
            toolbar.setNavigationIcon(indicator);
            toolbar.setNavigationContentDescription(description);
        }
    }

    public static final class Arrow extends DrawerArrowDrawable {
        Arrow(Activity activity) {
            super(activity);
        }

        public void a(float position) {
            progress = position;
            invalidateSelf();
        }
    }
}
