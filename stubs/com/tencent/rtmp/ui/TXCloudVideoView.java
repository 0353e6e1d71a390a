package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the LiteAV player's video surface. The stand-in player decodes no frames (see
 * TXVodPlayer), so the view stays empty.
 */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public void clearLastFrame(boolean clear) {
    }

    public void onDestroy() {
    }
}
