/*
 * Process-wide registry of activities: screens add themselves, and finishActivity closes every
 * registered instance of one class.
 */
package com.elrolin.cloudprinter.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open activities so that one screen can close another by its class.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishActivity(Class<?> cls) {
        // Removing through the iterator avoids a ConcurrentModificationException while entries are
        // deleted during the loop.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            // Exact class match, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }
}
