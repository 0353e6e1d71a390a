/*
 * Receives one string result, which AuthResult delivers as a JSON document.
 */
package sdk.netauth;

public interface ResultListener2 {
    void onResult(String result);
}
