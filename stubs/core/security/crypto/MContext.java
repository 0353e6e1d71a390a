package core.security.crypto;

import android.content.Context;

/**
 * Stand-in for the context holder of the app's vendor crypto library (native, not public):
 * MCrypto.init keeps the application context here.
 */
public class MContext {
    public static Context sContext;
}
