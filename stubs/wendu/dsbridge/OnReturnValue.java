package wendu.dsbridge;

/** Stand-in for DSBridge's answer of a JS handler (see DWebView). */
public interface OnReturnValue<T> {
    void onValue(T value);
}
