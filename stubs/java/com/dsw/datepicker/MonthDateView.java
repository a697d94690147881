// Stand-in for the month calendar view com.dsw.datepicker.MonthDateView (a widget no registry serves):
// draws the days of one month, a tap selects a day, the arrows change the month.
package com.dsw.datepicker;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Draws the selected month as a 7-column grid whose row count is (first column + days + 6) / 7, so
 * a month that starts in column 6 with 31 days takes (6 + 31 + 6) / 7 = 6 rows. A tap that moves
 * less than the touch slop selects the day under it. The two arrow methods change the month and
 * keep the selected day within that month's length. After setTextView, each change rewrites both
 * text views.
 */
public class MonthDateView extends View {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSelYear, mSelMonth, mSelDay;
	private TextView tv_date, tv_week;
	private float downX, downY;

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		Calendar c = Calendar.getInstance();
		mSelYear = c.get(Calendar.YEAR);
		mSelMonth = c.get(Calendar.MONTH);
		mSelDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/** Column (0 = Sunday) of the 1st of the shown month. */
	private int firstColumn() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mSelYear, mSelMonth, 1);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mSelYear, mSelMonth, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private int rows() {
		return (firstColumn() + daysInMonth() + 6) / 7;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) rows();
		float radius = Math.min(cellW, cellH) * 0.4f;
		paint.setTextSize(radius * 0.9f);
		Calendar today = Calendar.getInstance();
		int first = firstColumn();
		int days = daysInMonth();
		for (int day = 1; day <= days; day++) {
			int cell = first + day - 1;
			float x = (cell % 7 + 0.5f) * cellW;
			float y = (cell / 7 + 0.5f) * cellH;
			if (day == mSelDay) {
				paint.setColor(Color.rgb(45, 171, 225));
				canvas.drawCircle(x, y, radius, paint);
				paint.setColor(Color.WHITE);
			} else if (mSelYear == today.get(Calendar.YEAR) && mSelMonth == today.get(Calendar.MONTH)
					&& day == today.get(Calendar.DAY_OF_MONTH)) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.BLACK);
			}
			canvas.drawText(String.valueOf(day), x, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
				int column = (int) (event.getX() / (getWidth() / 7f));
				int row = (int) (event.getY() / (getHeight() / (float) rows()));
				int day = row * 7 + column - firstColumn() + 1;
				if (column < 7 && day >= 1 && day <= daysInMonth()) {
					mSelDay = day;
					showSelection();
					invalidate();
				}
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** The month before; the selected day stays, or becomes that month's last day. */
	public void onLeftClick() {
		if (mSelMonth == 0) {
			mSelMonth = 11;
			mSelYear--;
		} else {
			mSelMonth--;
		}
		monthChanged();
	}

	/** The month after; the selected day stays, or becomes that month's last day. */
	public void onRightClick() {
		if (mSelMonth == 11) {
			mSelMonth = 0;
			mSelYear++;
		} else {
			mSelMonth++;
		}
		monthChanged();
	}

	private void monthChanged() {
		mSelDay = Math.min(mSelDay, daysInMonth());
		showSelection();
		invalidate();
	}

	public int getmSelYear() {
		return mSelYear;
	}

	/** 0-based, as Calendar.MONTH. */
	public int getmSelMonth() {
		return mSelMonth;
	}

	public int getmSelDay() {
		return mSelDay;
	}

	/** The two views show the selected date and its weekday from now on. */
	public void setTextView(TextView date, TextView week) {
		tv_date = date;
		tv_week = week;
		showSelection();
	}

	private void showSelection() {
		if (tv_date != null) {
			tv_date.setText(mSelYear + "年" + (mSelMonth + 1) + "月" + mSelDay + "日");
			tv_week.setText(WEEK[(firstColumn() + mSelDay - 1) % 7]);
		}
	}
}
