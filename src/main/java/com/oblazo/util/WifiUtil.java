package com.oblazo.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtil {
	private Activity activity;

	private WifiManager mWifiManager;

	public WifiUtil(Activity activity) {
		super();
		this.activity = activity;
		mWifiManager = (WifiManager) this.activity
				.getSystemService(Context.WIFI_SERVICE);

	}
	
	public boolean wifiConnect() {
		boolean bConn = true;

		if (mWifiManager.isWifiEnabled() != true) {
			bConn = false;
		}
		// Wifi counts as connected only when it is enabled and has an IP address; the packed int
		// is 0 when there is none, and negative for an address whose last part is 128 or more.
		if (mWifiManager.isWifiEnabled() == true
				&& mWifiManager.getConnectionInfo().getIpAddress() == 0) {
			bConn = false;
		}

		return bConn;
	}
}
