/*
 * Keeps one shared list of activities, created lazily by a synchronized getter, so that every
 * registered activity can be finished in one call; addActivity ignores an activity already listed.
 */
package com.project.electrician.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// Keeps the open activities so that they can all be closed at once.
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Clearing first and then iterating a copy keeps the loop unaffected by any removeActivity
        // call made while the activities finish.
        List<Activity> copy = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity a : copy) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }
}
