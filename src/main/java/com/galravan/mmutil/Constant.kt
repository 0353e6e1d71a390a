/*
 * Collects shared constants in a companion object, read as Constant.NAME. They cover web paths,
 * tab indices, status flags, request and error codes, Intent and storage keys, API paths and
 * integer codes for profile visibility. AppConfig reads M_BYTES and the config keys to size and
 * parse its upload limits. Every member is a compile-time const, so it is inlined where used,
 * except three topic keys declared as plain val.
 */
package com.galravan.mmutil

import androidx.annotation.Keep

@Keep
class Constant {

    companion object {

        /**
         * 用户协议
         */
        const val USER_AGREEMENT_PATH = "https://www.app.example/agreement.html"

        /**
         * 隐私
         */
        const val PRIVACY_POLICY_PATH = "https://www.app.example/privacy.html"

        /**
         * 应用官网
         */
        const val APPLICATION_OFFICIAL_WEBSITE = "https://www.app.example/"


        /**
         * 默认渠道
         */
        const val DEFAULT_CHANNEL = "01"


        /**
         * 主页
         */
        const val INDEX_MAIN_TAB_HOME = 0
        /**
         * The indices run in sequence from 0 to 3, so they can be used directly as zero-based
         * positions.
         */
        const val INDEX_MAIN_TAB_DISCOVER = 1
        const val INDEX_MAIN_TAB_NEWS = 2
        const val INDEX_MAIN_TAB_USER_INFO = 3


        /**
         * 状态
         */
        const val STATUS_NONE = 0x0
        /**
         * The flag values are powers of two, so they can be combined with or and tested with and.
         * For example, STATUS_WAITING or STATUS_OK gives 0x3, and (0x3 and STATUS_OK) != 0.
         */
        const val STATUS_WAITING = 0x1
        const val STATUS_OK = 0x2
        const val STATUS_BLOCKED = 0x4
        const val STATUS_AUTHOR_DELETE = 0x8
        const val STATUS_OFFLINE = 0x4
        /**
         * This is an alias of STATUS_OK, so a status that equals one also equals the other.
         */
        const val STATUS_ONLINE = STATUS_OK

        /**
         * blank str
         */
        const val COMMA_STR = ","
        const val DOT_STR = "."
        const val BLANK_STR = ""

        /**
         * 1,048,576 as an Int. AppConfig multiplies it by 100 and by 200 before widening to Long.
         * Both products stay below Int.MAX_VALUE of 2,147,483,647. A factor of 2048 or more would
         * overflow before the widening.
         */
        const val M_BYTES = 1024 * 1024

        /**
         * request code
         */
        const val REQUEST_CODE_PERMISSION = 1111
        /**
         * The request codes are distinct integers, so a returned result can be matched to its
         * request by comparing codes.
         */
        const val REQUEST_CODE_LOGIN = 1122
        const val REQUEST_CODE_BIND_MOBILE = 1123
        const val KEY_PICTURE_SELECT_JUMP_FLAG = 66

        const val FAVORITES_REQUEST_CODE = 10001

        const val FAVORITEID = "favoriteIdKey"
        const val KEY_FAVORITEID = "favoriteIdKey"
        const val FAVORITENAME = "favoriteIdNAME"
        const val FAVORITEISPRIVATE = "favoriteIsPrivate"
        const val KEY_FAVORITE_NAME = "favoriteNameKey"

        /**
         * 错误码
         */
        const val RE_LOGIN_ERR_CODE = 403
        const val NEED_BIND_PHONE_NUMBER_ERR_CODE = 900001
        const val NEED_APP_CONFIG_ERR_CODE = 900002
        const val MSG_ERROR_CODE_FORBID_SEND_FAILED = 200002

        /**
         * 分割
         */
        const val EMPTY_STR = ""
        const val QUOTATION_MARK = "\""
        /**
         * Joined with a field name and QUOTATION_MARK, this forms a multipart Content-Disposition
         * value. For example, NAME_FLAG + "file" + QUOTATION_MARK gives form-data; name="file".
         */
        const val NAME_FLAG = "form-data; name=\""

        /**
         * These are the separators of a query string. "a" + EQUAL_FLAG + "1" + AND_FLAG + "b" +
         * EQUAL_FLAG + "2" gives a=1&b=2.
         */
        const val EQUAL_FLAG = "="
        const val AND_FLAG = "&"

        /**
         * 网络相关
         */
        const val HTTP_FLAG = "http://"
        const val HTTPS_FLAG = "https://"
        /**
         * This is the standard multipart/form-data media type, the body format that goes with
         * NAME_FLAG.
         */
        const val UPLOAD_TYPE = "multipart/form-data"
        const val LISTS_FLAG = "lists"
        const val LARGE_VIDEO_FLAG = "large_video"
        const val USER_AGENT_START_FLAG = "wao/"
        /**
         * A prefix for a custom URI scheme, which includes the two slashes like the HTTP prefixes.
         */
        const val SCHEME_START_FLAG = "handsome://"

        /**
         * An Android FileProvider authority. FileProvider.getUriForFile succeeds only when this
         * string equals an authority declared for a provider in the manifest.
         */
        const val QQ_AUTHORITIES = "com.zenmerex.handsome.fileprovider"


        /**
         * 字符集编码
         */
        const val UTF_8 = "utf-8"

        /**
         * im
         */
        const val IM_SESSION_FETCH_INTERVAL = 1000

        const val IM_TOKEN_KEY  = "im_token_key"

        /**
         * A relative API path starting at /v1/. It contains no host, so it must be joined to a
         * base URL before use.
         */
        const val URL_APP_UPLOAD = "/v1/media/upload"

        const val APP_CONFIG_PATH = "/v1/app/config"

        /*
        群聊类型 1私密群 2广场群
         */
        const val GROUP_TYPE_PRIVATE = 1
        const val GROUP_TYPE_PUBLIC = 2

        /**
         * 数据库
         */
        const val IMAGE_TABLE = "image_table"
        const val VIDEO_TABLE = "video_table"

        /**
         * 匹配表情正则表达式
         */
        const val EMO_JI_PATTERN = "\\[/?[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]"

        /**
         * max name
         */
        const val NAME_MAX_COUNT = 16

        /**
         * 媒体类型
         */
        const val RES_IMAGE_TYPE = "image"
        const val RES_VIDEO_TYPE = "video"

        /**
         * 性别 0未知  1男 2女 3不让看
         */
        const val SEX_UN_KNOW = 0
        const val SEX_MAN = 1
        const val SEX_WOMEN = 2
        const val SEX_NOT_SHOW = 3


        /**
         * 年龄星座 （0，未知 1，不让看 2，显示星座 4，显示年龄）
         */
        const val BIRTHDAY_UN_KNOW = 0
        const val BIRTHDAY_NOT_SHOW = 1
        const val BIRTHDAY_SHOW_CONSTELLATION = 2
        const val BIRTHDAY_SHOW_AGE = 4

        /**
         * 地区 （1，不让看,2，显示  0，未知）
         */
        const val AREA_UN_KNOW = 0
        const val AREA_NOT_SHOW = 1
        const val AREA_SHOW = 2

        /**
         * sex 是否显示 1不显示 2 显示
         */
        const val SEX_STATUS_NOT_SHOW = 1
        const val SEX_STATUS_SHOW = 2


        const val KEY_PARAMS = "key_params"

        /**
         * 任务相关
         */
        const val KEY_TASK_TYPE = "task_type"
        const val KEY_TASK_INDICATE_NAME = "task_indicate_name"

        const val KEY_EXCEPTION = "key_exception"

        /**
         * 缓存编辑的动态
         */
        const val KEY_UPLOADFILETASKSTORE = "UploadFileTaskStore"

        /**
         * 下载图片生成的位置
         */
        const val EXTRA_FILES_MM_FOLDER = "mm_media"
        const val EXTRA_FILES_M_M_COLLECT_FOLDER = "meteorMMCollect"

        /*
      前往h5页面的 参数
       */
        const val KEY_URL = "video_url"
        const val PROGRESS = "video_progress"
        const val KEY_DESCRIPTION = "description"
        const val KEY_RESOURCE = "resource"
        const val KEY_AT_COLLECTION_ID = "at_collection_id"
        const val KEY_COLLECTION_ID = "collection_id"

        /*
       登录一键绑定 h5页面的 参数
        */
        const val LOGIN_AND_BIND_KEY = "login_and_bind_key"
        const val WEI_XIN_SCHEME = "wei_xin_scheme"

        /*
       上传失败的时候  开启页面上传
        */
        const val KEY_ALBUM = "album"

        /*
        打开webview的key和value
         */
        const val KEY_IS_LITE_STYLE = "is_lite_style"
        const val KEY_IS_SMALL_STYLE = "is_small_style"

        const val KEY_HAS_NEXT = "has_next"
        const val KEY_RESOURCE_LIST = "resource_list"
        const val KEY_LAST_SCORE = "last_score"
        const val KEY_REMOTE_ID = "remote_id"
        const val KEY_IS_CREATOR = "is_creator"

        const val KEY_DESC = "key_desc"

        const val KEY_H5_NOTIFICATION_FINISH_ACCOUNT_VERIFICATION =
            "finish_account_verification"

        /**
         * TOPIC_POST_HOTTEST and TOPIC_POST_NEWEST hold the same strings as DYNAMIC_POST_H_SRC and
         * DYNAMIC_POST_N_SRC, so a value produced from one name equals the other.
         */
        const val TOPIC_POST_HOTTEST = "topic_post_hottest"
        const val TOPIC_POST_NEWEST = "topic_post_newest"
        const val TOPICPOST = "topicPost"
        const val USERPOSTS = "userPosts"
        const val USERID = "userid"
        const val KEY_TOPIC_IDS = "topic_ids"

        /**
         * These three are declared without const, so they are not compile-time constants. Each use
         * reads the property at runtime, and they cannot be used where a constant expression is
         * required, such as an annotation argument.
         */
        val TOPIC_ID = "topic_id"
        val TOPIC_TYPE = "type"
        val TOPIC_CONTENT_TYPE = "content_type"
        const val CONTENT_TYPE_TEXT = "text"
        /**
         * Content types are digit strings. CONTENT_VIDEO_TYPE "2" matches CONTENT_VIDEO_TYPE_INT 2
         * only after a conversion such as toInt().
         */
        const val CONTENT_ALL_TYPE = "0"
        const val CONTENT_IMAGE_TYPE = "1"
        const val CONTENT_VIDEO_TYPE = "2"
        const val CONTENT_VIDEO_TYPE_INT = 2
        //topic hottest
        const val TOPIC_CONTENT_HOTTEST = "topic_content_hottest"
        //topic newest
        const val TOPIC_CONTENT_NEWEST = "topic_content_newest"
        const val SHOW_LOCAL_MULTI_IMAGE_KEY = "show_local_multi_image_key"
        const val SHOW_LOCAL_MULTI_IMAGE_ = "show_local_multi_image_"
        const val KEY_VIDEO_DEBUG = "key_video_debug"
        const val SELECT_FAVORITES_IS_DIALOG = "select_favorites_is_dialog"
        const val BACK_RESULT_TITLE = "selectFavoritesFragment_set_result_title"
        const val BACK_RESULT_ID = "selectFavoritesFragment_set_result_id"
        const val FOLDER_SELECTED = "selectFavoritesFragment_folder_selected"
        const val CONTENT_CHANGE_FAVORITE = "selectFavorite_content_change_favorite"
        const val CONTENT_ID_SELECTED = "selectFavoritesFragment_content_id_selected"
        const val FOLDER_IS_CREATE = "selectFavoritesFragment_folder_is_create"
        const val SHARE_SCENE_BOARD = "board"
        const val SHARE_SCENE_INVITE_FRIEND_TO_BOARD = "invite_friend_to_board"
        //user info item key
        const val KEY_USER_INFO_TAB_INDEX = "key_user_info_tab_index"
        const val KEY_REQUEST_ID = "key_request_id"
        const val KEY_USER_ID = "key_user_id"
        const val KEY_USER_INFO = "key_user_info"
        const val KEY_GROUP_MEMBER_COUNT = "group_member_count"
        const val KEY_GROUP_INFO = "key_group_info"
        const val VALUE_DYNAMIC = "dynamic"
        const val VALUE_CONTENT = "content"
        const val VALUE_CLOUD_COLLECT = "cloud_collect"
        const val CONTENT_ID = "contentid"
        const val COMMENT_COUNT = "comment_count"
        const val CONTENT_TRACE_INFO = "trace_info"
        const val SKIP_TRACE_INFO = "skip_trace_info"
        const val SKIP_SRC = "skip_src"
        const val KEY_REACT_MODEL_NAME = "react_model_name"
        const val KEY_REACT_MODEL_PARAMS = "react_model_params"
        const val CONFIG_USER_ACTIVATE = "new_user_activate"
        const val CONFIG_IS_DOME = "is_done"
        const val CONFIG_AGREE_PRIVACY = "agree_privacy"
        const val CONFIG_AB_MODE = "ab_mode"
        const val CONFIG_GUIDE = "guide"
        const val CONFIG_COLD_BOOT = "cold_boot"
        /**
         * AppConfig.handleAppConfigUploadSize reads this key with asLong to replace its
         * withdraw_interval default of 120.
         */
        const val CONFIG_WITH_DRAW_INTERVAl = "withdraw_interval"
        //dynamic tag
        const val DYNAMIC_POST_H_SRC = "topic_post_hottest"
        const val DYNAMIC_POST_N_SRC = "topic_post_newest"
        /**
         * DYNAMIC_DEFAULT_SRC and POST_ALL hold the same string, so either can stand for the other
         * in comparisons.
         */
        const val DYNAMIC_DEFAULT_SRC = "post_all"
        const val POST_ALL = "post_all"
        //delete cur message
        const val DELETE_CUR_MSG_REQUEST_CODE = 1009
        const val KEY_SELECTED_IDS = "selected_ids"

        //user content from type UploadFileTask
        const val KEY_POST_CONTENT_TYPE = "content_type"//content type
        const val KEY_POST_TYPE = "post_type"
        const val KEY_SYNC_DYNAMIC_ID = "sync_dynamic_id"
        const val KEY_IS_SYNC_DYNAMIC = "is_sync_dynamic"
        const val KEY_DYNAMIC_MEDIAS_TOTAl = "key_dynamic_medias_total"
        const val COLLECTION_CONTENT = "collection_content"//设置云端收藏背景图.
        const val COLLECTION_CONTENT_RECOMMEND = "collection_content_recommend"//推荐内容背景图
        const val KEY_WIDTH = "width"
        const val KEY_HEIGHT = "height"
        const val KEY_VIDEO_URL = "key_video_url"
        const val KEY_IMAGE_URL = "key_image_url"
        const val KEY_PAGE_NAME = "page_name"
        const val KEY_TYPE = "type"
        const val KEY_ROTATION = "rotation"
        const val KEY_SRC = "src"
        const val KEY_SPLASH_SCHEME = "splash_scheme"
        const val KEY_SUBSCRIBE_SHOW = "key_subscribe_show"
        const val KEY_NO_LIKE_SHOW = "key_no_like_show"
        const val KEY_HOME_POST_LIST_STAR = "home_post_list_star"
        const val KEY_SHOW_BACK_BTN = "key_show_back_btn"
        const val SIMILAR_PAGE_IMAGE = "similar_page_image"
        const val SIMILAR_PAGE_VIDEO = "similar_page_video"
        const val SIMILAR_PAGE_ALL = "similar_page_all"
        const val PAGEITEMCOUNT = 10//page load- item count
        const val PICTUREDATAS = "picturedatas"
        const val REPORT_TITLE = "report_title"//举报标题
        const val DURATION = "duration"//时长
        const val KEY_ACTIVITY_RECORD = "key_activity_record"//打开页面记录
        const val KEY_APPLICATION_RECORD = "key_application_record"//打开页面记录
        const val KEY_FFMPEG = "key_ffmpeg"//视频处理
        const val KEY_IMAGE_UPLOAD_UUID = "key_image_upload_uuid"//上传图片的唯一标识
        const val KEY_MEDIA_UPLOAD_RECORD = "key_media_upload_record"//上传记录
        const val KEY_NEXT_OFFSET = "next_offset"
        const val KEY_ERROR_RECORD = "key_error_record"//错误记录
        const val KEY_CLASS_NAME = "key_class_name"
        const val KEY_FETCH_ALBUM_IMAGE = "key_fetch_album_image"
        const val KEY_FETCH_ALBUM_ALL = "key_fetch_album_all"
        const val KEY_NET_DATA_RECORD = "key_net_data_record"
        const val KEY_NET_WEL_RECORD = "key_net_wel_recode"
        const val KEY_NET_IMAGE_RECORD = "key_net_image_record"
        const val KEY_START_IM_E_RECORD = "key_start_im_e_recode"
        const val KEY_FRAGMENT_RECORD = "key_fragment_record"
        const val KEY_VIDEO_SIZE = "key_video_size"
        const val KEY_IS_OWNER = "is_owner"
        const val KEY_NEED_REFRESH = "key_need_refresh"
        const val KEY_IS_SHOW_SELECT_TYLE = "is_show_select_tyle"
        const val KEY_IM_MODULE = "key_im_module"
        const val KEY_PUSH_MODULE = "key_push_module"
        const val PUSH_PARAMS_KEY = "pushParams"
        const val KEY_IM_TOKEN_TAG = "key_im_token_tag"
        const val KEY_PUSH_TOKEN_TAG = "key_push_token_tag"
        const val KEY_IM_STATUS_TAG = "key_im_module"
        const val KEY_BASE_URL = "key_base_url"
        const val KEY_BASE_H5_URL = "key_base_h5_url"
        const val KEY_POST_SRC = "post_src"
        const val KEY_IS_SELF = "key_is_self"

        //topic dynamic rounding
        const val SEL_TOPIC_ID_LIST = "selected_topic_id_list"
        const val SEL_TOPIC_NAME_LIST = "selected_topic_name_list"
        const val POSITION = "position"

        //dynamic topic
        const val DYNAMIC_TOPIC_ID = "topic_id"
        const val DYNAMIC_TOPIC_NAME = "topic_name"

        //dynamic upload success
        const val KEY_UPLOAD_SUCCESS_SHOW_DIALOG_TAG = "key_upload_success_show_dialog_tag"


        /**
         * dialog param
         */
        const val UPLOAD_SUCCESS_PROGRESS = 100f

        /**
         * AppConfig.handleAppConfigUploadSize reads these two keys with asLong and stores the
         * results as the image and media upload limits.
         */
        const val CONFIG_UPLOAD_MAX_SIZE = "max_upload_size"
        const val CONFIG_LARGE_VIDEO_MAX_UPLOAD_SIZE = "large_video_max_upload_size"

        //达人榜请求类型
        const val TARGET_TYPE_TOPIC = "topic"
        const val TARGET_TYPE_POST = "post"
        const val TARGET_TYPE_COLLECTION = "collection"
        const val TARGET_TYPE_CONTENT = "content"
        const val TARGET_TYPE_CONTENT_BARRAGE = "content_barrage"
        const val WOW_ASSISTANT : String = "10000"
        const val TARGET_TYPE_CONTENT_COMMENT = "content_comment"
        const val TARGET_TYPE_POST_COMMENT = "post_comment"
        const val TARGET_TYPE_CONTENT_REPLY = "content_reply"
        const val TARGET_TYPE_POST_REPLY = "post_reply"
        const val TARGET_TYPE_USER = "user"

        /**
         * Like the other API paths, this is relative and carries no host.
         */
        const val IM_COUNT_REQUEST_PATH = "/v1/news/counter"


        const val KEY_TITLE = "key_title"
        const val KEY_KEYWORD = "keyword"

        const val KEY_CONTENT_TYPE = "key_content_type"
        const val TYPE_COMMENT = "comment"
        const val TYPE_REPLY = "reply"
        /**
         * TYPE_POST_COMMENT and TYPE_POST_REPLY hold the same strings as TARGET_TYPE_POST_COMMENT
         * and TARGET_TYPE_POST_REPLY.
         */
        const val TYPE_POST_COMMENT = "post_comment"
        const val TYPE_POST_REPLY = "post_reply"
    }

}
