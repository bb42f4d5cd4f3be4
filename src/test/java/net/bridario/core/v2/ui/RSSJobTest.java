/*
 * Robolectric test of the phone's RSS row. It opens "Blog" under "Más" and waits until
 * RSSActivity's list has an adapter, since the feed loads asynchronously. items flattens each
 * adapter entry to "title|content", and the list is compared with the expected feed. Clicking the
 * second entry must open WebActivity, and the URL its WebView last loaded is checked.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.widget.ListAdapter;
import android.widget.ListView;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.ui.WebActivity;
import net.bridario.core.v1.commons.ui.WebJobTest;
import net.bridario.core.v2.saxrssreader.RssItem;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** On the phone: the RSS row lists the stand-in's feed with its images and opens an item's page. */
@RunWith(RobolectricTestRunner.class)
public class RSSJobTest {

	@Test
	public void feedIsListedWithImagesAndAnItemOpens() {
		MainActivity main = launch(MainActivity.class);
		tap(main, "Más");
		tap(main, "Blog");
		RSSActivity rss = Run.next(RSSActivity.class, 10);
		ListView list = rss.findViewById(R.id.rssList);
		// The adapter is set only once the feed is parsed, so it stays null until then.
		Run.until(() -> list.getAdapter() != null, 20);
		// The third entry ends in "|": its content is an empty string, since a null would print as
		// "null".
		assertEquals(List.of(
				"Cinco abrigos para este invierno|http://www.media.example/img/rss/post1.png",
				"Cómo cuidar la lana|http://www.media.example/img/rss/post2.png",
				"Nuevo horario de Navidad|"), items(list.getAdapter()));

		// Position 1 is the second entry, "Cómo cuidar la lana", whose page URL is checked below.
		list.performItemClick(null, 1, 1);
		WebActivity page = Run.next(WebActivity.class, 10);
		assertEquals("http://www.company-site.example/blog/lana",
				shadowOf(WebJobTest.webView(page.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/** Each listed item's title and image. */
	public static List<String> items(ListAdapter adapter) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			RssItem item = (RssItem) adapter.getItem(i);
			// getContent() holds the entry's image URL here, as the expected list shows.
			items.add(item.getTitle() + "|" + item.getContent());
		}
		return items;
	}
}
