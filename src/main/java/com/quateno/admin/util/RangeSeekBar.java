/*
 * Draws a two-thumb range slider and turns drags into a selected minimum and maximum. Both
 * positions are held as fractions from 0 to 1 with normalizedMin never above normalizedMax. toX
 * maps them to pixels for drawing, and value maps them back to the caller's number type for
 * reporting. A touch picks a thumb on down, moves it on each move, and reports both bounds to the
 * listener on up or cancel.
 */
package com.quateno.admin.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar from absoluteMinValue to absoluteMaxValue with two thumbs, the selected minimum and
 * maximum. A drag moves the nearer thumb (never past the other); the listener hears the new values
 * when the finger is lifted.
 */
public class RangeSeekBar<T extends Number> extends View {
    private final T absoluteMinValue;
    /**
     * The bounds are kept as doubles so every Number type shares one arithmetic path;
     * absoluteMinValue is kept only to learn which type value() must return.
     */
    private final double min, max;
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double normalizedMin = 0, normalizedMax = 1;
    private int draggedThumb = -1;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        min = absoluteMinValue.doubleValue();
        max = absoluteMaxValue.doubleValue();
        // The radius is 12 dp in pixels; the height (three radii) and the line width (a third of a
        // radius) are derived from it.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setSelectedMinValue(T value) {
        // Clamped to 0..1 and to the current maximum, so the order of the two setter calls
        // matters: on a 0..100 bar with the max at 40, setSelectedMinValue(60) leaves the min at
        // 0.4, so set the max first when widening.
        normalizedMin = Math.min(normalize(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(normalize(value), normalizedMin);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double normalize(T value) {
        // Example: on a 100..500 bar, 300 gives 0.5 and 700 is clamped to 1; equal bounds give 0
        // instead of dividing by zero.
        return max == min ? 0 : Math.max(0, Math.min(1, (value.doubleValue() - min) / (max - min)));
    }

    @SuppressWarnings("unchecked")
    private T value(double normalized) {
        // Example: an Integer bar from 0 to 10 at 0.46 gives 4.6, rounded to 5. Float and Long are
        // converted likewise, and any other Number type comes back as a Double.
        double v = min + normalized * (max - min);
        if (absoluteMinValue instanceof Float)
            return (T) Float.valueOf((float) v);
        if (absoluteMinValue instanceof Integer)
            return (T) Integer.valueOf((int) Math.round(v));
        if (absoluteMinValue instanceof Long)
            return (T) Long.valueOf(Math.round(v));
        return (T) Double.valueOf(v);
    }

    private float toX(double normalized) {
        // The track is inset by one radius at each end so thumbs at 0 and 1 are drawn whole; with
        // width 200 and radius 10, 0.5 maps to 10 + 0.5 × 180 = 100.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec's size whatever its mode, and the height is always three radii.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (thumbRadius * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(0xff1565C0);
        canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, paint);
        canvas.drawCircle(toX(normalizedMin), y, thumbRadius, paint);
        canvas.drawCircle(toX(normalizedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar, or one too narrow to leave any track, ignores touches; this also keeps
        // the divisor on the next line above zero.
        if (!isEnabled() || getWidth() <= 2 * thumbRadius)
            return false;
        double normalized = Math.max(0, Math.min(1, (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins, and ties go to the min thumb. When the thumbs coincide,
                // the side of the touch decides instead; otherwise two thumbs both at 0 would
                // always pick the min, which cannot pass the max, and the pair could not move.
                draggedThumb = Math.abs(normalized - normalizedMin) <= Math.abs(normalized - normalizedMax) ? 0 : 1;
                if (normalizedMin == normalizedMax)
                    draggedThumb = normalized < normalizedMin ? 0 : 1;
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each thumb stops at the other, so the min never passes the max.
                if (draggedThumb == 0)
                    normalizedMin = Math.min(normalized, normalizedMax);
                else if (draggedThumb == 1)
                    normalizedMax = Math.max(normalized, normalizedMin);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 makes any move before the next down leave both thumbs alone. The
                // listener hears only the final values, on cancel as well as on up.
                draggedThumb = -1;
                if (listener != null)
                    listener.onRangeSeekBarValuesChanged(this, value(normalizedMin), value(normalizedMax));
                break;
        }
        return true;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
