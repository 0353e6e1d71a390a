/*
 * Decodes the image at a content URI into a Bitmap; failures surface as exceptions.
 */
package image.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

public interface ImageDecoder {
    @NonNull
    Bitmap decode(Context context, @NonNull Uri uri) throws Exception;
}
