package com.oblazo.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {

	/**
	 * Makes the folder together with its missing parents; true when it stands afterwards.
	 */
	public static boolean createFolders(String strFolder) {
		File file = new File(strFolder);
		return file.isDirectory() || file.mkdirs();
	}

	public static boolean createFolder(String strFolder) {
		return createFolders(strFolder);
	}

	public static boolean delFile(String strFile) {
		return new File(strFile).delete();
	}

	public static boolean fileExist(String strFile) {
		return new File(strFile).isFile();
	}

	/**
	 * The file's bytes, or null when it cannot be read.
	 */
	public static byte[] readFile(String strFile) {
		try {
			RandomAccessFile raf = new RandomAccessFile(strFile, "r");
			byte[] btContent = new byte[(int) raf.length()];
			raf.readFully(btContent);
			raf.close();
			return btContent;
		} catch (IOException e) {
			System.out.println("readFile failed: " + strFile);
			return null;
		}
	}
}
