/*
 * Turns a ZXing BitMatrix into an ARGB_8888 Bitmap of the same width and height, one pixel per
 * cell: black for set cells and white for unset ones.
 */
package lib.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

/**
 * Draws a QR matrix into a bitmap: set modules black, the rest white. Touches no view, so it may
 * run off the main thread.
 */
public final class QrBitmapRenderer {

    private QrBitmapRenderer() {
    }

    public static Bitmap render(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One int per cell, filled row by row; a 256×256 matrix needs 65,536 entries.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: cell x=3, y=2 in a width-256 matrix lands at 2 * 256 + 3 = 515.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
