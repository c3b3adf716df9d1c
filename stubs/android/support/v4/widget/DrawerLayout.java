package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout: a frame whose last child is the drawer, shown
 * over the content while open. b() says whether it is open, a() closes it.
 */
public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(GONE);
    }

    private View drawer() {
        return getChildAt(getChildCount() - 1);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean b() {
        return drawer().getVisibility() == VISIBLE;
    }

    public void open() {
        drawer().setVisibility(VISIBLE);
        if (listener != null) {
            listener.onDrawerOpened(drawer());
        }
    }

    public void a() {
        drawer().setVisibility(GONE);
        if (listener != null) {
            listener.onDrawerClosed(drawer());
        }
    }
}
