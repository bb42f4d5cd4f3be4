// Replacement for the "sugared list animations" GPlusListAdapter: rows built by getRowView() slide up into view (Google+ style) the first time they scroll in.
package com.velnebex.sugaredlistanimations;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

/**
 * Each row is animated once, when it first appears while scrolling down: even positions with
 * R.anim.slide_up_left, odd ones with R.anim.slide_up_right, for R.integer.config_slide_time ms,
 * shorter when the list is flung (more than 10 rows per second).
 */
public abstract class GPlusListAdapter extends GenericBaseAdapter {

    private static final double CALM_ROWS_PER_SECOND = 10.0;

    private final SparseBooleanArray animated = new SparseBooleanArray();
    private int lastAnimatedPosition = -1;

    public GPlusListAdapter(Context context, SpeedScrollListener scrollListener, List<?> items) {
        super(context, scrollListener, items);
    }

    @Override
    protected void defineInterpolator() {
        interpolator = new DecelerateInterpolator();
    }

    @Override
    protected View getAnimatedView(int position, View convertView, ViewGroup parent) {
        View row = getRowView(position, convertView, parent);
        if (row != null && position > lastAnimatedPosition && !animated.get(position)) {
            lastAnimatedPosition = position;
            animated.put(position, true);
            Animation animation = AnimationUtils.loadAnimation(context,
                    position % 2 == 0 ? R.anim.slide_up_left : R.anim.slide_up_right);
            long duration = context.getResources().getInteger(R.integer.config_slide_time);
            double speed = scrollListener != null ? scrollListener.getSpeed() : 0;
            if (speed > CALM_ROWS_PER_SECOND) {
                duration = (long) (duration * CALM_ROWS_PER_SECOND / speed);
            }
            animation.setDuration(duration);
            if (interpolator != null) {
                animation.setInterpolator(interpolator);
            }
            row.clearAnimation();
            row.startAnimation(animation);
        }
        return row;
    }

    /** The row view for position (the subclass binds it, recycling convertView). */
    protected abstract View getRowView(int position, View convertView, ViewGroup parent);
}
