/*
 * resizeText runs on every size change and every text change. It starts from the text size the
 * view had after construction, lowers it one pixel at a time until fits accepts the text or the 8
 * sp floor is reached, and then applies the result in pixels. fits checks the width of a
 * single-line view and the laid-out height of a multi-line one.
 */
package com.torneren.smartscale.ui.elements;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, one pixel at a time, until the text fits its size. The size
 * set in XML is the largest it uses.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read once. The setTextSize calls in resizeText do not change it, so the text can grow
        // back to this size when more room appears.
        maxTextSize = getTextSize();
        // 8 sp in pixels; with a scaledDensity of 2 this is 16 px.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    private void resizeText(int width, int height) {
        // TextView calls onTextChanged from its constructor, before init; the view has no size then.
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // maxTextSize is still 0 during the constructor's onTextChanged. Empty text, or a view
        // with no room, keeps the current size.
        if (maxTextSize == 0 || textWidth <= 0 || textHeight <= 0 || text.length() == 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && !fits(text, paint, textWidth, textHeight)) {
            // Clamped so the loop ends exactly on the floor: from 9.5 px with a floor of 9 px it
            // steps to 9, not to 8.5.
            size = Math.max(size - 1, minTextSize);
            paint.setTextSize(size);
        }
        // setTextSize requests a new layout, so an unchanged size is not set again.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, int width, int height) {
        // A single line cannot wrap, so only its width counts; any other view wraps at width and
        // is judged by its height.
        if (getMaxLines() == 1) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
