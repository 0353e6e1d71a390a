package wendu.dsbridge;

/** Stand-in for DSBridge's answer of a native method to the JS that called it (see DWebView). */
public interface CompletionHandler<T> {
    void complete(T value);
}
