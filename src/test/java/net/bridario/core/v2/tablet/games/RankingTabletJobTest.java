/*
 * Gives two players points, opens the ranking on the tablet and checks the order of the list. The
 * list is read through RankingJobTest.checkedOrder, limited to entries starting with TabRank so
 * that other stored players do not change the result.
 */
package net.bridario.core.v2.tablet.games;

import static org.junit.Assert.assertEquals;

import static net.bridario.core.v2.games.RankingJobTest.checkedOrder;
import static net.bridario.core.v2.games.RankingJobTest.player;
import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.widget.ListView;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** On the tablet: the ranking fragment lists the stand-in's stored points, highest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class RankingTabletJobTest {

	@Test
	public void rankingFragmentListsTheStoredPointsHighestFirst() throws Exception {
		MainActivityTablet main = launch(MainActivityTablet.class);
		player("TabRankA", 5); // 55
		player("TabRankB", 90); // 140
		tap(main, "Ranking");
		// The list view and its adapter are both awaited, because the view can be present while it
		// has no adapter yet.
		Run.until(() -> main.findViewById(R.id.ranking_listview) != null
				&& ((ListView) main.findViewById(R.id.ranking_listview)).getAdapter() != null, 20);
		ListView list = main.findViewById(R.id.ranking_listview);
		// Entries are expected as name and points, highest points first.
		assertEquals(List.of("TabRankB 140", "TabRankA 55"), checkedOrder(list.getAdapter(), "TabRank"));
	}
}
