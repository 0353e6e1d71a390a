/*
 * Declares a Retrofit service whose suspend calls post form-encoded parameters to the
 * recommended-comments endpoint and decode the reply as a BaseModel list of HotComment entries,
 * each carrying author, like state and target-object fields.
 */
package com.zenmerex.handsome.model

import androidx.annotation.Keep
import com.zenmerex.router.BaseModel
import com.zenmerex.router.content.Author
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@Keep
interface HotCommentApi {

    /**
     * Each entry of params is sent as a form field; the default empty map posts no fields.
     */
    @FormUrlEncoded
    @POST("/v1/recommend/comments/lists")
    suspend fun fetchDataFromServer(
        @FieldMap params: Map<String, String> = mapOf()
    ): BaseModel<BaseModel.ListData<HotComment>>

    /** The next batch of recommended comments. */
    @FormUrlEncoded
    @POST("/v1/recommend/comments/lists")
    suspend fun fetchDataFromServer2(
        @FieldMap params: Map<String, String> = mapOf()
    ): BaseModel<BaseModel.ListData<HotComment>>

    @Keep
    data class HotComment(
        val author_info: Author,
        val id: String,
        var in_like: Boolean,
        var like_num: Int,
        val obj_cover_url: String,
        val obj_id: String,
        val obj_type: Int,
        val src: Int,
        val text: String
    )
}
