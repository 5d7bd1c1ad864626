/*
 * Presses IQMainView's buttons under Robolectric, answers the outside activity they ask for, and
 * checks which activity the app then starts and with which bytes. An album pick must pass the
 * file's bytes unchanged, a camera bitmap must arrive as its PNG encoding, and a cancelled pick
 * must start nothing.
 */
package com.galrivel.iqcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class IQMainViewTest {
	/**
	 * JUnit makes a new test instance for each test, so every test gets a fresh, resumed activity.
	 */
	private final IQMainView activity = Robolectric.buildActivity(IQMainView.class).setup().get();

	/** Presses the button, answers what it asked for, and gives the activity that the app then starts. */
	private Intent answer(int button, String action, int requestCode, int resultCode, Intent result) {
		activity.findViewById(button).performClick();
		// The intent the button sent for a result, together with its request code.
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		assertEquals(requestCode, asked.requestCode);
		// Cleared so that the activity started after the result is the only one left to read.
		shadowOf(activity).clearNextStartedActivities();
		// Delivers the answer to onActivityResult under the request code the intent was started
		// with.
		shadowOf(activity).receiveResult(asked.intent, resultCode, result);
		// null when the app started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void albumHandsThePickedFilesBytesToIQImageView() throws Exception {
		byte[] photo = IQImageViewTest.photo();
		// A file Uri under the cache dir, readable through the content resolver.
		File file = new File(activity.getCacheDir(), "photo.png");
		Files.write(file.toPath(), photo);
		Intent started = answer(R.id.album_btn, Intent.ACTION_PICK, IQImageView.ALBUM_DONE, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		assertEquals(IQImageView.class.getName(), started.getComponent().getClassName());
		// The same bytes as the file, because the album path copies without re-encoding.
		assertArrayEquals(photo, started.getByteArrayExtra("ori_img"));
	}

	@Test
	public void cameraHandsItsBitmapAsPngToIQImageView() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(IQImageViewTest.SKIN);
		Intent started = answer(R.id.camera_btn, MediaStore.ACTION_IMAGE_CAPTURE, IQImageView.CMAERA_DONE,
				Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		assertEquals(IQImageView.class.getName(), started.getComponent().getClassName());
		// Equal to encoding the same bitmap to PNG here, as IQMainView does.
		assertArrayEquals(IQImageViewTest.png(bitmap), started.getByteArrayExtra("ori_img"));
	}

	@Test
	public void aCancelledPickStartsNothing() {
		// RESULT_CANCELED with null data returns early, so nothing is started.
		assertNull(answer(R.id.album_btn, Intent.ACTION_PICK, IQImageView.ALBUM_DONE, Activity.RESULT_CANCELED, null));
	}
}
