/* Stand-in for the outside photo optimizer o4.a_2: stretches each colour channel to the full range. */
package o4;

import android.graphics.Bitmap;
import android.graphics.Color;

public class a_2 {
    /** A new bitmap whose red, green and blue each span 0 to 255 over the visible pixels; alpha is kept. */
    public static Bitmap a(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] min = {255, 255, 255};
        int[] max = {0, 0, 0};
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                continue;
            }
            for (int c = 0; c < 3; c++) {
                int value = (pixel >> (16 - 8 * c)) & 0xFF;
                min[c] = Math.min(min[c], value);
                max[c] = Math.max(max[c], value);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int result = pixels[i] & 0xFF000000;
            for (int c = 0; c < 3; c++) {
                int value = (pixels[i] >> (16 - 8 * c)) & 0xFF;
                if (max[c] > min[c]) {
                    value = Math.max(0, Math.min(255, (value - min[c]) * 255 / (max[c] - min[c])));
                }
                result |= value << (16 - 8 * c);
            }
            pixels[i] = result;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
