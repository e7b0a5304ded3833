/*
 * Tracks the app's live activities in one shared Stack so screens can be finished as a group;
 * TelvaRo's lifecycle callbacks push each created activity and remove each destroyed one. The
 * batch methods finish activities inside the loop, collect them in a scratch list and take them
 * off the stack only after the loop, so the stack is never changed mid-iteration.
 */
package jy.telvaro;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jy.telvaro.activity.MainActivity;

public class ActivityStack {
    private static ActivityStack instance;
    private static Stack<Activity> activityStack;
    /**
     * Scratch list shared by finishAllExceptMain and finishUntil; each one empties it when done.
     */
    private static List<Activity> finishingActivities = new ArrayList<>();

    /**
     * The stack is created together with the instance, so every instance method relies on
     * getInstance having been called first.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
            activityStack = new Stack<>();
        }
        return instance;
    }

    public void push(Activity activity) {
        activityStack.add(activity);
    }

    // Removes and finishes the first activity of the given class
    public void finishAbove(Class<?> cls) {
        // Matching uses exact class equality, so subclasses are not found; returning right after
        // remove keeps the for-each from continuing over the changed stack.
        for (Activity a : activityStack) {
            if (a.getClass().equals(cls)) {
                remove(a);
                return;
            }
        }
    }

    public void finishAllExceptMain() {
        for (Activity a : activityStack) {
            if (!(a instanceof MainActivity)) {
                finishingActivities.add(a);
                a.finish();
            }
        }
        activityStack.removeAll(finishingActivities);
        finishingActivities.clear();
    }

    public void remove(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    // Finishes activities from the top until one of the given class or MainActivity is reached
    public void finishUntil(Class<?> cls) {
        // Walks from the top index down: for a stack of Main, A, B, C, finishUntil(A.class)
        // finishes C and B and keeps A and Main.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls) || activity instanceof MainActivity) {
                break;
            }
            finishingActivities.add(activity);
            activity.finish();
        }
        activityStack.removeAll(finishingActivities);
        finishingActivities.clear();
    }

    public void finishAll() {
        // Entries are not removed here; each one leaves the stack when its destroy callback calls
        // remove.
        for (Activity activity : activityStack) {
            activity.finish();
        }
    }

    public boolean hasActivity(Class<?> cls) {
        boolean hasActivity = false;
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                hasActivity = true;
                break;
            }
        }
        return hasActivity;
    }
}
