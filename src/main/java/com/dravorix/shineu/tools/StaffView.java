/*
 * Draws a ruler on a fixed background and turns sideways drags into steps of interval on the float
 * field result. onTouchEvent counts drag distance, step changes result and invalidates, and onDraw
 * then calls drawStaff to lay the ticks out around the new result before drawing the fixed red
 * line and cursor bitmap. The text view belongs to the caller and is only written here. Pixel
 * spacing comes from dimension resources, read through MyApplication's context when the view is
 * created.
 */
package com.dravorix.shineu.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;

/**
 * A ruler with one scale, dragged sideways to set a value: the one-value twin of doubleStaffView.
 * The red line stands ten intervals below the ruler's value, so callers hand in the shown value
 * plus interdistant (ten intervals, e.g. 1 for an interval of 0.1). The value under the line,
 * result minus interdistant, is written to the text view on every touch.
 */
public class StaffView extends View {
	private int interdistant;
	private Bitmap background;
	private Bitmap pointer;
	private Paint paint;
	private Paint linePaint;

	/**
	 * Declared before move, which reads it during field initialisation.
	 */
	private int jiange = (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_jiangge);
	/**
	 * Pixels per single interval step, e.g. jiange 40 gives 4.
	 */
	private int move = jiange / 10;
	private int num_left = (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_num_left);
	/**
	 * The ruler's value, one major gap right of the line; it starts at initValue, and step keeps
	 * it at 0 or above.
	 */
	private float result;

	private TextView mTextView;
	/**
	 * X position of the last counted drag step, reset on every ACTION_DOWN and after each step.
	 */
	private float initx = 0;
	private float interval;

	/**
	 * Limits on the value under the line, not on result: onTouchEvent refuses a step once that
	 * value has reached them.
	 */
	private int min, max;

	public StaffView(Context context, float initValue, float interval, String unit, TextView mTextView,
			int interdistant, int min, int max) {
		super(context);
		this.min = min;
		this.max = max;
		paint = new Paint();
		paint.setAntiAlias(true);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.RED);
		setFocusable(true); //设可接受焦点
		background = BitmapFactory.decodeResource(getResources(), R.drawable.rulebg);
		pointer = BitmapFactory.decodeResource(getResources(), R.drawable.rule_cursor);
		this.mTextView = mTextView;
		this.result = initValue; //设置默认值
		this.interval = interval;
		this.interdistant = interdistant;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);

		paint.setColor(getResources().getColor(R.color.rulercoler));
		paint.setTextSize(MyApplication.getContext().getResources().getDimension(R.dimen.ruler_textsize));

		canvas.drawBitmap(background, new Matrix(), paint);

		drawStaff(canvas);

		//表距
		int biaoju = num_left + jiange;
		// One major gap right of num_left, stopping 6px above the bottom edge.
		canvas.drawLine(biaoju, 0, biaoju, canvas.getHeight() - 6, linePaint);
		if (pointer != null) {
			// Centres the cursor bitmap on the line.
			canvas.drawBitmap(pointer, biaoju - pointer.getWidth() / 2f, 0, paint);
		}
	}

	/**
	 * Draws three major ticks with their labels and the minor ticks between them, placed so that
	 * result falls two major gaps right of num_left, one gap right of the line.
	 */
	private void drawStaff(Canvas canvas) {
		int num_x = num_left;

		// midd is the index, among the three major ticks, of the tick at result minus mod
		// intervals.
		int mod = 0;
		int midd = 2;

		// With result 0, mod stays 0 and the division is skipped.
		if (result != 0) {
			// The interval count within the current block of ten. For example, result 23.4 with
			// interval 0.1 gives 234 intervals, so mod is 4.
			mod = (int) (Arithmetic.div(result, interval, 1) % 10);
		}

		// From mod 3 on, the major tick below result is the second one, shifted right by
		// (10 - mod) steps. Otherwise it is the third, and all shift left by mod steps.
		if (mod >= 3) {
			midd = 1;
			// For result 23.4 and interval 0.1, mod 4 shifts num_x right by 6 steps, so the tick
			// labelled 23 sits 6 steps right of the line and 23.4 lands 4 steps further on, one
			// full gap right of the line.
			num_x += (10 - mod) * move;
		} else {
			// For mod 2, num_x moves 2 steps left, so the third tick, at result minus 2 intervals,
			// ends 2 steps left of result.
			num_x -= mod * move;
		}

		float text = 0;

		// Every tick starts at basicheight; the tick bottoms and the label baseline below are all
		// offsets from it.
		int basicheight = (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_basicheight);
		int tagheight = basicheight + (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_tagheight);
		int tagmidheight = basicheight + (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_tagmidheight);
		int tagminheight = basicheight + (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_tagminheight);
		int textheight = basicheight + (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_textheight);

		// Integer division happens before the float conversion, as in doubleStaffView.
		float jiangju = jiange / 10;
		for (int i = 0; i < 3; i++) {
			if (i < midd) {
				// Labels left of the major tick below result are whole blocks of ten intervals
				// lower.
				text = result - mod * interval - (midd - i) * 10 * interval;
			} else if (i == midd) {
				text = result - mod * interval;
			} else {
				// Relies on text from the previous pass, so the passes must run in order.
				text += 10 * interval;
			}
			//解决精度问题
			text = Arithmetic.round(text, 1);
			// Negative labels are skipped, but their minor ticks are still drawn.
			if (text >= 0) {
				// 大刻度
				canvas.drawLine(num_x, basicheight, num_x, tagheight, paint);
				// The cast drops the fraction, which suits labels spaced 10 * interval apart when
				// that spacing is whole; the text starts one step left of its tick.
				canvas.drawText(Integer.toString((int) text), num_x - move, textheight, paint);
			}
			int j;
			// Nine minor ticks to the left of the major one, the fifth drawn taller as the half
			// mark.
			for (j = 1; j <= 9; j++) {
				if (j == 5) {
					canvas.drawLine(num_x - j * jiangju, basicheight, num_x - j * jiangju, tagmidheight, paint);
				} else {
					canvas.drawLine(num_x - j * jiangju, basicheight, num_x - j * jiangju, tagminheight, paint);
				}
			}

			// Minor ticks to the right are drawn only past the last major tick; the left-side
			// ticks of each later major fill the gaps between them.
			if (i == 2) {
				for (j = 1; j <= 9; j++) {
					if (j == 5) {
						canvas.drawLine(num_x + j * jiangju, basicheight, num_x + j * jiangju, tagmidheight, paint);
					} else {
						canvas.drawLine(num_x + j * jiangju, basicheight, num_x + j * jiangju, tagminheight, paint);
					}
				}
			}

			// Next major tick, one gap to the right.
			num_x += jiange;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float lastx;
		// Limits are checked against the value under the line, result minus interdistant.
		float tem = Arithmetic.round(result - interdistant, 1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the start position is kept; the press itself takes no step.
			initx = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			lastx = event.getX();
			// A 12px drag counts as one step. Resetting initx makes each further 12px another
			// step. Dragging right lowers the value and dragging left raises it.
			if (lastx > initx + 12) {
				if (tem > min) {
					step(-1);
					// initx moves only when a step is taken, so at a limit the start stays put and
					// further dragging keeps being refused.
					initx = lastx;
				}
			} else if (lastx < initx - 12) {
				if (tem < max) {
					step(1);
					initx = lastx;
				}
			}
			break;
		default:
			break;
		}
		// Runs for every event, press and release included, so the text always shows the current
		// value under the line.
		mTextView.setText(Float.toString(Arithmetic.round(result - interdistant, 1)));
		return true;
	}

	/**
	 * Moves result one interval up or down and redraws. Stepping down never takes it below 0.
	 */
	private void step(int direction) {
		if (direction > 0) {
			result = Arithmetic.add(result, interval);
		} else {
			result = Arithmetic.sub(result, interval);
			if (result < 0) {
				result = 0;
			}
		}
		// Schedules onDraw, which lays the ticks out again from the new result.
		invalidate();
	}
}
