package com.luck.picture.lib.instagram;

/** Stand-in for InsGallery's GalleryView: a list in the gallery that says whether it is scrolled to its top. */
public interface GalleryView {
    boolean isScrollTop();
}
