package com.tencent.rtmp;

/** Stand-in for the LiteAV player's event codes and render modes (see TXVodPlayer). */
public final class TXLiveConstants {
    public static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    public static final int PLAY_EVT_PLAY_LOADING = 2007;
    public static final int PLAY_EVT_VOD_LOADING_END = 2014;

    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    private TXLiveConstants() {
    }
}
