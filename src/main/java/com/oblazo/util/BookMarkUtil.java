package com.oblazo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a file of <tag>value</tag> entries, such as the saved albums in favorite/bookmark.xml.
 */
public class BookMarkUtil {
	private String strFile;
	private String strTag;

	public BookMarkUtil(String strFile, String strTag) {
		this.strFile = strFile;
		this.strTag = strTag;
	}

	/**
	 * False when the file already holds the value; otherwise appends it, creating the file.
	 */
	public boolean add(String strValue) {
		byte[] btContent = FileUtil.readFile(strFile);
		String strContent = btContent == null ? "" : new String(btContent);
		if (FileMatch.matchRootListNoencode(strContent, strTag).contains(strValue)) {
			return false;
		}
		try {
			FileUtil.createFolders(new File(strFile).getParent());
			FileOutputStream fsOutput = new FileOutputStream(strFile, true);
			fsOutput.write(("<" + strTag + ">" + strValue + "</" + strTag + ">").getBytes());
			fsOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
