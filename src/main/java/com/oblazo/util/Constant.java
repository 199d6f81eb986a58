package com.oblazo.util;

public class Constant {
	// the app's folder under the storage root ("/sdcard" or "/data")
	public static final String WPPARENT = "/FishingWallpaper";
}
