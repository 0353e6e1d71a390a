/*
 * Builds the table that maps each scheme action key to a listener that reads string parameters
 * from a link and opens the matching screen or flow. Each SchemeDispatcher.SchemeActionListener
 * obtains a feature interface through loadServer and calls one of its methods, and most skip that
 * call when a required parameter is absent. Every read of schemeActionMap writes all listeners
 * into one shared insertion-ordered map and returns that same map. The H5 entry can pass a link
 * back into SchemeDispatcher.dispatch, so the dispatcher and this table can call each other in a
 * loop.
 */
package com.zenmerex.router.scheme

import com.zenmerex.router.loadServer
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.ISetting
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.content.IContent
import com.zenmerex.router.content.IPublishContent
import com.zenmerex.router.content.ITopic
import com.zenmerex.router.daily.IDaily
import com.zenmerex.router.discover.IDiscover
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.dynamic.IPublishPost
import com.zenmerex.router.h5.IH5Start
import com.zenmerex.router.im.IIm
import com.zenmerex.router.search.ISearch

/**
 * Holds only companion members; instances of the class carry no state.
 */
class SchemeActionParams {
    companion object {
        /**
         * Backing store shared by every read of schemeActionMap; linkedMapOf keeps keys in the
         * order they were first put, and a later put under an existing key replaces the listener
         * without moving its position.
         */
        private var schemeActionHashMap: MutableMap<String, SchemeDispatcher.SchemeActionListener> =
            linkedMapOf()
        /**
         * Prefix that marks a link as one of the app's own schemes; the H5 listener compares
         * incoming urls against it.
         */
        const val SCHEME_START_ = "handsome://"
        /**
         * Fallback value used where a search keyword or publish topic id is missing.
         */
        const val BLANK_STR = ""
        /**
         * The getter rebuilds every entry on each access: each assignment creates a fresh listener
         * object and overwrites the previous one under the same key, so the built-in part of the
         * map never holds more than one listener per distinct startKey. If two SchemeStartAction
         * values shared a startKey, the later assignment in this getter would win.
         */
        val schemeActionMap: MutableMap<String, SchemeDispatcher.SchemeActionListener>
            get() {
                schemeActionHashMap[SchemeStartAction.BOARD.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            // The params values are non-null, so null here means the id key is
                            // absent, and then no board is opened.
                            val boardId = params["id"]
                            if (boardId != null) {
                                loadServer<IFavoriteInfo>(this).start(boardId)
                            }
                        }

                    }
                schemeActionHashMap[SchemeStartAction.TOPIC.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            val topicId = params["id"]
                            val source = params["source"]
                            // A newest value that is not an integer is treated like a missing one:
                            // "42" yields 42 and selects the three-argument overload, while "abc"
                            // or no key yields null and the two-argument call; source may be null
                            // in either case.
                            val threadId: Int? = params["newest"]?.toIntOrNull()
                            if (topicId != null) {
                                if (threadId == null) {
                                    loadServer<ITopic>(this).startTopicDetails(
                                        topicId, source
                                    )
                                } else {
                                    loadServer<ITopic>(this).startTopicDetails(
                                        topicId, source, threadId
                                    )
                                }
                            }
                        }
                    }
                schemeActionHashMap[SchemeStartAction.H5.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            val url = params["url"]
                            if (url != null) {
                                // Links carrying the app's own scheme are routed internally
                                if (url.startsWith(SCHEME_START_)) {
                                    // A url starting with the scheme prefix re-enters
                                    // SchemeDispatcher.dispatch and reaches whichever listener its
                                    // key maps to, while any other url goes to the H5 starter
                                    // unchanged.
                                    SchemeDispatcher.dispatch(url)
                                } else {
                                    loadServer<IH5Start>(this).startH5Info(url)
                                }
                            }
                        }
                    }
                schemeActionHashMap[SchemeStartAction.INTERACT.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            // The whole parameter map is passed on with no key checked here, so
                            // even an empty map triggers the call.
                            loadServer<IDynamic>(this).startDynamicDetail(params)

                        }
                    }
                schemeActionHashMap[SchemeStartAction.CONTENT.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            val  topicId = params["id"]
                            // Despite its name, this value comes from the id key; without it no
                            // content page is opened.
                            topicId?.let {
                                loadServer<IContent>(this).skipContentInfoPage(
                                    topicId
                                )
                            }
                        }
                    }
                schemeActionHashMap[SchemeStartAction.USERPROFILE.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            // Profile pages are keyed by the uid parameter rather than id; an
                            // absent uid opens nothing.
                            val userId: String? = params["uid"]
                            userId?.let {
                                loadServer<IUserInfo>(this).skipPage(userId)
                            }

                        }
                    }
                schemeActionHashMap[SchemeStartAction.LOGIN.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            // Login and phone binding ignore every parameter in the link.
                            loadServer<IAccount>(this).doLogin()
                        }
                    }
                schemeActionHashMap[SchemeStartAction.BIND_PHONE.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            loadServer<IAccount>(this).doBind()
                        }
                    }
                schemeActionHashMap[SchemeStartAction.WEB_PAGE.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            val url = params["url"]
                            val page = params["page"]
                            // Only page is required; url is forwarded even when it is null, so the
                            // starter can receive a null second argument.
                            if (page != null) {
                                loadServer<IH5Start>(this).startH5Info(page, url)
                            }
                        }
                    }
                schemeActionHashMap[SchemeStartAction.PUBLISH_CONTENT.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            var categoryId: String? = params["topic_id"]
                            // A missing topic_id and an empty one both become BLANK_STR, so the
                            // publish call below runs for every link with this key.
                            if (categoryId == null || categoryId.isEmpty()) {
                                categoryId = BLANK_STR
                            }
                            if (categoryId != null) {
                                loadServer<IPublishContent>(this).publishContentWithTopics(categoryId)
                            }
                        }
                    }
                schemeActionHashMap[SchemeStartAction.PUBLISH_POST.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            val topic_id: String? = params["topic_id"]
                            // Unlike the content publisher, topic_id is forwarded as it is,
                            // including null when the key is absent.
                            loadServer<IPublishPost>(this).publishPostWithTopics(topic_id)

                        }
                    }
                schemeActionHashMap[SchemeStartAction.SHOW_SEARCH.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            var keyword: String? = params["keyword"]
                            // Only an absent keyword is replaced; an empty keyword value is passed
                            // through as it arrived.
                            if (keyword == null) keyword = BLANK_STR
                            loadServer<ISearch>(this).goSearchActivity(keyword)
                        }
                    }
                schemeActionHashMap[SchemeStartAction.BOARD_MESSAGE_LIST.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            // The four message list entries take no parameters and open their list
                            // directly.
                            loadServer<IIm>(this).startBoardMessageList()
                        }
                    }
                schemeActionHashMap[SchemeStartAction.FOLLOWING_MESSAGE_LIST.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            loadServer<IIm>(this).startFollowingMessageList()
                        }
                    }
                schemeActionHashMap[SchemeStartAction.COMMENT_MENTION_MESSAGE_LIST.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            loadServer<IIm>(this).startCommentMessageList()
                        }
                    }
                schemeActionHashMap[SchemeStartAction.POST_MESSAGE_LIST.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            loadServer<IIm>(this).startPostMessageList()
                        }
                    }
                schemeActionHashMap[SchemeStartAction.EDIT_PROFILE.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            // Opens profile editing with no parameters read from the link.
                            loadServer<ISetting>(this).startEditProfile()
                        }
                    }
                schemeActionHashMap[SchemeStartAction.MY_HOME_PAGE.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            // Reads the value held by fetchCurUser() at the moment the action
                            // runs; when no user is held or its uid is null, nothing opens.
                            val userInfo: UserLiteModel? = loadServer<IAccount>(this).fetchCurUser().value
                            userInfo?.uid?.let {
                                loadServer<IUserInfo>(this).skipPage(it)
                            }
                        }
                    }
                schemeActionHashMap[SchemeStartAction.LOGINTOH5.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            val url = params["url"]
                            if (url != null) {
                                // The login-gated H5 page requires url; without it the action does
                                // nothing.
                                loadServer<IH5Start>(this).startH5OfLogin(url)
                            }

                        }

                    }
                schemeActionHashMap[SchemeStartAction.CHATROOM.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            val uid = params["uid"]
                            // The uid and groupId keys are checked independently: a link carrying
                            // both opens the one-to-one chat first and then the group chat, and a
                            // link with neither does nothing.
                            if (uid != null) {
                                loadServer<IIm>(this).startImWithChat(uid)
                            }
                            val groupId = params["groupId"]
                            if (groupId != null) {
                                loadServer<IIm>(this).startImGroupChat(groupId)
                            }
                        }

                    }

                schemeActionHashMap[SchemeStartAction.STAR_LIST.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {

                          // Both star lists ignore the link parameters.
                          loadServer<IDynamic>(this).starUserList()
                        }
                    }
                schemeActionHashMap[SchemeStartAction.STAR_DYNAMIC_LIST.startKey] =
                    object : SchemeDispatcher.SchemeActionListener {
                        override fun onAction(params: Map<String, String>) {
                            loadServer<IDynamic>(this).starDynamicList()
                        }
                    }
                schemeActionHashMap[SchemeStartAction.FEATUREDVIDEOS.startKey] =
                        object : SchemeDispatcher.SchemeActionListener {
                            override fun onAction(params: Map<String, String>) {
                                // The featured video, daily paper and web search entries also take
                                // no parameters.
                                loadServer<IDiscover>(this).startFeaturedVideos()
                            }
                        }

                schemeActionHashMap[SchemeStartAction.DAILYPAPERS.startKey] =
                object : SchemeDispatcher.SchemeActionListener {
                    override fun onAction(params: Map<String, String>) {
                        loadServer<IDaily>(this).startDailyList()
                    }
                }
                schemeActionHashMap[SchemeStartAction.WEBSEARCH.startKey] =
                object : SchemeDispatcher.SchemeActionListener {
                    override fun onAction(params: Map<String, String>) {
                        loadServer<IDiscover>(this).startCloudCollect()
                    }
                }
                // Returns the shared backing map itself, so changes a caller makes to it persist;
                // the next read of this property puts the built-in keys back, while extra keys a
                // caller added stay in place.
                return schemeActionHashMap
            }
    }

}
