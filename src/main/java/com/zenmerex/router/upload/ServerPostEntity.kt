package com.zenmerex.router.upload

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The inherited LiveData fields are not stored as columns.
 */
@Keep
@Entity(ignoredColumns = ["progressChange", "stateChange"])
class ServerPostEntity(
    var type: Int,
    var postParams: String?,
    var medias: MutableList<MediaPostEntity>
) :
    PostEntity() {
    /**
     * Leave postId at 0 on insert so Room assigns one.
     */
    @PrimaryKey(autoGenerate = true)
    var postId: Int = 0

    override fun toString(): String {
        return "(postId=${postId},state=${state},progress=${progress},type=${type}, postParams=${postParams}, medias=${medias})"
    }
}
