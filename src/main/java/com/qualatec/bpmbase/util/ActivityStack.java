/*
 * Lazily created singleton that keeps open activities in a static stack so other code can reach
 * the top one or close them all. Callers push activities themselves. currentActivity returns the
 * most recent push, finishActivity removes and finishes one, and finishAll finishes every entry
 * and empties the stack. The stack is created on the first push, and before that every query
 * returns null or does nothing.
 */
package com.qualatec.bpmbase.util;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;

    private static Stack<Activity> activities;

    private ActivityStack() {
    }

    /** 单例模式。 */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }


    public Activity currentActivity() {
        if (null == activities) {
            return null;
        }
        // lastElement is the most recently pushed activity, and an empty stack gives null.
        return activities.empty() ? null : activities.lastElement();
    }

    /**
     * 结束一个Activity
     */
    public void finishActivity(Activity activity) {
        if (null != activity && null != activities) {
            // Only activities that were pushed are finished, and an untracked one is left alone.
            if (activities.contains(activity)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }


    /**
     * 添加一个Activity
     */
    public void pushActivity(Activity activity) {
        if (null == activities) {
            activities = new Stack<Activity>();
        }
        if (null != activity) {
            activities.add(activity);
        }
    }

    /**
     * 注销全部Activity.
     */
    public void finishAll() {
        if (null != activities) {
            for (Activity activity : activities) {
                if (null != activity) {
                    activity.finish();
                }
            }
            // Clears after the loop, because removing entries while iterating would break the
            // for-each.
            activities.clear();
        }
    }
}
