/*
 * A process-wide stack of live activities, pushed and removed by callers. It lets the app find the
 * top activity and close all but one class.
 */
package com.welnora.beautify;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用内 Activity 栈（BaseActivity 在 onCreate 入栈、onDestroy 出栈）
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static ActivityManager getScreenManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        // remove takes out the given instance wherever it sits, so activities that finish out of
        // order still leave the stack.
        activityStack.remove(activity);
    }

    /**
     * 栈顶的 Activity，栈空时为 null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    /**
     * 结束并移除除 cls 以外的所有 Activity
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        // Loops over a copy because it removes from activityStack. The test is the exact class, so
        // subclasses of cls are finished too.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass() != cls) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }
}
