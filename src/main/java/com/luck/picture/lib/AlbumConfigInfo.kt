/*
 * Builds one shared PictureSelectionConfig on first access, with an Instagram sub-config attached.
 */
package com.luck.picture.lib

import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.instagram.InstagramSelectionConfig

object AlbumConfigInfo {
    var config: PictureSelectionConfig = PictureSelectionConfig().also { basicConfig ->
        InstagramSelectionConfig.createConfig().also { instagramConfig->
            instagramConfig.setCurrentTheme(0)
            instagramConfig.setCoverEnabled(true)
            // Attached only after theme and cover are set, so readers of config get it already
            // configured.
            basicConfig.instagramSelectionConfig = instagramConfig
        }
    }
}
