package sdk.netauth;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the China Unicom one-key login SDK's entry point (the real one asks the carrier's
 * gateway over mobile data). The stand-in plays the carrier: it serves a Unicom SIM (operator
 * 46001, 46006 or 46009) whose number the device knows, and answers requestNumber as the SDK
 * does, {"resultCode":0,"resultData":{"accessCode","mobile"}} with the masked number and an access
 * code "<number>.<nonce>" that the app's server turns into the number; otherwise resultCode 1.
 */
public class NetAuthManager {
    private static final NetAuthManager INSTANCE = new NetAuthManager();

    private Context context;

    public static NetAuthManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String secret) {
        this.context = context.getApplicationContext();
    }

    public void requestNumber(int timeout, ResultListener2 listener) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tel.getSimOperator();
        String number = tel.getLine1Number();
        JSONObject answer = new JSONObject();
        try {
            answer.put("operatorType", "CU");
            if (operator != null && operator.matches("4600[169]") && number != null && number.matches("(\\+86)?1\\d{10}")) {
                String digits = number.substring(number.length() - 11);
                JSONObject data = new JSONObject();
                data.put("accessCode", digits + "." + UUID.randomUUID().toString().replace("-", ""));
                data.put("mobile", digits.substring(0, 3) + "****" + digits.substring(7));
                answer.put("resultCode", 0);
                answer.put("resultMsg", "");
                answer.put("resultData", data);
            } else {
                answer.put("resultCode", 1);
                answer.put("resultMsg", "未检测到联通数据网络");
                answer.put("resultData", "");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onResult(answer.toString());
    }
}
