/*
 * Holds typed references to the views of a comment-media layout: an avatar, a name, a follow text
 * and three media images, each with its own mark text. A subclass resolves the views and passes
 * them to the constructor, which stores them after ViewDataBinding's setup.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CommentMediaBaseBinding extends ViewDataBinding {

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final ImageView media1Image;

    @NonNull
    public final ImageView media2Image;

    @NonNull
    public final ImageView mediaImage;

    @NonNull
    public final TextView markText;

    @NonNull
    public final TextView markText1;

    @NonNull
    public final TextView markText2;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView followText;

    /**
     * Four ImageView and five TextView parameters sit side by side, so a swapped pair compiles
     * silently. CommentMediaBinding fills mediaImage, markText, media1Image, markText1,
     * media2Image and markText2 from slots 4 to 9, in that order.
     */
    public CommentMediaBaseBinding(Object component, View view, int localFieldCount,
                                   ImageView avatarImage,
                                   ImageView media1Image, ImageView media2Image, ImageView mediaImage,
                                   TextView markText,
                                   TextView markText1, TextView markText2, TextView nameText,
                                   TextView followText) {

        super(component, view, localFieldCount);
        this.avatarImage = avatarImage;
        this.media1Image = media1Image;
        this.media2Image = media2Image;
        this.mediaImage = mediaImage;
        this.markText = markText;
        this.markText1 = markText1;
        this.markText2 = markText2;
        this.nameText = nameText;
        this.followText = followText;
    }
}
