/*
 * Compares the signing certificates of this app's package with one stored digest. verify reads the
 * package signatures, hashes each one through digest with the algorithm given to the constructor,
 * and succeeds on the first string that is equal. Any failure, from an unknown package to an
 * unsupported algorithm name, is logged and counts as a mismatch.
 */
package com.elbezo.shareparking.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks that the running package is signed with the app's release certificate: the digest of
 * the signing certificate, in the given algorithm, must equal the expected one.
 */
public class SignatureChecker {

    /** Digest (upper-case hex, colon-separated) of the release certificate. */
    private static final String EXPECTED_SIGNATURE = "YOUR_RELEASE_SIGNATURE_MD5";

    private final Context context;
    /**
     * A MessageDigest algorithm name, such as "SHA-256". The stored value must have been made with
     * the same algorithm to ever match.
     */
    private final String algorithm;

    public SignatureChecker(Context context, String algorithm) {
        this.context = context;
        this.algorithm = algorithm;
    }

    /**
     * True only when a signing certificate of this package has the expected digest. A package
     * without signatures, or one that cannot be read, fails.
     */
    public boolean verify() {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // Equality is exact and case-sensitive, so the stored value must use upper-case
                // hex with colons exactly as digest builds it.
                if (EXPECTED_SIGNATURE.equals(digest(signature.toByteArray()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // An unknown algorithm name throws NoSuchAlgorithmException, which ends up here, so
            // verify then always returns false.
            LogUtils.log("signature check failed: " + e);
        }
        return false;
    }

    private String digest(byte[] certificate) throws Exception {
        byte[] hash = MessageDigest.getInstance(algorithm).digest(certificate);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // For a byte argument, %02X prints it unsigned in two upper-case digits, so -1 gives
            // "FF". A 16-byte hash gives 16 pairs joined by 15 colons, 47 characters in all.
            sb.append(String.format("%02X", hash[i]));
        }
        return sb.toString();
    }
}
