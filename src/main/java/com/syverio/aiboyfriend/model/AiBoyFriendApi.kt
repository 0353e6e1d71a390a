/*
 * Declares the companion feature's server calls as Retrofit suspend functions, together with the
 * Gson models their replies are read into. Every call is a POST whose reply comes wrapped in
 * BaseModel; form-encoded calls send each @Field as a form pair, and upload sends one multipart
 * part. Model properties keep the JSON key spelling, so Gson maps them by name without
 * annotations, and @Keep keeps those names. The Parcelable models write themselves into a Parcel
 * as a single JSON string and read it back through Gson, so page arguments carry the same shape
 * the server sends.
 */
package com.syverio.aiboyfriend.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.Gson
import com.zenmerex.router.BaseModel
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import retrofit2.http.Field
import retrofit2.http.FieldMap
import okhttp3.MultipartBody
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The AI companion's endpoints, under /v1/ai/ as FocusApi's are. Field names of the models are the
 * JSON names.
 */
@Keep
interface AiBoyFriendApi {

    // ---- companions ----

    @POST("/v1/ai/lover/lists")
    suspend fun fetchAiBFList(): BaseModel<LoverList>

    @FormUrlEncoded
    @POST("/v1/ai/lover/info")
    suspend fun fetchLoverInfo(@Field("lover_id") loverId: String): BaseModel<LoverInfo>

    /**
     * Unlike fetchAiBFList, this list comes inside BaseModel.ListData. Messages, questions,
     * styles, stars, beauty types, photos and sounds come back in the same way.
     */
    @POST("/v1/ai/lover/candidates")
    suspend fun fetchCandidates(): BaseModel<BaseModel.ListData<CandidatesLover>>

    /** Creates a companion from what the generate screens picked; it starts in state 1 (no character yet). */
    @FormUrlEncoded
    @POST("/v1/ai/lover/create")
    suspend fun loverCreate(
        @Field("type") type: Int?,
        @Field("title") title: String,
        @Field("voice") voice: String,
        @Field("target_image_url") target_image_url: String,
        @Field("face_url") face_url: String
    ): BaseModel<LoverInfo>

    /** Takes a 2D companion of the given kind and makes it the current one. */
    @FormUrlEncoded
    @POST("/v1/ai/lover/create2d")
    suspend fun loverCreate2d(@Field("create_type") createType: Int): BaseModel<ChangeLoverInfo>

    /**
     * Replies with the newly current companion in the same wrapper that loverCreate2d uses.
     */
    @FormUrlEncoded
    @POST("/v1/ai/lover/change")
    suspend fun changeAIBF(@Field("lover_id") loverId: String): BaseModel<ChangeLoverInfo>

    /**
     * Typed BaseModel<Any>, so any data in the reply stays as Gson's generic maps and values;
     * callers only get the wrapper.
     */
    @FormUrlEncoded
    @POST("/v1/ai/lover/delete")
    suspend fun delete(@Field("lover_id") loverId: String): BaseModel<Any>

    /** Drops a companion whose character was not given yet, so that it can be made again. */
    @FormUrlEncoded
    @POST("/v1/ai/lover/rest")
    suspend fun rest(@Field("lover_id") loverId: String): BaseModel<Any>

    /**
     * Each map entry becomes its own form pair next to lover_id, so one call can change any set of
     * fields. For example, checkLoverValid sends only avatar_url and reads ec == 0 as success.
     */
    @FormUrlEncoded
    @POST("/v1/ai/lover/update")
    suspend fun loverUpdate(@Field("lover_id") loverId: String, @FieldMap fields: Map<String, String>): BaseModel<LoverInfo>

    /**
     * The questions fetched here are answered through changeLoverCharacter, which takes them as
     * question_id and answer pairs.
     */
    @FormUrlEncoded
    @POST("/v1/ai/lover/testing")
    suspend fun fetchAiTesting(@Field("lover_id") loverId: String): BaseModel<Testing>

    /** answers: a JSON array of {question_id, answer}. */
    @FormUrlEncoded
    @POST("/v1/ai/lover/character")
    suspend fun changeLoverCharacter(@Field("lover_id") loverId: String, @Field("answers") answers: String): BaseModel<LoverInfo>

    /** Sets the chat background of the current companion. */
    @FormUrlEncoded
    @POST("/v1/ai/lover/background")
    suspend fun modifyLoverBackGround(@Field("background_url") url: String, @Field("type") type: Int): BaseModel<LoverInfo>

    /**
     * No lover_id is sent, so the caller does not name the companion whose scripts come back.
     */
    @POST("/v1/ai/lover/playScripts")
    suspend fun loverPlayScripts(): BaseModel<IAiBoyFriend.PlayScriptInfo>

    /**
     * The reply holds at most one script, and it may be null.
     */
    @FormUrlEncoded
    @POST("/v1/ai/script/click")
    suspend fun fetchClickScript(@Field("scene") scene: String): BaseModel<ClickScript>

    @POST("/v1/ai/interaction/info")
    suspend fun fetchInteractionInfo(): BaseModel<IAiBoyFriend.InteractionData>

    // ---- chat ----

    /** The newest message first. */
    @FormUrlEncoded
    @POST("/v1/ai/msg/lists")
    suspend fun fetchMsgList(@Field("lover_id") loverId: String): BaseModel<BaseModel.ListData<AIBFMsg>>

    /**
     * msg_type decides how msg is read, as AIBFMsg describes. The reply carries only the new
     * news_id, a Long, while deleteMsg sends that id as text.
     */
    @FormUrlEncoded
    @POST("/v1/ai/msg/send")
    suspend fun sendToAiBFMsg(
        @Field("lover_id") loverId: String,
        @Field("msg_type") msgType: Int,
        @Field("msg") content: String
    ): BaseModel<SendResult>

    @FormUrlEncoded
    @POST("/v1/ai/msg/delete")
    suspend fun deleteMsg(@Field("news_id") msgId: String): BaseModel<Any>

    /**
     * The reply uses the same DownloadUrl as upload, so url may be null.
     */
    @FormUrlEncoded
    @POST("/v1/ai/download/exchange")
    suspend fun exchangeDownloadUrl(@Field("url") shortUrl: String): BaseModel<DownloadUrl>

    // ---- mood ----

    @POST("/v1/ai/feeling/info")
    suspend fun fetchFeelingInfo(): BaseModel<FeelingInfo>

    /**
     * stage_id goes up as text, while Award.stageId is read as an Int.
     */
    @FormUrlEncoded
    @POST("/v1/ai/feeling/award")
    suspend fun aiGetAward(@Field("stage_id") stageId: String): BaseModel<AwardResult>

    // ---- decisions ----

    @POST("/v1/ai/decision/lists")
    suspend fun decisionQuestions(): BaseModel<BaseModel.ListData<DecisionQuestion>>

    /** options: a JSON array of strings. */
    @FormUrlEncoded
    @POST("/v1/ai/decision/add")
    suspend fun decisionAddQuestion(@Field("question") title: String, @Field("answers") options: String): BaseModel<AddQuestion>

    /**
     * Sends the question and all its options again. As for decisionAddQuestion, options is a JSON
     * array of strings.
     */
    @FormUrlEncoded
    @POST("/v1/ai/decision/update")
    suspend fun updateQuestion(
        @Field("question_id") questionId: String,
        @Field("question") title: String,
        @Field("answers") options: String
    ): BaseModel<AddQuestion>

    @FormUrlEncoded
    @POST("/v1/ai/decision/delete")
    suspend fun decisionDelQuestion(@Field("question_id") questionId: String): BaseModel<Any>

    /**
     * The reply pairs the picked answer with an optional script for the figure.
     */
    @FormUrlEncoded
    @POST("/v1/ai/decision/make")
    suspend fun makeDecision(@Field("question_id") questionId: String): BaseModel<DecisionResult>

    // ---- generating ----

    @POST("/v1/ai/style/lists")
    suspend fun styleList(): BaseModel<BaseModel.ListData<Style>>

    @FormUrlEncoded
    @POST("/v1/ai/star/search")
    suspend fun searchStarList(@Field("keyword") keyword: String): BaseModel<BaseModel.ListData<Star>>

    /** Starts making candidate looks from a star or a style; checkJobInfo follows it. */
    @FormUrlEncoded
    @POST("/v1/ai/job/create")
    suspend fun createJob(@Field("type") type: Int, @Field("target_id") targetId: String): BaseModel<JobCreate>

    /**
     * Replies with the address of one finished picture at once. This is unlike createJob and
     * jobDress, which hand back a job_id to poll.
     */
    @FormUrlEncoded
    @POST("/v1/ai/job/fusion")
    suspend fun createJobByMultiPhoto(@Field("face_url") faceUrl: String, @Field("target_url") targetUrl: String): BaseModel<FusionResult>

    /**
     * Takes the job_id from createJob or jobDress. Job.state reports progress, and candidates may
     * be null.
     */
    @FormUrlEncoded
    @POST("/v1/ai/job/info")
    suspend fun checkJobInfo(@Field("job_id") jobId: String): BaseModel<V1AiJobInfoResult>

    // ---- dress ----

    @FormUrlEncoded
    @POST("/v1/ai/dress/lists")
    suspend fun dressLists(@Field("category") category: String, @Field("sub_category") subCategory: String): BaseModel<DressList>

    /**
     * Replies with a job_id and tips like createJob; that id is then followed through
     * checkJobInfo.
     */
    @FormUrlEncoded
    @POST("/v1/ai/dress/job")
    suspend fun jobDress(
        @Field("lover_id") loverId: String,
        @Field("dress_id") dressId: String,
        @Field("owner_face_url") ownerFaceUrl: String
    ): BaseModel<JobCreate>

    // ---- face change and photos ----

    @POST("/v1/ai/beauty/types")
    suspend fun beautyChangeTypes(): BaseModel<BaseModel.ListData<BeautyChangeTypes>>

    /**
     * Starts a face change of the picture at imageUrl. Its job is followed through beautyJobInfo,
     * not checkJobInfo.
     */
    @FormUrlEncoded
    @POST("/v1/ai/beauty/job")
    suspend fun beautyCreateJob(
        @Field("lover_id") loverId: String,
        @Field("image_url") imageUrl: String,
        @Field("value") value: String
    ): BaseModel<JobCreate>

    /**
     * Face-change jobs have their own reply shape: a single image with its size rather than a list
     * of candidates.
     */
    @FormUrlEncoded
    @POST("/v1/ai/beauty/jobInfo")
    suspend fun beautyJobInfo(@Field("job_id") jobId: String): BaseModel<ChangeFaceJobInfoResult>

    @FormUrlEncoded
    @POST("/v1/ai/photo/lists")
    suspend fun photoList(@Field("lover_id") loverId: String, @Field("count") count: Int): BaseModel<BaseModel.ListData<Photo>>

    /**
     * All six fields are always sent, so even a still picture sends a duration.
     */
    @FormUrlEncoded
    @POST("/v1/ai/photo/save")
    suspend fun photoSave(
        @Field("lover_id") loverId: String,
        @Field("type") type: Int,
        @Field("url") url: String,
        @Field("width") width: Int,
        @Field("height") height: Int,
        @Field("duration") duration: Int
    ): BaseModel<Any>

    /** Keeps a picture (the part "file") and answers where it is served. */
    @Multipart
    @POST("/v1/ai/upload")
    suspend fun upload(@Part file: MultipartBody.Part): BaseModel<DownloadUrl>

    // ---- sleep ----

    @POST("/v1/ai/sleep/index")
    suspend fun sleepIndex(): BaseModel<SleepIndex>

    /**
     * type picks the group of sounds; sleepIndex lists the groups with their type values in
     * AudioType.
     */
    @FormUrlEncoded
    @POST("/v1/ai/sleep/elements")
    suspend fun sleepAudioElements(@Field("type") type: Int): BaseModel<BaseModel.ListData<AudioElement>>

    // ---- models ----

    @Keep
    data class LoverList(val lists: List<IAiBoyFriend.Lover>?, val can_create_more: Boolean?)

    /**
     * LoverInfo and ChangeLoverInfo have the same single field but are separate types; which one
     * is read depends on the endpoint.
     */
    @Keep
    data class LoverInfo(val lover: IAiBoyFriend.Lover?)

    @Keep
    data class ChangeLoverInfo(val lover: IAiBoyFriend.Lover?)

    /** A companion shown on the create-or-select pages: one of yours, or a 2D one to take. */
    @Keep
    data class CandidatesLover(
        val lover_id: String,
        val nickname: String?,
        val avatar_url: String?,
        val image_url: String?,
        val sign: String?,
        val is_current: Int,
        val is_2d: Boolean,
        val create_type: Int?,
        val model_query: String?,
        val click_scripts: List<IAiBoyFriend.BFActionMsgInfo>?
    ) : Parcelable {
        // Writes the whole object as one JSON string. createFromParcel reads that string back
        // through Gson, so every field Gson can map comes through, nested lists such as
        // click_scripts included.
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
        override fun describeContents() = 0

        // Naming the companion object CREATOR gives the class the static CREATOR field that
        // Android looks up to rebuild the object.
        companion object CREATOR : Parcelable.Creator<CandidatesLover> {
            /**
             * Gson fills the fields without running the constructor, so a non-null property whose
             * key is absent comes back null and a missing Boolean comes back false.
             */
            override fun createFromParcel(parcel: Parcel): CandidatesLover = Gson().fromJson(parcel.readString(), CandidatesLover::class.java)
            override fun newArray(size: Int) = arrayOfNulls<CandidatesLover>(size)
        }
    }

    /**
     * options is a list of objects, each with one option text, not a list of plain strings.
     */
    @Keep
    data class TestQuestion(val question_id: String, val question: String, val options: List<TestOption>)

    @Keep
    data class TestOption(val option: String)

    @Keep
    data class Testing(val questions: List<TestQuestion>?)

    @Keep
    data class ClickScript(val script: IAiBoyFriend.BFActionMsgInfo?)

    /**
     * A chat message: msg is the text, or JSON for media (MultiMediaMsgInfo) and interactions;
     * symbol 1 is yours, 2 the companion's; created_at in seconds.
     */
    @Keep
    data class AIBFMsg(
        val msg: String,
        val msg_type: Int,
        val news_id: Long,
        val symbol: Int,
        val created_at: Long,
        val avatar: String?,
        var like_state: Int = 0
    )

    @Keep
    data class TxTMsg(val text: String)

    /**
     * This is the JSON shape of AIBFMsg.msg for media messages; width and height are the media's
     * size.
     */
    @Keep
    data class MultiMediaMsgInfo(val url: String, val thumb: String?, val width: Int, val height: Int)

    @Keep
    data class SendResult(val news_id: Long)

    /**
     * Shared by exchangeDownloadUrl and upload. When url is null, the upload helper in PhotoPick
     * hands back null.
     */
    @Keep
    data class DownloadUrl(val url: String?)

    @Keep
    data class Dot50005Msg(val has_award: Boolean, val key: String)

    /**
     * Parcelled through one Gson string like CandidatesLover; title and done are the only fields
     * that are not nullable.
     */
    @Keep
    data class MoodTask(val title: String, val desc: String?, val button: String?, val scheme: String?, val done: Boolean) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<MoodTask> {
            override fun createFromParcel(parcel: Parcel): MoodTask = Gson().fromJson(parcel.readString(), MoodTask::class.java)
            override fun newArray(size: Int) = arrayOfNulls<MoodTask>(size)
        }
    }

    /**
     * Unlike most models here, these property names are camelCase, so Gson fills them only from
     * keys spelled the same way.
     */
    @Keep
    data class Award(
        val stageId: Int,
        val stageTitle: String?,
        val stageIcon: String?,
        val needMood: Int,
        val canOpen: Boolean,
        val opened: Boolean,
        val title: String?,
        val icon: String?,
        val extraInfo: String?,
        val list: List<String>?
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Award> {
            override fun createFromParcel(parcel: Parcel): Award = Gson().fromJson(parcel.readString(), Award::class.java)
            override fun newArray(size: Int) = arrayOfNulls<Award>(size)
        }
    }

    /**
     * The nested awards and tasks travel inside the same JSON string as the mood, so they need no
     * Parcelable code of their own.
     */
    @Keep
    data class FeelingInfo(val mood: Int, val info_url: String?, val awards: List<Award>?, val tasks: List<MoodTask>?) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<FeelingInfo> {
            override fun createFromParcel(parcel: Parcel): FeelingInfo = Gson().fromJson(parcel.readString(), FeelingInfo::class.java)
            override fun newArray(size: Int) = arrayOfNulls<FeelingInfo>(size)
        }
    }

    @Keep
    data class AwardResult(val award: Award?)

    @Keep
    data class DecisionQuestion(val question_id: String, val question: String?, val answers: List<String>?) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<DecisionQuestion> {
            override fun createFromParcel(parcel: Parcel): DecisionQuestion = Gson().fromJson(parcel.readString(), DecisionQuestion::class.java)
            override fun newArray(size: Int) = arrayOfNulls<DecisionQuestion>(size)
        }
    }

    /**
     * text and image are both optional, and width and height give the size of the image.
     */
    @Keep
    data class DecisionAnswer(val text: String?, val image: String?, val width: Int, val height: Int) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<DecisionAnswer> {
            override fun createFromParcel(parcel: Parcel): DecisionAnswer = Gson().fromJson(parcel.readString(), DecisionAnswer::class.java)
            override fun newArray(size: Int) = arrayOfNulls<DecisionAnswer>(size)
        }
    }

    @Keep
    data class AddQuestion(val question: DecisionQuestion?)

    /**
     * play_script may be null when the server sends no script with the answer.
     */
    @Keep
    data class DecisionResult(val answer: DecisionAnswer, val play_script: IAiBoyFriend.BFActionMsgInfo?)

    @Keep
    data class Style(val style_id: String, val title: String, val img_url: String?)

    @Keep
    data class Star(val star_id: String, val name: String, val avatar_url: String?)

    /**
     * job_id may be null, and then there is no job to pass to checkJobInfo.
     */
    @Keep
    data class JobCreate(val job_id: String?, val tips: String?)

    @Keep
    data class FusionResult(val image_url: String)

    /** One look made for you: face_id and dress_id name it when you pick it. */
    @Keep
    data class Candidates(val face_id: String, val dress_id: String, val image_url: String)

    /** state: 1 queued, 2 making, 4 done, 8 failed. */
    @Keep
    data class Job(val job_id: String, val state: Int, val done: Boolean, val tips: String?, val candidates: List<Candidates>?)

    @Keep
    data class V1AiJobInfoResult(val job: Job?)

    @Keep
    data class DressAuthor(val uid: String?, val nickname: String?, val avatar_thumb: String?)

    @Keep
    data class Dress(
        val dress_id: String,
        val category: String,
        val title: String?,
        val cover_url: String?,
        val image_url: String?,
        val video_url: String?,
        val is_cp: Boolean,
        val author: DressAuthor?
    )

    /**
     * category and sub_category below are the values that dressLists takes as its two fields.
     */
    @Keep
    data class Categories(val category: String, val title: String)

    @Keep
    data class SubCategories(val sub_category: String, val title: String)

    @Keep
    data class DressList(val lists: List<Dress>?, val categories: List<Categories>?, val sub_categories: List<SubCategories>)

    /** One beauty effect; targetImage keeps the picture it made. */
    @Keep
    data class Value(val key: String, val value: Int, val title: String?, val icon_url: String?, var targetImage: String = "")

    @Keep
    data class BeautyChangeTypes(val title: String, val values: List<Value>)

    @Keep
    data class ChangeFaceImage(val url: String?, val width: Int, val height: Int)

    /**
     * image is filled with the resulting picture and its size, and may be null.
     */
    @Keep
    data class ChangeFaceJob(val state: Int, val tips: String?, val image: ChangeFaceImage?)

    @Keep
    data class ChangeFaceJobInfoResult(val job: ChangeFaceJob?)

    /** The picture a face change started from, passed to its result page. */
    @Keep
    data class ChangeFaceMedia(val url: String?, val width: Int, val height: Int) : Parcelable {
        // Goes into page arguments as one JSON string and is read back whole by createFromParcel.
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<ChangeFaceMedia> {
            override fun createFromParcel(parcel: Parcel): ChangeFaceMedia = Gson().fromJson(parcel.readString(), ChangeFaceMedia::class.java)
            override fun newArray(size: Int) = arrayOfNulls<ChangeFaceMedia>(size)
        }
    }

    @Keep
    data class Photo(val cover_url: String, val width: Int, val height: Int)

    /**
     * type is the value that sleepAudioElements sends to fetch this group's sounds.
     */
    @Keep
    data class AudioType(val type: Int, val title: String, val sub_title: String?)

    /**
     * audio_url is the only address that must be present; cover_url may be null.
     */
    @Keep
    data class AudioElement(val name: String, val duration: Int, val cover_url: String?, val audio_url: String)

    /**
     * Every field may be null; audio_type lists the groups that sleepAudioElements fetches by
     * type.
     */
    @Keep
    data class SleepIndex(
        val audio_type: List<AudioType>?,
        val tips: String?,
        val off_light_tips: String?,
        val enter_music_url: String?
    )
}
