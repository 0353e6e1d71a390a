/*
 * Holds IM setup state in one process-wide ImManager from InstanceHolder, with public mutable
 * fields. init copies the application and host from a Builder, enables group support and debug
 * logging on the PhotonIMClient singleton, then initialises it with the application and app key.
 * userId is stored separately through setUserId. logout clears stored auth on the calling thread,
 * then runs the client logout and detachUserId on TaskExecutor. ImHost is supplied by the app for
 * token, user name, recent contacts, user-info lookup and opening chat screens.
 */
package app.im.helper;

import android.app.Activity;
import android.app.Application;

import com.galravan.photon.im.PhotonIMClient;
import com.galravan.photonim.imbase.chat.bean.ChatData;
import com.galravan.photonim.imbase.utils.http.jsons.JsonContactRecent;

import app.util2.SessionCleaner;
import app.core.im.helper.util.task.TaskExecutor;

/**
 * 管理IM相关功能
 */
public class ImManager {

    /**
     * Null until init runs, so getHost returns null before then.
     */
    public ImHost chatHost;
    public Application application;
    public String userId;

    /**
     * Holder idiom: the instance is created when InstanceHolder is first loaded, and the JVM makes
     * that class initialisation thread-safe.
     */
    public static ImManager getInstance() {
        return InstanceHolder.instance;
    }

    public ImManager() {
    }


    public Application getApplication() {
        return application;
    }

    public ImHost getHost() {
        return chatHost;
    }

    public String getUserId() {
        return userId;
    }


    /**
     * supportGroup and openDebugLog are called on the client before init(application, appKey);
     * builder fields left unset reach the client as null.
     */
    public void init(Builder builder) {
        application = builder.application;
        PhotonIMClient.getInstance().supportGroup();
        chatHost = builder.host;
        PhotonIMClient.getInstance().openDebugLog();
        PhotonIMClient.getInstance().init(application, builder.appKey);
    }

    public void logout() {
        SessionCleaner.clearAuth();
        // The client logout and detach run later on the executor, so they may finish after this
        // method returns; the lambda returns null because the task form expects a result.
        TaskExecutor.getInstance().execute(() -> {
            PhotonIMClient.getInstance().logout();
            PhotonIMClient.getInstance().detachUserId();
            return null;
        });
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static class InstanceHolder {
        public static ImManager instance = new ImManager();
    }

    /**
     * IM核心定制类
     */
    public interface ImHost {

        String getToken();

        String getUserName();

        JsonContactRecent getRecentContact();


        void requestUserInfo(String userId, StringCallback callback);

        /**
         * 根据chatData 进入chat页面
         */
        void startChatWithData(Activity context, ChatData data);

        /**
         * 根据userid 进入聊天页面
         */
        void startChat(Activity context, String uid);
    }


    /**
     * Kept separate from init and delegates entirely to ImClientListeners.
     */
    public void initChat() {
        //初始化自定定 功能
        ImClientListeners.getInstance().init();
    }

    public interface StringCallback {
        void onResult(String request, String response);
    }


    /**
     * Setters return this for chaining. Fields left unset stay null and reach init as null.
     */
    public static final class Builder {
        public ImHost host;
        public String appKey;
        public Application application;

        /**
         * These static accessors only read the builder's public fields, which are null when unset.
         */
        public static Application getApplication(Builder b) {
            return b.application;
        }

        public static ImHost getHost(Builder b) {
            return b.host;
        }

        public static String getAppKey(Builder b) {
            return b.appKey;
        }

        public Builder setHost(ImHost host) {
            this.host = host;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

    }


}
