/*
 * Holds up to 42 cells for the month in the static mShowDate. onSizeChanged sets the cell size.
 * Every draw re-reads the stored chosen day from the private properties. A touch counts as a tap
 * when it stays within touch slop, and the tap is mapped to its cell. Sliding moves the shared
 * month, refills the cells, redraws and calls changeDate.
 */
package com.dravorix.shineu.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;

/**
 * One month of the health calendar: a row of week-day names over a 7-column grid of days, Sunday
 * first. A tapped day goes to the listener's clickDate; the day chosen earlier (the private
 * properties calendar.click.month and calendar.click.day) is marked.
 */
public class CalendarCard extends View {
	private static final int TOTAL_COL = 7;
	private static final int TOTAL_ROW = 6;
	/**
	 * The month last shown, the first of that month. It is shared by both cards: HealthCalendar
	 * slides whichever card the pager or an arrow brings in, so each slide has to start from the
	 * month last shown, on either card. A new card starts again on today's month.
	 */
	private static CustomDate mShowDate;
	/**
	 * The day cells by grid position (row * 7 + column); positions outside the month are null.
	 */
	private Cell[] mCells = new Cell[TOTAL_ROW * TOTAL_COL];
	private OnCellClickListener mCellClickListener;
	private String[] mWeekNames;
	private Paint mTextPaint;
	private Paint mCirclePaint;
	private float mCellWidth;
	private float mCellHeight;
	private int touchSlop;
	private float mDownX;
	private float mDownY;

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		mCellClickListener = listener;
		CustomDate today = new CustomDate();
		// Every new card resets the shared month to the first of today's month, also for cards
		// made earlier.
		mShowDate = new CustomDate(today.getYear(), today.getMonth(), 1);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mWeekNames = new String[] { context.getString(R.string.sunday), context.getString(R.string.monday),
				context.getString(R.string.thesday), context.getString(R.string.wednesday),
				context.getString(R.string.thursday), context.getString(R.string.friday),
				context.getString(R.string.saturday) };
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillDate();
	}

	/**
	 * Makes the cells of the month on show. A card keeps them until it is slid, so while the pager
	 * is dragged the card coming in still shows the month it showed last.
	 */
	private void fillDate() {
		int year = mShowDate.getYear();
		int month = mShowDate.getMonth();
		// firstWeek is used as the column of day 1, so it must run from 0 for Sunday to 6 for
		// Saturday.
		int firstWeek = mShowDate.getWeek();
		// Day 0 of the next month rolls back to the last day of this one.
		int monthDays = new CustomDate(year, month + 1, 0).getDay();
		// Cleared first so that cells of a longer month shown before do not stay behind.
		for (int i = 0; i < mCells.length; i++) {
			mCells[i] = null;
		}
		for (int day = 1; day <= monthDays; day++) {
			// A 31-day month starting on Saturday puts day 31 at 6 + 30 = 36, row 5, column 1,
			// which is still inside the 42 slots.
			int position = firstWeek + day - 1;
			Cell cell = new Cell(position / TOTAL_COL, position % TOTAL_COL);
			cell.setDate(new CustomDate(year, month, day));
			mCells[position] = cell;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The week-day header takes one row above the six rows of days.
		mCellWidth = w / (float) TOTAL_COL;
		// A 700×800 view gives cells 100 wide and about 114.3 high.
		mCellHeight = h / (float) (TOTAL_ROW + 1);
		mTextPaint.setTextSize(Math.min(mCellWidth, mCellHeight) * 0.4f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The same radius serves the filled chosen-day circle and the today outline.
		float radius = Math.min(mCellWidth, mCellHeight) * 0.42f;

		mTextPaint.setColor(getResources().getColor(R.color.healthcalgreen));
		for (int col = 0; col < TOTAL_COL; col++) {
			drawCentredText(canvas, mWeekNames[col], col, -1);
		}

		int chosenMonth = readClickProperty("calendar.click.month");
		int chosenDay = readClickProperty("calendar.click.day");
		for (Cell cell : mCells) {
			if (cell == null) {
				continue;
			}
			CustomDate date = cell.date;
			float cx = (cell.col + 0.5f) * mCellWidth;
			// Adding 1.5 skips the header row and centres in the cell, so row 0 is centred at 1.5
			// cell heights.
			float cy = (cell.row + 1.5f) * mCellHeight;
			boolean before = DateTool.isBeforeDay(date);
			// The chosen day matches by month and day only, not year, and is marked only when it
			// is not past.
			if (date.getMonth() == chosenMonth && date.getDay() == chosenDay && !before) {
				mCirclePaint.setStyle(Paint.Style.FILL);
				mCirclePaint.setColor(getResources().getColor(R.color.healthcalgreen));
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
				mTextPaint.setColor(getResources().getColor(R.color.white));
			} else {
				boolean today = DateTool.isToday(date);
				if (today) {
					mCirclePaint.setStyle(Paint.Style.STROKE);
					mCirclePaint.setStrokeWidth(Math.max(1f, radius / 12));
					mCirclePaint.setColor(getResources().getColor(R.color.healthcalgreen));
					canvas.drawCircle(cx, cy, radius, mCirclePaint);
				}
				// Past days, today and tomorrow cannot start a programme and are greyed.
				if (before || today || DateTool.isNextday(date)) {
					mTextPaint.setColor(getResources().getColor(R.color.txt_color_gray));
				} else {
					mTextPaint.setColor(getResources().getColor(R.color.canlendar_text_color));
				}
			}
			drawCentredText(canvas, String.valueOf(date.getDay()), cell.col, cell.row);
		}
	}

	/**
	 * Draws text centred in a cell; row -1 is the week-day header.
	 */
	private void drawCentredText(Canvas canvas, String text, int col, int row) {
		float x = (col + 0.5f) * mCellWidth;
		// Subtracting half of ascent plus descent puts the middle of the glyphs on the cell's
		// centre line.
		float y = (row + 1.5f) * mCellHeight - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		canvas.drawText(text, x, y, mTextPaint);
	}

	/**
	 * The chosen month or day that HealthCalendar stored, or -1 when none is stored.
	 */
	private int readClickProperty(String key) {
		String value = MyApplication.getInstance().getPrivateProperty(key);
		// A stored "5" gives 5; text that is not a number throws NumberFormatException.
		return value == null ? -1 : Integer.parseInt(value);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A tap ends near where it began; longer moves belong to the pager's swipe.
			if (Math.abs(event.getX() - mDownX) < touchSlop && Math.abs(event.getY() - mDownY) < touchSlop) {
				clickCell(mDownX, mDownY);
			}
			break;
		default:
			break;
		}
		// Returning true claims the gesture, so the card also receives the UP that follows the
		// DOWN.
		return true;
	}

	private void clickCell(float x, float y) {
		// Taps before the card is sized or in the header row are ignored.
		if (mCellWidth <= 0 || mCellHeight <= 0 || y < mCellHeight) {
			return;
		}
		int col = (int) (x / mCellWidth);
		// With cells 100 high, y = 250 gives 2 - 1 = row 1.
		int row = (int) (y / mCellHeight) - 1;
		if (col < 0 || col >= TOTAL_COL || row < 0 || row >= TOTAL_ROW) {
			return;
		}
		// Slots before the first day and after the last are null, so taps there do nothing.
		Cell cell = mCells[row * TOTAL_COL + col];
		if (cell != null && mCellClickListener != null) {
			mCellClickListener.clickDate(this, cell, cell.date);
		}
	}

	/**
	 * Shows the month before and tells the listener.
	 */
	public void leftSlide() {
		slide(-1);
	}

	/**
	 * Shows the month after and tells the listener.
	 */
	public void rightSlide() {
		slide(1);
	}

	private void slide(int months) {
		// Month 0 and month 13 roll over into the year before and after.
		mShowDate = new CustomDate(mShowDate.getYear(), mShowDate.getMonth() + months, 1);
		// The cells are refilled before invalidate, so the redraw shows the new month.
		fillDate();
		invalidate();
		if (mCellClickListener != null) {
			// The listener gets the shared date, so every card now reports the same month.
			mCellClickListener.changeDate(mShowDate);
		}
	}

	public interface OnCellClickListener {
		/**
		 * A day was tapped: the card it is on, its cell and its date.
		 */
		void clickDate(View v, Cell cell, CustomDate date);

		/**
		 * The card now shows the month of date.
		 */
		void changeDate(CustomDate date);
	}

	/**
	 * One day of the grid.
	 */
	public static class Cell {
		private CustomDate date;
		/**
		 * The pager page of the chosen day, as HealthCalendar sets it: 0 today's month, 1 the next.
		 */
		private int isCurrentPage;
		/**
		 * Row and column are fixed at creation; the date is set afterwards by fillDate.
		 */
		private final int row;
		private final int col;

		Cell(int row, int col) {
			this.row = row;
			this.col = col;
		}

		public void setDate(CustomDate date) {
			this.date = date;
		}

		public void setIsCurrentPage(int isCurrentPage) {
			this.isCurrentPage = isCurrentPage;
		}
	}
}
