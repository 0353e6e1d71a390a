package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Stand-in for DanmakuFlameMaster's maker of items, timed by the context's scroll speed. */
public class DanmakuFactory {
    private static final long BASE_DURATION = 3800;

    private final DanmakuContext context;

    DanmakuFactory(DanmakuContext context) {
        this.context = context;
    }

    public BaseDanmaku createDanmaku(int type) {
        return createDanmaku(type, context);
    }

    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        return new BaseDanmaku(type, (long) (BASE_DURATION / context.scrollSpeedFactor));
    }

    /** The view takes its size when it draws, so there is nothing to update. */
    public void notifyDispSizeChanged(DanmakuContext context) {
    }
}
