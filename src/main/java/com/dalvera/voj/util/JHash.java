/*
 * Turns a string into its SHA-256 digest, taken over the string's UTF-8 bytes, and returns the raw
 * 32-byte result. The password entry point simply delegates to the private hashing helper.
 */
package com.dalvera.voj.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JHash {

    private static byte[] getHash256(String plainText) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        // Encoding as UTF-8 makes the same text give the same 32 bytes on every device, whatever
        // its default charset.
        return digest.digest(plainText.getBytes("UTF-8"));
    }

    public static byte[] getHashPassword(String plainText) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return getHash256(plainText);
    }
}
