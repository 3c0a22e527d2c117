// Stand-in for the device's media store (the gallery's content provider, authority "media"), which
// Robolectric does not have: it answers the _data path of the image files handed to it. The start
// example and tests register it with Robolectric and add the file the user picks in the gallery.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final List<String> sPaths = new ArrayList<>();

    /** Adds a picked image and gives its content Uri, as the gallery app hands it back. */
    public static synchronized Uri add(File image) {
        sPaths.add(image.getAbsolutePath());
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(sPaths.size()));
    }

    @Override public boolean onCreate() {
        return true;
    }

    @Override public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = sPaths.size(); i > 0; i--) {
            if (uri.getLastPathSegment().equals(String.valueOf(i)) || uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[] {i, sPaths.get(i - 1)});
            }
        }
        return cursor;
    }

    @Override public String getType(Uri uri) {
        return "image/png";
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
