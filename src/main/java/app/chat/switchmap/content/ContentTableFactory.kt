/*
 * Builds the list item for one Lists entry by choosing a presenter from its content_type: entries
 * with type 2 get a video presenter tagged "video_table", and all others get a picture presenter
 * tagged "image_table".
 */
package app.chat.switchmap.content

import app.chat.switchmap.FullContentController
import app.chat.switchmap.edit.ContentFullPresenter
import app.chat.switchmap.edit.FeedVideoPresenter
import app.chat.switchmap.edit.PicturePresenter
import app.recycler.BaseItem
import com.zenmerex.handsome.view.fragment.ContentFullFragment
import com.zenmerex.router.content.Lists

class ContentTableFactory(
    var data: Lists,
    var fragment: ContentFullFragment
) {
    fun createPresenter(): BaseItem<*> {
        // Only the value 2 selects the video path, which also passes true to both constructors;
        // every other value, unknown ones included, falls back to pictures.
        return if (data.content_type == 2) {
            FullContentController(data, ContentFullPresenter(fragment, "video_table", FeedVideoPresenter(), true), true)
        } else {
            FullContentController(data, ContentFullPresenter(fragment, "image_table", PicturePresenter()))
        }
    }
}
