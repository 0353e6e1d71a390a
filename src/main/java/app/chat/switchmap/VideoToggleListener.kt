/*
 * Plays or pauses a card's video on each play-button tap and switches the icon to match.
 */
package app.chat.switchmap

import android.view.View
import com.yalantis.ucrop.R

class VideoToggleListener(private val holder: ContentCardAdapter.ContentHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The exposure callbacks tap the button in code only while the video plays, so those taps
        // always pause.
        if (holder.player.isPlaying()) {
            holder.player.pause()
            holder.playButton.setImageResource(R.drawable.icon_video_play) // 更换成播放图标
        } else {
            holder.player.resume()
            holder.playButton.setImageResource(R.drawable.icon_video_pause) // 更换成暂停图标
        }
    }
}
