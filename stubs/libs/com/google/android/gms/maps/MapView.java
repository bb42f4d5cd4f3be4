// Stand-in for the Google Maps Android API v2 MapView: a FrameLayout that owns a GoogleMap and shows its markers and info window (no tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Markers are placed with the Web Mercator projection around the camera target (256 dp tiles, as
 * the real map); tapping a marker chooses it, tapping its info window clicks the window, tapping
 * elsewhere closes the window.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        map = new GoogleMap(this);
    }

    public final GoogleMap getMap() {
        return map;
    }

    /** Nothing to restore or start: the map is ready from construction. */
    public final void onCreate(Bundle savedInstanceState) {
        refresh();
    }

    public final void onResume() {
        refresh();
    }

    /** Nothing to pause or release: the stand-in holds no tiles, location or threads. */
    public final void onPause() {
    }

    public final void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.hideInfoWindow();
        }
        return true;
    }

    /** Rebuilds the marker and info-window views from the map's state. */
    void refresh() {
        removeAllViews();
        int size = dp(24);
        for (final Marker marker : map.markers()) {
            ImageView pin = new ImageView(getContext());
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                pin.setImageBitmap(marker.getIcon().getBitmap());
                addView(pin, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else {
                ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                dot.getPaint().setColor(Color.RED);
                pin.setImageDrawable(dot);
                addView(pin, new LayoutParams(size, size));
            }
            pin.setTag(marker);
            pin.setContentDescription(marker.getTitle());
            pin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.clickMarker(marker);
                }
            });
        }
        View window = map.getInfoWindowView();
        if (window != null) {
            detach(window);
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            window.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.clickInfoWindow();
                }
            });
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float[] center = project(map.getCameraPosition().target);
        float originX = getWidth() / 2f - center[0];
        float originY = getHeight() / 2f - center[1];
        Marker shown = map.getInfoWindowMarker();
        View shownPin = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                float[] p = project(((Marker) child.getTag()).getPosition());
                child.setTranslationX(originX + p[0] - child.getWidth() / 2f);
                child.setTranslationY(originY + p[1] - child.getHeight());
                if (child.getTag() == shown) {
                    shownPin = child;
                }
            }
        }
        View window = map.getInfoWindowView();
        if (window != null && shownPin != null && window.getParent() == this) {
            window.setTranslationX(shownPin.getTranslationX() + shownPin.getWidth() / 2f - window.getWidth() / 2f);
            window.setTranslationY(shownPin.getTranslationY() - window.getHeight());
        }
    }

    /** World pixel coordinates of a point at the current zoom (Web Mercator). */
    private float[] project(LatLng point) {
        double world = 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
        double x = (point.longitude + 180.0) / 360.0 * world;
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, point.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new float[] {(float) x, (float) y};
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
