package app.im.newsitem

import com.galravan.photonim.imbase.session.SessionData

/**
 * The conversation with the platform's own account (feedback and notices); it is never muted.
 */
class PlatformSessionItem(sessionData: SessionData) : SessionNewsItem(sessionData) {
    override fun muted(): Boolean = false
}
