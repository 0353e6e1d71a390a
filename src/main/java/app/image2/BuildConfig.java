package app.image2;

/**
 * The build's switches. This is an inside (non-official) build: Http talks to the address stored
 * under MMKV key_base_url, and the settings show the debug entry.
 */
public final class BuildConfig {
    public static final boolean HTTP_OFFICIAL = false;
    public static final boolean INSIDE_DEDICATED = true;
}
