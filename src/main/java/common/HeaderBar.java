/*
 * Title bar view that inflates layout_headerbar into itself, shows a title, a back button and a
 * right button, and forwards button clicks to a btnOnClickInterface set by its owner. Only the
 * (Context, AttributeSet) constructor, the one used when inflating from XML, stores the context
 * and calls initView.
 */
package common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmelin.MrCam.R;

public class HeaderBar extends ConstraintLayout implements View.OnClickListener {

    /**
     * Set only by the XML constructor.
     */
    Context context;
    private TextView titleView;
    private Button backBtn;
    private Button rightBtn;
    /**
     * Optional: clicks are ignored while it is null.
     */
    private btnOnClickInterface btnInterface;

    public void setBtnInterface(btnOnClickInterface btnInterface){
        this.btnInterface = btnInterface;
    }

    public interface btnOnClickInterface{
        void backBtnOnClick(View view);
        void rightBtnOnClick(View view);
    }

    public HeaderBar(Context context) {
        super(context);
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initView();
    }

    public HeaderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    void initView(){
        // Inflating with a null parent ignores the layout_ attributes on the layout's root;
        // addView then attaches it to this bar.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_headerbar,null);

        addView(view);

        titleView = view.findViewById(R.id.header_title);
        backBtn = view.findViewById(R.id.header_back_button);
        rightBtn = view.findViewById(R.id.header_right_button);
        backBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, since both buttons share this listener.
        switch (v.getId()){
            case R.id.header_back_button:
                if(btnInterface!=null)
                btnInterface.backBtnOnClick(v);
                break;
            case R.id.header_right_button:
                if(btnInterface!=null)
                btnInterface.rightBtnOnClick(v);
                break;
        }
    }

    public void setHeaderTitle(int resId){
        titleView.setText(resId);
    }

    public void setHeaderTitle(String title){
        titleView.setText(title);
    }

    public void setRightBtnTitle(int resId){
        // Setting the right button's title also makes it visible.
        rightBtn.setVisibility(VISIBLE);
        rightBtn.setText(resId);
    }

    public void setRightBtnImage(int resId){
        // Changes only the background; visibility is left as it is.
        rightBtn.setBackgroundResource(resId);
    }

    public Button getRightBtn(){
        return rightBtn;
    }

    public void hideBackButton(){
        // Hides the right button as well as the back button.
        backBtn.setVisibility(GONE);
        rightBtn.setVisibility(GONE);
    }


}
