/*
 * Small replacement written for this project: the original com.mcxtzhang.swipemenulib library
 * is not served by any package registry. Plain stand-in: the app only calls getViewCache() and
 * quickClose(), and no row in the app uses this layout, so no menu is ever opened here.
 */
package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeMenuLayout extends FrameLayout {

    private static SwipeMenuLayout viewCache;

    public SwipeMenuLayout(Context context) {
        super(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The menu that is currently open, or null (always null in this stand-in). */
    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    public void quickClose() {
        if (viewCache == this) {
            viewCache = null;
        }
    }
}
