/*
 * Picks an AuthManager2 for the device's carrier. createAuth tries three detectors in order:
 * network type from the Cmcc SDK, operator type from the Ctcc SDK, then the SIM operator code, and
 * it takes the first non-null result. Each detector returns null when its credentials are missing
 * or the carrier is not recognised. The create methods return null when that carrier's key or
 * secret is empty. A manager returned by an SDK-based detector for its own carrier is already
 * initialised; one from a create method is new and not initialised.
 */
package auth.factory;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import auth.cmcc.CmccAuthManager;
import auth.ctcc.CtccAuthManager;
import app.auth.CuccAuthManager;

import auth.core.AuthLogger;
import auth.core.AuthManager2;
import auth.core.AuthParams;

import org.json.JSONObject;

/**
 * Auth 工厂，根据相应条件返回对应的实现，如果没有满足条件的实现，则返回null
 *
 */

public class AuthFactory {

    /**
     * Needs Ctcc credentials to start the SDK. A CtccAuthManager is initialised only to query the
     * operator type and is returned only for CT. For CM or CU a fresh manager comes from the
     * matching create method, and any other or null type gives null.
     */
    public static AuthManager2 detectByCarrierName(AuthParams authParams) {

        if (TextUtils.isEmpty(authParams.getCtccAppKey()) ||
                TextUtils.isEmpty(authParams.getCtccAppSecret())) {
            return null;
        }
        AuthManager2 authManager = new CtccAuthManager();
        authManager.init(authParams);
        String s = ((CtccAuthManager) authManager).getOperatorType();
        if ("CM".equals(s)) {
            return createCmccAuth(authParams);
        } else if ("CT".equals(s)) {
            return authManager;
        } else if ("CU".equals(s)) {
            return createCuccAuth(authParams);
        }
        return null;
    }

    /**
     * 通过检测Network Type 判断是哪个运营商
     */
    public static AuthManager2 detectByNetworkType(AuthParams authParams) {
        // An operatortype of 1 keeps this initialised manager, while 3 and 2 go to the Ctcc and
        // Cucc create methods. A null info object or any other value gives null.
        if (TextUtils.isEmpty(authParams.getCmccAppKey()) ||
                TextUtils.isEmpty(authParams.getCmccAppSecret())) {
            return null;
        }
        AuthManager2 authManager = new CmccAuthManager();
        authManager.init(authParams);
        JSONObject infoJSON = ((CmccAuthManager) (authManager)).getOperatorInfo();
        if (infoJSON != null) {
            String type = infoJSON.optString("operatortype");
            if ("1".equals(type)) {
                return authManager;
            } else if ("3".equals(type)) {
                return createCtccAuth(authParams);
            } else if ("2".equals(type)) {
                return createCuccAuth(authParams);
            }
        }
        return null;
    }

    /**
     * Needs no credentials of its own, which makes it the final fallback. A null TelephonyManager
     * or SIM operator yields null.
     */
    public static AuthManager2 detectBySimOperator(AuthParams authParams) {
        TelephonyManager tel = (TelephonyManager)
                (authParams.getContext().getSystemService(Context.TELEPHONY_SERVICE));
        if (tel == null) {
            return null;
        }
        String operator = tel.getSimOperator();
        if (operator == null) {
            return null;
        }


        // Most codes match by prefix, but 46007 and 46008 match only exactly. A code in none of
        // the lists gives null.
        if (operator.startsWith("46000")
                || operator.startsWith("46002") || operator.equals("46007")
                || operator.equals("46008")) {
            return createCmccAuth(authParams);

        } else if (operator.startsWith("46001")
                || operator.startsWith("46006") || operator.startsWith("46009")) {
            return createCuccAuth(authParams);

        } else if (operator.startsWith("46003")
                || operator.startsWith("46011") || operator.startsWith("46005")) {
            return createCtccAuth(authParams);
        } else {
            return null;
        }
    }

    public static AuthManager2 createAuth(AuthParams builder) {

        // If a detector returns null, the next one is tried, though the earlier detector may
        // already have initialised its SDK.
        AuthManager2 authManager = detectByNetworkType(builder);
        if (authManager != null) {
            return authManager;
        }
        authManager = detectByCarrierName(builder);
        if (authManager != null) {
            return authManager;
        }
        return detectBySimOperator(builder);
    }

    /**
     * The returned manager is not initialised. Its requests need init called first with the same
     * params.
     */
    public static AuthManager2 createCmccAuth(AuthParams authParams) {
        if (TextUtils.isEmpty(authParams.getCmccAppKey()) ||
                TextUtils.isEmpty(authParams.getCmccAppSecret())) {
            return null;
        }

        AuthLogger.log("AuthFactory", "移动");
        return new CmccAuthManager();
    }

    public static AuthManager2 createCtccAuth(AuthParams authParams) {
        if (TextUtils.isEmpty(authParams.getCtccAppKey()) ||
                TextUtils.isEmpty(authParams.getCtccAppSecret())) {
            return null;
        }

        AuthLogger.log("AuthFactory", "电信");

        return new CtccAuthManager();
    }

    public static AuthManager2 createCuccAuth(AuthParams authParams) {
        if (TextUtils.isEmpty(authParams.getCuccAppKey()) ||
                TextUtils.isEmpty(authParams.getCuccAppSecret())) {
            return null;
        }
        AuthLogger.log("AuthFactory", "联通");
        return new CuccAuthManager();
    }
}
