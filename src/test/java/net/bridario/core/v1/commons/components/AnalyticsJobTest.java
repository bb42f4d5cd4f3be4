package net.bridario.core.v1.commons.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.ui.BannerJobTest;
import net.bridario.core.v2.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** J5: the backend hears of the app's opening, of a category opened and of the app's closing. */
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

		int close = BackendServer.analytics().size();
		main.pause().stop();
		logged(close, "closeApp", null);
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
