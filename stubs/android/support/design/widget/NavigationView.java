package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for the design library's NavigationView: the header layout (app:headerLayout) inside
 * a_5.b, then one row per item of the menu (app:menu); a tap hands the item to the listener a.
 */
public class NavigationView extends LinearLayout {

    public interface a {
        boolean a(MenuItem item);
    }

    public static final class Header {
        public final LinearLayout b;

        Header(Context context) {
            b = new LinearLayout(context);
            b.setOrientation(VERTICAL);
        }
    }

    public final Header a_5;
    private a listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        a_5 = new Header(context);
        addView(a_5.b);
        int headerLayout = 0;
        int menuRes = 0;
        for (int n = 0; n < attrs.getAttributeCount(); n++) {
            if ("headerLayout".equals(attrs.getAttributeName(n))) {
                headerLayout = attrs.getAttributeResourceValue(n, 0);
            } else if ("menu".equals(attrs.getAttributeName(n))) {
                menuRes = attrs.getAttributeResourceValue(n, 0);
            }
        }
        LayoutInflater.from(context).inflate(headerLayout, a_5.b, true);
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        for (int n = 0; n < menu.size(); n++) {
            final MenuItem item = menu.getItem(n);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextSize(16);
            row.setPadding(48, 32, 48, 32);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a(item);
                    }
                }
            });
            addView(row);
        }
    }

    public void setNavigationItemSelectedListener(a listener) {
        this.listener = listener;
    }
}
