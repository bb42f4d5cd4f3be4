// Replacement for emilsjolander's StickyScrollViewItems StickyScrollView: a ScrollView whose children tagged "sticky" stay at the top while scrolled past.
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A view whose tag (android:tag) contains "sticky" is held at the top edge once the content
 * scrolls past it, until the next sticky view pushes it away (drawn above its siblings).
 */
public class StickyScrollView extends ScrollView {

    public static final String STICKY_TAG = "sticky";

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateStickies();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickies();
    }

    /**
     * Unlike the library, which draws the stuck view over the content in dispatchDraw, this stub
     * moves the view itself with translationY and raises it with translationZ, and it draws no
     * shadow.
     */
    private void updateStickies() {
        List<View> stickies = new ArrayList<View>();
        if (getChildCount() > 0) {
            collect(getChildAt(0), stickies);
        }
        int scrollY = getScrollY();
        View current = null;
        int currentTop = 0;
        int nextTop = Integer.MAX_VALUE;
        for (View sticky : stickies) {
            int top = topInContent(sticky);
            if (top <= scrollY && (current == null || top >= currentTop)) {
                current = sticky;
                currentTop = top;
            }
        }
        for (View sticky : stickies) {
            int top = topInContent(sticky);
            if (current != null && top > currentTop && top < nextTop) {
                nextTop = top;
            }
        }
        for (View sticky : stickies) {
            if (sticky == current) {
                int offset = scrollY - currentTop;
                if (nextTop != Integer.MAX_VALUE) {
                    offset = Math.min(offset, nextTop - currentTop - sticky.getHeight());
                }
                sticky.setTranslationY(Math.max(0, offset));
                sticky.setTranslationZ(1f);
            } else {
                sticky.setTranslationY(0);
                sticky.setTranslationZ(0);
            }
        }
    }

    /** Top of a descendant in the content's coordinates, ignoring translations. */
    private int topInContent(View view) {
        int top = 0;
        View v = view;
        while (v != null && v != this) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return top;
    }

    private static void collect(View view, List<View> out) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
