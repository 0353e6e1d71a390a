package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.GlobalFlagValues;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for DanmakuFlameMaster's settings of a danmaku view (see ui.widget.DanmakuView). */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory(this);
    public final GlobalFlagValues mGlobalFlagValues = new GlobalFlagValues();
    public final Comparator<BaseDanmaku> baseComparator = Comparator.comparingLong(BaseDanmaku::getTime);
    public float strokeWidth;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public int margin;
    public BaseCacheStuffer.Proxy cacheStufferProxy;
    public final Map<Integer, Integer> maximumLines = new HashMap<>();
    public final Map<Integer, Boolean> preventOverlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** A stroked style draws an outline of that width around the text. */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        // The style argument is ignored in this stub, so any style given a value sets the stroke
        // width. DanmakuFlameMaster treats its styles differently.
        strokeWidth = values.length > 0 ? values[0] : 0;
        return this;
    }

    /** Repeats are shown as they come: the stand-in merges none. */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    /**
     * The stuffer argument is ignored in this stub, and the view draws the text itself.
     * DanmakuFlameMaster draws items through the given stuffer.
     */
    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStufferProxy = proxy;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines.clear();
        maximumLines.putAll(lines);
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevent) {
        preventOverlapping.clear();
        preventOverlapping.putAll(prevent);
        return this;
    }

    /** The gap between two lines of items, in pixels. */
    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }
}
