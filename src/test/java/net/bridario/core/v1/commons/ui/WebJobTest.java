/*
 * Opens the phone's "Web" and "Quiénes somos" rows and the registration form's privacy link, then
 * inspects the WebView of each resulting WebActivity. webView() finds the WebView in the
 * activity's decor view. A page is checked by the last URL it loaded, and the static text by the
 * data it loaded with a base URL.
 */
package net.bridario.core.v1.commons.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.bridario.core.Run;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** On the phone: the web and static rows of the "Más" folder open WebActivity with the page or the text. */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {

	@Test
	public void webAndStaticRowsShowTheirPageAndText() {
		MainActivity main = launch(MainActivity.class);
		tap(main, "Más");
		tap(main, "Web");
		// Waits for the WebActivity the row starts, then takes the WebView from its window.
		WebView web = webView(Run.next(WebActivity.class, 10).getWindow().getDecorView());
		assertEquals("http://www.company-site.example/", shadowOf(web).getLastLoadedUrl());

		tap(main, "Quiénes somos");
		WebView text = webView(Run.next(WebActivity.class, 10).getWindow().getDecorView());
		// Static text is loaded as data, not by URL, so its HTML is checked for containing the
		// paragraph.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("<p>Tienda familiar desde 1990.</p>"));
	}

	/** The registration form's privacy link shows the legal page bundled with the app (asset lopd.html). */
	@Test
	public void registrationPrivacyLinkShowsTheBundledLegalPage() {
		launch(MainActivity.class);
		// The form is built directly after launch, so it reads the config the launch loaded.
		RegisterSinglePush form = Robolectric.buildActivity(RegisterSinglePush.class).setup().get();
		form.findViewById(R.id.txtAviso).performClick();
		WebView web = webView(Run.next(WebActivity.class, 10).getWindow().getDecorView());
		assertEquals("file:///android_asset/lopd.html", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Depth-first search in child order. It returns the first WebView found, or null when the tree
	 * holds none.
	 */
	public static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}
}
