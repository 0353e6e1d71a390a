/*
 * Feeds each entity's progress to ScoreProvider's calculator as a score and reports overall
 * progress, turning a result of exactly 99.99 into 100.
 */
package app.upload.media

import app.upload.ScoreProvider
import com.zenmerex.router.upload.PostEntity

class ProgressList(var entities: List<PostEntity>) : ScoreProvider {

    override fun getScore(index: Int): Float {
        return entities[index].progress.toFloat()
    }

    override val count: Int
        get() = entities.size

    fun getOverallProgress(): Float {
        val score = ScoreProvider.ScoreCalculator.calculateScore(this)
        return if (score == 99.99f) 100f else score
    }
}
