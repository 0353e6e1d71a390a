package master.flame.danmaku.danmaku.model;

/** Stand-in for DanmakuFlameMaster's clock of a danmaku view, in milliseconds (see ui.widget.DanmakuView). */
public class DanmakuTimer {
    public long currMillisecond;
}
