package it.fennozo.util;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Utility methods for cryptography.
 */
public class Crypto {

    private static final String TAG = Crypto.class.getName();

    /**
     * Constructor made private to prevent instantiation.
     */
    private Crypto() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Generate and return the SHA1 checksum of the given data string.
     *
     * @param data Data to calculate the checksum for.
     * @return SHA1 checksum for the given data.
     */
    public static String sha1(String data) {
        return checksum(data, "SHA1");
    }

    /**
     * Generate and return the SHA-256 checksum of the given data string.
     *
     * @param data Data to calculate the checksum for.
     * @return SHA-256 checksum for the given data.
     */
    public static String sha256(String data) {
        return checksum(data, "SHA256");
    }

    /**
     * Generate and return the checksum of the given data string, given a specific algorithm.
     *
     * @param data Data to calculate the checksum for.
     * @return Checksum for the given data with the given algorithm.
     */
    private static String checksum(String data, String algorithm) {
        String hash;
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            digester.reset();
            digester.update(data.getBytes("UTF-8"));
            hash = new BigInteger(1, digester.digest()).toString(16);
        } catch (Exception e) {
            Log.d(TAG, "Cannot generate checksum.", e);
            hash = null;
        }
        return hash;
    }
}
