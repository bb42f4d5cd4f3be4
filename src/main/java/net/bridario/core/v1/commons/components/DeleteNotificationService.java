/*
 * Background service that deletes one stored notification, named by an id extra, from the
 * notifications content provider. When a row was removed, it broadcasts the same id so other
 * components can drop it too.
 */
package net.bridario.core.v1.commons.components;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.util.Debug;

public class DeleteNotificationService extends IntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // -1 is the default when the extra is absent, and such intents are ignored.
            long idNotification = intent.getLongExtra("com.bridario.puublix2.extra.notification_id", -1);
            if (idNotification != -1) {
                Uri deleteUri = ContentUris.withAppendedId(NotificationsContract.Notifications.CONTENT_URI, idNotification);
                // The broadcast is sent only when the delete reports at least one removed row;
                // otherwise the service only writes a log line.
                if (getApplicationContext().getContentResolver().delete(deleteUri, null, null) > 0) {
                    Intent intentBroadcast = new Intent("com.bridario.puublix2.action.remote_delete_notification");
                    intentBroadcast.putExtra("com.bridario.puublix2.extra.notification_id", idNotification);
                    sendBroadcast(intentBroadcast);
                    Debug.Log("Notificacion eliminada");
                    return;
                }
                Debug.Log("No se encontro la notificacion en la BD");
            }
        } catch (Exception ex) {
            // Any exception, from the resolver or elsewhere, is logged and swallowed, so the
            // service ends normally.
            Debug.LogError(ex);
        }
    }

    public DeleteNotificationService() {
        super("DeleteNotificationService");
        Debug.Log("Iniciando DeleteNotificationService...");
    }
}
