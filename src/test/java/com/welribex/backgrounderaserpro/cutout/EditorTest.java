/*
 * Robolectric tests that start the editor with no picture and answer its picker with a bitmap of
 * the draw view's own size. They then act through seek bars, buttons and raw touches on the
 * gesture frame, and read back the draw view's bitmap pixel by pixel. Because picture and view
 * match, fit scales by 1, so view positions and stroke widths are bitmap pixels too. The colour
 * tests pin DrawView's tolerance arithmetic with exact channel differences.
 */
package com.welribex.backgrounderaserpro.cutout;

import static com.welribex.backgrounderaserpro.cutout.TestSupport.awaitTasks;
import static com.welribex.backgrounderaserpro.cutout.TestSupport.drag;
import static com.welribex.backgrounderaserpro.cutout.TestSupport.picture;
import static com.welribex.backgrounderaserpro.cutout.TestSupport.touch;
import static com.welribex.backgrounderaserpro.cutout.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.mobiledirection.MagicbackgroundEraser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The editor's canvas: loading a picture, erasing by hand and by colour, zoom, undo, backdrop. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * RED is red 200 alone. NEAR_RED adds green 60 and BLUE is blue 200, so NEAR_RED differs from
     * RED by 60 in one channel and BLUE by 200 in two.
     */
    private static final int RED = 0xFFC80000;
    private static final int NEAR_RED = 0xFFC83C00;
    private static final int BLUE = 0xFF0000C8;

    private Eraser_Activity activity;
    private DrawView drawView;
    private GestureFrameLayout gestureView;
    private int width;
    private int height;

    @Before
    public void startEditor() {
        // fullErase is static and one test toggles it, so it is reset before each test.
        DrawView.fullErase = false;
        // Started with no extras, the editor asks for a picture first, which pick answers.
        activity = Robolectric.buildActivity(Eraser_Activity.class).setup().get();
        drawView = activity.findViewById(R.id.drawView);
        gestureView = activity.findViewById(R.id.gestureView);
        // Read after setup, once the view is laid out.
        width = drawView.getWidth();
        height = drawView.getHeight();
    }

    /** Answers the picker with a picture of the view's own size, so view and picture pixels match. */
    private void pick(Bitmap picture) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request 995 is a chooser wrapping a GET_CONTENT intent.
        assertEquals(995, request.requestCode);
        Intent target = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writePng(picture))));
    }

    private int pixel(int x, int y) {
        return drawView.getCurrentBitmap().getPixel(x, y);
    }

    @Test
    public void pickedImageIsShown() throws Exception {
        pick(picture(width, height, RED));
        assertEquals(width, drawView.getCurrentBitmap().getWidth());
        assertEquals(RED, pixel(width / 2, height / 2));
    }

    @Test
    public void imageUriLoadsAndItsFileIsDeleted() throws Exception {
        File file = writePng(picture(30, 20, BLUE));
        Intent intent = new Intent().putExtra("imageUri", Uri.fromFile(file).toString());
        activity = Robolectric.buildActivity(Eraser_Activity.class, intent).setup().get();
        DrawView loaded = activity.findViewById(R.id.drawView);
        assertEquals(30, loaded.getCurrentBitmap().getWidth());
        assertEquals(BLUE, loaded.getCurrentBitmap().getPixel(10, 10));
        // The editor deletes the imageUri file once it has loaded it.
        assertFalse(file.exists());
    }

    @Test
    public void unreadableUriEndsWithTheError() {
        Intent intent = new Intent().putExtra("imageUri", "file:///no/such/picture.png");
        activity = Robolectric.buildActivity(Eraser_Activity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(3680, shadowOf(activity).getResultCode());
        // The failure comes back as result code 3680 with the exception under CUTOUT_EXTRA_RESULT.
        assertTrue(shadowOf(activity).getResultIntent().getSerializableExtra("CUTOUT_EXTRA_RESULT") instanceof Exception);
    }

    @Test
    public void manualStrokeClearsUnderItWithTheStrokeBarsWidth() throws Exception {
        pick(picture(width, height, RED));
        SeekBar strokeBar = activity.findViewById(R.id.strokeBar);
        // A press and release at one fifth of the bar set the stroke width the next drag uses.
        touch(strokeBar, MotionEvent.ACTION_DOWN, strokeBar.getWidth() / 5f, strokeBar.getHeight() / 2f);
        touch(strokeBar, MotionEvent.ACTION_UP, strokeBar.getWidth() / 5f, strokeBar.getHeight() / 2f);
        int stroke = strokeBar.getProgress();
        assertTrue(stroke > 10 && stroke < 70);

        drag(gestureView, width / 4f, height / 2f, width * 3 / 4f, height / 2f);

        assertEquals(Color.TRANSPARENT, pixel(width / 2, height / 2));
        // Checking 3 pixels inside and outside the half width leaves room for antialiased edges:
        // just inside the stroke is cleared, just outside it is not.
        assertEquals(Color.TRANSPARENT, pixel(width / 2, height / 2 + stroke / 2 - 3));
        assertEquals(RED, pixel(width / 2, height / 2 + stroke / 2 + 3));
        // The round cap reaches half the width past the start at width / 4, so a point 3 beyond
        // that is still red.
        assertEquals(RED, pixel(width / 4 - stroke / 2 - 3, height / 2));
    }

    @Test
    public void strokeIsDrawnAboveTheFingerByTheOffset() throws Exception {
        pick(picture(width, height, RED));
        SeekBar offsetBar = activity.findViewById(R.id.offset);
        offsetBar.setProgress(50);
        // With offset 50, a finger at height / 2 + 25 erases at height / 2 - 25, leaving the row
        // under the finger red.
        drag(gestureView, width / 4f, height / 2f + 25, width * 3 / 4f, height / 2f + 25);
        assertEquals(RED, pixel(width / 2, height / 2 + 25));
        assertEquals(Color.TRANSPARENT, pixel(width / 2, height / 2 - 25));
    }

    /** Left half red with a near-red stripe, right half blue with a red island. */
    private Bitmap magicPicture() {
        Bitmap picture = picture(width, height, RED);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(NEAR_RED);
        canvas.drawRect(0, 0, width / 2f, 10, paint);
        paint.setColor(BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        paint.setColor(RED);
        canvas.drawRect(width * 3 / 4f, height / 2f, width * 3 / 4f + 10, height / 2f + 10, paint);
        return picture;
    }

    private void magicTap(int tolerancePercent) throws Exception {
        SeekBar toleranceBar = activity.findViewById(R.id.tolerance);
        // The touch x maps the percent onto the bar's track between its paddings.
        float x = toleranceBar.getPaddingLeft()
                + (toleranceBar.getWidth() - toleranceBar.getPaddingLeft() - toleranceBar.getPaddingRight()) * tolerancePercent / 100f;
        touch(toleranceBar, MotionEvent.ACTION_DOWN, x, toleranceBar.getHeight() / 2f);
        touch(toleranceBar, MotionEvent.ACTION_UP, x, toleranceBar.getHeight() / 2f);
        assertEquals(tolerancePercent, DrawView.tolerance);
        // Down and up land on the same spot, since colour erasing acts only on the lift.
        touch(gestureView, MotionEvent.ACTION_DOWN, width / 4f, height / 2f);
        touch(gestureView, MotionEvent.ACTION_UP, width / 4f, height / 2f);
        // The modal is up while the erase runs in the background and drops once it ends.
        assertEquals(View.VISIBLE, activity.loadingModal.getVisibility());
        awaitTasks();
        assertEquals(View.INVISIBLE, activity.loadingModal.getVisibility());
    }

    @Test
    public void magicTapClearsConnectedSimilarColours() throws Exception {
        pick(magicPicture());
        // After the magic button, a tap erases by colour.
        activity.findViewById(R.id.magic).performClick();
        // At 30 percent the limit is 30 * 255 / 100 = 76. The near-red stripe, 60 off, joins the
        // cleared region; blue, 200 off, stops it; and the red island inside the blue is not
        // reached.
        magicTap(30);
        assertEquals(Color.TRANSPARENT, pixel(width / 4, height / 2));
        assertEquals(Color.TRANSPARENT, pixel(width / 4, 5));
        assertEquals(BLUE, pixel(width * 3 / 4 - 5, height / 2));
        assertEquals(RED, pixel(width * 3 / 4 + 5, height / 2 + 5));

        // Undo brings back the red before the second mode is tried.
        activity.findViewById(R.id.undo).performClick();
        assertEquals(RED, pixel(width / 4, height / 2));
        activity.findViewById(R.id.full_erase).performClick();
        // With full_erase on and 10 percent, the limit is 25: the island, exact red, is cleared
        // though unconnected, while the stripe, 60 off, stays.
        magicTap(10);
        assertEquals(Color.TRANSPARENT, pixel(width * 3 / 4 + 5, height / 2 + 5));
        assertEquals(NEAR_RED, pixel(width / 4, 5));
    }

    @Test
    public void toleranceIsAPercentOfEachChannelAlphaIncluded() {
        int target = 0xFF808080;
        int[] pixels = {target, 0xFF80808C, 0xFF80808D, 0x80808080, 0xFF808081};
        // 5 percent is 1275 / 100 = 12 in integer division; blue 0x8C is 12 off and passes, while
        // 0x8D is 13 off and fails.
        assertTrue(DrawView.isClose(pixels[1], target, 5 * 255 / 100));
        assertFalse(DrawView.isClose(pixels[2], target, 5 * 255 / 100));
        // Alpha counts too: 0x80 against 0xFF is 127 off, beyond even a limit of 100.
        assertFalse(DrawView.isClose(pixels[3], target, 100));
        // One row of five; with tolerance 0 the limit is 0, so only the tapped pixel goes.
        DrawView.clearSimilar(pixels, 5, 0, 0, 0, false);
        assertEquals(Color.TRANSPARENT, pixels[0]);
        assertEquals(0xFF80808C, pixels[1]);
        // 100 clears every colour, transparency too, that touches the tapped pixel.
        DrawView.clearSimilar(pixels, 5, 0, 0, 100, false);
        assertEquals(Color.TRANSPARENT, pixels[4]);
    }

    @Test
    public void zoomLetsTheFrameTakeTouchesUntilTappedAgain() throws Exception {
        pick(picture(width, height, RED));
        View zoom = activity.findViewById(R.id.zoomin);
        zoom.performClick();
        // The zoom control hands pan and zoom to the frame, and drags there no longer erase.
        assertTrue(gestureView.getController().getSettings().isPanEnabled());
        assertTrue(gestureView.getController().getSettings().isZoomEnabled());
        drag(gestureView, width / 4f, height / 2f, width * 3 / 4f, height / 2f);
        assertEquals(RED, pixel(width / 2, height / 2));

        zoom.performClick();
        assertFalse(gestureView.getController().getSettings().isPanEnabled());
        drag(gestureView, width / 4f, height / 2f, width * 3 / 4f, height / 2f);
        // A second tap returns touches to erasing.
        assertEquals(Color.TRANSPARENT, pixel(width / 2, height / 2));
    }

    @Test
    public void undoAndRedoStepThroughStrokes() throws Exception {
        pick(picture(width, height, RED));
        View undo = activity.findViewById(R.id.undo);
        View redo = activity.findViewById(R.id.redo);
        // Only the loaded picture is in the history, so there is nothing to undo.
        assertFalse(undo.isEnabled());
        drag(gestureView, width / 4f, height / 2f, width * 3 / 4f, height / 2f);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        assertEquals(RED, pixel(width / 2, height / 2));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(Color.TRANSPARENT, pixel(width / 2, height / 2));

        undo.performClick();
        // A fresh stroke after undo drops the redo step, so the first stroke cannot come back and
        // the centre stays red.
        drag(gestureView, width / 2f, height / 4f, width / 2f, height / 4f + 1);
        assertFalse(redo.isEnabled());
        assertEquals(RED, pixel(width / 2, height / 2));
    }

    @Test
    public void backdropTogglesBetweenBlackAndCheckerboard() {
        View layout = activity.findViewById(R.id.drawViewLayout);
        // The layout starts with an x4.a_2 background, and each changebg click swaps between that
        // and plain black.
        assertTrue(layout.getBackground() instanceof x4.a_2);
        activity.findViewById(R.id.changebg).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) layout.getBackground()).getColor());
        activity.findViewById(R.id.changebg).performClick();
        assertTrue(layout.getBackground() instanceof x4.a_2);
    }
}
