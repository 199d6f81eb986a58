package com.oblazo.fishing;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class BaseImgActivity extends Activity {
	protected int iScreenWidth;
	protected int iScreenHeight;

	/**
	 * Hides the status bar, leaving the action bar for the option menus, and records the display's
	 * size.
	 */
	protected void fullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		iScreenWidth = dm.widthPixels;
		iScreenHeight = dm.heightPixels;
	}
}
