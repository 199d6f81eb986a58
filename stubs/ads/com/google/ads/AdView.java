/*
 * Stand-in for the ad SDK's banner view (com.google.ads.AdView): a plain empty View; loadAd
 * requests nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String strAdUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
