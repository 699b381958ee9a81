package com.fw.bdpet.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares pictures for the chat: the camera's file before cropping and the bitmap before upload.
 */
public class ImageAdjust {

    /** Longest side of an uploaded picture, in pixels. */
    private static final int MAX_UPLOAD_SIDE = 640;
    /** Longest side kept when the camera's file is rewritten, in pixels. */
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
     * Readies the camera's picture in external storage /ImagePath/photoName for cropping: it is
     * turned upright by its EXIF orientation and cut down to at most 1280 px on its longest side,
     * then written back to the same file (PNG for a .png name, else JPEG). A picture that is
     * upright and small enough, or a missing or unreadable file, is left alone.
     */
    public static void Work(String photoName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/ImagePath", photoName);
        if (!file.exists()) {
            return;
        }
        String path = file.getAbsolutePath();

        // Size first, without loading the pixels.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return;
        }
        int degree = readDegree(path);
        int longest = Math.max(opts.outWidth, opts.outHeight);
        if (degree == 0 && longest <= MAX_PHOTO_SIDE) {
            return;
        }

        // Powers of two keep decoding cheap, e.g. 4000 px decodes at 1/4 as 1000 px.
        int sample = 1;
        while (longest / (sample * 2) >= MAX_PHOTO_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return;
        }
        // One matrix does the rest of the shrinking and the turn.
        Matrix m = new Matrix();
        int decoded = Math.max(bmp.getWidth(), bmp.getHeight());
        if (decoded > MAX_PHOTO_SIDE) {
            float scale = (float) MAX_PHOTO_SIDE / decoded;
            m.postScale(scale, scale);
        }
        if (degree != 0) {
            m.postRotate(degree);
        }
        if (!m.isIdentity()) {
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        }

        Bitmap.CompressFormat format = photoName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(format, 90, fos);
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
