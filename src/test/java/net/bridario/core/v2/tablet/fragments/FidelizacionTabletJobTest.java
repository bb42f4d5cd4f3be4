/*
 * Robolectric test of the tablet's loyalty screen on a large landscape layout. After login it
 * waits for the points and the gift grid, redeems a gift the balance covers, then tries one that
 * costs more than what is left. The redeem helper finds a gift's cell by title through row and
 * confirms in the dialog the cell opens.
 */
package net.bridario.core.v2.tablet.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.loaded;
import static net.bridario.core.v2.ui.FidelizacionJobTest.logIn;
import static net.bridario.core.v2.ui.FidelizacionJobTest.pointsOf;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import java.util.List;

import backend.BackendServer;

/** On the tablet: the loyalty fragment shows the points and the gift grid; a gift is redeemed, a dearer one refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FidelizacionTabletJobTest {

	@Test
	public void loyaltyFragmentRedeemsWhatTheUserCanAffordAndRefusesTheRest() throws Exception {
		MainActivityTablet main = launch(MainActivityTablet.class);
		logIn(main, "bea.fidel@example.org", "secreto2"); // registration gives 50 points
		tap(main, "Puntos");
		// The grid and the points text load in the background, so the wait polls for both
		// together.
		Run.until(() -> main.findViewById(R.id.fidelizacionGrid) != null
				&& "50".equals(((TextView) main.findViewById(R.id.textPoints)).getText().toString()), 20);
		GridView grid = main.findViewById(R.id.fidelizacionGrid);
		// The grid must offer four gifts.
		assertEquals(4, grid.getAdapter().getCount());
		Run.until(() -> loaded("http://www.fidelity-service.example/img/gifts/vale_thumb.png") && loaded("http://i.imgur.com/g2f7fBT.png"), 10);

		redeem(grid, "Vale de 10 euros"); // 40 points
		Run.until(() -> main.getString(R.string.buyed_product).equals(ShadowToast.getTextOfLatestToast()), 20);
		// 50 points less the 40 the voucher costs leaves 10. This is checked on the backend first,
		// then the wait below checks it on screen.
		assertEquals(10, pointsOf("bea.fidel@example.org", "secreto2"));
		Run.until(() -> "10".equals(((TextView) main.findViewById(R.id.textPoints)).getText().toString()), 20);

		redeem(grid, "Bufanda de lana"); // 120 points: refused (401)
		Run.until(() -> main.getString(R.string.no_enough_points).equals(ShadowToast.getTextOfLatestToast()), 20);
		// 120 is more than the 10 left, so the refused redeem must not charge and the backend
		// balance stays at 10.
		assertEquals(10, pointsOf("bea.fidel@example.org", "secreto2"));
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	private static void redeem(GridView grid, String gift) {
		// Cells exist only once the grid has laid them out, so the helper waits for the titled row
		// before clicking its button.
		Run.until(() -> row(grid, gift) != null, 10);
		row(grid, gift).findViewById(R.id.btnCanjear).performClick();
		// The cell's button opens a confirmation dialog whose own button carries the same id.
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btnCanjear).performClick();
	}

	private static View row(GridView grid, String title) {
		// Only the grid's laid-out children are searched; when no title matches, null comes back,
		// which the wait above polls on.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View v = grid.getChildAt(i);
			if (title.equals(((TextView) v.findViewById(R.id.titleProduct)).getText().toString())) return v;
		}
		return null;
	}
}
