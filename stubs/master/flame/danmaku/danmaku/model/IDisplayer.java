package master.flame.danmaku.danmaku.model;

/** Stand-in for DanmakuFlameMaster's text styles (see ui.widget.DanmakuView). */
public interface IDisplayer {
    int DANMAKU_STYLE_STROKEN = 1;
}
