// Stand-in for the colour picker's ColorPickerPalette: a table of colour swatches, the selected
// ones marked. The caller keeps the selection and redraws on each pick.
package com.android.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

public class ColorPickerPalette extends TableLayout {

    private ColorPickerSwatch.OnColorSelectedListener mListener;
    private int mSwatchSize;
    private int mColumns;

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size 1 gives large swatches, any other small ones; the listener may be null. */
    public void init(int size, int columns, ColorPickerSwatch.OnColorSelectedListener listener) {
        mSwatchSize = (int) (getResources().getDisplayMetrics().density * (size == 1 ? 64 : 32));
        mColumns = columns;
        mListener = listener;
    }

    public void drawPalette(ArrayList<Integer> colors, ArrayList<Integer> selected) {
        drawPalette(colors, selected, null);
    }

    /** Lays the colours out in rows of the init columns; descriptions, if given, per colour. */
    public void drawPalette(ArrayList<Integer> colors, ArrayList<Integer> selected,
            String[] descriptions) {
        removeAllViews();
        TableRow row = null;
        int margin = mSwatchSize / 16;
        for (int i = 0; i < colors.size(); i++) {
            if (i % mColumns == 0) {
                row = new TableRow(getContext());
                addView(row);
            }
            int color = colors.get(i);
            ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), color,
                    selected.contains(color), mListener);
            if (descriptions != null) {
                swatch.setContentDescription(descriptions[i]);
            }
            TableRow.LayoutParams params = new TableRow.LayoutParams(mSwatchSize, mSwatchSize);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
    }
}
