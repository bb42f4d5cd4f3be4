/*
 * Checks the phone's main menu in each of its layouts, and the PIN prompt of a protected category.
 * layout() picks a layout by rewriting the projectType in the stored config and building a new
 * MainActivity. Rows are tapped, and opened() reads the last activity the app asked to start. Each
 * opened() call empties the record of started activities, so it has to follow the tap being
 * checked. layout() also calls it once, so that starts caused by the config update are not
 * counted. Because the changed config stays stored, the first test puts layout 1 back when it
 * ends.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.ui.WebActivity;
import net.bridario.core.v2.games.CardGameLevelDialog;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The phone's main menu in its ten layouts, and the PIN of a protected category. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobTest {

	@Test
	public void eachLayoutShowsTheMenuAndOpensACategory() throws Exception {
		// The launched activity is the context whose preferences layout() rewrites; each layout
		// then gets its own freshly built MainActivity.
		MainActivity main = Run.launch(MainActivity.class);
		// layout -> the rows tapped (a folder first where the layout drills into it) and the screen the last opens
		Object[][] taps = {
				{1, new String[] {"Noticias"}, NotificationsListActivity.class},
				{2, new String[] {"Eventos"}, CalendarioActivity.class},
				{3, new String[] {"Galería"}, NotificationsGalleryListActivity.class},
				{4, new String[] {"Más", "Web"}, WebActivity.class},
				{5, new String[] {"Encuestas"}, ListEncuestasActivity.class},
				{6, new String[] {"Tiendas"}, MapsActivity.class},
				{7, new String[] {"Puntos"}, FidelizacionActivity.class},
				{8, new String[] {"Más", "Blog"}, RSSActivity.class},
				{9, new String[] {"Calidad"}, CalidadActivity.class},
				{10, new String[] {"Juego"}, CardGameLevelDialog.class}};
		// layout() leaves its projectType in the stored config, so the finally block puts layout 1
		// back even when an assertion fails partway.
		try {
			for (Object[] t : taps) {
				MainActivity m = layout(main, (Integer) t[0]);
				// texts() wraps every label in bars, so "|noticias|" matches a whole label rather
				// than part of a longer one; lowercasing makes the check ignore case.
				String menu = texts(m.getWindow().getDecorView()).toLowerCase();
				assertTrue(t[0] + ": " + menu, menu.contains("|noticias|") && menu.contains("|zona privada|")
						&& menu.contains("|contacto|") && menu.contains("|tienda|"));
				String[] rows = (String[]) t[1];
				for (String r : rows) Run.row(m, r).performClick();
				// opened() keeps only the last start, so when a folder row is tapped first, the
				// screen opened by the final row is the one compared.
				assertEquals("layout " + t[0], ((Class<?>) t[2]).getName(), opened().getComponent().getClassName());
			}
			// Created again (back from the shop, a re-create), the grid layout shows one Games tile, not two.
			layout(main, 4);
			// Another MainActivity is built while layout 4 is still stored. Matching first and
			// last indexes mean "|Juegos|" occurs at most once in its labels.
			String grid = texts(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView());
			assertEquals(grid, grid.indexOf("|Juegos|"), grid.lastIndexOf("|Juegos|"));
		} finally {
			layout(main, 1);
		}
	}

	@Test
	public void aProtectedCategoryOpensOnItsPinOnly() {
		MainActivity main = Run.launch(MainActivity.class);
		Run.row(main, "Zona privada").performClick();
		// The PIN prompt is taken as the most recent dialog, shown by the tap on the protected
		// row.
		Dialog pin = ShadowDialog.getLatestDialog();
		((EditText) pin.findViewById(R.id.txtPassword)).setText("4321");
		pin.findViewById(R.id.btnOK).performClick();
		// A wrong PIN must start nothing, keep the prompt open and show the pin_failed toast.
		assertNull(opened());
		assertTrue(pin.isShowing());
		assertEquals(main.getString(R.string.pin_failed), ShadowToast.getTextOfLatestToast());

		((EditText) pin.findViewById(R.id.txtPassword)).setText("1234");
		pin.findViewById(R.id.btnOK).performClick();
		// With the right PIN, the category's list is started and gets the category's name in its
		// "Categoria" extra.
		Intent list = opened();
		assertEquals(NotificationsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("Zona privada", list.getStringExtra("Categoria"));
	}

	/** The app's main screen in another layout: the stored config with another projectType, as a config update stores it. */
	private static MainActivity layout(Activity context, int projectType) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		JSONObject cfg = new JSONObject(prefs.getString("fullNewJsonConfig", ""));
		// projectType is stored as a string, so the number is converted with String.valueOf before
		// it is put back.
		cfg.getJSONObject("config").put("projectType", String.valueOf(projectType));
		Util.readNewJson(context, cfg.toString());
		Util.getCfgUpdate(context);
		// This empties the started-activity record, so the caller's next opened() sees only starts
		// caused by its own taps.
		opened();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The last activity the app asked to start since the previous call, or null. */
	private static Intent opened() {
		Intent last = null;
		// Pops every recorded start and keeps the last; with none recorded it returns null.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
		return last;
	}

	private static String texts(View v) {
		// Each view adds a leading bar and each TextView adds its text and a closing bar. For
		// example, a group holding labels A and B gives "||A||B|", so every label sits between
		// bars.
		StringBuilder sb = new StringBuilder("|");
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
