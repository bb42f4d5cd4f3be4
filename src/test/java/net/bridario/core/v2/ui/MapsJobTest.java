package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static net.bridario.core.v2.ui.NotificationsJobTest.tap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.ui.PhoneOptionsDialog;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.MapInfoMarkTabletDialogActivity;
import net.bridario.core.v2.tablet.fragments.MapTabletFragment;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The map category's groups and positions from the stand-in, the pins, the group filter and the info window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pins are drawn, so their colours can be read
public class MapsJobTest {

	private static final List<String> ALL = List.of("Tienda Centro", "Tienda Norte", "Quiosco Sol");

	@Test
	public void phoneMapPinsTheGroupsInTheirColoursAndAnInfoWindowLeadsToCallWebAndRoute() {
		GoogleMap map = openPhoneMap();
		// "Tiendas" is Blue; the pick-up point is drawn with its own standard pin.
		assertEquals(Color.parseColor("#325efc"), ring(marker(map, "Tienda Centro")));
		assertEquals(Color.parseColor("#325efc"), ring(marker(map, "Tienda Norte")));

		map.clickMarker(marker(map, "Tienda Centro"));
		assertEquals("912345678", text(map.getInfoWindowView(), R.id.liw_telefono));
		map.clickInfoWindow();
		MapInfoMarkDialog dialog = Run.next(MapInfoMarkDialog.class, 5);
		dialog.findViewById(R.id.btnLlamar).performClick();
		Intent call = shadowOf(dialog).getNextStartedActivity();
		assertEquals(PhoneOptionsDialog.class.getName(), call.getComponent().getClassName());
		assertEquals("912345678", call.getStringExtra("telefono"));
		dialog.findViewById(R.id.btnWeb).performClick();
		assertEquals("http://www.company-site.example/", shadowOf(dialog).getNextStartedActivity().getDataString());
		dialog.findViewById(R.id.btnComoLlegar).performClick();
		assertEquals("google.navigation:q=40.4168,-3.7038", shadowOf(dialog).getNextStartedActivity().getDataString());
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	/** Each group's positions arrive on their own: every position is pinned once. */
	@Test
	public void phoneMapPinsEachPositionOnce() {
		GoogleMap map = openPhoneMap();
		Run.until(() -> map.getMarkers().size() > ALL.size(), 3, true);
		assertEquals(ALL.size(), map.getMarkers().size());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletMapPinsEveryGroupAndItsInfoWindowOpensTheMarkDialog() {
		MapTabletFragment fragment = openTabletMap(true);
		GoogleMap map = map(fragment);
		// The pick-up point has a standard pin: it is on the map too.
		assertTrue(titles(map).containsAll(ALL));
		assertEquals(Color.parseColor("#325efc"), ring(marker(map, "Tienda Centro")));

		map.clickMarker(marker(map, "Tienda Centro"));
		assertTrue(fragment.getView().findViewById(R.id.layMarkInfo).isShown());
		assertEquals("912345678", text(fragment.getView(), R.id.textPhoneMap));
		map.clickInfoWindow();
		MapInfoMarkTabletDialogActivity dialog = Run.next(MapInfoMarkTabletDialogActivity.class, 5);
		dialog.findViewById(R.id.btnWeb).performClick();
		assertEquals("http://www.company-site.example/", shadowOf(dialog).getNextStartedActivity().getDataString());
		dialog.findViewById(R.id.btnComoLlegar).performClick();
		assertEquals("google.navigation:q=40.4168,-3.7038", shadowOf(dialog).getNextStartedActivity().getDataString());
	}

	/** Accepting the groups dialog with no group chosen is a slip the screen takes back to every group. */
	@Test
	public void phoneGroupFilterShowsTheChosenGroupsAndNoChoiceShowsThemAll() {
		GoogleMap map = openPhoneMap();
		chooseGroup(1); // "Puntos de recogida"
		Run.until(() -> titles(map).equals(List.of("Quiosco Sol")), 10);
		assertEquals("Viendo: Puntos de recogida", text(maps.getWindow().getDecorView(), R.id.textGrupos));
		chooseGroup(1); // unticked again: no group chosen
		Run.until(() -> titles(map).containsAll(ALL), 10);
	}

	/** On the tablet each row of the group list takes its group off the map or back; with none left only "you" stays. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletGroupRowsToggleTheirGroups() {
		MapTabletFragment fragment = openTabletMap(true);
		GoogleMap map = map(fragment);
		ListView groups = fragment.getView().findViewById(R.id.listMapGrupos);
		shadowOf(groups).performItemClick(0); // "Tiendas" off
		Run.until(() -> titles(map).contains("Quiosco Sol") && !titles(map).contains("Tienda Centro"), 10);
		shadowOf(groups).performItemClick(1); // "Puntos de recogida" off: none left
		Run.until(() -> titles(map).equals(List.of("Mi ubicación")), 10);
		shadowOf(groups).performItemClick(0); // "Tiendas" back
		Run.until(() -> titles(map).contains("Tienda Norte") && !titles(map).contains("Quiosco Sol"), 10);
	}

	/** A tablet that knows no position of its own shows the groups' pins without "you", with every group or none. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletMapWithoutAPositionShowsItsPins() {
		MapTabletFragment fragment = openTabletMap(false);
		GoogleMap map = map(fragment);
		assertFalse(titles(map).contains("Mi ubicación"));
		ListView groups = fragment.getView().findViewById(R.id.listMapGrupos);
		shadowOf(groups).performItemClick(0); // "Tiendas" off
		Run.until(() -> titles(map).contains("Quiosco Sol") && !titles(map).contains("Tienda Centro"), 10);
		shadowOf(groups).performItemClick(1); // no group left
		Run.until(() -> titles(map).isEmpty(), 10);
	}

	/** Each group's answer pins its own positions: no shop is pinned twice. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletMapPinsEachPositionOnce() {
		GoogleMap map = map(openTabletMap(false));
		Run.until(() -> false, 2, true);
		int pins = 0;
		for (Marker m : map.getMarkers()) {
			if (m.getTitle().equals("Tienda Centro")) pins++;
		}
		assertEquals(1, pins);
	}

	private MapsActivity maps;

	private GoogleMap openPhoneMap() {
		openMenuRow(Run.launch(MainActivity.class), "Tiendas");
		maps = Run.next(MapsActivity.class, 10);
		GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Run.until(() -> titles(map).containsAll(ALL), 20);
		return map;
	}

	/** The user's way through the groups dialog: tick or untick one row, then accept. */
	private void chooseGroup(int row) {
		maps.findViewById(R.id.btnSeleccionar).performClick();
		Run.until(() -> false, 1, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog.getListView()).performItemClick(row);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static MapTabletFragment openTabletMap(boolean located) {
		// A located device knows where it is: the tablet map pins "you" too.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.4200);
		here.setLongitude(-3.7000);
		if (located) shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		MainActivityTablet main = Run.launch(MainActivityTablet.class);
		tap(main.getWindow().getDecorView(), "Tiendas");
		MapTabletFragment[] shown = new MapTabletFragment[1];
		Run.until(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof MapTabletFragment && f.getView() != null) shown[0] = (MapTabletFragment) f;
			}
			return shown[0] != null && titles(map(shown[0])).containsAll(ALL);
		}, 20);
		return shown[0];
	}

	private static GoogleMap map(MapTabletFragment fragment) {
		return ((MapView) fragment.getView().findViewById(R.id.map)).getMap();
	}

	/** The colour of a pin's ring (the group's colour on a custom pin). */
	private static int ring(Marker m) {
		Bitmap b = m.getIcon().getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() * 3 / 104);
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) return m;
		}
		throw new AssertionError("no pin " + title + " in " + titles(map));
	}

	/** The pins' titles, each once (a pin may be drawn twice in the same place). */
	private static List<String> titles(GoogleMap map) {
		List<String> t = new ArrayList<>();
		for (Marker m : map.getMarkers()) {
			if (!t.contains(m.getTitle())) t.add(m.getTitle());
		}
		return t;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The phone's menu slides in from its button; then the row is tapped. */
	static void openMenuRow(MainActivity main, String row) {
		main.findViewById(R.id.slidingCategoryLabel).performClick();
		Run.until(() -> false, 1, true);
		tap(main.getWindow().getDecorView(), row);
	}
}
