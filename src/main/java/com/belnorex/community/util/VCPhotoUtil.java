/*
 * Takes an image Uri to upright JPEG bytes. The caller decodes the image with getBitmapFormUri and
 * resolves a file path with getRealPathFromURI. It then reads that file's EXIF orientation with
 * getBitmapDegree, turns the bitmap with rotateBitmapByDegree and compresses the result with
 * convertRotatedBitmap. A missing path or unreadable EXIF falls back to 0 degrees, so the image is
 * simply left unrotated. No state is kept between calls.
 */
package com.belnorex.community.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo helpers for the profile photo and the visitor face: load, read the EXIF rotation, turn
 * upright and compress to JPEG.
 */
public class VCPhotoUtil {

    /**
     * The file path of a content Uri, or null when the provider gives none. Only used to read the
     * EXIF orientation.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file Uri already carries the path, so no provider query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor, and it also accepts a null cursor; getColumnIndex
        // returns -1 when the provider lacks the DATA column, which the check below turns into a
        // null path.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any provider failure gives null rather than an exception, and getBitmapDegree then
            // reports 0.
            e.printStackTrace();
        }
        return path;
    }

    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws IOException {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // decodeStream returns null for data it cannot decode; turning that into an
            // IOException keeps a null bitmap out of the rotate and compress steps.
            if (bitmap == null) {
                throw new IOException("Cannot decode image: " + uri);
            }
            return bitmap;
        }
    }

    /**
     * The EXIF rotation of the image file in degrees (0, 90, 180 or 270); 0 when unknown.
     */
    public static int getBitmapDegree(String path) {
        if (path == null) {
            return 0;
        }

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag defaults to NORMAL, and mirrored or transposed orientations fall to
            // the default branch, so each of these gives 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // For 0 the same Bitmap object is returned rather than a copy; for other angles a new
        // bitmap is made and the input is left as it is.
        if (degree == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The final true applies filtering; 90 or 270 swaps the sides, so a 4000x3000 image
        // becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] convertRotatedBitmap(Bitmap bitmap) throws IOException {
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            // Quality is 90 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return stream.toByteArray();
        }
    }
}
