/*
 * Encrypts and decrypts short strings with AES, using a key built once in the constructor from the
 * seed, and carries the ciphertext as unwrapped Base64 text. Text decrypts only under a helper
 * made from the same seed.
 */
package com.sina.push.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets kept in the push preferences (aid, gsid) with AES under a key derived from
 * the given name. Empty text stays empty.
 */
public class CipherHelper {

    private final SecretKeySpec key;

    public CipherHelper(String seed) {
        try {
            // MD5 always gives 16 bytes, so the AES key is 128 bits whatever the seed's length.
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            key = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            // A missing algorithm or charset becomes an unchecked error, so no helper exists
            // without a key.
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) throws Exception {
        if (text == null || text.length() == 0) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        if (text == null || text.length() == 0) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Text that is not Base64, or was encrypted under another seed, fails in decode or
        // doFinal, and the exception goes to the caller.
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }
}
