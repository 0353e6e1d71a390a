/*
 * Adapts the CtAuth SDK to AuthManager2. offerNumber runs the SDK pre-login and, on success, keeps
 * accessCode and authCode (read from gwAuth) in fields. loginAuth makes no SDK call and only
 * passes those kept values on as a successful LoginResult, and getRequestBodyMap sends them with
 * appId. A successful offerNumber is therefore needed before loginAuth or the body map carry
 * values; until then both fields are null. init configures the CtAuth singleton once, with a
 * TraceLogger only in debug mode.
 */
package auth.ctcc;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.com.chinatelecom.account.api.TraceLogger;

import auth.core.AuthLogger;
import auth.core.AuthManager2;
import auth.core.AuthParams;
import auth.core.LoginAuthRequest;
import auth.core.LoginResult;
import auth.core.OfferNumberRequest;
import auth.core.PhoneNumberResult;
import auth.core.report.ReportManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CtccAuthManager extends AuthManager2 {
    public Context context;

    public boolean initialized = false;
    public String appId;


    /**
     * Both are written only by a successful offerNumber reply and read by loginAuth and
     * getRequestBodyMap.
     */
    public String accessCode;
    public String authCode;

    @Override
    public Map<String, String> getRequestBodyMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("access_code", accessCode);
        map.put("auth_code", authCode);
        map.put("source", "10000");

        return map;
    }

    @Override
    public int init(AuthParams authParams) {
        super.init(authParams);
        initSdk(authParams.getContext(),
                authParams.getAppId(),
                authParams.getCtccAppKey(),
                authParams.getCtccAppSecret(),
                authParams.isDebug());

        return getISPType();
    }

    /**
     * Queries the CtAuth singleton; AuthFactory compares the result with CM, CT and CU.
     */
    public String getOperatorType() {
        return CtAuth.getInstance().getOperatorType();
    }

    /**
     * Only the first call has any effect. There is no null check, so a null ctx throws
     * NullPointerException. appKey and appSecret go to CtAuth but are not kept in fields.
     */
    public final void initSdk(Context ctx, String appId,
                         String appKey, String appSecret,boolean debug) {
        if (initialized) {
            return;
        }
        this.initialized = true;
        this.context = ctx.getApplicationContext();
        this.appId = appId;

        // In debug mode, SDK trace output goes to AuthLogger under this class's tag, with the
        // throwable appended for warnings. Otherwise no logger is passed.
        if (debug) {
            CtAuth.getInstance().init(context, appKey, appSecret,
                    new TraceLogger() {
                        @Override
                        public void debug(String tag, String msg) {
                            AuthLogger.log("CtccAuthManager", String.format("%s:%s", tag, msg));
                        }

                        @Override
                        public void info(String tag, String msg) {
                            AuthLogger.log("CtccAuthManager", String.format("%s:%s", tag, msg));
                        }

                        @Override
                        public void warn(String tag, String msg, Throwable tr) {
                            AuthLogger.log("CtccAuthManager",
                                    String.format("%s:%s,%s", tag, msg, tr));
                        }
                    });
        } else {
            CtAuth.getInstance().init(context, appKey, appSecret, null);
        }
    }

    @Override
    public void loginAuth(LoginAuthRequest params) {
        super.loginAuth(params);
        // 设置超时参数
        loginAuth(params, TimeoutDefaults.getDefaultTimeout());
    }

    @Override
    public void loginAuth(LoginAuthRequest params, long timeout) {
        super.loginAuth(params, timeout);
        // Reports success unconditionally, carrying whatever accessCode and authCode the last
        // successful offerNumber stored.
        LoginResult result = new LoginResult();

        //不通过api接口获取结果，统一为接口返回的结果
        result.token = authCode;
        result.success = true;
        result.accessCode = accessCode;
        onLoginResult(result);
    }


    public final void reportError(String msg) {
        ReportManager.getInstance().report(appId, "10000", msg);
    }

    @Override
    public void offerNumber(OfferNumberRequest params) {
        super.offerNumber(params);
        offerNumber(params, TimeoutDefaults.getDefaultTimeout());
    }

    @Override
    public void offerNumber(OfferNumberRequest params, long timeout) {
        super.offerNumber(params, timeout);
        // Connection and read timeouts take the given value and the total takes twice it; for
        // example, 5000 gives 5000, 5000 and 10000. The casts to int wrap values above
        // Integer.MAX_VALUE.
        CtSetting setting = new CtSetting();
        setting.setConnTimeout((int) timeout);
        setting.setReadTimeout((int) timeout);
        setting.setTotalTimeout((int) (timeout * 2));
        CtAuth.getInstance().requestPreLogin(setting, new ResultListener() {
            @Override
            public void onResult(String s) {
                AuthLogger.log("CtccAuthManager", String.format("login:%s", s));
                PhoneNumberResult num = new PhoneNumberResult();
                // A null or empty reply is delivered as a failure with no code and is not
                // reported.
                if (TextUtils.isEmpty(s)) {
                    num.success = false;
                    num.message = "未知错误";
                    onOfferNumberResult(num);
                    return;
                }
                try {
                    JSONObject resp = new JSONObject(s);
                    // optInt returns 0 when result is missing or not a number, so such a reply
                    // takes the success branch and then depends on data.
                    final int result = resp.optInt("result");
                    num.code = String.valueOf(result);
                    if (result == 0) {
                        JSONObject data = resp.optJSONObject("data");
                        if (data == null) {
                            num.success = false;
                            num.message = "获取失败";
                            onOfferNumberResult(num);
                            reportError(s);
                        } else {
                            num.success = true;
                            // A later success overwrites these fields. A failure leaves earlier
                            // values in place for loginAuth.
                            accessCode = data.optString("accessCode");
                            authCode = data.optString("gwAuth");
                            num.phoneNumber = data.optString("number");
                            onOfferNumberResult(num);
                        }
                    } else {

                        num.success = false;
                        num.message = resp.optString("msg");
                        onOfferNumberResult(num);
                        reportError(s);
                    }

                } catch (JSONException ex) {
                    // Unparseable text ends here, and the raw string is still sent to reportError.
                    num.success = false;
                    num.message = "json格式错误";
                    onOfferNumberResult(num);
                    reportError(s);
                }
            }
        });
    }

    @Override
    public int getISPType() {
        return 2;
    }
}
