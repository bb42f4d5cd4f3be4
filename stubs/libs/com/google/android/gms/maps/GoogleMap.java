// Stand-in for the Google Maps Android API v2 GoogleMap: keeps markers, camera and listeners, and calls them back when a marker is chosen.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * There are no tiles: the owning MapView draws the markers (and the info window) over a blank area.
 * A marker is chosen by a tap on its view or by {@link #clickMarker(Marker)}; its info window is
 * clicked by a tap on the window or by {@link #clickInfoWindow()}. Those two and the getters marked
 * "stand-in" are not part of the real API.
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        mapView.refresh();
        return marker;
    }

    /** Removes every marker (and the shown info window). */
    public final void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindowView = null;
        mapView.refresh();
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        mapView.refresh();
    }

    /** Moves the camera at once (no animation is drawn). */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The stand-in draws no location layer: it has no device position to show. */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Stand-in: the markers on the map, in the order they were added. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Stand-in: the marker whose info window is shown, or null. */
    public final Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Stand-in: the info window view being shown, or null. */
    public final View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * Stand-in: the user chooses (taps) a marker. The OnMarkerClickListener is called; unless it
     * returns true, the default behaviour follows as in the real map: the camera centres on the
     * marker and its info window is shown (built by the InfoWindowAdapter, if any).
     */
    public final void clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map: " + marker);
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
        showInfoWindow(marker);
        mapView.refresh();
    }

    /** Stand-in: the user taps the info window being shown; the OnInfoWindowClickListener is called. */
    public final void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** A tap on the map itself closes the info window. */
    final void hideInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            infoWindowView = null;
            mapView.refresh();
        }
    }

    final List<Marker> markers() {
        return markers;
    }

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null && (infoWindowAdapter != null || marker.getTitle() != null || marker.getSnippet() != null)) {
            window = defaultContents(marker);
        }
        infoWindowMarker = window != null ? marker : null;
        infoWindowView = window;
    }

    private View defaultContents(Marker marker) {
        Context context = mapView.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        if (marker.getTitle() != null) {
            TextView title = new TextView(context);
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            box.addView(title);
        }
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            box.addView(snippet);
        }
        return frame(box);
    }

    private View frame(View contents) {
        LinearLayout frame = new LinearLayout(mapView.getContext());
        frame.setBackgroundColor(Color.WHITE);
        int pad = Math.round(8 * mapView.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        MapView.detach(contents);
        frame.addView(contents);
        return frame;
    }
}
