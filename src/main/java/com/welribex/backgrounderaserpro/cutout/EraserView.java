/*
 * Collects a finger trace and draws it live. Each down or move appends an int point and extends
 * one path, and onDraw paints the stretched picture with that path on top. The point list is
 * handed out as is, so it stays the one record of the latest trace, and the lift hands control to
 * the host activity.
 */
package com.welribex.backgrounderaserpro.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture stretched to the view and records the outline a finger traces over it, in
 * view coordinates. When the finger lifts, the Finger_crop holding it cuts the picture out.
 */
public class EraserView extends View {
    private final Bitmap bitmap;
    /**
     * Cleared on each touch-down, so it holds one trace; getPoints hands out this same list.
     */
    private final List<Point> points = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public EraserView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.YELLOW);
    }

    public List<Point> getPoints() {
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds follow the current view size, so the picture fills the view without keeping
        // its aspect ratio.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, bounds, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                ((Finger_crop) getContext()).applyEraseAndOpen(getWidth(), getHeight());
                return true;
            default:
                // Cancel and other actions leave the points and path untouched and do not redraw.
                return true;
        }
        points.add(new Point(x, y));
        invalidate();
        return true;
    }
}
