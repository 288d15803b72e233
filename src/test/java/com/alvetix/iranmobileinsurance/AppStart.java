/*
 * Walks the app from SplashActivity, started by an explicit intent, through at most five screens.
 * For each screen, the class named by the current intent is built with that intent and set up in
 * Robolectric, then given time to load. Its visible texts are printed, and its window is drawn
 * into a PNG under target/. The next started intent that names a component becomes the following
 * screen. The loop ends after screen 5, or as soon as a screen starts no further activity.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the manifest's launcher activity in Robolectric against the
 * stand-in server, follows each activity the app starts, prints what each screen shows and
 * saves a screenshot of each under target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void Run() throws Exception {
		StandIn.Start();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.alvetix.iranmobileinsurance", "com.alvetix.iranmobileinsurance.SplashActivity");
		// The bound of five stops a chain of screens that keep starting one another from looping
		// forever.
		for (int screen = 1; intent != null && screen <= 5; screen++) {
			// asSubclass throws ClassCastException if the intent names a class that is not an
			// Activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// The condition never holds, so only the 4000 ms limit ends this wait, giving the new
			// screen time before it is read.
			StandIn.WaitFor(() -> false, 4000);
			System.out.println("=== Screen " + screen + ": " + cls.getSimpleName());
			View root = activity.getWindow().getDecorView();
			PrintTexts(root);
			Save(root, new File("target/screen-" + screen + "-" + cls.getSimpleName() + ".png"));
			intent = Shadows.shadowOf(activity).getNextStartedActivity();
			while (intent != null && intent.getComponent() == null) {
				System.out.println("(intent " + intent + ")");
				intent = Shadows.shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	static void PrintTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
		// are skipped here.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				PrintTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static void Save(View root, File file) throws Exception {
		// A root that was never laid out has width or height 0, so a 480 by 800 bitmap is used
		// instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file);
	}
}
