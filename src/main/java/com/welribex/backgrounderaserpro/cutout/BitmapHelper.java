package com.welribex.backgrounderaserpro.cutout;

import android.graphics.Bitmap;

public class BitmapHelper {
    /** The bitmap scaled to the given size. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
