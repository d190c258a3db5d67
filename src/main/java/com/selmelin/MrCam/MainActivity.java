/*
 * Hosts three tab pages, device list, add device and mine, in one container under a header bar.
 * All three fragments are added once in initViewAndData and then switched by showing one and
 * hiding the others, so each keeps its views and state. Tab clicks and both switch methods use
 * this same pattern. onActivityResult acts on request code 1, onResume reapplies the app language
 * to the labels, and Back needs two presses within two seconds to close.
 */
package com.selmelin.MrCam;

import activity.LanSearchActivity;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.BaseActivity;
import common.HeaderBar;

import fragment.AddDeviceFragment;
import fragment.DeviceFragment;
import fragment.MineFragment;

import utils.CommonUtils;
import utils.LogcatUtils;
import utils.ToastUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener
{
    private HeaderBar headerBar;
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;
    private RadioButton deviceTabButton, addTabButton, mineTabButton;
    private DeviceFragment deviceFragment;
    private AddDeviceFragment addDeviceFragment;
    private MineFragment mineFragment;
    /**
     * Time in milliseconds of the last Back press that showed the exit prompt; 0 makes the first
     * press always prompt.
     */
    private long backTime = 0;//防误触

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_main;
    }

    @Override
    public void initViewAndData()
    {
        headerBar = findViewById(R.id.headerBar_main);
        headerBar.setHeaderTitle(R.string.device);
        headerBar.hideBackButton();

        radioGroup = findViewById(R.id.radiogroup_main);
        deviceTabButton = findViewById(R.id.radiobutton_deviceList);
        deviceTabButton.setText(R.string.device);
        addTabButton = findViewById(R.id.radiobutton_add);
        mineTabButton = findViewById(R.id.radiobutton_me);
        mineTabButton.setText(R.string.mine);
        deviceTabButton.setOnClickListener(this);
        addTabButton.setOnClickListener(this);
        mineTabButton.setOnClickListener(this);

        //管理fragment
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        deviceFragment = new DeviceFragment();
        addDeviceFragment = new AddDeviceFragment();
        mineFragment = new MineFragment();
        transaction.add(R.id.fragment_main, deviceFragment);
        transaction.add(R.id.fragment_main, addDeviceFragment);
        transaction.add(R.id.fragment_main, mineFragment);
        transaction.commit();

        // A second transaction hides the add and mine pages that the first one left visible, so
        // the device list starts as the only page shown.
        FragmentTransaction showTransaction = fragmentManager.beginTransaction();
        showTransaction.show(deviceFragment).hide(addDeviceFragment).hide(mineFragment);
        showTransaction.commit();

        locationPermissions();
    }

    @Override
    public void onClick(View view)
    {
        // Each click commits one transaction; an id with no case commits an empty one and changes
        // nothing.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.radiobutton_deviceList:
                headerBar.setHeaderTitle(R.string.device);
                transaction.show(deviceFragment).hide(addDeviceFragment).hide(mineFragment);
                break;
            case R.id.radiobutton_add:
                headerBar.setHeaderTitle(R.string.addDevice);
                transaction.show(addDeviceFragment).hide(deviceFragment).hide(mineFragment);
                break;
            case R.id.radiobutton_me:
                headerBar.setHeaderTitle(R.string.mine);
                transaction.show(mineFragment).hide(addDeviceFragment).hide(deviceFragment);
                break;

            default:
                break;
        }
        transaction.commit();
    }

    public void switchToAddPage()
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(addDeviceFragment).hide(deviceFragment).hide(mineFragment);
        transaction.commit();
        // Checking the radio button keeps the tab bar in step with the page shown; the header
        // title is not changed here.
        radioGroup.check(R.id.radiobutton_add);
    }

    public void switchToDevicePage(){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(deviceFragment).hide(addDeviceFragment).hide(mineFragment);
        transaction.commit();
        radioGroup.check(R.id.radiobutton_deviceList);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CommonUtils.setAppLanguage(this);
        // The title is reset only while the device page is visible, so the title of another open
        // tab is not overwritten.
        if (!deviceFragment.isHidden())
        {
            headerBar.setHeaderTitle(R.string.device);
        }
        deviceTabButton.setText(R.string.device);
        mineTabButton.setText(R.string.mine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LogcatUtils.d("requestCode:"+requestCode+" resultCode:"+resultCode);
        // For request code 1, result 1 returns to the device list, and result 2 opens
        // LanSearchActivity with the same request code so its result also comes back here.
        if ((requestCode==1)&&(resultCode==1))
            switchToDevicePage();

        if ((requestCode==1)&&(resultCode==2))
            startNewActivityForResult(LanSearchActivity.class,1);
    }

    @Override
    public void onBackPressed()
    {
        // For example, a press at 10000 ms prompts and stores 10000; a press at 11500 is within
        // 2000 ms and finishes; a press at 12500 instead prompts again and starts a new window.
        long now = System.currentTimeMillis();
        if ((now - backTime) >= 2000) {
            ToastUtils.shortToast(R.string.exitPrompt);
            backTime = now;
        }
        else
            finish();
    }

}
