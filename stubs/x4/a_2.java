/* Stand-in for the outside checkerboard drawable x4.a_2: grey and white squares, the usual backdrop of transparency. */
package x4;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Paints white and light-grey squares of size pixels (20 unless e sets another) across its bounds,
 * white where column plus row is even.
 */
public class a_2 extends Drawable {
    private final int size;
    private final Paint paint = new Paint();

    private a_2(int size) {
        this.size = size;
    }

    public static a_2 b() {
        return new b_2().d();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        for (int y = bounds.top; y < bounds.bottom; y += size) {
            for (int x = bounds.left; x < bounds.right; x += size) {
                paint.setColor(((x - bounds.left + y - bounds.top) / size) % 2 == 0 ? 0xFFFFFFFF : 0xFFCCCCCC);
                canvas.drawRect(x, y, Math.min(x + size, bounds.right), Math.min(y + size, bounds.bottom), paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public static class b_2 {
        private int size = 20;

        public b_2 e(int size) {
            this.size = size;
            return this;
        }

        public a_2 d() {
            return new a_2(size);
        }
    }
}
