/*
 * Runs one system permission request for PermissionManager and reports the outcome. start launches
 * this activity from the application context with a key and the missing permissions, and onCreate
 * passes them to the system. onRequestPermissionsResult collects each permission not granted,
 * takes the callback stored under the key out of PermissionManager's pendingCallbacks, calls
 * onGranted or onDenied, and finishes. The key is the only link between request and callback, so
 * the callback must be in pendingCallbacks by the time the result arrives, or nothing is reported.
 */
package com.sina.weibo.xianzhi.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.sina.weibo.xianzhi.sdk.AppContext;

import java.util.ArrayList;

/**
 * Invisible screen that asks the system for the permissions PermissionManager found missing, then
 * hands the answer to the callback kept under its key.
 */
public final class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_NOT_GRANTED = "not_granted";
    private static final String EXTRA_GRANTED = "granted";
    private static final int REQUEST_CODE = 1;

    /**
     * Read from the Intent on every onCreate, so a recreated instance still finds its callback; 0
     * when the extra is absent.
     */
    private long key;

    static void start(long key, ArrayList<String> notGranted, ArrayList<String> granted) {
        Context context = AppContext.application;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putStringArrayListExtra(EXTRA_NOT_GRANTED, notGranted);
        intent.putStringArrayListExtra(EXTRA_GRANTED, granted);
        // NEW_TASK is required because the application context, not an activity, starts this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getLongExtra(EXTRA_KEY, 0L);
        // After recreation the saved state is non-null, so the request already in flight is not
        // sent a second time.
        if (savedInstanceState == null) {
            ArrayList<String> notGranted = getIntent().getStringArrayListExtra(EXTRA_NOT_GRANTED);
            ActivityCompat.requestPermissions(this, notGranted.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArrayList<String> denied = new ArrayList<>();
        if (permissions.length == 0) {
            // The request was interrupted before the user answered.
            denied.addAll(getIntent().getStringArrayListExtra(EXTRA_NOT_GRANTED));
        }
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied: with two permissions and one
            // grant result, the second permission goes to denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // remove rather than get, so the callback runs once and the map drops it; an unknown or
        // already handled key gives null and nothing is reported.
        PermissionCallback callback = PermissionManager.InstanceHolder.getInstance().pendingCallbacks.remove(key);
        if (callback != null) {
            if (denied.isEmpty()) {
                callback.onGranted();
            } else {
                callback.onDenied(PermissionManager.toPermissionGroups(denied));
            }
        }
        // Finishes whether or not a callback was found.
        finish();
    }
}
