/*
 * Stand-in for the StartApp ads SDK: ads are not rebuilt here, so it does nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
