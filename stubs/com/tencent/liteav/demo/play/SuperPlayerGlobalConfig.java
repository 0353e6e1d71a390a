package com.tencent.liteav.demo.play;

/**
 * Stand-in for the global settings of LiteAV's SuperPlayer demo module (not part of the SDK):
 * the players of this build read none of them (see com.tencent.rtmp.TXVodPlayer).
 */
public class SuperPlayerGlobalConfig {
    private static final SuperPlayerGlobalConfig INSTANCE = new SuperPlayerGlobalConfig();

    public int maxCacheItem;
    public boolean enableHWAcceleration;

    public static SuperPlayerGlobalConfig getInstance() {
        return INSTANCE;
    }
}
