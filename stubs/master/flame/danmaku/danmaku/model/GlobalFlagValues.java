package master.flame.danmaku.danmaku.model;

/** Stand-in for DanmakuFlameMaster's flags shared by the items of one context (see ui.widget.DanmakuView). */
public class GlobalFlagValues {
}
