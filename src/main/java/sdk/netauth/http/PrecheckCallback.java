/*
 * Receives NetworkHelper's answer for a PrecheckTask and continues the precheck from there.
 */
package sdk.netauth.http;

import android.net.Network;

import sdk.netauth.util.NetworkHelper;

public class PrecheckCallback implements NetworkHelper.NetworkCallback {

    public final PrecheckTask task;

    public PrecheckCallback(PrecheckTask task) {
        this.task = task;
    }

    @Override
    public void onNetworkReady(boolean isSuc, Network network) {
        // On success, the request is sent over the supplied Network using the task's saved
        // arguments. On failure, the caller gets code 2 and NetworkHelper is released, which ends
        // the flow.
        if (isSuc) {
            task.client.sendPrecheck(
                    task.context,
                    task.bizType,
                    task.extra,
                    "https://opencloud.wostore.cn/openapi/netauth/precheck/wp?",
                    network,
                    task.callback);
        } else {
            task.callback.onAuthResult(2, "获取鉴权信息失败");
            NetworkHelper.getInstance().release();
        }
    }
}
