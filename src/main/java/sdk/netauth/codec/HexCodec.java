/*
 * Converts hexadecimal text to bytes, two characters per byte.
 */
package sdk.netauth.codec;

/**
 * 十六进制工具类
 */
public class HexCodec {
    public static byte[] hexToBytes(String hexText) {
        if (hexText == null) {
            return null;
        }
        char[] chars = hexText.toCharArray();
        // An odd-length input drops its last character, because the length is halved.
        byte[] bytes = new byte[chars.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            int h = Character.digit(chars[i * 2], 16);
            int l = Character.digit(chars[i * 2 + 1], 16);
            int r = (h << 4 | l);
            // Maps 128 to 255 into the signed byte range. For example, "ff" gives 255, which
            // becomes -1.
            if (r > 127) {
                r = r - 256;
            }
            bytes[i] = (byte) r;
        }
        return bytes;
    }
}
