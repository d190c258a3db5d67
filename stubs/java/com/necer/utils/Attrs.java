// Stand-in for the NCalendar library (not served): a calendar's display options, read live by its painter.
package com.necer.utils;

public class Attrs {
    /** This stand-in has no lunar or holiday data, so these marks are never drawn; the fields are kept because the app sets them. */
    public boolean showLunar;
    public boolean showHolidayWorkday;
}
