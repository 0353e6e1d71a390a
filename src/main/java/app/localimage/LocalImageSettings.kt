/*
 * Offers a static helper that reads the multi-image hint flag from the current user store, and
 * does nothing when there is no store.
 */
package app.localimage

import app.image2.UserStore

class LocalImageSettings {

    companion object {
        fun clearMultiImageHint(){
            UserStore.getCurrentStore()?.let {
                if (it.getBoolean("show_local_multi_image_key", true)){
                    it.putBoolean("show_local_multi_image_key", true)
                }
            }
        }
    }
}
