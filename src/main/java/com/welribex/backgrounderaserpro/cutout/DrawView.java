package com.welribex.backgrounderaserpro.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's canvas: shows the picture fitted to the view and erases it by hand strokes
 * (MANUAL_CLEAR) or by colour (AUTO_CLEAR); in ZOOM it takes no touches. Every finished stroke or
 * tap is one step of the undo history.
 */
public class DrawView extends View {
    public enum DrawMode { AUTO_CLEAR, MANUAL_CLEAR, ZOOM }

    public static Context context;
    public static boolean fullErase;
    /** 0 to 100: how far, in percent of a channel's range, a colour may lie from the tapped one. */
    public static int tolerance;
    public boolean strokeChanged;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private final List<Bitmap> steps = new ArrayList<>();
    private int step;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private DrawMode mode = DrawMode.MANUAL_CLEAR;
    private int strokeWidth;
    private boolean stroking;
    private float lastX;
    private float lastY;
    private View loadingModal;
    private Button undoButton;
    private Button redoButton;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DrawView.context = context;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(2);
        brushPaint.setColor(Color.RED);
    }

    /** Shows a picture as a new starting point: the undo history begins again with it. */
    public void setBitmap(Bitmap picture) {
        bitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        stroking = false;
        steps.clear();
        steps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        step = 0;
        updateButtons();
        invalidate();
    }

    public Bitmap getCurrentBitmap() {
        return bitmap;
    }

    /** Commits a stroke still in progress and drops the brush preview, so the picture is finished. */
    public void prepare() {
        if (stroking) {
            stroking = false;
            addStep();
        }
        strokeChanged = false;
        invalidate();
    }

    public void setMode(DrawMode mode) {
        this.mode = mode;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setLoadingModal(View loadingModal) {
        this.loadingModal = loadingModal;
    }

    public void setButtons(Button undoButton, Button redoButton) {
        this.undoButton = undoButton;
        this.redoButton = redoButton;
        updateButtons();
    }

    public void undo() {
        if (step > 0) {
            restore(step - 1);
        }
    }

    public void redo() {
        if (step < steps.size() - 1) {
            restore(step + 1);
        }
    }

    private void restore(int index) {
        step = index;
        bitmap = steps.get(index).copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        updateButtons();
        invalidate();
    }

    /** Records the picture as a new step; what could be redone is dropped. */
    private void addStep() {
        steps.subList(step + 1, steps.size()).clear();
        steps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        step++;
        updateButtons();
    }

    private void updateButtons() {
        if (undoButton != null) {
            undoButton.setEnabled(step > 0);
            redoButton.setEnabled(step < steps.size() - 1);
        }
    }

    /** Fits the whole picture, centred, into the view. */
    private void fit() {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        toView.invert(toBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        fit();
        canvas.drawBitmap(bitmap, toView, null);
        if (strokeChanged) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, strokeWidth / 2f, brushPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || mode == DrawMode.ZOOM) {
            return false;
        }
        strokeChanged = false;
        fit();
        if (mode == DrawMode.AUTO_CLEAR) {
            float[] point = {event.getX(), event.getY()};
            toBitmap.mapPoints(point);
            int x = (int) point[0];
            int y = (int) point[1];
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
                new MagicEraseTask().execute(x, y);
            }
            return true;
        }
        // The stroke is drawn above the finger by the offset bar's progress, so the finger does not hide it.
        float[] point = {event.getX(), event.getY() - Eraser_Activity.offsetBar.getProgress()};
        toBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroking = true;
                lastX = point[0];
                lastY = point[1];
                // fall through: a touch alone clears a dot
            case MotionEvent.ACTION_MOVE:
                clearPaint.setStrokeWidth(toBitmap.mapRadius(strokeWidth));
                bitmapCanvas.drawLine(lastX, lastY, point[0], point[1], clearPaint);
                lastX = point[0];
                lastY = point[1];
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                prepare();
                break;
        }
        invalidate();
        return true;
    }

    /** Whether each channel, alpha too, of a lies within limit of b's. */
    static boolean isClose(int a, int b, int limit) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >>> shift) & 0xFF) - ((b >>> shift) & 0xFF)) > limit) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the pixels whose colour is within the tolerance of pixel (x, y): those connected to it,
     * or with fullErase every one of them.
     */
    static void clearSimilar(int[] pixels, int width, int x, int y, int tolerance, boolean all) {
        int target = pixels[y * width + x];
        int limit = tolerance * 255 / 100;
        if (all) {
            for (int i = 0; i < pixels.length; i++) {
                if (isClose(pixels[i], target, limit)) {
                    pixels[i] = Color.TRANSPARENT;
                }
            }
            return;
        }
        boolean[] seen = new boolean[pixels.length];
        int[] queue = new int[pixels.length];
        int head = 0;
        int tail = 0;
        queue[tail++] = y * width + x;
        seen[y * width + x] = true;
        while (head < tail) {
            int i = queue[head++];
            pixels[i] = Color.TRANSPARENT;
            int[] neighbours = {i % width > 0 ? i - 1 : -1, i % width < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : neighbours) {
                if (n >= 0 && n < pixels.length && !seen[n] && isClose(pixels[n], target, limit)) {
                    seen[n] = true;
                    queue[tail++] = n;
                }
            }
        }
    }

    /** Magic erase off the main thread, with the loading modal shown meanwhile. */
    private class MagicEraseTask extends AsyncTask<Integer, Void, int[]> {
        private final Bitmap target = bitmap;

        @Override
        protected void onPreExecute() {
            loadingModal.setVisibility(View.VISIBLE);
        }

        @Override
        protected int[] doInBackground(Integer... point) {
            int[] pixels = new int[target.getWidth() * target.getHeight()];
            target.getPixels(pixels, 0, target.getWidth(), 0, 0, target.getWidth(), target.getHeight());
            clearSimilar(pixels, target.getWidth(), point[0], point[1], tolerance, fullErase);
            return pixels;
        }

        @Override
        protected void onPostExecute(int[] pixels) {
            if (target == bitmap) {
                bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                addStep();
                invalidate();
            }
            loadingModal.setVisibility(View.INVISIBLE);
        }
    }
}
