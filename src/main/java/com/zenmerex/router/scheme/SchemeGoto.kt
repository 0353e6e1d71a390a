package com.zenmerex.router.scheme

class SchemeGoto {

    companion object {


        private val UTF_8_FLAG = "utf-8"

        /**
         * 防伪标
         */
        val FAVORITES_DETAILS = "handsome://board?"

        /**
         * 主题
         */
        val TOPIC_DETAILS = "handsome://topic"

        /**
         * h5
         */
        val H5_DETAILS = "handsome://h5"

        /**
         * 互动
         */
        val INTERACT_DETAILS = "handsome://interact"

        /**
         * 内容页
         */
        val CONTENT_DETAIL = "handsome://content"

        /**
         * 用户主页
         */
        val USER_DETAIL = "handsome://userprofile"

        /**
         * 登录
         * @sample = handsome://login
         */
        val GOTO_LOGIN = "handsome://login"

        /**
         * 绑定手机号
         * @sample = handsome://bindPhone
         */
        val GOTO_BIND_PHONE = "handsome://bindPhone"

        /**
         * web页
         * @sample = handsome://webpage
         */
        val GOTO_WEBPAGE = "handsome://webpage"

        /**
         * 绑定邀请码
         * @sample = handsome://webpage?page=inviteCode
         */
        const val BIND_INVITE_CODE = "handsome://webpage?page=inviteCode"

        /**
         * 编辑个人资料
         * @sample = handsome://editProfile
         */
        const val GOTO_EDIT_PROFILE = "handsome://editProfile"

        /**
         * 邀请新用户http
         * @sample = handsome://webpage?page=custom&url=
         */
        const val INVITE_NEW_USER_BASE = "handsome://webpage?page=custom&url="

        /**
         * 邀请好友
         */
        const val INVITE_NEW_USER_URL = "%s/lucky-draw/#/pull-new"

        /**
         * 发布内容 ,
         * @sample = handsome://publishContent
         */
        const val PUBLISH_CONTENT = "handsome://publishContent"

        /**
         * 发博
         * @sample = handsome://publishPost
         */
        const val PUBLISH_POST = "handsome://publishPost"

        /**
         * 搜索
         * @sample = handsome://showSearch
         */
        const val GOTO_SEARCH = "handsome://showSearch"

        /**
         * 我的主页
         * @sample = handsome://myHomePage
         */
        const val GOTO_MY_HOME_PAGE = "handsome://myHomePage"

        /**
         * 我的 - 消息 - 看板娘
         * @sample = handsome://boardMessageList
         */
        const val GOTO_BOARD_MESSAGE_LIST = "handsome://boardMessageList"


        /**
         * 我的 - 消息 - 关注的我
         * @sample = handsome://followingMessageList
         */
        const val GOTO_FOLLOW_MESSAGE_LIST = "handsome://followingMessageList"

        /**
         * 我的 - 消息 - 评论与@
         * @sample = handsome://commentMentionMessageList
         */
        const val GOTO_COMMENT_MESSAGE_LIST = "handsome://commentMentionMessageList"

        /**
         * 我的 - 消息 - 笔记
         * @sample = handsome://postMessageList
         */
        const val GOTO_POST_MESSAGE_LIST = "handsome://postMessageList"

        /**
         * 明星主页 - 查看更多明星
         * @sample = handsome://starUserList
         */
        const val GOTO_STAR_LIST = "handsome://starUserList"

        /**
         * 明星主页 - 明星打卡
         * @sample = handsome://starDynamicList
         */
        const val GOTO_STAR_DYNAMIC_LIST = "handsome://starDynamicList"

        /**
         * The host matches SchemeStartAction.WEBSEARCH.
         */
        const val GOTO_WEB_SEARCH = "handsome://webSearch"

        /**
         * A null URL is ignored. Dispatch is asynchronous, so navigation happens after this
         * returns.
         */
        fun handleSchemeGoto(schemeUrl: String?) {
            schemeUrl?.let {
                SchemeDispatcher.dispatch(it)
            }
        }

    }
}
