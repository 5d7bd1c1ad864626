/*
 * Starts IQDetailView under Robolectric with a plain photo as face_img and a score of 10. It
 * checks that the face is decoded, that the icon matches the score, and that the share button
 * hands the same bytes to ShareView marked as a single face.
 */
package com.galrivel.iqcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IQDetailViewTest {
	@Test
	public void showsTheFaceAndItsScoreAndSharesTheFace() {
		byte[] face = IQImageViewTest.photo();
		Intent intent = new Intent().putExtra("face_img", face).putExtra("detect_iq", 10);
		IQDetailView activity = Robolectric.buildActivity(IQDetailView.class, intent).setup().get();
		ImageView shown = activity.findViewById(R.id.detail_face);
		// photo() with no squares is all BACK, so the corner pixel proves the bytes were decoded
		// into the view.
		assertEquals(IQImageViewTest.BACK, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
		ImageView iq = activity.findViewById(R.id.detail_iq);
		// Score 10 maps to IQ_ICONS[9], which is icon_iq_140.
		assertEquals(R.drawable.icon_iq_140, shadowOf(iq.getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.share_btn).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareView.class.getName(), share.getComponent().getClassName());
		assertArrayEquals(face, share.getByteArrayExtra("share_img"));
		// The default -1 makes a missing extra fail instead of passing as 0.
		assertEquals(1, share.getIntExtra("from_detail", -1));
	}
}
