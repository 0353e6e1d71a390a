package com.luck.picture.lib.tools;

import android.content.Context;

import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;

/** Stand-in for PictureSelector's StringUtils. */
public final class StringUtils {
    private StringUtils() {
    }

    /** The message shown when no more media of a kind may be picked. */
    public static String getMsg(Context context, String mimeType, int max) {
        return context.getString(PictureMimeType.isHasVideo(mimeType) ? R.string.picture_message_video_max_num : R.string.picture_message_max_num, max);
    }
}
