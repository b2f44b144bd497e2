/*
 * Shows an image fitted to the view and lets the user pinch it between 1x and 4x and drag it while
 * zoomed. The first pinch switches from FIT_CENTER to MATRIX starting from a copy of the fitted
 * matrix; from then on scale and matrix change together. Each change ends in keepInside, which
 * centres or clamps the image. canScrollHorizontally tells a parent whether a drag still has image
 * to reveal on that side.
 */
package com.quateno.admin.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image and lets two fingers zoom it (up to 4x) and one finger pan it.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so scale × factor stays within 1..4; at scale 3 a pinch factor
                // of 1.6 is cut to 4/3, ending at exactly 4.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                if (getScaleType() != ScaleType.MATRIX) {
                    // Copying the fitted matrix before switching type keeps the image where
                    // FIT_CENTER drew it, so the zoom grows from the fitted view rather than
                    // jumping.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts fitted again, and the next pinch copies the fresh fitted matrix.
        scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Panning runs only while zoomed and no pinch is in progress; last is updated on every
        // event, the down included, so the first move measures from where the finger landed.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            keepInside();
        }
        last.set(event.getX(), event.getY());
        return true;
    }

    /**
     * True while the zoomed image has more to show on that side (direction < 0: left).
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = imageBounds();
        if (scale <= 1f || bounds == null) {
            return false;
        }
        // One pixel of slack stops rounding at an edge from reporting that more image is left to
        // show.
        return direction < 0 ? bounds.left < -1 : bounds.right > getWidth() + 1;
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // The drawable's own size, mapped through the matrix, gives the image's rectangle on
        // screen.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Centres the image where it is smaller than the view and keeps its edges from moving inside.
     */
    private void keepInside() {
        RectF bounds = imageBounds();
        if (bounds != null) {
            matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            // Example: in a 100-wide view an image spanning 10..70 moves by 20 - 10 = 10, to
            // 20..80, centred. A 150-wide image at 20..170 moves by -20 to pin its left edge, and
            // one at -80..70 moves by 30 to pin its right edge.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
