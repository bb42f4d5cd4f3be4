package net.bridario.core.v2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class CalendarioActivity extends FragmentActivity {

	private int catId;
	private Categoria categoria;
	private SharedPreferences mPreferences;
	private Map<Date, String> dateCalendarMapFromUi;
	private CalendarioEventosCustomFragment caldroidFragment;
	private boolean isNotificationTaskRunning;
	private String lastDateCalendar;
	private boolean flagFirstLoad = true;
	private ContentUpdateReceiver mContentUpdateReceiver = new ContentUpdateReceiver();
	private ContentSyncReceiver mContentSyncReceiver = new ContentSyncReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Util.getCalendarioActivityLayoutResId(this));

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Si el dispositivo es Lollipop o superior, ponemos el statusBar del color principal
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// This flag is required for setStatusBarColor to take effect.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];

			// Usamos el color principal oscurecido un 20%
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			// This lowers the HSV value (brightness) by 20% and leaves hue and saturation
			// unchanged, so a value of 0.5 becomes 0.4.
			hsv[2] *= 0.8f; //Oscurecer un 20%
			color = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(color);
		}
		
		lastDateCalendar = null;
		
        //Capturar el id de la categoria desde el intent
        catId = getIntent().getIntExtra("com.bridario.puublix2.extra.category_id", 0);
        categoria = Util.getCfg(this).categoryMapById.get(catId);
		
		caldroidFragment = new CalendarioEventosCustomFragment();
        // On recreation the fragment's own saved state, under the key written in
        // onSaveInstanceState, replaces the start-up arguments.
        if (savedInstanceState != null) {
        	caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        else {
        	// Setup arguments
        	Bundle args = new Bundle();
        	Calendar cal = Calendar.getInstance();
        	// Calendar.MONTH is 0-based, so adding 1 stores 1 to 12, the same numbering
        	// onChangeMonth receives.
        	args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        	args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        	args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
			caldroidFragment.setArguments(args);
        }

		dateCalendarMapFromUi = new HashMap<>();
        
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();
        
        // Setup listener
		final CaldroidListener listener = new CaldroidListener() {
			
			@Override
			public void onSelectDate(Date date, View view) {
				// Keys are dates at local midnight, built in onPostExecute, and map back to the
				// stored dateCalendar string so the list query can match it.
				String dateCalendar = dateCalendarMapFromUi.get(date);
				if (dateCalendar == null) {
					// A day with no event has no entry in the map, so the filter gets its epoch
					// seconds as a string instead, which then serves as the LIKE pattern in
					// updateCalendarListFragment.
					dateCalendar = Long.toString(date.getTime() / 1000);
				}
				lastDateCalendar = dateCalendar;
				updateCalendarListFragment();
				
			}
		
			
			@Override
			public void onChangeMonth(int month, int year) {
				// Builds a LIKE pattern for the whole month with a zero-padded month, so month 3
				// ends in "-03%" and month 11 in "-11%".
				String monthLikePattern = year + "-";
				if (month < 10)
					monthLikePattern += "0";
				monthLikePattern += month + "%";
				lastDateCalendar = monthLikePattern;
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.listCalendar);
				// The list is only refreshed once it exists, since the first month change can
				// arrive before any list fragment has been added.
				if (f != null) {
					updateCalendarListFragment();
				}
			}
			
			@Override
			public void onLongClickDate(Date date, View view) {
				
			}

			@Override
			public void onCaldroidViewCreated() {
				
			}
		};
        
		// Setting the listener to the CaldroidFragemnt
		caldroidFragment.setCaldroidListener(listener);
		
		// The load is skipped while this preference is set, and onResume does not start it either
		// until flagFirstLoad has been cleared.
		isNotificationTaskRunning = mPreferences.getBoolean("notificatios_running",
				false);
		
		if (!isNotificationTaskRunning) {
			new LoadNotificationsInCalendarTask().execute();
		}

	}
	
	private void updateCalendarListFragment() {
		NotificationFilter filter;
		if (lastDateCalendar == null) {
			filter = new NotificationFilter();
			filter.setSelection("id_category = ? and dateCalendar is not null and dateCalendar <> ?");
			// This needs categoria to be present for catId, with an Integer under "idCategory".
			// The empty-string argument leaves out rows whose dateCalendar is blank.
			filter.setSelectionArgs(new String[] { ((Integer) categoria.extraData.get("idCategory")).toString(), "" });
			// Sorting by _id after dateCalendar keeps events on the same day in a stable order.
			filter.setSortOrder("dateCalendar, _id asc");
		}
		else {
			filter = new NotificationFilter();
			filter.setSelection("id_category = ? and dateCalendar LIKE ?");
			filter.setSelectionArgs(new String[] { ((Integer) categoria.extraData.get("idCategory")).toString(), lastDateCalendar });
			filter.setSortOrder("dateCalendar, _id asc");
		}
		
		// A new list fragment replaces the old one on every call, so each filter change rebuilds
		// the list.
		Fragment calNotiFragment = new CalendarioNotificationsListFragment(filter);
		Bundle b = new Bundle();
		calNotiFragment.setArguments(b);
		getSupportFragmentManager().beginTransaction().replace(R.id.listCalendar, calNotiFragment).commitAllowingStateLoss();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The first load starts in onCreate and onResume runs right after it, so this skips a
		// second load. The flag is only cleared after a load without an internal error.
		if (!flagFirstLoad) {
			new LoadNotificationsInCalendarTask().execute();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bridario.puublix2.action.remote_add_notification");
		intentFilter
				.addAction("com.bridario.puublix2.action.remote_update_notification");
		intentFilter
				.addAction("com.bridario.puublix2.action.remote_delete_notification");
		// The receivers stay registered only while the activity is resumed. onPause must
		// unregister exactly these two so that each registration is balanced.
		registerReceiver(mContentUpdateReceiver, intentFilter);

		IntentFilter syncResultIntentFilter = new IntentFilter(
				"com.bridario.puublix2.action.ACTION_SYNC_RESULT");
		registerReceiver(mContentSyncReceiver, syncResultIntentFilter);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mContentUpdateReceiver);
		unregisterReceiver(mContentSyncReceiver);
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	private void closeActivity() {
		Utils.vibrate(this);
		finish();

		// Called right after finish() so the closing animation replaces the default one.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
	}
	
	/**
	 * BroadcastReceiver for remotely added, updated or deleted notifications. It reloads the
	 * notifications shown in the calendar and shows a toast describing the change.
	 */
	public class ContentUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new LoadNotificationsInCalendarTask().execute();
			
			if (intent.getAction().equals(
					"com.bridario.puublix2.action.remote_add_notification")) {
				showToast(R.string.notify_added_notifications);
			} else if (intent.getAction().equals(
					"com.bridario.puublix2.action.remote_update_notification")) {
				showToast(R.string.notify_updated_notifications);
			} else if (intent.getAction().equals(
					"com.bridario.puublix2.action.remote_delete_notification")) {
				showToast(R.string.notify_deleted_notifications);
			}
		}
	}
	
	/**
	 * Shows a {@link android.widget.Toast} at the bottom of the screen.
	 * 
	 * @param msgId
	 *            String resource id
	 */
	public void showToast(final int msgId) {
		showToast(msgId, Gravity.BOTTOM);
	}
	
	/**
	 * Shows a {@link android.widget.Toast} with the given [Gravity][android.view.Gravity].
	 * 
	 * @param msgId
	 *            String resource id
	 * @param gravity
	 *            Where the toast is to be placed. Possible values are [Top] [android.view.Gravity#TOP]
	 *            [Bottom] [android.view.Gravity#BOTTOM] [Center] [android.view.Gravity#CENTER] [Right]
	 *            [android.view.Gravity#RIGHT] [Left] [android.view.Gravity#LEFT]
	 */
	public void showToast(final int msgId, int gravity) {
		final Toast toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();

	}
	
	/**
	 * Key pointing to the serialized SyncResult object in the content sync service response Intent.
	 */
	private static final String EXTRA_CONTENT_SYNC_RESULT = "com.bridario.puublix2.extra.sync_service_result";

	/**
	 * Key pointing to the number of new notifications value in the content sync service response Intent.
	 */
	private static final String EXTRA_CONTENT_SYNC_NUM_NOTIFICATIONS = "com.bridario.puublix2.extra.num_notifications";
	
	/** Código de petición con el que se procesan los resultados de la sincronización */
	private final int SYNC_PROGRESSBAR_DIALOG = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == SYNC_PROGRESSBAR_DIALOG) {
			if (resultCode == RESULT_OK) {
				// Only ContentSyncReceiver calls this with SYNC_PROGRESSBAR_DIALOG, passing the
				// broadcast Intent as data.
				if (data.getAction().equals(
						"com.bridario.puublix2.action.ACTION_SYNC_RESULT")) {
					Bundle messenger = data.getExtras();
					if (messenger != null) {
						ContentSyncService.SyncResult syncResult = (ContentSyncService.SyncResult) messenger
								.getSerializable(EXTRA_CONTENT_SYNC_RESULT);
						if (syncResult == ContentSyncService.SyncResult.NEW_NOTIFICATIONS) {
							// The count is passed twice: once to choose the plural form and once
							// as the format argument.
							int numberOfNews = messenger
									.getInt(EXTRA_CONTENT_SYNC_NUM_NOTIFICATIONS);
							// Display the toast notification.
							String message = getResources()
									.getQuantityString(
											R.plurals.notifications_available,
											numberOfNews, numberOfNews);
							
							// Only a sync that brought new notifications reloads the calendar. The
							// other results just show a centred toast.
							new LoadNotificationsInCalendarTask().execute();
							
							Toast toast = Toast.makeText(this, message,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (syncResult == ContentSyncService.SyncResult.NO_UPDATES) {
							showToast(R.string.no_updates, Gravity.CENTER);
						} else if (syncResult == ContentSyncService.SyncResult.INFO_NOT_AVAILABLE) {
							showToast(R.string.info_not_available,
									Gravity.CENTER);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The {@link BroadcastReceiver} for {@link ContentSyncService} results. It forwards the received
	 * Intent to {@link #onActivityResult(int, int, Intent)}, which reloads the calendar if needed and
	 * shows a toast depending on the service result.
	 */
	public class ContentSyncReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			CalendarioActivity.this.onActivityResult(SYNC_PROGRESSBAR_DIALOG, RESULT_OK, intent);
		}
	}
	
	private class LoadNotificationsInCalendarTask extends
			AsyncTask<Void, Void, Integer> {
		private List<Notification> mNotificationsList;

		private final int LOAD_TASK_NO_NOTIFICATIONS = 0;
		private final int LOAD_TASK_FOUND_NOTIFICATIONS = 1;
		private final int LOAD_TASK_INTERNAL_ERROR = -1;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Prepare the notification container
			mNotificationsList = new ArrayList<Notification>();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(final Void... params) {
			int mResult = LOAD_TASK_NO_NOTIFICATIONS;

			// Colum projection, matching the columns needed for the notificationss
			final String[] projection = new String[] { "_id",
					"version", "id_category",
					"created_at", "start_date",
					"end_date", "cover_image",
					"title", "description",
					"dateCalendar", "is_new" };

			try {
				NotificationFilter allNotificationsInCalendarFilter = new NotificationFilter();
				allNotificationsInCalendarFilter.setSelection("id_category = ? and dateCalendar is not null and dateCalendar <> ?");
				allNotificationsInCalendarFilter.setSelectionArgs(new String[] { ((Integer) categoria.extraData.get("idCategory")).toString(), "" });
				allNotificationsInCalendarFilter.setSortOrder("dateCalendar asc");
				
				Cursor cursor = getContentResolver().query(
						NotificationsContract.Notifications.CONTENT_URI,
						projection,
						allNotificationsInCalendarFilter.getSelection(),
						allNotificationsInCalendarFilter.getSelectionArgs(),
						allNotificationsInCalendarFilter.getSortOrder());

				if (cursor != null) {
					// A null cursor leaves the result as LOAD_TASK_NO_NOTIFICATIONS, and an
					// exception anywhere returns LOAD_TASK_INTERNAL_ERROR.
					mResult = (cursor.getCount() > 0) ? LOAD_TASK_FOUND_NOTIFICATIONS
							: LOAD_TASK_NO_NOTIFICATIONS;
					while (cursor.moveToNext()) {
						// Notification item
						Notification newNotificationsEntry = new Notification();

						// id property is set
						newNotificationsEntry
								.set_id(cursor
										.getString(cursor
												.getColumnIndex("_id")));
						// version id property is set
						newNotificationsEntry
								.setVersionCode(cursor
										.getInt(cursor
												.getColumnIndex("version")));
						// category it belongs to
						newNotificationsEntry
								.setCategory(cursor
										.getInt(cursor
												.getColumnIndex("id_category")));
						// creation_date property
						newNotificationsEntry
								.setCreationDate(cursor
										.getLong(cursor
												.getColumnIndex("created_at")));
						// start_date proeprty is set
						newNotificationsEntry
								.setStartDate(cursor
										.getLong(cursor
												.getColumnIndex("start_date")));
						// end_date property is set
						newNotificationsEntry
								.setEndDate(cursor
										.getLong(cursor
												.getColumnIndex("end_date")));
						// Cover image is set
						newNotificationsEntry
								.setCoverImage(cursor
										.getString(cursor
												.getColumnIndex("cover_image")));
						// The title of the notification
						newNotificationsEntry
								.setTitle(cursor
										.getString(cursor
												.getColumnIndex("title")));
						// Setting the notification description
						newNotificationsEntry
								.setDescription(cursor
										.getString(cursor
												.getColumnIndex("description")));
						// Setting the notification date calendar
						newNotificationsEntry
								.setDateCalendar(cursor
										.getString(cursor
												.getColumnIndex("dateCalendar")));

						// Any positive is_new value counts as new.
						boolean isNewNotification = (cursor.getInt(cursor
								.getColumnIndex("is_new")) > 0) ? true
								: false;
						newNotificationsEntry.isNew(isNewNotification);
						// Adding the notification to the list
						mNotificationsList.add(newNotificationsEntry);
					}
					cursor.close();
					return mResult;
				}
			} catch (Exception ex) {
				Debug.LogError(ex);
				return LOAD_TASK_INTERNAL_ERROR;
			}

			return mResult;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// After an internal error the calendar keeps its previous markings, but the list below
			// is still rebuilt.
			if (result != LOAD_TASK_INTERNAL_ERROR) {
				// Marcamos las fechas con eventos en el calendario y nos movemos
				// a la fecha cuyo evento empieza mas cerca de hoy
				
				//Al inicio vaciamos los mapeos con las fechas establecidas (sin eventos, con eventos)
				caldroidFragment.setBackgroundResourceForDates(new HashMap<Date, Integer>());
				caldroidFragment.setTextColorForDates(new HashMap<Date, Integer>());
				dateCalendarMapFromUi.clear();
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				long todayTime = cal.getTime().getTime();
				Date proximoEvento = null;
				
				for (Notification notification : mNotificationsList) {
					// Clearing drops the fields left from today or the previous entry, so only the
					// parsed year, month and day count.
					cal.clear();
					//Obtener la fecha del evento (formato año-mes-día) y convertirla
					//en objeto Date para que se pueda colorear en el calendario
					String dateCalendar = notification.getDateCalendar();
					try {
						StringTokenizer st = new StringTokenizer(dateCalendar, "-");
						String y = st.nextToken();
						String m = st.nextToken();
						String d = st.nextToken();
						// The stored month is 1-based and Calendar months are 0-based, so a month
						// token of "03" becomes 2.
						cal.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
						Date fechaToDisplay = cal.getTime();
						//Ajustar para que la hora sea, no la del sistema, sino 0:0:0
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						Date fechaToMap = cal.getTime();
						dateCalendarMapFromUi.put(fechaToMap, dateCalendar);
						
						//Si aun no tenemos proximoEvento (o no hemos encontrado una fecha en el futuro) y la fecha es mayor
						//o igual que hoy (pero empezando a las 0:0:0)
						if (proximoEvento == null && fechaToMap.getTime() >= todayTime) {
							proximoEvento = fechaToMap;
						}
						
					
	                    caldroidFragment.setBackgroundResourceForDate(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX), fechaToDisplay);
	                    caldroidFragment.setTextColorForDate(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX), fechaToDisplay);
			
					} catch (Exception e) {
		            	Log.w("CALENDARIO", "Error obteniendo dateCalendar", e);
		            }
				}
				
				// With no event today or later, the calendar stays on the month it is showing.
				if (proximoEvento != null) {
					caldroidFragment.moveToDate(proximoEvento);
				}
				caldroidFragment.refreshView();
				// Cleared only here, so resumes start reloading only after one successful load.
				flagFirstLoad = false;
			}
			
			updateCalendarListFragment();
			
		}
	}

}
