/*
 * Plays a list of audio URLs through one MediaPlayer inside a foreground service and mirrors
 * playback in a custom notification. Callers drive it through shared companion flows.
 * startPlayback sets urlGroup and currentUrl, pause, resume and stop write playState, and next,
 * previous and notification taps write actionState. onCreate collects those three flows on a
 * main-thread scope. A non-empty URL is handed to playUrl, a state becomes a pause, start or stop
 * call, and an action picks a neighbouring URL or toggles playback. After each change the
 * notification is rebuilt and reposted under one fixed id, while completion and error listeners
 * move playback along the group.
 */
package com.syverio.aiboyfriend

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import app.util.AppContextHolder
import app.util.ResourceUtils as DimenHelper
import app.image2.ImageLoader as GlideApp
import com.syverio.aiboyfriend.player.sleep.SleepController
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * 音频播放服务
 */
class WowAudioPlayService : Service() {

    /**
     * Companion state outlives the service instance; changes made while no service is running are
     * only acted on once a new service starts collecting them.
     */
    companion object {
        const val KEY_ACTION = "key_action"//通知栏动作

        // 播放状态
        private const val PLAY_STATE_INIT = 0
        /**
         * START and RESUME are what isPlaying counts as playing; PAUSE, RESUME and STOP each map
         * to a MediaPlayer call in the playState collector.
         */
        const val PLAY_STATE_START = 2
        const val PLAY_STATE_PAUSE = 3
        const val PLAY_STATE_RESUME = 4
        private const val PLAY_STATE_STOP = 5

        // 通知栏动作
        private const val AUDIO_ACTION_INIT = 0
        /**
         * These values double as KEY_ACTION extras, because onStartCommand forwards any positive
         * extra straight into actionState; the notification button sends TOGGLE this way.
         */
        private const val AUDIO_ACTION_PREVIOUS = 1
        private const val AUDIO_ACTION_NEXT = 2
        private const val AUDIO_ACTION_TOGGLE = 3

        /**
         * Target of the notification's content intent; while null, tapping the notification body
         * has no action.
         */
        var activityClass: Class<out BaseToolbarActivity>? = null

        /**
         * An empty string means nothing to play, and the URL collector skips it.
         */
        val currentUrl = MutableStateFlow("")//当前播放的地址
        val stateLiveData = MutableLiveData(-1)
        /**
         * A MutableStateFlow ignores a value equal to the one it holds, so setting the same state
         * twice reaches collectors once.
         */
        var playState = MutableStateFlow(PLAY_STATE_INIT)//播放状态监听

        var actionState = MutableStateFlow(AUDIO_ACTION_INIT)//通知栏动作监听
        var urlGroup: List<String> = arrayListOf()

        /**
         * Maps a URL to title, cover URL and name for the notification; a null result or null
         * field becomes an empty string there.
         */
        var urlProvider: ((String) -> Triple<String?, String?, String?>?)? = null

        /**
         * An empty list keeps the previous group. If no current activity is found, no service is
         * started, and the new values wait in the flows.
         */
        fun startPlayback(urlGroup: List<String>, url: String) {
            if (urlGroup.isNotEmpty()) {
                this.urlGroup = urlGroup
            }
            // Setting the URL already held emits nothing, so this does not restart a track that is
            // already current.
            currentUrl.value = url
            playState.value = PLAY_STATE_START
            loadServer(IActivityOwner::class.java).curActivity()
                ?.get()?.let {
                    val intent = Intent(it, WowAudioPlayService::class.java)
                    it.startService(intent)
                }
        }

        fun pausePlayback() {
            playState.tryEmit(PLAY_STATE_PAUSE)
        }

        fun resumePlayback() {
            playState.tryEmit(PLAY_STATE_RESUME)
        }

        /**
         * STOP is emitted before the URL is cleared, and the empty URL is skipped by the
         * collector. Resetting actionState makes a later NEXT or PREVIOUS a real change again.
         */
        fun stopPlayback() {
            playState.tryEmit(PLAY_STATE_STOP)
            currentUrl.tryEmit("")
            actionState.value = AUDIO_ACTION_INIT
            loadServer(IActivityOwner::class.java).curActivity()
                ?.get()?.let {
                    val intent = Intent(it, WowAudioPlayService::class.java)
                    it.stopService(intent)
                }
        }

        /**
         * With state START and currentUrl "a", isPlaying("a") is true and isPlaying("b") is false;
         * the default argument only tests the state.
         */
        fun isPlaying(url: String = currentUrl.value): Boolean {
            return url == currentUrl.value && (playState.value == PLAY_STATE_START || playState.value == PLAY_STATE_RESUME)
        }

        fun isPaused(url: String = currentUrl.value): Boolean {
            return url == currentUrl.value && playState.value == PLAY_STATE_PAUSE
        }

        /**
         * Dropping to INIT first means a second NEXT differs from the stored value; the NEXT
         * itself is set later from a main-thread coroutine.
         */
        fun playNext() {
            actionState.value = AUDIO_ACTION_INIT
            GlobalScope.launch(Dispatchers.Main) {
                actionState.value = AUDIO_ACTION_NEXT
            }
        }

        fun playPrevious() {
            actionState.value = AUDIO_ACTION_INIT
            GlobalScope.launch(Dispatchers.Main) {
                actionState.value = AUDIO_ACTION_PREVIOUS
            }
        }
    }

    /**
     * Replays a URL that is already current by clearing it and setting it again from a launched
     * coroutine, so the flow sees two distinct values. With a one-URL group, completion lands here
     * and the track restarts. If scope is null, currentUrl stays empty.
     */
    fun togglePlay(url: String) {
        if (url == currentUrl.value) {
            currentUrl.value = ""
            scope?.let {
                it.launch {
                    currentUrl.value = url
                }
            }
        } else {
            currentUrl.value = url
        }
    }

    var remoteViews: RemoteViews? = null
        private set
    var notification: Notification? = null
        private set
    private var notificationBuilder: NotificationCompat.Builder? = null
    var notificationManager: NotificationManager? = null
        private set
    /**
     * One id is used for startForeground, every notify and every cancel, so each update replaces
     * the same entry.
     */
    val notificationId = 15566

    /**
     * Created in onCreate and cancelled in onDestroy; the collectors and the watchdog loop all run
     * on it on the main thread.
     */
    private var scope: CoroutineScope? = null


    override fun onBind(intent: Intent?): IBinder? = null

    private fun nextUrl(): String {
        // An empty urlGroup gives the current URL, since a size of 0 would make the modulo throw.
        // The index wraps: with 3 URLs, index 2 gives 0. A URL not in the group gives indexOf -1,
        // which becomes 0.
        if (urlGroup.isEmpty()) return currentUrl.value
        val index = (urlGroup.indexOf(currentUrl.value) + 1) % urlGroup.size
        return urlGroup[index]
    }

    /**
     * Clamps at 0 rather than wrapping. With 3 URLs, index 2 gives 1 and index 0 stays 0. A URL
     * missing from the group gives -1 - 1 = -2, which is raised to 0.
     */
    private fun previousUrl(): String {
        val index =
            (0.coerceAtLeast(urlGroup.indexOf(currentUrl.value) - 1)) % urlGroup.size
        return urlGroup[index]
    }

    /**
     * MainScope dispatches to the main looper, so the launched collectors start after onCreate
     * returns, when the notification built at its end already exists.
     */
    override fun onCreate() {
        super.onCreate()
        scope = MainScope()
        mediaPlayer = MediaPlayer()
        notificationManager = application?.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        scope?.let {
            it.launch {
                // A new StateFlow collector first receives the current value, so a URL set by
                // startPlayback before the service existed is played on start.
                currentUrl.collect {
                    if (it.isNullOrEmpty()) return@collect
                    playUrl(it)
                    notification?.let {
                        updateNotification()
                        notificationManager?.notify(notificationId, it)
                    }
                }
            }
        }

        scope?.let {
            it.launch {
                // INIT and START hit no branch; a started track begins from the URL collector and
                // PreparedListener, so these states only refresh the notification.
                playState.collect {
                    when (it) {
                        PLAY_STATE_PAUSE -> {
                            mediaPlayer?.pause()
                        }
                        PLAY_STATE_RESUME -> {
                            mediaPlayer?.start()
                        }
                        PLAY_STATE_STOP -> {
                            mediaPlayer?.stop()
                        }
                    }

                    notification?.let {
                        updateNotification()
                        notificationManager?.notify(notificationId, it)
                    }
                }
            }
        }

        scope?.let {
            it.launch {
                actionState.collect {
                    when (it) {
                        AUDIO_ACTION_PREVIOUS -> {
                            currentUrl.value = previousUrl()
                        }
                        AUDIO_ACTION_NEXT -> {
                            currentUrl.value = nextUrl()
                        }
                        AUDIO_ACTION_TOGGLE -> {
                            // Goes through the companion functions, so the actual pause or start
                            // happens in the playState collector.
                            if (isPlaying()) {
                                pausePlayback()
                            } else {
                                resumePlayback()
                            }
                        }
                    }
                    notification?.let {
                        updateNotification()
                        notificationManager?.notify(notificationId, it)
                    }
                }
            }
        }


        // 初始化器不存在时关闭通知并停止服务
        scope?.let {
            it.launch {
                // Checks every two seconds; while AiBoyFriendInitializer.application is non-null,
                // the iteration ends early and nothing else happens.
                repeat(Int.MAX_VALUE) {
                    delay(2000)
                    AiBoyFriendInitializer.application?.let {
                        return@repeat
                    }
                    notificationManager?.cancel(notificationId)
                    stopSelf()
                }

            }
        }

        // Made foreground under the same id that all later notify calls use.
        notification = createNotification("哇偶")
        startForeground(notificationId, notification)
    }

    /**
     * The scope is cancelled before the player is released, so no collector can reach a released
     * MediaPlayer.
     */
    override fun onDestroy() {
        super.onDestroy()
        notificationManager?.cancel(notificationId)
        scope?.let {
            it.cancel()
        }
        scope = null
        mediaPlayer?.release()
        mediaPlayer = null
        stopForeground(true)
        notificationBuilder = null
        notification = null
    }

    private fun createNotification(title: String): Notification? {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Android O 及以上需创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "notification_channel_id_01"
            val channelName = "Foreground Service Notification"
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.description = "Channel description"
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The builder is kept across calls and only created once per service instance.
        if (notificationBuilder == null) {
            notificationBuilder = NotificationCompat.Builder(this, "notification_channel_id_01")
        }


        notificationBuilder?.run {
            setSmallIcon(com.zenmerex.adventive.R.drawable.ic_launcher_new_year)
            setContentTitle(title)
            setOnlyAlertOnce(true)
            // Runs before setContent so remoteViews is filled. notification is still null during
            // this first build, so the contentView assignment is skipped.
            updateNotification()
            setContent(remoteViews)
            activityClass?.let {
                val intent = Intent(this@WowAudioPlayService, it)
                val pendingIntent = PendingIntent.getActivity(this@WowAudioPlayService, 0, intent, 0)
                setContentIntent(pendingIntent)
            }
        }

        return notificationBuilder?.build()
    }

    /**
     * A missing extra reads as 0, as for the plain start from startPlayback. Positive values go to
     * actionState, and -1 from the close button goes to SleepController.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.getIntExtra(KEY_ACTION, 0) ?: 0

        if (action > 0) {
            // Same INIT-then-set step as playNext, so a repeated tap on the same button is still a
            // change.
            actionState.value = AUDIO_ACTION_INIT
            GlobalScope.launch(Dispatchers.Main) {
                actionState.tryEmit(action)
            }

        }
        // 处理不同通知栏点击事件
        when (action) {
            -1 -> {//关闭通知栏
                SleepController.close()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * A successful prepare clears the failure count, so ErrorListener only counts failures in a
     * row.
     */
    object PreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            ErrorListener.failures = 0
            mp.start()
        }
    }

    /**
     * Returning false hands an error to the completion listener, which moves on to the next URL.
     * Once every URL of the group has failed in a row, the error is kept and playback ends.
     */
    object ErrorListener : MediaPlayer.OnErrorListener {
        var failures = 0
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            // With 3 URLs, the first two failures return false and the completion listener moves
            // on; the third ends playback with state INIT. With a group of 0 or 1, the first
            // failure ends it at once.
            if (++failures < urlGroup.size) return false
            failures = 0
            playState.value = PLAY_STATE_INIT
            return true
        } // 返回false, 会回调OnCompletionListener
    }


    var mediaPlayer: MediaPlayer? = null
        private set
    private fun playUrl(url: String) {
        try {
            // reset returns the player to its idle state, which is required before setDataSource
            // can take a new URL.
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener(PreparedListener)
            //设置播放完成监听器
            mediaPlayer?.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                // togglePlay is used instead of a plain assignment so that, when nextUrl returns
                // the current URL, it still replays.
                togglePlay(nextUrl())
            })
            //设置播放错误监听器
            mediaPlayer?.setOnErrorListener(ErrorListener)
        } catch (e: Exception) {
            // A bad URL or player state error lands here; setting INIT lets the playState
            // collector refresh the notification icon.
            e.printStackTrace()
            playState.value = PLAY_STATE_INIT
        }
    }

    fun updateNotification() {
        // A fresh RemoteViews each time keeps its action list from growing.
        remoteViews = RemoteViews(packageName, R.layout.view_sleep_notification)
        notification?.contentView = remoteViews

        val stopIntent = Intent(applicationContext, WowAudioPlayService::class.java)
        stopIntent.putExtra(KEY_ACTION, -1)
        // Request codes 1234 and 1235 keep the close and toggle PendingIntents apart, since both
        // target this service and differ only in extras, which do not distinguish PendingIntents.
        val stopPendingIntent = PendingIntent.getService(applicationContext, 1234, stopIntent, 0)
        remoteViews?.setOnClickPendingIntent(R.id.audio_close_btn, stopPendingIntent)

        val playPauseIntent = Intent(applicationContext, WowAudioPlayService::class.java)
        playPauseIntent.putExtra(KEY_ACTION, AUDIO_ACTION_TOGGLE)
        val playPausePendingIntent =
                PendingIntent.getService(applicationContext, 1235, playPauseIntent, 0)
        remoteViews?.setOnClickPendingIntent(R.id.play_control_btn, playPausePendingIntent)

        // 播放状态设置
        val state = if (!isPlaying()) {
            R.mipmap.icon_notify_audio_play
        } else {
            R.mipmap.icon_notify_audio_pause
        }

        remoteViews?.setImageViewResource(R.id.play_control_btn, state)

        val current = currentUrl.value
        val title = urlProvider?.invoke(current)?.first ?: ""
        val coverUrl = urlProvider?.invoke(current)?.second ?: ""
        val name = urlProvider?.invoke(current)?.third ?: ""
        // The provider's first field goes to name_tv and its third to title_tv.
        remoteViews?.setTextViewText(R.id.name_tv, title)
        remoteViews?.setTextViewText(R.id.title_tv, name)

        // The bitmap may be set into these views after this method returns, so it is posted with
        // its own notify call.
        val views = remoteViews
        GlideApp.with(AppContextHolder.getContext())
            .asBitmap()
            .apply(RequestOptions.bitmapTransform(RoundedCorners(DimenHelper.getPixelSize(this, R.dimen.dp_8))))
            .load(coverUrl)
            .into(object : CustomTarget<Bitmap>() {

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    views?.setImageViewBitmap(R.id.audio_cover_iv, resource)
                    notification?.let { notificationManager?.notify(notificationId, it) }
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

            })

    }

}
