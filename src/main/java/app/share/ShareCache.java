/*
 * Keeps the share text and a bitmap in static volatile fields, so every ShareCache instance,
 * including the holder's singleton, reads and writes the same two values. The instance getters and
 * setters only touch those statics; shareText starts as an empty string and image starts as null.
 */
package app.share;

import android.graphics.Bitmap;

/**
 * 分享数据的缓存对象
 */
public class ShareCache {

    public static class SingletonHolder {
        public static final ShareCache instance = new ShareCache();

        public static ShareCache getInstance() {
            return instance;
        }
    }

    public static ShareCache getInstance(){
        return SingletonHolder.getInstance();
    }

    /**
     * 分享内容
     */
    public volatile static String shareText = "";

    /**
     * 分享图片可以对bitmap进行缓存
     * */
    public volatile static Bitmap image;

    /**
     * 分享图片可以对bitmap进行缓存
     * */
    public Bitmap getImage() {
        return image;
    }

    /**
     * 分享内容
     */
    public String getShareText() {
        return shareText;
    }

    /**
     * 分享图片可以对bitmap进行缓存
     * */
    public void setImage(Bitmap image) {
        // Writes the static field, so the new image is seen through any instance.
        ShareCache.image = image;
    }

    /**
     * 分享内容
     */
    public void setShareText(String shareText) {
        ShareCache.shareText = shareText;
    }


}
