// Stand-in for the Xiaomi push SDK (not served): the base push receiver. A broadcast carrying the String extra
// "command", the String list extra "command_arguments" and the long extra "result_code" (e.g. action
// com.xiaomi.mipush.RECEIVE_MESSAGE) is handed to onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            onCommandResult(context, new MiPushCommandMessage(command,
                    intent.getStringArrayListExtra("command_arguments"), intent.getLongExtra("result_code", -1)));
        }
    }
}
