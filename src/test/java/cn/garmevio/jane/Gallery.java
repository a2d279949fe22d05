package cn.garmevio.jane;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

/**
 * The phone's part for the collage tests: photos taken into DCIM/Camera and the media provider that
 * lists them in MediaStore, as the picker reads them.
 */
public class Gallery extends ContentProvider {

    static File camera() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /** Writes one JPEG of width x height per colour into DCIM/Camera and serves them through MediaStore. */
    public static File[] photos(int width, int height, int... colors) throws Exception {
        File dir = camera();
        dir.mkdirs();
        File[] files = new File[colors.length];
        for (int i = 0; i < colors.length; i++) {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(bmp).drawColor(colors[i]);
            files[i] = new File(dir, "IMG_" + width + "x" + height + "_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return files;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                "bucket_display_name", MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.ORIENTATION, "latitude", "longitude"});
        File[] files = camera().listFiles();
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && files != null) {
            for (int i = 0; i < files.length; i++) {
                cursor.addRow(new Object[]{i + 1, files[i].getPath(), "Camera", files[i].length(),
                        files[i].lastModified() / 1000, 0, 0.0, 0.0});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
