package com.vallelia.cms.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.vallelia.cms.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Image files of the scan slip and the signatures: where new ones go, how they are read, scaled
 * and compressed.
 */
public class BitmapUtils {

    /**
     * JPEG quality used when a large photo is compressed.
     */
    private static final int COMPRESS_QUALITY = 80;

    /**
     * Makes the path of a new image file in the app's external pictures folder
     * (Android/data/&lt;package&gt;/files/Pictures), which the app's FileProvider shares. The name
     * holds the current time, e.g. IMG_20240131_101502123.jpg. The file itself is not created.
     */
    public static String createFilePath() {
        File folder = AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        return new File(folder, "IMG_" + timeStamp + ".jpg").getPath();
    }

    /**
     * Creates the (empty) file at the path, unless it exists already.
     *
     * @return the file, or null if it cannot be created
     */
    public static File getFile(String path) {
        File file = new File(path);
        try {
            file.createNewFile();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns a file:// uri into its path, and a content:// uri into the file path the media store
     * keeps in its DATA column (null if the provider has no such row). A uri of the app's own
     * FileProvider, which has no DATA column, is /&lt;root name&gt;/&lt;path under that root&gt;, with
     * the roots of res/xml/provider_paths.xml.
     */
    public static String convertMediaUriToPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.vallelia.cms.provider".equals(uri.getAuthority())) {
            String root = uri.getPathSegments().get(0);
            File dir = root.equals("external") ? Environment.getExternalStorageDirectory()
                    : root.equals("external_files") ? context.getExternalFilesDir(null)
                    : root.equals("cache") ? context.getCacheDir() : context.getFilesDir();
            return new File(dir, uri.getPath().substring(root.length() + 2)).getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the image file scaled down by a power of two, so that it is no smaller than the
     * requested size but not much larger. A width or height of 0 (a view not laid out yet) decodes
     * the image at full size.
     */
    public static Bitmap decodeSampledBitmapFromPath(Context context, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap over the file at the path as a JPEG of quality 80, so the file that is
     * uploaded afterwards is the smaller one.
     *
     * @return the image as it is now stored in the file
     */
    public static Bitmap compressImage(String path, Bitmap bitmap) {
        try {
            OutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * @return all bytes of the file, or null if it cannot be read
     */
    public static byte[] convertFileToByteArray(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the last part of the path, e.g. "IMG_20240131_101502123.jpg"
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }
}
