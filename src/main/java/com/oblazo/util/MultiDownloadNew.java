package com.oblazo.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on iThreads threads, each fetching its byte range into a part file under the
 * tmp folder; the part file is moved to the local path once every byte is in, and only then does
 * getPercntInt() give 100.
 */
public class MultiDownloadNew {
	private int iThreads;
	private String strURL;
	private String strLocalPath;
	private String strTmpFolder;

	private volatile long lFileLength = -1;
	private long lDownloadTotal = 0;
	private volatile boolean bDone = false;
	private volatile boolean bEnded = false;

	public MultiDownloadNew(int iThreads, String strURL, String strLocalPath,
			String strTmpFolder) {
		this.iThreads = iThreads;
		this.strURL = strURL;
		this.strLocalPath = strLocalPath;
		this.strTmpFolder = strTmpFolder;
	}

	/**
	 * Returns at once; the download runs on threads of its own.
	 */
	public void start() {
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		try {
			HttpURLConnection conn = openConnection();
			int iCode = conn.getResponseCode();
			long lLength = conn.getContentLength();
			conn.disconnect();
			if (iCode != HttpURLConnection.HTTP_OK || lLength < 0) {
				System.out.println("MultiDownloadNew: " + strURL + " answered " + iCode);
				return;
			}

			FileUtil.createFolders(strTmpFolder);
			final File filePart = new File(strTmpFolder, new File(strLocalPath).getName() + ".part");
			RandomAccessFile raf = new RandomAccessFile(filePart, "rw");
			raf.setLength(lLength);
			raf.close();
			lFileLength = lLength;

			Thread[] tdParts = new Thread[iThreads];
			long lBlock = (lLength + iThreads - 1) / iThreads;
			for (int i = 0; i < iThreads; i++) {
				final long lStart = i * lBlock;
				final long lEnd = Math.min(lLength, lStart + lBlock) - 1;
				tdParts[i] = new Thread(new Runnable() {
					public void run() {
						downRange(filePart, lStart, lEnd);
					}
				});
				tdParts[i].start();
			}
			for (int i = 0; i < iThreads; i++) {
				tdParts[i].join();
			}

			File fileLocal = new File(strLocalPath);
			FileUtil.createFolders(fileLocal.getParent());
			if (getFileDownloadTotal() == lLength && filePart.renameTo(fileLocal)) {
				bDone = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bEnded = true;
		}
	}

	/**
	 * A connection to strURL that fails after 10 s without connecting or without data.
	 */
	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(strURL).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private void downRange(File filePart, long lStart, long lEnd) {
		if (lStart > lEnd) {
			return;
		}
		try {
			HttpURLConnection conn = openConnection();
			conn.setRequestProperty("Range", "bytes=" + lStart + "-" + lEnd);
			InputStream inStream = conn.getInputStream();
			RandomAccessFile raf = new RandomAccessFile(filePart, "rw");
			raf.seek(lStart);
			byte[] buffer = new byte[1024];
			long lPos = lStart;
			int iRead;
			while (lPos <= lEnd && (iRead = inStream.read(buffer)) != -1) {
				iRead = (int) Math.min(iRead, lEnd + 1 - lPos);
				raf.write(buffer, 0, iRead);
				lPos += iRead;
				addDownloadTotal(iRead);
			}
			raf.close();
			inStream.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void addDownloadTotal(int iRead) {
		lDownloadTotal += iRead;
	}

	public synchronized long getFileDownloadTotal() {
		return lDownloadTotal;
	}

	/**
	 * False once the download has ended, whole or failed; a stalled connection fails after 10 s.
	 */
	public boolean isDownloading() {
		return !bEnded;
	}

	public int getPercntInt() {
		if (bDone) {
			return 100;
		}
		if (lFileLength <= 0) {
			return 0;
		}
		return (int) Math.min(99, getFileDownloadTotal() * 100 / lFileLength);
	}
}
