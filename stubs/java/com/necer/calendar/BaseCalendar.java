// Stand-in for the NCalendar library (not served): the calendar view base, holding the listener, options and painter.
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.necer.enumeration.DateChangeBehavior;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.InnerPainter;
import com.necer.utils.Attrs;

import org.joda.time.LocalDate;

public abstract class BaseCalendar extends View {
    private final Attrs attrs = new Attrs();
    private final InnerPainter painter = new InnerPainter(this);
    private OnCalendarChangedListener listener;
    protected boolean defaultCheckedFirstDate;
    protected LocalDate selectDate = new LocalDate();

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports the current selection at once (INITIALIZE), so the caller's title is filled. */
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
        notifyChange(DateChangeBehavior.INITIALIZE);
    }

    /** true: paging selects the 1st of the new month; false: the same day of month. */
    public void setDefaultCheckedFirstDate(boolean defaultCheckedFirstDate) {
        this.defaultCheckedFirstDate = defaultCheckedFirstDate;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public InnerPainter getCalendarPainter() {
        return painter;
    }

    protected void notifyChange(DateChangeBehavior behavior) {
        if (listener != null) {
            listener.onCalendarChange(this, selectDate.getYear(), selectDate.getMonthOfYear(), selectDate, behavior);
        }
    }
}
