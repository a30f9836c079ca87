// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart is not served): the list of
// coloured forms (square or circle) with labels that a chart draws above or below its data (or over it
// when drawn inside). Items run in a row (wrapping to new lines when word wrap is on) or one per line;
// the legend takes at most maxSizePercent of the chart's height. Sizes are in dp.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public class Legend {

    public enum LegendForm {
        SQUARE,
        CIRCLE
    }

    /** LEFT is the only alignment here; the legend starts at the chart's left edge. */
    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendVerticalAlignment {
        TOP,
        BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL,
        VERTICAL
    }

    private static final float TEXT_SIZE_DP = 11f;
    private static final float LINE_SPACE_DP = 3f;

    private boolean enabled = true;
    private boolean drawInside = false;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendForm form = LegendForm.SQUARE;
    private boolean wordWrapEnabled = false;
    private float maxSizePercent = 0.95f;
    private float formSize = 8f;
    private float formToTextSpace = 5f;
    private float xEntrySpace = 6f;
    private int textColor = Color.BLACK;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    /** LEFT, the only alignment, is where the legend is always drawn. */
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        this.verticalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrapEnabled = enabled;
    }

    public void setMaxSizePercent(float maxSize) {
        this.maxSizePercent = maxSize;
    }

    public float getMaxSizePercent() {
        return maxSizePercent;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }

    public void setFormToTextSpace(float space) {
        this.formToTextSpace = space;
    }

    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** Height in pixels that the items need in the given width. */
    public float getNeededHeight(float width, List<String> labels, float density) {
        return layout(width, labels, density, null, 0, 0, null);
    }

    /** Draws the items from (left, top) within width; colours pair with labels by index. */
    public void draw(Canvas canvas, float left, float top, float width, List<String> labels, List<Integer> colors,
            float density) {
        layout(width, labels, density, canvas, left, top, colors);
    }

    private float layout(float width, List<String> labels, float density, Canvas canvas, float left, float top,
            List<Integer> colors) {
        if (labels.isEmpty()) {
            return 0;
        }
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        textPaint.setColor(textColor);
        float formPx = formSize * density;
        float formSpace = formToTextSpace * density;
        float entrySpace = xEntrySpace * density;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float lineHeight = Math.max(textHeight, formPx) + LINE_SPACE_DP * density;

        float x = 0;
        float y = 0;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            float itemWidth = formPx + formSpace + textPaint.measureText(label);
            if (i > 0) {
                boolean newLine = orientation == LegendOrientation.VERTICAL
                        || (wordWrapEnabled && x + entrySpace + itemWidth > width);
                if (newLine) {
                    x = 0;
                    y += lineHeight;
                } else {
                    x += entrySpace;
                }
            }
            if (canvas != null) {
                float centerY = top + y + lineHeight / 2;
                formPaint.setColor(colors.get(i));
                if (form == LegendForm.CIRCLE) {
                    canvas.drawCircle(left + x + formPx / 2, centerY, formPx / 2, formPaint);
                } else {
                    canvas.drawRect(left + x, centerY - formPx / 2, left + x + formPx, centerY + formPx / 2, formPaint);
                }
                canvas.drawText(label, left + x + formPx + formSpace, centerY - (fm.ascent + fm.descent) / 2, textPaint);
            }
            x += itemWidth;
        }
        return y + lineHeight;
    }
}
