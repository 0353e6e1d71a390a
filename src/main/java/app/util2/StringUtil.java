/*
 * Returns the given string, or an empty string when it is null.
 */
package app.util2;

public class StringUtil {

    public static String orEmpty(String string) {
        return string == null ? "" : string;
    }
}
