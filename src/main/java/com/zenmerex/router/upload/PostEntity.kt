/*
 * Base class for upload records, with integer state and type codes. Its progress and state fields
 * post the entity to a matching LiveData only when the value really changes, so observers can
 * follow an upload.
 */
package com.zenmerex.router.upload

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData

/**
 * Codes held in state; a new PostEntity starts at 0, which equals STATE_WAIT.
 */
const val STATE_FAIL = -1
const val STATE_WAIT = 0
const val STATE_PROCESSING = 1
const val STATE_SUCCESS = 2
const val STATE_TERMINATION = 3

const val TYPE_COLLECT = 0
const val TYPE_DYNAMIC = 1
const val TYPE_RIGHTS_PROTECTION = 2

@Keep
open class PostEntity {
    var progress: Int = 0
        set(value) {
            // An equal value posts nothing, so setting progress to 40 twice posts once. postValue
            // may merge rapid updates, and observers on the main thread then get only the latest
            // one.
            if (field != value) {
                field = value
                progressChange.postValue(this)
            }
        }

    var state: Int = 0
        set(value) {
            // Same guard as progress: an unchanged state posts nothing to stateChange.
            if (field != value) {
                field = value
                stateChange.postValue(this)
            }
        }

    // Recreated when null, e.g. after reflective deserialization skipped the initializer
    var progressChange: MutableLiveData<PostEntity> = MutableLiveData(this)
        get() {
            if (field == null) {
                field = MutableLiveData(this)
            }
            return field
        }

    // Recreated when null, e.g. after reflective deserialization skipped the initializer
    var stateChange: MutableLiveData<PostEntity> = MutableLiveData(this)
        get() {
            if (field == null) {
                field = MutableLiveData(this)
            }
            return field
        }
}
