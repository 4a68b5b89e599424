/*
 * Stand-in for the outside image picker's result handler w4.b_2. It acts only on the request
 * codes of its own sources; a picked image is copied into the cache folder, a camera photo is
 * taken from the file the camera wrote.
 */
package w4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class b_2 {
    public enum b_3 {
        GALLERY(0x7a01), CAMERA(0x7a02);

        public final int requestCode;

        b_3(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    public static void a(int requestCode, int resultCode, Intent data, Activity activity, a_2 callback) {
        for (b_3 source : b_3.values()) {
            if (source.requestCode != requestCode) {
                continue;
            }
            if (resultCode != Activity.RESULT_OK) {
                callback.b(source, 0);
                return;
            }
            try {
                callback.a(source == b_3.CAMERA ? cameraPhoto(activity) : copy(activity, data), source, 0);
            } catch (Exception e) {
                callback.c(e, source, 0);
            }
        }
    }

    /** The camera photo left by a capture, or null. */
    public static File b(Context context) {
        File photo = new File(context.getCacheDir(), "camera_photo.jpg");
        return photo.exists() ? photo : null;
    }

    private static File cameraPhoto(Context context) throws FileNotFoundException {
        File photo = b(context);
        if (photo == null) {
            throw new FileNotFoundException("No camera photo");
        }
        return photo;
    }

    private static File copy(Context context, Intent data) throws Exception {
        File file = File.createTempFile("picked", ".img", context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
