package com.fw.bdpet.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes pictures for upload. Despite the name the server takes plain hex (SetDeviceImg's ImgHex),
 * not Base64.
 */
public class Base64Utils {

    /**
     * Two lowercase hex characters per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff". Returns null for
     * a null or empty array.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (int i = 0; i < src.length; i++) {
            // Masking turns the signed byte into 0..255.
            String hv = Integer.toHexString(src[i] & 0xFF);
            if (hv.length() < 2) {
                sb.append('0');
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * The bitmap as PNG bytes. PNG is lossless, so the quality value is ignored.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
