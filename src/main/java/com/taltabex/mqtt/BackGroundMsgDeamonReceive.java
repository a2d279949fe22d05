/*
 * Broadcast receiver whose onReceive returns without acting on the delivered intent.
 */
package com.taltabex.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackGroundMsgDeamonReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
