/*
 * Holds a contact's name, photo Uri and id, and decodes the photo on demand through the static
 * Context, which must be set before getBitmap runs. The bitmap is held only weakly, so after
 * garbage collection the next call decodes it again.
 */
package net.lanbetix.visicallwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/*************************************************
 *               Person data class
 ************************************************/
public class PersonData {
    public String mName;
    public Uri mPictureUri;
    public long mContactId;
    private WeakReference<Bitmap> mPicture;
    public static Context mContext;

    Bitmap getBitmap(int size) {
        // Check if image already loaded
        if (mPicture != null) {
            Bitmap b = mPicture.get();
            if (b != null) return b;
        }
        // Try loading it from the Uri
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                mContext.getContentResolver(), mPictureUri, true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each dimension is divided by this factor, so size 4 decodes a 400x400 photo as 100x100.
        options.inSampleSize = size;
        options.inInputShareable = true;
        options.inPurgeable = true;
        // If the stream is null or cannot be decoded, b is null, and that null is cached and
        // returned.
        Bitmap b = BitmapFactory.decodeStream(input, null, options);
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {}
        }
        mPicture = new WeakReference<Bitmap>(b);
        return b;
    }
}
