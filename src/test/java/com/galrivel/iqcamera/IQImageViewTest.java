package com.galrivel.iqcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IQImageViewTest {
	// Both exact in RGB 565.
	static final int SKIN = 0xFFE7A284, BACK = 0xFF2141A5;

	/** A 400 x 240 photo of BACK with a SKIN square for each {left, top, side}, as PNG bytes. */
	static byte[] photo(int[]... squares) {
		Bitmap bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(BACK);
		Paint paint = new Paint();
		paint.setColor(SKIN);
		for (int[] s : squares) {
			new Canvas(bitmap).drawRect(s[0], s[1], s[0] + s[2], s[1] + s[2], paint);
		}
		return png(bitmap);
	}

	static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static ActivityController<IQImageView> start(byte[] oriImg) {
		Intent intent = new Intent();
		if (oriImg != null) {
			intent.putExtra("ori_img", oriImg);
		}
		return Robolectric.buildActivity(IQImageView.class, intent).setup();
	}

	static Bitmap shown(IQImageView activity) {
		ImageView image = activity.findViewById(R.id.mindimage);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	static void assertToast(IQImageView activity, int id) {
		assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutOriImgItToastsErrorRetry() {
		assertToast(start(null).get(), R.string.error_retry);
	}

	@Test
	public void aPhotoWithoutFacesIsShownWithFaceNo() {
		IQImageView activity = start(photo()).get();
		assertEquals(400, shown(activity).getWidth());
		assertEquals(BACK, shown(activity).getPixel(200, 120));
		assertToast(activity, R.string.face_no);
	}

	@Test
	public void menuSaveWritesThePngOfThePictureAndScans() throws Exception {
		IQImageView activity = start(photo()).get();
		shadowOf(activity).clickMenuItem(IQImageView.SAVE_THIS);
		File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("iq_\\d{14}\\.jpg"));
		assertEquals(1, saved.length);
		assertArrayEquals(png(shown(activity)), Files.readAllBytes(saved[0].toPath()));
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, shadowOf(activity).getBroadcastIntents().get(0).getAction());
		assertToast(activity, R.string.save_done);
	}

	@Test
	public void menuShareStartsShareViewWithThePicture() {
		IQImageView activity = start(photo()).get();
		shadowOf(activity).clickMenuItem(IQImageView.SHARE_THIS);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareView.class.getName(), share.getComponent().getClassName());
		assertArrayEquals(png(shown(activity)), share.getByteArrayExtra("share_img"));
		assertEquals(0, share.getIntExtra("from_detail", -1));
	}

	@Test
	public void saveButtonOpensSaveShareCloseAndItsSaveSaves() {
		IQImageView activity = start(photo()).get();
		activity.findViewById(R.id.save_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Share", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertToast(activity, R.string.save_done);
	}

	@Test
	public void backButtonFinishes() {
		IQImageView activity = start(photo()).get();
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void defaultLocaleGetsAdMob() {
		IQImageView activity = start(photo()).get();
		FrameLayout frame = activity.findViewById(R.id.ad_frame);
		assertTrue(frame.getChildAt(0) instanceof AdView);
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreaShowsDaumUntilItsSecondFailureThenAdMob() {
		ActivityController<IQImageView> controller = Robolectric.buildActivity(IQImageView.class).create().start();
		IQImageView activity = controller.get();
		View daum = activity.findViewById(R.id.adview);
		FrameLayout frame = activity.findViewById(R.id.ad_frame);
		assertEquals(View.VISIBLE, daum.getVisibility());
		assertEquals(0, frame.getChildCount());
		controller.resume();
		assertEquals(View.INVISIBLE, daum.getVisibility());
		assertTrue(frame.getChildAt(0) instanceof AdView);
	}

	@Test
	public void destroyFreesTheBitmaps() {
		ActivityController<IQImageView> controller = start(photo());
		Bitmap picture = shown(controller.get());
		controller.destroy();
		assertTrue(picture.isRecycled());
	}
}
