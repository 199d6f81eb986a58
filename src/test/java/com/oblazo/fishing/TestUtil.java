package com.oblazo.fishing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblazo.util.Constant;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Helpers of the Robolectric tests: the app's folder under the storage root that Robolectric
 * reports, and waiting for the app's background threads.
 */
public class TestUtil {
	public static final String ROOT = "/data" + Constant.WPPARENT;

	public static void deleteTree(File file) {
		File[] arrFiles = file.listFiles();
		if (arrFiles != null) {
			for (File child : arrFiles) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/**
	 * Runs the main looper until bDone says yes, for 20 s at the most.
	 */
	public static void waitFor(Callable<Boolean> bDone) throws Exception {
		long lEnd = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!bDone.call()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
