package com.quateno.admin.util;

import android.content.Context;
import android.view.View;

// SKELETON: to be written.
public class RangeSeekBar<T extends Number> extends View {
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
    }

    public void setSelectedMinValue(T value) {
    }

    public void setSelectedMaxValue(T value) {
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
