package net.bridario.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import net.bridario.core.v1.commons.streaming.MediaPlayerService;
import net.bridario.core.v2.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app under Robolectric as its user does: the main looper and the clock move on while background work and the backend stand-in answer. */
public final class Run {

	private Run() {
	}

	/**
	 * The host's part of a start: the backend stand-in answers, and binding to the app's one bound service
	 * (MediaPlayerService) hands over that service's own binder, as Android does.
	 */
	public static void host() {
		BackendServer.start();
		// The device's clock shows today, as a phone's does (Robolectric's starts in 1970).
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
				service.onBind(new Intent(app, MediaPlayerService.class)));
	}

	/** From the launcher to the main screen, as a first run goes: Splash on the asset config, then the stand-in's. */
	public static <T extends Activity> T launch(Class<T> main) {
		host();
		Robolectric.buildActivity(SplashActivity.class).setup();
		return next(main, 30);
	}

	/** Lets the app run until the condition holds (at most the given seconds of app time; a slow machine gets thrice as many of real time, and ten more). */
	public static void until(BooleanSupplier condition, int seconds) {
		until(condition, seconds, false);
	}

	/** As until(condition, seconds); with timeOk, running out of time ends the wait without an error. */
	public static void until(BooleanSupplier condition, int seconds, boolean timeOk) {
		long realEnd = Instant.now().toEpochMilli() + 1000L * (10 + 3 * seconds);
		for (int step = 0; step < seconds * 10 && Instant.now().toEpochMilli() < realEnd; step++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (!timeOk) throw new AssertionError("the app did not get there in time");
	}

	/** The next activity the app starts, once it has started one, created and shown. */
	public static <T extends Activity> T next(Class<T> type, int seconds) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] started = new Intent[1];
		until(() -> {
			Intent i = app.getNextStartedActivity();
			while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
				i = app.getNextStartedActivity();
			}
			started[0] = i;
			return i != null;
		}, seconds);
		ActivityController<T> c = Robolectric.buildActivity(type, started[0]).setup();
		return c.get();
	}

	/** The view the user taps to choose a text shown on the screen (a menu row, a button): its nearest clickable holder. */
	public static View row(Activity a, String title) {
		View v = find(a.getWindow().getDecorView(), title);
		while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
		if (v == null) throw new AssertionError("no row " + title);
		return v;
	}

	/** The first text view under v that reads the text (in any letter case), or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Before a test's Android is set up, the last test's app work still running in the background (an AsyncTask that a
	 * screen started as the test ended) finishes, so that it answers to that test's Android, not to the next one's
	 * half-made one (META-INF/services names this plug-in). Each test's Application is a new process's: Foreground's
	 * single instance, kept in a static field, is made again for it, as a new process would.
	 */
	public static class Settle implements TestEnvironmentLifecyclePlugin {
		@Override
		public void onSetupApplicationState() {
			try {
				ThreadPoolExecutor pool = (ThreadPoolExecutor) Class.forName("android.os.AsyncTask", true,
						Thread.currentThread().getContextClassLoader()).getField("THREAD_POOL_EXECUTOR").get(null);
				for (int i = 0; i < 600 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) Thread.sleep(50);
				Field foreground = Class.forName("net.bridario.core.v1.commons.components.Foreground", true,
						Thread.currentThread().getContextClassLoader()).getDeclaredField("sInstance");
				foreground.setAccessible(true);
				foreground.set(null, null);
			} catch (ReflectiveOperationException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Robolectric's ViewAnimator shadow divides by the child count in showNext, which Android does not; the main
	 * banner's flipper is empty while no banner notification is stored. This shadow (robolectric.properties) lets
	 * Android's own code run.
	 */
	@Implements(ViewAnimator.class)
	public static class AndroidViewAnimator extends ShadowViewGroup {
	}
}
