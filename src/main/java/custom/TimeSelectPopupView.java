/*
 * Popup for editing a start time and an end time with one 24-hour picker, where two radio buttons
 * choose which of the two the picker shows and edits. The four fields hold both times: setTime
 * fills them before creation, and switching the radio loads the chosen pair into the picker.
 * Picker changes write back into the pair whose radio is checked, and confirm hands all four
 * values to the listener.
 */
package custom;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.lxj.xpopup.core.CenterPopupView;
import com.selmelin.MrCam.R;

public class TimeSelectPopupView extends CenterPopupView implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, TimePicker.OnTimeChangedListener {

    private TimePicker timePicker;
    private onOkClickListener okClickListener;
    private RadioButton radioStart, radioEnd;
    int startH, startM, endH, endM;
    /**
     * True only while onCheckedChanged moves the picker, so those programmatic changes are not
     * written back into the fields.
     */
    boolean isRadioChange;

    public TimeSelectPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RadioGroup radioGroup = findViewById(R.id.radiogroup_timing);
        radioStart = findViewById(R.id.radiobutton_timing1);
        radioEnd = findViewById(R.id.radiobutton_timing2);
        timePicker = findViewById(R.id.timePicker_timing);
        timePicker.setIs24HourView(true);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        findViewById(R.id.button_cancel_time_select).setOnClickListener(this);
        findViewById(R.id.button_determine_time_select).setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        timePicker.setOnTimeChangedListener(this);
        timePicker.setHour(startH);
        timePicker.setMinute(startM);
    }

    public TimeSelectPopupView setTime(int sH, int sM, int eH, int eM){
        startH = sH;
        startM = sM;
        endH = eH;
        endM = eM;
        return this;
    }

    public TimeSelectPopupView setListener(onOkClickListener okClickListener){
        this.okClickListener = okClickListener;
        return this;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The new radio is already checked here. Without this guard, switching to the end time
        // with start 08:30 and end 20:45 would let setHour(20) report 20:30 and overwrite endM
        // with 30. setMinute(endM) would then show 20:30 instead of 20:45.
        isRadioChange = true;
        switch (checkedId) {
            case R.id.radiobutton_timing1:
                timePicker.setHour(startH);
                timePicker.setMinute(startM);
                break;
            case R.id.radiobutton_timing2:
                timePicker.setHour(endH);
                timePicker.setMinute(endM);
                break;
        }
        isRadioChange = false;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // If neither radio is checked, a picker change updates no field.
        if(isRadioChange){return ;}
        if(radioStart.isChecked()){
            startH = hourOfDay;
            startM = minute;
        }
        if(radioEnd.isChecked()){
            endH = hourOfDay;
            endM = minute;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_determine_time_select) {
            if (okClickListener != null) {
                okClickListener.onOk(startH, startM, endH, endM);
            }
        }
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_time_selection;
    }

    public interface onOkClickListener {
        void onOk(int startH, int startM, int endH, int endM);
    }
}
