/*
 * Runs the phone's notification features end to end: sync, push handling, category lists, details,
 * sharing and the gallery. Robolectric only records the services the app asks to start, so launch,
 * serve and serveUntil run them by hand while they wait. push starts the push handler the way GCM
 * would, and stored checks the content provider for a notification id. menu, tap and find work on
 * what is actually on screen, and row turns a notification title into a list position. The other
 * phone tests also call these public helpers, for example the map tests call tap.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.components.GcmIntentService;
import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.m1.ui.DetailFidelizacionNotificationActivity;
import net.bridario.core.v1.m1.ui.DetailNotificationActivity;
import net.bridario.core.v2.gallerypush.CardContainer;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On the phone: sync and pushes, a category's list, the detail, the gallery. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {

	@Test
	public void pushesAddAPersonalNotificationWithItsStatusBarEntryAndDeleteIt() {
		// This launch returns only once the start's sync has stored notification 141.
		MainActivity main = launch(MainActivity.class);
		serve(3);
		push(main, "newPersonalNotification", "100");
		// The push only recorded a start of the push handler; serve runs that handler and any sync
		// it asks for.
		serve(3);
		assertTrue(stored(main, "901"));
		// The status-bar entry opens the loyalty detail: the personal notification is in category 15 (loyalty).
		android.app.Notification bar = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(901);
		// getSavedIntent gives the intent the status-bar entry would launch, which shows the
		// screen the tap opens.
		Intent opens = shadowOf(bar.contentIntent).getSavedIntent();
		assertEquals(DetailFidelizacionNotificationActivity.class.getName(), opens.getComponent().getClassName());

		push(main, "deleteNotification", "901");
		serve(3);
		assertFalse(stored(main, "901"));
		// A mistaken delete push (an id that is no number) changes nothing and leaves the app running.
		push(main, "deleteNotification", "abc");
		serve(2);
		assertTrue(stored(main, "101"));
	}

	@Test
	public void aStickyRestartWithoutIntentSyncsAndPutsNoSilentOneInTheStatusBar() {
		// Run.launch is used here instead of launch, so the sync asked for at start-up is never
		// run.
		MainActivity main = Run.launch(MainActivity.class);
		// The start's sync never runs: Android brings the sticky sync service back with no intent.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
		// A null intent with START_FLAG_RETRY is how Android restarts a sticky service whose
		// original intent was not kept.
		Robolectric.buildService(ContentSyncService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
		NotificationManager bar = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// serveUntil also runs any service this sync starts, and waits until notification 101 has
		// a status-bar entry.
		serveUntil(() -> shadowOf(bar).getNotification(101) != null, 20);
		assertTrue(stored(main, "141"));
		// Notification 141 is stored, yet 131 must have no status-bar entry: a silent one is kept
		// without showing in the bar.
		assertNull(shadowOf(bar).getNotification(131));
	}

	@Test
	public void syncSchedulesTheNextADayLaterAndAnAppUpdatePushOpensTheUpdateDialogAfterAGeoUpdate() {
		// The time is taken before launching, so it sets the lowest possible trigger time for the
		// next sync.
		long before = System.currentTimeMillis();
		MainActivity main = launch(MainActivity.class);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next =
				shadowOf((android.app.AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(net.bridario.core.v1.commons.components.ContentSyncService.class.getName(),
				shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
		long day = 24L * 60 * 60 * 1000;
		// The trigger must fall one day after the sync ran. For example, if launching took 2 s,
		// the allowed range is 2 s wide and starts at before plus 86,400,000 ms.
		assertTrue(next.triggerAtTime >= before + day && next.triggerAtTime <= System.currentTimeMillis() + day);

		// A geo-update push refreshes the alerts in the background and starts no service.
		push(main, "geoUpdate", "1");
		serve(2);
		push(main, "appUpdate", "1");
		serve(2);
		// Run.next fails unless the update dialog opens after both pushes have been handled.
		Run.next(UpdateDialog.class, 5);
	}

	@Test
	public void aSyncRemovesTheExpiredNotificationsFromTheList() {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		// One of the category's notifications ran out a moment ago.
		net.bridario.core.v1.commons.model.Notification old = new net.bridario.core.v1.commons.model.Notification();
		old.set_id("109");
		old.setCategory(10);
		old.setTitle("Oferta pasada");
		old.setDescription("");
		// It started a day ago and ended one second ago, so it has already expired when the list's
		// sync runs.
		old.setStartDate(System.currentTimeMillis() - 86400000L);
		old.setEndDate(System.currentTimeMillis() - 1000);
		old.setContext(main);
		// Saved straight into local storage, as if an earlier sync had stored it.
		old.save();
		menu(main, "Noticias");
		NotificationsListActivity list = Run.next(NotificationsListActivity.class, 10);
		ListView lv = list.findViewById(R.id.notificationsList);
		// Two rows means the expired notification was left out. The next checks show it was also
		// deleted from storage.
		serveUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10);
		assertFalse(texts(lv).contains("Oferta pasada"));
		assertFalse(stored(main, "109"));
	}

	@Test
	public void unreadListShowsTheOpenPushAndCalendarCategoriesButNotTheProtectedOne() {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		menu(main, main.getString(R.string.menu_unread_notifications));
		NotificationsListActivity list = Run.next(NotificationsListActivity.class, 10);
		ListView lv = list.findViewById(R.id.notificationsList);
		// Seven rows is the full unread list. Each row() call fails with an AssertionError if its
		// title is missing, so these calls are checks too.
		serveUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 7, 10);
		row(lv, "Desfile de invierno");
		row(lv, "2x1 en abrigos");
		assertFalse(texts(lv).contains("Preventa privada"));
	}

	@Test
	public void pushCategoryListsItsNotificationsAndDeletesTheSelectedOne() {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		menu(main, "Noticias");
		NotificationsListActivity list = Run.next(NotificationsListActivity.class, 10);
		ListView lv = list.findViewById(R.id.notificationsList);
		serveUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10);
		String shown = texts(lv);
		assertTrue(shown, shown.contains("Horario de Navidad") && shown.contains("Abrimos nuevo local"));

		// Menu > organize, tick the first row, delete.
		list.findViewById(R.id.qa_menu).performClick();
		// The organize item lives in a popup window, so it is looked up in the popup's content
		// view and not in the activity.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), list.getString(R.string.qa_organize));
		Run.until(() -> false, 1, true);
		((ViewGroup) lv.getChildAt(row(lv, "Horario de Navidad") - lv.getFirstVisiblePosition())).findViewById(R.id.chkDeleteItem).performClick();
		list.findViewById(R.id.btnDelete).performClick();
		Run.until(() -> lv.getAdapter().getCount() == 1, 10);
		// Deleting the ticked row removes notification 102 from storage and keeps 101.
		assertFalse(stored(list, "102"));
		assertTrue(stored(list, "101"));
	}

	/** Without a network the list shows the notifications that the last sync stored. */
	@Test
	public void offlineListShowsTheStoredNotifications() {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		// A null active network makes the device look offline. Run.until is used instead of
		// serveUntil, so no started service is run while waiting.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu(main, "Noticias");
		ListView lv = Run.next(NotificationsListActivity.class, 10).findViewById(R.id.notificationsList);
		Run.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10);
	}

	@Test
	public void searchSuggestsByTitleAndCancellingClearsTheSuggestions() {
		MainActivity main = launch(MainActivity.class);
		menu(main, "Noticias");
		NotificationsListActivity list = Run.next(NotificationsListActivity.class, 10);
		ListView lv = list.findViewById(R.id.notificationsList);
		serveUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10);
		list.findViewById(R.id.btnSearch).performClick();
		android.widget.AutoCompleteTextView box = list.findViewById(R.id.txtSearch);
		box.requestFocus();
		box.setText("horario");
		// Suggestions are filtered asynchronously, so the test waits for the single match before
		// reading it.
		Run.until(() -> box.getAdapter().getCount() == 1, 5);
		// The search suggests the titles that match; the list itself stays whole.
		assertEquals(1, box.getAdapter().getCount());
		assertEquals("Horario de Navidad", ((net.bridario.core.v1.commons.model.Notification) box.getAdapter().getItem(0)).getTitle());
		// The search only fills the suggestion box; the list under it still has both rows.
		assertEquals(2, lv.getAdapter().getCount());
		// Cancelling the search clears the box, and the box's own filter gives back every title.
		list.findViewById(R.id.btnCancelSearch).performClick();
		// Cancelling clears the box, and its filter then gives back both titles.
		Run.until(() -> box.getAdapter().getCount() == 2, 5);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void listRowOpensItsDetailAndALoyaltyRowTheLoyaltyDetail() {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		menu(main, "Noticias");
		NotificationsListActivity list = Run.next(NotificationsListActivity.class, 10);
		ListView lv = list.findViewById(R.id.notificationsList);
		serveUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10);
		shadowOf(lv).performItemClick(row(lv, "Abrimos nuevo local"));
		DetailNotificationActivity detail = Run.next(DetailNotificationActivity.class, 10);
		// The detail shows its content once it has read the notification's attachments.
		Run.until(() -> {
			String shown = texts(detail.getWindow().getDecorView());
			return shown.contains("Abrimos nuevo local") && shown.contains("norte de la ciudad");
		}, 10);

		// The main activity is still alive under the other screens, so its menu is used again to
		// open another category.
		menu(main, "Ofertas de invierno");
		NotificationsListActivity offers = Run.next(NotificationsListActivity.class, 10);
		ListView lv2 = offers.findViewById(R.id.notificationsList);
		serveUntil(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 2, 10);
		shadowOf(lv2).performItemClick(row(lv2, "Descuento para socios"));
		DetailFidelizacionNotificationActivity loyalty = Run.next(DetailFidelizacionNotificationActivity.class, 10);
		Run.until(() -> texts(loyalty.getWindow().getDecorView()).contains("Descuento para socios"), 10);
	}

	/** A loyalty notification shared on Facebook earns the share points once; a second share on that network is refused. */
	@Test
	public void sharingALoyaltyDetailEarnsItsPointsOncePerNetwork() throws Exception {
		MainActivity main = launch(MainActivity.class);
		FidelizacionJobTest.logIn(main, "comparte@example.org", "clave1");
		int before = FidelizacionJobTest.pointsOf("comparte@example.org", "clave1");
		menu(main, "Ofertas de invierno");
		NotificationsListActivity offers = Run.next(NotificationsListActivity.class, 10);
		ListView lv = offers.findViewById(R.id.notificationsList);
		serveUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10);
		shadowOf(lv).performItemClick(row(lv, "Descuento para socios"));
		DetailFidelizacionNotificationActivity loyalty = Run.next(DetailFidelizacionNotificationActivity.class, 10);

		loyalty.findViewById(R.id.btnFacebook).performClick();
		// pointsOf throws checked exceptions, which the lambda cannot pass on, so a failure is
		// wrapped in an AssertionError.
		Run.until(() -> {
			try {
				return FidelizacionJobTest.pointsOf("comparte@example.org", "clave1") == before + 10;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 10);
		// Clearing old toasts means only a toast from the second share can satisfy the next wait.
		org.robolectric.shadows.ShadowToast.reset();
		loyalty.findViewById(R.id.btnFacebook).performClick();
		Run.until(() -> loyalty.getString(R.string.no_se_puede_compartir_mas_de_una_vez_la_misma_red_social)
				.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10);
		// The refused second share leaves the points at the value the first share reached, ten
		// points above the start.
		assertEquals(before + 10, FidelizacionJobTest.pointsOf("comparte@example.org", "clave1"));
	}

	@Test
	public void eachListStyleOpensItsOwnDetail() throws Exception {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(main);
		// Indexed by style number: index 0 is never used, and styles 1 to 4 map to their detail
		// screens.
		Class<?>[] details = {null, DetailNotificationActivity.class, net.bridario.core.v1.m2.ui.DetailNotificationActivity.class,
				net.bridario.core.v1.m3.ui.DetailNotificationActivity.class, net.bridario.core.v1.m4.ui.DetailNotificationActivity.class};
		// (The lists opened before stay alive here and hear the next syncs: 3, the style without a footer, comes last.)
		for (int style : new int[] {2, 4, 3}) {
			// The config's layout (projectType) picks the list and detail styles.
			org.json.JSONObject cfg = new org.json.JSONObject(prefs.getString("fullNewJsonConfig", ""));
			cfg.getJSONObject("config").put("projectType", String.valueOf(style));
			// The changed config is committed before getCfgUpdate, so the update reads the new
			// projectType.
			prefs.edit().putString("fullNewJsonConfig", cfg.toString()).commit();
			net.bridario.core.v2.util.Util.getCfgUpdate(main);
			menu(main, "Noticias");
			NotificationsListActivity list = Run.next(NotificationsListActivity.class, 10);
			ListView lv = list.findViewById(R.id.notificationsList);
			serveUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10);
			shadowOf(lv).performItemClick(row(lv, "Abrimos nuevo local"));
			@SuppressWarnings("unchecked")
			Activity detail = Run.next((Class<Activity>) details[style], 10);
			Run.until(() -> texts(detail.getWindow().getDecorView()).contains("Abrimos nuevo local"), 5);
		}
	}

	@Test
	public void detailsPlacesListTheNotificationsLocationAndTheReminderOpensItsSettings() {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		menu(main, "Noticias");
		NotificationsListActivity list = Run.next(NotificationsListActivity.class, 10);
		ListView lv = list.findViewById(R.id.notificationsList);
		serveUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10);
		shadowOf(lv).performItemClick(row(lv, "Abrimos nuevo local"));
		DetailNotificationActivity detail = Run.next(DetailNotificationActivity.class, 10);
		// tap waits until the "Ubicación" control shows, since the detail shows its buttons once
		// its content is read.
		tap(detail, "Ubicación");
		net.bridario.core.v1.commons.ui.LocationsListDialog places = Run.next(net.bridario.core.v1.commons.ui.LocationsListDialog.class, 5);
		Run.until(() -> texts(places.getWindow().getDecorView()).contains("Paseo de la Castellana 200"), 5);
		tap(detail, "Recordatorio");
		Run.next(net.bridario.core.v1.commons.ui.AlarmSettingsDialog.class, 5);
	}

	@Test
	public void galleryCardOpensTheViewerWithAllItsImages() {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		menu(main, "Galería");
		NotificationsGalleryListActivity gallery = Run.next(NotificationsGalleryListActivity.class, 10);
		// The gallery has no card image until its notifications are loaded.
		serveUntil(() -> gallery.findViewById(R.id.imageView) != null, 10);
		String shown = texts(gallery.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Colección de otoño") && shown.contains("Nuestros escaparates"));
		((CardContainer) gallery.findViewById(R.id.layoutview)).getSelectedView().findViewById(R.id.imageView).performClick();
		ImageGalleryActivity viewer = Run.next(ImageGalleryActivity.class, 10);
		// The viewer receives the card's three image paths under this extra key.
		assertEquals(3, viewer.getIntent().getStringArrayListExtra("com.bridario.puublix2.extra.images_paths").size());
	}

	// ---- helpers ------------------------------------------------------------------------------------------

	/** A push message as GCM hands it over: the service started with the payload's keys as extras. */
	public static void push(Context context, String key, String value) {
		// The payload's key and value become extras; startService only records the start, and
		// serve later runs it.
		context.startService(new Intent(context, GcmIntentService.class).putExtra(key, value));
	}

	/**
	 * From the launcher to the main screen, then the start's sync served before the app's clock moves on (the main
	 * banner reads its notifications 5 s after it is shown; with none stored yet it has nothing to flip).
	 */
	public static <T extends Activity> T launch(Class<T> main) {
		T a = Run.launch(main);
		// A wall-clock limit of 20 s. Each round runs the recorded services, drains the main
		// looper and sleeps 50 ms, which gives background work time to store notification 141.
		long end = System.currentTimeMillis() + 20000;
		while (!stored(a, "141") && System.currentTimeMillis() < end) {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				// Intents that name no component are skipped, because start() needs a class name.
				if (i.getComponent() != null) start(i);
			}
			shadowOf(android.os.Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that sleep cleared, so callers can still see the
				// interruption.
				Thread.currentThread().interrupt();
			}
		}
		// Fails here when the deadline passes before notification 141 is stored.
		assertTrue("the start's sync stored nothing", stored(a, "141"));
		return a;
	}

	/** The position of the notification with that title in a list. */
	public static int row(android.widget.AdapterView<?> list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Positions are adapter positions, so the match works even for rows scrolled off
			// screen.
			if (title.equals(((net.bridario.core.v1.commons.model.Notification) list.getAdapter().getItem(i)).getTitle())) return i;
		}
		// A missing title fails the test, so callers need not check for a missing row.
		throw new AssertionError("no row " + title);
	}

	public static boolean stored(Context context, String id) {
		try (Cursor c = context.getContentResolver().query(NotificationsContract.Notifications.CONTENT_URI,
				new String[] {"_id"}, "_id = ?", new String[] {id}, null)) {
			// True only when exactly one row has that _id.
			return c.getCount() == 1;
		}
	}

	/** Lets the app run for the given seconds while the host runs the services it starts (sync, push handler), as Android would. */
	public static void serve(int seconds) {
		try {
			// A condition that never holds makes serveUntil run services for the full time. The
			// AssertionError it throws when time runs out is the normal end here.
			serveUntil(() -> false, seconds);
		} catch (AssertionError timeIsUp) {
			// the app ran its time
		}
	}

	public static void serveUntil(java.util.function.BooleanSupplier done, int seconds) {
		Run.until(() -> {
			Intent i;
			// Every poll drains the whole record, so a service started by another service is run
			// on the next poll.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (i.getComponent() != null) start(i); // Android refuses to start a service by an intent that names none
			}
			return done.getAsBoolean();
		}, seconds);
	}

	@SuppressWarnings("unchecked")
	public static void start(Intent i) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			// Builds the service with its intent, then calls onCreate and onStartCommand with
			// flags 0 and start id 1, as for a first start.
			Robolectric.buildService(type, i).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			// A class name that cannot be loaded fails the test.
			throw new AssertionError(e);
		}
	}

	/** Opens the phone's menu (layout 1 slides it in from its button) and taps a row. */
	public static void menu(MainActivity main, String row) {
		// The menu button is clicked only when the row is not already on screen; layouts that show
		// the menu directly skip it.
		if (find(main.getWindow().getDecorView(), row) == null) main.findViewById(R.id.slidingCategoryLabel).performClick();
		Run.until(() -> find(main.getWindow().getDecorView(), row) != null, 3);
		tap(main, row);
	}

	public static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** Taps what shows the text once it shows (a screen may show a button only when its content is read). */
	public static void tap(View root, String text) {
		Run.until(() -> find(root, text) != null, 5);
		View v = find(root, text);
		while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
		assertTrue("no control " + text, v != null);
		v.performClick();
	}

	public static View find(View v, String text) {
		// Only labels on screen count; contentEquals also matches styled text against the plain
		// string.
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	public static String texts(View view) {
		// Hidden views add nothing. For example, a group with labels "A" and hidden "B" gives
		// "A|".
		if (!view.isShown()) return "";
		if (view instanceof TextView) return ((TextView) view).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
