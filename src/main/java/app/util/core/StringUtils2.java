/*
 * Null-tolerant helpers: byte arrays become strings in the platform default charset, with a
 * fallback when the array is null, plus a null-or-empty check for strings.
 */
package app.util.core;

import app.util.codec.TextDecoder;

public class StringUtils2 {
    
    public static String toStringOrEmpty(byte[] bytes) {
        return bytes != null ? new String(bytes): "";
    }
    
    public static String toStringOrDefault(byte[] bytes) {
        return bytes != null ? new String(bytes): TextDecoder.decode(new byte[] {});
    }
    
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() <= 0;
    }
}
