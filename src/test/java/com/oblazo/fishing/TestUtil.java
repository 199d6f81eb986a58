package com.oblazo.fishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.oblazo.util.Constant;
import com.oblazo.util.XMEnDecrypt;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

import wpserver.WallpaperServer;

/**
 * Helpers of the Robolectric tests: the app's folder under the storage root that Robolectric
 * reports, and waiting for the app's background threads.
 */
public class TestUtil {
	public static final String ROOT = "/data" + Constant.WPPARENT;

	/**
	 * Starts the wallpaper server stand-in on a free port, serving strFolder, and points the JVM's
	 * proxy at it, so that the app's fixed host name reaches it.
	 */
	public static HttpServer startServer(String strFolder) throws IOException {
		HttpServer server = WallpaperServer.start(strFolder, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public static void stopServer(HttpServer server) {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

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
	 * Writes an album's index.xml into strFolder, encoded as the app keeps it, listing the
	 * thumbnails named.
	 */
	public static void writeIndex(String strFolder, String... arrNames) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String strName : arrNames) {
			sb.append("<Name>" + strName + "</Name><Type>Img</Type><CoverImg>"
					+ strName.substring(3) + "</CoverImg><Category>sea</Category>");
		}
		new File(strFolder).mkdirs();
		Files.write(Paths.get(strFolder, "index.xml"),
				XMEnDecrypt.XMEncryptString(sb.toString().getBytes()));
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

	/**
	 * The colour of the picture that the viewer shows.
	 */
	public static int colorShown(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF;
	}

	/**
	 * Clicks OK on a viewer's last-image dialog, which closes the viewer and, through
	 * MainActivity's tab 1, asks for the server album.
	 */
	public static void assertEndDialogOpensMoreImages(Activity viewer, MainActivity main) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(viewer.getString(R.string.txt_lastimg_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.isFinishing());
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(MyCollectionActivity.class.getName(), more.getComponent().getClassName());
	}
}
