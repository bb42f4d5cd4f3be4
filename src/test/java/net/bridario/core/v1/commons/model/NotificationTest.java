/*
 * Checks that a Notification parsed from one element of the sync answer is stored by save() across
 * the notifications, images, videos and locations tables, and can be read back from each. fromSync
 * builds the object the way the sync does, with Gson filling it and the two dates scaled from
 * seconds to milliseconds. The test then reads the main row through the provider's id URI. It
 * reads the child tables through rows(), which filters them by id_notification 77.
 */
package net.bridario.core.v1.commons.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the provider alone, without the app's start-up
public class NotificationTest {

	/**
	 * Every query in the test goes through this application's content resolver, and save() is
	 * handed the same context before it runs.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** One element of the sync answer, after ContentSyncService has renamed "id" to "_id". */
	private static final String JSON = "{\"_id\":\"77\",\"versionCode\":5,\"category\":3,"
			+ "\"startDate\":1700000000,\"endDate\":1900000000,\"title\":\"Oferta\",\"description\":\"Dos por uno\","
			+ "\"dateCalendar\":\"2030-01-15\",\"silentScheduled\":\"0\","
			+ "\"images\":[\"http://img.example/a.jpg\",\"http://img.example/b.jpg\"],"
			+ "\"videos\":[\"http://video.example/v1\"],"
			+ "\"locations\":[{\"country\":\"España\",\"city\":\"Madrid\",\"address\":\"Gran Vía 1\","
			+ "\"alias\":\"Tienda\",\"latitude\":\"40.42\",\"longitude\":\"-3.70\"}]}";

	/** Filled by Gson and with the dates turned into milliseconds, as the sync does. */
	private Notification fromSync() {
		Notification n = new Gson().fromJson(JSON, Notification.class);
		// The JSON gives seconds, and the table is expected to hold milliseconds: 1700000000
		// becomes 1700000000000.
		n.setStartDate(n.getStartDate() * 1000);
		// getEndDate takes a format and returns an Object, hence the cast to Long. Scaling
		// 1900000000 gives 1900000000000, the value checked on end_date below.
		n.setEndDate((Long) n.getEndDate(NotificationBase.DATE_FORMAT.MILISECONDS) * 1000);
		return n;
	}

	/**
	 * Joins the rows of one child table that belong to notification 77, in _id order and so in
	 * insert order. Columns are joined with "|" and rows with a space, and the trailing space is
	 * trimmed. For example, two image rows give "a.jpg b.jpg", and no rows give an empty result.
	 */
	private String rows(Uri uri, String... columns) {
		Cursor c = context.getContentResolver().query(uri, columns, "id_notification = ?", new String[] {"77"}, "_id");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < columns.length; i++) {
				// The first column gets no separator in front, so one row with six columns reads
				// "España|Madrid|…".
				sb.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			sb.append(' ');
		}
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void savedNotificationIsReadBackWithImagesVideosAndPlaces() {
		Notification n = fromSync();
		// The object comes out of Gson with no context, so it is given one before save() writes
		// through the provider.
		n.setContext(context);
		n.save();

		// The "_id" of 77 in the JSON is the row id, so appending 77 addresses that single
		// notification.
		Cursor c = context.getContentResolver().query(
				ContentUris.withAppendedId(NotificationsContract.Notifications.CONTENT_URI, 77),
				new String[] {"title", "id_category", "end_date", "cover_image", "dateCalendar"}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Oferta", c.getString(0));
		assertEquals(3, c.getInt(1));
		assertEquals(1900000000000L, c.getLong(2));
		// The stored cover image is b.jpg, the last of the two images in the JSON, not the first.
		assertEquals("http://img.example/b.jpg", c.getString(3));
		assertEquals("2030-01-15", c.getString(4));
		c.close();

		assertEquals("http://img.example/a.jpg http://img.example/b.jpg",
				rows(NotificationsContract.Images.CONTENT_URI, "image_url"));
		assertEquals("http://video.example/v1", rows(NotificationsContract.Videos.CONTENT_URI, "url_video"));
		assertEquals("España|Madrid|Gran Vía 1|Tienda|40.42|-3.70", rows(NotificationsContract.Locations.CONTENT_URI,
				"country", "city", "address", "alias", "latitude", "longitude"));
		// After the save, the same notification id is reported as already present.
		assertTrue(n.alreadyExist());
	}
}
