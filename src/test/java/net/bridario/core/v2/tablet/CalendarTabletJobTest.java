/*
 * On the xlarge-land tablet, opens the "Eventos" row through the notifications test's helpers and
 * checks the calendar fragment and its event list. Those helpers are launch, serve, serveUntil,
 * tap and texts. The list is read with texts(), and one row is matched as its date text followed
 * by "|" and its title.
 */
package net.bridario.core.v2.tablet;

import static net.bridario.core.v2.ui.NotificationsJobTest.launch;
import static net.bridario.core.v2.ui.NotificationsJobTest.serve;
import static net.bridario.core.v2.ui.NotificationsJobTest.serveUntil;
import static net.bridario.core.v2.ui.NotificationsJobTest.tap;
import static net.bridario.core.v2.ui.NotificationsJobTest.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.fragments.CalendarioTabletFragment;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** On a large landscape screen: the calendar fragment, with a head bar, and the month's events listed beside it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CalendarTabletJobTest {

	@Test
	public void calendarRowShowsTheCalendarWithTheMonthsEvents() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		serve(3);
		tap(main, "Eventos");
		// The list appears only after the row is opened, so its presence is checked before its
		// texts are read.
		serveUntil(() -> main.findViewById(R.id.listCalendar) != null
				&& texts(main.findViewById(R.id.listCalendar)).contains("Fiesta de Nochevieja"), 10);
		// The landscape main frame must hold the calendar fragment itself.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container_landscape) instanceof CalendarioTabletFragment);
		View list = main.findViewById(R.id.listCalendar);
		assertTrue(texts(list).contains("Desfile de invierno"));
		// Each event row shows its own date above its title.
		String date = new SimpleDateFormat("dd MMM yyyy").format(new GregorianCalendar(2026, Calendar.DECEMBER, 31).getTime());
		assertTrue(texts(list).contains(date + "|Fiesta de Nochevieja"));
	}
}
