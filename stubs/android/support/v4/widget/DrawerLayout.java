// Stand-in for the Android support library's android.support.v4.widget.DrawerLayout: the drawer is
// the child NavigationView, laid over the content, hidden until toggled.
package android.support.v4.widget;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = drawer();
        if (drawer != null) {
            // The library keeps a closed drawer laid out off screen; here it is GONE.
            drawer.setVisibility(View.GONE);
        }
    }

    /** Opens the drawer when closed, closes it when open. */
    public void toggle() {
        View drawer = drawer();
        if (drawer != null) {
            drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            drawer.bringToFront();
        }
    }

    /** Closes the drawer. */
    public void closeDrawers() {
        View drawer = drawer();
        if (drawer != null) {
            drawer.setVisibility(View.GONE);
        }
    }

    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            // The library finds drawers by layout_gravity, not by type.
            if (getChildAt(i) instanceof NavigationView) {
                return getChildAt(i);
            }
        }
        return null;
    }
}
