/*
 * Plays the card game on the phone through the loyalty test's launch, logIn, tap and pointsOf
 * helpers. The test waits on CardGame's canPlay field before playing and on its animating field
 * after each card, through turn(). pairs() groups the board's buttons by view id into a
 * LinkedHashMap, because the two cards of a pair share an id. The three tests cover a win, a loss
 * on time and a replay, and compare the backend balance, the dialog's stars and the game's score.
 */
package net.bridario.core.v2.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.logIn;
import static net.bridario.core.v2.ui.FidelizacionJobTest.pointsOf;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.RegistrationJobTest;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** On the phone: the card game at the easy level, a wrong pair turned back, the won dialog and its points. */
@RunWith(RobolectricTestRunner.class)
public class CardGameJobTest {

	@Test
	public void easyGameWonAddsItsPairsAsPoints() throws Exception {
		MainActivity main = launch(MainActivity.class);
		logIn(main, "carla.cartas@example.org", "secreto3"); // 50 points
		tap(main, "Juego");
		CardGameLevelDialog level = Run.next(CardGameLevelDialog.class, 10);
		level.findViewById(R.id.imageFacil).performClick();
		level.findViewById(R.id.imagePlay).performClick();
		CardGame game = Run.next(CardGame.class, 10);
		// Cards are only clicked once the game reports it can be played.
		Run.until(() -> game.canPlay, 10);

		Map<Integer, List<Button>> pairs = pairs(game.findViewById(R.id.layoutGame));
		// The easy board has 16 buttons, and grouping by id gives 8 lists of two.
		assertEquals(8, pairs.size()); // 4 x 4
		List<List<Button>> all = new ArrayList<>(pairs.values());
		// A wrong pair turns back and can be chosen again.
		turn(game, all.get(0).get(0));
		turn(game, all.get(1).get(0));
		// The third card is turned after the mismatch has been handled, and the two cards from the
		// mismatch are expected to be clickable again.
		turn(game, all.get(2).get(0));
		assertTrue(all.get(0).get(0).isEnabled() && all.get(1).get(0).isEnabled());
		turn(game, all.get(2).get(1));
		// Pair 2 is already matched, so pairs 0 and 1 and then pairs 3 to 7 complete all 8.
		for (List<Button> pair : all.subList(0, 2)) {
			turn(game, pair.get(0));
			turn(game, pair.get(1));
		}
		for (List<Button> pair : all.subList(3, 8)) {
			turn(game, pair.get(0));
			turn(game, pair.get(1));
		}

		CardFinishedGameDialog end = Run.next(CardFinishedGameDialog.class, 10);
		assertEquals(end.getString(R.string.game_win), ((TextView) end.findViewById(R.id.textWhat)).getText().toString());
		// One star per pair found: 8 pairs give "8".
		assertEquals("8", ((TextView) end.findViewById(R.id.textStars)).getText().toString());
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// failing on null.
		Run.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(end.getString(R.string.has_conseguido) + " 8"), 20);
		// The account starts at 50, and the 8 won points give 58.
		assertEquals(58, pointsOf("carla.cartas@example.org", "secreto3"));
	}

	/** Time runs out with no pair found: the sorry dialog shows 0, and no points are added. */
	@Test
	public void gameLostOnTimeAddsNothing() throws Exception {
		MainActivity main = launch(MainActivity.class);
		logIn(main, "eva.cartas@example.org", "secreto5"); // 50 points
		tap(main, "Juego");
		Run.next(CardGameLevelDialog.class, 10).findViewById(R.id.imagePlay).performClick();
		CardGame game = Run.next(CardGame.class, 10);
		Run.until(() -> game.canPlay, 10);
		// Moves the main looper's clock 121 seconds ahead, which the test expects to be past the
		// game's time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));

		CardFinishedGameDialog end = Run.next(CardFinishedGameDialog.class, 10);
		assertEquals(end.getString(R.string.game_sorry), ((TextView) end.findViewById(R.id.textWhat)).getText().toString());
		assertEquals("0", ((TextView) end.findViewById(R.id.textStars)).getText().toString());
		// The condition never holds, so the whole wait passes and any late points request has time
		// to reach the backend before the balance is read.
		Run.until(() -> false, 2, true);
		assertEquals(50, pointsOf("eva.cartas@example.org", "secreto5"));
	}

	/** A round lost on time with a pair found and a card left turned; the replay starts at 0, and its first pair counts. */
	@Test
	public void replayStartsFromNothing() throws Exception {
		MainActivity main = launch(MainActivity.class);
		tap(main, "Juego");
		Run.next(CardGameLevelDialog.class, 10).findViewById(R.id.imagePlay).performClick();
		CardGame game = Run.next(CardGame.class, 10);
		Run.until(() -> game.canPlay, 10);
		// The pairs are taken once, before play, and are later compared by id with the board after
		// the replay.
		List<List<Button>> all = new ArrayList<>(pairs(game.findViewById(R.id.layoutGame)).values());
		turn(game, all.get(0).get(0));
		turn(game, all.get(0).get(1));
		Button left = all.get(1).get(0);
		// One card is left face up when time runs out, next to one found pair.
		turn(game, left);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		// The finished dialog is taken as the game's started-for-result screen through the
		// registration test's helper.
		CardFinishedGameDialog end = RegistrationJobTest.result(game, CardFinishedGameDialog.class);
		assertEquals("1", ((TextView) end.findViewById(R.id.textStars)).getText().toString());

		end.findViewById(R.id.imageReplay).performClick();
		// The dialog's result is handed back to the game, which starts the replay.
		RegistrationJobTest.deliver(game, end);
		Run.until(() -> game.canPlay, 10);
		assertEquals("0", ((TextView) game.findViewById(R.id.textPoints)).getText().toString());
		for (List<Button> pair : pairs(game.findViewById(R.id.layoutGame)).values()) {
			// The pair of the card left turned in the lost round is skipped, so the first match
			// does not depend on that card.
			if (pair.get(0).getId() == left.getId()) continue;
			turn(game, pair.get(0));
			turn(game, pair.get(1));
			break;
		}
		// A single pair after the replay gives 1, so the lost round's point was not carried over.
		assertEquals("1", ((TextView) game.findViewById(R.id.textPoints)).getText().toString());
	}

	/**
	 * Clicks a card and waits until the game stops animating, so the next click is not made during
	 * a flip.
	 */
	private static void turn(CardGame game, Button card) {
		card.performClick();
		Run.until(() -> !game.animating, 10);
	}

	/**
	 * LinkedHashMap keeps the ids in the order the traversal first meets them, so index k picks
	 * the same pair on every read of the same board.
	 */
	public static Map<Integer, List<Button>> pairs(View board) {
		Map<Integer, List<Button>> pairs = new LinkedHashMap<>();
		collect(board, pairs);
		return pairs;
	}

	private static void collect(View v, Map<Integer, List<Button>> pairs) {
		// Only buttons are grouped. Other views are searched for children but add nothing.
		if (v instanceof Button) pairs.computeIfAbsent(v.getId(), k -> new ArrayList<>()).add((Button) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), pairs);
		}
	}
}
