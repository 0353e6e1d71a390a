/*
 * Blends two ARGB colours linearly, channel by channel, either once through blendColors or
 * repeatedly through a ColorGradient that splits both endpoints up front. Each colour is formatted
 * as an 8-digit hex string and split into alpha, red, green and blue. Each channel is mixed as
 * start + (end - start) * ratio, truncated toward zero, and the result is rebuilt as hex for
 * Color.parseColor.
 */
package app.util;

import android.graphics.Color;

public class ColorBlender {

    public static class ColorGradient {
        public int startAlpha;
        public int startRed;
        public int startGreen;
        public int startBlue;
        public int endAlpha;
        public int endRed;
        public int endGreen;
        public int endBlue;

        /**
         * Splits both colours into channels once, so interpolate can be called many times without
         * parsing again.
         */
        public ColorGradient(int startColor, int endColor) {
            // 补足 8 位，保证 ARGB 各分量位置固定
            String sc = String.format("#%08x", startColor);
            String ec = String.format("#%08x", endColor);
            this.startAlpha = Integer.parseInt(sc.substring(1,3), 16);
            this.startRed = Integer.parseInt(sc.substring(3,5), 16);
            this.startGreen = Integer.parseInt(sc.substring(5,7), 16);
            this.startBlue = Integer.parseInt(sc.substring(7), 16);
            this.endAlpha = Integer.parseInt(ec.substring(1,3), 16);
            this.endRed = Integer.parseInt(ec.substring(3,5), 16);
            this.endGreen = Integer.parseInt(ec.substring(5,7), 16);
            this.endBlue = Integer.parseInt(ec.substring(7), 16);
        }

        /**
         * With d between 0 and 1, every channel stays within 0..255. For example, 0xff000000 to
         * 0xffffffff at d = 0.5 gives red 127.5, truncated to 127, and the result #ff7f7f7f.
         */
        public int interpolate(float d) {
            int a = (int) (this.startAlpha + (this.endAlpha - this.startAlpha) * d);
            int r = (int) (this.startRed + (this.endRed - this.startRed) * d);
            int g = (int) (this.startGreen + (this.endGreen - this.startGreen) * d);
            int b = (int) (this.startBlue + (this.endBlue - this.startBlue) * d);

            return Color.parseColor("#" + toHexByte(a) + toHexByte(r) + toHexByte(g) + toHexByte(b));
        }
    }

    public static String toHexByte(int c) {
        String hex = Integer.toHexString(c);
        // Pads single hex digits so each channel fills exactly two characters, e.g. 10 becomes
        // "0a", keeping the string in #AARRGGBB form.
        return (hex.length() == 1) ? ("0" + hex) : hex;
    }

    public static int blendColors(int c1, int c2, float ratio) {
        // 补足 8 位，保证 ARGB 各分量位置固定
        String hc1 = String.format("#%08x", c1);
        String hc2 = String.format("#%08x", c2);
        return Color.parseColor(blendHexColors(hc1, hc2, ratio));
    }

    /**
     * Expects both inputs as # followed by eight hex digits, as blendColors produces. A six-digit
     * #RRGGBB would be split at the wrong offsets.
     */
    public static String blendHexColors(String c1, String c2, float ratio) {
        int a1 = Integer.parseInt(c1.substring(1,3), 16);
        int r1 = Integer.parseInt(c1.substring(3,5), 16);
        int g1 = Integer.parseInt(c1.substring(5,7), 16);
        int b1 = Integer.parseInt(c1.substring(7), 16);
        int a2 = Integer.parseInt(c2.substring(1,3), 16);
        int r2 = Integer.parseInt(c2.substring(3,5), 16);
        int g2 = Integer.parseInt(c2.substring(5,7), 16);
        int b2 = Integer.parseInt(c2.substring(7), 16);

        int a = (int) (a1 + (a2-a1) * ratio);
        int r = (int) (r1 + (r2-r1) * ratio);
        int g = (int) (g1 + (g2-g1) * ratio);
        int b = (int) (b1 + (b2-b1) * ratio);

        return "#" + toHexByte(a) + toHexByte(r) + toHexByte(g) + toHexByte(b);
    }

}
