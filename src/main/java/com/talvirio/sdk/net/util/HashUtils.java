package com.talvirio.sdk.net.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * MD5 of the UTF-8 input as 32 lowercase hex digits; safe to use as a file name.
     */
    public static String hash(String input) {
        try {
            // Signum 1 reads the digest as non-negative, and %032x zero-pads, so a digest starting
            // 0x0f still gives 32 digits.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same result as hash.
     */
    public static String digest(String input) {
        return hash(input);
    }
}
