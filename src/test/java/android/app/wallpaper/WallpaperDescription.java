package android.app.wallpaper;

/**
 * Stands in for the Android 16 class of this name, which Robolectric's ShadowWallpaperManager names
 * in its Android 16 methods: the Android 15 the tests run on has none, so without it
 * WallpaperManager could not load under Robolectric. Nothing uses it.
 */
public final class WallpaperDescription {
}
