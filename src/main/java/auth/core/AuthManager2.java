package auth.core;

import java.util.Map;

/**
 * One carrier's one-key login: offerNumber fetches the masked number of the SIM in use, loginAuth
 * the token the app's server turns into that number. Each answer goes to the request of the latest
 * call.
 */
public abstract class AuthManager2 {
    /** How long a carrier request may take. */
    public static class TimeoutDefaults {
        public static long getDefaultTimeout() {
            return 8000;
        }
    }

    protected AuthParams params;
    private OfferNumberRequest offerNumberRequest;
    private LoginAuthRequest loginAuthRequest;

    /** Returns the carrier's ISP type (getISPType). */
    public int init(AuthParams params) {
        this.params = params;
        return getISPType();
    }

    public void offerNumber(OfferNumberRequest request) {
        offerNumberRequest = request;
    }

    public void offerNumber(OfferNumberRequest request, long timeout) {
        offerNumberRequest = request;
    }

    public void loginAuth(LoginAuthRequest request) {
        loginAuthRequest = request;
    }

    public void loginAuth(LoginAuthRequest request, long timeout) {
        loginAuthRequest = request;
    }

    protected void onOfferNumberResult(PhoneNumberResult result) {
        if (offerNumberRequest != null) {
            offerNumberRequest.onOfferNumber(result);
        }
    }

    protected void onLoginResult(LoginResult result) {
        if (loginAuthRequest != null) {
            loginAuthRequest.onLoginAuth(result);
        }
    }

    /** The fields the app's server needs to log in with this carrier's token. */
    public abstract Map<String, String> getRequestBodyMap();

    public abstract int getISPType();
}
