package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The first start applies the asset's config, then the backend's and its key, logs the install and the opening, starts the sync, and asks for registration when the config does. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void firstRunLogsTheInstallAndStartsTheSync() {
		Run.host();
		int before = BackendServer.analytics().size();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The first screen wears the asset config's main colour.
		assertEquals(Color.parseColor("#1E6FB8"), ((ColorDrawable) splash.findViewById(R.id.rootNode).getBackground()).getColor());
		MainActivity main = Run.next(MainActivity.class, 30);
		// The stand-in's newer config (version 2) replaced the asset's, and the key it gave is stored.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals("Tienda Bridario Centro", Util.getCfg(main).title);
		assertTrue(BackendServer.keys().containsKey(prefs.getString("X-API-KEY", "")));
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (sync != null && !sync.getComponent().getClassName().equals(ContentSyncService.class.getName())) {
			sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertTrue(sync.getBooleanExtra("intent.extra.activity_request", false));
		Run.until(() -> {
			List<Map<String, String>> a = BackendServer.analytics();
			List<Map<String, String>> run = a.subList(before, a.size());
			return run.stream().anyMatch(e -> "firstInstall".equals(e.get("action")) && "3".equals(e.get("idApplication")))
					&& run.stream().anyMatch(e -> "openApp".equals(e.get("action"))) && prefs.getBoolean("is_first_install_analytics", false);
		}, 10);
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	@Test
	public void firstRunAsksForRegistrationOnlyWhenTheConfigHasAForm() throws Exception {
		// A config of the stand-in's version that asks for registration, already stored: Splash keeps it.
		JSONObject cfg = new JSONObject(asset("json.json"));
		cfg.getJSONObject("config").put("version", "2").put("registerWizard", "1");
		Util.readNewJson(RuntimeEnvironment.getApplication(), cfg.toString());
		Run.host();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Run.next(PreRegisterActivity.class, 30);

		// The same config without registration fields: nothing to register with, the menu opens.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().clear().commit();
		cfg.put("registrationField", new JSONArray());
		Util.readNewJson(RuntimeEnvironment.getApplication(), cfg.toString());
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Run.next(MainActivity.class, 30);
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main).getString("need_register", ""));
	}

	/** The backend doesn't know the stored advertiser, so its config request fails: the start goes on to the menu. */
	@Test
	public void aStartWhoseConfigRequestFailsStillOpensTheMenu() throws Exception {
		JSONObject cfg = new JSONObject(asset("json.json"));
		cfg.getJSONObject("config").put("idAdvertiser", "99");
		Util.readNewJson(RuntimeEnvironment.getApplication(), cfg.toString());
		Run.host();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Run.next(MainActivity.class, 30);
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
