/*
 * Stand-in for the device's task watcher: the activity manager that FloatService reaches takes
 * the watchers registered with it, and moveToFront changes the foreground app and tells them.
 */
package com.teltario.stubs;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.ITaskWatcher;
import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManagerNative;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowTaskWatcherHost {
    /** The device's activity manager members that the SDK's IActivityManager lacks. */
    public interface TaskWatcherHost {
        void registerTaskWatcher(ITaskWatcher watcher);

        void unregisterTaskWatcher(ITaskWatcher watcher);
    }

    private static final List<ITaskWatcher> sWatchers = new ArrayList<ITaskWatcher>();

    @Resetter
    public static void reset() {
        sWatchers.clear();
    }

    @Implementation
    protected static IActivityManager getDefault() {
        final IActivityManager activityManager = ShadowActivityManagerNative.getDefault();
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class, TaskWatcherHost.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("registerTaskWatcher")) {
                        sWatchers.add((ITaskWatcher) args[0]);
                        return null;
                    } else if (method.getName().equals("unregisterTaskWatcher")) {
                        sWatchers.remove(args[0]);
                        return null;
                    }
                    return method.invoke(activityManager, args);
                });
    }

    public static int watcherCount() {
        return sWatchers.size();
    }

    /** Puts the package's task on top and tells every watcher that the task order changed. */
    public static void moveToFront(Context context, String packageName) throws RemoteException {
        moveToFront(context, new ComponentName(packageName, packageName + ".Main"));
    }

    /** Puts the activity's task on top and tells every watcher that the task order changed. */
    public static void moveToFront(Context context, ComponentName activity)
            throws RemoteException {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running task list becomes only this one task, so earlier tasks are dropped, unlike a
        // real device, where other tasks stay listed below the top one.
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        for (ITaskWatcher watcher : new ArrayList<ITaskWatcher>(sWatchers)) {
            watcher.onTaskReOrder();
        }
    }
}
