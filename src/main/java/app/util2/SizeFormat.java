/*
 * Formats a byte count in the largest unit of 1024 that gives at least one whole unit, truncating
 * the rest.
 */
package app.util2;

public class SizeFormat {


    public static String formatSize(long size) {

        // For example, 1,572,864 gives 1MB and 2,047 gives 1KB.
        int kb = (int) (size / 1024);
        int mb = (int) (size / (1024 * 1024));
        if (mb > 0) {
            return String.format("%dMB", mb);
        } else if (kb > 0) {
            return String.format("%dKB", kb);
        } else {
            return String.format("%dB", size);
        }
    }

}
