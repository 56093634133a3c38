/*
 * Stand-in for the StartApp interstitial ad: ads are not rebuilt here, so it shows nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void loadAd() {
	}

	public void showAd() {
	}
}
