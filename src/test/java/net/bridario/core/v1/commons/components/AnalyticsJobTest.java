package net.bridario.core.v1.commons.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.ui.BannerJobTest;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.NotificationsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The backend hears of the app's opening, of a category opened and of the app's closing (once its last screen stops). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

	@Test
	public void openCategoryAndCloseAreLogged() {
		BackendServer.start();
		int start = BackendServer.analytics().size();
		ActivityController<MainActivity> main = BannerJobTest.launch(MainActivity.class);
		logged(start, "openApp", null);

		int tap = BackendServer.analytics().size();
		row(main.get().getWindow().getDecorView(), "Noticias").performClick();
		logged(tap, "openCategory", "1");

		// Going on to the category's screen, and a rotation there, are no closing; leaving that screen is.
		ActivityController<NotificationsListActivity> list = Robolectric.buildActivity(NotificationsListActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		int close = BackendServer.analytics().size();
		main.pause().stop();
		list.recreate();
		list.pause().stop();
		logged(close, "closeApp", null);
		Run.until(() -> false, 2, true);
		assertEquals(1, BackendServer.analytics().subList(close, BackendServer.analytics().size()).stream()
				.filter(e -> "closeApp".equals(e.get("action"))).count());
		int back = BackendServer.analytics().size();
		main.start().resume();
		logged(back, "openApp", null);
	}

	/** Waits until the backend has had this action (for this category) from this app since the given count. */
	private static void logged(int since, String action, String category) {
		Run.until(() -> {
			List<Map<String, String>> a = BackendServer.analytics();
			return a.subList(since, a.size()).stream().anyMatch(e -> action.equals(e.get("action"))
					&& "3".equals(e.get("idApplication")) && (category == null || category.equals(e.get("idCat"))));
		}, 10);
	}

	private static View row(View v, String title) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(title)) {
			while (!v.hasOnClickListeners()) v = (View) v.getParent();
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = row(((ViewGroup) v).getChildAt(i), title);
				if (f != null) return f;
			}
		}
		return null;
	}
}
