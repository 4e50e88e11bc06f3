/*
 * Encrypts and decrypts UTF-8 text with single DES in ECB mode with PKCS5 padding. The key comes
 * from the static strDefaultKey; each call builds its own cipher, so reassigning that field takes
 * effect on the next call. A direction outside the allowed pair throws
 * LawlessDataDirectionException before any work is done.
 */
package com.zendetro.mobile.post;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES under strDefaultKey (its first 8 bytes, zero padded); the ciphertext is hexadecimal text.
 * Encrypting takes TO_SERVER or TO_MOBILE, decrypting FROM_SERVER or FROM_MOBILE.
 */
public class SimpleDes {

	public static String strDefaultKey = "zendetro";

	public static String encrypt(String str, DataDirection direction) throws Exception {
		if (direction != DataDirection.TO_SERVER && direction != DataDirection.TO_MOBILE) {
			throw new LawlessDataDirectionException("encrypt " + direction);
		}
		byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two lowercase hex digits per byte. Masking with 0xff stops negative bytes from
			// sign-extending, so the byte -1 prints as ff and not ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String decrypt(String str, DataDirection direction) throws Exception {
		if (direction != DataDirection.FROM_SERVER && direction != DataDirection.FROM_MOBILE) {
			throw new LawlessDataDirectionException("decrypt " + direction);
		}
		// Reads two hex digits per byte. An odd-length string loses its last digit, and a pair
		// that is not hex throws NumberFormatException.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
	}

	private static Cipher getCipher(int mode) throws Exception {
		byte[] key = new byte[8];
		byte[] given = strDefaultKey.getBytes("UTF-8");
		System.arraycopy(given, 0, key, 0, Math.min(given.length, key.length));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher;
	}
}
