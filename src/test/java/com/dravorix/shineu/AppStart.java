/*
 * Runs as a single JUnit test. It starts the test backend, publishes its base URL in the
 * shineu.server system property, and finds the launcher class by reflection from the package's
 * launch intent. The shown screen is measured and laid out at exactly 1080 by 1920 pixels before
 * it is drawn, because a view that was never laid out has no size to draw into; the native
 * graphics mode makes that drawing produce real pixels.
 */
package com.dravorix.shineu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravorix.shineu.stubs.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README), not part of the test suite: runs the app in its host,
 * Robolectric, against the backend replacement. It launches the launcher activity as the system
 * would, prints the texts of the screen it shows and saves a screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(0);
		System.setProperty("shineu.server", backend.baseUrl());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// A launcher that finishes during setup, such as one that forwards straight to another
			// screen, has its next started activity built instead; only one such hop is followed.
			Activity shown = activity.isFinishing() ? Robolectric
					.buildActivity(Class.forName(shadowOf(activity).getNextStartedActivity().getComponent()
							.getClassName()).asSubclass(Activity.class)).setup().get() : activity;
			System.out.println("Screen: " + shown.getClass().getSimpleName());
			View root = shown.getWindow().getDecorView();
			printTexts(root);
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			// Stops the backend even when launching or drawing throws.
			backend.stop();
		}
	}

	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree, so none of the texts inside it are
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their labels and contents are printed as
		// well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
