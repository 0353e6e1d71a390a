package app.im.newsitem

import android.view.View
import com.galravan.photonim.imbase.session.SessionData

/**
 * A conversation whose last message invites the user to a favorite folder: it shows the buttons
 * to accept or refuse.
 */
class InviteFavItem(sessionData: SessionData) : SessionNewsItem(sessionData) {
    override fun onBind(holder: Holder) {
        super.onBind(holder)
        holder.accept.visibility = View.VISIBLE
        holder.refuse.visibility = View.VISIBLE
    }
}
