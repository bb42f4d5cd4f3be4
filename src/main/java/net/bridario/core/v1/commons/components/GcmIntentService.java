/*
 * Handles incoming push messages delivered as intent extras. An "appUpdate" payload opens an
 * update dialog in its tablet or phone form. Any other payload is turned by getIntentService into
 * an intent for the delete or content-sync service, and a "geoUpdate" payload also starts a
 * geo-marketing alerts download on the side. After handling, the intent is passed to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package net.bridario.core.v1.commons.components;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v2.asynctask.GetAlertsGeoMarketingTask;
import net.bridario.core.v2.tablet.UpdateDialogTablet;
import net.bridario.core.v2.ui.UpdateDialog;
import net.bridario.core.v2.util.Util;

public class GcmIntentService extends IntentService {
    private static final String NOTIFICATION_CONTENT = "message";
    private static final String NOTIFICATION_TITLE = "subject";
    private static final String PAYLOAD_APP_RESET = "appReset";
    private static final String PAYLOAD_APP_UPDATE = "appUpdate";
    private static final String PAYLOAD_BOOKING_PUSH = "booking";
    private static final String PAYLOAD_CHAT_MESSAGE = "chatMessage";
    private static final String PAYLOAD_DELETE_ID_NOTIFICATION = "deleteNotification";
    private static final String PAYLOAD_GEO_UPDATE = "geoUpdate";
    private static final String PAYLOAD_NEW_ID_NOTIFICATION = "newNotification";
    private static final String PAYLOAD_NEW_PERSONAL_NOTIFICATION = "newPersonalNotification";
    public static final String TAG = "GcmIntentService.class";
    private SharedPreferences preferences;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // With no extras nothing is dispatched, but the wakeful completion below still runs.
        if (!extras.isEmpty()) {
            String paramUpdate = extras.getString(PAYLOAD_APP_UPDATE);
            extras.getString(PAYLOAD_BOOKING_PUSH);
            this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // An update payload takes precedence: when it is present, no other key of the same
            // message is examined.
            if (paramUpdate != null) {
                Debug.Log("Nueva actualizacion");
                Intent intentUpdate = new Intent();
                if (Util.isTabletDevice(this)) {
                    intentUpdate.setClass(this, UpdateDialogTablet.class);
                } else {
                    intentUpdate.setClass(this, UpdateDialog.class);
                }
                // NEW_TASK is needed to start an activity from a service context; combined with
                // CLEAR_TASK, it replaces any existing task of the app with the update screen.
                intentUpdate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentUpdate);
            } else {
                try {
                    startService(getIntentService(getApplicationContext(), extras));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached after both branches and also when the extras are empty.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Picks the target service from the push payload; later payload keys override earlier ones
    private Intent getIntentService(Context context, Bundle extras) {
        Intent intentService = new Intent();
        String newIdNotificationDelete = extras.getString(PAYLOAD_DELETE_ID_NOTIFICATION);
        String newIdNotification = extras.getString(PAYLOAD_NEW_ID_NOTIFICATION);
        String newPersonalIdNotification = extras.getString(PAYLOAD_NEW_PERSONAL_NOTIFICATION);
        extras.getString(PAYLOAD_CHAT_MESSAGE);
        String geoUpdate = extras.getString(PAYLOAD_GEO_UPDATE);
        if (newIdNotificationDelete != null) {
            Debug.Log("Eliminar notificacion con id " + newIdNotificationDelete);
            intentService.setClass(context, DeleteNotificationService.class);
            // The id arrives as a string in the payload and is parsed to the long that
            // DeleteNotificationService reads under the same extra key.
            intentService.putExtra("com.bridario.puublix2.extra.notification_id", Long.parseLong(newIdNotificationDelete));
        }
        if (newIdNotification != null) {
            Debug.Log("Descargar nueva(s) notificacion(es) general(es)" + newIdNotification);
            intentService.setClass(context, ContentSyncService.class);
        }
        if (newPersonalIdNotification != null) {
            Debug.Log("Descargar nueva notificacion personal con versionCode " + newPersonalIdNotification);
            // Personal notifications go to the same sync service as general ones; the two extras
            // tell it to fetch the personal item with the given versionCode.
            intentService.setClass(context, ContentSyncService.class);
            intentService.putExtra("com.bridario.puublix2.extra.sync_personal_content", true);
            intentService.putExtra("com.bridario.puublix2.extra.id_personal_content", newPersonalIdNotification);
        }
        if (geoUpdate != null) {
            Debug.Log("Hay nuevas alertas disponibles o alguna de ellas han sido modificadas" + geoUpdate);
            // Runs as its own async task and leaves the returned intent unchanged.
            GetAlertsGeoMarketingTask task = new GetAlertsGeoMarketingTask();
            task.setmContext(context);
            task.execute(new String[0]);
        }
        return intentService;
    }
}
