package com.lb.library;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encoding of file names, used to make the names of hidden media unreadable. The result is
 * URL-safe Base64 without padding, so it is a valid file name, and the same name always gives the
 * same result. decrypt(encrypt(name)) gives the name back.
 */
public final class AESUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "h1dd3nM3d1aN4m3K".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "N4m3Iv0fH1dd3nF1".getBytes(StandardCharsets.US_ASCII);
    /**
     * URL_SAFE uses - and _ in place of + and /, so the result never holds a path separator.
     * decrypt must use the same flags.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private AESUtil() {
    }

    /**
     * The encoded form of the name, or the name itself if it cannot be encoded.
     */
    public static String encrypt(String name) {
        // Null and empty names pass through unchanged.
        if (name == null || name.isEmpty()) {
            return name;
        }
        try {
            // The key and IV never change, so one name always encodes to the same text.
            byte[] encoded = cipher(Cipher.ENCRYPT_MODE).doFinal(name.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encoded, BASE64_FLAGS);
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * The name an encoded form stands for; a text that is not an encoded name (such as a file
     * hidden by an older version) is returned unchanged.
     */
    public static String decrypt(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return encoded;
        }
        try {
            // Text that is not valid Base64, or fails the padding check, ends in the catch and is
            // returned as it is.
            byte[] decoded = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, BASE64_FLAGS));
            return new String(decoded, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return encoded;
        }
    }

    /**
     * Creates a new Cipher on each call. Cipher instances keep state and are not shared between
     * threads.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
