// Stand-in for the WheelPicker library: a framework NumberPicker showing the items, written for this app.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final NumberPicker numberPicker;
    private List<?> data = new ArrayList<>();
    private OnItemSelectedListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberPicker = new NumberPicker(context);
        numberPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(numberPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only a pick by the user reaches the listener; setSelectedItemPosition does not.
        numberPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (listener != null) {
                listener.onItemSelected(this, data.get(newValue), newValue);
            }
        });
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
        String[] labels = new String[data.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(data.get(i));
        }
        // Old labels go first, so a shorter list never meets a larger max value.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(Math.max(labels.length - 1, 0));
        numberPicker.setDisplayedValues(labels.length > 0 ? labels : null);
        numberPicker.setWrapSelectorWheel(false);
    }

    public int getSelectedItemPosition() {
        return numberPicker.getValue();
    }

    /** A position outside the items (e.g. -1) selects the nearest one. */
    public void setSelectedItemPosition(int position) {
        numberPicker.setValue(Math.max(0, Math.min(position, numberPicker.getMaxValue())));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
