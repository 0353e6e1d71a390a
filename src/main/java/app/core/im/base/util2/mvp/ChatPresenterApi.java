package app.core.im.base.util2.mvp;

/**
 * The data side of the chat screens: a chat's messages (ChatDataPresenter) or the sessions
 * (HistoryLoader).
 */
public interface ChatPresenterApi {
}
