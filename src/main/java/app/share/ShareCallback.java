package app.share;

/**
 * onIntentResult takes platform before type, the reverse of the other two methods.
 */
public interface ShareCallback {
    void onShareResult(int type, int platform, String extra);

    void onIntentResult(int platform, int type);

    void onShareError(int actionType, int platform, String extra);
}
