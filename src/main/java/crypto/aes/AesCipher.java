/*
 * Encrypts a UTF-8 string with AES/CBC/PKCS5Padding and returns the ciphertext as single-line
 * Base64 (NO_WRAP). The key material is the given key string after it has passed through
 * HashUtils.hash.
 */
package crypto.aes;

import android.util.Base64;

import app.util.common.HashUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * 加密
     */
    public static String encrypt(String text, String key) {
        key = HashUtils.hash(key);
        // AES-128 keys and CBC IVs are both 16 bytes, so these 16 characters must encode to 16
        // bytes with the default charset.
        String iv = key.substring(0, 16);
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.substring(0, 16).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
            byte[] bytes = text.toString().getBytes("UTF-8");
            bytes = cipher.doFinal(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return Base64.encodeToString("I'm wrong!".getBytes(), Base64.NO_WRAP);
        }
    }
}
