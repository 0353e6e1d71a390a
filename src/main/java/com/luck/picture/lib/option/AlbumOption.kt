/*
 * Holds the picker settings that AblumLurkerFragment passes one by one to InsGallery.openGallery.
 * Every property is a var with a default, so callers can start from AlbumOption() and change only
 * what they need.
 */
package com.luck.picture.lib.option

import androidx.annotation.Keep
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.ResShowProportion
import com.luck.picture.lib.entity.LocalMedia
import e.p.e.b

/**
 * resMaxSize uses integer division by 1024 * 1024, so 52428800 becomes 50 and any remainder is
 * dropped.
 */
@Keep
data class AlbumOption(
    var multipleTab: Boolean = true,//是否需要tab切换功能。
    var firstShowMode: Int = PictureMimeType.ofAll(),//默认展示的tab模式
    var resShowProportion: Int = ResShowProportion.ofMin(),//图片展示的宽高比例
    var isMultipleMode: Boolean = false,//是否开启多选。
    var isWithVideoImage: Boolean = false,//多选模式时，是否允许超过1个视频被同时选择
    var maxSelectCount: Int = 1,//最大选择数量
    var mUpdateResList: MutableList<String> = ArrayList(),//已选择资源列表(打开时需要选中)
    var selectedResList: List<LocalMedia> = ArrayList(),//回调的资源列表
    var rightActionStr: String = "收藏",//相册右上角的文案
    var jumpUri: String = "",//跳转的链接
    var resMaxSize: Int = b.c.a() / (1024 * 1024), // 资源最大的内存，单位：m
    var isCut: Boolean = false,//是否要切图
    var isShowGif: Boolean = false, // 图片是否显示gif动图
)
