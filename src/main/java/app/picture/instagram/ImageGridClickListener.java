/*
 * Click listener that captures one grid item's path, MIME type, media, view holder and position
 * when it is created. On each click it forwards all of them, together with the clicked view, to
 * the adapter's handleItemClick.
 */
package app.picture.instagram;

import android.view.View;

import com.luck.picture.lib.instagram.InstagramImageGridAdapter;
import com.zenmerex.router.album.LocalMedia;

public final class ImageGridClickListener implements View.OnClickListener {

    public final InstagramImageGridAdapter adapter;
    public final String path;
    public final String mimeType;
    public final LocalMedia media;
    public final InstagramImageGridAdapter.ViewHolder holder;
    /**
     * This value is fixed when the listener is built, and onClick does not re-read the holder's
     * current position.
     */
    public final int position;

    public ImageGridClickListener(
            InstagramImageGridAdapter adapter,
            String path,
            String mimeType,
            LocalMedia media,
            InstagramImageGridAdapter.ViewHolder holder,
            int position) {
        this.adapter = adapter;
        this.path = path;
        this.mimeType = mimeType;
        this.media = media;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.handleItemClick(
                this.path,
                this.mimeType,
                this.media,
                this.holder,
                this.position,
                view);
    }
}
