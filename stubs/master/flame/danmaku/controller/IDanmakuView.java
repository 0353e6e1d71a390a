/*
 * Declares only part of DanmakuFlameMaster's IDanmakuView, which has many more methods.
 */
package master.flame.danmaku.controller;

import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** Stand-in for DanmakuFlameMaster's danmaku view (see ui.widget.DanmakuView). */
public interface IDanmakuView {
    View getView();

    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    boolean isPrepared();

    void setCallback(DrawHandler.Callback callback);

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);

    void addDanmaku(BaseDanmaku item);

    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);

    long getCurrentTime();

    void seekTo(Long ms);

    void show();

    void hide();

    void pause();

    void resume();

    void release();

    interface OnDanmakuClickListener {
        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onDanmakuLongClick(IDanmakus danmakus);

        boolean onViewClick(IDanmakuView view);
    }
}
