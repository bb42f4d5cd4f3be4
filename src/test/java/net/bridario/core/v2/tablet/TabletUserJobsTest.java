package net.bridario.core.v2.tablet;

import static net.bridario.core.v2.ui.RegistrationJobTest.deliver;
import static net.bridario.core.v2.ui.RegistrationJobTest.edits;
import static net.bridario.core.v2.ui.RegistrationJobTest.find;
import static net.bridario.core.v2.ui.RegistrationJobTest.quietBanner;
import static net.bridario.core.v2.ui.RegistrationJobTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import net.bridario.core.Run;
import net.bridario.core.v2.ui.SplashActivity;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;

/** J6-J11 on the tablet's main menu (a large landscape screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletUserJobsTest {

	@Before
	public void today() {
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
	}

	@Test
	public void registersWithTheBirthDateAfterAMistake() throws Exception {
		MainActivityTablet main = launchWithWizard();
		main.findViewById(R.id.textRegistro).performClick();
		RegisterTabletDialogActivity choice = result(main, RegisterTabletDialogActivity.class);
		choice.findViewById(R.id.btnNormal).performClick();
		deliver(main, choice);
		Run.until(() -> main.findViewById(R.id.layDataAccess) != null, 5);

		fill(main, "fran@example.org", "otra");
		main.findViewById(R.id.btnEnviar).performClick();
		assertTrue(ShadowToast.showedToast(main.getString(R.string.no_password_match)));

		fill(main, "fran@example.org", "secreto1");
		clickText(main, "FECHA DE NACIMIENTO");
		DateDialogTabletActivity date = result(main, DateDialogTabletActivity.class);
		((DatePicker) date.findViewById(R.id.dayAlarm)).updateDate(1985, 0, 31);
		date.findViewById(R.id.btnSave).performClick();
		deliver(main, date);
		main.findViewById(R.id.btnEnviar).performClick();
		SharedTabletDialogActivity won = Run.next(SharedTabletDialogActivity.class, 10);
		Run.until(won::isFinishing, 5);
		deliver(main, won);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertTrue(prefs.getBoolean("is_user_registered", false));
		assertEquals("fran@example.org", prefs.getString("emailRegistro", ""));
	}

	// ---- helpers -----------------------------------------------------------------------------------------------

	/** The tablet app once the advertiser turned the registration wizard on: a second start. */
	static MainActivityTablet launchWithWizard() throws Exception {
		MainActivityTablet first = quietBanner(Run.launch(MainActivityTablet.class));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
		JSONObject cfg = new JSONObject(prefs.getString("fullNewJsonConfig", ""));
		cfg.getJSONObject("config").put("registerWizard", "1");
		prefs.edit().putString("fullNewJsonConfig", cfg.toString()).commit();
		first.finish();
		Robolectric.buildActivity(SplashActivity.class).setup();
		return quietBanner(Run.next(MainActivityTablet.class, 30));
	}

	static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	/** Fills the form's text fields by their hints. */
	static void fill(Activity a, String email, String confirm) {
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
