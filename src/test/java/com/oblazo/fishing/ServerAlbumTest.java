/*
 * Tests the server album screens, MyCollectionActivity and ImgActivity, against an HTTP server
 * started once for the class on the stubs folder, whose album lists four pictures. tearDown
 * deletes ROOT after each test, so downloads and caches under ROOT/favorite are removed between
 * tests. openMoreImages goes through MainActivity's tab 1 and waits for the grid to fill. Other
 * tests build the screens directly from an intent carrying url or base_url extras.
 */
package com.oblazo.fishing;

import static com.oblazo.fishing.TestUtil.ROOT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblazo.util.Protocals;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The server album screens against the wallpaper server stand-in serving stubs/ (an album of four
 * pictures).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAlbumTest {
	/**
	 * Static and shared by every test in the class; the proxy settings it installs last until
	 * stopServer.
	 */
	private static HttpServer server;
	/**
	 * Set by openMoreImages for tests that later need the started MainActivity.
	 */
	private MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestUtil.startServer("stubs");
	}

	@AfterClass
	public static void stopServer() {
		TestUtil.stopServer(server);
	}

	@After
	public void tearDown() {
		TestUtil.deleteTree(new File(ROOT));
	}

	/**
	 * Selects MainActivity's tab 1 and starts the album screen that it asks for, waiting until all
	 * thumbnails are in.
	 */
	private MyCollectionActivity openMoreImages() throws Exception {
		main = Robolectric.setupActivity(MainActivity.class);
		MainActivity.tabHost.setCurrentTab(1);
		// The listener has already switched back to tab 0 after starting the album screen.
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Protocals.strHomeRootURL, intent.getStringExtra("url"));
		final MyCollectionActivity album = Robolectric
				.buildActivity(MyCollectionActivity.class, intent).setup().get();
		// Thumbnails arrive from background work, so the count is polled until all four are in.
		TestUtil.waitFor(() -> gridCount(album) == 4);
		return album;
	}

	private static int gridCount(Activity activity) {
		return ((GridView) activity.findViewById(R.id.grid)).getAdapter().getCount();
	}


	@Test
	public void moreImagesTabDownloadsAlbumIndexAndEveryThumbnail() throws Exception {
		openMoreImages();
		// The index is cached byte for byte as served, so it stays encoded.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/wp_hdResource/index.xml")),
				Files.readAllBytes(Paths.get(ROOT + "/favorite/index.xml")));
		for (int i = 1; i <= 4; i++) {
			assertTrue(new File(ROOT + "/favorite/sm_sea" + i + ".png").isFile());
		}
	}

	@Test
	public void saveAlbumStoresBookmarkOnceThenSaysAlreadySaved() throws Exception {
		MyCollectionActivity album = openMoreImages();
		shadowOf(album).clickMenuItem(R.id.savegrid);
		assertEquals(album.getString(R.string.txt_album_save), ShadowToast.getTextOfLatestToast());
		shadowOf(album).clickMenuItem(R.id.savegrid);
		assertEquals(album.getString(R.string.txt_album_save_exist),
				ShadowToast.getTextOfLatestToast());
		// The file holds exactly one entry, because the second save appended nothing.
		assertEquals("<bookmark>" + Protocals.strHomeRootURL + "</bookmark>",
				new String(Files.readAllBytes(Paths.get(ROOT + "/favorite/bookmark.xml"))));
	}

	@Test
	public void serverViewerDownloadsPicturesSetsWallpaperAndEndDialogOpensMoreImages()
			throws Exception {
		MyCollectionActivity album = openMoreImages();
		GridView grid = (GridView) album.findViewById(R.id.grid);
		shadowOf(grid).populateItems();
		// Item 2 is the third picture.
		shadowOf(grid).performItemClick(2);
		Intent intent = shadowOf(album).getNextStartedActivity();
		final ImgActivity viewer = Robolectric.buildActivity(ImgActivity.class, intent).setup().get();
		final ImageView image = (ImageView) viewer.findViewById(R.id.image);
		// Waits until the third picture has been downloaded and is on screen.
		TestUtil.waitFor(
				() -> image.getDrawable() != null && TestUtil.colorShown(image) == 0x0D9488);
		// The progress text is a whole percentage, such as 42%.
		assertTrue(((TextView) viewer.findViewById(R.id.txt_progress)).getText().toString()
				.matches("\\d+%"));
		// back before the next picture is in: its download, once done, leaves this one on screen
		viewer.findViewById(R.id.next1).performClick();
		viewer.findViewById(R.id.prev1).performClick();
		assertEquals(0x0D9488, TestUtil.colorShown(image));
		// sea4.png is the next picture. Waiting for its file, then a second and an idle, gives its
		// late completion every chance to replace the picture on screen.
		TestUtil.waitFor(() -> new File(ROOT + "/favorite/sea4.png").isFile());
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0x0D9488, TestUtil.colorShown(image));
		viewer.findViewById(R.id.next1).performClick();
		// The fourth picture is now on disk, so next shows it at once.
		assertEquals(0xCA8A04, TestUtil.colorShown(image));

		shadowOf(viewer).clickMenuItem(R.id.set_wallpaper);
		TestUtil.waitFor(() -> shadowOf(WallpaperManager.getInstance(viewer))
				.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

		// Pressing next past the fourth picture opens the last-image dialog.
		viewer.findViewById(R.id.next1).performClick();
		TestUtil.assertEndDialogOpensMoreImages(viewer, main);
	}

	@Test
	public void viewerPictureThatCannotBeFetchedEndsProgressAndSetsNoWallpaper() throws Exception {
		// writeIndex drops the first three characters of each name, so the full picture for
		// sm_gone.png is gone.png, which the server does not have.
		TestUtil.writeIndex(ROOT + "/favorite", "sm_gone.png");
		Intent intent = new Intent().putExtra("base_url", Protocals.strHomeRootURL);
		ImgActivity viewer = Robolectric.buildActivity(ImgActivity.class, intent).setup().get();
		final View progress = viewer.findViewById(R.id.img_progressbar);
		// The progress bar is hidden once the fetch fails.
		TestUtil.waitFor(() -> progress.getVisibility() == View.GONE);
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(viewer).clickMenuItem(R.id.set_wallpaper);
		// No new dialog appeared, so there was no picture to set.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// a local album's missing picture has no server to come from
		TestUtil.writeIndex(ROOT + "/home", "sm_gone.png");
		// With a local folder as the base, a missing picture cannot be fetched, and a toast is
		// shown instead.
		intent.putExtra("base_url", ROOT + "/home/");
		viewer = Robolectric.buildActivity(ImgActivity.class, intent).setup().get();
		assertEquals(viewer.getString(R.string.txt_no_wifi_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thumbnailsThatCannotBeFetchedGiveTheirSlotsToQueuedOnes() throws Exception {
		// Three thumbnails that cannot be fetched come first, then two that exist. The grid still
		// reaches two, so failed fetches must free their places.
		TestUtil.writeIndex(ROOT + "/favorite", "sm_gone1.png", "sm_gone2.png", "sm_gone3.png",
				"sm_sea1.png", "sm_sea2.png");
		Intent intent = new Intent().putExtra("url", Protocals.strHomeRootURL);
		final MyCollectionActivity album = Robolectric
				.buildActivity(MyCollectionActivity.class, intent).setup().get();
		TestUtil.waitFor(() -> gridCount(album) == 2);
	}

	@Test
	public void savedAlbumShowsCachedThumbnailsOffline() throws Exception {
		// The index and all four thumbnails are copied in, so the album is complete without the
		// server.
		new File(ROOT + "/favorite").mkdirs();
		for (String strName : new String[] { "index.xml", "sm_sea1.png", "sm_sea2.png",
				"sm_sea3.png", "sm_sea4.png" }) {
			Files.copy(Paths.get("stubs/wp_hdResource/" + strName),
					Paths.get(ROOT + "/favorite/" + strName), StandardCopyOption.REPLACE_EXISTING);
		}
		Intent intent = new Intent().putExtra("url", ROOT + "/favorite/").putExtra("bookmark", "");
		MyCollectionActivity album = Robolectric
				.buildActivity(MyCollectionActivity.class, intent).setup().get();
		// All four come from the cache, so the count is already right straight after setup, with
		// no waiting.
		assertEquals(4, gridCount(album));
		assertNotNull(((GridView) album.findViewById(R.id.grid)).getAdapter().getItem(3));
	}

	@Test
	public void missingAlbumIndexLeavesNoCacheAndNoDataDialogClosesScreen() {
		// The server has no album at this path.
		Intent intent = new Intent().putExtra("url", Protocals.strHomeRootURL + "none/")
				.putExtra("bookmark", "");
		MyCollectionActivity album = Robolectric
				.buildActivity(MyCollectionActivity.class, intent).setup().get();
		// A failed index fetch writes no cache file.
		assertFalse(new File(ROOT + "/favorite/none/index.xml").exists());
		assertEquals(0, gridCount(album));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(album.getString(R.string.txt_wifi_none_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the dialog's positive button closes the album screen.
		assertTrue(album.isFinishing());
	}
}
