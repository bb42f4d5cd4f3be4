/*
 * Checks the phone calendar screen: event days marked in the config's main colour, the list below
 * following the chosen day, and the screen surviving a recreate or being stopped before its events
 * load. Events come through NotificationsJobTest's serve and serveUntil. The static helpers search
 * the view tree: monthWithMarked finds the GridView page whose day carries the colour, marked
 * finds that day's text inside a month, and cellView climbs to the grid's direct child so that its
 * position can be clicked.
 */
package net.bridario.core.v2.ui;

import static net.bridario.core.v2.ui.NotificationsJobTest.find;
import static net.bridario.core.v2.ui.NotificationsJobTest.menu;
import static net.bridario.core.v2.ui.NotificationsJobTest.launch;
import static net.bridario.core.v2.ui.NotificationsJobTest.serve;
import static net.bridario.core.v2.ui.NotificationsJobTest.serveUntil;
import static net.bridario.core.v2.ui.NotificationsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** On the phone: the month with its event days marked, the next event's list, a chosen day's list. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

	@Test
	public void calendarMarksEventDaysListsTheNextEventAndAChosenDay() {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		menu(main, "Eventos");
		CalendarioActivity calendar = Run.next(CalendarioActivity.class, 10);
		View list = calendar.findViewById(R.id.listCalendar);
		serveUntil(() -> texts(list).contains("Desfile de invierno"), 10);

		// The event's day wears the config's main colour behind its foreground colour.
		GridView month = monthWithMarked(calendar.getWindow().getDecorView(), "20", Color.parseColor("#1E6FB8"));
		assertNotNull(month);
		// The marked day's number is drawn in white over the main colour.
		assertEquals(Color.parseColor("#FFFFFF"), marked(month, "20", Color.parseColor("#1E6FB8")).getCurrentTextColor());

		// A child's index counts from the first visible cell, so adding getFirstVisiblePosition
		// gives the adapter position that performItemClick needs.
		int pos31 = month.indexOfChild(cellView(month, marked(month, "31", Color.parseColor("#1E6FB8")))) + month.getFirstVisiblePosition();
		shadowOf(month).performItemClick(pos31);
		Run.until(() -> texts(list).contains("Fiesta de Nochevieja"), 10);
		// Choosing day 31 replaces the next event's entry with that day's own event.
		assertTrue(!texts(list).contains("Desfile de invierno"));
		// A day without events lists none.
		View day25 = find(month, "25");
		// Day 25 is clicked the same way; it has no event, so the list must lose the Nochevieja
		// entry.
		shadowOf(month).performItemClick(month.indexOfChild(cellView(month, day25)) + month.getFirstVisiblePosition());
		Run.until(() -> !texts(list).contains("Fiesta de Nochevieja"), 10);
	}

	@Test
	public void calendarSurvivesBeingCreatedAgain() {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		menu(main, "Eventos");
		CalendarioActivity first = Run.next(CalendarioActivity.class, 10);
		// The same screen turned (re-created from its saved state), with its day list fragment.
		ActivityController<CalendarioActivity> turned = Robolectric.buildActivity(CalendarioActivity.class, first.getIntent()).setup();
		serveUntil(() -> texts(turned.get().findViewById(R.id.listCalendar)).contains("Desfile de invierno"), 10);
		// recreate takes this instance through saving and restoring its state, and the list must
		// load again afterwards.
		turned.recreate();
		View list = turned.get().findViewById(R.id.listCalendar);
		serveUntil(() -> texts(list).contains("Desfile de invierno"), 10);
	}

	/** The user leaves the calendar (it stops, its state saved) before its events have loaded: the load ends without a crash. */
	@Test
	public void calendarLeftBeforeItsEventsLoad() throws Exception {
		MainActivity main = launch(MainActivity.class);
		serve(3);
		menu(main, "Eventos");
		CalendarioActivity first = Run.next(CalendarioActivity.class, 10);
		CountDownLatch loadWaits = new CountDownLatch(1);
		// A task that waits on the latch is queued on the serial executor; any task queued after
		// it there waits too, which holds the calendar's load back.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loadWaits.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		ActivityController<CalendarioActivity> left = Robolectric.buildActivity(CalendarioActivity.class, first.getIntent()).setup();
		// The calendar is paused, its state saved and then stopped before the latch opens, so any
		// held load ends on a stopped activity.
		left.pause().saveInstanceState(new Bundle()).stop();
		loadWaits.countDown();
		// The test passes when the day list fragment is attached once the load has run.
		serveUntil(() -> left.get().getSupportFragmentManager().findFragmentById(R.id.listCalendar) != null, 10);
	}

	/** The month page that shows the day marked in the colour. */
	static GridView monthWithMarked(View v, String day, int colour) {
		// Depth-first search that returns the first GridView holding the day in that colour, or
		// null when there is none.
		if (v instanceof GridView && marked((GridView) v, day, colour) != null) return (GridView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = monthWithMarked(((ViewGroup) v).getChildAt(i), day, colour);
				if (g != null) return g;
			}
		}
		return null;
	}

	static TextView marked(GridView month, String day, int colour) {
		for (int i = 0; i < month.getChildCount(); i++) {
			View c = find(month.getChildAt(i), day);
			// Climbs from the day's text towards the grid, checking each background, because the
			// colour may sit on the text itself or on a wrapper around it.
			for (View v = c; v != null && v != month; v = (View) v.getParent()) {
				if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == colour) return (TextView) c;
			}
		}
		return null;
	}

	static View cellView(GridView month, View inner) {
		View v = inner;
		while (v.getParent() != month) v = (View) v.getParent();
		return v;
	}
}
