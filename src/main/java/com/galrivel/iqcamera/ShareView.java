/*
 * Shows the picture received as share_img. On the share button it writes those bytes to a file in
 * external storage and offers them to other apps through a system chooser. from_detail only picks
 * the accompanying text: 1 for a single face, any other value for the whole photo.
 */
package com.galrivel.iqcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class ShareView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareview);
		// The PNG bytes of the whole photo (from_detail 0) or of one face (from_detail 1).
		final byte[] share_img = getIntent().getByteArrayExtra("share_img");
		final int from_detail = getIntent().getIntExtra("from_detail", 0);
		ImageView image = (ImageView)findViewById(R.id.share_image);
		// share_img must be present, since its length is read here.
		image.setImageBitmap(BitmapFactory.decodeByteArray(share_img, 0, share_img.length));
		findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Other apps read the picture from a file in external storage.
				File file = new File(Environment.getExternalStorageDirectory(), "iq_share.png");
				try {
					// The finally closes the stream even if write throws; an exception from either
					// still reaches the catch below.
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(share_img);
					} finally {
						out.close();
					}
				} catch (Exception e) {
					Toast.makeText(ShareView.this, getString(R.string.initial_error), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/png");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				send.putExtra(Intent.EXTRA_TEXT, from_detail == 1 ? "The IQ of this face, by IQ Camera" : "My photo's IQs, by IQ Camera");
				// createChooser wraps send in an ACTION_CHOOSER intent that carries it as
				// EXTRA_INTENT, so the user picks the receiving app each time.
				startActivity(Intent.createChooser(send, "Share"));
			}});
	}
}
