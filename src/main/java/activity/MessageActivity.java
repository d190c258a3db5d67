/*
 * Shows a camera's messages in three tabs, alarm, picture and video, each a MessageFragment built
 * with the message type and the "index" extra. All three fragments are added once to the same
 * container at start. After that, tab clicks only show one fragment and hide the others, so each
 * keeps its state. The header title follows the chosen tab.
 */
package activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import camera.DeviceAPI;

import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private MessageFragment alarmFragment;
    private MessageFragment picFragment;
    private MessageFragment videoFragment;
    private FragmentManager fragmentManager;
    private HeaderBar headerBar;
    private int index;
    private List<MessageFragment> msgFragments = new ArrayList<>();

    @Override
    public void initViewAndData() {
        headerBar = findViewById(R.id.headerBar_msg);
        headerBar.setHeaderTitle(R.string.msgText1);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {
            }
        });


        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Without extras index stays 0, so the fragments are built for the camera at position
            // 0.
            index = bundle.getInt("index");
        }
        findViewById(R.id.radiobutton_msg_alarm).setOnClickListener(this);
        findViewById(R.id.radiobutton_msg_picture).setOnClickListener(this);
        findViewById(R.id.radiobutton_msg_video).setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        // message types: 1 alarm, 2 picture, 3 video
        alarmFragment = new MessageFragment(DeviceAPI.MessageType.WHBMessageTypeAlarm, index);
        msgFragments.add(alarmFragment);
        hideOthersFragment(alarmFragment, true);
        picFragment = new MessageFragment(DeviceAPI.MessageType.WHBMessageTypePhotograph, index);
        msgFragments.add(picFragment);
        hideOthersFragment(picFragment, true);
        videoFragment = new MessageFragment(DeviceAPI.MessageType.WHBMessageTypeLocalVideo, index);
        msgFragments.add(videoFragment);
        hideOthersFragment(videoFragment, true);
        // After the three adds all fragments sit in the container at once; this call leaves only
        // the alarm tab visible.
        hideOthersFragment(alarmFragment, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radiobutton_msg_alarm:
                hideOthersFragment(alarmFragment, false);
                headerBar.setHeaderTitle(R.string.msgText1);
                break;
            case R.id.radiobutton_msg_picture:
                hideOthersFragment(picFragment, false);
                headerBar.setHeaderTitle(R.string.msgText2);
                break;
            case R.id.radiobutton_msg_video:
                hideOthersFragment(videoFragment, false);
                headerBar.setHeaderTitle(R.string.msgText3);
                break;
        }
    }
    /**
     * With add true it only adds the fragment; with add false it shows the given fragment and
     * hides every other one in msgFragments. Fragment equality is identity, so exactly the passed
     * instance is shown. Each call builds and commits its own transaction.
     */
    private void hideOthersFragment(MessageFragment showFragment, boolean add) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (add) {
            ft.add(R.id.fragment_msg, showFragment);
        }else {
            for (MessageFragment fragment: msgFragments) {
                if(showFragment.equals(fragment)){
                    ft.show(fragment);
                }else {
                    ft.hide(fragment);
                }
            }
        }
        // commit schedules the transaction instead of running it at once, and the four calls at
        // start are applied in the order they were committed.
        ft.commit();
    }
    @Override
    protected int getLayoutId() { return R.layout.activity_message; }
}
