package com.welribex.backgrounderaserpro.cutout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Arrays;

public class BorderEffect {
    /** Chamfer steps (dx, dy, cost): 3 per straight step, 4 per diagonal one. */
    private static final int[][] STEPS = {{-1, 0, 3}, {0, -1, 3}, {-1, -1, 4}, {1, -1, 4}};

    /**
     * A new bitmap, grown by width on each side, with the picture over an outline of that width in
     * color around its non-transparent shape.
     */
    public static Bitmap addBorder(Bitmap source, int color, int width) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int w = sourceWidth + 2 * width;
        int h = sourceHeight + 2 * width;
        int[] pixels = new int[sourceWidth * sourceHeight];
        source.getPixels(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        // distance[i] is three times the distance of pixel i from the shape, by two chamfer passes.
        int[] distance = new int[w * h];
        Arrays.fill(distance, Integer.MAX_VALUE / 2);
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) > 0) {
                distance[(i / sourceWidth + width) * w + i % sourceWidth + width] = 0;
            }
        }
        for (int sign = 1; sign >= -1; sign -= 2) {
            for (int n = 0; n < distance.length; n++) {
                int i = sign > 0 ? n : distance.length - 1 - n;
                for (int[] step : STEPS) {
                    int x = i % w + sign * step[0];
                    int y = i / w + sign * step[1];
                    if (x >= 0 && x < w && y >= 0 && y < h) {
                        distance[i] = Math.min(distance[i], distance[y * w + x] + step[2]);
                    }
                }
            }
        }
        int[] border = new int[w * h];
        for (int i = 0; i < border.length; i++) {
            border[i] = distance[i] <= 3 * width ? color : Color.TRANSPARENT;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(border, 0, w, 0, 0, w, h);
        new Canvas(result).drawBitmap(source, width, width, null);
        return result;
    }
}
