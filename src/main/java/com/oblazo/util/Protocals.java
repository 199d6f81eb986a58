/*
 * Loads wallpaper album lists over HTTP and from local storage, and parses album entries out of
 * the index text. A single shared instance comes from getInstance. getCategories maps a web folder
 * URL to a local folder and reads a cached index.xml there, or downloads it with
 * getWebContent(url, path), which also saves the bytes to that file. Both paths pass the bytes
 * through XMEnDecrypt.XMDecryptString, decode them as UTF-8 and hand the text to
 * AlbumReturn.parse, which builds Album objects through RegMatchSplit. Most network and file
 * failures are caught and turn into null or an empty list.
 */
package com.oblazo.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Protocals {

	/**
	 * Created lazily by getInstance under the class lock, so concurrent first calls still share
	 * one instance.
	 */
	private static Protocals mProtocals = null;
	public static final String TAG = "Protocals";
	public static final String strHomeRootURL = "http://www.wallpaper-host.example/wp_hdResource/";

	// execute the http-post request
	private HttpResponse executePost(String strURL) {

		HttpResponse httpResponse = null;
		try {

			// An empty URL skips the request and returns null; a null URL throws here and is
			// caught, which also gives null.
			if (strURL.length() > 0) {

				BasicHttpParams bhParams = new BasicHttpParams();
				// Timeouts are in milliseconds: 3000 to connect and 6000 while waiting for data.
				HttpConnectionParams.setConnectionTimeout(bhParams, 3000);
				HttpConnectionParams.setSoTimeout(bhParams, 6000);

				DefaultHttpClient defaultClient = new DefaultHttpClient(
						bhParams);
				HttpPost httpPost = new HttpPost(strURL);
				httpResponse = defaultClient.execute(httpPost);
			}
		} catch (Exception e) {
		}
		return httpResponse;
	}
	public static Protocals getInstance() {
		synchronized (Protocals.class) {
			if (mProtocals == null) {
				mProtocals = new Protocals();
			}
			return mProtocals;
		}
	}
	/**
	 * Same as the one-argument overload, but sends params as a UTF-8 form-encoded body; any
	 * encoding or network error yields null.
	 */
	private HttpResponse executePost(String strURL, List params) {

		HttpResponse httpResponse = null;
		try {

			if (strURL.length() > 0) {

				BasicHttpParams bhParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(bhParams, 3000);
				HttpConnectionParams.setSoTimeout(bhParams, 6000);

				DefaultHttpClient defaultClient = new DefaultHttpClient(
						bhParams);
				HttpPost httpPost = new HttpPost(strURL);

				// convert the param-list to the Entity
				UrlEncodedFormEntity efe = new UrlEncodedFormEntity(params,
						"utf-8");

				httpPost.setEntity(efe);

				httpResponse = defaultClient.execute(httpPost);

			}
		} catch (Exception e) {

		}
		return httpResponse;
	}

	/**
	 * Reads the whole response as gb2312 text and ends every line with CRLF, whatever line endings
	 * the server used; returns null after disconnecting on any failure.
	 */
	public String getWebContent(String strURL) {
		HttpURLConnection conn = null;
		try {
			StringBuffer html = new StringBuffer();

			URL url = new URL(strURL);

			conn = (HttpURLConnection) url.openConnection();

			conn.setDoOutput(true);

			// 根据响应获取BufferedReader
			BufferedReader bReader = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "gb2312"));
			// 循环读取流
			String strTmp;
			while ((strTmp = bReader.readLine()) != null) {
				html.append(strTmp).append("\r\n");
			}
			bReader.close();// 关闭流
			conn.disconnect();
			return html.toString();
		} catch (Exception e) {

			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}

	/**
	 * Returns the body decoded with the platform default charset, or null when the body is empty
	 * or any step fails, in which case the local file is deleted.
	 */
	public String downWebContent(String strURL, String strLocalPath) {

		// prepare the target local folder
		FileOutputStream fsOutput = null;
		
		String strOut = null;

		// strLocalPath must contain '/'; otherwise lastIndexOf gives -1 and substring throws
		// before any try block.
		String strLocalFold = strLocalPath.substring(0,
				strLocalPath.lastIndexOf("/"));
		try {
			FileUtil.createFolders(strLocalFold);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the file cannot be opened, fsOutput stays null and the download still runs, only
		// skipping the file writes.
		try {
			fsOutput = new FileOutputStream(strLocalPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// prepare for the http connection
		HttpURLConnection conn = null;
		try {
			StringBuffer html = new StringBuffer();
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);

			// getContentLength is -1 when the server sends no length; then no clamping happens and
			// the loop runs to end of stream.
			int downSize = conn.getContentLength();
			ByteArrayOutputStream fileBuffer = new ByteArrayOutputStream();

			InputStream inStream = conn.getInputStream();
			byte[] buffer = new byte[1024];

			int byteread = 0;
			int bytesum = 0;
			
			while ((byteread = inStream.read(buffer)) != -1) {
				// Clamps the last chunk to the declared length, e.g. downSize 2500 with bytesum
				// 2048 and a 1024-byte read keeps 452 bytes, reaching 2500 and breaking.
				if (downSize >= 0 && byteread > downSize - bytesum) {
					byteread = downSize - bytesum;
				}
				fileBuffer.write(buffer, 0, byteread);

				if (fsOutput != null) {
					fsOutput.write(XMEnDecrypt.XMEncryptString(buffer), 0, byteread);
				} else {
					System.out.println("fsOutput is null");
				}
				
				bytesum += byteread;
				if (bytesum == downSize) {
					break;
				}
			}
			if (fsOutput != null) {
				fsOutput.flush();
				fsOutput.close();
			}
			inStream.close();

			conn.disconnect();

			if (fileBuffer.size() > 0) {
				strOut = new String(fileBuffer.toByteArray());
			}

			return strOut;

		} catch (Exception e) {
			// Any failure deletes the partly written file so no truncated copy is left behind.
			if (conn != null) {
				conn.disconnect();
			}

			// close file output stream and delete the file
			try {
				if (fsOutput != null) {
					fsOutput.close();
				}
				FileUtil.delFile(strLocalPath);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return null;
		}

	}

	/*
	 * strURL : request wallpaper's URL strLocalPath : local full file name for
	 * the wallpaper
	 */
	public byte[] getWebContent(String strURL, String strLocalPath) {

		// Reads to end of stream with a 10-second connect timeout, writes each chunk unchanged to
		// strLocalPath and returns all bytes; on failure the partial file is deleted and null is
		// returned.
		System.out.println("getWebContent: url=" + strURL + ", local="
				+ strLocalPath);
		// prepare the target local folder
		FileOutputStream fsOutput = null;

		String strLocalFold = strLocalPath.substring(0,
				strLocalPath.lastIndexOf("/"));
		try {
			FileUtil.createFolders(strLocalFold);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fsOutput = new FileOutputStream(strLocalPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// prepare for the http connection
		HttpURLConnection conn = null;
		try {
			StringBuffer html = new StringBuffer();
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			// Each byte is boxed into this list and copied into a plain array at the end, since
			// the total size is not known in advance.
			ArrayList<Byte> lss = new ArrayList<Byte>();
			
			InputStream inStream = conn.getInputStream();
			byte[] buffer = new byte[1024];

			int byteread = 0;
			int bytesum = 0;
			
			while ((byteread = inStream.read(buffer)) != -1) {
				for(int i=0;i<byteread;i++) {
					lss.add(buffer[i]);
				}
				
				if (fsOutput != null) {
					fsOutput.write(buffer, 0, byteread);
				} else {
					System.out.println("fsOutput is null");
				}

				bytesum += byteread;
			}
			byte[] fileBuffer = new byte[lss.size()];
			for(int ii=0;ii<lss.size();ii++) {
				fileBuffer[ii] = lss.get(ii);
			}
			
			if (fsOutput != null) {
				fsOutput.flush();
				fsOutput.close();
			}
			inStream.close();

			conn.disconnect();

			return fileBuffer;

		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				conn.disconnect();
			}

			// close file output stream and delete the file
			try {
				if (fsOutput != null) {
					fsOutput.close();
				}
				FileUtil.delFile(strLocalPath);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return null;
		}

	}



	/**
	 * MULTILINE only changes ^ and $; '.' still stops at line breaks, so each captured group must
	 * sit on one line.
	 */
	public Matcher RegMatchSplit(String strContent, String strRegex) {
		Matcher matcher;
		Pattern pattern = Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE
				| Pattern.MULTILINE);

		matcher = pattern.matcher(strContent);

		return matcher;
	}

	/**
	 * parse fills only name, bIcon, image and category; the other fields keep their defaults in
	 * this class.
	 */
	public class Album {
		public String name;
		public boolean bIcon;
		public String image;
		public String mini;
		public String indexurl;
		public String category;
		public long addtime;
	}

	/**
	 * Uses /sdcard when external storage is mounted and /data otherwise; bHome picks the home or
	 * favorite subfolder, and the web root is always strHomeRootURL.
	 */
	public List getCategories(String strWebImgRootURL,
			boolean bHome) {
		
		String strRoot = "/sdcard";
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			strRoot = "/data";
		}

		String strRootURL = strHomeRootURL;
		String strRootFold = strRoot + Constant.WPPARENT + "/home/";
		if (!bHome) {
			strRootFold = strRoot + Constant.WPPARENT + "/favorite/";

		}

		return getCategories(strWebImgRootURL, strRootURL, strRootFold);
	}

	public List getCategories(String strWebImgRootURL,
			String strRootURL, String strRootFold) {

		System.out.println("getCategories:url=" + strWebImgRootURL
				+ ", rooturl=" + strRootURL + ", strRootFold=" + strRootFold);

		String IndexFile = "index.xml";
		Boolean bXml = false;
		
		String strRoot = "/sdcard";
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			strRoot = "/data";
		}
		
		// check if this is a local url or web url
		String strLocal;
		// A URL counts as local when it contains the storage folder anywhere. Otherwise, e.g.
		// strHomeRootURL + "nature/" maps to strRootFold + "nature/".
		if (strWebImgRootURL
				.indexOf(strRoot + Constant.WPPARENT) > -1) {

			// it is a local url
			strLocal = strWebImgRootURL;

		} else {
			// it is a web url, need to convert to a local url
			String strRelative = getRelativePath(strWebImgRootURL,
					strRootURL);
			strLocal = strRootFold + strRelative;
		}

		String strContent = "";
		byte[] bContent = null;

		// A cached index is preferred; the download runs only when the file is absent or readFile
		// returns null.
		if (FileUtil.fileExist(strLocal + IndexFile)) {
			bContent = FileUtil.readFile(strLocal + IndexFile);
			bXml = true;
		}

		if (bContent == null) {
			// local file is not exist, download it
			try {
				// The slash is added only on the download path; the existence check above and the
				// URL at 396 both assume the caller's path already ends with '/'.
				if (!strLocal.endsWith("/")) {
					strLocal = strLocal + "/";
				}
				FileUtil.createFolder(strLocal);

			} catch (Exception e) {
				e.printStackTrace();
			}

			bContent = getWebContent(strWebImgRootURL + IndexFile, strLocal
					+ IndexFile);

		}

		// Downloaded bytes are saved unchanged, so fresh and cached data both go through
		// XMDecryptString.
		if (bContent != null) {
			System.out.println("xml size=" + bContent.length);
			byte[] btBuffers = XMEnDecrypt.XMDecryptString(bContent);
			try {
				strContent = new String(btBuffers, 0, btBuffers.length, "utf-8");
				System.out.println("strContent=" + strContent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			strContent = "";
			System.out.println("xml size=0");
		}

		// The four tags must appear adjacent, in this order, with no whitespace between them, for
		// an entry to match.
		String strRegex = "<Name>(.*?)</Name>"
					+ "<Type>(.*?)</Type>"
					+ "<CoverImg>(.*?)</CoverImg>"
					+ "<Category>(.*?)</Category>";
	
			AlbumReturn ar = new AlbumReturn();
			ar.parse(strContent, strRegex);
	
			return ar.mlstAlbums;
	}

	/**
	 * Drops as many leading characters as strRootURL has, without checking that strURL starts with
	 * it; a shorter strURL throws.
	 */
	private String getRelativePath(String strURL, String strRootURL) {
		return strURL.substring(strRootURL.length());
	}

	/*
	 * strLocal: local home folder
	 */
	public List getHomeCategories(String strLocal) {

		// Reads only the local index, never downloading; strLocal must end with '/', and a missing
		// file gives an empty list.
		String IndexFile = "index.xml";

		String strContent = "";

		byte[] bContent = null;

		if (FileUtil.fileExist(strLocal + IndexFile)) {
			bContent = FileUtil.readFile(strLocal + IndexFile);
		}

		if (bContent != null) {
			byte[] btBuffers = XMEnDecrypt.XMDecryptString(bContent);
			try {
				strContent = new String(btBuffers, 0, btBuffers.length, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		} else {
			strContent = "";
		}

		Log.v(TAG, "Content=" + strContent);

		String strRegex = "<Name>(.*?)</Name>"
				+ "<Type>(.*?)</Type>"
				+ "<CoverImg>(.*?)</CoverImg>"
				+ "<Category>(.*?)</Category>";

		AlbumReturn ar = new AlbumReturn();
		ar.parse(strContent, strRegex);

		return ar.mlstAlbums;
	}

	/**
	 * mlstAlbums and miTotal are updated together, so miTotal equals the list size after parse.
	 */
	public class AlbumReturn implements Serializable {
		public List mlstAlbums;
		public int miTotal;

		public AlbumReturn() {
			mlstAlbums = new ArrayList();
			miTotal = 0;
		}

		public void parse(String strContent, String strRegex) {
			// Null or empty content returns before clear, leaving any earlier results in place.
			if (strContent == null || strContent.equals("")) {
				return;
			}
			mlstAlbums.clear();

			miTotal = 0;

			Matcher matcher = RegMatchSplit(strContent, strRegex);

			while (matcher.find()) {

				Album album = new Album();
				// Groups 1 to 4 map to fields and any extra groups are ignored; bIcon is true only
				// when Type equals "Fold" ignoring case.
				int iGroupNum = matcher.groupCount();

				for (int iIndex = 1; iIndex <= iGroupNum; iIndex++) {
					switch (iIndex) {
					case 1:
						album.name = matcher.group(iIndex);
						break;
					case 2:
						album.bIcon = matcher.group(iIndex)
								.equalsIgnoreCase("Fold");
						break;
					case 3:
						album.image = matcher.group(iIndex);
						break;
					case 4:
						album.category = matcher.group(iIndex);
						break;
					}
				}
				mlstAlbums.add(album);
				miTotal++;

			}

		}

	}

}
