// Stand-in for SmartCropper (me.pqpo.smartcropperlib, native OpenCV, not served here). scan finds the
// document as the bounding box of the pixels that differ from the background colour, taken as the mean of
// the four image corners; with no such pixels it gives the whole image.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class SmartCropper {
    /** Summed RGB difference from the background above which a pixel belongs to the document. */
    private static final int THRESHOLD = 90;

    /** Corners in the order left-top, right-top, right-bottom, left-bottom, in bitmap pixels. */
    public static Point[] scan(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] corners = {bitmap.getPixel(0, 0), bitmap.getPixel(w - 1, 0),
                bitmap.getPixel(w - 1, h - 1), bitmap.getPixel(0, h - 1)};
        int r = 0, g = 0, b = 0;
        for (int c : corners) {
            r += Color.red(c);
            g += Color.green(c);
            b += Color.blue(c);
        }
        r /= 4;
        g /= 4;
        b /= 4;
        int step = Math.max(1, Math.max(w, h) / 500);
        int minX = w, minY = h, maxX = -1, maxY = -1;
        int[] row = new int[w];
        for (int y = 0; y < h; y += step) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x += step) {
                int p = row[x];
                int d = Math.abs(Color.red(p) - r) + Math.abs(Color.green(p) - g) + Math.abs(Color.blue(p) - b);
                if (d > THRESHOLD) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        if (maxX <= minX || maxY <= minY) return fullImage(w, h);
        maxX = Math.min(w - 1, maxX + step - 1);
        maxY = Math.min(h - 1, maxY + step - 1);
        return new Point[]{new Point(minX, minY), new Point(maxX, minY), new Point(maxX, maxY), new Point(minX, maxY)};
    }

    private static Point[] fullImage(int w, int h) {
        return new Point[]{new Point(0, 0), new Point(w - 1, 0), new Point(w - 1, h - 1), new Point(0, h - 1)};
    }
}
