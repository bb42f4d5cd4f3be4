/*
 * Robolectric tests drive the tablet build on a large landscape screen through its user flows:
 * registering, logging in and out, the profile screen and Facebook sign-in, from the main menu and
 * from the shop. Every test starts from launchWithWizard, then works the menu entries, the
 * way-choice dialog and the forms. Afterwards it checks toasts, the text of the login entry, the
 * default SharedPreferences and the backend's records. The helpers build on one another: register
 * and login rely on open, fill and type; facebook takes the choice dialog down its other branch;
 * all of them share the password secreto1.
 */
package net.bridario.core.v2.tablet;

import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;
import static net.bridario.core.v2.ui.RegistrationJobTest.deliver;
import static net.bridario.core.v2.ui.RegistrationJobTest.edits;
import static net.bridario.core.v2.ui.RegistrationJobTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;
import net.bridario.core.v2.ui.RegistrationJobTest;
import net.bridario.core.v2.ui.SplashActivity;
import net.bridario.core.v2.ui.UserJobsTest;
import net.bridario.tienda5334id2420.R;

import com.facebook.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Pre-registration, registration, Facebook, login, logout and profile on the tablet's main menu (a large landscape screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletUserJobsTest {

	/**
	 * The first send has a confirmation that differs from the password, so the form must refuse it
	 * with a toast. The second fill matches, adds a birth date through the date dialog and
	 * completes the registration.
	 */
	@Test
	public void registersWithTheBirthDateAfterAMistake() throws Exception {
		MainActivityTablet main = launchWithWizard();
		main.findViewById(R.id.textRegistro).performClick();
		RegisterTabletDialogActivity choice = result(main, RegisterTabletDialogActivity.class);
		choice.findViewById(R.id.btnNormal).performClick();
		deliver(main, choice);
		// The access layout exists only after the choice result has been delivered, so the wait
		// must come before any field is filled.
		Run.until(() -> main.findViewById(R.id.layDataAccess) != null, 5);

		fill(main, "fran@example.org", "otra");
		main.findViewById(R.id.btnEnviar).performClick();
		assertTrue(ShadowToast.showedToast(main.getString(R.string.no_password_match)));

		fill(main, "fran@example.org", "secreto1");
		tap(main, "FECHA DE NACIMIENTO");
		// DatePicker months count from zero, so the next line's year 1985, month 0, day 31 is the
		// date the backend must later report as 31/01/1985.
		DateDialogTabletActivity date = result(main, DateDialogTabletActivity.class);
		((DatePicker) date.findViewById(R.id.dayAlarm)).updateDate(1985, 0, 31);
		date.findViewById(R.id.btnSave).performClick();
		deliver(main, date);
		main.findViewById(R.id.btnEnviar).performClick();
		// A successful send opens the shared dialog activity. The test waits for it to finish and
		// delivers its result to the main screen before reading preferences.
		SharedTabletDialogActivity won = Run.next(SharedTabletDialogActivity.class, 10);
		Run.until(won::isFinishing, 5);
		deliver(main, won);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertTrue(prefs.getBoolean("is_user_registered", false));
		assertEquals("fran@example.org", prefs.getString("emailRegistro", ""));
		// The birth date is read from the backend profile, not from the device, so this proves the
		// picked date reached the server in day/month/year form.
		assertEquals("31/01/1985", UserJobsTest.backendProfile(main, "fran@example.org", "secreto1").getString("birthdate"));
	}

	/**
	 * A wrong password must give the error toast. The forgotten-password dialog must then mail the
	 * account. Only the right password turns the login entry into the logout entry, and the same
	 * entry then logs out after confirmation.
	 */
	@Test
	public void logsInAfterAWrongPasswordAndAForgottenOneThenLogsOut() throws Exception {
		MainActivityTablet main = register(launchWithWizard(), "gema@example.org");
		open(main, R.id.textLogin);
		type(main, "gema@example.org", "mala");
		Run.until(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()), 10);

		main.findViewById(R.id.textOlvidada).performClick();
		android.app.Dialog forget = ShadowDialog.getLatestDialog();
		((EditText) forget.findViewById(R.id.editEmail)).setText("gema@example.org");
		forget.findViewById(R.id.btnOK).performClick();
		Run.until(() -> main.getString(R.string.success_retrieving).equals(ShadowToast.getTextOfLatestToast()), 10);
		// The latest mail the backend recorded must be addressed to the account whose password was
		// requested.
		assertEquals("gema@example.org", BackendServer.mails().get(BackendServer.mails().size() - 1).get("destinatary"));

		type(main, "gema@example.org", "secreto1");
		TextView login = main.findViewById(R.id.textLogin);
		Run.until(() -> main.getString(R.string.MENU_LOGOUT).equals(login.getText().toString()), 10);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// The API key stored on the device must map on the backend to "user:" plus the stored
		// device id, which marks it as a logged-in user's key.
		assertEquals("user:" + prefs.getString("id_device", ""), BackendServer.keys().get(prefs.getString("X-API-KEY", "")));

		// The same menu entry now logs out, after asking.
		login.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the logout dialog must turn the entry back into the login text and store the
		// logged flag as false.
		Run.until(() -> main.getString(R.string.info_inicio_sesion).equals(login.getText().toString()), 5);
		assertFalse(prefs.getBoolean("is_user_logged", true));
	}

	/**
	 * The profile opens after login and shows the account's e-mail. A wrong current password gets
	 * the internal-error toast and the right one gets the update toast. The confirmed opt-out must
	 * leave the registered flag false.
	 */
	@Test
	public void profileShowsTheUserChangesThePasswordAndOptsOut() throws Exception {
		MainActivityTablet main = register(launchWithWizard(), "hugo@example.org");
		// As after a reinstall: the device id the opt-out sends comes from the login alone.
		PreferenceManager.getDefaultSharedPreferences(main).edit().remove("udid").commit();
		login(main, "hugo@example.org");
		tap(main, main.getString(R.string.my_info));
		Run.until(() -> main.findViewById(R.id.textEmail) != null
				&& "hugo@example.org".equals(((TextView) main.findViewById(R.id.textEmail)).getText().toString()), 10);

		// The first change is refused by the backend because "mala" is not the current password;
		// the retry uses the registered one.
		setPasswords(main, "mala", "nueva33");
		main.findViewById(R.id.btnConfirmar).performClick();
		Run.until(() -> main.getString(R.string.error_interno).equals(ShadowToast.getTextOfLatestToast()), 10);
		setPasswords(main, "secreto1", "nueva33");
		main.findViewById(R.id.btnConfirmar).performClick();
		Run.until(() -> main.getString(R.string.update_ok).equals(ShadowToast.getTextOfLatestToast()), 10);

		main.findViewById(R.id.btnOptOut).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.until(() -> main.getString(R.string.gracias_optout).equals(ShadowToast.getTextOfLatestToast()), 10);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("is_user_registered", true));
	}

	/**
	 * While the profile fragment fills the side frame, logging out must take it away. The idle
	 * wait gives the fragment change time to run before the frame is checked.
	 */
	@Test
	public void loggingOutTakesTheProfileOffTheScreen() throws Exception {
		MainActivityTablet main = login(register(launchWithWizard(), "iria@example.org"), "iria@example.org");
		tap(main, main.getString(R.string.my_info));
		Run.until(() -> shown(main) instanceof PerfilTabletFragment, 10);
		main.findViewById(R.id.textLogin).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.until(() -> false, 1, true);
		assertFalse(shown(main) instanceof PerfilTabletFragment);
	}

	/**
	 * An unverified account must stop at the verification toast. Once verified, the form opens
	 * with the account's e-mail locked and registration sets both logged flags. After a logout,
	 * the same account logs in again through the login entry's Facebook branch.
	 */
	@Test
	public void registersThroughFacebookOnceItsAccountIsVerifiedThenLogsIn() throws Exception {
		UserJobsTest.Fb user = new UserJobsTest.Fb("fb-5503", "Juan", "Sanz", "juan@example.org");
		user.verified = false;
		Request.setMeUser(user);
		MainActivityTablet main = launchWithWizard();
		facebook(main, R.id.textRegistro);
		Run.until(() -> main.getString(R.string.facebook_verified).equals(ShadowToast.getTextOfLatestToast()), 5);

		user.verified = true;
		facebook(main, R.id.textRegistro);
		Run.until(() -> main.findViewById(R.id.layDataAccess) != null, 10);
		// Among the fields under the access layout there must be a disabled one holding the
		// account's e-mail, so the user cannot change it.
		assertTrue(edits(main.findViewById(R.id.layDataAccess), new ArrayList<>()).stream()
				.anyMatch(e -> !e.isEnabled() && e.getText().toString().equals("juan@example.org")));
		main.findViewById(R.id.btnEnviar).performClick();
		SharedTabletDialogActivity won = Run.next(SharedTabletDialogActivity.class, 10);
		Run.until(won::isFinishing, 5);
		deliver(main, won);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertTrue(prefs.getBoolean("is_user_logged", false));
		assertTrue(prefs.getBoolean("user_logged_fb", false));
		// Back on the menu, it offers the logged-in user's entries.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		assertEquals(main.getString(R.string.MENU_LOGOUT), ((TextView) main.findViewById(R.id.textLogin)).getText().toString());
		assertTrue(Run.row(main, main.getString(R.string.my_info)).isShown());

		main.findViewById(R.id.textLogin).performClick(); // logs out
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.until(() -> main.getString(R.string.info_inicio_sesion).equals(((TextView) main.findViewById(R.id.textLogin)).getText().toString()), 5);
		facebook(main, R.id.textLogin);
		// String.valueOf turns a key the backend has not mapped yet into "null", so the wait keeps
		// polling instead of failing on a null.
		Run.until(() -> String.valueOf(BackendServer.keys().get(prefs.getString("X-API-KEY", ""))).startsWith("user:"), 10);
		assertEquals("user:" + prefs.getString("id_device", ""), BackendServer.keys().get(prefs.getString("X-API-KEY", "")));
	}

	/**
	 * Starting from the shop screen, the Facebook account registers through the shop's form. Its
	 * login state is then cleared by hand in preferences, and it logs in again through the shop's
	 * login entry.
	 */
	@Test
	public void shopRegistersThenLogsInThroughFacebook() throws Exception {
		Request.setMeUser(new UserJobsTest.Fb("fb-9120", "Ines", "Mora", "ines@example.org"));
		MainActivityTablet main = launchWithWizard();
		tap(main, main.getString(R.string.shop));
		ShopTabletActivity shop = Run.next(ShopTabletActivity.class, 10);
		facebook(shop, R.id.textRegistro);
		// The config asks more than Facebook gives: the shop's own form opens with Facebook's e-mail, locked.
		Run.until(() -> shop.findViewById(R.id.btnEnviar) != null, 10);
		assertTrue(edits(shop.findViewById(R.id.layDataAccess), new ArrayList<>()).stream()
				.anyMatch(e -> !e.isEnabled() && e.getText().toString().equals("ines@example.org")));
		shop.findViewById(R.id.btnEnviar).performClick();
		SharedTabletDialogActivity won = Run.next(SharedTabletDialogActivity.class, 10);
		Run.until(won::isFinishing, 5);
		deliver(shop, won);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(shop);
		assertTrue(prefs.getBoolean("is_user_registered", false));
		assertTrue(prefs.getBoolean("user_logged_fb", false));

		// Logged out, the same Facebook user logs in from the shop's menu with the id registered as password.
		prefs.edit().putBoolean("is_user_logged", false).putString("X-API-KEY", "").commit();
		facebook(shop, R.id.textLogin);
		// The API key was emptied just above, so a non-empty key is the sign that the Facebook
		// login has stored a new one.
		Run.until(() -> !prefs.getString("X-API-KEY", "").isEmpty(), 10);
		assertEquals("user:" + prefs.getString("id_device", ""), BackendServer.keys().get(prefs.getString("X-API-KEY", "")));
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	/**
	 * The account is set up by a shared helper before the shop opens. The shop's login then
	 * refuses a wrong password, accepts the right one and logs out through the same entry.
	 */
	@Test
	public void shopLogsInAfterAWrongPasswordThenLogsOut() throws Exception {
		MainActivityTablet main = launchWithWizard();
		UserJobsTest.registeredElsewhere(main, "marta@example.org");
		tap(main, main.getString(R.string.shop));
		ShopTabletActivity shop = Run.next(ShopTabletActivity.class, 10);
		open(shop, R.id.textLogin);
		type(shop, "marta@example.org", "mala");
		Run.until(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()), 10);
		type(shop, "marta@example.org", "secreto1");
		TextView login = shop.findViewById(R.id.textLogin);
		Run.until(() -> shop.getString(R.string.MENU_LOGOUT).equals(login.getText().toString()), 10);

		login.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.until(() -> shop.getString(R.string.info_inicio_sesion).equals(login.getText().toString()), 5);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(shop).getBoolean("is_user_logged", true));
	}

	// ---- helpers -----------------------------------------------------------------------------------------------

	/** The fragment the landscape screen shows beside its menu. */
	static Fragment shown(MainActivityTablet main) {
		// Null when nothing has been placed in the landscape frame yet; callers test it with
		// instanceof, which is false for null.
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container_landscape);
	}

	/** The tablet app once the advertiser turned the registration wizard on: a second start. */
	static MainActivityTablet launchWithWizard() throws Exception {
		// The first launch stores the config JSON in preferences. The wizard flag is switched on
		// inside its config object, and the app starts again from the splash screen so that this
		// edited config is the one in place.
		MainActivityTablet first = Run.launch(MainActivityTablet.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
		JSONObject cfg = new JSONObject(prefs.getString("fullNewJsonConfig", ""));
		cfg.getJSONObject("config").put("registerWizard", "1");
		prefs.edit().putString("fullNewJsonConfig", cfg.toString()).commit();
		first.finish();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Run.next waits, up to 30, for the main activity that the splash screen starts.
		return Run.next(MainActivityTablet.class, 30);
	}

	/** Registers through the menu's register entry and the form (no birth date), back on the main screen. */
	static MainActivityTablet register(MainActivityTablet main, String email) {
		// fill always writes secreto1 into the password field, and this call passes it as the
		// confirmation too, so the new account can later be opened by login with the same
		// password.
		open(main, R.id.textRegistro);
		fill(main, email, "secreto1");
		main.findViewById(R.id.btnEnviar).performClick();
		SharedTabletDialogActivity won = Run.next(SharedTabletDialogActivity.class, 10);
		Run.until(won::isFinishing, 5);
		deliver(main, won);
		// Once the success activity's result is delivered, a dialog with an OK button is left on
		// screen. It is dismissed so the caller gets back to the menu.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		Run.until(() -> false, 1, true);
		return main;
	}

	/**
	 * Logs in with the password register uses. It returns only after the login entry reads as the
	 * logout entry, which is the visible sign that login finished.
	 */
	static MainActivityTablet login(MainActivityTablet main, String email) {
		open(main, R.id.textLogin);
		type(main, email, "secreto1");
		TextView login = main.findViewById(R.id.textLogin);
		Run.until(() -> main.getString(R.string.MENU_LOGOUT).equals(login.getText().toString()), 10);
		return main;
	}

	/** A menu entry that asks for the way (RegisterTabletDialogActivity), answered "normal". */
	static void open(Activity main, int entry) {
		// The clicked entry opens the way-choice activity. Choosing normal and delivering its
		// answer puts the plain form in place, and the idle wait lets it appear.
		main.findViewById(entry).performClick();
		RegisterTabletDialogActivity choice = result(main, RegisterTabletDialogActivity.class);
		choice.findViewById(R.id.btnNormal).performClick();
		deliver(main, choice);
		Run.until(() -> false, 1, true);
	}

	/** A menu entry that asks for the way, answered "facebook", and the sign-in stand-in's screen. */
	static void facebook(Activity screen, int entry) {
		screen.findViewById(entry).performClick();
		RegisterTabletDialogActivity choice = result(screen, RegisterTabletDialogActivity.class);
		// The Facebook branch passes through the SDK's login activity as well, and that result is
		// delivered too before the idle wait.
		choice.findViewById(R.id.btnFacebook).performClick();
		deliver(screen, choice);
		deliver(screen, result(screen, com.facebook.LoginActivity.class));
		Run.until(() -> false, 1, true);
	}

	/**
	 * Fills and submits the login form. The outcome shows later, as a toast or in the entry's
	 * text, so callers wait on one of those.
	 */
	static void type(Activity a, String email, String password) {
		((EditText) a.findViewById(R.id.editTextNombreUsuario)).setText(email);
		((EditText) a.findViewById(R.id.editTextPassword)).setText(password);
		a.findViewById(R.id.btnLogin).performClick();
	}

	/**
	 * The current password goes into its own field. Every other text field under the password
	 * layout gets the new one, so the new and repeated fields always match.
	 */
	static void setPasswords(Activity a, String current, String fresh) {
		((EditText) a.findViewById(R.id.editActualPassword)).setText(current);
		for (EditText e : edits(a.findViewById(R.id.layoutPassword), new ArrayList<>())) {
			if (e.getId() != R.id.editActualPassword) e.setText(fresh);
		}
	}

	/** Fills the form's text fields by their hints. */
	static void fill(Activity a, String email, String confirm) {
		// Fields are matched by hint; the password hints come from string resources.
		// String.valueOf turns a missing hint into "null", which matches nothing, and unmatched
		// fields stay as they are. Only the confirmation varies, which is how the first test gets
		// a mismatch.
		for (EditText e : edits(a.findViewById(R.id.rootNode), new ArrayList<>())) {
			String hint = String.valueOf(e.getHint());
			if (hint.equals("Nombre")) e.setText("Fran");
			else if (hint.equals("Email")) e.setText(email);
			else if (hint.equals("Teléfono")) e.setText("600333444");
			else if (hint.equals("Edad")) e.setText("41");
			else if (hint.equals(a.getString(R.string.password))) e.setText("secreto1");
			else if (hint.equals(a.getString(R.string.confirm_password))) e.setText(confirm);
		}
	}
}
