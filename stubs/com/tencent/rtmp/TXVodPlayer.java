package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the LiteAV video-on-demand player, whose real library is native. It has no
 * decoder: it keeps the player's state (the stream, playing or paused, loop, auto-play, the
 * view) and tells the listener, on the main thread, when playback begins
 * (PLAY_EVT_PLAY_BEGIN: on startPlay with auto-play, or on the first resume after a startPlay
 * without it). It draws no frames and so reports no progress.
 */
public class TXVodPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXCloudVideoView view;
    private String url;
    private boolean autoPlay = true;
    private boolean loop;
    private boolean playing;
    private boolean begun;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setRenderMode(int mode) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int startPlay(String url) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        this.url = url;
        begun = false;
        playing = false;
        if (autoPlay) {
            resume();
        }
        return 0;
    }

    public void resume() {
        if (url == null || playing) {
            return;
        }
        playing = true;
        if (!begun) {
            begun = true;
            ITXVodPlayListener target = listener;
            if (target != null) {
                main.post(() -> target.onPlayEvent(this, TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle()));
            }
        }
    }

    public void pause() {
        playing = false;
    }

    public void seek(int seconds) {
    }

    public boolean isPlaying() {
        return playing;
    }

    public int stopPlay(boolean clearLastFrame) {
        url = null;
        playing = false;
        begun = false;
        if (clearLastFrame && view != null) {
            view.clearLastFrame(true);
        }
        return 0;
    }
}
