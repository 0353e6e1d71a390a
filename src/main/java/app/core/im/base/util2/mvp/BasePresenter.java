package app.core.im.base.util2.mvp;

import java.lang.ref.WeakReference;

import app.common.im.core.utils.mvp.IBaseView;

/**
 * A presenter of a view V over a data side M. It holds the view weakly; once the view is gone,
 * getIView hands out the do-nothing view of createEmptyView.
 */
public abstract class BasePresenter<V extends IBaseView, M> {
    private final WeakReference<V> view;
    protected M model;

    public BasePresenter(V view) {
        this.view = new WeakReference<>(view);
    }

    public abstract V createEmptyView();

    public V getIView() {
        V v = view.get();
        return v != null ? v : createEmptyView();
    }

    public void detachView() {
        view.clear();
    }
}
