/*
 * Centered popup that lets the user pick a 24-hour time and reports it on confirm. setTime and
 * setListener are chained before the popup is shown, because onCreate copies hour and min into the
 * picker only once. After that, picker changes write back into the same fields, and the confirm
 * button passes them to the listener before the popup closes.
 */
package custom;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import com.lxj.xpopup.core.CenterPopupView;
import com.selmelin.MrCam.R;

public class ClockTimePopupView extends CenterPopupView implements View.OnClickListener,
        TimePicker.OnTimeChangedListener {

    private TimePicker pickerClock;
    private onOkClickListener okClickListener;
    /**
     * These stay 0 when setTime is never called, so the picker then opens at 00:00.
     */
    int hour, min;
    boolean isCreate;

    public ClockTimePopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        pickerClock = findViewById(R.id.timePicker_clock);
        pickerClock.setIs24HourView(true);
        pickerClock.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        findViewById(R.id.button_cancel_clock_select).setOnClickListener(this);
        findViewById(R.id.button_determine_clock_select).setOnClickListener(this);
        pickerClock.setOnTimeChangedListener(this);
        pickerClock.setHour(hour);
        pickerClock.setMinute(min);
        // Set only after the setHour and setMinute calls above, so onTimeChanged ignores the
        // changes those calls report and the fields keep the values given to setTime.
        isCreate = true;
    }

    public ClockTimePopupView setTime(int hour, int min){
        this.hour = hour;
        this.min = min;
        return this;
    }

    public ClockTimePopupView setListener(onOkClickListener okClickListener) {
        this.okClickListener = okClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any other button, such as cancel, only closes the popup without calling the listener.
        if (v.getId() == R.id.button_determine_clock_select) {
            if (okClickListener != null) {
                okClickListener.onOk(hour, min);
            }
        }
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_clock_time;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        if(!isCreate){return ;}
        hour = hourOfDay;
        min = minute;
    }

    public interface onOkClickListener {
        void onOk(int hour, int min);
    }
}
