/*
 * Encrypts and decrypts UTF-8 text with Triple DES in ECB mode with PKCS5 padding. Both public
 * methods build a fresh cipher through getCipher, so calls share no state. Ciphertext travels as
 * Base64 on a single line.
 */
package com.ralviria.zhjs.plugin;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES keyed from the password (its first 24 bytes, zero padded); the ciphertext is Base64
 * text.
 */
public class ThreeDes {

	public static String encrypt(String password, String text) {
		try {
			byte[] bytes = getCipher(Cipher.ENCRYPT_MODE, password).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			// Checked failures, such as a wrong key failing the padding check on decrypt, come out
			// as a RuntimeException that wraps the cause.
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(String password, String text) {
		try {
			// DEFAULT decoding accepts the single-line NO_WRAP text that encrypt produces.
			byte[] bytes = Base64.decode(text, Base64.DEFAULT);
			return new String(getCipher(Cipher.DECRYPT_MODE, password).doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Cipher getCipher(int mode, String password) throws Exception {
		byte[] key = new byte[24];
		byte[] given = password.getBytes("UTF-8");
		System.arraycopy(given, 0, key, 0, Math.min(given.length, key.length));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DESede"));
		return cipher;
	}
}
