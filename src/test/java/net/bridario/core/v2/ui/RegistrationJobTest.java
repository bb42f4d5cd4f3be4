/*
 * Robolectric test of phone registration, plus static helpers used by other tests.
 * launchWithWizard turns the registration wizard on in the stored config and restarts from the
 * splash screen. The test then goes through PreRegisterActivity to RegisterSinglePush, fills
 * fields by hint, checks a mismatched confirmation, picks a birth date and sends. Robolectric only
 * records activities started for a result, so result builds the requested one from the recorded
 * intent and deliver returns its result to the form. A fresh form with the same e-mail ends the
 * test.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.ui.RegisterSinglePush;
import net.bridario.core.v1.commons.ui.SetBirthSettingsDialog;
import net.bridario.core.v1.commons.ui.WebActivity;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Pre-registration and registration on the phone, from the main menu's register row. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

	@Test
	public void registersWithEveryFieldTypeAndTheBirthDateThenADuplicateIsRefused() throws Exception {
		MainActivity main = launchWithWizard();
		FidelizacionJobTest.tap(main, "Registrarse  / Entrar");
		PreRegisterActivity pre = Run.next(PreRegisterActivity.class, 10);
		pre.findViewById(R.id.btnRegistroNormal).performClick();
		RegisterSinglePush form = Run.next(RegisterSinglePush.class, 10);
		// The privacy page opens from the form.
		form.findViewById(R.id.txtAviso).performClick();
		WebActivity privacy = Run.next(WebActivity.class, 5);
		// The WebActivity extra carries the page title, which must be the legal-notice string.
		assertEquals(form.getString(R.string.avisoLegal), privacy.getIntent().getStringExtra("com.bridario.puublix2.extra.web_activity_titulo"));

		// A harmless mistake: the confirmation differs from the password.
		fill(form, "ana@example.org");
		// fill sets both password fields to "secreto1", so setting the confirmation to "otra"
		// makes them differ.
		edits(form.findViewById(R.id.layoutFields), new ArrayList<>()).stream()
				.filter(e -> form.getString(R.string.confirm_password).equals(String.valueOf(e.getHint())))
				.findFirst().get().setText("otra");
		form.findViewById(R.id.btnEnviar).performClick();
		// showedToast matches any toast shown so far, not only the latest.
		assertTrue(ShadowToast.showedToast(form.getString(R.string.no_password_match)));

		// The birth date from its dialog, then the form goes.
		fill(form, "ana@example.org");
		FidelizacionJobTest.tap(form, form.getString(R.string.fecha_de_nacimiento));
		// The tap started the date dialog for a result; result checks its target and builds it.
		SetBirthSettingsDialog date = result(form, SetBirthSettingsDialog.class);
		((DatePicker) date.findViewById(R.id.dayAlarm)).updateDate(1990, 4, 12);
		date.findViewById(R.id.btnSave).performClick();
		// deliver pops the intent that result only peeked at and hands the dialog's result back to
		// the form.
		deliver(form, date);
		// Once a date is set, the field no longer shows its placeholder label.
		assertTrue(FidelizacionJobTest.find(form.getWindow().getDecorView(), form.getString(R.string.fecha_de_nacimiento)) == null);
		form.findViewById(R.id.btnEnviar).performClick();
		SharedDialog won = Run.next(SharedDialog.class, 10);
		assertEquals("¡Has conseguido 50 puntos por compartir!", ((TextView) won.findViewById(R.id.textPoints)).getText().toString());
		// The points dialog closes itself, and its result is then delivered to the form like the
		// date's.
		Run.until(won::isFinishing, 5);
		deliver(form, won);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(form);
		assertTrue(prefs.getBoolean("is_user_registered", false));
		assertEquals("ana@example.org", prefs.getString("emailRegistro", ""));
		// The profile is fetched with the e-mail and the password "secreto1" that fill set.
		assertEquals("12/05/1990", UserJobsTest.backendProfile(form, "ana@example.org", "secreto1").getString("birthdate"));

		// The same e-mail again: the backend answers 401, the form says the user exists.
		RegisterSinglePush again = Robolectric.buildActivity(RegisterSinglePush.class).setup().get();
		fill(again, "ana@example.org");
		again.findViewById(R.id.btnEnviar).performClick();
		Run.until(() -> again.getString(R.string.user_exist).equals(ShadowToast.getTextOfLatestToast()), 10);
	}

	// ---- helpers -----------------------------------------------------------------------------------------------

	/** The app as its user has it once the advertiser turned the registration wizard on: a second start. */
	public static MainActivity launchWithWizard() throws Exception {
		MainActivity first = Run.launch(MainActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
		JSONObject cfg = new JSONObject(prefs.getString("fullNewJsonConfig", ""));
		// registerWizard is stored as the string "1", as the config keeps it.
		cfg.getJSONObject("config").put("registerWizard", "1");
		prefs.edit().putString("fullNewJsonConfig", cfg.toString()).commit();
		first.finish();
		Robolectric.buildActivity(SplashActivity.class).setup();
		return Run.next(MainActivity.class, 30);
	}

	/** The activity the screen started for a result, created and shown. */
	public static <T extends Activity> T result(Activity from, Class<T> type) {
		// Peeking leaves the intent queued, so deliver can still take it later.
		Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), i.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views can be
		// clicked.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Hands the finished dialog's result back to the screen that started it, as Android does. */
	public static void deliver(Activity from, Activity dialog) {
		ShadowActivity d = shadowOf(dialog);
		// The result code and data are those the dialog set before finishing.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, d.getResultCode(), d.getResultIntent());
	}

	/**
	 * Depth-first collection into out, which is returned so calls can be chained; a view that is
	 * neither an EditText nor a ViewGroup adds nothing.
	 */
	public static List<EditText> edits(View v, List<EditText> out) {
		if (v instanceof EditText) out.add((EditText) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/** Fills the config's text fields by their hints: name, e-mail, password twice, phone, age. */
	public static void fill(Activity form, String email) {
		// The fields come from the config, so they are told apart only by their hints.
		for (EditText e : edits(form.findViewById(R.id.layoutFields), new ArrayList<>())) {
			String hint = String.valueOf(e.getHint());
			if (hint.equals("Nombre")) e.setText("Ana");
			else if (hint.equals("Email")) e.setText(email);
			else if (hint.equals("Teléfono")) e.setText("600111222");
			else if (hint.equals("Edad")) e.setText("30");
			else if (hint.equals(form.getString(R.string.password)) || hint.equals(form.getString(R.string.confirm_password))) e.setText("secreto1");
			else e.setText("x");
		}
	}
}
