/*
 * Robolectric tests of the Finger_crop screen, driven as a user would drive it. Each test builds
 * the activity, answers the image picker it starts at setup, and idles the main looper so the
 * result is handled. It then touches the EraserView that appears inside R.id.drawViewcorp and
 * checks what the screen starts or whether it finishes. The DecodingMediaStore shadow makes picked
 * files decode to their real pixels, which the colour checks depend on.
 */
package com.welribex.backgrounderaserpro.cutout;

import static com.welribex.backgrounderaserpro.cutout.TestSupport.picture;
import static com.welribex.backgrounderaserpro.cutout.TestSupport.touch;
import static com.welribex.backgrounderaserpro.cutout.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;


import com.mobiledirection.MagicbackgroundEraser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The finger crop: pick a picture, trace an outline, get the cut-out in the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.DecodingMediaStore.class)
public class FingerCropTest {
    /**
     * The activity under test; each start replaces it, so every shadowOf(crop) reads the latest
     * instance.
     */
    private Finger_crop crop;

    /** Starts the screen and answers its picker with the given result data. */
    private ViewGroup startAndPick(Intent data) {
        crop = Robolectric.buildActivity(Finger_crop.class).setup().get();
        // Setup has already started the picker, and this takes it off the shadow's queue of
        // started activities.
        ShadowActivity.IntentForResult picker = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(15585, picker.requestCode);
        // The result is sent as RESULT_OK even when data is null, so the screen itself must handle
        // the missing picture.
        shadowOf(crop).receiveResult(picker.intent, Activity.RESULT_OK, data);
        // Runs the work the result posted to the main looper, so the frame holds its new child
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Callers treat child 0 of this frame as the EraserView.
        return crop.findViewById(R.id.drawViewcorp);
    }

    @Test
    public void pickShowsTheEraserViewAndNoPickEnds() throws Exception {
        ViewGroup frame = startAndPick(new Intent().setData(Uri.fromFile(writePng(picture(20, 20, Color.RED)))));
        assertTrue(frame.getChildAt(0) instanceof EraserView);
        // A tap traces no area: the editor opens without a cut-out.
        touch(frame.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5);
        touch(frame.getChildAt(0), MotionEvent.ACTION_UP, 5, 5);
        // The editor is still started, so getNextStartedActivity is not null; only its "imageUri"
        // extra is missing.
        assertNull(shadowOf(crop).getNextStartedActivity().getStringExtra("imageUri"));
        // An unreadable image falls back to the bundled one.
        frame = startAndPick(new Intent().setData(Uri.parse("file:///no/such/picture.png")));
        assertTrue(frame.getChildAt(0) instanceof EraserView);

        // With no result data there is no picture, and the screen finishes instead of showing a
        // view.
        startAndPick(null);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void tracedSquareIsCutOutSavedAndOpenedInTheEditor() throws Exception {
        // The saved cut-out is expected under the external storage directory, so storage must
        // report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This first instance only measures the laid-out frame, so the picture can match the
        // frame's size; the 60-pixel checks below rely on that match.
        crop = Robolectric.buildActivity(Finger_crop.class).setup().get();
        ViewGroup frame = crop.findViewById(R.id.drawViewcorp);
        int width = frame.getWidth();
        int height = frame.getHeight();
        Bitmap halves = picture(width, height, Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Every pixel from x = width/2 to the right edge is blue and the left half stays red.
        new Canvas(halves).drawRect(width / 2f, 0, width, height, blue);
        // The measuring instance is finished before a second one is started and given the
        // two-colour picture.
        crop.finish();
        EraserView eraserView = (EraserView) startAndPick(new Intent().setData(Uri.fromFile(writePng(halves)))).getChildAt(0);

        // This gives a 60 by 60 square centred on the frame; for a frame 480 wide it spans x 210
        // to 270, crossing the colour border at x 240, 30 pixels in.
        int left = width / 2 - 30;
        int top = height / 2 - 30;
        touch(eraserView, MotionEvent.ACTION_DOWN, left, top);
        touch(eraserView, MotionEvent.ACTION_MOVE, left + 60, top);
        touch(eraserView, MotionEvent.ACTION_MOVE, left + 60, top + 60);
        touch(eraserView, MotionEvent.ACTION_MOVE, left, top + 60);
        // The UP at the fourth corner ends the trace, and the outline closes back to the DOWN
        // point.
        touch(eraserView, MotionEvent.ACTION_UP, left, top + 60);

        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(Eraser_Activity.class.getName(), editor.getComponent().getClassName());
        File saved = new File(Uri.parse(editor.getStringExtra("imageUri")).getPath());
        assertTrue(saved.getName().startsWith("cropped_"));
        // The name must hold no colon, which checks how the saved name is built.
        assertFalse(saved.getName().contains(":"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Background_eraser"), saved.getParentFile());
        Bitmap cut = BitmapFactory.decodeFile(saved.getPath());
        // A delta of 1 allows one pixel of rounding in the traced size.
        assertEquals(60, cut.getWidth(), 1);
        assertEquals(60, cut.getHeight(), 1);
        // Row 30 runs through the middle of the cut; column 5 lies left of the border at 30, so it
        // is red, and column 55 lies right of it, so it is blue.
        assertEquals(Color.RED, cut.getPixel(5, 30));
        assertEquals(Color.BLUE, cut.getPixel(55, 30));
        // After the editor is started, the crop screen is expected to be finishing.
        assertTrue(crop.isFinishing());
    }

    @Test
    public void permissionResultOpensTheCropOrTheChooserOrEnds() throws Exception {
        // Both permissions are granted up front so the screen's own permission check does not
        // block the flow under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        Uri source = Uri.fromFile(writePng(picture(20, 20, Color.RED)));
        Intent intent = new Intent().putExtra("CUTOUT_EXTRA_CROP", true).putExtra("CUTOUT_EXTRA_SOURCE", source);
        crop = Robolectric.buildActivity(Finger_crop.class, intent).setup().get();
        // This drains the request started at setup, so the next started-for-result is the one
        // caused by the permission answer.
        shadowOf(crop).getNextStartedActivityForResult();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // With the crop extra set, a grant for request 1 starts the crop action on the source Uri
        // instead of the picker.
        crop.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, granted);
        Intent cropAction = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropAction.getAction());
        assertEquals(source, cropAction.getData());

        // Without extras, the same grant opens a chooser, whose wrapped EXTRA_INTENT is
        // ACTION_GET_CONTENT.
        crop = Robolectric.buildActivity(Finger_crop.class).setup().get();
        shadowOf(crop).getNextStartedActivityForResult();
        crop.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, granted);
        Intent chooser = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A denied answer sets RESULT_CANCELED and finishes the screen.
        crop.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }
}
