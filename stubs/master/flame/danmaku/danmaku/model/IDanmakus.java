package master.flame.danmaku.danmaku.model;

/** Stand-in for DanmakuFlameMaster's list of items (see android.Danmakus). */
public interface IDanmakus {
    BaseDanmaku first();
}
