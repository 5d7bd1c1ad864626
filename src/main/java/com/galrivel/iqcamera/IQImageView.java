/*
 * Shows a photo passed in as bytes under "ori_img", finds up to ten faces in it with the platform
 * FaceDetector, and draws a pair of score badges onto each face. Each face gets a score from 1 to
 * 12, worked out from its midpoint and eye distance. Touching inside a face's box crops that face
 * from an unmarked copy and opens IQDetailView with its score. Save and Share, reached from the
 * options menu or the save button's dialog, compress the badged bitmap to PNG and either write it
 * to external storage or pass it to ShareView. A MobileAdView banner is used when the locale's
 * country is "KOR" and an AdView banner otherwise; after a second MobileAdView failure, add_admob
 * switches to an AdView, and admob_go tells onResume which banner to refresh.
 */
package com.galrivel.iqcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class IQImageView extends Activity implements AdHttpListener{

	/**
	 * Passed to FaceDetector as the maximum face count, so faces after the tenth are not reported.
	 */
	private static final int NUM_FACES = 10;
	/**
	 * Filled by findFaces; only the first face_num entries are valid.
	 */
	FaceDetector.Face[] faces = new FaceDetector.Face[NUM_FACES];
	private int face_num =0;
	/**
	 * Score of each face, indexed like faces, so the touch handler can send the right score for
	 * the face that was hit.
	 */
	private int[] face_mind = new int[NUM_FACES];
    static final int CMAERA_DONE=0;
    static final int ALBUM_DONE=1;
    /**
     * Item ids for the options menu, matched again in onOptionsItemSelected.
     */
    static final int SAVE_THIS=3;
    static final int SHARE_THIS=4;
    /**
     * image_ori_bit is the decoded mutable copy; resized_bitmap gets the badges and is displayed,
     * saved and shared; resized_bitmap_bak stays unmarked so crops carry no badges.
     */
    private Bitmap image_ori_bit, resized_bitmap, resized_bitmap_bak;
    private ImageButton save_btn, back_btn;
    /**
     * Each face overwrites these, so after the loop they refer only to the last face's badges,
     * which is what onDestroy recycles.
     */
    private Bitmap iq_img, touch_img, iq_img2, touch_img2;
    /**
     * View-to-bitmap scale factors, worked out again on every touch.
     */
    private float adjust_width=1;
    private float adjust_height=1;
    int detect_iq=1;
    /**
     * Created lazily by add_admob; admob_go becomes 1 once that banner is in use, and count
     * tallies failed MobileAdView downloads.
     */
    AdView admobView = null;
	int admob_go = 0;
	int count=0;
    
    @Override
    public void didDownloadAd_AdListener(){ Log.d("Activity","didDownloadAd_AdListener()");}

    @Override
    public void failedDownloadAd_AdListener(int errorCode, String errorMessage){
      this.count++;
      if(count>1){
    	  add_admob();
      }
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("Activity","onConfigurationChanged()");
	    // Only logs whether the MobileAdView banner exists; nothing is rebuilt on a configuration
	    // change.
	    if(adView!=null){
	        Log.d("Activity","onConfigurationChanged() - adview alive");
	    } else { Log.d("Activity","onConfigurationChanged() - none adview");
	    }
	}
	
	@Override
	public void onResume(){
	    Log.d("Activity","onResume()");
		super.onResume();
		// While the MobileAdView is still the active banner it is shown again, undoing the hide in
		// onStop; after the switch a fresh AdView request is made instead.
		if(admob_go == 0){
		if(adView!=null){
			adView.setVisibility(View.VISIBLE);
		}} else if(admobView!=null){
			admobView.loadAd(new AdRequest());}
	}
	
	@Override
	public void onStop(){
	    Log.d("Activity","onStop()");
		// Hidden before super.onStop so it is not visible while the activity is stopped; onResume
		// shows it again.
		if(adView!=null){
			adView.setVisibility(View.INVISIBLE);
		}
		super.onStop();
	}
	
	/**
	 * Hides the MobileAdView, adds one AdView to ad_frame on the first call and only reloads it on
	 * later calls, then sets admob_go so onResume reloads this banner rather than showing the
	 * other.
	 */
	public void add_admob(){
		if(adView!=null){
			adView.setVisibility(View.INVISIBLE);
		}
		if(admobView==null){
		   admobView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		   FrameLayout layout = (FrameLayout)findViewById(R.id.ad_frame);
		   layout.addView(admobView);
		   admobView.loadAd(new AdRequest());
		   }
		else{
		   admobView.loadAd(new AdRequest());
		}
		admob_go = 1;
	}
	
	/**
	 * Stays null unless the locale branch in onCreate assigns it, which is why every use checks
	 * for null.
	 */
	private MobileAdView adView =null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything after super runs inside one try, so any failure, such as a missing "ori_img"
        // extra or an exception while scaling a badge, shows error_retry and leaves the screen
        // partly set up.
        super.onCreate(savedInstanceState);
		try{
        // getISO3Country gives a three-letter country code, which is upper-cased and compared with
        // "KOR" below.
        String country = getResources().getConfiguration().locale.getISO3Country();
        setContentView(R.layout.mindimageview);
        back_btn = (ImageButton)findViewById(R.id.back_btn);
        save_btn = (ImageButton)findViewById(R.id.save_btn);
        back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					finish();
			}});
        save_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					go_select_box();
			}});
        if(("KOR").equals(country.toUpperCase())){
            AdConfig.setClientId("YOUR_DAUM_CLIENT_ID");
            adView =(MobileAdView)findViewById(R.id.adview);
            adView.setAdListener(this);
            adView.setVisibility(View.VISIBLE);
        } else {
        	if(adView!=null){
        		adView.setVisibility(View.INVISIBLE);
        	}
        	// For other locales an AdView banner is added to ad_frame and a request starts at
        	// once.
        	AdView admobView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        	FrameLayout layout = (FrameLayout)findViewById(R.id.ad_frame);
        	layout.addView(admobView);
        	admobView.loadAd(new AdRequest());
        }
		byte[] face_bit = getIntent().getByteArrayExtra("ori_img");
		// A mutable RGB 565 copy: FaceDetector reads 565 only, and createScaledBitmap hands an
		// immutable bitmap of the same size back unchanged, where the badges' Canvas would throw.
		image_ori_bit = BitmapFactory.decodeByteArray(face_bit, 0, face_bit.length).copy(Bitmap.Config.RGB_565, true);
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inSampleSize = 8; 
		// Both copies have the same size as the mutable source, so each call makes a separate
		// bitmap, and drawing on resized_bitmap leaves resized_bitmap_bak unchanged.
		resized_bitmap = Bitmap.createScaledBitmap (image_ori_bit, image_ori_bit.getWidth(), image_ori_bit.getHeight(), true); 
		resized_bitmap_bak = Bitmap.createScaledBitmap (image_ori_bit, image_ori_bit.getWidth(), image_ori_bit.getHeight(), true);
		// The detector is sized to the exact bitmap it scans; findFaces returns how many slots of
		// faces it filled, from 0 to 10.
		FaceDetector facedetector = new FaceDetector(resized_bitmap.getWidth(), resized_bitmap.getHeight(), faces.length);
		face_num = facedetector.findFaces(resized_bitmap, faces);
		
	    // EYES_DIS, 1.5 times the eye distance, is the unit for badge size, badge placement, the
	    // touch box and the crop.
	    for(int i=0;i<face_num;i++){
	    	PointF midPoint = new PointF();
	    	faces[i].getMidPoint(midPoint);
	    	float EYES_DIS = faces[i].eyesDistance()*1.5f;
	    	// A new Canvas for each face wraps the same bitmap, so badges from earlier faces stay
	    	// as later ones are drawn.
	    	Canvas canvas = new Canvas(resized_bitmap);
	    	Paint myPaint = new Paint(); 
	    	myPaint.setStrokeWidth(5); 
	    	myPaint.setStyle(Paint.Style.STROKE);
	    	// score (1..12) derived from the face position and size
	    	detect_iq = ((3+((int) midPoint.x*3)+((int) midPoint.y*2)+(int)EYES_DIS)%12)+1;
	    	face_mind[i]=detect_iq;
	    	// Picks between the _1 and _2 top-badge variants for scores 1 to 7; scores 8 to 12
	    	// have only one top badge. Example: EYES_DIS 40.5 truncates to 40, parity 0.
	    	int eyes_parity = (int)EYES_DIS%2;
	    	// Each case draws a top badge scaled by width*eyes/150*2 and a bottom badge scaled by
	    	// width*eyes/110*2, in integer math from left to right. Example: a 120-pixel icon with
	    	// eyes 40 gives 4800/150 = 32, times 2 = 64. A very small eye distance can give a size
	    	// of 0, which createScaledBitmap rejects with an exception that the outer catch turns
	    	// into the retry toast.
	    	switch(detect_iq){
	    	case 1:
	    		if(eyes_parity==0){
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_3_1);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	// The parity-0 top badge goes 0.85 units left of and 2.3 units above the
	    	    	// midpoint; the parity-1 variant goes 1.3 units left and 2.0 units above.
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		} else {
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_3_2);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*1.3)), (int) ((midPoint.y)-(EYES_DIS*2.0)), myPaint);
	    		}
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_3);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	// The bottom badge goes 0.7 units left of and 1.2 units below the midpoint, the
		    	// same spot in every case.
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
	    		break;
	    	// Cases 2 to 7 repeat the layout of case 1 and differ only in which drawables they
	    	// load.
	    	case 2:
	    		if(eyes_parity==0){
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_10_1);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		} else {
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_10_2);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*1.3)), (int) ((midPoint.y)-(EYES_DIS*2.0)), myPaint);
	    		}
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_10);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
	    		break;
	    	case 3:
	    		if(eyes_parity==0){
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_50_1);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		} else {
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_50_2);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*1.3)), (int) ((midPoint.y)-(EYES_DIS*2.0)), myPaint);
	    		}
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_50);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
	    		break;
	    	case 4:
	    		if(eyes_parity==0){
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_60_1);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		} else {
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_60_2);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*1.3)), (int) ((midPoint.y)-(EYES_DIS*2.0)), myPaint);
	    		}
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_60);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
	    		break;
	    	case 5:
	    		if(eyes_parity==0){
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_70_1);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		} else {
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_70_2);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*1.3)), (int) ((midPoint.y)-(EYES_DIS*2.0)), myPaint);
	    		}
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_70);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
	    		break;
	    	case 6:
	    		if(eyes_parity==0){
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_75_1);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		} else {
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_75_2);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*1.3)), (int) ((midPoint.y)-(EYES_DIS*2.0)), myPaint);
	    		}
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_75);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
	    		break;
	    	case 7:
	    		if(eyes_parity==0){
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_80_1);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		} else {
	    	    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_80_2);
	    	    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
	    	    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*1.3)), (int) ((midPoint.y)-(EYES_DIS*2.0)), myPaint);
	    		}
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_80);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
	    		break;
	    	// Cases 8 to 12 draw the bottom badge first and then the single top badge, at the
	    	// parity-0 position.
	    	case 8:
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_100);
		    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_100_1);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
		    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
		    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		break;
	    	case 9:
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_120);
		    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_120_1);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
		    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
		    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 	    		break;
	    	case 10:
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_140);
		    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_140_1);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
		    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
		    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 	    		break;
	    	case 11:
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_150);
		    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_150_1);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
		    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
		    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		break;
	    	case 12:
		    	iq_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_200);
		    	iq_img2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_iq_200_1);
		    	touch_img = Bitmap.createScaledBitmap(iq_img, iq_img.getWidth()*(int) EYES_DIS/110*2, iq_img.getHeight()*(int) EYES_DIS/110*2, true);
		    	canvas.drawBitmap(touch_img, (int) ((midPoint.x)-(EYES_DIS*0.7)), (int) ((midPoint.y)+(EYES_DIS*1.2)), myPaint); 
		    	touch_img2 = Bitmap.createScaledBitmap(iq_img2, iq_img2.getWidth()*(int) EYES_DIS/150*2, iq_img2.getHeight()*(int) EYES_DIS/150*2, true);
		    	canvas.drawBitmap(touch_img2, (int) ((midPoint.x)-(EYES_DIS*0.85)), (int) ((midPoint.y)-(EYES_DIS*2.3)), myPaint); 
	    		break;
	    	}
	    	
	    }
		// With no faces the unmarked photo is still shown, and touches match nothing because the
		// loop runs zero times.
		if(face_num != 0){
			Toast.makeText(this, getString(R.string.face_ok), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.face_no), Toast.LENGTH_SHORT).show();
		}
	    // Kept in fields for the touch handler, which maps view coordinates back to bitmap
	    // coordinates.
	    bitmap_width = resized_bitmap.getWidth();
		bitmap_height = resized_bitmap.getHeight();
		ImageView mindimage = (ImageView)findViewById(R.id.mindimage);
	    mindimage.setImageBitmap(resized_bitmap); 
	    mindimage.setOnTouchListener(new ImageView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				try{	
				// Only ACTION_DOWN is handled and returns true; every other action returns false.
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				{
					float adjust_final;
					int v_width = v.getWidth(); 
					int v_height = v.getHeight(); 
					float x = event.getX(); 
					float y = event.getY(); 
						for(int i=0;i<face_num;i++){
					    	PointF midPoint = new PointF();
					    	faces[i].getMidPoint(midPoint);
					    	float EYES_DIS = faces[i].eyesDistance()*1.5f;
					    	// The scale is view size over bitmap size: the width ratio for
					    	// landscape bitmaps, otherwise the height ratio. It only scales, with
					    	// no offset. Example: an 800x600 bitmap in a 400x300 view gives 0.5.
					    	adjust_width=(float)v_width/(float)bitmap_width;
							adjust_height=(float)v_height/(float)bitmap_height;
							if(bitmap_width>bitmap_height){
								adjust_final = adjust_width;
							} else { adjust_final = adjust_height;}
					    	// The hit box is a square of plus or minus one unit around the scaled
					    	// midpoint. Example: midpoint (200,150), EYES_DIS 60 and scale 0.5
					    	// accept x 70..130 and y 45..105. Where boxes overlap, each face that
					    	// matches starts its own detail activity.
					    	if(x>=(midPoint.x*adjust_final)-(EYES_DIS*adjust_final) && x<=(midPoint.x*adjust_final)+(EYES_DIS*adjust_final) && y>=(midPoint.y*adjust_final)-(EYES_DIS*adjust_final) && y<=(midPoint.y*adjust_final)+(EYES_DIS*adjust_final)  ){ 
									  // The crop is a square 2 units wide, with its left edge 1
									  // unit left of the midpoint and its top 0.8 units above.
									  // temp_width and temp_height are its right and bottom edges,
									  // and any overhang past the bitmap is cut from the size.
									  int temp_width = ((int)(midPoint.x-EYES_DIS)+(int)EYES_DIS*2);
									  int temp_height = ((int)(midPoint.y-(EYES_DIS*0.8))+(int)EYES_DIS*2);
									  int face_final_width = (int)EYES_DIS*2;
									  int face_final_height = (int)EYES_DIS*2;
									  if(temp_width>bitmap_width){
										  face_final_width = face_final_width-(temp_width-bitmap_width);
									  }if(temp_height>bitmap_height){
										  face_final_height = face_final_height-(temp_height-bitmap_height);
									  }
									  // The origin is clamped to 0 first, and then the while loops
									  // shrink the size until right and bottom are strictly inside
									  // the bitmap, keeping createBitmap within bounds. Example:
									  // width 800, midpoint x 780, EYES_DIS 60: left 720, right
									  // 840, size 80, then the loop leaves 79.
									  int face_x_temp = (int)(midPoint.x-EYES_DIS);
									  int face_y_temp = (int)(midPoint.y-(EYES_DIS*0.8));
									  if(face_x_temp<0){
										  face_x_temp=0;
									  }
									  if(face_y_temp<0){
										  face_y_temp=0;
									  }
									    while(face_x_temp + face_final_width >= bitmap_width){
									    	face_final_width--;}
									    while(face_y_temp + face_final_height >= bitmap_height){
									    	face_final_height--;
									    }

						    	// The crop comes from resized_bitmap_bak, so the detail screen
						    	// gets the face without badges; PNG is lossless, so the quality
						    	// value 100 has no effect.
						    	Bitmap cut_face = Bitmap.createBitmap(resized_bitmap_bak, face_x_temp, face_y_temp, face_final_width, face_final_height);
						    	ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
						        cut_face.compress( Bitmap.CompressFormat.PNG, 100, byteArr );
						        byte[] bit_face = byteArr.toByteArray() ;
							    // IQDetailView receives the score as "detect_iq" and the PNG bytes
							    // as "face_img".
							    Intent main = new Intent(IQImageView.this, IQDetailView.class);
							    main.putExtra("detect_iq",face_mind[i]);
							    main.putExtra("face_img",bit_face);
							    startActivity(main);
					    	}
						}
						break;
					}
					default:
						return false;
				}
				} catch (Exception e){
					  // A failure during the crop or launch shows initial_error, and the event is
					  // still reported as handled.
					  Toast.makeText(IQImageView.this,getString(R.string.initial_error), Toast.LENGTH_SHORT).show();
				}
				return true;
			}});
	} catch (Exception e){
	    e.printStackTrace();
	    Toast.makeText(IQImageView.this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
	}
	}
	
	/**
	 * Two items whose ids are the constants matched in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {	
		menu.add(0, SAVE_THIS, 0, "Save").setIcon(android.R.drawable.ic_menu_save);	
		menu.add(0, SHARE_THIS, 0, "Share\n(Twitter,Facebook)").setIcon(android.R.drawable.ic_menu_share);	
		return true;	
	}	
	
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {		
		case SAVE_THIS:	
			save();		
			return true;	
		case SHARE_THIS:	
			share();		
			return true;		
		}		
		return false;	
	}
	/**
	 * Saves the badged bitmap as PNG bytes to the root of external storage under iq_ plus a
	 * timestamp to the second, so two saves within one second write to the same name.
	 */
	public void save(){
		ByteArrayOutputStream byteArr_sd = new ByteArrayOutputStream();
	    resized_bitmap.compress( Bitmap.CompressFormat.PNG, 100, byteArr_sd );
	    byte[] bit_data = byteArr_sd.toByteArray() ;
		  File root = Environment.getExternalStorageDirectory();  
	    // If the root cannot be written, initial_error is shown and nothing is saved.
	    if (root.canWrite()){
	        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMddHHmmss");
	        String dateString = formatter.format (new Date ());
	        String savePicName="iq_"+dateString+".jpg";
	        File file = new File(root, savePicName);
	        try {
	            FileOutputStream out = new FileOutputStream(file);
	            try {
	            out.write(bit_data);
	            out.flush();
	            } finally {
	            // The finally block closes the stream even when write or flush throws; that
	            // exception then reaches the catch below, which returns before the media scan and
	            // the save_done toast.
	            out.close();
	            }
	         } catch (Exception e) {
	        	 Toast.makeText(IQImageView.this,getString(R.string.initial_error), Toast.LENGTH_SHORT).show();
	        	 return;
	         }   
	        // This asks the media scanner to add the new file so it shows up in gallery apps.
	        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	        } else {
	        	Toast.makeText(IQImageView.this,getString(R.string.initial_error), Toast.LENGTH_SHORT).show();
	        	return;
	        }
	    Toast.makeText(IQImageView.this,getString(R.string.save_done), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Passes the badged image as PNG bytes under "share_img", with "from_detail" set to 0.
	 */
	public void share(){
		ByteArrayOutputStream byteArr_sd2 = new ByteArrayOutputStream();
	    resized_bitmap.compress( Bitmap.CompressFormat.PNG, 100, byteArr_sd2 );
	    byte[] bit_data2 = byteArr_sd2.toByteArray() ;
	    Intent main = new Intent(IQImageView.this, ShareView.class);
	    main.putExtra("share_img",bit_data2);
	    main.putExtra("from_detail",0);
	    startActivity(main);
	}
	
	/**
	 * Shown by the save button: Save and Share call the same methods as the menu items, and Close
	 * only dismisses the dialog.
	 */
	public void go_select_box(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Save or Share");
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
		   	public void onClick(DialogInterface dialog, int which) {
		   		save();
		   	}
		   });
		builder.setNeutralButton("Share", new DialogInterface.OnClickListener() {
		   	public void onClick(DialogInterface dialog, int which) {
		   		share();
		   	}
		   });
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {
		         dialog.dismiss();
		      }
		   });
		builder.show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
 
		// Recycles the three photo bitmaps and drops the references, so nothing uses them after
		// destruction.
		if(image_ori_bit!=null){
			image_ori_bit.recycle();
		}
		if(resized_bitmap!=null){
			resized_bitmap.recycle();
		}
		if(resized_bitmap_bak!=null){
			resized_bitmap_bak.recycle();
		}
		image_ori_bit=null;
		resized_bitmap=null;
		resized_bitmap_bak=null;	
		// Badge bitmaps are only loaded when faces were found, so they are only recycled in that
		// case, and only the last face's set is still referenced.
		if(face_num != 0){	
			if(iq_img!=null){
				iq_img.recycle();
			}
			if(iq_img2!=null){
				iq_img2.recycle();
			}
			if(touch_img!=null){
				touch_img.recycle();
			}
			if(touch_img2!=null){
				touch_img2.recycle();
			}
			iq_img=null;
			iq_img2=null;
			touch_img=null;
			touch_img2=null;
		}
		// Requests a collection after the recycling; the runtime may treat this only as a hint.
		System.gc();
		super.onDestroy();
	}
	
	  /**
	   * Set in onCreate after detection and read by the touch handler to map view coordinates onto
	   * the bitmap.
	   */
	  private int bitmap_width, bitmap_height;
	  public int is_first=0;
}
