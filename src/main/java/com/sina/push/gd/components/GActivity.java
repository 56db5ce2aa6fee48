/*
 * Activity that reports its launch intent as "action_activity" and then closes at once. A failure
 * while reporting is logged and the activity is closed. In debug builds the failure is then
 * rethrown, wrapped in GuardDebugException.
 */
package com.sina.push.gd.components;

import android.app.Activity;
import android.os.Bundle;

import com.sina.push.gd.util.DebugFlags;
import com.sina.push.gd.util.Logger;
import com.sina.push.guard.model.GuardDebugException;

public class GActivity extends Activity {

    private static final String TAG = Logger.getTag(GActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            reportLaunch();
        } catch (Throwable e) {
            Logger.error(TAG, "Catch Throwable when GActivity onCreate", e);
            // finish is needed here as well, because reportFromIntent may throw before
            // reportLaunch reaches its own finish call.
            finish();
            if(DebugFlags.isDebug()) {
                throw new GuardDebugException(e);
            }
        }
    }

    private void reportLaunch() {
        ActionReporter.reportFromIntent(getApplicationContext(), getIntent(), "action_activity");
        finish();
    }

}
