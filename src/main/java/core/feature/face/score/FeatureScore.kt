package core.feature.face.score

import com.zaoface.facequality.ZaoFaceSingleFaceQualityInfo

/**
 * How usable one detected face is for generating a picture from it (ZaoFaceClient.scoreFaces):
 * one item per feature, and the ones that make the face unusable.
 */
class FeatureScore private constructor(private val items: List<Item>) {
    class Item(val name: String, val value: Float, val bad: Boolean)

    fun badItems() = items.filter { it.bad }

    companion object {
        /** [tooSmall] and [tooLarge] are the face size as the caller judged it; no [quality] means the quality model gave no result for the face. */
        @JvmStatic
        fun create(
            quality: ZaoFaceSingleFaceQualityInfo?,
            eulerAngles: FloatArray?,
            express: FloatArray?,
            attributes: FloatArray?,
            tooSmall: Boolean,
            tooLarge: Boolean
        ) = FeatureScore(
            listOf(
                Item("quality", if (quality == null) 0f else 1f, quality == null),
                Item("too_small", if (tooSmall) 1f else 0f, tooSmall),
                Item("too_large", if (tooLarge) 1f else 0f, tooLarge)
            )
        )
    }
}
