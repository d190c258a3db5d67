// Stand-in for the TimeRuleView widget (not served): a horizontal 24 h ruler in seconds of day. The current time sits
// under the centre line, 60 dp per hour; the recorded parts are drawn as coloured spans. Dragging moves the time
// (onTimeChanged while moving, onTimeEnd on release); setCurrentTime from code reports nothing.
package com.zjun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TimeRuleView extends View {
    private static final int DAY = 24 * 60 * 60;

    public static class TimePart {
        /** Seconds of day. */
        public int startTime;
        public int endTime;
        /** ARGB. */
        public int color;
        public int type;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int currentTime);

        void onTimeEnd(int newTimeValue);
    }

    /** 0 when idle, 1 while the ruler is being dragged. */
    public int status;
    private List<TimePart> mTimePartList = new ArrayList<>();
    private int currentTime;
    private OnTimeChangedListener listener;
    private final float secPerPx;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private int downTime;
    private boolean moved;

    public TimeRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The scale is fixed at 60 dp per hour, so at density 2 one pixel is 3600 / 120 = 30
        // seconds; the library's ruler can also be zoomed with a pinch, and this one cannot.
        secPerPx = 3600 / (60 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * density);
    }

    public static String formatTimeHHmmss(int timeValue) {
        return String.format("%02d:%02d:%02d", timeValue / 3600, timeValue % 3600 / 60, timeValue % 60);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    public void setTimePartList(List<TimePart> timePartList) {
        mTimePartList = timePartList;
        invalidate();
    }

    public List<TimePart> getmTimePartList() {
        return mTimePartList;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
        invalidate();
    }

    private float x(int time) {
        return getWidth() / 2f + (time - currentTime) / secPerPx;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        for (TimePart part : mTimePartList) {
            paint.setColor(part.color);
            canvas.drawRect(x(part.startTime), 0, x(part.endTime), h / 2, paint);
        }
        paint.setColor(0xFF999999);
        int from = Math.max(0, (int) (currentTime - getWidth() / 2f * secPerPx) / 600 * 600);
        int to = Math.min(DAY, (int) (currentTime + getWidth() / 2f * secPerPx));
        for (int t = from; t <= to; t += 600) {
            boolean hour = t % 3600 == 0;
            canvas.drawLine(x(t), 0, x(t), hour ? h / 3 : h / 6, paint);
            if (hour) {
                canvas.drawText(String.format("%02d:00", t / 3600), x(t), h * 0.9f, paint);
            }
        }
        paint.setColor(0xFFFF0000);
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                status = 1;
                downX = event.getX();
                downTime = currentTime;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int time = Math.max(0, Math.min(DAY, downTime + (int) ((downX - event.getX()) * secPerPx)));
                if (time != currentTime) {
                    moved = true;
                    setCurrentTime(time);
                    if (listener != null) listener.onTimeChanged(time);
                }
                break;
            // Release ends the drag where the finger left it, with no fling; the library's ruler
            // keeps scrolling with the finger's speed before it settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                status = 0;
                if (moved && listener != null) listener.onTimeEnd(currentTime);
                break;
        }
        return true;
    }
}
