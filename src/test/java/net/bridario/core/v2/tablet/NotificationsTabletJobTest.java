/*
 * Covers the xlarge-land tablet's notification screens through the helpers of
 * NotificationsJobTest: a personal push opened from the status bar, a list row opening its detail,
 * the unread list, comments, bulk delete and the gallery. shown() returns the fragment in
 * frame_container_landscape, and most steps wait on its type. newsList opens "Noticias" and waits
 * for its two rows. The steps that follow pick rows by title through row(), which gives a list
 * position.
 */
package net.bridario.core.v2.tablet;

import static net.bridario.core.v2.ui.NotificationsJobTest.push;
import static net.bridario.core.v2.ui.NotificationsJobTest.row;
import static net.bridario.core.v2.ui.NotificationsJobTest.launch;
import static net.bridario.core.v2.ui.NotificationsJobTest.serve;
import static net.bridario.core.v2.ui.NotificationsJobTest.serveUntil;
import static net.bridario.core.v2.ui.NotificationsJobTest.tap;
import static net.bridario.core.v2.ui.NotificationsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v2.tablet.fragments.DetailFidelizacionNotificationTabletFragment;
import net.bridario.core.v2.tablet.fragments.DetailNotificationActivityTabletFragment;
import net.bridario.core.v2.tablet.fragments.GalleryTabletFragment;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** On a large landscape screen: the list and its detail in the main frame, the gallery grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class NotificationsTabletJobTest {

	@Test
	public void personalPushsStatusBarEntryOpensTheLoyaltyDetailOnTheTablet() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		serve(3);
		// Sends a personal push for id 100. The following serve call then lets the app handle it.
		push(main, "newPersonalNotification", "100");
		serve(3);
		// The status-bar entry is looked up under id 901 in the notification manager's shadow.
		android.app.Notification bar = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(901);
		// The entry's pending intent keeps the intent it would start, and a new tablet screen is
		// built from it, as a tap on the entry would.
		Intent opens = shadowOf(bar.contentIntent).getSavedIntent();
		MainActivityTablet fromBar = Robolectric.buildActivity(MainActivityTablet.class, opens).setup().get();
		Run.until(() -> shown(fromBar) instanceof DetailFidelizacionNotificationTabletFragment, 5);
		assertTrue(texts(shown(fromBar).getView()).contains("Tu cupón personal"));
	}

	@Test
	public void pushCategoryListOpensTheDetailInTheFrame() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		serve(3);
		ListView lv = newsList(main);
		shadowOf(lv).performItemClick(row(lv, "Abrimos nuevo local"));
		Run.until(() -> shown(main) instanceof DetailNotificationActivityTabletFragment, 5);
		// Both the title and a phrase from the body must be present in the frame, which shows the
		// full detail and not only the list row.
		String frame = texts(main.findViewById(R.id.frame_container_landscape));
		assertTrue(frame, frame.contains("Abrimos nuevo local") && frame.contains("norte de la ciudad"));
	}

	@Test
	public void unreadListShowsTheOpenPushAndCalendarCategories() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		serve(3);
		tap(main, main.getString(R.string.menu_unread_notifications));
		serveUntil(() -> main.findViewById(R.id.notificationsList) != null
				&& ((ListView) main.findViewById(R.id.notificationsList)).getCount() == 7, 10);
		ListView lv = main.findViewById(R.id.notificationsList);
		row(lv, "Fiesta de Nochevieja");
		assertTrue(!texts(lv).contains("Preventa privada"));
	}

	@Test
	public void detailTakesACommentThatTheBackendKeepsAndShows() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		serve(3);
		ListView lv = newsList(main);
		shadowOf(lv).performItemClick(row(lv, "Abrimos nuevo local"));
		Run.until(() -> main.findViewById(R.id.btnComentar) != null, 5);
		// An empty comment is refused with a word to the user.
		main.findViewById(R.id.btnComentar).performClick();
		assertEquals(main.getString(R.string.no_deje_el_comentario_vacio), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) main.findViewById(R.id.editTextNick)).setText("Ana");
		((android.widget.EditText) main.findViewById(R.id.editTextComentario)).setText("Allí estaremos");
		// A nick and a text are filled in before the second tap, and the wait lasts until the
		// backend's answer shows the comment in the box.
		main.findViewById(R.id.btnComentar).performClick();
		Run.until(() -> texts(main.findViewById(R.id.cajaComentarios)).contains("Allí estaremos"), 10);
	}

	/** Deleting every notification of a list says how many went. */
	@Test
	public void deletingAllOfAListConfirmsIt() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		serve(3);
		ListView lv = newsList(main);
		// The menu opens a popup, and its organize entry is tapped in the latest popup's content
		// view.
		main.findViewById(R.id.qa_menu).performClick();
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), main.getString(R.string.qa_organize));
		// The condition never holds, so the full wait passes and the list has time to switch to
		// its delete mode.
		Run.until(() -> false, 1, true);
		// ListView children cover only the visible rows, so a row's position minus the first
		// visible position gives its child index.
		for (String title : new String[] {"Horario de Navidad", "Abrimos nuevo local"}) {
			((ViewGroup) lv.getChildAt(row(lv, title) - lv.getFirstVisiblePosition())).findViewById(R.id.chkDeleteItem).performClick();
		}
		main.findViewById(R.id.btnDelete).performClick();
		// Two rows were checked, so the toast reads "2 elementos borrados".
		Run.until(() -> "2 elementos borrados".equals(ShadowToast.getTextOfLatestToast()), 10);
	}

	@Test
	public void galleryGridOpensTheViewerAndTheRowShowsTheSameGalleryAgain() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		serve(3);
		tap(main, "Galería");
		// The gallery is ready once its fragment is shown and its text reads "3 fotos".
		serveUntil(() -> shown(main) instanceof GalleryTabletFragment && texts(shown(main).getView()).contains("3 fotos"), 10);
		Fragment gallery = shown(main);
		firstImage(gallery.getView()).performClick();
		ImageGalleryActivity viewer = Run.next(ImageGalleryActivity.class, 10);
		// The viewer gets the gallery's three image paths in its extra.
		assertEquals(3, viewer.getIntent().getStringArrayListExtra("com.bridario.puublix2.extra.images_paths").size());

		tap(main, "Noticias");
		Run.until(() -> !(shown(main) instanceof GalleryTabletFragment), 5);
		tap(main, "Galería");
		Run.until(() -> shown(main) instanceof GalleryTabletFragment, 5);
		// Returning to "Galería" shows the same fragment instance as before, not a new one.
		assertSame(gallery, shown(main));
	}

	/** Opens the "Noticias" list in the main frame, once its two rows are in. */
	static ListView newsList(MainActivityTablet main) {
		tap(main, "Noticias");
		// Waiting for exactly two rows makes sure the list has been filled before rows are looked
		// up in it.
		serveUntil(() -> main.findViewById(R.id.notificationsList) != null
				&& ((ListView) main.findViewById(R.id.notificationsList)).getCount() == 2, 10);
		return main.findViewById(R.id.notificationsList);
	}

	private static Fragment shown(MainActivityTablet main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container_landscape);
	}

	/** The first picture of the grid (the grid's pictures carry no id). */
	private static View firstImage(View v) {
		// Grid pictures have no id but take clicks, which sets them apart from other images. The
		// search is depth-first and returns null when nothing matches.
		if (v instanceof ImageView && v.getId() == View.NO_ID && v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = firstImage(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}
}
