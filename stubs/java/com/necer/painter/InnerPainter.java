// Stand-in for the NCalendar library (not served): the default painter, drawing a day cell with its point mark.
package com.necer.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InnerPainter {
    private final BaseCalendar calendar;
    private final Set<String> points = new HashSet<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InnerPainter(BaseCalendar calendar) {
        this.calendar = calendar;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Marks the given "yyyy-MM-dd" days with a point and redraws. */
    public void addPointList(List<String> list) {
        // Stores the strings unparsed and matches them against date.toString(), so a day written
        // without leading zeros marks nothing here; the library reads each entry as a date.
        points.addAll(list);
        calendar.invalidate();
    }

    public void onDrawDay(Canvas canvas, RectF rect, LocalDate date, boolean selected) {
        float r = Math.min(rect.width(), rect.height()) / 2.5f;
        if (selected) {
            paint.setColor(0xFF3F88F5);
            canvas.drawCircle(rect.centerX(), rect.centerY(), r, paint);
        }
        paint.setColor(selected ? 0xFFFFFFFF : 0xFF333333);
        paint.setTextSize(r * 0.9f);
        canvas.drawText(String.valueOf(date.getDayOfMonth()), rect.centerX(), rect.centerY() + r * 0.3f, paint);
        if (points.contains(date.toString())) {
            paint.setColor(selected ? 0xFFFFFFFF : 0xFFFF5722);
            canvas.drawCircle(rect.centerX(), rect.centerY() + r * 0.65f, r / 8, paint);
        }
    }
}
