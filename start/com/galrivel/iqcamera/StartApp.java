// The start command (README.md): runs the app on a photo file under Robolectric, its Android host
// here, doing the host's part alone. It launches IQMainView as Android would, presses Album, answers
// the pick with the photo's Uri as the gallery would, follows the activity that the app starts,
// prints each toast and writes a PNG of the screen then showing. Not a test: surefire runs it only
// when asked by name.
package com.galrivel.iqcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Toasts already reported; printToasts prints only when the count has grown since its last
	 * call.
	 */
	private int toasts;

	@Test
	public void start() throws Exception {
		// setup() takes IQMainView through create, start and resume, as a launch would.
		Activity launcher = Robolectric.buildActivity(IQMainView.class).setup().get();
		launcher.findViewById(R.id.album_btn).performClick();
		ShadowActivity host = shadowOf(launcher);
		// The pick that the Album button asked for; its request code is what receiveResult hands
		// back later.
		Intent pick = host.getNextStartedActivityForResult().intent;
		// Cleared so that the next started activity is only what the answer leads to.
		host.clearNextStartedActivities();
		// The path comes from the photo system property; a relative path resolves against the
		// working directory.
		Uri photo = Uri.fromFile(new File(System.getProperty("photo")).getAbsoluteFile());
		// Delivers the photo as an OK answer, so onActivityResult reads it and then either starts
		// IQImageView or shows a toast.
		host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		printToasts();
		// null when the answer led to no activity, as after an error toast; the launcher's screen
		// is then drawn.
		Intent started = host.getNextStartedActivity();
		Activity shown = launcher;
		if (started != null) {
			// Only the first started activity is followed, built with its own intent so that its
			// extras reach onCreate.
			Class<? extends Activity> next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(next, started).setup().get();
			printToasts();
		}
		// The decor view covers the whole window, so the image includes everything on screen.
		View screen = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Written to the path in the screen system property; try-with-resources closes the file.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("screen"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Each step of the app shows one toast at most. */
	private void printToasts() {
		// Only the latest toast text is available, so if two toasts appear in one step only the
		// second is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		toasts = ShadowToast.shownToastCount();
	}
}
