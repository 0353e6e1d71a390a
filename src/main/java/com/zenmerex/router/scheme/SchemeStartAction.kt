package com.zenmerex.router.scheme

/**
 * hostStr is a var on a shared enum constant, so any change affects every user of that constant
 * for the rest of the process.
 */
enum class SchemeStartAction(var hostStr: String) {

    BOARD("board"), //防伪标
    TOPIC("topic"), //主题
    H5("h5"),//h5
    INTERACT("interact"), //互动
    CONTENT("content"), //内容页
    USERPROFILE("userprofile"), //用户主页
    LOGIN("login"), //登录
    BIND_PHONE("bindPhone"), //绑定手机号
    WEB_PAGE("webpage"),//web页
    PUBLISH_CONTENT("publishContent"),//内容发布
    PUBLISH_POST("publishPost"),//发帖
    SHOW_SEARCH("showSearch"),//搜索
    BOARD_MESSAGE_LIST("boardMessageList"),//我的 - 消息 - 看板娘
    FOLLOWING_MESSAGE_LIST("followingMessageList"),//我的 - 消息 - 关注的我
    COMMENT_MENTION_MESSAGE_LIST("commentMentionMessageList"),//我的 - 消息 - 评论与@
    POST_MESSAGE_LIST("postMessageList"),//我的 - 消息 - 笔记
    EDIT_PROFILE("editProfile"),//我的 - 编辑个人资料
    MY_HOME_PAGE("myHomePage"),//我的主页
    LOGINTOH5("loginToH5"),//登录成功后跳h5
    CHATROOM("chatRoom"),//聊天
    STAR_LIST("starUserList"),//明星主页 - 查看更多明星
    STAR_DYNAMIC_LIST("starDynamicList"),//明星主页 - 明星打卡

    FEATUREDVIDEOS("featuredVideos"), //精品大片
    DAILYPAPERS("dailyPapers"), //研究所日报列表
    WEBSEARCH("webSearch"); //全局搜索

    /**
     * The value is returned unchanged with no case folding, so it must equal the URL host exactly.
     */
    val startKey: String
        get() = hostStr
}
