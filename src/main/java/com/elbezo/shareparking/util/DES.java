/*
 * Turns a text into Base64 DES ciphertext in one static call, building a new Cipher each time so
 * nothing is shared between calls.
 */
package com.elbezo.shareparking.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) under a text key whose first 8 bytes also serve as the IV; the result
 * is Base64 text.
 */
public class DES {

	public static String encrypt(String key, String data) throws Exception {
		// DESKeySpec reads the first 8 key bytes and the IV takes the same 8, so a key under 8
		// UTF-8 bytes throws.
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
