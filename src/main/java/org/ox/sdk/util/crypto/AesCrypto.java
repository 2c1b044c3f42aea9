/*
 * Turns text into Base64 AES ciphertext and back with one key built into the class; each call
 * makes a new Cipher, and any failure comes back as "".
 */
package org.ox.sdk.util.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5 with the SDK's built-in key; the ciphertext travels as Base64 text
 */
public class AesCrypto {

    /**
     * AES accepts only 16, 24 or 32 key bytes; any other length makes every call return "".
     */
    private static final byte[] KEY = "ox-sdk-aes-key16".getBytes();

    // "" on failure
    public static String encrypt(String text) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    // "" on failure
    public static String decrypt(String text) {
        try {
            // An empty result means either empty plaintext or a failure.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
