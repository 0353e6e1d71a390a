package com.tencent.rtmp;

/**
 * Stand-in for the LiteAV player's settings. The stand-in player downloads and caches nothing
 * (see TXVodPlayer), so the cache settings have no effect.
 */
public class TXVodPlayConfig {
    private int maxCacheItems;

    public void setCacheFolderPath(String path) {
    }

    public int getMaxCacheItems() {
        return maxCacheItems;
    }

    public void setMaxCacheItems(int items) {
        maxCacheItems = items;
    }

    public void setCacheMp4ExtName(String extName) {
    }
}
