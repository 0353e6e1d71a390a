/*
 * Wraps a topic with whether it is selected and a recommendation index.
 */
package com.zenmerex.router.collection

class SelTopicInfo(isSelected: Boolean, mTopic: TopicInfo, recommendIndex: Int? = -1) {
    var isSelected: Boolean = false
    var mTopic: TopicInfo
    /**
     * Nullable, and set to -1 when the constructor argument is omitted.
     */
    var recommendIndex: Int? = -1

    init {
        this.isSelected = isSelected
        this.mTopic = mTopic
        this.recommendIndex = recommendIndex
    }
}
