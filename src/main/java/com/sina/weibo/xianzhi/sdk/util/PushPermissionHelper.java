/*
 * Prompts the user to enable the app's notifications whenever NotificationManagerCompat reports
 * them off. checkPrimaryPrompt shows the dialog at most once while the process lives, guarded by a
 * static flag. checkSecondaryPrompt shows it every time notifications are off. Both go through
 * showPermissionDialog, which builds the dialog on the activity AppContext reports on top and, on
 * the positive button, opens the matching system settings page.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.sina.weibo.xianzhi.sdk.AppContext;

/**
 * Asks the user to turn the app's notifications on when they are off: once when the main feed
 * opens (primary prompt), and each time an action needs them (secondary prompt).
 */
public final class PushPermissionHelper {
    /**
     * Set before the dialog is shown, so the primary prompt is used up even when
     * showPermissionDialog returns early for lack of a top activity.
     */
    private static boolean primaryPromptShown;

    private PushPermissionHelper() {
    }

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(AppContext.application).areNotificationsEnabled();
    }

    public static void checkPrimaryPrompt() {
        if (!primaryPromptShown && !areNotificationsEnabled()) {
            primaryPromptShown = true;
            showPermissionDialog();
        }
    }

    public static void checkSecondaryPrompt() {
        if (!areNotificationsEnabled()) {
            showPermissionDialog();
        }
    }

    /**
     * A dialog on the screen in front that leads to the app's notification settings.
     */
    public static void showPermissionDialog() {
        final Activity activity = AppContext.getTopActivity();
        // Without a live activity there is nothing to attach the dialog to, so the prompt is
        // silently skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("开启通知，及时收到关注主题的更新")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Android O and later have a page just for the app's notification
                        // settings, addressed by EXTRA_APP_PACKAGE; older versions open the app's
                        // details page through a package URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        }
                        // If no settings screen handles the Intent, the exception is swallowed and
                        // the dialog simply closes.
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                })
                .show();
    }
}
