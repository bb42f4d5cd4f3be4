/*
 * Drives the surveys screens of the phone and the tablet under Robolectric and checks them against
 * what BackendServer records. The covered cases are the list, answering options, text, stars and
 * the "don't know" box, earning points once, refusing a repeat answer, a missing answer, offline
 * opening, and a user with no surveys left. Each test first calls device() with its own udid, so
 * surveys answered in one test stay visible in the others. Loading is asynchronous, so
 * openedSurvey() and shows() are wrapped in waits until the expected views exist before anything
 * is tapped.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.BackendServer;

/** The survey list from the stand-in, answering each kind of question, the points and the second answer. */
@RunWith(RobolectricTestRunner.class)
public class SurveysJobTest {

	/**
	 * Titles of the two surveys the list offers; several tests wait for both, and answering one
	 * must make only that one drop out.
	 */
	private static final String OPINION = "Tu opinión sobre la tienda", HORARIO = "Horario de apertura";

	@Test
	public void phoneSurveyAnsweredWithOptionsTextAndStarsIsSentAndLeavesTheList() {
		MainActivity main = Run.launch(MainActivity.class);
		// Set right after launch and before the menu opens the list, so the list request already
		// carries this test's udid.
		device("phone-1");
		MapsJobTest.openMenuRow(main, "Encuestas");
		ListEncuestasActivity list = Run.next(ListEncuestasActivity.class, 5);
		// The list fills from a network answer, so both titles are awaited rather than read at
		// once.
		Run.until(() -> shows(list, OPINION) && shows(list, HORARIO), 10);
		NotificationsJobTest.tap(list.getWindow().getDecorView(), OPINION);
		// Waiting for the survey's last question means every question view exists before any
		// option is tapped.
		EncuestasActivity survey = openedSurvey("Valora la atención recibida");
		NotificationsJobTest.tap(survey.getWindow().getDecorView(), "Mujer");
		NotificationsJobTest.tap(survey.getWindow().getDecorView(), "Rebajas");
		((EditText) survey.findViewById(R.id.editTextRespuesta)).setText("Probadores más grandes");
		RatingBar stars = survey.findViewById(R.id.ratingBar);
		// A down event at 90% of the bar's width lands in its last star, which the next line reads
		// as a rating of 5.
		touch(stars, 0.9f);
		assertEquals(5f, stars.getRating(), 0f);
		survey.findViewById(R.id.btnTerminar).performClick();
		// Sending finishes the survey screen only after the answer is accepted, so finishing marks
		// a completed send.
		Run.until(survey::isFinishing, 10);
		assertEquals("Encuesta enviada, gracias", ShadowToast.getTextOfLatestToast());

		// Back on the list, which asks the stand-in again: the answered survey is gone.
		list.onResume();
		// Both conditions together prove the list was reloaded and not emptied: HORARIO is still
		// shown while OPINION is gone.
		Run.until(() -> shows(list, HORARIO) && !shows(list, OPINION), 10);
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSurveyAnsweredWithAnOptionAndDontKnowIsSent() {
		// The xlarge-land qualifier selects the tablet layouts, where list and survey share one
		// window, so all lookups start from this decor view.
		View root = Run.launch(MainActivityTablet.class).getWindow().getDecorView();
		device("tablet-1");
		NotificationsJobTest.tap(root, "Encuestas");
		// Both titles are awaited so the tap below does not race the list's load.
		Run.until(() -> NotificationsJobTest.find(root, HORARIO) != null && NotificationsJobTest.find(root, OPINION) != null, 10);
		NotificationsJobTest.tap(root, HORARIO);
		Run.until(() -> NotificationsJobTest.find(root, "Valora el horario actual") != null, 10);
		NotificationsJobTest.tap(root, "Tardes");
		View stars = root.findViewById(R.id.ratingBar);
		((View) stars.getParent()).findViewById(R.id.checkNSNC).performClick(); // "don't know" for the stars
		// Checking "don't know" hides the stars, which shows the star question is excluded from
		// the answer.
		assertFalse(stars.isShown());
		NotificationsJobTest.tap(root, "Enviar respuestas");
		Run.until(() -> "Encuesta enviada, gracias".equals(ShadowToast.getTextOfLatestToast()), 10);
		// After the send, the tablet's list drops the answered survey and keeps the other one.
		Run.until(() -> NotificationsJobTest.find(root, OPINION) != null && NotificationsJobTest.find(root, HORARIO) == null, 10);
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	/** A registered user earns the survey's points once; the same survey, opened twice by a double tap, is refused the second time. */
	@Test
	public void pointsAreEarnedOnceAndASecondAnswerIsRefused() throws Exception {
		MainActivity main = Run.launch(MainActivity.class);
		device("phone-2");
		// Storing the registered user's idUserDevice makes this answer count for a user, which is
		// what earns points.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("id_device", register("puntos.encuesta@example.org")).commit();
		MapsJobTest.openMenuRow(main, "Encuestas");
		ListEncuestasActivity list = Run.next(ListEncuestasActivity.class, 5);
		Run.until(() -> shows(list, HORARIO), 10);
		// Two taps on the same row start two survey screens, and openedSurvey() picks them up in
		// the order they were started.
		NotificationsJobTest.tap(list.getWindow().getDecorView(), HORARIO);
		NotificationsJobTest.tap(list.getWindow().getDecorView(), HORARIO);
		EncuestasActivity first = openedSurvey("Valora el horario actual");
		EncuestasActivity second = openedSurvey("Valora el horario actual");

		NotificationsJobTest.tap(first.getWindow().getDecorView(), "Mañanas");
		first.findViewById(R.id.btnTerminar).performClick();
		Run.until(first::isFinishing, 10);
		// The points are shown through a SharedDialog started by the first survey, carrying the
		// amount as the "Points" string extra.
		Intent points = shadowOf(first).getNextStartedActivity();
		assertEquals(SharedDialog.class.getName(), points.getComponent().getClassName());
		assertEquals("10", points.getStringExtra("Points"));

		NotificationsJobTest.tap(second.getWindow().getDecorView(), "Tardes");
		second.findViewById(R.id.btnTerminar).performClick();
		// The second copy of the same survey is answered for the same device and user; a refusal
		// leaves it open and starts no dialog.
		Run.until(() -> "Ya has respondido esta encuesta".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertFalse(second.isFinishing());
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	/** Sending with an options question left unanswered is a slip the screen stops with a toast. */
	@Test
	public void anUnansweredOptionsQuestionKeepsTheSurveyFromBeingSent() {
		MainActivity main = Run.launch(MainActivity.class);
		device("phone-3");
		MapsJobTest.openMenuRow(main, "Encuestas");
		ListEncuestasActivity list = Run.next(ListEncuestasActivity.class, 5);
		Run.until(() -> shows(list, HORARIO), 10);
		NotificationsJobTest.tap(list.getWindow().getDecorView(), HORARIO);
		EncuestasActivity survey = openedSurvey("Valora el horario actual");
		survey.findViewById(R.id.btnTerminar).performClick();
		// Asserted right after the click with no wait, so the check happens on the screen before
		// any request is made.
		assertEquals("Responde todas las preguntas", ShadowToast.getTextOfLatestToast());
		// A wait on a condition that never holds; the test goes on after it, so it gives the
		// screen time before the check that it stayed open.
		Run.until(() -> false, 2, true);
		assertFalse(survey.isFinishing());
	}

	/** On the tablet a survey opened without a connection says so (the toast sat in an unreachable branch). */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSurveyOpenedOfflineSaysThereIsNoConnection() {
		View root = Run.launch(MainActivityTablet.class).getWindow().getDecorView();
		device("tablet-2");
		NotificationsJobTest.tap(root, "Encuestas");
		Run.until(() -> NotificationsJobTest.find(root, HORARIO) != null, 10);
		// The connection is cut only after the list has loaded, so only opening the survey meets
		// the offline state.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		NotificationsJobTest.tap(root, HORARIO);
		Run.until(() -> "No hay conexión a internet".equals(ShadowToast.getTextOfLatestToast()), 5);
	}

	/** A user who answered every survey on another device is told on the tablet that there are none left. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSaysThereAreNoSurveysToAUserWhoAnsweredThemElsewhere() throws Exception {
		View root = Run.launch(MainActivityTablet.class).getWindow().getDecorView();
		String user = register("todas.encuestas@example.org");
		// Both surveys are answered straight through the save endpoint for another udid with an
		// empty answers object, so they are answered by this user but not by the tablet's device.
		for (String survey : new String[] {"1", "2"}) {
			FidelizacionJobTest.post("https://www.encuestas.example/api/surveys/saveresult/format/json",
					"idAdvertiser=7&udid=phone-4&idUserDevice=" + user + "&idPoll=" + survey + "&answers=%7B%7D");
		}
		device("tablet-3");
		// The tablet gets a new udid but the same user id, so the empty list can only come from
		// the user's record.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("id_device", user).commit();
		NotificationsJobTest.tap(root, "Encuestas");
		// txtEncuestas is the view the tablet shows when no survey is left; the wait passes once
		// it exists and is visible.
		Run.until(() -> root.findViewById(R.id.txtEncuestas) != null && root.findViewById(R.id.txtEncuestas).isShown(), 10);
	}

	/** Each test is another device to the stand-in, which remembers the surveys a device has answered. */
	private static void device(String udid) {
		// commit() writes synchronously, so the next request already reads this udid.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("udid", udid).commit();
	}

	private static EncuestasActivity openedSurvey(String lastQuestion) {
		// Takes the next survey screen started, then waits until its last question is drawn.
		EncuestasActivity survey = Run.next(EncuestasActivity.class, 5);
		Run.until(() -> NotificationsJobTest.find(survey.getWindow().getDecorView(), lastQuestion) != null, 10);
		return survey;
	}

	private static boolean shows(ListEncuestasActivity list, String title) {
		// The list must be visible as well as hold the title, so rows in a hidden list do not
		// count.
		ListView view = list.findViewById(R.id.encuestasList);
		return view.isShown() && NotificationsJobTest.find(view, title) != null;
	}

	/** A finger on the rating bar, at that fraction of its width. */
	private static void touch(View v, float fraction) {
		// Only the down event is sent, at mid-height so it falls inside the bar; the caller reads
		// the rating right after it.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fraction, v.getHeight() / 2f, 0));
	}

	/** A user registered with the stand-in (as the registration screen does); its idUserDevice. */
	private static String register(String email) throws Exception {
		// Posts the same form fields the registration screen sends and reads result.idUserDevice
		// from the JSON answer; getJSONObject and getString throw if either is missing.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/login/regdevice").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("idAdvertiser=7&email=" + email + "&password=secreto1").getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new JSONObject(body).getJSONObject("result").getString("idUserDevice");
	}
}
