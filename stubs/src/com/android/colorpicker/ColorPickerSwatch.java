// Stand-in for the colour picker's ColorPickerSwatch: a round swatch of one colour, with a thick
// border when selected; a click reports its colour.
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public class ColorPickerSwatch extends ImageView {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerSwatch(Context context, int color, boolean checked,
            OnColorSelectedListener listener) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setStroke((int) (density * (checked ? 4 : 1)), checked ? Color.BLACK : Color.LTGRAY);
        setBackground(circle);
        setSelected(checked);
        if (listener != null) {
            setOnClickListener(v -> listener.onColorSelected(color));
        }
    }
}
