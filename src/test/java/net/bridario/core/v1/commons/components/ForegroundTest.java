package net.bridario.core.v1.commons.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // without AppGlobals, whose listener starts analytics calls
public class ForegroundTest {

	private final List<String> events = new ArrayList<>();

	@Before
	public void listen() {
		Foreground foreground = new Foreground();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(foreground);
		foreground.addListener(new Foreground.Listener() {
			@Override
			public void onBecameForeground() {
				events.add("foreground");
			}

			@Override
			public void onBecameBackground() {
				events.add("background");
			}
		});
	}

	@Test
	public void foregroundOnTheFirstScreenAndBackgroundWhenTheLastOneStops() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		// Going on to a second screen is no trip to the background.
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
		first.pause().stop();
		assertEquals(Arrays.asList("foreground"), events);

		second.pause().stop();
		assertEquals(Arrays.asList("foreground", "background"), events);

		second.restart().resume();
		assertEquals(Arrays.asList("foreground", "background", "foreground"), events);
	}

	@Test
	public void aRotationIsNotReported() {
		Robolectric.buildActivity(Activity.class).setup().recreate();
		assertEquals(Arrays.asList("foreground"), events);
	}
}
