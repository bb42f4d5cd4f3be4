// Replacement for the "sugared list animations" SpeedScrollListener: measures how fast a list scrolls, in rows per second.
package com.velnebex.sugaredlistanimations;

import android.os.SystemClock;
import android.widget.AbsListView;

public class SpeedScrollListener implements AbsListView.OnScrollListener {

    private int previousFirstVisibleItem;
    private long previousEventTime;
    private double speed;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem != previousFirstVisibleItem) {
            long now = SystemClock.uptimeMillis();
            long elapsed = now - previousEventTime;
            speed = elapsed > 0 ? Math.abs(firstVisibleItem - previousFirstVisibleItem) * 1000.0 / elapsed : 0;
            previousFirstVisibleItem = firstVisibleItem;
            previousEventTime = now;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            speed = 0;
        }
    }

    /** Rows per second of the last scroll step (0 when the list is at rest). */
    public double getSpeed() {
        return speed;
    }
}
