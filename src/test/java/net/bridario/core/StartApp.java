package net.bridario.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.FidelizacionJobTest;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start (README): the backend stand-in, then the launcher activity under Robolectric, followed to
 * the screen it opens; prints what that screen shows and writes a PNG of it under target/.
 * Run with `mvn test -Dtest=StartApp#phone` or `-Dtest=StartApp#tablet`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void phone() throws IOException {
		MainActivity main = start(MainActivity.class);
		show(main, "target/start-phone.png");
		// The phone's menu (layout 1) slides in from its button, as the user opens it.
		main.findViewById(R.id.slidingCategoryLabel).performClick();
		Run.until(() -> false, 1, true);
		show(main, "target/start-phone-menu.png");
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() throws IOException {
		MainActivityTablet main = FidelizacionJobTest.launch(MainActivityTablet.class);
		// The main banner shows its picture (read 5 s after the screen opens, then loaded and slid in) before the start draws.
		ViewFlipper banner = main.findViewById(R.id.banner_flipper);
		Run.until(() -> banner.getCurrentView() instanceof ImageView && ((ImageView) banner.getCurrentView()).getDrawable() != null
				&& (banner.getCurrentView().getAnimation() == null || banner.getCurrentView().getAnimation().hasEnded()), 20);
		show(main, "target/start-tablet.png");
	}

	private static <T extends Activity> T start(Class<T> screen) {
		T activity = Run.launch(screen);
		Run.until(() -> false, 3, true);
		return activity;
	}

	private static void show(Activity activity, String png) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png);
	}

	private static void print(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
		}
	}
}
