/*
 * Builds the view intent that hands a downloaded apk file to the package installer, choosing how
 * the file is exposed by the running Android version.
 */
package com.sina.weibo.xianzhi.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.sina.weibo.xianzhi.sdk.AppContext;

import java.io.File;

/**
 * The system installer intent for a downloaded apk. From Android 7 the file is handed over through
 * the app's FileProvider ("<package>.fileprovider").
 */
public final class ApkInstallIntent {

    private ApkInstallIntent() {
    }

    public static Intent create(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(AppContext.application, AppContext.application.getPackageName() + ".fileprovider", apk);
            // The installer can read the content uri only with this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because install starts it from the application context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void install(File apk) {
        AppContext.application.startActivity(create(apk));
    }
}
