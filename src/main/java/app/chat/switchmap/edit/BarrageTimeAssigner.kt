/*
 * Sets each barrage's start_time in place: entries sharing a create_time form one group, newest
 * group starts at 0 and each older group 500 later.
 */
package app.chat.switchmap.edit

import com.zenmerex.adventive.barrage.BarrageEntity

object BarrageTimeAssigner : (List<BarrageEntity>) -> List<BarrageEntity> {
    override fun invoke(entities: List<BarrageEntity>) = entities.apply {
        if (isNotEmpty()) {
            val tmp = groupBy {
                it.create_time
            }.toSortedMap(DescendingIntComparator)
            var k = 0f
            tmp.forEach { (_, bs) ->
                bs.forEach {
                    // Example: create_times 30, 10, 30 give groups 30 then 10, so start_times 0,
                    // 0, 500.
                    it.start_time = k * 1000f
                }
                k += .5f
            }
        }
    }

    private object DescendingIntComparator : Comparator<Int> {
        override fun compare(o1: Int, o2: Int): Int {
            return o2.compareTo(o1)
        }

    }
}
