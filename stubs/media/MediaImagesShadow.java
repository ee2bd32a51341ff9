/*
 * Stand-in: an empty Robolectric shadow of MediaStore.Images.Media. It takes the place of
 * Robolectric's own, whose getBitmap answers a blank bitmap, so that Android's real getBitmap
 * decodes the bytes that the content resolver gives.
 */
package media;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class MediaImagesShadow {
}
