package master.flame.danmaku.danmaku.model.android;

/** Stand-in for DanmakuFlameMaster's drawer of styled text: the view draws an item's spans (see ui.widget.DanmakuView). */
public class SpannedCacheStuffer extends BaseCacheStuffer {
}
