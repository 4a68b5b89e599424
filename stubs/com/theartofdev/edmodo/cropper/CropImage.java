/*
 * Stand-in for the outside crop library's CropImage: its own crop screen can't be had, so the
 * builder hands the source and options to the device's crop action, started for a result.
 * Options that action has no name for travel under the letters the callers use.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage {
    private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent("com.android.camera.action.CROP");

        ActivityBuilder(Uri source) {
            intent.setDataAndType(source, "image/*");
            intent.putExtra("crop", true);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            intent.putExtra("outputFormat", format.name());
            return this;
        }

        public ActivityBuilder e(String title) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
            return this;
        }

        public ActivityBuilder c(boolean value) {
            intent.putExtra("c", value);
            return this;
        }

        public ActivityBuilder d(boolean value) {
            intent.putExtra("d", value);
            return this;
        }

        public ActivityBuilder g(boolean value) {
            intent.putExtra("g", value);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
