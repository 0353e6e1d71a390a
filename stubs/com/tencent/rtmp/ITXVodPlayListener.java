package com.tencent.rtmp;

import android.os.Bundle;

/** Stand-in for the LiteAV player's listener (see TXVodPlayer). */
public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
