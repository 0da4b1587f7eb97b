/*
 * Encrypts and decrypts strings with AES-128 in CBC mode under a key hashed from a seed, and
 * computes MD5 hex digests. encrypt and decrypt must be given the same seed: both derive the key
 * the same way, and decrypt expects the IV-prefixed hex that encrypt writes.
 */
package com.ixlero.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the locally saved login data, and the MD5 of the request signatures.
 */
public class SimpleCrypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * @return hex of a random IV followed by the AES cipher text of cleartext
     */
    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on each call makes the same input encrypt to different text. For
        // example, 5 UTF-8 bytes pad to one 16-byte block, so with the IV the result is 32 bytes,
        // or 64 hex chars.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return toHex(result);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] data = toByte(encrypted.trim());
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 bytes are the IV and the rest is cipher text; a wrong seed usually fails
        // the padding check with an exception.
        cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
    }

    /**
     * @return the lower-case hex MD5 of the UTF-8 bytes of text
     */
    public static String toMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these branches only rethrow
            // unchecked.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec getKey(String seed) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        // The first 16 of SHA-256's 32 bytes make an AES-128 key.
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (byte b : buf) {
            // The & 0x0f drops the sign extension of negative bytes; for example, byte 0xAB gives
            // the digits a and b.
            result.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return result.toString();
    }

    private static byte[] toByte(String hex) {
        // An odd-length string loses its last char, and a non-hex pair throws
        // NumberFormatException.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
