/*
 * Shows one category's dated notifications on a Caldroid month view with a list of them below.
 * onCreateView builds the header, the calendar child and its listener, then starts
 * LoadNotificationsInCalendarTask, which reads the category's notifications from the provider,
 * colours their days, fills the Date-to-text map, jumps to the next event and, unless detached,
 * rebuilds the list through updateCalendarListFragment. lastDateCalendar is the state shared by
 * the listener and the list. Receivers registered in onResume and removed in onPause reload
 * everything on remote changes or sync results.
 */
package net.bridario.core.v2.tablet.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.CalendarioEventosCustomFragment;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Calendario de eventos de una categoria en tablet (gemelo de CalendarioActivity): marca en el
 * calendario los dias con notificaciones y debajo lista las del dia o mes elegido
 * (CalendarioNotificationsListTabletFragment).
 */
public class CalendarioTabletFragment extends Fragment {

	/**
	 * Category id from the arguments, 0 when absent; used to find categoria and passed on to each
	 * list fragment.
	 */
	private int catId;
	/**
	 * Every query uses its extraData entry "idCategory", which must be an Integer for the casts
	 * below.
	 */
	private Categoria categoria;
	private String titulo;
	private SharedPreferences mPreferences;
	/**
	 * Maps the local-midnight Date of each event day to that day's raw dateCalendar text; rebuilt
	 * on every load and read by onSelectDate.
	 */
	private Map<Date, String> dateCalendarMapFromUi;
	private CalendarioEventosCustomFragment caldroidFragment;
	/**
	 * Copied from the preference "notificatios_running" in onCreateView; when true, no first load
	 * is started there.
	 */
	private boolean isNotificationTaskRunning;
	/**
	 * Null selects every dated notification; otherwise it is the LIKE argument for the list,
	 * either one day's text or a month pattern.
	 */
	private String lastDateCalendar;
	/**
	 * Cleared only after a load that ends without an internal error; while true, onResume does not
	 * start its own load.
	 */
	private boolean flagFirstLoad = true;
	/**
	 * Each receiver is created once per fragment so onPause can unregister the same object
	 * onResume registered.
	 */
	private ContentUpdateReceiver mContentUpdateReceiver = new ContentUpdateReceiver();
	private ContentSyncReceiver mContentSyncReceiver = new ContentSyncReceiver();

	private TextView mTitleTextView;
	private ImageView imageView;
	private DrawerArrowDrawable drawerArrowDrawable;

	public CalendarioTabletFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Util.getCalendarioActivityLayoutResId(getActivity()), container, false);

		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Reset so the first list, built after the load, shows every dated notification of the
		// category.
		lastDateCalendar = null;

		//Capturar el id de la categoria desde los argumentos
		titulo = getArguments().getString("Categoria");
		catId = getArguments().getInt("com.bridario.puublix2.extra.category_id", 0);
		categoria = Util.getCfg(getActivity()).categoryMapById.get(catId);

		setupHeadBar(v);

		caldroidFragment = new CalendarioEventosCustomFragment();
		// Al recrearse, el estado guardado del calendario sustituye a los argumentos iniciales
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar months are 0-based and Caldroid's are 1-based here: March is 2 in Calendar
			// and is passed as 3.
			args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
			args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
			args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
			// Always six week rows, weeks starting on Monday, swipe to change month.
			args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
			args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
			caldroidFragment.setArguments(args);
		}

		dateCalendarMapFromUi = new HashMap<>();

		// Replacing, rather than adding, keeps a single calendar child in the container after the
		// view is recreated.
		getChildFragmentManager().beginTransaction().replace(R.id.calendar, caldroidFragment).commit();

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Un dia sin eventos no esta en el mapa: se filtra por sus segundos
				String dateCalendar = dateCalendarMapFromUi.get(date);
				// The lookup hits only when the selected Date equals a key built in onPostExecute,
				// local midnight of an event day.
				if (dateCalendar == null) {
					// Example: a Date at 1426377600000 ms becomes "1426377600"; used with LIKE and
					// no wildcard, it only matches a dateCalendar equal to that text.
					dateCalendar = Long.toString(date.getTime() / 1000);
				}
				lastDateCalendar = dateCalendar;
				updateCalendarListFragment();
			}

			@Override
			public void onChangeMonth(int month, int year) {
				// Patron LIKE del mes entero, p.ej. "2015-03%"
				String monthLikePattern = year + "-";
				// Example: month 11, year 2016 gives "2016-11%" with no padding, while a
				// single-digit month gets the leading zero.
				if (month < 10)
					monthLikePattern += "0";
				monthLikePattern += month + "%";
				lastDateCalendar = monthLikePattern;
				// The pattern is always kept; if no list is attached yet, the next
				// updateCalendarListFragment call, such as the one ending the load task, uses it.
				if (isAdded() && getChildFragmentManager().findFragmentById(R.id.listCalendar) != null) {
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

		caldroidFragment.setCaldroidListener(listener);

		isNotificationTaskRunning = mPreferences.getBoolean("notificatios_running", false);

		if (!isNotificationTaskRunning) {
			new LoadNotificationsInCalendarTask().execute();
		}

		return v;
	}

	private void setupHeadBar(View v) {
		RelativeLayout mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		mTitleTextView.setText(titulo);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));
		// In landscape the title text is hidden in this header.
		if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
			mTitleTextView.setVisibility(View.GONE);
		}

		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
		// Drawer wiring needs the hosting MainActivityTablet, so it is skipped while the fragment
		// is not attached.
		if (isAdded()) {
			setHeadBar();
		}
	}

	private void setHeadBar() {
		if (isAdded() && ((MainActivityTablet) getActivity()) != null) {

			// Only portrait gets the drawer arrow; in landscape the indicator is hidden.
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
				drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
				imageView.setImageDrawable(drawerArrowDrawable);

				// setDrawerListener replaces any listener the drawer had before; a
				// NullPointerException while wiring is swallowed, leaving any later step of this
				// block undone.
				try {
					((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
						private float offset;
						private boolean flipped;

						@Override
						public void onDrawerSlide(View drawerView, float slideOffset) {
							// Near fully open the arrow flips, near fully closed it unflips;
							// between those limits it keeps its last flip state while the offset
							// still drives its shape.
							offset = slideOffset;

							// Sometimes slideOffset ends up so close to but not quite 1 or 0.
							if (slideOffset >= .995) {
								flipped = true;
								drawerArrowDrawable.setFlip(flipped);
							} else if (slideOffset <= .005) {
								flipped = false;
								drawerArrowDrawable.setFlip(flipped);
							}

							drawerArrowDrawable.setParameter(offset);
						}
					});

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START))
								((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
							else
								((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
						}
					});
				} catch (NullPointerException e) {
				}
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	private void updateCalendarListFragment() {
		NotificationFilter filter;
		// Null: all dated notifications of the category, excluding empty text, ordered by date
		// then _id.
		if (lastDateCalendar == null) {
			filter = new NotificationFilter();
			filter.setSelection("id_category = ? and dateCalendar is not null and dateCalendar <> ?");
			filter.setSelectionArgs(new String[] { ((Integer) categoria.extraData.get("idCategory")).toString(), "" });
			filter.setSortOrder("dateCalendar, _id asc");
		} else {
			filter = new NotificationFilter();
			// With a day text LIKE is an exact match; with a month pattern such as "2016-11%" it
			// matches every day of that month.
			filter.setSelection("id_category = ? and dateCalendar LIKE ?");
			filter.setSelectionArgs(new String[] { ((Integer) categoria.extraData.get("idCategory")).toString(), lastDateCalendar });
			filter.setSortOrder("dateCalendar, _id asc");
		}

		// La lista lee el id de la categoria de sus argumentos
		Fragment calNotiFragment = new CalendarioNotificationsListTabletFragment(filter);
		// The list fragment receives the filter in its constructor and the category id through
		// these arguments.
		Bundle b = new Bundle();
		b.putInt("com.bridario.puublix2.extra.category_id", catId);
		calNotiFragment.setArguments(b);
		// Allows state loss because this also runs from the load task and the receivers, which can
		// finish after the state is saved, when a plain commit would throw IllegalStateException.
		getChildFragmentManager().beginTransaction().replace(R.id.listCalendar, calNotiFragment).commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Publishes this fragment's id_fragment argument in a static field of ConstsTablet, shared
		// across the app.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
		((MainActivityTablet) getActivity()).setTitleScreen(titulo);

		// La primera carga ya se lanzo en onCreateView
		if (!flagFirstLoad) {
			new LoadNotificationsInCalendarTask().execute();
		}

		// Both receivers are registered only between onResume and onPause, so broadcasts sent
		// while paused are not received.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bridario.puublix2.action.remote_add_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_update_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_delete_notification");
		getActivity().registerReceiver(mContentUpdateReceiver, intentFilter);

		IntentFilter syncResultIntentFilter = new IntentFilter("com.bridario.puublix2.action.ACTION_SYNC_RESULT");
		getActivity().registerReceiver(mContentSyncReceiver, syncResultIntentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mContentUpdateReceiver);
		getActivity().unregisterReceiver(mContentSyncReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreateView restores from.
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
	}

	/**
	 * Notificaciones añadidas, actualizadas o borradas en remoto: se recarga el calendario y se
	 * avisa con un toast.
	 */
	public class ContentUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any of the three actions reloads the calendar first; the toast only tells which kind
			// of change arrived.
			new LoadNotificationsInCalendarTask().execute();

			if (intent.getAction().equals("com.bridario.puublix2.action.remote_add_notification")) {
				showToast(R.string.notify_added_notifications, Gravity.BOTTOM);
			} else if (intent.getAction().equals("com.bridario.puublix2.action.remote_update_notification")) {
				showToast(R.string.notify_updated_notifications, Gravity.BOTTOM);
			} else if (intent.getAction().equals("com.bridario.puublix2.action.remote_delete_notification")) {
				showToast(R.string.notify_deleted_notifications, Gravity.BOTTOM);
			}
		}
	}

	/**
	 * Short toast with the given string resource, placed at the given gravity with no offset.
	 */
	public void showToast(final int msgId, int gravity) {
		final Toast toast = Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	private static final String EXTRA_CONTENT_SYNC_RESULT = "com.bridario.puublix2.extra.sync_service_result";

	private static final String EXTRA_CONTENT_SYNC_NUM_NOTIFICATIONS = "com.bridario.puublix2.extra.num_notifications";

	/**
	 * Resultado de ContentSyncService: solo si trae novedades se recarga el calendario; en otro caso
	 * se muestra un toast centrado.
	 */
	public class ContentSyncReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Bundle messenger = intent.getExtras();
			if (messenger != null) {
				ContentSyncService.SyncResult syncResult = (ContentSyncService.SyncResult) messenger
						.getSerializable(EXTRA_CONTENT_SYNC_RESULT);
				// Only NEW_NOTIFICATIONS reloads; other results just show a centred toast, and
				// missing extras or an unknown result do nothing.
				if (syncResult == ContentSyncService.SyncResult.NEW_NOTIFICATIONS) {
					int numberOfNews = messenger.getInt(EXTRA_CONTENT_SYNC_NUM_NOTIFICATIONS);
					// The plural form is picked by the count and the count also fills the
					// placeholder, e.g. 3 yields the plural message with 3 in it.
					String message = getResources().getQuantityString(R.plurals.notifications_available,
							numberOfNews, numberOfNews);

					new LoadNotificationsInCalendarTask().execute();

					Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (syncResult == ContentSyncService.SyncResult.NO_UPDATES) {
					showToast(R.string.no_updates, Gravity.CENTER);
				} else if (syncResult == ContentSyncService.SyncResult.INFO_NOT_AVAILABLE) {
					showToast(R.string.info_not_available, Gravity.CENTER);
				}
			}
		}
	}

	private class LoadNotificationsInCalendarTask extends AsyncTask<Void, Void, Integer> {
		private List<Notification> mNotificationsList;

		/**
		 * Result codes: 0 none found, 1 some found, -1 error; onPostExecute skips marking dates
		 * only on -1.
		 */
		private final int LOAD_TASK_NO_NOTIFICATIONS = 0;
		private final int LOAD_TASK_FOUND_NOTIFICATIONS = 1;
		private final int LOAD_TASK_INTERNAL_ERROR = -1;

		private Context mContext;

		@Override
		protected void onPreExecute() {
			mNotificationsList = new ArrayList<Notification>();
			// Taken on the UI thread before the background work, so doInBackground never calls
			// getActivity; the fragment must be attached at this point.
			mContext = getActivity().getApplicationContext();
		}

		@Override
		protected Integer doInBackground(final Void... params) {
			int mResult = LOAD_TASK_NO_NOTIFICATIONS;

			final String[] projection = new String[] { "_id", "version", "id_category", "created_at", "start_date",
					"end_date", "cover_image", "title", "description", "dateCalendar", "is_new" };

			try {
				NotificationFilter allNotificationsInCalendarFilter = new NotificationFilter();
				allNotificationsInCalendarFilter.setSelection("id_category = ? and dateCalendar is not null and dateCalendar <> ?");
				allNotificationsInCalendarFilter.setSelectionArgs(new String[] { ((Integer) categoria.extraData.get("idCategory")).toString(), "" });
				// Ascending date order matters: onPostExecute takes the first day not before today
				// as the next event.
				allNotificationsInCalendarFilter.setSortOrder("dateCalendar asc");

				Cursor cursor = mContext.getContentResolver().query(
						NotificationsContract.Notifications.CONTENT_URI,
						projection,
						allNotificationsInCalendarFilter.getSelection(),
						allNotificationsInCalendarFilter.getSelectionArgs(),
						allNotificationsInCalendarFilter.getSortOrder());

				// A null cursor leaves the result at no notifications.
				if (cursor != null) {
					mResult = (cursor.getCount() > 0) ? LOAD_TASK_FOUND_NOTIFICATIONS : LOAD_TASK_NO_NOTIFICATIONS;
					while (cursor.moveToNext()) {
						Notification newNotificationsEntry = new Notification();
						newNotificationsEntry.set_id(cursor.getString(cursor.getColumnIndex("_id")));
						newNotificationsEntry.setVersionCode(cursor.getInt(cursor.getColumnIndex("version")));
						newNotificationsEntry.setCategory(cursor.getInt(cursor.getColumnIndex("id_category")));
						newNotificationsEntry.setCreationDate(cursor.getLong(cursor.getColumnIndex("created_at")));
						newNotificationsEntry.setStartDate(cursor.getLong(cursor.getColumnIndex("start_date")));
						newNotificationsEntry.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
						newNotificationsEntry.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
						newNotificationsEntry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						newNotificationsEntry.setDescription(cursor.getString(cursor.getColumnIndex("description")));
						newNotificationsEntry.setDateCalendar(cursor.getString(cursor.getColumnIndex("dateCalendar")));
						// is_new is stored as an integer; any positive value counts as new.
						boolean isNewNotification = cursor.getInt(cursor.getColumnIndex("is_new")) > 0;
						newNotificationsEntry.isNew(isNewNotification);
						mNotificationsList.add(newNotificationsEntry);
					}
					cursor.close();
					return mResult;
				}
			} catch (Exception ex) {
				// Any failure in the query or while reading is logged and reported as an internal
				// error.
				Debug.LogError(ex);
				return LOAD_TASK_INTERNAL_ERROR;
			}

			return mResult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// La vista puede haberse ido mientras se cargaba
			if (!isAdded()) {
				return;
			}
			if (result != LOAD_TASK_INTERNAL_ERROR) {
				// Marcamos las fechas con eventos y nos movemos a la del evento mas cercano a hoy
				caldroidFragment.setBackgroundResourceForDates(new HashMap<Date, Integer>());
				caldroidFragment.setTextColorForDates(new HashMap<Date, Integer>());
				dateCalendarMapFromUi.clear();

				// Local midnight today, the lower bound for the next event, so events dated today
				// still count.
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				long todayTime = cal.getTime().getTime();
				Date proximoEvento = null;

				for (Notification notification : mNotificationsList) {
					// Clearing resets every field, so the Date depends only on the year, month and
					// day from the text.
					cal.clear();
					//Fecha del evento (año-mes-dia) como Date para colorearla en el calendario
					String dateCalendar = notification.getDateCalendar();
					try {
						// Example: "2015-03-14" gives tokens 2015, 03 and 14 and sets 14 March
						// 2015 with month index 2; "2015-03-14 10:00" leaves "14 10:00" as third
						// token, which fails to parse, so that day is logged and skipped.
						StringTokenizer st = new StringTokenizer(dateCalendar, "-");
						String y = st.nextToken();
						String m = st.nextToken();
						String d = st.nextToken();
						cal.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
						Date fechaToDisplay = cal.getTime();
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						Date fechaToMap = cal.getTime();
						// Keyed by midnight so onSelectDate can find the original text for a
						// tapped day.
						dateCalendarMapFromUi.put(fechaToMap, dateCalendar);

						if (proximoEvento == null && fechaToMap.getTime() >= todayTime) {
							proximoEvento = fechaToMap;
						}

						caldroidFragment.setBackgroundResourceForDate(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX), fechaToDisplay);
						caldroidFragment.setTextColorForDate(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX), fechaToDisplay);

					} catch (Exception e) {
						Log.w("CALENDARIO", "Error obteniendo dateCalendar", e);
					}
				}

				// With no event today or later the calendar stays on its current month.
				if (proximoEvento != null) {
					caldroidFragment.moveToDate(proximoEvento);
				}
				// Needed for the new colours to show.
				caldroidFragment.refreshView();
				flagFirstLoad = false;
			}

			// The list is rebuilt even after an error, with whatever lastDateCalendar holds.
			updateCalendarListFragment();
		}
	}

}
