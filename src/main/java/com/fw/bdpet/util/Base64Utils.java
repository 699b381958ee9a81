package com.fw.bdpet.util;

import android.graphics.Bitmap;

import com.fw.bdpet.activity.VoiceMsgActivity;

import java.io.ByteArrayOutputStream;

/**
 * Encodes pictures for upload. Despite the name the server takes plain hex (SetDeviceImg's ImgHex),
 * not Base64.
 */
public class Base64Utils {

    /**
     * Two lowercase hex characters per byte, as the chat screen encodes its pictures.
     */
    public static String bytesToHexString(byte[] src) {
        return VoiceMsgActivity.bytesToHexString(src);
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
