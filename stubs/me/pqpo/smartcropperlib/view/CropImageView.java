// Stand-in for SmartCropper's CropImageView (not served here): an ImageView that shows the picture with
// four draggable crop corners and crops the quadrilateral they enclose to an upright rectangle.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import me.pqpo.smartcropperlib.SmartCropper;

/**
 * Draws only the crop outline and a circle at each corner, and lets one corner at a time be
 * dragged, clamped inside the bitmap; unlike the library's view, there is no magnifier, no guide
 * lines, no shaded mask outside the crop and no dragging of edge mid-points.
 */
public class CropImageView extends AppCompatImageView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Point[] cropPoints;
    private boolean autoScanEnable = true;
    private int dragging = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * The custom crop attributes that the library's view reads from the layout, such as line
     * colour and width, are ignored here: the line colour and the stroke width of three density
     * units are fixed.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(Color.rgb(0x00, 0x99, 0xFF));
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setImageToCrop(Bitmap bmp) {
        bitmap = bmp;
        setImageBitmap(bmp);
        cropPoints = autoScanEnable ? SmartCropper.scan(bmp) : fullPoints();
        invalidate();
    }

    public void setAutoScanEnable(boolean enable) {
        autoScanEnable = enable;
    }

    public void setCropPoints(Point[] points) {
        cropPoints = points;
        invalidate();
    }

    public void setFullImgCrop() {
        cropPoints = fullPoints();
        invalidate();
    }

    /** True when there are four corners that form a convex quadrilateral. */
    public boolean canRightCrop() {
        if (bitmap == null || cropPoints == null || cropPoints.length != 4) return false;
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = cropPoints[i], b = cropPoints[(i + 1) % 4], c = cropPoints[(i + 2) % 4];
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) return false;
            sign = s;
        }
        return true;
    }

    /** The picture inside the corners, straightened to a rectangle; null when it can't be cropped. */
    public Bitmap crop() {
        if (!canRightCrop()) return null;
        Point lt = cropPoints[0], rt = cropPoints[1], rb = cropPoints[2], lb = cropPoints[3];
        int w = (int) Math.max(1, Math.max(Math.hypot(rt.x - lt.x, rt.y - lt.y), Math.hypot(rb.x - lb.x, rb.y - lb.y)));
        int h = (int) Math.max(1, Math.max(Math.hypot(lb.x - lt.x, lb.y - lt.y), Math.hypot(rb.x - rt.x, rb.y - rt.y)));
        float[] src = {lt.x, lt.y, rt.x, rt.y, rb.x, rb.y, lb.x, lb.y};
        float[] dst = {0, 0, w, 0, w, h, 0, h};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private Point[] fullPoints() {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        return new Point[]{new Point(0, 0), new Point(w - 1, 0), new Point(w - 1, h - 1), new Point(0, h - 1)};
    }

    /** The corners in view coordinates, as x0,y0,x1,y1,... */
    private float[] viewPoints() {
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[2 * i] = cropPoints[i].x;
            pts[2 * i + 1] = cropPoints[i].y;
        }
        getImageMatrix().mapPoints(pts);
        for (int i = 0; i < 4; i++) {
            pts[2 * i] += getPaddingLeft();
            pts[2 * i + 1] += getPaddingTop();
        }
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropPoints == null || cropPoints.length != 4) return;
        float[] p = viewPoints();
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        for (int i = 1; i < 4; i++) path.lineTo(p[2 * i], p[2 * i + 1]);
        path.close();
        canvas.drawPath(path, linePaint);
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < 4; i++) canvas.drawCircle(p[2 * i], p[2 * i + 1], radius, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropPoints == null || cropPoints.length != 4) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = viewPoints();
                float reach = 32 * getResources().getDisplayMetrics().density;
                dragging = -1;
                for (int i = 0; i < 4; i++) {
                    double d = Math.hypot(event.getX() - p[2 * i], event.getY() - p[2 * i + 1]);
                    if (d <= reach) {
                        reach = (float) d;
                        dragging = i;
                    }
                }
                return dragging >= 0 || super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) break;
                Matrix inverse = new Matrix();
                if (!getImageMatrix().invert(inverse)) return true;
                float[] pt = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                inverse.mapPoints(pt);
                int x = Math.round(Math.max(0, Math.min(bitmap.getWidth() - 1, pt[0])));
                int y = Math.round(Math.max(0, Math.min(bitmap.getHeight() - 1, pt[1])));
                cropPoints[dragging] = new Point(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging >= 0) {
                    dragging = -1;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
