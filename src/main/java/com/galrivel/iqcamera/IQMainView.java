/*
 * The two buttons start outside activities for a result, using request codes owned by IQImageView.
 * onActivityResult picks the source by that code, turns the answer into bytes and launches
 * IQImageView. A cancelled or empty answer is ignored, and any failure while reading ends in an
 * error_retry toast with nothing started.
 */
package com.galrivel.iqcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The start: it takes a photo from the camera or the album and hands its bytes to IQImageView as
 * "ori_img".
 */
public class IQMainView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iqmainview);
		findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), IQImageView.CMAERA_DONE);
			}});
		findViewById(R.id.album_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pick, IQImageView.ALBUM_DONE);
			}});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, or an answer with no intent, leaves the user on this screen without any
		// message.
		if(resultCode != RESULT_OK || data == null){
			return;
		}
		try{
			ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
			// Every request code other than CMAERA_DONE is read as an album pick.
			if(requestCode == IQImageView.CMAERA_DONE){
				// The camera returns a small bitmap as "data".
				Bitmap photo = (Bitmap)data.getParcelableExtra("data");
				// PNG is lossless and ignores the quality value 100.
				photo.compress(Bitmap.CompressFormat.PNG, 100, byteArr);
			} else {
				// The picked file is copied byte for byte in whatever format it has, so ori_img
				// may hold any image format the gallery returns; try-with-resources closes the
				// stream even when a read throws.
				try(InputStream in = getContentResolver().openInputStream(data.getData())){
					byte[] buf = new byte[8192];
					// read returns -1 at the end of the stream, which ends the loop; a read of 0
					// bytes would end it too.
					for(int n; (n = in.read(buf)) > 0; ){
						byteArr.write(buf, 0, n);
					}
				}
			}
			Intent main = new Intent(IQMainView.this, IQImageView.class);
			main.putExtra("ori_img",byteArr.toByteArray());
			startActivity(main);
		} catch (Exception e){
			Toast.makeText(IQMainView.this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
		}
	}
}
