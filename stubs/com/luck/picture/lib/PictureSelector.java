package com.luck.picture.lib;

import android.content.Intent;

import com.zenmerex.router.album.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the PictureSelector fork's PictureSelector: the media a gallery returns in its result. */
public final class PictureSelector {
    static final String EXTRA_RESULT = "extra_result_media";

    private PictureSelector() {
    }

    public static Intent putIntentResult(List<LocalMedia> media) {
        return new Intent().putParcelableArrayListExtra(EXTRA_RESULT, new ArrayList<>(media));
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> media = data == null ? null : data.getParcelableArrayListExtra(EXTRA_RESULT);
        return media == null ? new ArrayList<>() : media;
    }
}
