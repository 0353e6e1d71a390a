package com.luck.picture.lib.instagram;

/**
 * Stand-in for InsGallery's InstagramSelectionConfig: the look of the Instagram-style gallery
 * (its theme, whether a video cover may be picked). The stand-in gallery has one look and picks
 * no covers, so the settings change nothing.
 */
public final class InstagramSelectionConfig {
    public static InstagramSelectionConfig createConfig() {
        return new InstagramSelectionConfig();
    }

    public void setCurrentTheme(int theme) {
    }

    public void setCoverEnabled(boolean enabled) {
    }
}
