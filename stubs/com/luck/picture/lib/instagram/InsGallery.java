package com.luck.picture.lib.instagram;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.zenmerex.router.album.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for InsGallery (the Instagram-style gallery of the app's PictureSelector fork): sets
 * the gallery's options and opens InsGalleryActivity for a result delivered to the fragment.
 */
public final class InsGallery {
    static final String EXTRA_RIGHT_ACTION = "right_action";
    static final String EXTRA_JUMP_URI = "jump_uri";
    static final String EXTRA_SELECTED = "selected";

    private InsGallery() {
    }

    public static void openGallery(Fragment fragment, String rightActionStr, int maxSelectCount, boolean multipleTab,
                                   int firstShowMode, boolean isMultipleMode, boolean isShowGif, boolean isWithVideoImage,
                                   int resShowProportion, boolean isCut, List<String> updateResList, List<LocalMedia> selectedResList,
                                   String jumpUri, int resMaxUploadImageSize, int resMaxUploadMediaSize, boolean isShowAllTab,
                                   int uploadContentPictureCount, boolean isIMSend, boolean isCollectModel, int requestCode) {
        PictureSelectionConfig config = PictureSelectionConfig.reset();
        config.chooseMode = firstShowMode;
        config.selectionMode = isMultipleMode ? 2 : 1;
        config.maxSelectNum = maxSelectCount;
        config.maxVideoSelectNum = isWithVideoImage ? maxSelectCount : 1;
        config.uploadContentPictureCount = uploadContentPictureCount;
        config.isGif = isShowGif;
        config.isWithVideoImage = isWithVideoImage;
        config.isShowAllTab = isShowAllTab;
        config.isIMSend = isIMSend;
        // a limit of 0 MB (the chat's pick) sets none
        if (resMaxUploadImageSize > 0) config.maxImageSize = resMaxUploadImageSize * 1048576L;
        if (resMaxUploadMediaSize > 0) config.maxVideoSize = resMaxUploadMediaSize * 1048576L;
        if (PictureSelectionConfig.imageEngine == null) PictureSelectionConfig.imageEngine = new GlideEngine();
        Intent intent = new Intent(fragment.requireContext(), InsGalleryActivity.class)
                .putExtra(EXTRA_RIGHT_ACTION, rightActionStr)
                .putExtra(EXTRA_JUMP_URI, jumpUri)
                .putParcelableArrayListExtra(EXTRA_SELECTED, new ArrayList<>(selectedResList));
        fragment.startActivityForResult(intent, requestCode);
    }

    private static final class GlideEngine implements PictureSelectionConfig.ImageEngine {
        @Override
        public void loadGridImage(String mimeType, Context context, Uri uri, ImageView view) {
            Glide.with(context).load(uri).centerCrop().into(view);
        }

        @Override
        public void loadGridImage(String mimeType, Context context, String path, ImageView view) {
            Glide.with(context).load(path).centerCrop().into(view);
        }
    }
}
