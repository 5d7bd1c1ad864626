// Stand-in for the Daum ad SDK's download listener (net.daum.mobilead), an ad service not rebuilt here.
package net.daum.mobilead;

public interface AdHttpListener {
	void didDownloadAd_AdListener();

	void failedDownloadAd_AdListener(int errorCode, String errorMessage);
}
