/*
 * Binds a follow button (a TextView) to a favorite, a user or an author, so that the button shows
 * the followed or unfollowed state, sends follow or cancel requests on click, and keeps up with
 * follow changes reported by the follow handler. Each bind call wraps the entity in a FollowOwner
 * and the button in a FollowView, then packs them into a FollowBinding with a fresh LiveData and
 * an optional coroutine scope. attachState releases whatever an earlier bind left on the same
 * view, paints the current state and installs a FollowStateObserver in the view's tag. That
 * observer listens to follow changes only between attach and detach; on each change it updates the
 * matching owner locally and repaints, and every repaint pushes the shown state into the LiveData.
 */
package app.follow

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.util.ResourceUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.zenmerex.adventive.R
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.dynamic.Author
import com.zenmerex.router.loadServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import unnamed.setSize

/**
 * 给关注按钮进行绑定
 * */
object FollowButtonBinder {

    /**
     * Wraps the followed entity: doFollow with sendRequest true only calls the follow handler,
     * while false only rewrites the local model; isSameId matches keys of the follow change
     * records.
     */
    interface FollowOwner {
        suspend fun doFollow(followed: Boolean, sendRequest: Boolean)
        fun isFollowed(): Boolean
        fun isSameId(id: String): Boolean
    }

    /**
     * getView returns null once the weakly held button has been collected, and then the other
     * calls have no effect.
     */
    interface FollowView {
        fun showFollowed()
        fun showUnfollowed()
        fun setOnClickListener(clickListener: View.OnClickListener)
        fun getView():View?
    }

    /**
     * event receives the state each repaint shows; with a null scope, clicks and change records
     * launch nothing, because every launch goes through scope?.
     */
    class FollowBinding(val owner: FollowOwner, val view: FollowView, val event: MutableLiveData<Boolean>, val scope: CoroutineScope?)

    /**
     * The LiveData already holds a value on return, because attachState paints synchronously; as
     * LiveData.setValue is used, binding must happen on the main thread.
     */
    fun bindFavorite(favorite: Favorite?, btn: TextView, scope: CoroutineScope?): LiveData<Boolean> {
        val event = MutableLiveData<Boolean>()
        attachState(FollowBinding(FavoriteFollowOwner(favorite), FollowTextView(WeakReference(btn)), event, scope))
        return event
    }

    fun bindUser(model: UserLiteModel?, btn: TextView, scope: CoroutineScope?): LiveData<Boolean> {
        val event = MutableLiveData<Boolean>()
        attachState(FollowBinding(UserFollowOwner(model), FollowTextView(WeakReference(btn)), event, scope))
        return event
    }

    /**
     * Authors get FollowHiddenView, so their button disappears once followed instead of showing a
     * followed label.
     */
    fun bindAuthor(author: Author?, btn: TextView, scope: CoroutineScope?): LiveData<Boolean> {
        val event = MutableLiveData<Boolean>()
        attachState(FollowBinding(AuthorFollowOwner(author), FollowHiddenView(WeakReference(btn)), event, scope))
        return event
    }

    private fun attachState(binding: FollowBinding) {
        // 解除该 View 上一次绑定留下的监听
        val anyListener = binding.view.getView()?.getTag(R.id.flow_state_Tag)
        // The tag holds the observer of an earlier bind on this recycled view; its detach callback
        // is called by hand because removing the listener alone would leave its observeForever
        // subscription running.
        if (anyListener is View.OnAttachStateChangeListener) {
            binding.view.getView()?.removeOnAttachStateChangeListener(anyListener)
            anyListener.onViewDetachedFromWindow(binding.view.getView())
        }
        // Painting comes first so the event and click listener reflect the owner before any change
        // record can arrive.
        updateButton(binding)
        // The constructor subscribes at once if the view is already attached.
        val listener = FollowStateObserver(binding)
        binding.view.getView()?.addOnAttachStateChangeListener(listener)
        // Stored in the tag so the next bind on this view can find and release this observer.
        binding.view.getView()?.setTag(R.id.flow_state_Tag, listener)
    }

    /**
     * Picks the branch from owner.isFollowed() and replaces the click listener each time, so the
     * action always matches the state just drawn.
     */
    private fun updateButton(binding: FollowBinding) {
        if (binding.owner.isFollowed()) {
            binding.event.value = true
            binding.view.showFollowed()
            binding.view.setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(v: View?) {
                    // Click reporting hook; it runs before the click is handled.
                    VdsAgent.onClick(this, v)
                    // Sends only the cancel request; nothing here repaints, so the button changes
                    // only when FollowStateObserver.onChanged receives a change record for this
                    // id.
                    binding.scope?.launch {
                        binding.owner.doFollow(false, true)
                    }
                }
            })
        } else {
            binding.event.value = false
            binding.view.showUnfollowed()
            binding.view.setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(v: View?) {
                    VdsAgent.onClick(this, v)
                    // A logged-out user is sent to login and no follow request goes out.
                    if (!loadServer(binding,IAccount::class.java).isLogged()) {
                        loadServer(binding,IAccount::class.java).doLogin()
                    } else {
                        binding.scope?.launch {
                            binding.owner.doFollow(true, true)
                        }
                    }
                }
            })
        }
    }

    /**
     * Uses observeForever, which has no lifecycle owner, so unsubscribing depends entirely on
     * onViewDetachedFromWindow, called by Android or by attachState.
     */
    class FollowStateObserver(private var followState: FollowBinding) : View.OnAttachStateChangeListener, Observer<Pair<String, Boolean>> {

        init {
            // Android fires onViewAttachedToWindow only on later attaches, so a view that is
            // already attached must be subscribed here.
            if (followState.view.getView()?.isAttachedToWindow == true) {
                loadServer(this,IFollowHandler::class.java).followChange().observeForever(this)
            }
        }

        /**
         * The payload t is ignored; the whole record map is read, so every stored record for this
         * id is applied. Example: records {"42" to true} and an owner with uid "42" lead to
         * doFollow(true, false), which sets relationship to 1, then updateButton shows followed
         * and emits true.
         */
        override fun onChanged(t: Pair<String, Boolean>) {
            loadServer(this,IFollowHandler::class.java).fetchFollowChangeRecord()
                .entries
                .forEach {
                    if (followState.owner.isSameId(it.key)) {
                        followState.scope?.launch {
                            followState.owner.doFollow(it.value, false)
                            updateButton(followState)
                        }
                    }
                }
        }

        /**
         * Pairs with onViewDetachedFromWindow, so a view that is detached and attached again
         * subscribes again.
         */
        override fun onViewAttachedToWindow(v: View) {
            loadServer(this,IFollowHandler::class.java).followChange().observeForever(this)
        }

        override fun onViewDetachedFromWindow(v: View) {
            loadServer(this,IFollowHandler::class.java).followChange().removeObserver(this)
        }
    }

    /**
     * Follow state is the favorite's followed flag; a null favorite counts as unfollowed.
     */
    class FavoriteFollowOwner(private val favorite: Favorite?) : FollowOwner {

        override fun isFollowed(): Boolean {
            return favorite?.followed == true
        }

        /**
         * A request call leaves followed unchanged; the flag changes only when a change record
         * comes back through the observer.
         */
        override suspend fun doFollow(followed: Boolean, sendRequest: Boolean) {
            if (sendRequest) {
                sendFollow(followed)
            } else {
                setFollowed(followed)
            }
        }

        fun setFollowed(followed: Boolean) {
            favorite?.followed = followed
        }

        suspend fun sendFollow(followed: Boolean) {
            val id = favorite?.id ?: ""
            if (followed) {
                loadServer(this,IFollowHandler::class.java).doFollowFavorite(id)
            } else {
                loadServer(this,IFollowHandler::class.java).cancelFollowFavorite(id)
            }
        }

        /**
         * id is non-null, so a null favorite or a null favorite id never matches a record.
         */
        override fun isSameId(id: String): Boolean {
            return favorite?.id == id
        }
    }

    /**
     * Follow state comes from relationship: 1 or 3 count as followed, anything else or a null user
     * as unfollowed.
     */
    class UserFollowOwner(private val user: UserLiteModel?) : FollowOwner {

        override fun isFollowed(): Boolean {
            return user != null && (user.relationship == 1 || user.relationship == 3)
        }

        override suspend fun doFollow(followed: Boolean, sendRequest: Boolean) {
            // A local follow writes 1 and a local unfollow writes 2, replacing any earlier value,
            // so a 3 becomes 1 after a follow record.
            if (followed) {
                if (sendRequest) {
                    loadServer(this,IFollowHandler::class.java).doFollowUserSuspend(user?.uid ?: "")
                } else {
                    user?.relationship = 1
                }
            } else {
                if (sendRequest) {
                    loadServer(this,IFollowHandler::class.java).cancelFollowUserSuspend(user?.uid ?: "")
                } else {
                    user?.relationship = 2
                }
            }
        }

        /**
         * A null user never matches, since the compared id is non-null.
         */
        override fun isSameId(id: String): Boolean {
            return user?.uid == id
        }

    }

    /**
     * Same relationship rules as UserFollowOwner, and requests use the user follow calls with the
     * author's uid.
     */
    class AuthorFollowOwner(private val author: Author?) : FollowOwner {
        override fun isFollowed(): Boolean {
            return author != null && (author.relationship == 1 || author.relationship == 3)
        }

        override suspend fun doFollow(followed: Boolean, sendRequest: Boolean) {
            if (followed) {
                if (sendRequest) {
                    loadServer(this,IFollowHandler::class.java).doFollowUserSuspend(author?.uid ?: "")
                } else {
                    author?.relationship = 1
                }
            } else {
                if (sendRequest) {
                    loadServer(this,IFollowHandler::class.java).cancelFollowUserSuspend(author?.uid ?: "")
                } else {
                    author?.relationship = 2
                }
            }
        }

        override fun isSameId(id: String): Boolean {
            return author?.uid == id
        }
    }

    /**
     * Holds the TextView weakly, so every call becomes a no-op after collection; each bind builds
     * its own pair of drawables.
     */
    class FollowTextView(private val followTv: WeakReference<TextView>) : FollowView {

        private val followDrawable = GradientDrawable()
        private val unfollowDrawable = GradientDrawable()

        init {
            followDrawable.cornerRadius = ResourceUtils.getDimensionPixelSize(R.dimen.dp_2).toFloat()
            followDrawable.setStroke(ResourceUtils.getDimensionPixelSize(R.dimen.dp_0_5), Color.parseColor("#FFD600"))
            unfollowDrawable.cornerRadius = ResourceUtils.getDimensionPixelSize(R.dimen.dp_2).toFloat()
            unfollowDrawable.setStroke(ResourceUtils.getDimensionPixelSize(R.dimen.dp_0_5), Color.parseColor("#DDDDDD"))
        }

        override fun showFollowed() {
            followTv.get()?.gravity = Gravity.CENTER
            followTv.get()?.text = "已关注"
            followTv.get()?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.sp_13).toFloat())
            // The width differs between states (dp_59 followed, dp_46 unfollowed) while the height
            // stays dp_23.
            followTv.get()?.setSize(ResourceUtils.getDimensionPixelSize(R.dimen.dp_59).toFloat(), ResourceUtils.getDimensionPixelSize(R.dimen.dp_23).toFloat())
            // The drawable named unfollowDrawable is the one used for the followed state; its
            // stroke color matches the text color set next.
            followTv.get()?.setBackground(unfollowDrawable)
            followTv.get()?.setTextColor(Color.parseColor("#DDDDDD"))
        }

        override fun showUnfollowed() {
            followTv.get()?.gravity = Gravity.CENTER
            followTv.get()?.text = "关注"
            followTv.get()?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.sp_13).toFloat())
            followTv.get()?.setSize(ResourceUtils.getDimensionPixelSize(R.dimen.dp_46).toFloat(), ResourceUtils.getDimensionPixelSize(R.dimen.dp_23).toFloat())
            followTv.get()?.setBackground(followDrawable)
            followTv.get()?.setTextColor(Color.parseColor("#FFD600"))
        }

        override fun setOnClickListener(clickListener: View.OnClickListener) {
            followTv.get()?.setOnClickListener(clickListener)
        }

        override fun getView(): View? {
            return followTv.get()
        }
    }

    /**
     * The followed state sets the view to GONE, so it takes no layout space; the unfollowed state
     * restores it and styles it as FollowTextView does.
     */
    class FollowHiddenView(private val followTv: WeakReference<TextView>) : FollowView {

        private val followDrawable = GradientDrawable()
        private val unfollowDrawable = GradientDrawable()

        init {
            followDrawable.cornerRadius = ResourceUtils.getDimensionPixelSize(R.dimen.dp_2).toFloat()
            followDrawable.setStroke(ResourceUtils.getDimensionPixelSize(R.dimen.dp_0_5), Color.parseColor("#FFD600"))
            unfollowDrawable.cornerRadius = ResourceUtils.getDimensionPixelSize(R.dimen.dp_2).toFloat()
            unfollowDrawable.setStroke(ResourceUtils.getDimensionPixelSize(R.dimen.dp_0_5), Color.parseColor("#DDDDDD"))
        }

        override fun showFollowed() {
            followTv.get()?.let {
                it.visibility = View.GONE
                // The visibility hook is told of the change right after it is made.
                VdsAgent.onSetViewVisibility(it, View.GONE)
            }
        }

        override fun showUnfollowed() {
            followTv.get()?.let {
                it.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(it, View.VISIBLE)
            }
            // The full style is set again each time because a recycled view may arrive hidden or
            // styled by another binding.
            followTv.get()?.gravity = Gravity.CENTER
            followTv.get()?.text = "关注"
            followTv.get()?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.sp_13).toFloat())
            followTv.get()?.setSize(ResourceUtils.getDimensionPixelSize(R.dimen.dp_46).toFloat(), ResourceUtils.getDimensionPixelSize(R.dimen.dp_23).toFloat())
            followTv.get()?.setBackground(followDrawable)
            followTv.get()?.setTextColor(Color.parseColor("#FFD600"))
        }

        override fun setOnClickListener(clickListener: View.OnClickListener) {
            followTv.get()?.setOnClickListener(clickListener)
        }

        override fun getView(): View? {
            return followTv.get()
        }
    }

}
