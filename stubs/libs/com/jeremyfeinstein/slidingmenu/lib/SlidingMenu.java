// Replacement for jfeinstein10's SlidingMenu library SlidingMenu: a left/right menu behind an activity's content, which slides aside to show it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The menu (and, in LEFT_RIGHT mode, the secondary menu on the right) lies behind the content and
 * is as wide as this view minus the behind offset. Showing a menu slides the content aside by that
 * width; a tap on the uncovered content shows the content again. The touch modes, scroll scale and
 * fade degree are kept, but there is no dragging: menus open through toggle()/showMenu()/
 * showSecondaryMenu().
 */
public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY = 2;
    private static final long SLIDE_MS = 250;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryMenuFrame;
    private final FrameLayout contentFrame;

    private int mode = LEFT;
    private int showing = SHOWING_CONTENT;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private Drawable secondaryShadowDrawable;
    private float behindScrollScale = 0.33f;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuFrame = new FrameLayout(context);
        secondaryMenuFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(secondaryMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        applyLayout();
        apply(false);
    }

    /**
     * Puts this menu around the activity's content: SLIDING_CONTENT takes the content view (below
     * the action bar), SLIDING_WINDOW the whole window content (with the action bar).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_WINDOW && slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be either SLIDING_WINDOW or SLIDING_CONTENT");
        }
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        ViewGroup host = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = host.getChildAt(0);
        if (content != null) {
            host.removeView(content);
            contentFrame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
        }
        this.mode = mode;
        if (mode != LEFT_RIGHT && showing == SHOWING_SECONDARY) {
            showing = SHOWING_CONTENT;
        }
        applyLayout();
        apply(false);
    }

    public void setMenu(int res) {
        setFrameContent(menuFrame, res);
    }

    public void setSecondaryMenu(int res) {
        setFrameContent(secondaryMenuFrame, res);
    }

    public void setBehindOffsetRes(int resID) {
        behindOffset = getResources().getDimensionPixelSize(resID);
        applyLayout();
        apply(false);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    /**
     * Only checked and stored: nothing here moves the menu frame, while the real library scrolls
     * the menu behind by this fraction of the content's travel.
     */
    public void setBehindScrollScale(float f) {
        if (f < 0 || f > 1) {
            throw new IllegalStateException("ScrollScale must be between 0 and 1");
        }
        behindScrollScale = f;
    }

    /**
     * Only checked and stored: no fade is drawn over the menu here, while the real library darkens
     * the menu by this degree as the content covers it.
     */
    public void setFadeDegree(float f) {
        if (f < 0 || f > 1) {
            throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
        }
        fadeDegree = f;
    }

    /**
     * Both touch modes are only checked and stored; with no dragging they change no touch
     * handling, while in the real library they set where a drag may open or close the menu.
     */
    public void setTouchModeAbove(int i) {
        checkTouchMode(i);
        touchModeAbove = i;
    }

    public void setTouchModeBehind(int i) {
        checkTouchMode(i);
        touchModeBehind = i;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        showing = SHOWING_MENU;
        apply(true);
    }

    /** Only in LEFT_RIGHT mode, as the real library. */
    public void showSecondaryMenu() {
        if (mode == LEFT_RIGHT) {
            showing = SHOWING_SECONDARY;
            apply(true);
        }
    }

    public void showContent() {
        showing = SHOWING_CONTENT;
        apply(true);
    }

    /** True while either menu is showing. */
    public boolean isMenuShowing() {
        return showing != SHOWING_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SHOWING_SECONDARY;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        apply(false);
    }

    /** While a menu shows, a tap on the content that is still visible closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isMenuShowing() && overContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isMenuShowing()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && overContent(ev)) {
            showContent();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowWidth <= 0 || !isMenuShowing()) {
            return;
        }
        Drawable shadow = showing == SHOWING_SECONDARY ? secondaryShadowDrawable : shadowDrawable;
        if (shadow == null) {
            return;
        }
        int contentLeft = Math.round(contentFrame.getLeft() + contentFrame.getTranslationX());
        int contentRight = contentLeft + contentFrame.getWidth();
        if (showing == SHOWING_MENU && mode != RIGHT) {
            shadow.setBounds(contentLeft - shadowWidth, 0, contentLeft, getHeight());
        } else {
            shadow.setBounds(contentRight, 0, contentRight + shadowWidth, getHeight());
        }
        shadow.draw(canvas);
    }

    private boolean overContent(MotionEvent ev) {
        float left = contentFrame.getLeft() + contentFrame.getTranslationX();
        return ev.getX() >= left && ev.getX() < left + contentFrame.getWidth();
    }

    private void setFrameContent(FrameLayout frame, int res) {
        View view = LayoutInflater.from(getContext()).inflate(res, null);
        frame.removeAllViews();
        frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Menu widths and sides: the primary menu is on the right only in RIGHT mode. */
    private void applyLayout() {
        LayoutParams menu = (LayoutParams) menuFrame.getLayoutParams();
        menu.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        menu.leftMargin = mode == RIGHT ? behindOffset : 0;
        menu.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menuFrame.setLayoutParams(menu);
        LayoutParams secondary = (LayoutParams) secondaryMenuFrame.getLayoutParams();
        secondary.gravity = Gravity.RIGHT;
        secondary.leftMargin = behindOffset;
        secondary.rightMargin = 0;
        secondaryMenuFrame.setLayoutParams(secondary);
    }

    private void apply(boolean animate) {
        menuFrame.setVisibility(showing == SHOWING_MENU ? VISIBLE : INVISIBLE);
        secondaryMenuFrame.setVisibility(showing == SHOWING_SECONDARY ? VISIBLE : INVISIBLE);
        int slide = Math.max(0, getWidth() - behindOffset);
        float target;
        if (showing == SHOWING_MENU) {
            target = mode == RIGHT ? -slide : slide;
        } else if (showing == SHOWING_SECONDARY) {
            target = -slide;
        } else {
            target = 0;
        }
        contentFrame.animate().cancel();
        if (animate && isLaidOut()) {
            contentFrame.animate().translationX(target).setDuration(SLIDE_MS).start();
        } else {
            contentFrame.setTranslationX(target);
        }
        invalidate();
    }

    private static void checkTouchMode(int i) {
        if (i != TOUCHMODE_FULLSCREEN && i != TOUCHMODE_MARGIN && i != TOUCHMODE_NONE) {
            throw new IllegalStateException("TouchMode must be set to either TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
        }
    }
}
