package com.fw.bdpet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * File access for the camera. The app declares no FileProvider, so files are passed as file:// URIs.
 */
public class PermissionUtil {

    /**
     * A file:// URI for the file. The context is not used; it is kept for the callers.
     */
    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * Opens the camera app, which writes the picture to the given file. The result comes back to
     * the activity's onActivityResult with requestCode; the picture is read from the file, not the
     * result intent.
     */
    public static void startActionCapture(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
