/*
 * Bridges a playback service and a UI listener. The constructor initializes PlayerManager with a
 * ServiceEvent and registers a receiver for top.oply.oplayer.action.ui_receiver, whose EVENT_TYPE
 * extra is routed to the Listener. start records the uri and clears the suspended flag, while
 * pause sets it and stops playback, so event 2001 reaches onReceiveOpen only between a start and
 * the next pause. Event 2003 reaches onReceiveClose whenever a listener was given. The receiver
 * stays registered until unregister is called.
 */
package app.util2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.growingio.android.sdk.autoburry.VdsAgent;

import player.PlayerManager;
import player.PlayerManager.Callback2;
import player.ServiceController;
import player.ServiceEvent;

public class ReceiverManager {

    private Context context;
    private UiReceiver receiver;
    private Listener listener;
    /**
     * Set by pause and cleared by start; while true, event 2001 is dropped.
     */
    private boolean suspended = false;
    /**
     * Last uri passed to start, handed to PlaybackHelper.onPause; null if pause comes before any
     * start.
     */
    private String tag;

    public ReceiverManager(Context context,  Listener listener) {
        this.context = context;
        this.listener = listener;
        PlayerManager.getInstance().init(new ServiceEvent(context));
        receiver = new UiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("top.oply.oplayer.action.ui_receiver");
        context.registerReceiver(receiver, intentFilter);
    }

    private class UiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // A missing EVENT_TYPE reads as 0, which matches no case and is ignored.
            int event = intent.getExtras().getInt("EVENT_TYPE", 0);
            switch (event) {
                case 2001:
                    if (listener != null && !suspended) {
                        listener.onReceiveOpen();
                    }
                    break;
                case 2003:
                    if (listener != null) {
                        listener.onReceiveClose();
                    }
                    break;
            }
        }
    }

    public void stop() {
        ServiceController.getInstance().stop();
    }

    public void pause() {
        suspended = true;
        PlayerManager.getInstance().stop();
        PlaybackHelper.onPause(tag);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }


    public void send(String msg) {
        ServiceController.getInstance().send(msg);
    }

    public void start(String uri, Callback2 callback2) {
        suspended = false;
        tag = uri;
        PlayerManager.getInstance().play(uri, callback2);
    }

    public void close() {
        PlayerManager.getInstance().stop();
    }

    public interface Listener {
        void onReceiveOpen();

        void onReceiveClose();
    }
}
