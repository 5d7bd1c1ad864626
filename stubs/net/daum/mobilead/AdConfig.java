// Stand-in for the Daum ad SDK's settings (net.daum.mobilead), an ad service not rebuilt here.
package net.daum.mobilead;

public class AdConfig {
	static String clientId;

	public static void setClientId(String id) {
		clientId = id;
	}
}
