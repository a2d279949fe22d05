/*
 * Broadcast receiver with an explicit no-argument constructor and an onReceive that ignores its
 * intent.
 */
package com.taltabex.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackGroundMsgReceive extends BroadcastReceiver {

    public BackGroundMsgReceive() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	}
}
