/*
 * Shows the launch layout and, one second later, opens MainActivity and finishes itself so that
 * Back does not return to this screen.
 */
package com.selmelin.MrCam;

import android.os.Handler;

import common.BaseActivity;

public class LaunchActivity extends BaseActivity {


    @Override
    public void initViewAndData(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startNewActivity(MainActivity.class);
                finish();
            }
        },1000);// 1s

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }
}
