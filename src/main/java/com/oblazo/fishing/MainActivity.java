/*
 * Builds the app's two-tab screen. onCreate first copies the bundled wallpapers into the home
 * folder, then adds the tabs: tab 0 hosts the home activity and tab 1 holds an empty view.
 * Selecting tab 1 starts the album screen on the server root URL and switches back to tab 0.
 * tabHost is static, so code outside this activity, such as the tests, can read it and select
 * tabs.
 */
package com.oblazo.fishing;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;

import com.oblazo.util.AssetUtil;
import com.oblazo.util.Constant;
import com.oblazo.util.FileUtil;
import com.oblazo.util.Protocals;

public class MainActivity extends TabActivity {
	/**
	 * Each onCreate overwrites it, so it holds the tab host of the most recently created instance.
	 */
	public static TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		releaseHomeRes();

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tab0")
				.setIndicator(getResources().getString(R.string.tab_mycollection))
				.setContent(new Intent(this, MyHomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(getResources().getString(R.string.tab_moreimg))
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return new View(MainActivity.this);
					}
				}));
		// Tab 1 opens the server album as an activity of its own, then tab 0 shows again, so that
		// each later setCurrentTab(1) opens it once more.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (tabHost.getCurrentTab() == 1) {
					Intent intent = new Intent(MainActivity.this, MyCollectionActivity.class);
					intent.putExtra("url", Protocals.strHomeRootURL);
					// The bookmark value is the same root URL, so saving this album stores the
					// root URL.
					intent.putExtra("bookmark", Protocals.strHomeRootURL);
					startActivity(intent);
					// Switching back fires this listener again, but with tab 0 current it does
					// nothing.
					tabHost.setCurrentTab(0);
				}
			}
		});
	}

	/**
	 * On the first run, copies the wallpapers that index.txt lists from the assets into the home
	 * folder.
	 */
	private void releaseHomeRes() {
		// When nothing is mounted, strHome is "/data" + "/FishingWallpaper" + "/home/", giving
		// /data/FishingWallpaper/home/.
		String strHome = (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? "/sdcard" : "/data") + Constant.WPPARENT + "/home/";
		// An existing index.xml, itself one of the released files, counts as a finished release,
		// so later starts skip the copy.
		if (FileUtil.fileExist(strHome + "index.xml")) {
			return;
		}
		try {
			FileUtil.createFolders(strHome);
			AssetUtil assetUtil = new AssetUtil(this);
			for (String strName : assetUtil.getSplitsFilesInDir(strHome)) {
				System.out.println("release: " + strHome + strName);
				assetUtil.releaseAssetRes(strName, strHome + strName, true);
			}
		} catch (Exception e) {
			// A failure is only printed; the tabs are still built, and the home folder may be left
			// partly filled.
			e.printStackTrace();
		}
	}
}
