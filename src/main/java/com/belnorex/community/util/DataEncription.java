/*
 * Turns text into Base64 AES-CBC ciphertext and back with a fixed key and IV, and hashes text to a
 * lowercase hex SHA-1 string. encryptData and decryptData each get a freshly initialised Cipher
 * from cipher(mode), so calls share no cipher state. The two methods undo each other only because
 * both use the same KEY, IV, padding and UTF-8 encoding. The lazily created instance has no
 * fields, and all the work is in static methods.
 */
package com.belnorex.community.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored passwords and URL parameters (Base64 text), and the SHA-1 password hash.
 */
public class DataEncription {
    /**
     * PKCS5 padding rounds the plaintext up to whole 16-byte blocks and always adds at least one
     * byte, so a 9-byte UTF-8 text gives 16 bytes of ciphertext and a 16-byte text gives 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * 16 bytes, so AES-128; any change makes every value encrypted before the change fail to
     * decrypt.
     */
    private static final byte[] KEY = {-92, -81, -100, -83, 30, 74, 110, -120, -65, 64, -1, -24, -34, -24, -77, 84};
    private static final byte[] IV = {44, 93, 87, 63, 107, 10, -56, 4, -40, -113, -99, -72, -35, -2, 38, -51};

    private static DataEncription instance;

    /**
     * Created on the first call; it carries no state because every method is static.
     */
    public static DataEncription getInstance() {
        if (instance == null) {
            instance = new DataEncription();
        }
        return instance;
    }

    public static String encryptData(String plain) throws UnsupportedEncodingException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8"));
        // NO_WRAP leaves out line breaks, so the result is one unbroken line that fits in a
        // preference or a URL parameter.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decryptData(String cipherText) throws UnsupportedEncodingException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        // The input must be Base64 without line breaks, as encryptData writes it; other text fails
        // in Base64.decode with IllegalArgumentException or in doFinal with a padding or
        // block-size exception.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }

    public static String GenerateSHA1Hash(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two lowercase digits and prints a negative byte as its
            // unsigned value, e.g. -1 as "ff", so the 20-byte digest always yields 40 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Cipher cipher(int mode) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A new Cipher is built on every call because an initialised Cipher keeps its mode and
        // chaining state.
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
