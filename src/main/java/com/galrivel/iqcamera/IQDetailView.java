/*
 * Shows one face picture and the icon for its score, both read from the starting intent, and
 * offers a share button that opens ShareView with that same face. The PNG bytes decoded for
 * display in onCreate are captured by the click listener and forwarded unchanged as share_img,
 * with from_detail set to 1. IQ_ICONS turns the score into an icon by index score minus one.
 */
package com.galrivel.iqcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class IQDetailView extends Activity {

	/**
	 * The score icons by detect_iq, 1 to 12, the same that IQImageView draws below each face.
	 */
	static final int[] IQ_ICONS = {R.drawable.icon_iq_3, R.drawable.icon_iq_10, R.drawable.icon_iq_50,
			R.drawable.icon_iq_60, R.drawable.icon_iq_70, R.drawable.icon_iq_75, R.drawable.icon_iq_80,
			R.drawable.icon_iq_100, R.drawable.icon_iq_120, R.drawable.icon_iq_140, R.drawable.icon_iq_150,
			R.drawable.icon_iq_200};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iqdetailview);
		// IQImageView hands over the face as PNG bytes and its score.
		final byte[] face_img = getIntent().getByteArrayExtra("face_img");
		// A missing detect_iq becomes 1 and shows IQ_ICONS[0]; only 1 to 12 index the table, and
		// any other value throws ArrayIndexOutOfBoundsException at the icon lookup below.
		int detect_iq = getIntent().getIntExtra("detect_iq", 1);
		ImageView face = (ImageView)findViewById(R.id.detail_face);
		// face_img must be present, since its length is read here; decodeByteArray gives null for
		// bytes that are not an image, which leaves the view empty.
		face.setImageBitmap(BitmapFactory.decodeByteArray(face_img, 0, face_img.length));
		ImageView iq = (ImageView)findViewById(R.id.detail_iq);
		// Score minus one is the index: detect_iq 10 gives IQ_ICONS[9], icon_iq_140.
		iq.setImageResource(IQ_ICONS[detect_iq-1]);
		findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent main = new Intent(IQDetailView.this, ShareView.class);
				main.putExtra("share_img",face_img);
				// 1 tells ShareView that the image is one face from this screen.
				main.putExtra("from_detail",1);
				startActivity(main);
			}});
	}
}
