package com.galravan.photonim.imbase.chat.bean;

import androidx.annotation.Keep;

/**
 * The payload of an assistant picture card (custom type 30003): a thumbnail of width and height
 * (type 3 is a video), a caption and the url it opens.
 */
@Keep
public class GotoMsg30003Info {
    public int type;
    public int width;
    public int height;
    public String thumb;
    public String content;
    public String url;

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getThumb() {
        return thumb;
    }

    public String getContent() {
        return content;
    }
}
