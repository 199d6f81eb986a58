/*
 * Exercises the Android-dependent helpers under Robolectric: Protocals' fetching and caching of
 * server files, AssetUtil's reading and copying of bundled assets, and WifiUtil's connection
 * check. Before each test, a fresh temporary folder with a wp_hdResource subfolder is served over
 * HTTP. After each test, the app's folder under ROOT is deleted, so tests share no files. serve()
 * writes a file that the server then returns under Protocals.strHomeRootURL.
 */
package com.oblazo.fishing;

import static com.oblazo.fishing.TestUtil.ROOT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.oblazo.util.AssetUtil;
import com.oblazo.util.FileUtil;
import com.oblazo.util.Protocals;
import com.oblazo.util.WifiUtil;
import com.oblazo.util.XMEnDecrypt;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The com.oblazo.util helpers that need Android: Protocals against the server stand-in serving a
 * folder of the test's own, AssetUtil on the bundled assets, WifiUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	/**
	 * Two index entries in plain text; the test encodes them before serving. The first has Type
	 * Fold and the second Type Img, and the test expects bIcon to be true only for the first.
	 */
	private static final String ALBUM = "<Name>sm_a.png</Name><Type>Fold</Type><CoverImg>a.png</CoverImg><Category>sea</Category>"
			+ "<Name>sm_b.png</Name><Type>Img</Type><CoverImg>b.png</CoverImg><Category>sea</Category>";

	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		served.newFolder("wp_hdResource");
		server = TestUtil.startServer(served.getRoot().getPath());
	}

	@After
	public void tearDown() {
		TestUtil.stopServer(server);
		// ROOT lies outside the temporary folder, so the app's caches and released files must be
		// removed here.
		TestUtil.deleteTree(new File(ROOT));
	}

	private void serve(String strName, byte[] btContent) throws Exception {
		Files.write(Paths.get(served.getRoot().getPath(), "wp_hdResource", strName), btContent);
	}

	@Test
	public void getWebContentReturnsTextAndDownWebContentLeavesEncodedCopy() throws Exception {
		serve("page.txt", "first line\nsecond line".getBytes());
		Protocals protocals = Protocals.getInstance();
		// Every line comes back ending in \r\n, including the last one, which had no newline in
		// the served file.
		assertEquals("first line\r\nsecond line\r\n",
				protocals.getWebContent(Protocals.strHomeRootURL + "page.txt"));
		// The text is returned as served, while the copy written at the given path is encoded.
		assertEquals("first line\nsecond line", protocals.downWebContent(
				Protocals.strHomeRootURL + "page.txt", ROOT + "/down/page.txt"));
		assertArrayEquals(XMEnDecrypt.XMEncryptString("first line\nsecond line".getBytes()),
				FileUtil.readFile(ROOT + "/down/page.txt"));
		// a cache file that cannot be made still gives the content
		assertEquals("first line\nsecond line", protocals.downWebContent(
				Protocals.strHomeRootURL + "page.txt", ROOT + "/down"));
		// The two-argument form returns bytes, unencoded, even when the path given is a folder.
		assertArrayEquals("first line\nsecond line".getBytes(), protocals.getWebContent(
				Protocals.strHomeRootURL + "page.txt", ROOT + "/down"));
	}

	@Test
	public void getCategoriesParsesEncodedIndexThenReadsCachedCopyBeforeNetwork()
			throws Exception {
		// Served encoded, the form in which the app keeps index files.
		serve("index.xml", XMEnDecrypt.XMEncryptString(ALBUM.getBytes()));
		List<Protocals.Album> lstAlbums = Protocals.getInstance().getCategories(
				Protocals.strHomeRootURL, false);
		assertEquals(2, lstAlbums.size());
		assertEquals("sm_a.png", lstAlbums.get(0).name);
		assertTrue(lstAlbums.get(0).bIcon);
		assertEquals("a.png", lstAlbums.get(0).image);
		assertEquals("sea", lstAlbums.get(0).category);
		assertFalse(lstAlbums.get(1).bIcon);
		assertTrue(new File(ROOT + "/favorite/index.xml").isFile());

		// With the served index now empty, the same two entries come back, which shows that the
		// cached copy under favorite/ is read first.
		serve("index.xml", new byte[0]);
		assertEquals(2, Protocals.getInstance().getCategories(Protocals.strHomeRootURL, false)
				.size());
	}

	@Test
	public void assetUtilReadsEncodedIndexAndReleasesAssets() throws Exception {
		AssetUtil assetUtil = new AssetUtil(Robolectric.setupActivity(Activity.class));
		// With true as the last argument, the bundled index.txt comes back as readable fname tags.
		assertTrue(assetUtil.readTextFile("index.txt", "utf-8", true)
				.startsWith("<fname>sm_home1.png</fname><fname>home1.png</fname>"));
		// The destination folder has to exist before anything is released into it.
		new File(ROOT).mkdirs();
		assertTrue(assetUtil.releaseAssetResRet("home1.png", ROOT + "/home1.png", true));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/home1.png")),
				FileUtil.readFile(ROOT + "/home1.png"));
		// Released with false, index.xml is written as readable tags.
		assertTrue(assetUtil.releaseAssetResRet("index.xml", ROOT + "/index.xml", false));
		assertTrue(new String(FileUtil.readFile(ROOT + "/index.xml"))
				.startsWith("<Name>sm_home1.png</Name><Type>Img</Type>"));
		// An asset that does not exist gives false rather than an exception.
		assertFalse(assetUtil.releaseAssetResRet("missing.png", ROOT + "/missing.png", true));

		// UTF-8 text whose characters straddle the 2000-byte chunks
		File fileApk = served.newFile("text.apk");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileApk));
		zos.putNextEntry(new ZipEntry("assets/text.txt"));
		// One "a" followed by 1500 two-byte é characters makes 3001 bytes, and each é starts at an
		// odd offset. Byte 1999 is therefore the first half of an é and byte 2000 its second half,
		// so the 2000-byte boundary splits a character.
		String strText = "a" + "\u00e9".repeat(1500);
		zos.write(strText.getBytes("utf-8"));
		zos.close();
		// A real AssetManager over the zip, returned by an anonymous Activity's getAssets, lets
		// AssetUtil read the entry.
		final AssetManager assetManager = new AssetManager();
		assetManager.addAssetPath(fileApk.getPath());
		assertEquals(strText, new AssetUtil(new Activity() {
			public AssetManager getAssets() {
				return assetManager;
			}
		}).readTextFile("text.txt", "utf-8", false));
	}

	@Test
	public void wifiConnectNeedsWifiEnabledWithAnAddress() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);
		wifiManager.setWifiEnabled(true);
		// Wi-Fi that is enabled but has no address counts as not connected.
		assertFalse(new WifiUtil(activity).wifiConnect());
		shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
		assertTrue(new WifiUtil(activity).wifiConnect());
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.200"));
		// Both a loopback address and a LAN address count as connected.
		assertTrue(new WifiUtil(activity).wifiConnect());
		wifiManager.setWifiEnabled(false);
		// Once Wi-Fi is disabled, the check fails even though an address is still set.
		assertFalse(new WifiUtil(activity).wifiConnect());
	}
}
