// Stand-in for the NCalendar library (not served): why a calendar reports a date change.
package com.necer.enumeration;

public enum DateChangeBehavior {
    /** The callback made once when the listener is set, so the caller can fill its title. */
    INITIALIZE,
    /** The month page changed. */
    PAGE,
    /** A day was tapped. */
    CLICK
}
