package com.oblazo.util;

/**
 * The encoding of the app's index files. Each byte is mapped on its own, whatever its position, so
 * a buffer coded whole or chunk by chunk gives the same bytes; decrypt undoes encrypt.
 */
public class XMEnDecrypt {
	private static final int XM_KEY = 0xA5;

	public static byte[] XMEncryptString(byte[] btSrc) {
		byte[] btOut = new byte[btSrc.length];
		for (int i = 0; i < btSrc.length; i++) {
			btOut[i] = (byte) (btSrc[i] ^ XM_KEY);
		}
		return btOut;
	}

	public static byte[] XMDecryptString(byte[] btSrc) {
		return XMEncryptString(btSrc);
	}
}
