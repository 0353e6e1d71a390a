package com.galravan.photon.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Photon IM SDK's client (the SDK is not public). Its IM server is the backend
 * stand-in, found through the app's own server setting (MMKV "owner_kv", key_base_url, as
 * app.network.Http reads it): messages go out with POST /photon/send and come in by polling POST
 * /photon/poll with the token the app got from /v1/user/loginIm. Every message sent or received is
 * kept in PhotonIMDatabase for the attached user; listeners are called on the main thread.
 */
public class PhotonIMClient {
    /** States handed to the state listener. */
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_AUTH_FAILED = 2;
    public static final int STATE_KICKED = 3;

    public interface PhotonIMReceiveListener {
        void onReceiveMessage(PhotonIMMessage message);
    }

    public interface PhotonIMStateListener {
        void onStateChange(int state, int errorCode, String errorMsg);
    }

    public interface PhotonIMSendCallback {
        void onSent(int code, String msg, long retTime);
    }

    private static final PhotonIMClient INSTANCE = new PhotonIMClient();
    private static final long POLL_MS = 500;

    private final OkHttpClient http = new OkHttpClient();
    private final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "photon-im");
        t.setDaemon(true);
        return t;
    });
    private Context context;
    private boolean groupSupported;
    private boolean debug;
    private volatile String uid;
    private volatile String token;
    private ScheduledFuture<?> poller;
    private PhotonIMReceiveListener receiveListener;
    private PhotonIMStateListener stateListener;

    public static PhotonIMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
        log("init " + appKey);
    }

    public void supportGroup() {
        groupSupported = true;
    }

    public void openDebugLog() {
        debug = true;
    }

    public void setPhotonIMReceiveListener(PhotonIMReceiveListener listener) {
        receiveListener = listener;
    }

    public void setPhotonIMStateListener(PhotonIMStateListener listener) {
        stateListener = listener;
    }

    /** Opens the local store of this user. */
    public synchronized void attachUserId(String uid) {
        if (uid.equals(this.uid)) return;
        this.uid = uid;
        PhotonIMDatabase.getInstance().open(context.getFilesDir(), uid);
    }

    public synchronized void detachUserId() {
        uid = null;
        PhotonIMDatabase.getInstance().close();
    }

    /** Connects the attached user with an IM token and starts receiving. */
    public synchronized void login(String token) {
        this.token = token;
        if (poller != null) poller.cancel(false);
        poller = io.scheduleWithFixedDelay(this::poll, 0, POLL_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void logout() {
        token = null;
        if (poller != null) poller.cancel(false);
        poller = null;
    }

    /**
     * Sends a message from the attached user: it is stored at once as sending (status 2), then as
     * sent (4) or failed (3) when the server answers, and the callback gets 0 or the error.
     */
    public void sendMessage(PhotonIMMessage message, PhotonIMSendCallback callback) {
        message.from = uid;
        message.status = 2;
        if (message.time == 0) message.time = System.currentTimeMillis();
        PhotonIMDatabase.getInstance().saveMessage(message);
        String sendToken = token;
        io.execute(() -> {
            int code;
            String msg;
            try {
                JsonObject answer = post("photon/send", new FormBody.Builder()
                        .add("token", sendToken == null ? "" : sendToken)
                        .add("message", Wire.toJson(message).toString()).build());
                code = answer.get("ec").getAsInt();
                msg = answer.get("em").getAsString();
            } catch (IOException | RuntimeException e) {
                code = -1;
                msg = String.valueOf(e.getMessage());
            }
            message.status = code == 0 ? 4 : 3;
            PhotonIMDatabase.getInstance().updateMessage(message);
            int c = code;
            String m = msg;
            if (callback != null) onMain(() -> callback.onSent(c, m, message.time));
        });
    }

    private void poll() {
        String pollToken = token;
        String me = uid;
        if (pollToken == null || me == null) return;
        try {
            JsonObject answer = post("photon/poll", new FormBody.Builder()
                    .add("token", pollToken)
                    .add("after", String.valueOf(PhotonIMDatabase.getInstance().cursor())).build());
            int ec = answer.get("ec").getAsInt();
            if (ec == 401 || ec == 409) {
                if (pollToken.equals(token)) logout();
                state(ec == 409 ? STATE_KICKED : STATE_AUTH_FAILED, ec, answer.get("em").getAsString());
                return;
            }
            if (ec != 0) return;
            for (JsonElement e : answer.getAsJsonObject("data").getAsJsonArray("messages")) {
                JsonObject item = e.getAsJsonObject();
                PhotonIMMessage m = Wire.fromJson(item.getAsJsonObject("message"));
                if (m.chatType == 2 && !groupSupported) continue;
                m.chatWith = m.chatType == 2 ? m.to : m.from;
                if (!me.equals(uid)) return;
                PhotonIMDatabase.getInstance().receive(m, item.get("seq").getAsLong());
                log("received " + m.id + " from " + m.from);
                PhotonIMReceiveListener listener = receiveListener;
                if (listener != null) onMain(() -> listener.onReceiveMessage(m));
            }
        } catch (IOException | RuntimeException e) {
            log("poll failed: " + e);
        }
    }

    private void state(int state, int code, String msg) {
        PhotonIMStateListener listener = stateListener;
        if (listener != null) onMain(() -> listener.onStateChange(state, code, msg));
    }

    private JsonObject post(String path, FormBody body) throws IOException {
        String base = MMKV.mmkvWithID("owner_kv", context.getCacheDir() + "/mmkv_3").decodeString("key_base_url", null);
        if (base == null) throw new IOException("no IM server set");
        Request request = new Request.Builder().url(base.endsWith("/") ? base + path : base + "/" + path).post(body).build();
        try (Response response = http.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void log(String line) {
        if (debug) Log.d("PhotonIM", line);
    }
}
