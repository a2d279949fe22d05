/*
 * Callback pair reporting whether a requested permission was granted or denied.
 */
package com.velrivex.common.permission;

public interface OnPermissionResult {
    void onGranted();
    void onDenied();
}
