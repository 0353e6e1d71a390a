package sdk.netauth.http;

/**
 * 认证回调接口
 * 处理网络认证请求的回调结果
 */
public interface AuthCallback {
    /**
     * 认证结果回调
     * @param code 结果代码 1表示成功，其他表示失败
     * @param result 结果内容
     */
    void onAuthResult(int code, String result);
}
