// Stand-in for the Daum ad SDK's banner view (net.daum.mobilead), an ad service not rebuilt here.
// It asks for an ad each time it is made visible while it has a listener; with no ad server
// here, each ask fails.
package net.daum.mobilead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobileAdView extends View {
	private AdHttpListener listener;

	public MobileAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdHttpListener listener) {
		this.listener = listener;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE && listener != null) {
			listener.failedDownloadAd_AdListener(-1, "no ad server for client " + AdConfig.clientId);
		}
	}
}
