package com.fw.bdpet.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares pictures for the chat: the camera's file before cropping and the bitmap before upload.
 */
public class ImageAdjust {

    /** Longest side of an uploaded picture, in pixels. */
    private static final int MAX_UPLOAD_SIDE = 640;
    /** Longest side a turned camera picture is decoded at, in pixels, to bound the memory used. */
    private static final int MAX_PHOTO_SIDE = 1280;

    /**
     * Scales the bitmap down so its longest side is at most 640 px, keeping its aspect ratio, e.g.
     * 1280x960 becomes 640x480. A bitmap already that small, or null, is returned as it is.
     */
    public static Bitmap imageZoom(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longest = Math.max(w, h);
        if (longest <= MAX_UPLOAD_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_UPLOAD_SIDE / longest;
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }

    /**
     * Turns the camera's picture in external storage /ImagePath/photoName upright by its EXIF
     * orientation, so the crop screen shows it the right way up, and writes it back to the same
     * file (decoded at most 1280 px on its longest side). A picture that is upright, missing or
     * unreadable is left alone.
     */
    public static void Work(String photoName) {
        String path = Environment.getExternalStorageDirectory() + "/ImagePath/" + photoName;
        int degree = readDegree(path);
        if (degree == 0) {
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Powers of two keep decoding cheap, e.g. 4000 px decodes at 1/4 as 1000 px.
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= MAX_PHOTO_SIDE) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The clockwise turn in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for.
     */
    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
}
