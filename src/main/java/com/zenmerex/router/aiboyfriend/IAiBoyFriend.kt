/*
 * Declares the contract for an AI companion feature. Most of its methods hand out MutableLiveData
 * holders that callers observe for counts, flags, message payloads, script data and profile
 * objects; the rest start screens, trigger loads or return path strings. The nested data classes
 * carry those payloads. Several of them implement Parcelable by writing each field to a Parcel and
 * reading the fields back, in the same order, through a secondary constructor exposed by a
 * companion named CREATOR. Lists of nested Parcelable types travel through writeTypedList and
 * createTypedArrayList with the element type's CREATOR, and booleans travel as a single byte.
 */
package com.zenmerex.router.aiboyfriend

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

interface IAiBoyFriend : IProtocol {

    /**
     * The parameter is a nullable Boolean defaulting to true, so a call with no argument passes
     * true while callers can still pass false or null. An overriding implementation cannot
     * redeclare the default, so this declaration decides it.
     */
    fun skipBFList(skip: Boolean? = true)

    fun showMoodValue()

    /**
     * The getters return MutableLiveData rather than LiveData, so any holder of the result can
     * both observe it and set or post a new value.
     */
    fun fetchAIBFUnReadCount(): MutableLiveData<Int>

    fun fetchNewBFMsg(): MutableLiveData<Int>

    fun fetchCancelBFSaidMsg(): MutableLiveData<Boolean>

    fun fetchCancelBFSaidVoiceMsg(): MutableLiveData<Boolean>

    /**
     * The three numbered fetchPostMsg methods share one type, a Pair of Int and String, so
     * observers tell them apart only by which holder they subscribed to.
     */
    fun fetchPostMsg50003(): MutableLiveData<Pair<Int, String>>

    fun fetchPostMsg50004(): MutableLiveData<Pair<Int, String>>

    fun fetchPostMsg50005(): MutableLiveData<Pair<Int, String>>

    fun fetchPlayScriptInfo(): MutableLiveData<PlayScriptInfo>

    fun fetchActionScriptLiveData(): MutableLiveData<BFActionMsgInfo>

    fun fetchHideGiftLiveData(): MutableLiveData<Boolean>

    /**
     * Creation and deletion both report through a Lover holder, so an observer of one does not see
     * events from the other.
     */
    fun createBFLiveData(): MutableLiveData<Lover>

    fun modifyBoyFriendAvatar(path:String)


    fun modifyBoyFriendBackground(path: String)


    fun deleteBFLiveData(): MutableLiveData<Lover>

    fun cocos2dH5JsBridgeData(): MutableLiveData<Pair<Int, String>>

    fun fetch50005DotList(): MutableLiveData<List<String>>

    fun fetchMakeDecision(): MutableLiveData<Boolean>

    fun fetchNoClickViewShow(): MutableLiveData<Boolean>

    fun startAiBoyFriend()

    /**
     * The focus and sleep starters accept a null params string, while the dress and face-change
     * starters below require a non-null one.
     */
    fun startFocusAc(params: String?)

    fun startAccompanySleepAc(params: String?)

    fun startBoyFriendDress(params: String)

    fun startBoyFriendFaceChange(params: String)

    //开始执行cocos h5 加载
    fun startCocos2dH5(filePath: String?)

    fun fetchCocos2dH5State(): MutableLiveData<Int>

    /**
     * 获取cocos2d 初始化状态
    * */
    fun fetchCocos2dInitSuccess(): MutableLiveData<Boolean>

    /**
     * 获取互动数据
     */
    fun fetchInteractionLiveData(): MutableLiveData<InteractionData>

    fun fetchInteractionInfo()

    fun restartDelayInteractTask(): MutableLiveData<Boolean>

    /**
     * Unlike the LiveData getters, this method and fetchCocosCachePath return a String directly
     * for the given h5Path, so callers get the value synchronously.
     */
    fun fetchCocos2dH5Path(h5Path: String): String

    fun fetchCocosCachePath(h5Path: String): String


    fun fetchIntimacyInfo(): MutableLiveData<IntimacyInfo>

    /**
     * Keep stops code shrinking from removing or renaming the class and its members, so the
     * snake_case property names survive in the built app exactly as written.
     */
    @Keep
    data class Interaction (
        var icon_url: String,
        var cover_url: String,
        var id: Int,
        var title: String,
        var type: Int
    ): Parcelable {
        // Reads fields in the order writeToParcel writes them: string, string, int, string, int.
        // Changing either side without the other shifts every later field.
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt()
        )

        // Zero declares that the parcel holds no file descriptors; the same holds for every
        // describeContents here.
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(icon_url)
            parcel.writeString(cover_url)
            parcel.writeInt(id)
            parcel.writeString(title)
            parcel.writeInt(type)
        }

        // The companion is named CREATOR so Kotlin emits a static CREATOR field on the class,
        // which is where the Android framework looks for the factory when unparcelling.
        companion object CREATOR : Parcelable.Creator<Interaction> {
            override fun createFromParcel(parcel: Parcel): Interaction {
                return Interaction(parcel)
            }

            /**
             * Returns a fixed-size array of nulls; for example, size 3 yields three empty slots
             * for the framework to fill.
             */
            override fun newArray(size: Int): Array<Interaction?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * A plain holder, not Parcelable, that groups Interaction items under a title; InteractionData
     * wraps a list of these.
     */
    @Keep
    data class Category(
        var items: List<Interaction>,
        var title: String
    )

    @Keep
    data class InteractionData(
       var categories: List<Category>
    )

    /**
     * start and length are separate ints with no check between them, so nothing here keeps the
     * range inside any particular text.
     */
    @Keep
    data class Link(
        var length: Int,
        var start: Int,
        var url: String
    )

    /**
     * action and icon are val while key is var, so only key can be reassigned after construction;
     * data-class equality still compares all three.
     */
    @Keep
    data class AiTab  (
        val action: String,
        val icon: String,
        var key: String
    ): Parcelable {
        /**
         * The fields are read as three strings in declaration order, matching writeToParcel below.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(action)
            parcel.writeString(icon)
            parcel.writeString(key)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AiTab> {
            override fun createFromParcel(parcel: Parcel): AiTab {
                return AiTab(parcel)
            }

            override fun newArray(size: Int): Array<AiTab?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Has the same layout as AiTab plus a trailing title, and all four fields are var.
     */
    @Keep
    data class Skill (
        var action: String,
        var icon: String,
        var key: String,
        var title: String
    ): Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(action)
            parcel.writeString(icon)
            parcel.writeString(key)
            parcel.writeString(title)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Skill> {
            override fun createFromParcel(parcel: Parcel): Skill {
                return Skill(parcel)
            }

            override fun newArray(size: Int): Array<Skill?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Lover has thirty-nine constructor properties. face_url, background_url, video_cover_url and
     * the four size ints have defaults, but parameters without defaults follow each of them, so a
     * caller that relies on those defaults must use named arguments.
     */
    @Keep
    data class Lover(
        val age: Int,
        val avatar_url: String?,
        val call_lover_name: String,
        val call_you_name: String,
        val character: String,
        val companion_days: Int,
        val constellation: String,
        val create_type: Int,
        var face_url: String? = "",
        val height: Int,
        val hobby: String,
        val image_url: String,
        val is_current: Boolean,
        val job: String,
        val lover_id: String,
        val nickname: String,
        val owner_id: String,
        val sign: String,
        val video_url: String,
        val voice_url: String,
        val weight: Int,
        val state: Int,
        val lover_info_goto: String,
        val lover_remind_goto: String,
        val lover_voice_goto: String,
        val background_url: String? =null,
        var video_cover_url: String? = null,
        var video_width: Int = 0,
        var video_height: Int = 0,
        var image_width: Int = 0,
        var image_height: Int = 0,
        var show_download: Boolean,
        var ai_tabs:List<AiTab>,
        var is_2d:Boolean,
        var model_url:String?,
        var model_query:String,
        var intimacy_stage: String?,
        var intimacy_goto: String?,
        var skills:List<Skill>
    ):Parcelable{
        /**
         * Reads every field by position in writeToParcel's order. For example, is_current is the
         * thirteenth value and comes back true for any nonzero byte. The two typed lists are
         * rebuilt with AiTab.CREATOR and Skill.CREATOR. A new property must be added at the same
         * position on both sides.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.createTypedArrayList(AiTab.CREATOR),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(Skill.CREATOR)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(age)
            parcel.writeString(avatar_url)
            parcel.writeString(call_lover_name)
            parcel.writeString(call_you_name)
            parcel.writeString(character)
            parcel.writeInt(companion_days)
            parcel.writeString(constellation)
            parcel.writeInt(create_type)
            // A null face_url is written as an empty string, so after a round trip it reads back
            // as "" rather than null; the other nullable strings are written as they are.
            parcel.writeString(face_url ?: "")
            parcel.writeInt(height)
            parcel.writeString(hobby)
            parcel.writeString(image_url)
            // Booleans are written as a 1 or 0 byte, matching the != 0 checks in the reading
            // constructor.
            parcel.writeByte(if (is_current) 1 else 0)
            parcel.writeString(job)
            parcel.writeString(lover_id)
            parcel.writeString(nickname)
            parcel.writeString(owner_id)
            parcel.writeString(sign)
            parcel.writeString(video_url)
            parcel.writeString(voice_url)
            parcel.writeInt(weight)
            parcel.writeInt(state)
            parcel.writeString(lover_info_goto)
            parcel.writeString(lover_remind_goto)
            parcel.writeString(lover_voice_goto)
            parcel.writeString(background_url)
            parcel.writeString(video_cover_url)
            parcel.writeInt(video_width)
            parcel.writeInt(video_height)
            parcel.writeInt(image_width)
            parcel.writeInt(image_height)
            parcel.writeByte(if (show_download) 1 else 0)
            // writeTypedList stores the count followed by each AiTab's own fields, which
            // createTypedArrayList(AiTab.CREATOR) consumes at the same position.
            parcel.writeTypedList(ai_tabs)
            parcel.writeByte(if (is_2d) 1 else 0)
            parcel.writeString(model_url)
            parcel.writeString(model_query)
            parcel.writeString(intimacy_stage)
            parcel.writeString(intimacy_goto)
            parcel.writeTypedList(skills)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Lover> {
            override fun createFromParcel(parcel: Parcel): Lover {
                return Lover(parcel)
            }

            override fun newArray(size: Int): Array<Lover?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * A plain holder pairing a lover_id with an Int mood and a new_award flag.
     */
    @Keep
    data class AIBFMsg50004Info(
        var lover_id:String,
        var mood:Int,
        var new_award:Boolean
    )


    /**
     * Wraps a BFActionMsgInfo with a lover_id. This class is not Parcelable itself, although its
     * script field is.
     */
    @Keep
    data class AIBFMsg50003Info(
        var lover_id: String,
        var script:BFActionMsgInfo
    )

    /**
     * show_award is the only property with a default, false. Because parameters without defaults
     * follow it, omitting it needs named arguments. red_dot_keys is a nullable list, so null and
     * empty stay distinct.
     */
    @Keep
    data class PlayScriptInfo(
        var mood: Int,
        var show_award: Boolean =false,
        var play_script:BFActionMsgInfo,
        var intimacy_stage: String?,
        var intimacy_goto: String?,
        var red_dot_keys: List<String>?
    )

    /**
     * Carries the same two nullable intimacy fields that Lover and PlayScriptInfo also hold.
     */
    @Keep
    data class IntimacyInfo(
        var intimacy_stage:String?,
        var intimacy_goto:String?
    )

    /**
     * intervalMs is a Long and travels with writeLong and readLong; writing it as an int would
     * misalign the text and type fields that follow it.
     */
    @Keep
    data class BFActionMsgInfo(
        var action_id: Int,
        var audio: String,
        var buttons: List<BFActionButton>,
        var intervalMs: Long,
        var text: String,
        var type: Int
    ):Parcelable{
        /**
         * The buttons list is rebuilt with BFActionButton.CREATOR at the third position, which is
         * where writeToParcel places writeTypedList.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.createTypedArrayList(BFActionButton.CREATOR),
            parcel.readLong(),
            parcel.readString(),
            parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(action_id)
            parcel.writeString(audio)
            parcel.writeTypedList(buttons)
            parcel.writeLong(intervalMs)
            parcel.writeString(text)
            parcel.writeInt(type)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BFActionMsgInfo> {
            override fun createFromParcel(parcel: Parcel): BFActionMsgInfo {
                return BFActionMsgInfo(parcel)
            }

            override fun newArray(size: Int): Array<BFActionMsgInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Three strings in the order params, title, type, and both parcel directions keep that order.
     */
    @Keep
    data class BFActionButton(
        var params: String,
        var title: String,
        var type: String
    ):Parcelable{
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(params)
            parcel.writeString(title)
            parcel.writeString(type)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BFActionButton> {
            override fun createFromParcel(parcel: Parcel): BFActionButton {
                return BFActionButton(parcel)
            }

            override fun newArray(size: Int): Array<BFActionButton?> {
                return arrayOfNulls(size)
            }
        }
    }


    @Keep
    data class CallH5ResInfo(
        var code: Int,
        var msg: String
    )

    @Keep
    data class LoverMsgState(
        var loverId: String,
        var isShow: Boolean
    )

    /**
     * params is typed Any, so it accepts any value and this class cannot be parcelled as is.
     * UnityNDataValueInfo has the same shape with params narrowed to DefaultParams and its single
     * Int value.
     */
    @Keep
    data class UnityNDataInfo(
        var action: String,
        var params: Any
    )

    @Keep
    data class ActionParams(
        var action_id: Int
    )

    @Keep
    data class UnityNDataValueInfo(
        var action: String,
        var params: DefaultParams
    )

    @Keep
    data class DefaultParams(
        var value: Int
    )

    /**
     * The properties run end before start, and both parcel directions follow that order, so the
     * two ints keep their places. Reordering the constructor alone would swap them on the next
     * read.
     */
    @Keep
    data class MoodStateLink(
        var action: String,
        var color: String,
        var end: Int,
        var start: Int
    ):Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(action)
            parcel.writeString(color)
            parcel.writeInt(end)
            parcel.writeInt(start)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<MoodStateLink> {
            override fun createFromParcel(parcel: Parcel): MoodStateLink {
                return MoodStateLink(parcel)
            }

            override fun newArray(size: Int): Array<MoodStateLink?> {
                return arrayOfNulls(size)
            }
        }

    }
}
