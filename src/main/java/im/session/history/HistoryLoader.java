/*
 * Abstract chat presenter base that declares two history loads, a local one and a remote one. Each
 * load returns its list of SessionData through its own callback interface. DoneCallback and
 * CountCallback are also declared here, for completion and count-change notices.
 */
package im.session.history;

import app.core.im.base.util2.mvp.ChatPresenterApi;

import com.galravan.photonim.imbase.session.SessionData;

import java.util.List;

/**
 * 历史会话消息加载器（本地缓存 / 远程拉取）
 */
public abstract class HistoryLoader implements ChatPresenterApi {

    public interface DoneCallback {
        void onDone();
    }

    public interface CountCallback {
        void onCountChanged(int count);
    }

    public interface LocalHistoryCallback {
        void onLocalLoaded(List<SessionData> messages);
    }

    public interface RemoteHistoryCallback {
        void onRemoteLoaded(List<SessionData> messages);
    }

    public abstract void loadLocalHostoryMsg(LocalHistoryCallback callback);

    public abstract void loadHistoryFromRemote(RemoteHistoryCallback callback);

}
