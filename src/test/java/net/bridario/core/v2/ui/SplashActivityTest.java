package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void host() {
		Run.host();
	}

	@Test
	public void phoneFirstRunAppliesTheAssetThenTheBackendsConfigAndKey() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The first screen wears the asset config's main colour.
		assertEquals(Color.parseColor("#1E6FB8"),
				((ColorDrawable) splash.findViewById(R.id.rootNode).getBackground()).getColor());

		MainActivity main = Run.next(MainActivity.class, 30);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// The stand-in's newer config (version 2) replaced the asset's, and the key it gave is stored.
		assertEquals("2", prefs.getString("version", ""));
		assertEquals("Tienda Bridario Centro", Util.getCfg(main).title);
		String key = prefs.getString("X-API-KEY", "");
		assertTrue(BackendServer.keys().containsKey(key));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletStartShowsTheConfigsMenu() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivityTablet main = Run.next(MainActivityTablet.class, 30);
		String menu = texts(main.findViewById(R.id.layoutCategoriasLandscape));
		assertTrue(menu, menu.contains("Noticias") && menu.contains("Zona privada") && menu.contains("Más"));
	}

	private static String texts(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
