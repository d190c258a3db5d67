// Stand-in for the NCalendar library (not served): a month calendar view. Draws the selected day's month as a
// Sunday-first grid of day numbers; a horizontal swipe pages a month (PAGE), a tap on a day selects it (CLICK).
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.necer.enumeration.DateChangeBehavior;

import org.joda.time.LocalDate;

public class MonthCalendar extends BaseCalendar {
    private static final int ROWS = 6;
    private final RectF cell = new RectF();
    private final int touchSlop;
    private float downX, downY;

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void toNextPager() {
        toPage(1);
    }

    public void toLastPager() {
        toPage(-1);
    }

    /**
     * Jumps to the new month at once and redraws, where the library's pager slides across to the
     * next page.
     */
    private void toPage(int months) {
        LocalDate first = selectDate.withDayOfMonth(1).plusMonths(months);
        selectDate = defaultCheckedFirstDate ? first
                : first.withDayOfMonth(Math.min(selectDate.getDayOfMonth(), first.dayOfMonth().getMaximumValue()));
        invalidate();
        notifyChange(DateChangeBehavior.PAGE);
    }

    /** Column of the 1st of the month, Sunday = 0 (joda: Monday 1 .. Sunday 7). */
    private int firstColumn() {
        return selectDate.withDayOfMonth(1).getDayOfWeek() % 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(ROWS * rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 7f, h = getHeight() / (float) ROWS;
        int offset = firstColumn();
        int days = selectDate.dayOfMonth().getMaximumValue();
        // Draws only the month's own days and leaves the leading and trailing cells empty, where
        // the library fills them with the neighbouring months' days.
        for (int d = 1; d <= days; d++) {
            int i = offset + d - 1;
            cell.set(i % 7 * w, i / 7 * h, (i % 7 + 1) * w, (i / 7 + 1) * h);
            getCalendarPainter().onDrawDay(canvas, cell, selectDate.withDayOfMonth(d), d == selectDate.getDayOfMonth());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > getWidth() / 6f) {
                    toPage(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    int col = (int) (event.getX() * 7 / getWidth());
                    int row = (int) (event.getY() * ROWS / getHeight());
                    int d = row * 7 + col - firstColumn() + 1;
                    if (d >= 1 && d <= selectDate.dayOfMonth().getMaximumValue()) {
                        selectDate = selectDate.withDayOfMonth(d);
                        invalidate();
                        notifyChange(DateChangeBehavior.CLICK);
                    }
                }
                break;
        }
        return true;
    }
}
