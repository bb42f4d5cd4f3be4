/*
 * Robolectric tests of the "Calidad" questionnaire on the phone and on an xlarge-land tablet,
 * checked against the mails BackendServer records. A test opens the form, rate sets two star bars
 * by synthetic touches and writes a suggestion, and a click on btnEnviar sends it.
 * assertRatingMailed then checks the newest mail's recipient, subject and one line per question.
 * Each check counts mails from a size taken just before sending, so earlier mails in the shared
 * lists do not matter. retriedAfterGoingOnline drops the active network and restores it to show
 * that a failed send can be retried.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The quality questionnaire, rated in stars and mailed through the stand-in, once a day. */
@RunWith(RobolectricTestRunner.class)
public class QualityJobTest {

	/**
	 * These are the exact toast texts the tests compare with the latest toast.
	 */
	private static final String SENT = "Valoración enviada, gracias", ONCE_A_DAY = "Solo puedes enviar una valoración al día",
			OFFLINE = "No hay conexión a internet";

	@Test
	public void phoneRatingIsMailedToTheBusinessOnceADay() {
		MainActivity main = Run.launch(MainActivity.class);
		MapsJobTest.openMenuRow(main, "Calidad");
		CalidadActivity quality = Run.next(CalidadActivity.class, 5);
		// This count is the baseline, so only the mail this send produces is checked.
		int mailsBefore = BackendServer.mails().size();
		rate(quality.getWindow().getDecorView(), "Mejor imposible");
		quality.findViewById(R.id.btnEnviar).performClick();
		// On the phone a successful send finishes CalidadActivity, so finishing is the sign that
		// it went.
		Run.until(quality::isFinishing, 10);
		assertEquals(SENT, ShadowToast.getTextOfLatestToast());
		assertRatingMailed(mailsBefore);

		// The same day, a second rating is not sent.
		NotificationsJobTest.tap(main.getWindow().getDecorView(), "Calidad");
		CalidadActivity again = Run.next(CalidadActivity.class, 5);
		// The new form is sent without a rating and is refused with the once-a-day toast.
		again.findViewById(R.id.btnEnviar).performClick();
		assertEquals(ONCE_A_DAY, ShadowToast.getTextOfLatestToast());
		// The condition never holds, so this runs out its limit of 2 and gives any late send time
		// to show up in the count below.
		Run.until(() -> false, 2, true);
		assertEquals(mailsBefore + 1, BackendServer.mails().size());
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletRatingIsMailedToTheBusinessOnceADay() {
		// On the tablet the form opens inside the main window, so views are looked up from its
		// decor view.
		View root = Run.launch(MainActivityTablet.class).getWindow().getDecorView();
		NotificationsJobTest.tap(root, "Calidad");
		// The form is added after the tap, so the test waits for btnEnviar to exist.
		Run.until(() -> root.findViewById(R.id.btnEnviar) != null, 5);
		int mailsBefore = BackendServer.mails().size();
		rate(root, "Mejor imposible");
		root.findViewById(R.id.btnEnviar).performClick();
		// The tablet form does not finish, so the success toast is the sign that it went.
		Run.until(() -> SENT.equals(ShadowToast.getTextOfLatestToast()), 10);
		assertRatingMailed(mailsBefore);

		// The same form sent again the same day gets the once-a-day toast.
		root.findViewById(R.id.btnEnviar).performClick();
		assertEquals(ONCE_A_DAY, ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	/** A send that could not go (no connection) leaves Send usable: once online again the rating goes. */
	@Test
	public void phoneSendWithoutConnectionCanBeRetried() {
		MainActivity main = Run.launch(MainActivity.class);
		MapsJobTest.openMenuRow(main, "Calidad");
		CalidadActivity quality = Run.next(CalidadActivity.class, 5);
		View send = quality.findViewById(R.id.btnEnviar);
		retriedAfterGoingOnline(send, () -> quality.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSendWithoutConnectionCanBeRetried() {
		View root = Run.launch(MainActivityTablet.class).getWindow().getDecorView();
		NotificationsJobTest.tap(root, "Calidad");
		Run.until(() -> root.findViewById(R.id.btnEnviar) != null, 5);
		retriedAfterGoingOnline(root.findViewById(R.id.btnEnviar), () -> SENT.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void retriedAfterGoingOnline(View send, java.util.function.BooleanSupplier sent) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored for the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		int mailsBefore = BackendServer.mails().size();
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		send.performClick();
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		// The button stays enabled after the offline refusal, which is what allows the retry.
		assertTrue(send.isEnabled());

		shadowOf(cm).setActiveNetworkInfo(online);
		send.performClick();
		// sent differs per device: finishing on the phone, the toast on the tablet.
		Run.until(sent, 10);
		assertEquals(mailsBefore + 1, BackendServer.mails().size());
	}

	/** Five stars (a touch at the bar's very end), three, and the first question left at one; a suggestion. */
	private static void rate(View root, String suggestion) {
		// Each child of layoutCuestiones is one question with its own ratingBar, in mail order.
		ViewGroup questions = root.findViewById(R.id.layoutCuestiones);
		// A touch at 1f of the width lands on the last of five stars, giving 5; a touch at 0.5f
		// lands in the third star, giving "Precio: 3 estrellas".
		touch(questions.getChildAt(0).findViewById(R.id.ratingBar), 1f);
		touch(questions.getChildAt(1).findViewById(R.id.ratingBar), 0.5f);
		// Only the first bar is read directly; the others are checked through the mail content.
		assertEquals(5f, ((RatingBar) questions.getChildAt(0).findViewById(R.id.ratingBar)).getRating(), 0f);
		((EditText) root.findViewById(R.id.editTextMessage)).setText(suggestion);
	}

	private static void assertRatingMailed(int mailsBefore) {
		List<Map<String, String>> mails = BackendServer.mails();
		assertEquals(mailsBefore + 1, mails.size());
		// The newest mail is taken as the one this send produced.
		Map<String, String> mail = mails.get(mails.size() - 1);
		assertEquals("tienda@company-site.example", mail.get("destinatary"));
		assertEquals("Valoración anónima", mail.get("subject"));
		String content = mail.get("content");
		// The third question is never touched, and its line is expected at 1 star.
		for (String line : new String[] {"Atención: 5 estrellas", "Precio: 3 estrellas", "Limpieza: 1 estrellas", "Sugerencias: Mejor imposible"}) {
			// The whole content is passed as the failure message, so a missing line shows what was
			// mailed.
			assertTrue(content, content.contains(line));
		}
	}

	/**
	 * Only ACTION_DOWN is sent, at a fraction of the width and at half the height; a view with
	 * width 0 would put every touch at x 0.
	 */
	private static void touch(View v, float fraction) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fraction, v.getHeight() / 2f, 0));
	}
}
