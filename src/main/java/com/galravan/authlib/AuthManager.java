package com.galravan.authlib;

import java.util.Map;

import auth.core.AuthManager2;
import auth.core.AuthParams;
import auth.core.LoginAuthRequest;
import auth.core.OfferNumberRequest;
import auth.factory.AuthFactory;

/** The one-key login of whichever carrier serves this device (AuthFactory picks it in init). */
public class AuthManager {
    private static final AuthManager INSTANCE = new AuthManager();

    private volatile AuthManager2 carrier;

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /** Returns the carrier's ISP type, or -1 when no carrier serves this device. */
    public synchronized int init(AuthParams params) {
        carrier = AuthFactory.createAuth(params);
        return carrier == null ? -1 : carrier.init(params);
    }

    public void offerNumber(OfferNumberRequest request) {
        carrier.offerNumber(request);
    }

    public void loginAuth(LoginAuthRequest request) {
        carrier.loginAuth(request);
    }

    public Map<String, String> getRequestBodyMap() {
        return carrier.getRequestBodyMap();
    }
}
