/*
 * Callback that receives the LoginResult of a carrier login.
 */
package auth.core;

public interface LoginAuthRequest {
    void onLoginAuth(LoginResult result);
}
