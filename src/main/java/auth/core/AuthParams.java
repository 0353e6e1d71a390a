/*
 * Builder writes each value straight into one AuthParams, and build hands that object back; values
 * never set stay null, and debug stays false. The getters give each carrier's id as its key and
 * its key or secret as its secret, so a carrier SDK reads the pair under those names.
 */
package auth.core;

import android.app.Application;
import android.content.Context;

/**
 * What the carrier one-key login needs: the application and each carrier's credentials. A
 * carrier's SDK takes its app id as the "key" and its key or secret as the "secret".
 */
public class AuthParams {
    private Application application;
    private String appId;
    private String cmccAppId, cmccAppKey;
    private String ctccAppId, ctccAppSecret;
    private String cuccAppId, cuccAppKey;
    private boolean debug;

    /**
     * The Application passed to setApplication, as a Context; null when it was never set.
     */
    public Context getContext() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Returns the value given to setCmccAppId: setCmccAppId("a") makes getCmccAppKey() return "a".
     * The value of setCmccAppKey comes back from getCmccAppSecret.
     */
    public String getCmccAppKey() {
        return cmccAppId;
    }

    public String getCmccAppSecret() {
        return cmccAppKey;
    }

    /**
     * Returns the value of setCtccAppId; getCtccAppSecret returns the value of setCtccAppSecret.
     */
    public String getCtccAppKey() {
        return ctccAppId;
    }

    public String getCtccAppSecret() {
        return ctccAppSecret;
    }

    /**
     * Returns the value of setCuccAppId; the value of setCuccAppKey comes back from
     * getCuccAppSecret.
     */
    public String getCuccAppKey() {
        return cuccAppId;
    }

    public String getCuccAppSecret() {
        return cuccAppKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        /**
         * Each setter writes into this one instance, so build returns the same object on each
         * call, and a setter called after build still changes it.
         */
        private final AuthParams params = new AuthParams();

        public Builder setApplication(Application application) {
            params.application = application;
            return this;
        }

        public Builder setAppId(String appId) {
            params.appId = appId;
            return this;
        }

        public Builder setCmccAppId(String id) {
            params.cmccAppId = id;
            return this;
        }

        public Builder setCmccAppKey(String key) {
            params.cmccAppKey = key;
            return this;
        }

        public Builder setCtccAppId(String id) {
            params.ctccAppId = id;
            return this;
        }

        public Builder setCtccAppSecret(String secret) {
            params.ctccAppSecret = secret;
            return this;
        }

        public Builder setCuccAppId(String id) {
            params.cuccAppId = id;
            return this;
        }

        public Builder setCuccAppKey(String key) {
            params.cuccAppKey = key;
            return this;
        }

        public Builder setDebug(boolean debug) {
            params.debug = debug;
            return this;
        }

        public AuthParams build() {
            return params;
        }
    }
}
