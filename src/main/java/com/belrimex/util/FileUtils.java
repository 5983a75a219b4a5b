/*
 * Static file helpers: a JPEG recompression that lowers quality until the image fits a byte budget
 * and writes it into BaseConstants.COMPRESS_PATH under the source's name, UTF-8 whole-file text
 * read and write, and a delete that skips missing files. Each opened stream is closed in a finally
 * block, and I/O errors reach the caller as IOException.
 */
package com.belrimex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrimex.application.BaseConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /** 压缩图片到maxBytes以内，返回压缩后的文件 */
    public static File compressImg(File src, int maxBytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath());
        // decodeFile gives null for an unreadable or non-image file, which is turned into an
        // IOException here.
        if (bitmap == null) {
            throw new IOException("无法读取图片：" + src);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 from 100 and stops at 10, so the result can still exceed maxBytes;
        // e.g. an image of 500KB at quality 100 with maxBytes 200KB is re-encoded at 90, 80 and
        // lower until it fits or quality reaches 10.
        while (out.size() > maxBytes && quality > 10) {
            // reset discards the previous attempt so out holds only the latest encoding.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File dir = new File(BaseConstants.COMPRESS_PATH);
        dir.mkdirs();
        // The output keeps the source's file name, so a later source with the same name overwrites
        // an earlier result.
        File file = new File(dir, src.getName());
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return file;
    }

    public static String readTextFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void writeTextFile(File file, String data) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void delFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }
}
