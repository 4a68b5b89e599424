/*
 * Lets the user pick an image, trace an outline over it on an EraserView, then cuts out the traced
 * area, saves it as a PNG on external storage and opens Eraser_Activity with the file's URI.
 * onCreate starts an image chooser, and onActivityResult decodes the pick into the shared bitmap
 * field and wraps it in a new EraserView. applyEraseAndOpen does nothing until that view exists;
 * it then reads the view's points and size, composites and crops, saves through saveBitmap and
 * hands off. checkPermissionsAndPick and onRequestPermissionsResult loop, asking for storage and
 * then camera, until the cropper or chooser can start.
 */
package com.welribex.backgrounderaserpro.cutout;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mobiledirection.MagicbackgroundEraser.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import picker.image.chooser.ImageChooser;

public class Finger_crop extends AppCompatActivity {
    /**
     * The picked image, set in onActivityResult and replaced by its resized copy in scaleBitmap
     * before compositing.
     */
    private Bitmap bitmap;
    private EraserView eraserView;
    /**
     * Links the chooser started in onCreate to the branch in onActivityResult; results under any
     * other request code skip that branch.
     */
    int pickRequestCode = 15585;

    /**
     * A zero or negative size, or no bitmap yet, leaves the bitmap unchanged.
     */
    private void scaleBitmap(int width, int height) {
        if (width > 0 && height > 0 && this.bitmap != null) {
            this.bitmap = BitmapHelper.resize(this.bitmap, width, height);
            this.bitmap.setHasAlpha(true);
        }
    }

    private void checkPermissionsAndPick() {
        // Storage is asked for with code 1 and camera with code 3. A grant re-enters this method
        // through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Uri sourceUri = getSourceUri();
            // With CUTOUT_EXTRA_CROP set, the cropper opens on sourceUri, or with no URI lets the
            // user choose a source, which first needs camera permission.
            if (getIntent().getBooleanExtra("CUTOUT_EXTRA_CROP", false)) {
                CropImage.ActivityBuilder builder;
                if (sourceUri != null) {
                    builder = CropImage.activity(sourceUri);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
                    // Returning here keeps the unassigned builder from being used; a grant comes
                    // back through onRequestPermissionsResult.
                    return;
                } else {
                    builder = CropImage.activity();
                }
                new Intent("com.android.camera.action.CROP").setClassName("com.android.gallery", "com.android.camera.CropImage");
                builder.setGuidelines(CropImageView.Guidelines.ON);
                // PNG output keeps any transparency in the cropped image.
                builder.setOutputCompressFormat(Bitmap.CompressFormat.PNG);
                builder.e("Start Erase");
                builder.c(true);
                builder.d(true);
                builder.g(true);
                // The cropper's result is delivered to this activity's onActivityResult.
                builder.start(this);
            } else if (sourceUri == null) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // The chooser reports back under request code 2.
                    ImageChooser.openChooser(this, "Chose", 2);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private Uri getSourceUri() {
        Uri sourceUri = null;
        if (getIntent().hasExtra("CUTOUT_EXTRA_SOURCE")) {
            sourceUri = getIntent().getParcelableExtra("CUTOUT_EXTRA_SOURCE");
        }
        return sourceUri;
    }

    /**
     * Takes effect only after an image has been picked, since eraserView is created in
     * onActivityResult.
     */
    public void applyEraseAndOpen(int width, int height) {
        if (this.eraserView != null) {
            // The new layout replaces the view tree, so the eraserView below is read as a detached
            // object whose size and points are kept.
            setContentView(R.layout.finger_crop_preview);
            ImageView previewImage = findViewById(R.id.image);
            scaleBitmap(width, height);
            // The result takes the view's size and the bitmap is drawn at the origin, so image
            // pixels beyond either edge are lost.
            Bitmap resultBm = Bitmap.createBitmap(this.eraserView.getWidth(), this.eraserView.getHeight(), this.bitmap.getConfig());
            Canvas resultCanvas = new Canvas(resultBm);
            Path outlinePath = new Path();
            // The outline starts at the first traced point.
            List<Point> points = this.eraserView.getPoints();
            if (!points.isEmpty()) {
                outlinePath.moveTo(points.get(0).x, points.get(0).y);
            }
            // Starting at index 0 repeats the moveTo point as a zero-length segment, which does
            // not change the shape.
            for (int i = 0; i < points.size(); i++) {
                outlinePath.lineTo(points.get(i).x, points.get(i).y);
            }
            // Draw the traced shape, then keep only the source pixels inside it
            Paint paint = new Paint();
            // The default Paint fills, closing the outline back to its start, so points (0,0),
            // (100,0), (0,100) give a filled triangle.
            resultCanvas.drawPath(outlinePath, paint);
            // SRC_IN keeps source pixels only where the filled outline left alpha, so the outside
            // stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            resultCanvas.drawBitmap(this.bitmap, 0.0f, 0.0f, paint);
            new Rect(0, 0, width, height).offset(10, 10);
            Region region = new Region();
            // Clipping to the bitmap's bounds keeps the crop rectangle inside resultBm. An outline
            // with no area, as from a tap, leaves the bounds empty, and nothing is cut out or saved.
            region.setPath(outlinePath, new Region(0, 0, resultBm.getWidth(), resultBm.getHeight()));
            // Points spanning x 20 to 220 and y 50 to 150 give bounds (20,50,220,150), so a 200 by
            // 100 crop taken at (20,50).
            Rect rect = region.getBounds();
            Uri croppedUri = rect.isEmpty() ? null : saveBitmap("cropped", Bitmap.createBitmap(resultBm, rect.left, rect.top, rect.width(), rect.height()));
            Intent intent = new Intent(getApplicationContext(), Eraser_Activity.class);
            // No cut-out or a failed save yields null, and the editor then opens without an image.
            if (croppedUri != null) {
                intent.putExtra("imageUri", croppedUri.toString());
            }
            startActivity(intent);
            // Finishing removes this screen, so back from the editor does not return to the
            // tracing view.
            finish();
        }
    }

    /**
     * Writes to Background_eraser under the external storage root as text, an underscore, the time
     * in milliseconds and .png, such as cropped_<millis>.png, and returns a file URI, or null when
     * any exception is thrown.
     */
    public Uri saveBitmap(String text, Bitmap bitmap) {
        try {
            File outputFile = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File outputDir = new File(Environment.getExternalStorageDirectory(), "Background_eraser");
                if (!outputDir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    outputDir.mkdirs();
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(outputDir.getAbsolutePath());
                stringBuilder.append(File.separator);
                stringBuilder.append(text);
                stringBuilder.append("_");
                // The time in milliseconds keeps colons, which external storage rejects, out of the
                // file name.
                stringBuilder.append(Calendar.getInstance().getTimeInMillis());
                stringBuilder.append(".png");
                outputFile = new File(stringBuilder.toString());
            }
            FileOutputStream outStream = new FileOutputStream(outputFile);
            // PNG is lossless, so Android ignores the quality value of 10.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, outStream);
            outStream.close();
            return Uri.fromFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.pickRequestCode) {
            // A cancelled or empty pick ends the activity instead of building a view with no
            // image.
            if (data == null) {
                finish();
                return;
            }
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException while reading the pick falls back to a bundled drawable, so there
                // is still an image to trace.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_new);
            }
            this.bitmap = bitmap;
            // Each completed pick builds a new EraserView and adds it to the frame.
            this.eraserView = new EraserView(this, this.bitmap);
            RelativeLayout drawFrame = findViewById(R.id.drawViewcorp);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            try {
                drawFrame.addView(this.eraserView, lp);
            } catch (RuntimeException e2) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must hold drawViewcorp, which onActivityResult fills with the EraserView.
        setContentView(R.layout.finger_crop);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The GET_CONTENT chooser is limited to image types, and its result returns under
        // pickRequestCode.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), this.pickRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result from an interrupted request, ends with RESULT_CANCELED.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A grant re-runs the whole check, so the next missing permission is asked for, camera
        // after storage, or the pick starts.
        checkPermissionsAndPick();
    }
}
