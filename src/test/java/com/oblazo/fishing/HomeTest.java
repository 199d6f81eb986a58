/*
 * Drives the home tab under Robolectric: MainActivity's first start, the home grid, the home
 * viewer opened from it, the viewer's wallpaper menu, and the rate dialog shown on back. Each test
 * starts MainActivity, which releases the bundled wallpapers under ROOT/home. tearDown deletes
 * ROOT, so every start releases them afresh. Tab and viewer activities are built by hand from the
 * intents the app records.
 */
package com.oblazo.fishing;

import static com.oblazo.fishing.TestUtil.ROOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		TestUtil.deleteTree(new File(ROOT));
	}

	private MainActivity start() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Runs the work posted during start-up before the test reads any state.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Tab 0's activity. Robolectric's TabHost only records a tab's intent, so the test starts it.
	 */
	private MyHomeActivity home(MainActivity main) {
		Intent intent = shadowOf(shadowOf(MainActivity.tabHost).getCurrentTabSpec())
				.getContentAsIntent();
		// Each call builds a new MyHomeActivity.
		return Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
	}


	/**
	 * Opens the home viewer on the thumbnail at iPos, as a tap on the home grid does.
	 */
	private ImgHomeActivity openViewer(MainActivity main, int iPos) {
		MyHomeActivity home = home(main);
		GridView grid = (GridView) home.findViewById(R.id.grid);
		// The grid needs child views before performItemClick has an item to click.
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(iPos);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ImgHomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ImgHomeActivity.class, intent).setup().get();
	}

	@Test
	public void startReleasesBundledWallpapersAndShowsHomeGrid() {
		MainActivity main = start();
		for (String strName : new String[] { "index.xml", "sm_home1.png", "home1.png",
				"sm_home3.png", "home3.png" }) {
			assertTrue(strName, new File(ROOT + "/home/" + strName).isFile());
		}
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		GridView grid = (GridView) home(main).findViewById(R.id.grid);
		// The bundled index lists three entries.
		assertEquals(3, grid.getAdapter().getCount());
		assertNotNull(grid.getAdapter().getItem(2));
		// The child views only appear after a further idle of the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid.getChildCount());
	}

	@Test
	public void homeIndexWithoutItsFilesGivesToast() throws Exception {
		// Because index.xml already exists, start() skips the release, leaving an index whose
		// thumbnail is missing.
		TestUtil.writeIndex(ROOT + "/home", "sm_gone.png");
		MainActivity main = start();
		assertEquals(0, ((GridView) home(main).findViewById(R.id.grid)).getAdapter().getCount());
		assertEquals(main.getString(R.string.txt_no_wifi_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeViewerStepsThroughEntriesAndEndDialogOpensMoreImages() {
		MainActivity main = start();
		ImgHomeActivity viewer = openViewer(main, 1);
		ImageView image = (ImageView) viewer.findViewById(R.id.image);
		// Pictures are told apart by the RGB value of their first pixel. Position 1 shows the
		// second entry, prev shows the first, and two nexts reach the third.
		assertEquals(0x16A34A, TestUtil.colorShown(image));
		viewer.findViewById(R.id.prev1).performClick();
		assertEquals(0xDC2626, TestUtil.colorShown(image));
		viewer.findViewById(R.id.next1).performClick();
		viewer.findViewById(R.id.next1).performClick();
		assertEquals(0x2563EB, TestUtil.colorShown(image));

		// Pressing next past the last entry brings up the last-image dialog.
		viewer.findViewById(R.id.next1).performClick();
		TestUtil.assertEndDialogOpensMoreImages(viewer, main);
		// MainActivity's listener has already switched back from tab 1.
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
	}

	@Test
	public void homeViewerMenuSetsWallpaper() throws Exception {
		MainActivity main = start();
		// Position 1's picture is deleted, so opening the viewer there shows nothing.
		new File(ROOT + "/home/home2.png").delete();
		final ImgHomeActivity viewer = openViewer(main, 1);
		// no picture shown yet, so there is nothing to set
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(viewer).clickMenuItem(R.id.set_wallpaper);
		// No new dialog appeared, so the menu did nothing.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// The first entry's picture exists, so there is now something to set.
		viewer.findViewById(R.id.prev1).performClick();
		shadowOf(viewer).clickMenuItem(R.id.set_wallpaper);
		// The wallpaper bitmap appears only after a delay, so the test polls for it.
		TestUtil.waitFor(() -> shadowOf(WallpaperManager.getInstance(viewer))
				.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
	}

	@Test
	public void backOnHomeGridOpensRateDialogWhoseRateButtonOpensStore() {
		MainActivity main = start();
		MyHomeActivity home = home(main);
		// onKeyDown returns true, consuming the key, and the activity keeps running until a button
		// is pressed.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.txt_rate), shadowOf(dialog).getMessage());
		assertFalse(home.isFinishing());
		// Here the negative button is the rate button; pressing it both opens the store and
		// finishes the home activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=com.oblazo.fishing", rate.getDataString());
		assertTrue(home.isFinishing());
	}
}
