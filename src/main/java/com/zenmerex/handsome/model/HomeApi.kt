/*
 * Declares a Retrofit service whose suspend methods each POST a form-encoded body and return a
 * BaseModel wrapper, together with the Gson response models nested in it. The endpoints cover
 * barrage comments, interest tags, related and similar content, app popups and splash, link
 * decoding, home feeds, collection co-admins and channel subscriptions. FeedData and Container
 * also implement Parcelable by hand, so each one's writeToParcel and parcel constructor must keep
 * the same field order. Several models carry next_offset, last_score and has_next paging values
 * next to their lists.
 */
package com.zenmerex.handsome.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.databinding.ObservableBoolean
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenmerex.adventive.barrage.BarrageEntity
import com.zenmerex.router.BaseModel
import com.zenmerex.router.collection.CooperateListInfo
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.content.Lists
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@Keep
interface HomeApi {
    @POST("/v1/content/barrage/lists")
    @FormUrlEncoded
    suspend fun barrageLists(@Field("content_id") id: String): BaseModel<Barrage>

    @POST("/v1/content/barrage/publish")
    @FormUrlEncoded
    suspend fun barrageSend(@Field("content_id") id: String,
                            @Field("content") content: String,
                            @Field("start_time") startTime: String,
                            @Field("trace_info") traceInfo: String?
    ): BaseModel<BarrageEntity>

    @POST("/v1/interest/initialize")
    @FormUrlEncoded
    suspend fun interestInitialize(@Field("user_tag_ids") tagIds: String): BaseModel<JsonElement>

    @POST("/v1/interest/tags")
    @FormUrlEncoded
    suspend fun interestTags(@FieldMap param: Map<String, String> = mutableMapOf()): BaseModel<ColdStartResult>

    @POST("/v1/interest/starTags")
    @FormUrlEncoded
    suspend fun interestStarTags(@Field("appearance_ids") appearanceIds: String,
                                 @Field("region_ids") regionIds: String,
    ): BaseModel<StarTag>

    @POST("/v1/content/related_collection")
    @FormUrlEncoded
    suspend fun getRelatedCollection(
        @FieldMap params: Map<String, String>): BaseModel<BaseModel.ListData<Favorite>>

    @POST("/v1/content/similar")
    @FormUrlEncoded
    suspend fun getSimilarContent(
        @FieldMap params: Map<String, String>): BaseModel<RelatedContent>

    @POST("/v1/collection/content/similar")
    @FormUrlEncoded
    suspend fun getSimilarCollection(
        @FieldMap params: Map<String, String>): BaseModel<BaseModel.ListData<Favorite>>

    @POST("/v1/app/popups")
    @FormUrlEncoded
    suspend fun fetchAppPopups(@FieldMap params: Map<String, String> = mutableMapOf()): BaseModel<BaseModel.ListData<JsonElement>>

    @POST("/v1/app/splash")
    @FormUrlEncoded
    suspend fun fetchAppSplash(@FieldMap params: Map<String, String> = mutableMapOf()): BaseModel<BaseModel.ListData<JsonElement>>

    /**
     * The decoded payload is handed back as a raw JsonObject, so the caller reads its fields by
     * name.
     */
    @POST("/v1/app/decode")
    @FormUrlEncoded
    suspend fun appdDecode(@Field("encoded") encoded: String): BaseModel<JsonObject>


    @POST("/v1/app/decodeUrl")
    @FormUrlEncoded
    suspend fun fetchDecodeUrl(@Field("url") url: String): BaseModel<DecodeInfo>

    @POST("/v1/home/follows")
    @FormUrlEncoded
    suspend fun homeFeeds(@FieldMap params: Map<String, String> = mutableMapOf()): BaseModel<FeedData>

    @POST("/v1/collection/admin/lists")
    @FormUrlEncoded
    suspend fun fetchCooperateList(@Field("collection_id") collectionId: String): BaseModel<CooperateListInfo>

    @POST("/v1/collection/admin/exit")
    @FormUrlEncoded
    suspend fun exitCooperateCollection(@Field("collection_id") id: String): BaseModel<Any>

    /**
     * The removeId argument goes out under the form key remote_id.
     */
    @POST("/v1/collection/admin/remove")
    @FormUrlEncoded
    suspend fun removeCollectionAdmin(@Field("collection_id") collectionId: String,
                                      @Field("remote_id") removeId: String): BaseModel<Any>

    @POST("/v1/collection/admin/invite")
    @FormUrlEncoded
    suspend fun inviteCooperateFavorite(@FieldMap params: Map<String, String>): BaseModel<Any>

    @POST("/v1/home/follow_contents")
    @FormUrlEncoded
    suspend fun followContents(@FieldMap params: Map<String, String>): BaseModel<Picicture>


    @POST("/v1/home/recommend")
    @FormUrlEncoded
    suspend fun homeRecommend(@FieldMap params: Map<String, String>): BaseModel<RecommendResult>

    @POST("/v1/home/images")
    @FormUrlEncoded
    suspend fun homeImages(@FieldMap params: Map<String, String>): BaseModel<Picicture>

    @POST("/v1/home/videos")
    @FormUrlEncoded
    suspend fun homeVideos(@FieldMap params: Map<String, String> =  mutableMapOf() ): BaseModel<Picicture>

    @POST("/v1/user/subscription/sub")
    @FormUrlEncoded
    suspend fun addSubscription(@Field("category") category: String): BaseModel<JsonElement>

    @POST("/v1/user/subscription/unsub")
    @FormUrlEncoded
    suspend fun cancelSubscription(@Field("category") category: String): BaseModel<JsonElement>

    /**
     * Retrofit turns the Int index into its decimal string for the form body.
     */
    @POST("/v1/user/subscription/sort")
    @FormUrlEncoded
    suspend fun sortSubscription(@Field("category") category: String, @Field("index") index: Int): BaseModel<JsonElement>

    /**
     * This method and the two after it POST to the same path with the same argument shape and
     * differ only in name. Each returns a raw JsonElement, so the caller picks out the keys it
     * needs.
     */
    @POST("/v1/user/subscription/lists")
    @FormUrlEncoded
    suspend fun fetchSubscription(@FieldMap map: Map<String,String> = mutableMapOf()):BaseModel<JsonElement>

    /** The subscribed channels ("subs") with the recommended ones ("recommends"). */
    @POST("/v1/user/subscription/lists")
    @FormUrlEncoded
    suspend fun fetchSubscriptionWithDefaults(@FieldMap map: Map<String, String> = mutableMapOf()): BaseModel<JsonElement>

    /** The subscribed channels ("subs") with the recommended ones in groups ("recommends_v2"). */
    @POST("/v1/user/subscription/lists")
    @FormUrlEncoded
    suspend fun getRecommendSubscriptions(@FieldMap map: Map<String, String> = mutableMapOf()): BaseModel<JsonElement>

    @POST("/v1/user/subscription/search")
    @FormUrlEncoded
    suspend fun searchSubscription(@Field("kw") kw:String): BaseModel<BaseModel.ListData<Subscription>>

    /**
     * Parcels as the title string followed by the typed Container list, and reads them back in
     * that order.
     */
    @Keep
    data class FeedData(var title: String,
                        val lists: List<Container>): Parcelable {
        // A null title read from the parcel becomes "". Passing Container works because its
        // companion object, named CREATOR, is the Parcelable.Creator.
        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.createTypedArrayList(Container)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeTypedList(lists)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Naming the companion CREATOR produces the static CREATOR field that Android looks up
        // when it rebuilds a FeedData.
        companion object CREATOR : Parcelable.Creator<FeedData> {
            override fun createFromParcel(parcel: Parcel): FeedData {
                return FeedData(parcel)
            }

            override fun newArray(size: Int): Array<FeedData?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Page of Lists items with the paging values next_offset, last_score and has_next.
     */
    @Keep
    data class Picicture(
        val lists: List<Lists>,
        val next_offset: Long,
        val last_score: Long,
        val has_next: Boolean
    )

    /**
     * Holds one feed section. container is kept as untyped JSON, and contents_total is 0 when no
     * value is given.
     */
    @Keep
    data class Container(
            var container: JsonObject,
            var contents: List<Lists>,
            val type: Int,
            val is_recommend: Boolean,
            var is_followed_any: Boolean,
            var contents_total: Int = 0
    ): Parcelable {

        /**
         * min_score and max_score are declared in the body, so equals, hashCode and copy ignore
         * them. writeToParcel does not write them either, so a parcelled Container comes back with
         * both set to "".
         */
        var min_score: String = ""
        var max_score: String = ""
        /**
         * Reads in the order writeToParcel writes: the container JSON as a string, the contents
         * list, type, two flag bytes and contents_total. Any nonzero byte reads as true; for
         * example, 1 gives true and 0 gives false.
         */
        constructor(parcel: Parcel) : this(
                JsonParser().parse(parcel.readString()).asJsonObject,
                parcel.createTypedArrayList(Lists.CREATOR),
                parcel.readInt(),
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte(),
                parcel.readInt()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The JsonObject is not Parcelable, so it is written as its JSON text and parsed again
            // in the parcel constructor.
            parcel.writeString(container.toString())
            parcel.writeTypedList(contents)
            parcel.writeInt(type)
            parcel.writeByte(if (is_recommend) 1 else 0)
            parcel.writeByte(if (is_followed_any) 1 else 0)
            parcel.writeInt(contents_total)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Container> {
            override fun createFromParcel(parcel: Parcel): Container {
                return Container(parcel)
            }

            override fun newArray(size: Int): Array<Container?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * has_next, last_score and next_offset are body properties set from the response, so they are
     * left out of equals, hashCode and copy. Each defaults to false or 0.
     */
    @Keep
    data class RecommendResult(var categories: List<JsonObject>, var lists: List<Lists>) {
        var has_next: Boolean = false
        var last_score: Long = 0
        var next_offset: Long = 0
    }

    @Keep
    data class Barrage(
        var lists: List<BarrageEntity>
    )

    /**
     * Same paging values as Picicture, but last_score and next_offset are Int here.
     */
    @Keep
    data class RelatedContent(
        var has_next: Boolean,
        var last_score: Int,
        val lists: List<Lists>,
        var next_offset: Int
    )

    @Keep
    data class ColdStartResult(
        val tags: List<Tag>
    )

    @Keep
    data class StarTag(
            var star_tags: List<TagX>
    )

    /**
     * One titled group of selectable tags. The list is mutable so callers can change it in place.
     */
    @Keep
    data class Tag(
        val tags: MutableList<TagX>,
        val title: String,
        val type: String
    )

    /**
     * isSelect starts as false and records whether the user picked this tag.
     */
    @Keep
    data class TagX(
        val icon: String,
        val label: String,
        val user_tag_id: String,
        var isSelect: Boolean = false
    )

    @Keep
    data class DecodeInfo(var url: String)

   /**
    * A channel identified by key. can_sub, label, isSelected, type and canDelete sit in the body,
    * so equality and copy depend only on key, text and recommend.
    */
   @Keep
   data class Subscription(
            var key: String,
            var text: String,
            var recommend: Boolean = true) {
        var can_sub: Boolean = false
        var label: SubscriptionLabel? = null
        /**
         * ObservableBoolean lets data-binding layouts update when the selection changes.
         */
        var isSelected = ObservableBoolean(false)
        /**
         * Defaults to TYPE_MY_SUBSCRIPTION. TYPE_RECOMMEND_SUBSCRIPTION is the other value in the
         * companion below.
         */
        var type = TYPE_MY_SUBSCRIPTION
        var canDelete = true
       override fun toString(): String {
           // The string shows the body state but leaves out recommend and label.
           return "Subscription(key='$key', text='$text', can_sub=$can_sub, isSelected=$isSelected, type='$type', canDelete=$canDelete)"
       }

       companion object {
           const val TYPE_RECOMMEND_SUBSCRIPTION = "type_recommend_subscription"
           const val TYPE_MY_SUBSCRIPTION = "type_my_subscription"
       }
   }

   /**
    * Text with its background and text colors, each held as a string.
    */
   @Keep
   data class SubscriptionLabel(
            var text: String,
            var bgColor: String,
            var color: String)
}
