/*
 * Robolectric test of the tablet's RSS screen on a large landscape layout. It opens the Blog row
 * under Más, waits for the list's adapter and compares each item's title and image address. It
 * then clicks the third item and waits until the web view has loaded that item's link.
 */
package net.bridario.core.v2.tablet.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.RSSJobTest;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** On the tablet: the RSS fragment lists the feed with its images and opens an item in the web fragment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class RSSTabletJobTest {

	@Test
	public void feedIsListedWithImagesAndAnItemOpens() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		tap(main, "Más");
		tap(main, "Blog");
		// The list view can exist before the feed has loaded, so the wait also requires its
		// adapter.
		Run.until(() -> main.findViewById(R.id.rssList) != null && ((ListView) main.findViewById(R.id.rssList)).getAdapter() != null, 20);
		ListView list = main.findViewById(R.id.rssList);
		// Each entry reads as title|image address. The third item has no image, so nothing follows
		// its bar.
		assertEquals(List.of(
				"Cinco abrigos para este invierno|http://www.media.example/img/rss/post1.png",
				"Cómo cuidar la lana|http://www.media.example/img/rss/post2.png",
				"Nuevo horario de Navidad|"), RSSJobTest.items(list.getAdapter()));

		// Position 2 is the third item, the one without an image; its link must be the web view's
		// last loaded page.
		list.performItemClick(null, 2, 2);
		Run.until(() -> {
			View w = main.findViewById(R.id.webViewHtml);
			return w != null && "http://www.company-site.example/blog/horario".equals(shadowOf((WebView) w).getLastLoadedUrl());
		}, 10);
	}
}
