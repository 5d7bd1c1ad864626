/*
 * Drives IQImageView under Robolectric with synthetic photos: a BACK background with SKIN squares
 * that ShadowFaceDetector reports as faces. The tests cover the missing-input toast, a photo with
 * no faces, saving and sharing through the menu and the save dialog, the back button, the ad
 * choice by locale, bitmap release on destroy, the badges drawn for each face and the detail crop
 * opened by a touch. FACE_A and FACE_B are placed so that badges and crops overlap, which lets the
 * detail test tell a clean crop from one cut out of the drawn picture.
 */
package com.galrivel.iqcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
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
	// Both exact in RGB 565, read back alike by getPixel and by the PNG encoder.
	static final int SKIN = 0xFFDEA284, BACK = 0xFF2141A5;

	/** A 400 x 240 photo of BACK with a SKIN square for each {left, top, side}, as PNG bytes. */
	static byte[] photo(int[]... squares) {
		// The bitmap is wider than it is tall, and the touch test relies on that to scale by
		// width.
		Bitmap bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(BACK);
		Paint paint = new Paint();
		paint.setColor(SKIN);
		for (int[] s : squares) {
			// Later squares paint over earlier ones where they overlap.
			new Canvas(bitmap).drawRect(s[0], s[1], s[0] + s[2], s[1] + s[2], paint);
		}
		return png(bitmap);
	}

	// Face A: midpoint (320, 100), E = 39, odd: score (3 + 960 + 200 + 39) % 12 + 1 = 3.
	// Face B at the right edge: midpoint (373, 174), E = 27: score (3 + 1119 + 348 + 27) % 12 + 1 = 10.
	// A's bottom badge lies inside B's crop and B's top badge inside A's: only the clean copy has neither.
	static final int[] FACE_A = {281, 61, 78}, FACE_B = {346, 147, 54};

	static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * setup() runs create, start and resume; without oriImg the intent carries no ori_img extra at
	 * all.
	 */
	static ActivityController<IQImageView> start(byte[] oriImg) {
		Intent intent = new Intent();
		if (oriImg != null) {
			intent.putExtra("ori_img", oriImg);
		}
		return Robolectric.buildActivity(IQImageView.class, intent).setup();
	}

	static Bitmap shown(IQImageView activity) {
		ImageView image = activity.findViewById(R.id.mindimage);
		// The bitmap IQImageView put in mindimage, badges included.
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	static void assertToast(IQImageView activity, int id) {
		// Only the latest toast is compared, so an earlier toast in the same run goes unchecked.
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
		// The centre pixel is still BACK, so nothing is drawn over a picture without faces.
		assertEquals(BACK, shown(activity).getPixel(200, 120));
		assertToast(activity, R.string.face_no);
	}

	@Test
	public void menuSaveWritesThePngOfThePictureAndScans() throws Exception {
		IQImageView activity = start(photo()).get();
		shadowOf(activity).clickMenuItem(IQImageView.SAVE_THIS);
		// The saved file is found by its name alone: iq_, fourteen digits and .jpg, directly in
		// external storage.
		File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("iq_\\d{14}\\.jpg"));
		assertEquals(1, saved.length);
		// The file holds exactly the PNG encoding of the displayed bitmap, so saving writes what
		// is on screen.
		assertArrayEquals(png(shown(activity)), Files.readAllBytes(saved[0].toPath()));
		// Apps may not send MEDIA_MOUNTED on newer platforms: the scan asks for the one new file.
		Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		assertToast(activity, R.string.save_done);
	}

	@Test
	public void menuShareStartsShareViewWithThePicture() {
		IQImageView activity = start(photo()).get();
		shadowOf(activity).clickMenuItem(IQImageView.SHARE_THIS);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareView.class.getName(), share.getComponent().getClassName());
		assertArrayEquals(png(shown(activity)), share.getByteArrayExtra("share_img"));
		// from_detail 0 marks the whole picture; the default -1 exposes a missing extra.
		assertEquals(0, share.getIntExtra("from_detail", -1));
	}

	@Test
	public void saveButtonOpensSaveShareCloseAndItsSaveSaves() {
		IQImageView activity = start(photo()).get();
		activity.findViewById(R.id.save_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The labels are compared as literal English strings, so the test assumes the default
		// locale.
		assertEquals("Share", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The positive button is the save choice.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the click posted, before the toast is read.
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
		// Outside Korea, the AdMob view is added as the frame's first child.
		assertTrue(frame.getChildAt(0) instanceof AdView);
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreaShowsDaumUntilItsSecondFailureThenAdMob() {
		// Only create and start run here, so the state before resume can be checked.
		ActivityController<IQImageView> controller = Robolectric.buildActivity(IQImageView.class).create().start();
		IQImageView activity = controller.get();
		View daum = activity.findViewById(R.id.adview);
		FrameLayout frame = activity.findViewById(R.id.ad_frame);
		assertEquals(View.VISIBLE, daum.getVisibility());
		assertEquals(0, frame.getChildCount());
		// The MobileAdView stub fails every request made while it is visible with a listener;
		// after resume the Daum view is hidden and AdMob fills the frame.
		controller.resume();
		assertEquals(View.INVISIBLE, daum.getVisibility());
		assertTrue(frame.getChildAt(0) instanceof AdView);
	}

	@Test
	public void destroyFreesTheBitmaps() {
		ActivityController<IQImageView> controller = start(photo());
		Bitmap picture = shown(controller.get());
		controller.destroy();
		// The bitmap shown before destroy is recycled afterwards.
		assertTrue(picture.isRecycled());
	}

	@Test
	public void eachFaceGetsTheBadgesOfItsScore() {
		IQImageView activity = start(photo(FACE_A, FACE_B)).get();
		// Two faces are found, so face_ok is the toast.
		assertToast(activity, R.string.face_ok);
		Bitmap shown = shown(activity);
		// Score 3 with an odd E takes the _2 top badge; a score of 8 and up takes _1 whatever E.
		assertBadges(activity, shown, 320, 100, 39, R.drawable.icon_iq_50_2, R.drawable.icon_iq_50);
		assertBadges(activity, shown, 373, 174, 27, R.drawable.icon_iq_140_1, R.drawable.icon_iq_140);
	}

	/** A point that both top badge placements cover, and one inside the score icon below. */
	static void assertBadges(IQImageView activity, Bitmap shown, int x, int y, int e, int top, int bottom) {
		// For face A with e = 39, the top point is (320 - 19, 100 - 66) = (301, 34) and the bottom
		// point is (320, 166); integer division rounds e / 2 and e * 17 / 10 down.
		assertEquals(colour(activity, top), shown.getPixel(x - e / 2, y - e * 17 / 10));
		assertEquals(colour(activity, bottom), shown.getPixel(x, y + e * 17 / 10));
	}

	static int colour(IQImageView activity, int drawable) {
		// Each badge is identified by its own pixel at (50, 30), so every drawable checked must be
		// at least 51 x 31.
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(50, 30);
	}

	@Test
	public void touchingAFaceOpensItsDetailWithAClippedCleanCrop() {
		IQImageView activity = start(photo(FACE_A, FACE_B)).get();
		ImageView image = activity.findViewById(R.id.mindimage);
		// The bitmap is wider than tall, so it is matched to the view along its width.
		float scale = image.getWidth() / 400f;
		// Bitmap point (10, 10) is plain background, outside both faces, so no activity starts.
		touch(image, 10 * scale, 10 * scale);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Face A's 78-wide square lies fully inside the bitmap, so its crop is 78 x 78, with score
		// 3.
		assertDetail(activity, image, 320 * scale, 100 * scale, 3, 78, 78);
		// B's 54-wide square from x = 346 is trimmed to end before the bitmap's edge.
		assertDetail(activity, image, 373 * scale, 174 * scale, 10, 53, 54);
	}

	static void touch(View view, float x, float y) {
		// A single ACTION_DOWN at view coordinates, with down and event times 0 and no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void assertDetail(IQImageView activity, View image, float x, float y, int iq, int width, int height) {
		touch(image, x, y);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(IQDetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals(iq, detail.getIntExtra("detect_iq", 0));
		byte[] png = detail.getByteArrayExtra("face_img");
		Bitmap face = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(width, face.getWidth());
		assertEquals(height, face.getHeight());
		int[] pixels = new int[width * height];
		face.getPixels(pixels, 0, width, 0, 0, width, height);
		// Only SKIN and BACK appear, so the crop holds no badge pixels even though each face's
		// badges fall inside the other's crop.
		for (int pixel : pixels) {
			assertTrue(pixel == SKIN || pixel == BACK);
		}
		// One touch starts exactly one activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
