package com.luck.picture.lib;

import com.zenmerex.router.album.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the PictureSelector fork's SelectedSingleTon: the media picked so far in the open gallery, in order. */
public final class SelectedSingleTon {
    private static final SelectedSingleTon INSTANCE = new SelectedSingleTon();

    public List<LocalMedia> selectImages = new ArrayList<>();

    public static SelectedSingleTon getInstance() {
        return INSTANCE;
    }
}
