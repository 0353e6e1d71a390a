/*
 * Click handler for a guide image: on each click it reads the "action" string from the paired JSON
 * object and passes it to SchemeDispatcher.dispatch.
 */
package com.zenmerex.handsome.view.fragment

import android.view.View
import android.widget.ImageView
import com.google.gson.JsonElement
import com.zenmerex.router.scheme.SchemeDispatcher

class GuideItemClickListener(item: Pair<ImageView, JsonElement>) : View.OnClickListener {
    private val item :Pair<ImageView, JsonElement> = item
    override fun onClick(view: View?) {
        SchemeDispatcher.dispatch(
            item.second.asJsonObject["action"].asString
        )
    }
}
