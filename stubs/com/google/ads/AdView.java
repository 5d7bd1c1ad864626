// Stand-in for the AdMob SDK's banner view (com.google.ads), an ad service not rebuilt here:
// a plain band that shows a label once an ad is asked for.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	/**
	 * Size and publisherId are ignored here, whereas the SDK's view sizes the banner from them and
	 * requests ads for that publisher.
	 */
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("AdMob ad");
	}
}
