/*
 * Routes command broadcasts to the owning ApkUpdateService by reading the "cmd" string extra and
 * acting on that service's shared fields and methods.
 */
package cn.garmevio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

public class ApkUpdateService$UpdateReceiver extends BroadcastReceiver {
	final ApkUpdateService service;
	
	public ApkUpdateService$UpdateReceiver(ApkUpdateService obj) {
		service = obj;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String cmd = intent.getStringExtra("cmd");
		// Broadcasts without a "cmd" extra are ignored.
		if (cmd == null) {
			return;
		}
		// Matching uses contains, so order matters: "app_exit" also contains "exit" and must be
		// tested before the plain "exit" branch.
		if (cmd.contains("download")) {
			Log.i(service.logTag, "UpdateReceiver_开始下载最新版的apk");
			service.startDownload();
		} else if (cmd.contains("install")) {
			Log.i(service.logTag, "UpdateReceiver_install");
			service.installApk(service.apkPath);
			// The service is stopped even when installApk returns early on a package mismatch.
			service.stopUpdate();
		} else if (cmd.contains("app_exit")) {
			Log.i(service.logTag, "UpdateReceiver_app_exit");
			service.exiting = true;
		} else if (cmd.contains("app_live")) {
			Log.i(service.logTag, "UpdateReceiver_app_live");
			service.exiting = false;
			// State 4 re-sends the install query; otherwise an update query or a stop happens only
			// while appLive is true and state is not 3.
			if(service. state == 4) {
				service.sendQueryInstall();
			} else if (service.appLive == true && service.state != 3) {
				if (service.queryUpdate) {
					service.sendQueryUpdate();
				} else {
					service.stopUpdate();
				}
			}
		} else if (cmd.contains("exit")) {
			Log.i(service.logTag, "UpdateReceiver_exit");
			Message msg = new Message();
			msg.what = 2;
			service.exitHandler.sendMessage(msg);
		}
	}
}
