package crypto.aes;

import crypto.codec.ByteCodec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * 加密
     */
    public static String encrypt(String text, String key) {
        key = DigestUtil.digest(key, "MD5");
        String iv = key.substring(0, 16);
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.substring(0, 16).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
            byte[] bytes = text.toString().getBytes("UTF-8");
            bytes = cipher.doFinal(bytes);
            return ByteCodec.encode(bytes);
        } catch (Exception e) {
            return ByteCodec.encode("I'm wrong!".getBytes());
        }
    }
}
