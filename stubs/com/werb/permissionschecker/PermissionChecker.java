// Stand-in for PermissionsChecker (com.werb.permissionschecker.PermissionChecker): asks the platform
// which permissions are missing, requests them (request code 0) and, when refused, offers the app's
// settings page.
package com.werb.permissionschecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
    private static final int REQUEST_CODE = 0;
    private final Activity activity;
    private String[] missing = new String[0];

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /** True when any of them is not granted; those are what requestPermissions asks for. */
    public boolean isLackPermissions(String[] permissions) {
        List<String> lack = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                lack.add(p);
            }
        }
        missing = lack.toArray(new String[0]);
        return missing.length > 0;
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
    }

    public boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Says the permissions are needed and offers to open this app's settings page. */
    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("缺少必要的权限，请在设置中开启")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }
}
