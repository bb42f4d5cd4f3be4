/*
 * Registers three players with the backend, gives them game points, opens the phone's ranking and
 * reads the list. player() posts a device registration, takes idUserDevice from the answer and
 * then posts the won points. checkedOrder asserts numbering and sort order over the whole list,
 * and returns only the names with the test's prefix, so other entries in the ranking do not change
 * the expected result.
 */
package net.bridario.core.v2.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.post;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.widget.ListAdapter;
import android.widget.ListView;

import net.bridario.core.Run;
import net.bridario.core.v2.model.UsuarioRanking;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** On the phone: the ranking lists the stand-in's stored points, highest first, numbered. */
@RunWith(RobolectricTestRunner.class)
public class RankingJobTest {

	@Test
	public void rankingListsTheStoredPointsHighestFirst() throws Exception {
		MainActivity main = launch(MainActivity.class);
		// Registration gives 50 points, so winning 30 gives 80.
		player("RankRosa", 30); // 80
		player("RankLuis", 0); // 50
		player("RankMarta", 70); // 120
		tap(main, "Ranking");
		RankingActivity ranking = Run.next(RankingActivity.class, 10);
		ListView list = ranking.findViewById(R.id.ranking_listview);
		// The adapter is set only once the ranking has loaded, so the test waits for it.
		Run.until(() -> list.getAdapter() != null, 20);
		assertEquals(List.of("RankMarta 120", "RankRosa 80", "RankLuis 50"), checkedOrder(list.getAdapter(), "Rank"));
	}

	/** The listed players' names and points, after checking that the list is numbered 1.. and sorted. */
	public static List<String> checkedOrder(ListAdapter adapter, String prefix) {
		List<String> mine = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			UsuarioRanking u = (UsuarioRanking) adapter.getItem(i);
			// Positions are strings counted from 1, so item 0 must read "1".
			assertEquals(String.valueOf(i + 1), u.getPosition());
			// Equal stars pass, so players with tied scores may appear in either order.
			if (i > 0) assertTrue(((UsuarioRanking) adapter.getItem(i - 1)).getStars() >= u.getStars());
			// The result lists "name stars" only for the test's own players, in list order.
			if (u.getName().startsWith(prefix)) mine.add(u.getName() + " " + u.getStars());
		}
		return mine;
	}

	/** A player registered as the app registers (50 points), who then won the given points in the game. */
	public static void player(String name, int won) throws Exception {
		// The name is placed unencoded in both the form body and the email. The names used are
		// plain letters.
		String id = new JSONObject(post("https://api.example/login/regdevice", "idAdvertiser=7&facebook=0&name=" + name
				+ "&email=" + name + "@example.org&password=clave")).getJSONObject("result").getString("idUserDevice");
		// With zero won, no points are posted and the player keeps the 50 from registration.
		if (won > 0) post("https://rewards.example/api/points/addPoints", "idUserDevice=" + id + "&points=" + won + "&concept=Juego+de+cartas");
	}
}
