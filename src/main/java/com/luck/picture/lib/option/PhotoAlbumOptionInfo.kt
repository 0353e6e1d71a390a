/*
 * Holds the settings for one photo-album picker session: tabs, media type, selection limits,
 * upload size caps, and the button label. Every field is mutable with a default, so callers
 * override only what they need.
 */
package com.luck.picture.lib.option

import androidx.annotation.Keep
import app.util.ResourceUtils
import com.galravan.mmutil.AppConfig
import com.luck.picture.lib.R
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.ResShowProportion
import com.zenmerex.router.album.LocalMedia

/**
 * Default values run each time an instance is built, so they reflect the current AppConfig and
 * string resources at that moment. Byte limits are divided by 1048576 and fractions are dropped,
 * so 5767168 bytes gives 5 MB.
 */
@Keep
data class PhotoAlbumOptionInfo(
    var multipleTab: Boolean = true,// 是否显示多选/全部
    var firstShowMode: Int = PictureMimeType.ofAll(),//默认显示的媒体类型
    var resShowProportion: Int = ResShowProportion.ofMin(), //照片显示比例
    var isMultipleMode: Boolean = false,//true是多选模式false是单选模式
    var isWithVideoImage: Boolean = false,  //视频和图片混在一起
    var maxSelectCount: Int = 1, //最大支持的选择数量
    var uploadContentPictureCount: Int = AppConfig.uploadContentPictureCount, //上传的数量
    var mUpdateResList: List<String> = mutableListOf(),//更新资源的集合
    var selectedResList: List<LocalMedia> = mutableListOf(), //已经选择的集合
    var rightActionStr: String = ResourceUtils.getString(R.string.meteor_next),//下一步/确定
    var jumpUri: String = "",
    var resMaxUploadImageSize: Int = (AppConfig.maxSingleUploadImageSize / 1048576).toInt(), //图片大小MB
    var resMaxUploadMediaSize: Int = (AppConfig.maxSingleUploadMediaSize / 1048576).toInt(), //视频大小MB
    var isCut: Boolean = true,//是否裁剪
    var isShowGif: Boolean = true,// 是否显示gif
    var isShowAllTab: Boolean = true,//是否显示视频还是图片切换TAB
    var isIMSend: Boolean = false,//是否从消息发送那边过来的
    var isCollectModel: Boolean = false,//是否是采集模式
)
