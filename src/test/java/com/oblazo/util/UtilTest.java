/*
 * Tests four helpers in the util package: XMEnDecrypt round trips, FileMatch tag extraction,
 * BookMarkUtil's deduplicating file writes, and MultiDownloadNew fetching from a local HTTP
 * server. Each test writes only under the TemporaryFolder, which JUnit empties after every test.
 */
package com.oblazo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblazo.fishing.TestUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xmEnDecryptRoundTripsAndChunkedUseAgreesWithWholeUse() {
		byte[] btPlain = new byte[3000];
		new Random(7).nextBytes(btPlain);
		byte[] btCoded = XMEnDecrypt.XMEncryptString(btPlain);
		// The coding keeps the length, so a buffer can be decoded in place of the same size.
		assertEquals(btPlain.length, btCoded.length);
		assertFalse(Arrays.equals(btPlain, btCoded));
		assertArrayEquals(btPlain, XMEnDecrypt.XMDecryptString(btCoded));

		// as AssetUtil reads: a 2000-byte buffer whose tail still holds the chunk before
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] btBuffer = new byte[2000];
		// With 3000 bytes the first pass copies 2000; the second copies only 1000, leaving coded
		// bytes 1000 to 1999 in the tail. Writing just iRead decoded bytes checks that this stale
		// tail does not change the decoding of the fresh head.
		for (int iPos = 0; iPos < btCoded.length; iPos += btBuffer.length) {
			int iRead = Math.min(btBuffer.length, btCoded.length - iPos);
			System.arraycopy(btCoded, iPos, btBuffer, 0, iRead);
			out.write(XMEnDecrypt.XMDecryptString(btBuffer), 0, iRead);
		}
		assertArrayEquals(btPlain, out.toByteArray());
	}

	@Test
	public void fileMatchTakesEachTaggedTextInOrder() {
		// An empty tag still yields an empty string, a newline inside a tag is kept, and other tag
		// names are skipped.
		assertEquals(Arrays.asList("a.png", "", "b\nc"), FileMatch.matchRootListNoencode(
				"<fname>a.png</fname>x<fname></fname><other>d</other><fname>b\nc</fname>", "fname"));
		// An opening tag with no closing tag yields no entry.
		assertTrue(FileMatch.matchRootListNoencode("<fname>open", "fname").isEmpty());
	}

	@Test
	public void bookMarkAddsEachValueOnceAndCreatesItsFile() throws Exception {
		// The favorite folder does not exist yet, so the first add must create it.
		String strFile = tmp.getRoot() + "/favorite/bookmark.xml";
		BookMarkUtil bookMark = new BookMarkUtil(strFile, "bookmark");
		assertTrue(bookMark.add("http://a/"));
		// A repeated value returns false and is not written a second time.
		assertFalse(bookMark.add("http://a/"));
		assertTrue(bookMark.add("http://a/b/"));
		assertEquals("<bookmark>http://a/</bookmark><bookmark>http://a/b/</bookmark>",
				new String(Files.readAllBytes(Paths.get(strFile))));
	}

	@Test
	public void multiDownloadGives100OnlyWithWholeFileInPlaceAndStaysBelowOnFailure()
			throws Exception {
		HttpServer server = TestUtil.startServer("stubs");
		try {
			String strURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/wp_hdResource/";
			File fileLocal = new File(tmp.getRoot(), "favorite/sea1.png");
			MultiDownloadNew download = new MultiDownloadNew(3, strURL + "sea1.png",
					fileLocal.getPath(), tmp.getRoot() + "/Tmp");
			download.start();
			long lEnd = System.currentTimeMillis() + 10000;
			// Polls every 5 ms for at most 10 seconds; the target file must not appear until the
			// percentage reaches 100.
			while (download.getPercntInt() < 100) {
				assertFalse(fileLocal.exists());
				assertTrue("timed out", System.currentTimeMillis() < lEnd);
				Thread.sleep(5);
			}
			byte[] btServed = Files.readAllBytes(Paths.get("stubs/wp_hdResource/sea1.png"));
			assertArrayEquals(btServed, Files.readAllBytes(fileLocal.toPath()));
			assertEquals(btServed.length, download.getFileDownloadTotal());

			File fileMissing = new File(tmp.getRoot(), "favorite/none.png");
			MultiDownloadNew missing = new MultiDownloadNew(1, strURL + "none.png",
					fileMissing.getPath(), tmp.getRoot() + "/Tmp");
			missing.start();
			lEnd = System.currentTimeMillis() + 10000;
			// Waits for the failed download to stop rather than for 100, which it must never
			// reach.
			while (missing.isDownloading()) {
				assertTrue("timed out", System.currentTimeMillis() < lEnd);
				Thread.sleep(5);
			}
			assertTrue(missing.getPercntInt() < 100);
			assertFalse(fileMissing.exists());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			TestUtil.stopServer(server);
		}
	}
}
