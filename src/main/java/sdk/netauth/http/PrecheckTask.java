/*
 * Holds the arguments of one precheck call so the Network request can be made later on the main
 * thread, where NetAuthClient posts this task.
 */
package sdk.netauth.http;

import android.content.Context;

import sdk.netauth.util.NetworkHelper;

public class PrecheckTask implements Runnable {

    public final NetAuthClient client;
    public final Context context;
    public final int bizType;
    public final String extra;
    public final AuthCallback callback;

    public PrecheckTask(NetAuthClient client, Context context, int bizType, String extra, AuthCallback callback) {
        this.client = client;
        this.context = context;
        this.bizType = bizType;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = "https://opencloud.wostore.cn/openapi/netauth/precheck/wp?";
        // The URL given here matches the one PrecheckCallback later sends to. The Network result
        // arrives asynchronously in PrecheckCallback.
        NetworkHelper.getInstance().requestNetwork(context, url, new PrecheckCallback(this));
    }
}
