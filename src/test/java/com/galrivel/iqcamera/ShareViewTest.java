/*
 * Opens ShareView with a whole-photo picture and checks that it is displayed. It then presses
 * share and follows the chooser to the send intent, whose stream Uri must read back as the very
 * bytes given in share_img.
 */
package com.galrivel.iqcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {
	@Test
	public void shareHandsThePictureToAChooser() throws Exception {
		byte[] picture = IQImageViewTest.photo();
		Intent intent = new Intent().putExtra("share_img", picture).putExtra("from_detail", 0);
		ShareView activity = Robolectric.buildActivity(ShareView.class, intent).setup().get();
		ImageView shown = activity.findViewById(R.id.share_image);
		// The 400-wide test photo is decoded at full width.
		assertEquals(400, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		activity.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file written on share holds the received bytes unchanged.
		assertArrayEquals(picture, activity.getContentResolver().openInputStream(stream).readAllBytes());
	}
}
