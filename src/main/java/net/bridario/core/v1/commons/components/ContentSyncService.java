/*
 * Runs a background service that fetches notifications over HTTP, stores them through the
 * notifications content provider, purges expired rows and posts status-bar notifications. Each
 * start re-arms an alarm that starts the service again later. It then either syncs at once or, on
 * a scheduled start with no network, waits up to ten minutes for a connectivity broadcast. Two
 * AsyncTasks follow the same request, store and report flow: SyncTask is keyed by the "id" and
 * "last_version_code" preferences, and SyncTaskPadre by "id_parent" and
 * "last_version_code_parent", running only when "has_parent" is true. Both tasks write the shared
 * fields mNotificationsDownloaded and mNumberOfNewNotifications, and each ends with a controlled
 * stopSelf so onDestroy does not start the service again.
 */
package net.bridario.core.v1.commons.components;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationBase;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.config.Configuration;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.ui.PasswordActivity;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service only: onBind returns null, so callers drive it with startService plus
 * EXTRA_ACTIVITY_REQUEST or the personal-content extras, and they get results back as broadcasts.
 */
public class ContentSyncService extends Service {

	/**
	 * Fallback delay in minutes that scheduledContentSync uses whenever its time argument is 0,
	 * which is how onStartCommand calls it on every start.
	 */
	public static final int TIME_BETWEEN_GENERAL_SYNC_REQUEST = 1440; 	// 24 horas
	/**
	 * Retry delay in minutes used when a personal sync ends with INFO_NOT_AVAILABLE and the result
	 * is not being reported to an activity.
	 */
	public static final int TIME_BETWEEN_PERSONAL_SYNC_REQUEST = 60;	// 1 hora
	/**
	 * Boolean extra. When true, onStartCommand syncs without checking connectivity, and both tasks
	 * broadcast their result instead of posting status-bar notifications.
	 */
	public static final String EXTRA_ACTIVITY_REQUEST = "intent.extra.activity_request";
	/**
	 * Rewritten on every onStartCommand and read in both tasks' onPostExecute, so a newer start
	 * decides how a task that is still running will report.
	 */
	boolean isExternalRequest;
	
	private Context mContext;
	private SharedPreferences mPreferences;
	/**
	 * Connectivity-change action. It is registered only while a scheduled start is waiting for the
	 * network.
	 */
	private final String ACTION_NETWORK_STATE_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Set just before stopSelf by the tasks and by destroyAfterWait. While it stays false,
	 * onDestroy starts the service again.
	 */
	boolean mControlledShutdown = false;
	/**
	 * Latest list parsed by either task. CheckExpiredDateAndNotify and SyncTaskPadre's
	 * onPostExecute read element 0 from it.
	 */
	private List<Notification> mNotificationsDownloaded;
	/**
	 * Size of the latest downloaded list. It goes into the activity broadcast and into the count
	 * passed by notifiyNoDate.
	 */
	private int mNumberOfNewNotifications;
	/**
	 * Intent from the latest onStartCommand, which is null when the system recreates the sticky
	 * service. scheduledContentSync copies the personal-content id from it.
	 */
	private Intent remoteIntent;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * destroyAfterWait runs on that thread.
	 */
	private Handler mTimerHandler = new Handler();
	/**
	 * Guards unregisterReceiver in onDestroy, which throws IllegalArgumentException for a receiver
	 * that was never registered.
	 */
	private boolean isRegisteredNetworkListener = false;
	private String parentId="";
	/**
	 * Set by SyncTask once it has posted a notification per downloaded item. For the rest of this
	 * instance's life, later SyncTask results then post nothing to the status bar.
	 */
	private boolean isNotiViewed = false;



	/**
	 * Outcome of one task run. NEW_NOTIFICATIONS means at least one unexpired item was stored.
	 * NO_UPDATES comes from 204/404 or a body that parsed to null (empty, all expired or malformed
	 * JSON). INFO_NOT_AVAILABLE comes from 423, other statuses, a failed request, a null entity or
	 * any exception while reading or storing.
	 */
	public enum SyncResult {
		NEW_NOTIFICATIONS, NO_UPDATES, INFO_NOT_AVAILABLE	
	}
	
	/**
	 * Caches the application context and the default preferences before any onStartCommand,
	 * because every task, helper and the receiver read them.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Debug.Log("Iniciando servicio de sincronizacion ContentSyncService...");
		mContext = getApplicationContext();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public ContentSyncService() {
		super();
	}

	/**
	 * Records the start intent, then always re-arms the general alarm one day ahead before
	 * choosing how to sync. A null intent from a sticky restart throws inside the try and counts
	 * as a scheduled start. START_STICKY asks the system to recreate the service if its process is
	 * killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		remoteIntent = intent;
		try {
			isExternalRequest = intent.getBooleanExtra(EXTRA_ACTIVITY_REQUEST, false);
		} catch (NullPointerException e) {
			isExternalRequest = false;
		}
		// Rescheduling comes first so the next run is set even if this one fails. Request code 0
		// with FLAG_UPDATE_CURRENT replaces any pending general alarm instead of adding another.
		scheduledContentSync(mContext, 0, false);	//PROGRAMA LA SIGUIENTE SINCRONIZACIÓN ("alarma")

		// Activity requests skip the connectivity check. Without a network the request fails and
		// the activity receives INFO_NOT_AVAILABLE.
		if (isExternalRequest) {
			requestSyncContent();
		} else if (!Utils.networkAvailable(mContext)) {			// NO HAY CONEXIÓN A INTERNET
			// Offline scheduled start: sync when connectivity returns. If no task finishes first,
			// destroyAfterWait stops the service after the delay below, and onDestroy then removes
			// the pending callback either way.
			IntentFilter intentFilter= new IntentFilter(ACTION_NETWORK_STATE_CHANGE);
			registerReceiver(networkStateListener, intentFilter);
			isRegisteredNetworkListener = true;
			mTimerHandler.postDelayed(destroyAfterWait, 600000);	/* 600000 ms = 10 min */
		} else {
			requestSyncContent();
		}

		
		return START_STICKY;
	}
	
	/**
	 * Starts SyncTask and, when "has_parent" is stored true, also SyncTaskPadre. Both get the same
	 * personal flag and id from remoteIntent. The Boolean given to execute becomes params[0] in
	 * doInBackground and decides whether the stored version code advances. Each task calls
	 * stopSelf when it finishes, whatever the other task is doing.
	 */
	private void requestSyncContent() {
		SyncTask mSyncTask = new SyncTask();
		boolean isPersonalNotification = false;
		if (remoteIntent != null) {
			// Personal syncs come from alarms set by scheduledContentSync with request code 1. The
			// id extra becomes the last segment of the personal endpoint URL.
			if (remoteIntent.getBooleanExtra("com.bridario.puublix2.extra.sync_personal_content", false)) {
				isPersonalNotification = true;
				mSyncTask.syncPersonalNotification = true;
				mSyncTask.versionCodePesonalNotification = remoteIntent.getStringExtra("com.bridario.puublix2.extra.id_personal_content");
			}
		}
		mSyncTask.execute(isPersonalNotification);

		// A missing key reads as false, so only SyncTask runs on devices without this preference.
		boolean has_parent = mPreferences.getBoolean("has_parent",false);
		if(has_parent){
			SyncTaskPadre mSyncTask2 = new ContentSyncService.SyncTaskPadre();
			boolean isPersonalNotification2 = false;
			if (remoteIntent != null && remoteIntent.getBooleanExtra("com.bridario.puublix2.extra.sync_personal_content", false)) {
				isPersonalNotification2 = true; mSyncTask2.syncPersonalNotification = true;
				mSyncTask2.versionCodePesonalNotification = remoteIntent.getStringExtra("com.bridario.puublix2.extra.id_personal_content");
			}
			mSyncTask2.execute(isPersonalNotification2);
		}
	}

	/**
	 * Sets one RTC_WAKEUP alarm that starts this service after time minutes. Example: time 60 with
	 * isPersonalNotification true fires one hour from now under request code 1 and carries the
	 * personal id copied from remoteIntent. General and personal alarms use request codes 0 and 1,
	 * so each kind replaces only its own earlier alarm. The personal branch requires remoteIntent
	 * to be non-null.
	 */
	public void scheduledContentSync(Context context, int time, boolean isPersonalNotification) {
		Debug.Log("Programando proxima sincronizacion " + (isPersonalNotification ? "personal..." : "general...") );
		
		Intent intent = new Intent(context, ContentSyncService.class);
		if (isPersonalNotification) {
			intent.putExtra("com.bridario.puublix2.extra.sync_personal_content", true);
			intent.putExtra("com.bridario.puublix2.extra.id_personal_content", remoteIntent.getStringExtra("com.bridario.puublix2.extra.id_personal_content"));
		}
		
		Calendar timeToExec = Calendar.getInstance();
		// Example: a time of 0 adds 1440 minutes, and 60 adds one hour.
		timeToExec.add(Calendar.MINUTE, (time == 0 ? TIME_BETWEEN_GENERAL_SYNC_REQUEST: time));
		PendingIntent pintent = PendingIntent.getService(context, isPersonalNotification ? 1 : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		manager.set(AlarmManager.RTC_WAKEUP , timeToExec.getTimeInMillis(), pintent);
		Debug.Log("Fecha de proxima sincronizacion: "+ Debug.TimeUtil.formatTimeString(timeToExec.getTimeInMillis(), 4));
	}
	
	/**
	 * Registered only in the offline branch of onStartCommand. Every broadcast that does not
	 * report lost connectivity starts a fresh call to requestSyncContent, so each such change
	 * launches new tasks.
	 */
	private BroadcastReceiver networkStateListener = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, 
					false);
			if (noConnectivity) {
				Debug.Log("(networkListener) Se ha perdido la conexion de red");
			} else {
				Debug.Log("(networkListener) Se ha establecido la conexion de red");
				requestSyncContent();
			}
		}
	};
	
	/**
	 * Unregisters the receiver and drops the pending timeout. It then starts the service again
	 * with an intent that has no extras, unless a task or destroyAfterWait marked the stop as
	 * controlled. That new start behaves as a scheduled sync.
	 */
	@Override
	public void onDestroy() {		
		if (isRegisteredNetworkListener) {
			unregisterReceiver(networkStateListener);
			networkStateListener = null;
		}
		
		mTimerHandler.removeCallbacks(destroyAfterWait);
		if (!mControlledShutdown) {
			Intent intent = new Intent(this, ContentSyncService.class);
			startService(intent);
		} 
		Debug.Log("Finalizada ejecucion de ContextSyncService");
		super.onDestroy();
	}
	

	/**
	 * Binding is not supported. Returning null means no client can bind.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Posted only in the offline branch. It marks the stop as controlled so onDestroy does not
	 * immediately start the service again.
	 */
	private Runnable destroyAfterWait = new Runnable() {
		@Override
		public void run() {
			mControlledShutdown = true;
			stopSelf();		
		}
	};
	
	/**
	 * Downloads and stores notifications for the account in the "id" preference. onPreExecute
	 * builds uriSyncService on the main thread, doInBackground does the HTTP request and database
	 * writes, and onPostExecute reports on the main thread and stops the service. It keeps its own
	 * reference to the parsed list because SyncTaskPadre may replace the shared outer field.
	 */
	private class SyncTask extends AsyncTask<Boolean, Void, ContentSyncService.SyncResult> {
		private List<Notification> notificationsDownloaded;
		
		/**
		 * Set by requestSyncContent before execute. onPreExecute reads it to pick the personal
		 * endpoint, and onPostExecute passes it on to decide rescheduling.
		 */
		public boolean syncPersonalNotification = false;
		/**
		 * Personal-content id appended as the final URL segment. It is read only when
		 * syncPersonalNotification is true.
		 */
		public String versionCodePesonalNotification;
		StringBuilder uriSyncService;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Editor editor = mPreferences.edit();
			// Set here and cleared at the end of onPostExecute, so the key stays true for the
			// whole run of this task.
			editor.putBoolean("notificatios_running", true);
			SharedPreferencesCompat.apply(editor);
			// preparacion de uri para realizar la llamada al servicio y coger las notificaciones no recibidas
			if (syncPersonalNotification) {
				uriSyncService = new StringBuilder();
				uriSyncService.append("http://sync.example/api/personalnotification/index/");
				uriSyncService.append(versionCodePesonalNotification);
			} else {
				// With no stored id the path gets an empty segment followed by the slash.
				String idAdvertiser = mPreferences.getString("id", "");
				uriSyncService = new StringBuilder();
				uriSyncService.append("http://sync.example/api/notification/index/");
				uriSyncService.append(idAdvertiser).append('/');
				// Resume point: the highest version code saved by a previous general sync,
				// defaulting to "0". Example: a stored "57" ends the URL with the id, a slash and
				// 57.
				uriSyncService.append(mPreferences.getString("last_version_code", "0"));
			}
			Debug.Log("URL de servicio : " + uriSyncService.toString());
		}

		/**
		 * Maps the HTTP status to a SyncResult. 200 and 410 parse the body, 204 and 404 give
		 * NO_UPDATES, and 423, any other status or a null response keep INFO_NOT_AVAILABLE.
		 * Expired rows are purged after every attempt, whatever the outcome.
		 */
		@Override
		protected ContentSyncService.SyncResult doInBackground(Boolean... params) {
			boolean isPersonalNotification = params[0];
			ContentSyncService.SyncResult syncResult = SyncResult.INFO_NOT_AVAILABLE;
			
			// Null when the request throws, for example on the 10-second connect or read timeout.
			HttpResponse serverResponse = requestUpdateToServer();
			if (serverResponse != null) {
				int statusCode = serverResponse.getStatusLine().getStatusCode();								
				switch (statusCode) {
					case 200: // OK
					case 410:
						Debug.Log("Hay nuevas notificaciones disponibles");
						HttpEntity httpEntity = serverResponse.getEntity();
						if (httpEntity != null) {
							try {
								String serviceResponse = convertStreamToString(httpEntity.getContent());
								if (serviceResponse != null) {
									// Stored both in the task field that onPostExecute iterates
									// and in the shared outer field that other readers take
									// element 0 from.
									mNotificationsDownloaded = notificationsDownloaded = getNotificationsFromJson(serviceResponse);
									// Null covers an empty array, all items expired or malformed
									// JSON, and all of these are reported as NO_UPDATES.
									if (mNotificationsDownloaded != null) {
										mNumberOfNewNotifications = mNotificationsDownloaded.size();
										// Tracks the batch maximum. Example: version codes 12, 15
										// and 13 leave 15, which becomes the next resume point.
										int lastVersionCode = -1;
										// Only the first item decides the broadcast action: update
										// if it already existed, add otherwise. Only the update
										// intent carries that notification as an extra.
										Intent intent = null;
										Debug.Log("Descargadas " + mNumberOfNewNotifications + " notificaciones");
										Iterator<Notification> iterator = mNotificationsDownloaded.iterator();
										while (iterator.hasNext()) {
											Notification notification = iterator.next();
											if (notification.getVersionCode() > lastVersionCode) {
												lastVersionCode = notification.getVersionCode();
											}
											notification.setContext(mContext);
											// Each item is either updated or saved, chosen per
											// item by alreadyExist after its context is set.
											if (notification.alreadyExist()) {
												notification.update();
												if (intent == null) {
													intent = new Intent("com.bridario.puublix2.action.remote_update_notification");
													intent.putExtra("com.bridario.puublix2.extra.notification", notification);
													Debug.Log("Instanciado Intent de actualizacion");
												}
											} else {
												notification.save();
												if (intent == null) {
													intent = new Intent("com.bridario.puublix2.action.remote_add_notification");
												}
												Debug.Log("Instanciado Intent de agregacion");
											}
										}
										// Sent once per batch. intent is non-null here because a
										// non-null list always holds at least one item.
										sendBroadcast(intent);
										// No se actualiza el last_version_code si procede
										// de una peticion de notificación personalizada
										if (!isPersonalNotification) {
											updateLastVersionCode(lastVersionCode);
										}
										syncResult = SyncResult.NEW_NOTIFICATIONS;
									} else {
										syncResult = SyncResult.NO_UPDATES;
									}
								}
							} catch (Exception e) {
								Debug.LogError(e);
							} finally {
								try {
									// Runs on success and on failure, releasing the response
									// content so the client's connection resources are freed.
									httpEntity.consumeContent();
								} catch (IOException e) {
									Debug.LogError(e);
								}
							}
						}
						break;
						
					// Both statuses are treated as no new notifications.
					case 204: // No Content
					case 404: // Not Found
						Debug.Log("No hay nuevas notificaciones disponibles");
						syncResult = SyncResult.NO_UPDATES;
						break;

					// When the result is not sent to an activity, INFO_NOT_AVAILABLE makes a
					// personal sync reschedule itself an hour later.
					case 423:	// Locked
						syncResult = SyncResult.INFO_NOT_AVAILABLE;
						break;
						
					default:
						break;
				}
			}	
			
			// Runs after every request, including failed ones, so expiry cleanup does not depend
			// on the server answering.
			deleteExpiredNotifications();
			
			return syncResult;
		}

		/**
		 * stopSelf only asks for the service to be destroyed, so the running flag below is still
		 * cleared after it.
		 */
		@Override
		protected void onPostExecute(ContentSyncService.SyncResult syncResult) {
			// Se comprueba si la sincronizacion fue solicitada desde una activity
			// o de manera programada.
			// - Si se solicito desde un requerimiento de activity se realiza un
			// 	 	broadcast para que pueda actualizar la UI.
			// - Si no se informa del resultado y se muestra una notificación (si procede)
			if (isExternalRequest) {
				Intent intent = new Intent("com.bridario.puublix2.action.ACTION_SYNC_RESULT");
				Bundle messenger = new Bundle();
				// The enum is sent as a Serializable, and the count extra is added only for
				// NEW_NOTIFICATIONS.
				messenger.putSerializable("com.bridario.puublix2.extra.sync_service_result", syncResult);
				if (syncResult == SyncResult.NEW_NOTIFICATIONS) {
					messenger.putInt("com.bridario.puublix2.extra.num_notifications", 
							mNumberOfNewNotifications);	
				}
				intent.putExtras(messenger);
				sendBroadcast(intent);
			} else {
				// Informar al usuario mediante notificación en la barra de estado
				if(!isNotiViewed) {
					if (notificationsDownloaded != null) {
						for (Notification noti : notificationsDownloaded) {
							if (noti != null) {
								// One status-bar entry per downloaded item, each keyed by its own
								// id.
								notifiyNoDate(syncResult, syncPersonalNotification, noti);
							}
						}
						isNotiViewed = true;
					} else {
						// A null list never comes with NEW_NOTIFICATIONS, so this call can only
						// reschedule a personal retry on INFO_NOT_AVAILABLE or do nothing.
						notifiyNoDate(syncResult, syncPersonalNotification, null);
					}
				}
			}

			// Stops the service as soon as this task finishes, whether or not SyncTaskPadre is
			// still running.
			mControlledShutdown = true;
			stopSelf();
			
			Editor editor = mPreferences.edit();
			editor.putBoolean("notificatios_running", false);
			SharedPreferencesCompat.apply(editor);
		}
		
		/**
		 * Queries rows whose end_date is earlier than the current time in milliseconds and deletes
		 * each one by its own content URI. Errors are logged, and the cursor is closed in finally.
		 * Example: a row that ended one second ago is removed on the next sync.
		 */
		private void deleteExpiredNotifications() {
			Cursor cursor = null;
			String[] projection = new String[] { "_id",
												 "end_date" };
			try {
				cursor = getContentResolver().query(NotificationsContract.Notifications.CONTENT_URI, projection, 
						"end_date < ?", 
						new String[] {String.valueOf(System.currentTimeMillis())}, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						Debug.Log("Eliminar notificaciones caducadas...");
					}
					while (cursor.moveToNext()) {					
						long _id = cursor.getLong(cursor.getColumnIndex("_id"));
						Uri uri = ContentUris.withAppendedId(NotificationsContract.Notifications.CONTENT_URI, _id);
						// Deletes one row per iteration while the query cursor is still open.
						int rows = getContentResolver().delete(uri, null, null);
						if (rows > 0) {
							Debug.Log("Eliminada la notificacion con id " + _id);
						}
					}
				}
			} catch (Exception e) {
				Debug.Log("Se ha producido una excepcion intentando eliminar las notificaciones caducadas");				
				Debug.LogError(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}		
		}
		
		/**
		 * Stored as a string to match the getString read in onPreExecute. Example: 15 is saved as
		 * "15", so the next general sync resumes at 15.
		 */
		private void updateLastVersionCode(int lastVersionCode) {
			Editor editor = mPreferences.edit();
			editor.putString("last_version_code", String.valueOf(lastVersionCode));
			SharedPreferencesCompat.apply(editor);
			Debug.Log("Nuevo last_version_code registrado: " + lastVersionCode);
		}
		
		/**
		 * Sends a GET to uriSyncService with 10-second connect and read timeouts and returns the
		 * raw response. If execute throws, it aborts the request and returns null. The caller must
		 * consume the entity.
		 */
		private HttpResponse requestUpdateToServer() {
			Utils.disableConnectionReuseIfNecessary();
			HttpGet getRequest = new HttpGet(uriSyncService.toString());
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse serverResponse = null;
			try {
				serverResponse = httpClient.execute(getRequest);
			} catch(Exception e) {				
				getRequest.abort();
				Debug.LogError(e);			
			}
			
			return serverResponse;
		}

		/**
		 * Reads the whole stream line by line and joins the lines without separators, so line
		 * breaks are dropped. It uses the platform default charset, returns null if reading fails,
		 * and closes the stream either way.
		 */
		private String convertStreamToString(InputStream in_stream) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in_stream));
			StringBuilder builder = new StringBuilder();
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} catch (IOException e) {
				Debug.LogError(e);
				builder = null;
			} finally {
				try {
					in_stream.close();
				} catch (IOException e) {
					Debug.LogError(e);
				}
			}
			
			return (builder != null) ? builder.toString() : null;
		}
		
		/**
		 * Expects an object with a "notifications" array and maps each element with Gson. Start
		 * and end dates arrive in seconds and are scaled by 1000, and items whose end is not in
		 * the future are dropped. It returns null for an empty or all-expired array and for
		 * malformed JSON, never an empty list. Example: an end of 2000000000 seconds becomes
		 * 2000000000000 ms and is kept if that is later than now.
		 */
		public List<Notification> getNotificationsFromJson(String jsonString) {
			List<Notification> notifications = new ArrayList<Notification>();
			// The replacement is textual, so an "id" key in any nested object is renamed as well.
			jsonString=jsonString.replace("\"id\":", "\"_id\":");		// el modelo espera la clave _id en lugar de id
			try {
				JSONObject dataNotifications = new JSONObject(jsonString);
				JSONArray arrayNotifications= dataNotifications.getJSONArray("notifications");
				Gson g = new Gson();
				for (int i = 0; i < arrayNotifications.length(); i++) {
					// getString yields the element's JSON text, which Gson then parses into a
					// Notification.
					Notification noti=g.fromJson(arrayNotifications.getString(i), Notification.class); 
					// start_date y end_date deben calcularse en milisegundos
					long notificationStartDate = noti.getStartDate() * 1000;
					noti.setStartDate(notificationStartDate);
					// The cast requires getEndDate with MILISECONDS to return a Long.
					long notificationEndDate = (Long)noti.getEndDate(NotificationBase.DATE_FORMAT.MILISECONDS) * 1000;
					noti.setEndDate(notificationEndDate);
					// Strict comparison: an item ending exactly now is dropped.
					if (notificationEndDate > System.currentTimeMillis()) {
						notifications.add(noti);
					}
				}				
				// Null instead of empty, so callers report NO_UPDATES and skip the storage loop.
				if(notifications.size() == 0) {
					notifications = null;;
				}
			} catch (JSONException e) {
				Debug.LogError(e);
				notifications = null;
			}
			
			return notifications;
		}
	} // FIN SyncTask
	
	  /**
	   * Checks app expiry in the background, then on the main thread announces the first item of
	   * the shared list or reschedules a personal sync, following the same rules as notifiyNoDate.
	   * With NEW_NOTIFICATIONS it must run after a task has filled mNotificationsDownloaded.
	   */
	  class CheckExpiredDateAndNotify extends AsyncTask<String, String, Boolean> {

		final ContentSyncService.SyncResult syncResult;
		final boolean syncPersonalNotification;
		 

		  public CheckExpiredDateAndNotify( SyncResult syncResult, boolean syncPersonalNotification){
			  this.syncResult = syncResult;
			  this.syncPersonalNotification = syncPersonalNotification;
		  }

	      @Override
	      protected void onPreExecute() {
	          super.onPreExecute();
	      }

		  @Override
		  protected Boolean doInBackground(String... uri) {
			  // A true result skips both posting and rescheduling and is only logged.
			  return Utils.isAppExpired(mContext);
		  }

		  @Override
		  protected void onPostExecute(Boolean result) {

			  if (!result) {

				  if (syncResult == SyncResult.NEW_NOTIFICATIONS) { // Si hay nuevas notificaciones

					  Intent notificationIntent = null;
						  Notification notification = mNotificationsDownloaded.get(0);
							// The push category maps to a local category id through the
							// configuration. An unmapped id leaves notificationIntent null, and
							// nothing is posted.
							int pushId = notification.getCategory();
						  Configuration cfg = Util.getCfg(mContext);
							Integer catId = cfg.categoryIdMapFormPushId.get(pushId);
							if (catId != null) {
								Categoria categoria = cfg.categoryMapById.get(catId);
								if(categoria != null){
									if (categoria.isPasswordProtected()) {

										notificationIntent= new Intent(mContext, PasswordActivity.class);
										notificationIntent.putExtra("com.bridario.puublix2.extra.category_id", catId);

									} else if (categoria.type.equals("gallery")) {
										
										ArrayList<String> mPaths=getImagesURL(notification.get_id());
										if (mPaths!=null) {
											notificationIntent = new Intent(mContext, ImageGalleryActivity.class);

											notificationIntent.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", mPaths);
											notificationIntent.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
											notificationIntent.putExtra("Id_Notification_Por_Push", notification.get_id());
										}

									} else {
										boolean isLoyalty =  (Boolean) categoria.extraData.get("loyalty");
										if (isLoyalty) {
											notificationIntent = new Intent(mContext, Util.getDetailFidelizacionNotificationActivityClass(mContext));
										} else {
											notificationIntent = new Intent(mContext, Util.getDetailNotificationActivityClass(mContext));
										}
										notificationIntent.putExtra("com.bridario.puublix2.extra.notification", notification);
										notificationIntent.putExtra("com.bridario.puublix2.extra.from_status_bar", true);
										notificationIntent.putExtra("loyalty_notification", isLoyalty);
									}
								}
							}

					  // Posts only when "issue_notification" is not false, the item is outside the
					  // banner category and a target intent was built. The count passed is the
					  // whole list size.
					  if (mPreferences.getBoolean("issue_notification", true) && mNotificationsDownloaded.get(0).getCategory() != Util.getCfg(mContext).idBannerCategory && notificationIntent != null) {


						createStatusBarNotification(notification, notificationIntent, mNotificationsDownloaded.size());
					  }
				  } else if (syncResult == SyncResult.INFO_NOT_AVAILABLE) { // Si no podemos obtener la información sobre
					  // las notificaciones encolamos un intento mas tarde
					  if (syncPersonalNotification) {
						  scheduledContentSync(mContext, TIME_BETWEEN_PERSONAL_SYNC_REQUEST, true);
					  }
				  }
			  } else {
				  Log.d("UTIL", "Notificación capturada por aplicación caducada");
			  }

		  }

	  }

	/**
	 * Chooses the screen a status-bar entry opens from the item's category: the password screen
	 * for protected categories, the image gallery when images are stored, otherwise the loyalty or
	 * plain detail screen depending on extraData "loyalty". With NEW_NOTIFICATIONS param_noti must
	 * be non-null. INFO_NOT_AVAILABLE only reschedules a personal retry, and NO_UPDATES does
	 * nothing.
	 */
	public void notifiyNoDate(SyncResult syncResult, boolean syncPersonalNotification, Notification param_noti) {
		if (syncResult == SyncResult.NEW_NOTIFICATIONS) { // Si hay nuevas notificaciones
			Intent notificationIntent = null;
			Notification notification = param_noti;
			int pushId = notification.getCategory();
			Configuration cfg = Util.getCfg(mContext);
			// Push category to local category id. An unmapped id, or a category missing from the
			// map, leaves no intent, and nothing is posted.
			Integer catId = cfg.categoryIdMapFormPushId.get(pushId);
			if (catId != null) {
				Categoria categoria = cfg.categoryMapById.get(catId);
				if(categoria != null){
					if (categoria.isPasswordProtected()) {

						// Only the category id is passed to the password screen, not the
						// notification itself.
						notificationIntent= new Intent(mContext, PasswordActivity.class);
						notificationIntent.putExtra("com.bridario.puublix2.extra.category_id", catId);

					} else if (categoria.type.equals("gallery")) {

						// A gallery category with no stored images for this item leaves the intent
						// null, so no entry appears.
						ArrayList<String> mPaths=getImagesURL(notification.get_id());
						if (mPaths!=null) {
							notificationIntent = new Intent(mContext, ImageGalleryActivity.class);

							notificationIntent.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", mPaths);
							notificationIntent.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
							notificationIntent.putExtra("Id_Notification_Por_Push", notification.get_id());
						}

					} else {
						// Unboxing requires extraData to map "loyalty" to a Boolean. A missing key
						// throws a NullPointerException here.
						boolean isLoyalty =  (Boolean) categoria.extraData.get("loyalty");
						if (isLoyalty) {
							notificationIntent = new Intent(mContext, Util.getDetailFidelizacionNotificationActivityClass(mContext));
						} else {
							notificationIntent = new Intent(mContext, Util.getDetailNotificationActivityClass(mContext));
						}
						notificationIntent.putExtra("com.bridario.puublix2.extra.notification", notification);
						notificationIntent.putExtra("com.bridario.puublix2.extra.from_status_bar", true);
						notificationIntent.putExtra("loyalty_notification", isLoyalty);
					}
				}
			}

			// issue_notification defaults to true. Items in the banner category never produce a
			// status-bar entry.
			if (mPreferences.getBoolean("issue_notification", true) && notification.getCategory() != Util.getCfg(mContext).idBannerCategory && notificationIntent != null) {

				createStatusBarNotification(notification, notificationIntent, mNumberOfNewNotifications);
			}
		} else if (syncResult == SyncResult.INFO_NOT_AVAILABLE) { // Si no podemos obtener la información sobre
			// las notificaciones encolamos un intento mas tarde
			if (syncPersonalNotification) {
				// Request code 1 and the personal id copied from remoteIntent make the retry
				// target the same personal content one hour later.
				scheduledContentSync(mContext, TIME_BETWEEN_PERSONAL_SYNC_REQUEST, true);
			}
		}
	}

	/**
	 * Builds and posts a maximum-priority entry titled with the app name and showing the
	 * description, which opens notificationIntent when tapped. The notification id parsed as an
	 * int is both the PendingIntent request code and the notify id, so each item gets its own
	 * entry and a later sync of the same id replaces it. Only items whose getSilentScheduled is
	 * "0" are posted.
	 */
	public void createStatusBarNotification(Notification notification, Intent notificationIntent, int numNotifications) {
		String notificationTitle;
		notificationTitle = notification.getDescription();
	/* Creo intent y pending intent */

	/* Metemos todo dentro de la notificacion */
		int order = Integer.valueOf(notification.get_id());

		// Distinct request codes per id keep FLAG_UPDATE_CURRENT from overwriting the extras of
		// another item's pending intent.
		PendingIntent contentIntent =
				PendingIntent.getActivity(getApplicationContext(), order,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


		int icon = R.drawable.ic_inbox_white_24dp;

		NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(getApplicationContext());

		// Stored image URLs, newest row first. The first one becomes the big picture.
		ArrayList<String> mImagesNotification=getImagesURL(notification.get_id());

		// Any value other than "0" returns before anything is built or shown.
		if(notification.getSilentScheduled().equals("0")==true) {
			mbuilder = new NotificationCompat.Builder(getApplicationContext())
					.setAutoCancel(false)
					.setSmallIcon(icon)
					.setColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX))
					.setContentTitle(mContext.getResources().getString(net.bridario.tienda5334id2420.R.string.app_name))
					.setContentText(notificationTitle)
					.setDefaults(NotificationCompat.DEFAULT_ALL)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setContentIntent(contentIntent);
		} else {
			return;
		}


		// Allows network access on the calling thread for the bitmap download below. The
		// permissive policy stays set on that thread afterwards.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
			if(mImagesNotification!=null){
				Bitmap myBitmapAlert = getBitmapFromURL(mImagesNotification.get(0));
				NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
				bigPicStyle.bigPicture(myBitmapAlert);
				bigPicStyle.setBigContentTitle(notification.getTitle());
				bigPicStyle.setSummaryText(notification.getDescription());
				mbuilder.setStyle(bigPicStyle);
			}
			else
			{
				// Without images the expanded view shows the title and the description separated
				// by a blank line.
				notificationTitle = notification.getTitle()+"\n\n"+notification.getDescription();
				mbuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationTitle));
			}
	/* Creo el manager de notificaciones y las lanzo */
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Same int id as the PendingIntent request code, so the entry and its tap action are
			// replaced together.
			nm.notify(Integer.valueOf(notification.get_id()), mbuilder.build());
	}

	/**
	 * Returns the image_url of every image row linked to the notification id, ordered by _id
	 * descending, or null when there are none, so callers test for null rather than emptiness. The
	 * cursor is closed on both paths.
	 */
	private ArrayList<String> getImagesURL(String idNotificacion) {
    	String[] projection = new String[] {"image_url"};    	
    	ArrayList<String> imgPaths = null;
    	
    	Cursor cursor = getContentResolver().query(NotificationsContract.Images.CONTENT_URI, 
    									projection,
    									"id_notification = ?",
    									new String[] {idNotificacion},
    									"_id desc");
    	
    	Debug.Log("Recuperar las imagenes de la id "+idNotificacion);
    	if (cursor != null && cursor.getCount() > 0) {
    		imgPaths = new ArrayList<String>();
    		while (cursor.moveToNext()) {
    			imgPaths.add(cursor.getString(cursor.getColumnIndex(projection[0])));
    		}
    		cursor.close();
    	} else if (cursor != null) {
    		cursor.close();
    	}
    	
    	return imgPaths;
    }


	/* Metodo para descargar imagen */
	public static Bitmap getBitmapFromURL(String src) {
		// Opens a connection to src, decodes the body with BitmapFactory and returns the bitmap.
		// It returns null on I/O errors, and BitmapFactory also returns null for data it cannot
		// decode. The stream and the connection are closed in finally, and the download blocks the
		// calling thread.
		Bitmap myBitmap;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}


	/**
	 * Same request, store and purge flow as SyncTask, keyed by "id_parent" and
	 * "last_version_code_parent" so the two resume points advance independently. It writes only
	 * the shared mNotificationsDownloaded, announces at most the first item, and leaves the
	 * running flag and isNotiViewed untouched.
	 */
	private class SyncTaskPadre extends AsyncTask<Boolean, Void, ContentSyncService.SyncResult> {

		public boolean syncPersonalNotification = false;
		public String versionCodePesonalNotification;
		StringBuilder uriSyncService;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Preparación de uri para realizar la llamada al servicio para traernos notificaciones no recibidas
			if (syncPersonalNotification) {
				uriSyncService = new StringBuilder();
				uriSyncService.append("http://sync.example/api/personalnotification/index/");
				uriSyncService.append(versionCodePesonalNotification);
			} else {
				uriSyncService = new StringBuilder();
				uriSyncService.append("http://sync.example/api/notification/index/");
				// With nothing stored, the path gets an empty parent id and a resume point of "0".
				uriSyncService.append(mPreferences.getString("id_parent", "")).append('/');
				uriSyncService.append(mPreferences.getString("last_version_code_parent", "0"));
			}
			Debug.Log("URL de servicio : " + uriSyncService.toString());
		}

		@Override
		protected ContentSyncService.SyncResult doInBackground(Boolean... params) {
			boolean isPersonalNotification = params[0];
			ContentSyncService.SyncResult syncResult = SyncResult.INFO_NOT_AVAILABLE;
			HttpResponse serverResponse = requestUpdateToServer();
			if (serverResponse != null) {
				int statusCode = serverResponse.getStatusLine().getStatusCode();
				switch (statusCode) {
					case 200: // OK
					case 410:
						Debug.Log("Hay nuevas notificaciones disponibles");
						HttpEntity httpEntity = serverResponse.getEntity();
						if (httpEntity != null) {
							try {
								String serviceResponse = convertStreamToString(httpEntity.getContent());
								if (serviceResponse != null) {
									// Written to the shared field that onPostExecute later reads.
									// SyncTask's doInBackground writes the same field.
									mNotificationsDownloaded = getNotificationsFromJson(serviceResponse);

									if (mNotificationsDownloaded != null) {
										mNumberOfNewNotifications = mNotificationsDownloaded.size();
										int lastVersionCode = -1;
										Intent intent = null;
										Debug.Log("Descargadas " + mNumberOfNewNotifications + " notificaciones");
										Iterator<Notification> iterator = mNotificationsDownloaded.iterator();
										while (iterator.hasNext()) {
											Notification notification = iterator.next();
											if (notification.getVersionCode() > lastVersionCode) {
												lastVersionCode = notification.getVersionCode();
											}
											notification.setContext(mContext);
											if (notification.alreadyExist()) {
												notification.update();
												if (intent == null) {
													intent = new Intent("com.bridario.puublix2.action.remote_update_notification");
													intent.putExtra("com.bridario.puublix2.extra.notification", notification);
													Debug.Log("Instanciado Intent de actualizacion");
												}
											} else {
												notification.save();
												if (intent == null) {
													intent = new Intent("com.bridario.puublix2.action.remote_add_notification");
												}
												Debug.Log("Instanciado Intent de agregacion");
											}
										}
										sendBroadcast(intent);
										// No se actualiza el last_version_code si procede
										// de una peticion de notificación personalizada
										if (!isPersonalNotification) {
											// Goes through this task's own updateLastVersionCode,
											// which writes the parent key.
											updateLastVersionCode(lastVersionCode);
										}
										syncResult = SyncResult.NEW_NOTIFICATIONS;
									} else {
										syncResult = SyncResult.NO_UPDATES;
									}
								}
							} catch (Exception e) {
								Debug.LogError(e);
							} finally {
								try {
									httpEntity.consumeContent();
								} catch (IOException e) {
									Debug.LogError(e);
								}
							}
						}
						break;

					case 204: // No Content
					case 404: // Not Found
						Debug.Log("No hay nuevas notificaciones disponibles");
						syncResult = SyncResult.NO_UPDATES;
						break;

					case 423:	// Locked
						syncResult = SyncResult.INFO_NOT_AVAILABLE;
						break;

					default:
						break;
				}
			}
			deleteExpiredNotifications();
			return syncResult;
		}

		@Override
		protected void onPostExecute(SyncResult syncResult) {

			// Both tasks send ACTION_SYNC_RESULT for activity requests, so a listener receives two
			// results when "has_parent" is true.
			if (isExternalRequest) {
				Intent intent = new Intent("com.bridario.puublix2.action.ACTION_SYNC_RESULT");
				Bundle messenger = new Bundle();
				messenger.putSerializable("com.bridario.puublix2.extra.sync_service_result", syncResult);
				if (syncResult == SyncResult.NEW_NOTIFICATIONS) {
					messenger.putInt("com.bridario.puublix2.extra.num_notifications",
							mNumberOfNewNotifications);
				}
				intent.putExtras(messenger);
				sendBroadcast(intent);
			} else {

				if (syncResult == SyncResult.NEW_NOTIFICATIONS) { // Si hay nuevas notificaciones
					Intent notificationIntent = null;
					// Only the first downloaded item is announced. The count passed below is the
					// whole list size.
					Notification notification = mNotificationsDownloaded.get(0);
					int pushId = notification.getCategory();
					Configuration cfg = Util.getCfg(mContext);
					Integer catId = cfg.categoryIdMapFormPushId.get(pushId);
					if (catId != null) {
						Categoria categoria = cfg.categoryMapById.get(catId);
						if(categoria != null){
							if (categoria.isPasswordProtected()) {

								notificationIntent= new Intent(mContext, PasswordActivity.class);
								notificationIntent.putExtra("com.bridario.puublix2.extra.category_id", catId);

							} else if (categoria.type.equals("gallery")) {

								ArrayList<String> mPaths=getImagesURL(notification.get_id());
								if (mPaths!=null) {
									notificationIntent = new Intent(mContext, ImageGalleryActivity.class);

									notificationIntent.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", mPaths);
									notificationIntent.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
									notificationIntent.putExtra("Id_Notification_Por_Push", notification.get_id());
								}

							} else {
								// extraData must map "loyalty" to a Boolean. Here the flag only
								// picks the activity and is not added as an extra.
								boolean isLoyalty =  (Boolean) categoria.extraData.get("loyalty");
								if (isLoyalty) {
									notificationIntent = new Intent(mContext, Util.getDetailFidelizacionNotificationActivityClass(mContext));
								} else {
									notificationIntent = new Intent(mContext, Util.getDetailNotificationActivityClass(mContext));
								}
								notificationIntent.putExtra("com.bridario.puublix2.extra.notification", notification);
								notificationIntent.putExtra("com.bridario.puublix2.extra.from_status_bar", true);

							}
						}
					}

					// Same gating as notifiyNoDate: the preference switch, the banner exclusion
					// and a built intent.
					if (mPreferences.getBoolean("issue_notification", true) && mNotificationsDownloaded.get(0).getCategory() != Util.getCfg(mContext).idBannerCategory && notificationIntent != null) {
						createStatusBarNotification(notification, notificationIntent, mNotificationsDownloaded.size());

					}
				} else if (syncResult == SyncResult.INFO_NOT_AVAILABLE) { // Si no podemos obtener la información sobre
					// las notificaciones encolamos un intento mas tarde
					if (syncPersonalNotification) {
						scheduledContentSync(mContext, TIME_BETWEEN_PERSONAL_SYNC_REQUEST, true);
					}
				}
			}

			// Stops the service independently of SyncTask, without resetting the
			// "notificatios_running" key.
			mControlledShutdown = true;
			stopSelf();
		}

		/**
		 * Same purge as SyncTask's. When both tasks run, the later query finds only rows that
		 * expired in between.
		 */
		private void deleteExpiredNotifications() {
			Cursor cursor = null;
			String[] projection = new String[] { "_id",
					"end_date" };
			try {
				cursor = getContentResolver().query(NotificationsContract.Notifications.CONTENT_URI, projection,
						"end_date < ?",
						new String[] {String.valueOf(System.currentTimeMillis())}, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						Debug.Log("Eliminar notificaciones caducadas...");
					}
					while (cursor.moveToNext()) {
						long _id = cursor.getLong(cursor.getColumnIndex("_id"));
						Uri uri = ContentUris.withAppendedId(NotificationsContract.Notifications.CONTENT_URI, _id);
						int rows = getContentResolver().delete(uri, null, null);
						if (rows > 0) {
							Debug.Log("Eliminada la notificacion con id " + _id);
						}
					}
				}
			} catch (Exception e) {
				Debug.Log("Se ha producido una excepcion intentando eliminar las notificaciones caducadas");
				Debug.LogError(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		/**
		 * Unlike the outer createStatusBarNotification, there is no silent-scheduled check, so
		 * every item reaching here is posted. It uses the same per-id request code and notify id.
		 */
		private void createStatusBarNotification(Notification notification, Intent notificationIntent, int numNotifications) {
			String notificationTitle;
			notificationTitle = notification.getDescription();
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), Integer.valueOf(notification.get_id()), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			int icon = R.drawable.ic_inbox_white_24dp;
			ArrayList<String> mImagesNotification=getImagesURL(notification.get_id());
			//Sacamos notificacion
			NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(getApplicationContext())
					.setAutoCancel(false)
					.setSmallIcon(icon)
					.setColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX))
					.setContentTitle(mContext.getResources().getString(net.bridario.tienda5334id2420.R.string.app_name))
					.setContentText(notificationTitle)
					.setDefaults(NotificationCompat.DEFAULT_ALL)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setContentIntent(contentIntent);

			// Permits the blocking bitmap download on the calling thread, and the policy remains
			// set afterwards.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			if(mImagesNotification!=null){
				Bitmap myBitmapAlert = net.bridario.core.v1.commons.components.ContentSyncService.getBitmapFromURL(mImagesNotification.get(0));
				NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
				bigPicStyle.bigPicture(myBitmapAlert);
				bigPicStyle.setBigContentTitle(notification.getTitle());
				bigPicStyle.setSummaryText(notification.getDescription());
				mbuilder.setStyle(bigPicStyle);
			}
			else
			{
				notificationTitle = notification.getTitle()+"\n\n"+notification.getDescription();
				mbuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationTitle));

			}
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.notify(Integer.valueOf(notification.get_id()), mbuilder.build());
		}

		/**
		 * Writes the parent resume point under its own key, leaving SyncTask's last_version_code
		 * as it is.
		 */
		private void updateLastVersionCode(int lastVersionCode) {
			Editor editor = mPreferences.edit();
			editor.putString("last_version_code_parent", String.valueOf(lastVersionCode));
			SharedPreferencesCompat.apply(editor);
			Debug.Log("Nuevo last_version_code registrado: " + lastVersionCode);
		}

		/**
		 * Same GET with 10-second timeouts as SyncTask's, against the parent URL. It returns null
		 * after aborting on any exception.
		 */
		private HttpResponse requestUpdateToServer() {
			Utils.disableConnectionReuseIfNecessary();
			HttpGet getRequest = new HttpGet(uriSyncService.toString());

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse serverResponse = null;
			try {
				serverResponse = httpClient.execute(getRequest);
			} catch(Exception e) {
				getRequest.abort();
				Debug.LogError(e);
			}

			return serverResponse;
		}

		/**
		 * Joins the lines without separators, and returns null if reading fails. The stream is
		 * closed either way.
		 */
		private String convertStreamToString(InputStream in_stream) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in_stream));
			StringBuilder builder = new StringBuilder();
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} catch (IOException e) {
				Debug.LogError(e);
				builder = null;
			} finally {
				try {
					in_stream.close();
				} catch (IOException e) {
					Debug.LogError(e);
				}
			}

			return (builder != null) ? builder.toString() : null;
		}

		/**
		 * Same parsing rules as SyncTask's: ids are renamed to _id, dates are scaled from seconds
		 * to milliseconds, expired items are dropped, and the result is null for empty,
		 * all-expired or malformed input.
		 */
		public List<Notification> getNotificationsFromJson(String jsonString) {
			List<Notification> notifications = new ArrayList<Notification>();
			jsonString = jsonString.replace("\"id\":", "\"_id\":");		// el modelo espera la clave _id en lugar de id
			try {
				JSONObject dataNotifications = new JSONObject(jsonString);
				JSONArray arrayNotifications= dataNotifications.getJSONArray("notifications");
				Gson g = new Gson();
				for (int i = 0; i < arrayNotifications.length(); i++) {
					Notification noti = g.fromJson(arrayNotifications.getString(i), Notification.class);
					// start_date y end_date deben calcularse en milisegundos
					long notificationStartDate = noti.getStartDate() * 1000;
					noti.setStartDate(notificationStartDate);
					long notificationEndDate = (Long)noti.getEndDate(NotificationBase.DATE_FORMAT.MILISECONDS) * 1000;
					noti.setEndDate(notificationEndDate);
					if (notificationEndDate > System.currentTimeMillis()) {
						notifications.add(noti);
					}
				}
				if(notifications.size() == 0) {
					notifications = null;;
				}
			} catch (JSONException e) {
				Debug.LogError(e);
				notifications = null;
			}

			return notifications;
		}


	} // FIN SyncTaskPadre
}
