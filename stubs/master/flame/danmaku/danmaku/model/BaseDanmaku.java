package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's item (see ui.widget.DanmakuView). As in the app's own fork of
 * the library, an item also carries the author's avatar and the app's object it shows.
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public final int type;
    /** How long the item is on screen, in milliseconds. */
    public final long duration;
    public CharSequence text;
    public float textSize;
    public int textColor;
    public int backgroundColor;
    public int padding;
    public int priority;
    public boolean isLive;
    public boolean isHide;
    public String userHash;
    public String avatar = "";
    public Object entity;
    public GlobalFlagValues flags;
    private long time;

    public BaseDanmaku(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The view's clock places every item, so the item keeps no timer of its own. */
    public void setTimer(DanmakuTimer timer) {
    }
}
