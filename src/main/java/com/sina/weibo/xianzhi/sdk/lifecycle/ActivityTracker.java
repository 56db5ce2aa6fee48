/*
 * Tracks Activities between resume and pause as an Application.ActivityLifecycleCallbacks
 * implementation. A resumed Activity is appended, or moved to the end if already present, and
 * removed on pause, so the last element is the most recently resumed one still present. Other
 * lifecycle events are ignored, and the list is public and mutable.
 */
package com.sina.weibo.xianzhi.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public List<Activity> activities = new ArrayList<>();

    private void removeActivity(Activity activity) {
        activities.remove(activity);
        StringBuilder sb = new StringBuilder("activityList:size:").append(activities.size());
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if(activities != null) {
            // Removing before adding keeps each Activity in the list at most once. For example,
            // [A, B] becomes [B, A] when A resumes again without a pause.
            if(activities.contains(activity)) {
                removeActivity(activity);
            }
            activities.add(activity);
            StringBuilder sb = new StringBuilder("activityList:size:").append(activities.size());
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Pausing an Activity that is not in the list changes nothing.
        if(activities == null || activities.isEmpty() || !activities.contains(activity)) return;
        removeActivity(activity);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

}
