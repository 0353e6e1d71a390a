/*
 * Exposes a count of indexed scores and combines them into one weighted score rounded to a whole
 * number.
 */
package app.upload

import kotlin.math.roundToInt

interface ScoreProvider {

    val count: Int

    fun getScore(i: Int): Float

    companion object ScoreCalculator {

        /*
        第0个到第n-2个的权重为：(1 - 0.1) / (n - 1)，其中 n 是 count。
        第n-1个的权重为 0.1。
        只有一个时直接取其分数；结果四舍五入取整。
        */
        fun calculateScore(provider: ScoreProvider): Float {
            val count = provider.count
            val lastIndex = count - 1
            // With count 1 this divides by zero and gives Infinity, but that value is unused
            // because that case takes the score directly. For count > 1 the weights add up to 1.
            val averageWeight = (1 - 0.1f) / lastIndex
            var weightedScoreSum = 0f
            // For count 3 the average weight is 0.45, so scores 80, 60 and 100 give 36 + 27 + 10 =
            // 73.
            for (i in 0 until count) {
                val currentScore = provider.getScore(i)
                if (count == 1) {
                    weightedScoreSum = currentScore
                } else {
                    val tempScore = if (i == lastIndex) {
                        currentScore * 0.1f
                    } else {
                        currentScore * averageWeight
                    }
                    weightedScoreSum += tempScore
                }
            }
            // A count of 0 skips the loop and returns 0.
            return weightedScoreSum.roundToInt().toFloat()
        }
    }
}
