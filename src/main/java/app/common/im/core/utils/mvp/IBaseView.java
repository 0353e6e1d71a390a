package app.common.im.core.utils.mvp;

import app.core.im.base.util2.mvp.BasePresenter;

/**
 * A view driven by a presenter.
 */
public interface IBaseView {
    BasePresenter getPresenter();
}
