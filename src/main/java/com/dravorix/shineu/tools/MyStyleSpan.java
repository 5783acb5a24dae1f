/*
 * Applies its style to drawing and to measuring alike, each time deriving a typeface from the
 * paint's current one with Typeface.create, so measured widths match the drawn text.
 */
package com.dravorix.shineu.tools;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * A StyleSpan that sets the span's text to the given style (for example Typeface.BOLD) on the
 * current typeface.
 */
public class MyStyleSpan extends StyleSpan {
	public MyStyleSpan(int style) {
		super(style);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setTypeface(Typeface.create(ds.getTypeface(), getStyle()));
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(Typeface.create(paint.getTypeface(), getStyle()));
	}
}
