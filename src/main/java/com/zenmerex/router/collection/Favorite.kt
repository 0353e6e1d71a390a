/*
 * Holds one favorites collection with its creator, collaborators, counts, cover images and status
 * flags, and checks the signed-in account against it. Both checks look up IAccount through
 * loadServer on every call and read the current value of fetchCurUser, so they return false while
 * no user is loaded.
 */
package com.zenmerex.router.collection

import androidx.annotation.Keep
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer

@Keep
data class Favorite(
    //协作者
    var collaborators: Array<Creator>,

    //收藏内容总和
    val content_count: Int,

    val cover_img: String,

    //创建者
    val creator: Creator?,

    val description: String,

    //收藏夹关注数量
    val fans_count: Int,

    //是否已经关注
    var followed: Boolean = false,

    //是否置顶
    var is_top: Boolean = false,

    val id: String,

    val title: String,

    //是否私有，默认不是私有收藏夹
    val is_private: Boolean = false,

    //是否允许协作者邀请
    val collaborators_could_invite: Boolean,

    //是否是最新推送的
    var is_last_push: Boolean = false,

    //是否为多人收藏夹
    var is_multiple_collaborators: Boolean = false,

    //是否为参与编辑的协作者
    var is_collaborators: Boolean = false,

    //是否存在新内容的更新
    var is_content_exist: Boolean = false,

    //最近内容的封面
    val last_content_covers: Array<String>,

    var background: String,

    var video_count: Int,

    var image_count: Int,

    //作为 collaborators 的最大值
    val max_collaborators_nums: Int,

    var isRecommend: Boolean,

    var like_num: Int,

    var in_like: Boolean
) {
    /**
     * True only when a current user is present and its uid equals the creator's uid.
     */
    fun isOwner(): Boolean {
        val curUser = loadServer(IAccount::class.java).fetchCurUser().value
        return curUser != null && curUser.uid == creator?.uid
    }

    /**
     * True when the current user's uid is in collaborators, equals the creator's uid, or
     * is_collaborators is set. The is_collaborators flag counts only when a user is present, so
     * with no user and is_collaborators true the result is still false.
     */
    fun isRealCollaborators(): Boolean {
        val curUser = loadServer(IAccount::class.java).fetchCurUser().value
        var isRealCollaborators = false
        curUser?.let {
            // The loop does not stop at the first match; later entries cannot clear the flag, so
            // the result is the same.
            collaborators.forEach { collaboratorInfo ->
                if (collaboratorInfo.uid == it.uid) {
                    isRealCollaborators = true
                }
            }
            if (isRealCollaborators || curUser.uid == creator?.uid || is_collaborators) {
                return true
            }
        }
        return false
    }
}
