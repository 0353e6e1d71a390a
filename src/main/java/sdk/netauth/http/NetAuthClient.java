/*
 * Sends the precheck authentication request and reports to an AuthCallback with code 1 and the
 * response body, or code 2 on failure. precheck picks a route from AppInfo.getNetworkType. Type 1
 * posts a PrecheckTask to the main thread, which obtains a Network from NetworkHelper and returns
 * through PrecheckCallback into sendPrecheck. Type 0 calls sendPrecheck directly without a
 * Network, and other types fail. sendPrecheck sends the signed JSON from buildParams with the
 * headers from buildDeviceHeaders through HttpExecutor. The response handler and the failure
 * branches call NetworkHelper's release.
 */
package sdk.netauth.http;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import sdk.netauth.codec.ByteEncoder;
import sdk.netauth.util.AppInfo;
import sdk.netauth.util.DeviceInfo;
import sdk.netauth.util.NetworkHelper;
import sdk.netauth.util.PageConfig;
import sdk.netauth.util.PageDataProvider;
import sdk.netauth.util.UrlUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 网络认证客户端 负责处理网络认证相关的HTTP请求
 */
public class NetAuthClient {

    /** 单例实例 */
    public static volatile NetAuthClient instance;
    
    /** 主线程Handler */
    public Handler mainHandler;
    
    /**
     * 构造函数
     */
    public NetAuthClient() {
        // This Handler is bound to the main looper, so PrecheckTask runs on the UI thread
        // whichever thread calls precheck.
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 获取单例实例
     * @return 网络认证客户端
     */
    public static NetAuthClient getInstance() {
        if (instance == null) {
            synchronized (NetAuthClient.class) {
                if (instance == null) {
                    instance = new NetAuthClient();
                }
            }
        }
        return instance;
    }

    /**
     * 执行认证请求
     * @param context Android上下文
     * @param authType 认证类型
     * @param extraData 额外数据
     * @param callback 认证回调
     */
    public void precheck(final Context context, final int authType, final String extraData, final AuthCallback callback) {
        try {
             if (AppInfo.getNetworkType(context.getApplicationContext()) == 1) {
                mainHandler.post(new PrecheckTask(this, context, authType, extraData, callback));
             } else if (AppInfo.getNetworkType(context.getApplicationContext()) == 0) {
                String url = "https://opencloud.wostore.cn/openapi/netauth/precheck/wp?";
                sendPrecheck(context, authType, extraData, url, null, callback);
             } else {
                callback.onAuthResult(2, "获取鉴权信息失败");
                NetworkHelper.getInstance().release();
             }
        } catch (Exception e) {
            // An exception while choosing the route is reported as code 2 with an empty message,
            // and NetworkHelper is still released.
            callback.onAuthResult(2, "");
            NetworkHelper.getInstance().release();
        }
    }

    /**
     * 执行认证请求
     * @param context Android上下文
     * @param authType 认证类型
     * @param extraData 额外数据
     * @param url 请求URL
     * @param network 网络
     * @param callback 认证回调
     */
    public final void sendPrecheck(final Context context, final int authType, final String extraData, String url, Network network, final AuthCallback callback) {
        try {
             // Read before sending and compared with a second read when the response arrives. If
             // the identifier changed in between, even a non-empty body is reported as failure.
             final String phone = AppInfo.getNetworkId(context);
             String params = buildParams(context, authType, extraData);
             // buildParams gives a JSON string, or "" on any error. That string goes through
             // UrlUtil.toQueryString with "&" and is appended after the URL's trailing '?'.
             url = url + UrlUtil.toQueryString(params, "&");
             HashMap<String, String> deviceHeaders = buildDeviceHeaders(context);
             // The callback below runs on an HttpExecutor worker thread. If the request itself
             // throws, HttpExecutor only logs it, so neither the callback nor release runs.
             HttpExecutor.getInstance().post(url, deviceHeaders, network, new HttpExecutor.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    String phone0 = AppInfo.getNetworkId(context);
                    // Released before reporting, so the release happens for both success and
                    // failure.
                    NetworkHelper.getInstance().release();
                    // 请求前后的网络标识一致才算成功
                    if (!TextUtils.isEmpty(response) && phone0.equalsIgnoreCase(phone)) {
                        callback.onAuthResult(1, response);
                    } else {
                        callback.onAuthResult(2, "");
                    }
                }
            });
        } catch (Exception e) {
            callback.onAuthResult(2, "");
            NetworkHelper.getInstance().release();
        }
    }

    /**
     * 构建请求参数
     * @param context Android上下文
     * @param bizId 业务ID
     * @param extraData 额外数据
     * @return 请求参数字符串
     */
    public final String buildParams(Context context, int bizId, String extraData) {
        String result = "";
        try {
            String packName = context.getPackageName();
            String packSign = AppInfo.getSignature(context, context.getPackageName());

            packName = packName == null ? "" : packName;
            packSign = packSign == null ? "" : packSign;

            String appId = PageConfig.getClientId();
            String clientType = "30100";
            // bizId 2 gives an empty busiType, which adds nothing to the signed string and omits
            // business_type from the JSON. Any other bizId uses "1".
            String busiType = bizId == 2 ? "" : "1";
            String version = "4.4.0AR02B0721";
            String dateTime = System.currentTimeMillis() + "";
            String fp = AppInfo.getFingerprint(context);
            fp = ByteEncoder.encode(fp.getBytes());
            extraData = AppInfo.encodeKey(extraData);
            // extraData passes through AppInfo.encodeKey and then URL-decoding. This decoded form
            // is both signed and sent as key.
            String ukey = URLDecoder.decode(extraData, "utf-8");

            // The sign only matches a string concatenated in exactly this order, with
            // PageConfig.getSignKey() last. packSign enters it raw but is sent URL-encoded.
            String signOri = busiType + appId + clientType + "jsonp" + fp + ukey + packName + packSign +
                    dateTime + version + PageConfig.getSignKey();
            String sign = AppInfo.sign(signOri);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_id", appId);
            jsonObject.put("client_type", clientType);
            jsonObject.put("format", "jsonp");
            jsonObject.put("version", version);
            if (bizId != 2) {
                jsonObject.put("business_type", busiType);
            }
            jsonObject.put("packname", packName);
            jsonObject.put("packsign", URLEncoder.encode(packSign, "utf-8"));
            jsonObject.put("timeStamp", dateTime);
            jsonObject.put("key", ukey);
            jsonObject.put("fp", fp);
            jsonObject.put("sign", sign);

            result = jsonObject.toString();
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * 构建设备请求头
     * @param context Android上下文
     * @return 请求头映射
     */
    public final HashMap<String, String> buildDeviceHeaders(Context context) {
        HashMap<String, String> deviceHeaders = new HashMap<String, String>();
        deviceHeaders.put("model", Build.MODEL);
        deviceHeaders.put("system", Build.VERSION.RELEASE);
        
        // device_id joins the id and suffix with a hyphen when a suffix exists. For example, id
        // "abc" with suffix "7" gives "abc-7", and with an empty suffix it is just "abc".
        String deviceId = DeviceInfo.getDeviceSuffix(context);
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = "-" + deviceId;
        }
        deviceId = DeviceInfo.getDeviceId(context) + deviceId;
        deviceHeaders.put("device_id", deviceId);
        
        return deviceHeaders;
    }

    /**
     * 上传日志
     * @param context Android上下文
     * @param params 日志参数
     */
    public void uploadLog(Context context, String params) {
        try {
            String url = "https://unilog.wostore.cn:18080/logserver/account/sdknopasswd";

            // The response is only logged. Request errors are logged by HttpExecutor and never
            // reach this caller.
            HttpExecutor.getInstance().get(url, params, new HttpExecutor.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    PageDataProvider.logInfo("uploadLog:" + response);
                }
            });
        } catch (Exception e) {
        }
    }
}
