// Stand-in for the AdMob SDK's ad request (com.google.ads), an ad service not rebuilt here.
package com.google.ads;

/**
 * Holds no settings in this stub, unlike the SDK's request, which carries keywords and test
 * options.
 */
public class AdRequest {
}
