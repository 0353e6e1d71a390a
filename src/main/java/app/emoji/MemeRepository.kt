/*
 * Resolves emoji tag strings to drawable resource ids. A fixed JSON table of tag names and
 * drawable names is parsed with the shared Gson instance, searched for the key, and the matching
 * drawable name is turned into an id through the application context's resources. A second loader
 * parses an emoji asset file with the same Gson. Nothing is cached, so every lookup parses the
 * table again.
 */
package app.emoji

import android.content.Context
import app.network.Http
import app.util.AppContextHolder as AppContext
import app.util.AssetUtils
import com.zenmerex.meme.model.bean.MeteorEmoJiInfo
import com.zenmerex.meme.model.bean.MeteorMemeInfo

class MemeRepository {

    companion object {

        @JvmStatic fun getDrawableId(key: String) = findMemeResId(key)

        /**
         * Scans entries in table order and returns the first whose name equals the key or contains
         * it as a substring, so a partial key also matches. An empty key or no match yields -1.
         */
        fun findMemeResId(key: String): Int {
            if (key.isEmpty()) {
                return -1
            }
            // A null Gson instance or parse result makes the loop a no-op, so the method returns
            // -1.
            val meteorMemeInfo = loadMemeInfo()
            meteorMemeInfo?.meme?.forEach {
                if (it.credentialName == key || it.credentialName.contains(key)) {
                    return getResourceId(it.resId)
                }
            }
            return -1
        }

        /**
         * Returns null when Http.instance.gson is null; otherwise each call builds a fresh object
         * from the string.
         */
        fun loadMemeInfo() : MeteorMemeInfo? {
            return Http.instance.gson?.fromJson(
                "{\"meme\":[{\"credentialName\":\"[捂嘴]\",\"resId\":\"expression_cover_your_mouth\"},{\"credentialName\":\"[爱了]\",\"resId\":\"expression_augustine_wong\"},{\"credentialName\":\"[柴犬]\",\"resId\":\"expression_dog_head\"},{\"credentialName\":\"[大哭]\",\"resId\":\"expression_cry\"},{\"credentialName\":\"[点赞]\",\"resId\":\"expression_like\"},{\"credentialName\":\"[问号]\",\"resId\":\"expression_question_mark\"},{\"credentialName\":\"[裂开]\",\"resId\":\"expression_breach\"},{\"credentialName\":\"[可怜]\",\"resId\":\"expression_pathetic\"},{\"credentialName\":\"[打脸]\",\"resId\":\"expression_hit_face\"},{\"credentialName\":\"[流鼻血]\",\"resId\":\"expression_nosebleed\"},{\"credentialName\":\"[笑哭]\",\"resId\":\"expression_tears_of_joy\"},{\"credentialName\":\"[亲亲]\",\"resId\":\"expression_kiss_kiss\"},{\"credentialName\":\"[叹气]\",\"resId\":\"expression_sigh\"},{\"credentialName\":\"[白眼]\",\"resId\":\"expression_supercilious\"},{\"credentialName\":\"[吃瓜]\",\"resId\":\"expression_eat_melon\"},{\"credentialName\":\"[并不简单]\",\"resId\":\"expression_marvelous\"},{\"credentialName\":\"[流泪]\",\"resId\":\"expression_tears\"},{\"credentialName\":\"[迷惑]\",\"resId\":\"expression_confuse\"},{\"credentialName\":\"[发怒]\",\"resId\":\"expression_get_angry\"},{\"credentialName\":\"[微笑]\",\"resId\":\"expression_smile\"},{\"credentialName\":\"[戴口罩]\",\"resId\":\"expression_wear_mask\"},{\"credentialName\":\"[酸了]\",\"resId\":\"expression_sour\"},{\"credentialName\":\"[哈士奇]\",\"resId\":\"expression_husky\"}]}",
                MeteorMemeInfo::class.java
            )
        }

        fun loadEmojiInfo(): MeteorEmoJiInfo? {
            val jsonStr = AssetUtils().readAssetAsString(AppContext.getContext(), "emo_ji.json")
            return Http.instance.gson?.fromJson(jsonStr, MeteorEmoJiInfo::class.java)
        }

        fun getResourceId(resName: String): Int {
            val context: Context = AppContext.getContext()
            val resources = context.resources
            // getIdentifier returns 0 when no drawable of that name exists, so a matched tag with
            // a missing drawable returns 0 rather than -1.
            return resources.getIdentifier(resName, "drawable", AppContext.getPackageName())
        }
    }
}
