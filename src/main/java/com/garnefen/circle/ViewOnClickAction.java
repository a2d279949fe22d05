/*
 * A thin facade that points the analytics helper and the permission manager at one context. It
 * records an analytics event for an action only when that action's permission check passes, and
 * denied checks record nothing.
 */
package com.garnefen.circle;

import android.content.Context;

public class ViewOnClickAction {

	public static void init(Context context) {
		TongJi.setContext(context);
		UserPermissionManager.init(context);
	}

	public static void release() {
		TongJi.clearContext();
		UserPermissionManager.clearContext();
	}

	public static boolean checkPermission(int resourceId) {
		boolean isAllowed = UserPermissionManager.checkPermission(resourceId);
		if(isAllowed)
			TongJi.trackEventById(resourceId);
		return isAllowed;
	}

	public static boolean checkPermission(String desc) {
		boolean isAllowed = UserPermissionManager.checkPermission(desc);
		if(isAllowed)
			TongJi.trackEvent(desc);
		return isAllowed;
	}
}
