/*
 * Stand-in for the ad SDK's banner view (com.google.ads.AdView): an empty View that takes no
 * room on screen (GONE); loadAd requests nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String strAdUnitId) {
		super(activity);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}
}
