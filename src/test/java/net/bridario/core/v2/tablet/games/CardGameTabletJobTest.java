/*
 * Drives the tablet card game through a won game and checks the finished screen and the points the
 * win adds. Both tests go through play, which logs in, picks a level and waits until a resumed
 * game fragment accepts taps; game finds that fragment among the activity's fragments. Cards are
 * clicked list by list, and after each click the test waits for the fragment's animating flag to
 * drop before the next click. The second test holds the point requests back by routing AsyncTask
 * work into a list, recreates the activity, and only then runs them.
 */
package net.bridario.core.v2.tablet.games;

import static org.junit.Assert.assertEquals;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.logIn;
import static net.bridario.core.v2.ui.FidelizacionJobTest.pointsOf;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v2.games.CardGameJobTest;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** On the tablet: the card game at the hard level, won, then the finished screen and its points. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CardGameTabletJobTest {

	@Test
	public void hardGameWonAddsItsPairsAsPoints() throws Exception {
		MainActivityTablet main = launch(MainActivityTablet.class);
		// The hard level is picked through its image view, and play returns only once the board
		// can be played.
		CardGameTabletFragment game = play(main, "dani.cartas@example.org", "secreto4", R.id.imageDificil); // 50 points

		// CardGameJobTest.pairs groups the board's buttons into lists, one per map entry, and the
		// test clicks each list's buttons one after another; 18 entries fit a 6 by 6 board of 36
		// cards.
		Map<Integer, List<Button>> pairs = CardGameJobTest.pairs(game.getView().findViewById(R.id.layoutGame));
		assertEquals(18, pairs.size()); // 6 x 6
		for (List<Button> pair : pairs.values()) {
			for (Button card : pair) {
				card.performClick();
				// The next card is clicked only once animating is false, so no click lands while a
				// flip is running.
				Run.until(() -> !game.animating, 10);
			}
		}

		Run.until(() -> main.findViewById(R.id.textStars) != null, 10);
		assertEquals(main.getString(R.string.game_win), ((TextView) main.findViewById(R.id.textWhat)).getText().toString());
		assertEquals("18", ((TextView) main.findViewById(R.id.textStars)).getText().toString());
		// The toast reads the has_conseguido string followed by the pair count; String.valueOf
		// turns the null returned before any toast appears into text, so the check just keeps
		// waiting.
		Run.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(main.getString(R.string.has_conseguido) + " 18"), 20);
		// 50 starting points plus one point for each of the 18 pairs gives 68.
		assertEquals(68, pointsOf("dani.cartas@example.org", "secreto4"));
	}

	/** The tablet turned while the won game's points are still on their way: they are added once. */
	@Test
	public void pointsOfAWonGameAreAddedOnceWhenTheTabletTurns() throws Exception {
		MainActivityTablet main = launch(MainActivityTablet.class);
		CardGameTabletFragment game = play(main, "leo.cartas@example.org", "secreto6", R.id.imageFacil); // 50 points
		List<Runnable> requests = new ArrayList<>();
		// From here on, AsyncTask work is added to requests instead of running, so the point
		// request made on winning is still pending when the activity is recreated.
		ShadowPausedAsyncTask.overrideExecutor(requests::add); // the requests wait until the tablet has turned
		for (List<Button> pair : CardGameJobTest.pairs(game.getView().findViewById(R.id.layoutGame)).values()) {
			for (Button card : pair) {
				card.performClick();
				Run.until(() -> !game.animating, 10);
			}
		}
		Run.until(() -> main.findViewById(R.id.textStars) != null, 10);
		main.recreate();
		// The normal executor is restored before the held requests run; each one then goes to the
		// thread pool.
		ShadowPausedAsyncTask.overrideExecutor(null);
		requests.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		// The condition never turns true, so this only gives the requests time to finish before
		// the points are read.
		Run.until(() -> false, 3, true);
		// 58 is the starting 50 plus the 8 points of the easy win, counted once; counting them
		// twice would give 66.
		assertEquals(58, pointsOf("leo.cartas@example.org", "secreto6"));
	}

	/** Logs in, opens the game at the given level and waits until its cards can be turned. */
	private static CardGameTabletFragment play(MainActivityTablet main, String email, String password, int level) throws Exception {
		logIn(main, email, password);
		tap(main, "Juego");
		Run.until(() -> main.findViewById(level) != null, 10);
		main.findViewById(level).performClick();
		main.findViewById(R.id.imagePlay).performClick();
		// Both a resumed game fragment and its canPlay flag are awaited, so the cards are not
		// touched before the board is ready.
		Run.until(() -> game(main) != null && game(main).canPlay, 15);
		return game(main);
	}

	/**
	 * Only a resumed CardGameTabletFragment counts, so after a recreate the instance that is no
	 * longer resumed is skipped; returns null when none is resumed.
	 */
	private static CardGameTabletFragment game(MainActivityTablet main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CardGameTabletFragment && f.isResumed()) return (CardGameTabletFragment) f;
		}
		return null;
	}
}
