/*
 * Runs the carrier number-authentication flow on top of NetAuthManager. init configures the SDK
 * once. offerNumber asks the SDK for the device's number and parses the JSON reply. loginAuth then
 * reports success with the access code that offerNumber stored in token. token is the state these
 * steps share, and getRequestBodyMap also sends it, with appId and a fixed source of "10010".
 * Except for an empty reply, every failed lookup also goes raw to ReportManager. Callers should
 * let offerNumber finish before loginAuth, or the login result carries a null token.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import auth.core.AuthLogger;
import auth.core.AuthManager2;
import auth.core.AuthParams;
import auth.core.LoginAuthRequest;
import auth.core.LoginResult;
import auth.core.OfferNumberRequest;
import auth.core.PhoneNumberResult;
import auth.core.report.ReportManager;
import sdk.netauth.NetAuthManager;
import sdk.netauth.ResultListener2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中国联通认证实现
 */
public class CuccAuthManager extends AuthManager2 {
    public Context appContext;
    public String appId;
    public boolean initialized = false;

    /**
     * Holds the accessCode from the last successful offerNumber reply. It stays null until then,
     * and the failure paths below leave it unchanged.
     */
    public String token;

    @Override
    public Map<String, String> getRequestBodyMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("token", token);
        map.put("source", "10010");
        return map;
    }

    @Override
    public int init(AuthParams params) {
        // The superclass runs first, then the SDK is set up with the carrier key and secret. The
        // ISP type 3 is passed to initSdk and is also returned.
        super.init(params);
        initSdk(params.getContext(), params.getAppId(), params.getCuccAppKey(),
                params.getCuccAppSecret(), params.isDebug(), getISPType());
        return getISPType();
    }

    public final void initSdk(Context context, String
            appId, String appKey, String secret, boolean debug, int type) {
        // After the first call, later calls return here and keep the first context, appId and
        // keys, even if the params differ.
        if (initialized) {
            return;
        }
        initialized = true;
        // Storing the application context means an Activity passed as context is not retained by
        // this manager.
        appContext = context.getApplicationContext();
        this.appId = appId;
        NetAuthManager.getInstance().init(appContext, appKey, secret);
    }


    @Override
    public int getISPType() {
        return 3;
    }

    public final void reportToServer(String response) {
        ReportManager.getInstance().report(this.appId, "10010", response);
    }

    @Override
    public void loginAuth(LoginAuthRequest request) {
        super.loginAuth(request);
        // Uses the default timeout and hands off to the timed overload, which does the actual
        // work.
        loginAuth(request, TimeoutDefaults.getDefaultTimeout());
    }

    @Override
    public void offerNumber(OfferNumberRequest request) {
        super.offerNumber(request);
        offerNumber(request, TimeoutDefaults.getDefaultTimeout());
    }

    @Override
    public void loginAuth(LoginAuthRequest request, long timeout) {
        super.loginAuth(request, timeout);
        // 直接返回 offerNumber 中取得的 accessCode
        LoginResult result = new LoginResult();
        result.token = token;
        result.success = true;
        // No network call is made here and success is reported at once, so the token passed on is
        // whatever offerNumber stored, possibly null.
        onLoginResult(result);
    }

    @Override
    public void offerNumber(OfferNumberRequest request, long timeout) {
        super.offerNumber(request, timeout);
        // The SDK takes the timeout as an int. The result arrives later in onResult, not before
        // this method returns.
        NetAuthManager.getInstance().requestNumber((int) timeout, new ResultListener2() {
            @Override
            public void onResult(String result) {
                AuthLogger.log("CuccAuthManager", String.format("login:%s", result));
                PhoneNumberResult phoneNumberResult = new PhoneNumberResult();
                // An empty or null reply fails with a generic message. This is the only failure
                // path that is not reported to the server.
                if (TextUtils.isEmpty(result)) {
                    phoneNumberResult.success = false;
                    phoneNumberResult.message = "未知错误";
                    onOfferNumberResult(phoneNumberResult);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        phoneNumberResult.code = jsonObject.optString("resultCode");
                        // Only resultCode "0" counts as success. For example,
                        // {"resultCode":"1","resultMsg":"x"} takes the else branch with message
                        // "x" and is reported.
                        if ("0".equals(phoneNumberResult.code)) {
                            JSONObject jsonObjectData = jsonObject.optJSONObject("resultData");
                            if (jsonObjectData == null) {
                                phoneNumberResult.success = false;
                                phoneNumberResult.message = "获取失败";
                                onOfferNumberResult(phoneNumberResult);

                                reportToServer(result);
                            } else {
                                phoneNumberResult.success = true;
                                // Storing accessCode here is what lets loginAuth and
                                // getRequestBodyMap return it. optString gives an empty string if
                                // the key is missing.
                                token = jsonObjectData.optString("accessCode");

                                phoneNumberResult.phoneNumber = jsonObjectData.optString("mobile");

                                onOfferNumberResult(phoneNumberResult);
                            }
                        } else {
                            phoneNumberResult.success = false;
                            phoneNumberResult.message = jsonObject.optString("resultMsg");

                            onOfferNumberResult(phoneNumberResult);
                            reportToServer(result);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON becomes a failure result instead of an exception thrown
                        // out of the SDK callback, and the raw text is reported.
                        phoneNumberResult.success = false;
                        phoneNumberResult.message = "json格式错误";

                        onOfferNumberResult(phoneNumberResult);
                        reportToServer(result);
                    }
                }
            }
        });
    }
}
