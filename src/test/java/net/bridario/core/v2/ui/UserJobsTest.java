/*
 * Drives the phone's account flows from the main menu and checks the outcome in SharedPreferences
 * and in BackendServer's records. The flows are registering, a failed and a forgotten password
 * before logging in, logging out, the profile's password change and opt-out, registering and
 * logging in through Facebook, and a login started from the cart. register() and login() chain:
 * register() fills the form through RegistrationJobTest.fill, and login() then types the same
 * fixed password. registeredElsewhere() and backendProfile() skip the screens and post straight to
 * the backend. The Fb class supplies the Facebook user that the Facebook flow receives.
 */
package net.bridario.core.v2.ui;

import static net.bridario.core.v2.ui.FidelizacionJobTest.find;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;
import static net.bridario.core.v2.ui.RegistrationJobTest.deliver;
import static net.bridario.core.v2.ui.RegistrationJobTest.edits;
import static net.bridario.core.v2.ui.RegistrationJobTest.fill;
import static net.bridario.core.v2.ui.RegistrationJobTest.launchWithWizard;
import static net.bridario.core.v2.ui.RegistrationJobTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.model.GraphUser;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.ui.RegisterSinglePush;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Facebook, login, logout and profile on the phone, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	@Test
	public void logsInAfterAWrongPasswordAndAForgottenOne() throws Exception {
		// Registration through the menu comes first, so the backend holds this e-mail with the
		// fixed password.
		MainActivity main = register(launchWithWizard(), "bea@example.org");
		tap(main, "Registrarse  / Entrar");
		Run.next(PreRegisterActivity.class, 10).findViewById(R.id.btnLoginNormal).performClick();
		LoginActivity login = Run.next(LoginActivity.class, 10);

		type(login, "bea@example.org", "mala");
		// A wrong password gives a toast and leaves the login screen open for the next attempts.
		Run.until(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()), 10);

		login.findViewById(R.id.textOlvidada).performClick();
		// The latest dialog is the forgot-password one that the click on textOlvidada has just
		// opened.
		Dialog forget = ShadowDialog.getLatestDialog();
		((EditText) forget.findViewById(R.id.editEmail)).setText("bea");
		forget.findViewById(R.id.btnOK).performClick();
		assertEquals(login.getString(R.string.intro_set_correct_email), ShadowToast.getTextOfLatestToast());
		((EditText) forget.findViewById(R.id.editEmail)).setText("bea@example.org");
		forget.findViewById(R.id.btnOK).performClick();
		Run.until(() -> login.getString(R.string.success_retrieving).equals(ShadowToast.getTextOfLatestToast()), 10);
		// The last mail the backend recorded must go to this address through its "destinatary"
		// field.
		Map<String, String> mail = BackendServer.mails().get(BackendServer.mails().size() - 1);
		assertEquals("bea@example.org", mail.get("destinatary"));

		type(login, "bea@example.org", "secreto1");
		// Only a right password leads on to the main screen, which then offers the logout row.
		MainActivity in = Run.next(MainActivity.class, 10);
		assertNotNull(find(in.getWindow().getDecorView(), in.getString(R.string.menu_logout)));
		String key = PreferenceManager.getDefaultSharedPreferences(in).getString("X-API-KEY", "");
		// The stored API key must map, on the backend, to "user:" followed by the stored
		// id_device, so after login the key belongs to this user and not to the bare device.
		assertEquals("user:" + PreferenceManager.getDefaultSharedPreferences(in).getString("id_device", ""), BackendServer.keys().get(key));
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	@Test
	public void logsOutFromTheMenu() throws Exception {
		// login() needs the user that register() has just created.
		MainActivity main = login(register(launchWithWizard(), "carla@example.org"), "carla@example.org");
		tap(main, main.getString(R.string.menu_logout));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The logout asks first, and only the positive button logs out.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The register row coming back shows that the menu was rebuilt for a logged-out user.
		Run.until(() -> find(main.getWindow().getDecorView(), "Registrarse  / Entrar") != null, 5);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// The defaults are the opposite of the expected values, true and "x", so these checks pass
		// only if the logout wrote false and an empty key, not if the keys were simply missing.
		assertFalse(prefs.getBoolean("is_user_logged", true));
		assertEquals("", prefs.getString("X-API-KEY", "x"));
	}

	@Test
	public void profileShowsTheUserChangesThePasswordAndOptsOut() throws Exception {
		MainActivity main = register(launchWithWizard(), "dani@example.org");
		// As after a reinstall: the device id the opt-out sends comes from the login alone.
		PreferenceManager.getDefaultSharedPreferences(main).edit().remove("udid").commit();
		main = login(main, "dani@example.org");
		tap(main, main.getString(R.string.my_info));
		PerfilActivity perfil = Run.next(PerfilActivity.class, 10);
		// The profile screen loads the e-mail asynchronously, so the wait ends once the user's own
		// address is shown.
		Run.until(() -> "dani@example.org".equals(((TextView) perfil.findViewById(R.id.textEmail)).getText().toString()), 10);

		// The current password is wrong: the backend refuses the first step.
		setPasswords(perfil, "mala", "nueva22");
		perfil.findViewById(R.id.btnConfirmar).performClick();
		// With a wrong current password the change stops at its first step with error_interno, and
		// nothing is stored.
		Run.until(() -> perfil.getString(R.string.error_interno).equals(ShadowToast.getTextOfLatestToast()), 10);
		// Right: the backend's hash comes back and the second step sets the new password.
		setPasswords(perfil, "secreto1", "nueva22");
		perfil.findViewById(R.id.btnConfirmar).performClick();
		Run.until(() -> perfil.getString(R.string.update_ok).equals(ShadowToast.getTextOfLatestToast()), 10);
		// The password kept in preferences follows the change.
		assertEquals("nueva22", PreferenceManager.getDefaultSharedPreferences(perfil).getString("password", ""));

		perfil.findViewById(R.id.btnOptOut).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.until(() -> perfil.getString(R.string.gracias_optout).equals(ShadowToast.getTextOfLatestToast()), 10);
		// The default true means this passes only if the opt-out explicitly wrote false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(perfil).getBoolean("is_user_registered", true));
	}

	@Test
	public void registersThenLogsInThroughFacebook() throws Exception {
		// Sets the user that the Facebook user request returns in this run.
		Request.setMeUser(new Fb("fb-4471", "Eva", "Gil", "eva@example.org"));
		MainActivity main = launchWithWizard();
		tap(main, "Registrarse  / Entrar");
		PreRegisterActivity pre = Run.next(PreRegisterActivity.class, 10);
		pre.findViewById(R.id.btnRegistroFacebook).performClick();
		// The Facebook LoginActivity's result is handed back to the pre-register screen, as it
		// would be when that screen closes.
		deliver(pre, result(pre, com.facebook.LoginActivity.class));
		// The config asks more than Facebook gives: the form opens with Facebook's name and e-mail.
		RegisterSinglePush form = Run.next(RegisterSinglePush.class, 10);
		// edits() gathers the form's text fields; the e-mail must sit in a disabled one, filled in
		// from Facebook and locked.
		assertTrue(edits(form.findViewById(R.id.layoutFields), new ArrayList<>()).stream()
				.anyMatch(e -> !e.isEnabled() && e.getText().toString().equals("eva@example.org")));
		form.findViewById(R.id.btnEnviar).performClick();
		SharedDialog won = Run.next(SharedDialog.class, 10);
		Run.until(won::isFinishing, 5);
		// The won-points dialog's result goes back to the form, which then stores the logged-in
		// state.
		deliver(form, won);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(form);
		assertTrue(prefs.getBoolean("is_user_logged", false));
		assertTrue(prefs.getBoolean("user_logged_fb", false));

		// Later, logged out, the same Facebook user logs in.
		prefs.edit().putBoolean("is_user_logged", false).commit();
		// The pre-register screen is built directly here instead of being reached through the
		// menu.
		PreRegisterActivity again = org.robolectric.Robolectric.buildActivity(PreRegisterActivity.class).setup().get();
		again.findViewById(R.id.btnLoginFacebook).performClick();
		deliver(again, result(again, com.facebook.LoginActivity.class));
		Run.next(MainActivity.class, 10);
		assertTrue(prefs.getBoolean("is_user_logged", false));
		// The login leaves the Facebook user's e-mail as the registration e-mail.
		assertEquals("eva@example.org", prefs.getString("emailRegistro", ""));
	}

	@Test
	public void aLoginStartedFromTheCartGoesBackToTheShop() throws Exception {
		MainActivity main = launchWithWizard();
		// The backend already knows this user, so the login below works without registering on
		// this device.
		registeredElsewhere(main, "luis@example.org");
		tap(main, main.getString(R.string.shop));
		PrincipalActivityShop shop = Run.next(PrincipalActivityShop.class, 10);
		shop.findViewById(R.id.shop_home_bar_chart).performClick();
		// For a buyer who is not logged in, the cart shows layoutUpdate, and tapping it leads to
		// the register and login screens.
		Run.until(() -> shop.findViewById(R.id.layoutUpdate) != null && shop.findViewById(R.id.layoutUpdate).getVisibility() == View.VISIBLE, 10);
		shop.findViewById(R.id.layoutUpdate).performClick();
		Run.next(PreRegisterActivity.class, 10).findViewById(R.id.btnLoginNormal).performClick();
		type(Run.next(LoginActivity.class, 10), "luis@example.org", "secreto1");
		// After the login the shop is reopened with "Vengo" set to "Login", which marks where the
		// user came back from.
		assertEquals("Login", Run.next(PrincipalActivityShop.class, 10).getIntent().getStringExtra("Vengo"));
	}

	// ---- helpers -----------------------------------------------------------------------------------------------

	/** A user who registered on another device: the backend knows the e-mail and password. */
	public static void registeredElsewhere(Activity app, String email) throws Exception {
		// The advertiser id is whatever the app stored under "id"; it is empty if the config has
		// not been stored yet.
		String adv = PreferenceManager.getDefaultSharedPreferences(app).getString("id", "");
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.backend.example/login/regdevice").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("idAdvertiser=" + adv + "&email=" + URLEncoder.encode(email, "UTF-8") + "&password=secreto1&name=Luis")
				.getBytes(StandardCharsets.UTF_8));
		// Only the response code is checked; the body is not read.
		assertEquals(200, c.getResponseCode());
	}

	/** What the backend answers a login of this user: the stored profile. */
	public static JSONObject backendProfile(Activity app, String email, String password) throws Exception {
		String adv = PreferenceManager.getDefaultSharedPreferences(app).getString("id", "");
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.backend.example/login/logindevice/format/json").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("idAdvertiser=" + adv + "&email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password)
				.getBytes(StandardCharsets.UTF_8));
		// The whole response body is parsed as one JSON object, which throws if it is not JSON.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers through the menu's register row and the form, and comes back to the main screen. */
	static MainActivity register(MainActivity main, String email) {
		tap(main, "Registrarse  / Entrar");
		Run.next(PreRegisterActivity.class, 10).findViewById(R.id.btnRegistroNormal).performClick();
		RegisterSinglePush form = Run.next(RegisterSinglePush.class, 10);
		fill(form, email);
		form.findViewById(R.id.btnEnviar).performClick();
		SharedDialog won = Run.next(SharedDialog.class, 10);
		Run.until(won::isFinishing, 5);
		deliver(form, won);
		// After the points dialog, one more dialog with btnOK stands between the form and the main
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		return Run.next(MainActivity.class, 10);
	}

	/** Logs in through the menu's register row and the login screen, with the password register() gave. */
	static MainActivity login(MainActivity main, String email) {
		tap(main, "Registrarse  / Entrar");
		Run.next(PreRegisterActivity.class, 10).findViewById(R.id.btnLoginNormal).performClick();
		type(Run.next(LoginActivity.class, 10), email, "secreto1");
		return Run.next(MainActivity.class, 10);
	}

	/**
	 * Fills both fields and clicks but does not wait; callers wait for the toast or for the next
	 * screen.
	 */
	static void type(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.editTextNombreUsuario)).setText(email);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	static void setPasswords(PerfilActivity perfil, String current, String fresh) {
		((EditText) perfil.findViewById(R.id.editActualPassword)).setText(current);
		// The current-password field already holds its value, and every other field in
		// layoutPassword gets the new one, so the new password and its repeat match.
		for (EditText e : edits(perfil.findViewById(R.id.layoutPassword), new ArrayList<>())) {
			if (e.getId() != R.id.editActualPassword) e.setText(fresh);
		}
	}

	/** The Facebook user the sign-in stand-in hands back. */
	public static final class Fb implements GraphUser {
		/**
		 * All four values are fixed at construction; verified alone can be changed, so a test can
		 * offer an unverified user.
		 */
		private final String id, first, last, email;
		public boolean verified = true;

		public Fb(String id, String first, String last, String email) {
			this.id = id;
			this.first = first;
			this.last = last;
			this.email = email;
		}

		public String getId() { return id; }

		public String getFirstName() { return first; }

		public String getLastName() { return last; }

		/**
		 * Only these three names have values; any other property comes back null.
		 */
		public Object getProperty(String name) {
			switch (name) {
				case "email": return email;
				// The flag is returned as the string "true" or "false", not as a Boolean.
				case "verified": return String.valueOf(verified);
				case "gender": return "female";
				default: return null;
			}
		}
	}
}
