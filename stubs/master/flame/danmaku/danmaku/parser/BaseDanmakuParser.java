package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/** Stand-in for DanmakuFlameMaster's source of a view's first items (see ui.widget.DanmakuView). */
public abstract class BaseDanmakuParser {
    protected DanmakuContext mContext;
    protected DanmakuTimer mTimer;

    protected abstract IDanmakus parse();

    /**
     * In this stub each call runs parse() anew. The library's parser keeps its first result.
     */
    public IDanmakus parse(DanmakuContext context, DanmakuTimer timer) {
        mContext = context;
        mTimer = timer;
        return parse();
    }
}
