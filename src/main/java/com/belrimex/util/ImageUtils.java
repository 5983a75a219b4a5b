/*
 * Bitmap helpers: PNG encoding to bytes, resolving a gallery Uri to a file path through the
 * MediaStore DATA column, and downscaling a bitmap so its full-quality JPEG size comes near a byte
 * limit.
 */
package com.belrimex.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    public static byte[] BitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** 由相册返回的Uri得到图片的绝对路径 */
    public static String getAbsoluteImagePath(Activity activity, Uri uri) {
        // A file Uri already carries the path, so no content query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when the query finds no row; the cursor is closed either way.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /** 按比例缩小图片，使其大小不超过maxBytes */
    public static Bitmap imageZoom(Bitmap bitmap, long maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        double ratio = (double) out.size() / maxBytes;
        if (ratio <= 1) {
            return bitmap;
        }
        // JPEG size grows roughly with pixel count, so each side is divided by the square root of
        // the size ratio: a 4MB encoding with maxBytes 1MB gives ratio 4 and scale 2, halving
        // width and height. The result is an estimate, and each side stays at least 1 pixel.
        double scale = Math.sqrt(ratio);
        return Bitmap.createScaledBitmap(bitmap, (int) Math.max(1, bitmap.getWidth() / scale), (int) Math.max(1, bitmap.getHeight() / scale), true);
    }
}
