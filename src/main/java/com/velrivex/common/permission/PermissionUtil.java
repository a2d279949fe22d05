package com.velrivex.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;

/**
 * Runtime permission requests: the pages' ones go through AndPermission; the host's own request
 * object asks the activity itself and hands the answer on when the activity receives it.
 */
public class PermissionUtil {

	private static final int REQUEST_CODE = 100;

	/** Asks for the permissions; the listener hears onSucceed or onFailed. */
	public static void requestPermission(Context context, String[] permissions, PermissionListener listener) {
		AndPermission.with(context).requestCode(REQUEST_CODE).permission(permissions).callback(listener).start();
	}

	public static PermissionRequestObject with(Activity activity) {
		return new PermissionRequestObject(activity);
	}

	public static PermissionRequestObject from(Activity activity) {
		return new PermissionRequestObject(activity);
	}

	public static class PermissionRequestObject {
		private final Activity activity;
		private String[] permissions = new String[0];
		private OnPermissionResult result;
		private int requestCode;

		PermissionRequestObject(Activity activity) {
			this.activity = activity;
		}

		public boolean isGranted(String permission) {
			return Build.VERSION.SDK_INT < 23
					|| activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}

		public PermissionRequestObject request(String[] permissions) {
			this.permissions = permissions;
			return this;
		}

		public PermissionRequestObject onResult(OnPermissionResult result) {
			this.result = result;
			return this;
		}

		/** Asks for those not granted yet; with all granted the result comes at once. */
		public PermissionRequestObject ask(int requestCode) {
			this.requestCode = requestCode;
			ArrayList<String> missing = new ArrayList<String>();
			for (String p : permissions) {
				if (!isGranted(p)) missing.add(p);
			}
			if (missing.isEmpty()) {
				if (result != null) result.onGranted();
			} else {
				activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
			}
			return this;
		}

		/** The activity's answer; granted only when every permission asked for was. */
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != this.requestCode || result == null) return;
			if (grantResults.length == 0) {
				result.onDenied();
				return;
			}
			for (int r : grantResults) {
				if (r != PackageManager.PERMISSION_GRANTED) {
					result.onDenied();
					return;
				}
			}
			result.onGranted();
		}
	}
}
