package net.bridario.core.v2.tablet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the tablet: the web and static rows open the web fragment with the page or the text; the privacy page shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class WebTabletJobTest {

	@Test
	public void webAndStaticRowsShowTheirPageAndText() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		tap(main, "Más");
		tap(main, "Web");
		Run.until(() -> web(main) != null && shadowOf(web(main)).getLastLoadedUrl() != null, 10);
		assertEquals("http://www.company-site.example/", shadowOf(web(main)).getLastLoadedUrl());

		tap(main, "Quiénes somos");
		Run.until(() -> web(main) != null && shadowOf(web(main)).getLastLoadDataWithBaseURL() != null, 10);
		assertTrue(shadowOf(web(main)).getLastLoadDataWithBaseURL().data.contains("<p>Tienda familiar desde 1990.</p>"));
	}

	/** A web category whose url is the privacy page shows that page (the fragment once hid its web view). */
	@Test
	public void privacyPageIsShown() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		WebFragmentTablet f = new WebFragmentTablet();
		Bundle b = new Bundle();
		b.putString("com.bridario.puublix2.extra.web_activity_titulo", "Privacidad");
		b.putString("com.bridario.puublix2.extra.web_activity_url", "http://www.bridario.com/main/privacy");
		b.putString("id_fragment", "web_fragmentPrivacidad,99");
		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "web_fragmentPrivacidad,99"; // as the menu's listener opens a web category
		main.switchContent(f);
		Run.until(() -> web(main) != null && shadowOf(web(main)).getLastLoadedUrl() != null, 10);
		assertEquals("http://www.bridario.com/main/privacy", shadowOf(web(main)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web(main).getVisibility());
	}

	private static WebView web(MainActivityTablet main) {
		View v = main.findViewById(R.id.webViewHtml);
		return v != null && v.isAttachedToWindow() ? (WebView) v : null;
	}
}
