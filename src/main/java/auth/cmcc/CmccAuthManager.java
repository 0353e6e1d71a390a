/*
 * Adapts the AuthnHelper SDK to the AuthManager2 contract. init stores the credentials and builds
 * the shared helper once. offerNumber and loginAuth push the timeout into the helper and start an
 * SDK request. The two TokenListener fields turn the SDK's JSON reply into a PhoneNumberResult or
 * LoginResult and pass it to the base class callbacks. A successful login keeps the token, which
 * getRequestBodyMap later sends with appId, so loginAuth must complete before the body map carries
 * a token. init must run before any request, because every request uses authHelper, appKey and
 * appSecret set there.
 */
package auth.cmcc;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;

import auth.core.AuthLogger;
import auth.core.AuthManager2;
import auth.core.AuthParams;
import auth.core.LoginAuthRequest;
import auth.core.LoginResult;
import auth.core.OfferNumberRequest;
import auth.core.PhoneNumberResult;
import auth.core.report.ReportManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 移动的Auth
 *
 */

public class CmccAuthManager extends AuthManager2 {
    public Context context;
    public AuthnHelper authHelper;


    /**
     * Guards initAuthHelper so only the first call stores credentials; later calls with other
     * values are ignored.
     */
    public boolean initialized;
    /**
     * Set only by loginListener on a successful login; it stays null until then and is read by
     * getRequestBodyMap.
     */
    public String token;

    public String appId;
    public String appKey;
    public String appSecret;

    @Override
    public int init(AuthParams authParams) {
        super.init(authParams);
        initAuthHelper(authParams.getContext(),
                authParams.getAppId(),
                authParams.getCmccAppKey(),
                authParams.getCmccAppSecret());
        return getISPType();
    }

    public JSONObject getOperatorInfo() {

        // Requires initAuthHelper to have run, since authHelper and context are null before it;
        // AuthFactory reads operatortype from this JSON to pick a manager.
        return authHelper.getNetworkType(context);
    }

    public TokenListener phoneInfoListener = new TokenListener() {
        // Every branch calls onOfferNumberResult once. Non-success branches then pass the raw
        // reply, or a fixed text when the reply is null, to reportError after the result is
        // delivered.
        @Override
        public void onGetTokenComplete(JSONObject jObj) {
            AuthLogger.log("CmccAuthManager", String.format("offerNumber:%s",
                    jObj == null ? "null" : jObj.toString()));

            PhoneNumberResult result = new PhoneNumberResult();

            if (jObj != null) {
                String resultCode = jObj.optString("resultCode");
                result.code = resultCode;

                if ("103000".equals(resultCode)) {
                    result.success = true;
                    result.phoneNumber = jObj.optString("securityphone");
                    onOfferNumberResult(result);
                } else {
                    result.success = false;

                    // The error text falls back from resultDesc to desc when the first is absent
                    // or empty. optString yields an empty string for absent keys, so message is
                    // not null on this path.
                    String resultDesc = jObj.optString("resultDesc");
                    if (TextUtils.isEmpty(resultDesc)) {
                        resultDesc = jObj.optString("desc");
                    }
                    result.message = resultDesc;
                    onOfferNumberResult(result);
                    reportError(jObj.toString());
                }
            } else {
                result.success = false;
                result.message = "jObj is null";
                onOfferNumberResult(result);
                reportError("sdk return null");
            }
        }
    };

    /**
     * Unlike phoneInfoListener, failures here are not sent to ReportManager. On success the token
     * is also copied into the token field for getRequestBodyMap.
     */
    public TokenListener loginListener = new TokenListener() {
        @Override
        public void onGetTokenComplete(JSONObject jsonObject) {
            AuthLogger.log("CmccAuthManager", String.format("onGetTokenComplete:%s",
                    jsonObject == null ? "null" : jsonObject.toString()));
            LoginResult result = new LoginResult();
            if (jsonObject == null) {
                result.success = false;
                result.message = "jsonobject is null";
                onLoginResult(result);
                return;
            }

            String resultCode = jsonObject.optString("resultCode");
            result.code = resultCode;

            if ("103000".equals(resultCode)) {
                result.success = true;
                result.token = jsonObject.optString("token");
                token = result.token;
                onLoginResult(result);
            } else {
                result.success = false;
                result.message = jsonObject.optString("authTypeDes");
                onLoginResult(result);
            }
        }
    };

    /**
     * The null check runs before the initialized guard, so a null context, appKey or appSecret
     * throws even on repeat calls; appId may be null. The application context is stored in place
     * of the one passed, and the helper starts with the default timeout.
     */
    public final void initAuthHelper(Context context,
                                String appId,
                                String appKey, String appSecret) {
        if (context == null || appKey == null || appSecret == null) {
            throw new IllegalStateException("check context or appId or appkey,may be null");
        }
        if (initialized) {
            return;
        }
        this.initialized = true;
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;

        authHelper = AuthnHelper.getInstance(this.context);
        authHelper.setOverTime(TimeoutDefaults.getDefaultTimeout());
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("appid", appId);
        map.put("source", "10086");

        return map;
    }

    public final void reportError(String msg) {
        ReportManager.getInstance().report(appId, "10086", msg);
    }

    @Override
    public void offerNumber(OfferNumberRequest params) {
        // Calling super here and then the two-argument overload means both base offerNumber
        // overloads run for one request.
        super.offerNumber(params);
        offerNumber(params, TimeoutDefaults.getDefaultTimeout());
    }

    @Override
    public void offerNumber(OfferNumberRequest params, long timeout) {
        super.offerNumber(params, timeout);
        // The timeout is set on the shared helper before each request, so it stays in effect for
        // later calls until the next one changes it.
        authHelper.setOverTime(timeout);
        authHelper.getPhoneInfo(appKey, appSecret, phoneInfoListener);

    }

    @Override
    public void loginAuth(LoginAuthRequest params) {
        // As with offerNumber, both base loginAuth overloads run, this one and the one reached
        // through the delegation below.
        super.loginAuth(params);

        loginAuth(params, TimeoutDefaults.getDefaultTimeout());

    }

    @Override
    public void loginAuth(LoginAuthRequest params, long timeout) {
        super.loginAuth(params, timeout);
        authHelper.setOverTime(timeout);
        authHelper.loginAuth(appKey, appSecret, loginListener);
    }

    @Override
    public int getISPType() {
        return 1;
    }
}
