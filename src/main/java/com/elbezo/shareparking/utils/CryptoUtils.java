/*
 * Wraps the KeySetUtil cipher calls under one fixed key, so every caller encrypts and decrypts
 * with the same key.
 */
package com.elbezo.shareparking.utils;

import com.server.kingpoint.KeySetUtil;

/**
 * Mobile numbers travel encrypted with the transport cipher (KeySetUtil) under the key of
 * protocol version 1.0: sent encrypted at log-in, decrypted when read back from a response.
 */
public class CryptoUtils {
    /**
     * Fetched once, when the class is first used.
     */
    private static final String KEY = KeySetUtil.getKey("1.0");

    private CryptoUtils() {
    }

    public static String encrypt(String plaintext) {
        return KeySetUtil.encrypt(KEY, plaintext);
    }

    public static String decrypt(String cryptograph) {
        return KeySetUtil.decrypt(KEY, cryptograph);
    }
}
