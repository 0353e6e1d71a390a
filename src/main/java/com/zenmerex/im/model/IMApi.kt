/*
 * Declares the Retrofit HTTP contract for the messaging features: news interactions and feeds,
 * user profiles and relations, and group chat management. It also holds the JSON model classes
 * that those responses parse into. Every call is a suspend function, so it must run in a
 * coroutine; it returns the parsed BaseModel wrapper or throws when the request fails. Most calls
 * send their inputs as form-encoded POST bodies. Several methods target the same endpoint and
 * differ only in the fields they send or the model they read the reply as, so a server change to
 * one path affects each of them.
 */
package com.zenmerex.im.model

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.comment.AtUserInfo
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.GroupInfo
import com.zenmerex.router.im.GroupList
import com.zenmerex.router.im.GroupMember
import com.zenmerex.router.im.NewsCountInfo
import com.zenmerex.router.im.User
import com.zenmerex.router.im.UserInfoList
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IMApi {

    /**
     * This path has no leading slash, so Retrofit resolves it under the base URL's own path. The
     * other paths here start with "/" and resolve from the host root, so the two agree only when
     * the base URL has no path of its own.
     */
    @FormUrlEncoded
    @POST("v1/user/loginIm")
    suspend fun loginIm(@FieldMap params: Map<String, String>): BaseModel<Token>


    /**
     * 发表点赞和评论相关
     */
    @FormUrlEncoded
    @POST("/v1/news/interact")
    suspend fun getNewsInteracts(@FieldMap params: Map<String, String>): BaseModel<CommentList>

    /**
     * Posting replies with an InteractList, the same paged shape the feed reads use, not a single
     * created item.
     */
    @FormUrlEncoded
    @POST("/v1/news/post")
    suspend fun postNews(@FieldMap params: Map<String, String>): BaseModel<InteractList>

    /**
     * No paging or filter field is fixed here, so which page comes back rests wholly on what the
     * caller puts in params.
     */
    @FormUrlEncoded
    @POST("/v1/news/follow")
    suspend fun getFollowNews(@FieldMap params: Map<String, String>): BaseModel<FollowList>

    /**
     * Reads saved news as a FavoriteList page, whose rows pair the item's Content with its
     * Collection range.
     */
    @FormUrlEncoded
    @POST("/v1/news/collect")
    suspend fun collectNews(@FieldMap params: Map<String, String>): BaseModel<FavoriteList>

    @POST("/v1/news/counter")
    suspend fun getNewsCounter(): BaseModel<NewsCountInfo>


    /**
     * A news item is identified by both news_id and news_type. The reply body is read as Any
     * because no particular shape is expected.
     */
    @FormUrlEncoded
    @POST("/v1/news/remove")
    suspend fun removeNews(@Field("news_id") id: String, @Field("news_type") type: String): BaseModel<Any>


    @Keep
    data class Token(var token: String)

    /**
     * target_reply is typed Any, so it accepts whatever JSON form the server sends without a model
     * class. The reply_to_ fields name the user being answered.
     */
    @Keep
    data class Reply(
        var at_users: List<AtUserInfo>,
        var content: String,
        var create_time: Int,
        var id: String,
        var in_like: Boolean,
        var target_comment: TargetComment,
        var target_reply: Any,
        var reply_to_user_id: String,
        var reply_to_username: String
    )

    @Keep
    data class TargetComment(
        var at_users: List<AtUserInfo>,
        var comment_id: String,
        var content: String,
        var create_time: Int,
        var in_like: Boolean
    )

    /**
     * Content has the same media fields as Item, plus trace_info.
     */
    @Keep
    data class Content(
        var cover_url: String,
        var description: String,
        var id: String,
        var image_url: String,
        var type: String,
        var video_url: String,
        var status: Int,
        var trace_info: String
    )

    /**
     * Row type of CommentList from getNewsInteracts. It carries comment, reply and item side by
     * side, all declared non-null.
     */
    @Keep
    data class CommentInfo(
        var comment: Comment,
        var create_time: Int,
        var interact_type: Int,
        var item_type: Int,
        var item: Item,
        var news_id: String,
        var reply: Reply,
        var target_type: Int,
        var title: String,
        var user: User,
        var trace_info: String? = ""
    )

    @Keep
    data class Comment(
        var at_users: List<AtUserInfo>,
        var type: Int,
        var content: String,
        var create_time: Int,
        var id: String,
        var in_like: Boolean,
        var target: Target,
        var status: Int,
        var trace_info: String? = ""
    )

    @Keep
    data class Item(
        var cover_url: String,
        var description: String,
        var id: String,
        var image_url: String,
        var type: String,
        var video_url: String,
        var status: Int
    )

    /**
     * Target repeats Comment's fields without status and trace_info, so a Comment can embed the
     * comment it refers to.
     */
    @Keep
    data class Target(
        var at_users: List<AtUserInfo>,
        var type: Int,
        var content: String,
        var create_time: Int,
        var id: String,
        var in_like: Boolean
    )

    @Keep
    data class InteractInfo(
        var create_time: Int,
        var interact_type: Int,
        var item: Item,
        var news_id: String,
        var title: String,
        var user: User
    )

    /**
     * InteractList, FollowList, FavoriteList and CommentList share the same four paging fields and
     * differ only in their list element type. has_next tells whether another page exists.
     */
    @Keep
    data class InteractList(
        var has_next: Boolean,
        var last_score: Int,
        var lists: List<InteractInfo>,
        var next_offset: Int
    )

    @Keep
    data class Collection(var collection_id: String, var end: Int, var start: Int)

    @Keep
    data class FollowInfo(
        var collection: Collection,
        var create_time: Int,
        var news_id: String,
        var target_type: Int,
        var title: String,
        var user: User
    )

    @Keep
    data class FollowList(
        var has_next: Boolean,
        var last_score: Int,
        var lists: List<FollowInfo>,
        var next_offset: Int
    )

    @Keep
    data class FavoriteInfo(
        var collection: Collection,
        var content: Content,
        var title: String,
        var create_time: Int,
        var news_id: String,
        var text: String,
        var user: User
    )

    @Keep
    data class FavoriteList(
        var has_next: Boolean,
        var last_score: Int,
        var lists: List<FavoriteInfo>,
        var next_offset: Int
    )

    @Keep
    data class CommentList(
        var has_next: Boolean,
        var last_score: Int,
        var lists: List<CommentInfo>,
        var next_offset: Int
    )


    /**
     * 用户昵称头像接口
     */
    @FormUrlEncoded
    @POST("/v1/user/info")
    suspend fun getUserInfo(@Field("remote_id") id: String): BaseModel<UserLiteModel.Result>

    @FormUrlEncoded
    @POST("/v1/user/infos")
    suspend fun getUserInfos(@Field("remote_ids") id: String?): BaseModel<UserInfoList>


    /**
     * Unlike getFans, which adds a FieldMap beside remote_id, this call sends only the user id,
     * with no paging parameters.
     */
    @FormUrlEncoded
    @POST("/v1/user/relation/follows")
    suspend fun getFollows(@Field("remote_id") id: String): BaseModel<BaseModel.ListData<UserLiteModel>>

    @FormUrlEncoded
    @POST("/v1/user/relation/fans")
    suspend fun getFans(@Field("remote_id") id: String, @FieldMap params: Map<String, String>): BaseModel<BaseModel.ListData<UserLiteModel>>


    @FormUrlEncoded
    @POST("/v1/group/create")
    suspend fun createGroup(@Field("remote_ids") ids: String): BaseModel<GroupInfo>

    @FormUrlEncoded
    @POST("/v1/group/infos")
    suspend fun getGroupInfos(@Field("group_ids") ids: String): BaseModel<GroupList>

    /**
     * Calls that return BaseModel<JsonElement?> keep the reply as raw JSON, since no model is
     * defined for it. A null group id drops the group_id field instead of failing locally.
     */
    @FormUrlEncoded
    @POST("/v1/group/dismiss")
    suspend fun dismissGroup(@Field("group_id") id: String?): BaseModel<JsonElement?>

    @FormUrlEncoded
    @POST("/v1/group/member/quit")
    suspend fun quitGroup(@Field("group_id") id: String?): BaseModel<JsonElement?>

    /**
     * getGroupInfo, enterGroup and fetchGroupInfo all send the identical request to /v1/group/info
     * and parse the same GroupInfo.
     */
    @FormUrlEncoded
    @POST("/v1/group/info")
    suspend fun getGroupInfo(@Field("group_id") id: String?): BaseModel<GroupInfo>

    /**
     * Returns only member ids as strings, a lighter reply than the member lists below.
     */
    @FormUrlEncoded
    @POST("/v1/group/member/userIds")
    suspend fun getGroupMemberIds(@Field("group_id") id: String?): BaseModel<BaseModel.ListData<String>>

    /**
     * getGroupMembers, fetchMemberList and getMemberList all post to /v1/group/member/lists but
     * read the reply as ListData, MemberList or MemberListData. Only getMemberList sends extra
     * params, so all three shapes must fit the same reply.
     */
    @FormUrlEncoded
    @POST("/v1/group/member/lists")
    suspend fun getGroupMembers(@Field("group_id") id: String?): BaseModel<BaseModel.ListData<GroupMember>>

    @FormUrlEncoded
    @POST("/v1/group/member/join")
    suspend fun joinGroup(@Field("group_id") id: String?): BaseModel<GroupInfo>

    /**
     * Invite and kick both take remote_ids next to group_id. The ids go out exactly as the caller
     * formats them.
     */
    @FormUrlEncoded
    @POST("/v1/group/member/invite")
    suspend fun inviteGroupMembers(@Field("group_id") id: String?, @Field("remote_ids") ids: String): BaseModel<JsonElement?>

    /**
     * removeMember uses this same kick endpoint. It names its value uid but sends it under the
     * plural remote_ids key.
     */
    @FormUrlEncoded
    @POST("/v1/group/member/kick")
    suspend fun kickGroupMembers(@Field("group_id") id: String?, @Field("remote_ids") ids: String): BaseModel<JsonElement?>

    /**
     * editGroup and editGroupDesc share /v1/group/edit, and each sends only its own field, title
     * or description. editGroupDesc parses the returned GroupInfo, while editGroup keeps raw JSON.
     */
    @FormUrlEncoded
    @POST("/v1/group/edit")
    suspend fun editGroup(@Field("group_id") id: String?, @Field("title") title: String): BaseModel<JsonElement?>

    /**
     * muted is nullable. A null value omits the field, so the server receives only group_id.
     */
    @FormUrlEncoded
    @POST("/v1/group/setting/mute")
    suspend fun setGroupMuted(@Field("group_id") id: String?, @Field("muted") muted: Int?): BaseModel<JsonElement?>

    /**
     * The group as a member opens it.
     */
    @FormUrlEncoded
    @POST("/v1/group/info")
    suspend fun enterGroup(@Field("group_id") id: String?): BaseModel<GroupInfo>

    @FormUrlEncoded
    @POST("/v1/group/info")
    suspend fun fetchGroupInfo(@Field("group_id") id: String?): BaseModel<GroupInfo>

    @FormUrlEncoded
    @POST("/v1/group/member/lists")
    suspend fun fetchMemberList(@Field("group_id") id: String?): BaseModel<MemberList>

    /**
     * Asks to join a group that joins after verification; answers is a JSON array of strings.
     */
    @FormUrlEncoded
    @POST("/v1/group/member/apply")
    suspend fun applyJoinGroup(@Field("group_id") id: String?, @Field("answers") answers: String): BaseModel<JsonElement?>

    /**
     * Joins a group by answering its join questions; answers is a JSON array of strings.
     */
    @FormUrlEncoded
    @POST("/v1/group/member/answer")
    suspend fun submitJoinAnswers(@Field("group_id") id: String?, @Field("answers") answers: String): BaseModel<GroupInfo>

    @FormUrlEncoded
    @POST("/v1/group/edit")
    suspend fun editGroupDesc(@Field("group_id") id: String?, @Field("description") description: String): BaseModel<GroupInfo>

    /**
     * Like editGroupDesc, this returns the group's updated GroupInfo, so a caller can refresh its
     * state from the reply.
     */
    @FormUrlEncoded
    @POST("/v1/group/announcement/update")
    suspend fun updateGroupAnnouncement(@Field("group_id") id: String?, @Field("announcement") announcement: String): BaseModel<GroupInfo>

    /**
     * The groups to look at and join (those of topic_id when it is given).
     */
    @FormUrlEncoded
    @POST("/v1/group/square")
    suspend fun getGroupSquare(@FieldMap params: Map<String, String>): BaseModel<BaseModel.ListData<Group>>

    /**
     * Each row is an Announcement. Its announcement_id is what deleteAnnouncement needs.
     */
    @FormUrlEncoded
    @POST("/v1/group/announcement/lists")
    suspend fun getAnnouncementList(@Field("group_id") id: String?): BaseModel<BaseModel.ListData<Announcement>>

    /**
     * announcement_id is sent as a String, while Announcement holds it as a Long, so callers
     * convert it before calling.
     */
    @FormUrlEncoded
    @POST("/v1/group/announcement/delete")
    suspend fun deleteAnnouncement(@Field("group_id") id: String?, @Field("announcement_id") announcementId: String): BaseModel<JsonElement?>

    /**
     * A page of a group's members (those whose name has keyword, when given); the owner and
     * admins come apart on the first page.
     */
    @FormUrlEncoded
    @POST("/v1/group/member/lists")
    suspend fun getMemberList(@Field("group_id") id: String?, @FieldMap params: Map<String, String>): BaseModel<MemberListData>

    @FormUrlEncoded
    @POST("/v1/group/member/kick")
    suspend fun removeMember(@Field("group_id") id: String?, @Field("remote_ids") uid: String): BaseModel<JsonElement?>

    /**
     * Makes a member an admin (admin 1) or a member again (admin 0).
     */
    @FormUrlEncoded
    @POST("/v1/group/member/admin")
    suspend fun setAdmin(@Field("group_id") id: String?, @Field("remote_id") uid: String, @Field("admin") admin: Int): BaseModel<JsonElement?>

    /**
     * Forbids a member to speak in the group (mute 1), or allows it again (mute 0).
     */
    @FormUrlEncoded
    @POST("/v1/group/member/mute")
    suspend fun setMute(@Field("group_id") id: String?, @Field("remote_id") uid: String, @Field("mute") mute: Int): BaseModel<JsonElement?>

    /**
     * admins and lists are both nullable, so readers must handle either being absent. total is the
     * only mutable property; the others are fixed at parse time.
     */
    @Keep
    data class MemberListData(
        val admins: List<GroupMember>?,
        val lists: List<GroupMember>?,
        val has_next: Boolean,
        val next_offset: Int,
        val last_score: Int,
        var total: Int
    )

    /**
     * One announcement of a group, newest first in the list.
     */
    @Keep
    data class Announcement(val announcement_id: Long, val announcement: String, val create_time: Long, val creator: User?)

    /**
     * The members of a group, and its owner and admins apart.
     */
    @Keep
    data class MemberList(val lists: List<GroupMember>, val admins: List<GroupMember>, val total: Int?)
}
