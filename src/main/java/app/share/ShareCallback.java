package app.share;

/**
 * Each method gets the request's platform (its mode) first and its content type second.
 */
public interface ShareCallback {
    void onShareResult(int platform, int contentType, String extra);

    void onIntentResult(int platform, int contentType);

    void onShareError(int platform, int contentType, String extra);
}
