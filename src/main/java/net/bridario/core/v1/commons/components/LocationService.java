package net.bridario.core.v1.commons.components;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.HashSet;
import java.util.Set;

import net.bridario.core.v1.commons.components.provider.AlertContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v2.asynctask.GetAlertsGeoMarketingTask;
import net.bridario.core.v2.model.Posicion;
import net.bridario.core.v2.ui.DetailAlertActivity;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Geo alerts service, started when config.geoAlerts is on. Each start fetches the advertiser's
 * alerts with GetAlertsGeoMarketingTask for the last known position. It follows the device
 * through the network location provider; whenever the device is within an unread alert's range
 * (in metres) of one of the alert's places, it posts a status-bar notification, whose id is the
 * alert id, that opens DetailAlertActivity for that alert. Each alert is notified once while the
 * service runs.
 */
public class LocationService extends Service implements LocationListener {

    private static final long MIN_TIME_BETWEEN_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_BETWEEN_UPDATES = 50;

    private LocationManager mLocationManager;
    private Location mLastLocation;
    private final Set<String> mNotifiedAlerts = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, this);
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            Debug.Log("No hay acceso a la localizacion por red: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Once the alerts are saved, the current position is checked against them.
        GetAlertsGeoMarketingTask task = new GetAlertsGeoMarketingTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                notifyNearAlerts();
            }
        };
        task.setmContext(getApplicationContext());
        if (mLastLocation != null) {
            Posicion posicion = new Posicion();
            posicion.setmLatitude(String.valueOf(mLastLocation.getLatitude()));
            posicion.setmLongitud(String.valueOf(mLastLocation.getLongitude()));
            task.setmPosicion(posicion);
        }
        task.execute(new String[0]);
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        notifyNearAlerts();
    }

    /**
     * Notifies every unread alert, not yet notified, with a place within its range of the last
     * known position.
     */
    private void notifyNearAlerts() {
        if (mLastLocation == null) {
            return;
        }
        String[] projection = {"_id", "title", "description", "range"};
        Cursor cursor = getContentResolver().query(AlertContract.Alerts.CONTENT_URI, projection,
                "is_new = ?", new String[]{"1"}, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String idAlert = cursor.getString(0);
            if (!mNotifiedAlerts.contains(idAlert) && isNear(idAlert, cursor.getString(3))) {
                mNotifiedAlerts.add(idAlert);
                createStatusBarNotification(idAlert, cursor.getString(1), cursor.getString(2));
            }
        }
        cursor.close();
    }

    /**
     * True when one of the alert's places lies within range metres of the last known position.
     * An alert whose range or coordinates are not numbers is never near.
     */
    private boolean isNear(String idAlert, String range) {
        boolean near = false;
        String[] projection = {"latitude", "longitude"};
        Cursor cursor = getContentResolver().query(AlertContract.Locations.CONTENT_URI, projection,
                "id_alert = ?", new String[]{idAlert}, null);
        if (cursor == null) {
            return false;
        }
        try {
            float rangeMeters = Float.parseFloat(range);
            float[] distance = new float[1];
            while (!near && cursor.moveToNext()) {
                Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                        Double.parseDouble(cursor.getString(0)), Double.parseDouble(cursor.getString(1)),
                        distance);
                near = distance[0] <= rangeMeters;
            }
        } catch (NumberFormatException | NullPointerException e) {
            Debug.Log("Alerta " + idAlert + " sin rango o coordenadas validas");
        } finally {
            cursor.close();
        }
        return near;
    }

    /**
     * DetailAlertActivity reads the alert id, the title and description from the notification
     * extra, and cancels this notification by the alert id.
     */
    private void createStatusBarNotification(String idAlert, String title, String description) {
        Notification notification = new Notification();
        notification.setTitle(title);
        notification.setDescription(description);

        Intent notificationIntent = new Intent(this, DetailAlertActivity.class);
        notificationIntent.putExtra("idalerta", idAlert);
        notificationIntent.putExtra("com.bridario.puublix2.extra.notification", notification);
        notificationIntent.putExtra("com.bridario.puublix2.extra.from_status_bar", true);

        int order = Integer.valueOf(idAlert);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), order,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_inbox_white_24dp)
                .setColor(Color.parseColor(Util.getCfg(this).mainColorHEX))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(title)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(contentIntent);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(order, builder.build());
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
