package com.teltario.translator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltario.stubs.ShadowScreenDictManager;
import com.teltario.stubs.ShadowTaskWatcherHost;
import com.teltario.translator.service.FloatService;
import com.teltario.translator.service.PointerLocationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the app under Robolectric: launches activities, hands each started
 * intent to its service, delivers activity results and runs the main looper.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();

    public AppHost() {
        // A new process starts the icon's send throttle afresh; this JVM keeps statics.
        ReflectionHelpers.setStaticField(PointerLocationView.class, "lastSendTime", 0L);
        // Robolectric resets only its own shadows between tests.
        ShadowScreenDictManager.reset();
        ShadowTaskWatcherHost.reset();
    }
    /**
     * Started services keyed by class name, in start order. An entry stays until its service stops
     * itself.
     */
    private final Map<String, ServiceController<? extends Service>> mServices =
            new LinkedHashMap<String, ServiceController<? extends Service>>();
    /**
     * This is the back stack, oldest first. The last entry is the activity on top.
     */
    private final List<ActivityController<? extends Activity>> mActivities =
            new ArrayList<ActivityController<? extends Activity>>();
    /** Activity intents that this app started and another app would answer. */
    public final List<Intent> sentToOtherApps = new ArrayList<Intent>();
    /**
     * Start ids count up from 1 across all services, so each start gets a fresh id.
     */
    private int mStartId = 0;
    /**
     * This is the down time of the last ACTION_DOWN. The following events of that gesture reuse
     * it, including those from touch2.
     */
    private long mDownTime;

    /** Opens the launcher activity as the home screen does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        settle();
        return activity;
    }

    /**
     * Needs an explicit component, since the class is loaded by name. A null component throws a
     * NullPointerException.
     */
    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (!mActivities.isEmpty()) {
                // The activity below is paused and stopped, as when another covers it, but it is
                // not destroyed.
                mActivities.get(mActivities.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            mActivities.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the app asked of the system until nothing is left. */
    public void settle() {
        // Stops after 50 rounds without failing, so work that keeps making more work cannot loop
        // forever.
        for (int round = 0; round < 50; round++) {
            // Idles first so that posted messages run before the queues of started services and
            // activities are read.
            shadowOf(Looper.getMainLooper()).idle();
            // The check short-circuits: when services did work, activities wait for the next
            // round.
            if (!runStartedServices() && !runStartedActivities()) {
                return;
            }
        }
    }

    /** Settles until the condition holds, letting worker threads post their results. */
    public void waitFor(BooleanSupplier condition) {
        // The 10 s limit is real time, because worker threads run on the wall clock, not on the
        // paused looper clock.
        long end = System.currentTimeMillis() + 10000;
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                // The sleep gives worker threads time to post their results before the next
                // settle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
    }

    private boolean runStartedServices() {
        boolean worked = false;
        Intent intent;
        // Starts made by onStartCommand join the same queue, so they run in this same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            worked = true;
            ComponentName component = intent.getComponent();
            // An implicit intent is resolved through the package manager. If nothing matches, info
            // is null and this throws.
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            // A bind that Robolectric also logged as a start is skipped, so that service is not
            // created a second time.
            if (boundServices().containsKey(component)) {
                continue;
            }
            ServiceController<? extends Service> controller = mServices.get(component.getClassName());
            // Only the first start creates the service. Later starts reach the same instance
            // through onStartCommand alone.
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(component.getClassName())
                            .asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                mServices.put(component.getClassName(), controller);
            }
            // Each start gets flags 0 and the next start id, as the system would give them.
            controller.withIntent(intent).startCommand(0, ++mStartId);
        }
        // Iterates over a copy, because removing from the map while looping over its own keys
        // would throw ConcurrentModificationException.
        for (String name : new ArrayList<String>(mServices.keySet())) {
            // A service that called stopSelf is destroyed and forgotten here. A later start builds
            // a new instance.
            if (shadowOf(mServices.get(name).get()).isStoppedBySelf()) {
                mServices.remove(name).destroy();
                worked = true;
            }
        }
        // After this, ActivityManager.getRunningServices lists exactly the services kept here, for
        // app code that asks whether a service runs.
        List<ActivityManager.RunningServiceInfo> running =
                new ArrayList<ActivityManager.RunningServiceInfo>();
        for (String name : mServices.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        return worked;
    }

    /**
     * Robolectric records a bind as a start too; the services it binds for real are in its
     * bound-service records, and are not started here.
     */
    private static Map<?, ?> boundServices() {
        // Reads Robolectric's private fields by name, so this depends on the internals of the
        // Robolectric version in use.
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        return (Map<?, ?>) ReflectionHelpers.getField(
                ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
    }

    private boolean runStartedActivities() {
        boolean worked = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            worked = true;
            // Only explicit intents into this package are opened here. Implicit ones are recorded,
            // even if this app could answer them.
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(intent);
            } else {
                sentToOtherApps.add(intent);
            }
        }
        // Walks from the top down to index 1, so each finishing activity answers the one just
        // below it. The bottom activity has no caller and is never handled here.
        for (int i = mActivities.size() - 1; i > 0; i--) {
            Activity activity = mActivities.get(i).get();
            if (activity.isFinishing()) {
                Activity caller = mActivities.get(i - 1).get();
                // The finishing activity's own intent tells the caller which of its requests this
                // result answers.
                shadowOf(caller).receiveResult(activity.getIntent(),
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                mActivities.remove(i).pause().stop().destroy();
                // The caller comes back through restart and resume, as it does once the covering
                // activity is gone.
                mActivities.get(i - 1).restart().resume();
                worked = true;
            }
        }
        return worked;
    }

    /** The running service of that class, or null. */
    public <T extends Service> T service(Class<T> type) {
        // Lookup is by exact class name, so an instance of a subclass is not found under its
        // parent's type.
        ServiceController<? extends Service> controller = mServices.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** The instance of a service that the app has bound, or null. */
    public <T extends Service> T boundService(Class<T> type) {
        for (Object record : boundServices().values()) {
            Object service = ReflectionHelpers.getField(record, "service");
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }

    /** Recreates the activity on top, as a rotation does, and returns the new instance. */
    public Activity recreateTop() {
        // Robolectric's recreate keeps the same controller, so the stack entry now hands out the
        // new instance.
        return mActivities.get(mActivities.size() - 1).recreate().get();
    }

    /** The activity on top. */
    public Activity top() {
        return mActivities.get(mActivities.size() - 1).get();
    }

    /** The windows that the app has added to the screen, besides its activities'. */
    public List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The app's window that is an instance of the type, or null. */
    public <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Sends a one-finger event at a screen point to a window, as the system does: raw
     * coordinates on the screen, the event's own relative to the window.
     */
    public void touch(View window, int action, int screenX, int screenY) {
        long now = SystemClock.uptimeMillis();
        // Only a down sets the down time. Later events of the same gesture keep it, as the system
        // does.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        // Created with the screen point, so getRawX and getRawY report the screen coordinates.
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, screenX, screenY, 0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The window-relative point is the screen point minus the window's layout x and y. For
        // example, a window at (100, 200) touched at (130, 260) sees (30, 60).
        event.setLocation(screenX - params.x, screenY - params.y);
        window.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so a view that keeps it must keep a copy.
        event.recycle();
        settle();
    }

    /** Sends a two-finger event (first finger held, second at a point) to a window. */
    public void touch2(View window, int action, int x0, int y0, int x1, int y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        int[][] points = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Pointer index 1 goes into the action, so a POINTER_DOWN or POINTER_UP refers to the
        // second finger. It uses the down time of the last one-finger ACTION_DOWN, so send that
        // first.
        MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(),
                action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // Shifts both pointers by the window position, as setLocation does for the single pointer
        // in touch.
        event.offsetLocation(-params.x, -params.y);
        window.dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    /** A tap at a screen point, after the icon's 500 ms send throttle has passed. */
    public void tap(View window, int screenX, int screenY) {
        // Waits 600 ms of looper time, 100 ms past the 500 ms throttle, and runs whatever fell due
        // in between.
        advance(600);
        touch(window, MotionEvent.ACTION_DOWN, screenX, screenY);
        touch(window, MotionEvent.ACTION_UP, screenX, screenY);
    }

    /** A tap on the floating icon where it stands on the left edge. */
    public void tapIcon(PointerLocationView icon) {
        // The point is 36 px in from the left and 36 px below the icon's top, inside the icon
        // while it rests on the left edge.
        tap(icon, 36, icon.leftPosInScreen().top + 36);
    }

    /** A one-finger drag between two screen points. */
    public void drag(View window, int x1, int y1, int x2, int y2) {
        // Uses the same 600 ms wait as tap, so the throttle does not drop the down.
        advance(600);
        touch(window, MotionEvent.ACTION_DOWN, x1, y1);
        // The move to the midpoint makes the view see the drag in two steps rather than one jump.
        touch(window, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(window, MotionEvent.ACTION_MOVE, x2, y2);
        touch(window, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Lets time pass on the main looper, running what falls due. */
    public void advance(long millis) {
        // Advances looper time only. Worker threads keep real time; waitFor covers them.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    /** How many of the app's windows hold a view of that id. */
    public int windowsHolding(int id) {
        int count = 0;
        for (View window : windows()) {
            count += window.findViewById(id) != null ? 1 : 0;
        }
        return count;
    }

    /** The translation overlay while it shows, or null. */
    public View overlay() {
        for (View window : windows()) {
            // A window with id trans_result that is not visible counts as no overlay.
            if (window.getId() == R.id.trans_result && window.getVisibility() == View.VISIBLE) {
                return window;
            }
        }
        return null;
    }

    /** What the showing overlay says: its page, or its no-network text. */
    public String translation() {
        // Throws a NullPointerException when no overlay is showing, so check overlay() first.
        WebView web = overlay().findViewById(R.id.ID_Webview);
        return web.getVisibility() == View.VISIBLE
                ? shadowOf(web).getLastLoadDataWithBaseURL().data
                : ((TextView) overlay().findViewById(R.id.ID_WebviewNoWIFI)).getText().toString();
    }

    /** Settles until the overlay shows the text. */
    public void waitForTranslation(String text) {
        try {
            // Matches any text contained in the translation, not the whole text.
            waitFor(() -> overlay() != null && translation().contains(text));
        } catch (AssertionError e) {
            // On timeout, the message says what the overlay shows instead, and the wait's own
            // failure is kept as the cause.
            throw new AssertionError(overlay() == null ? "no overlay" : translation(), e);
        }
    }

    /** The screen rectangle of FloatService's highlight window, or null. */
    public Rect highlight() {
        for (View window : windows()) {
            // Any nested or anonymous class of FloatService counts, and the first match is
            // returned.
            if (window.getClass().getName().startsWith(FloatService.class.getName() + "$")) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
                // Built from the layout values as they stand. For example, x 10, y 20, width 100
                // and height 50 give Rect(10, 20, 110, 70).
                return new Rect(p.x, p.y, p.x + p.width, p.y + p.height);
            }
        }
        return null;
    }

    /** Writes a PNG of the top activity and of each visible window into the folder. */
    public List<File> screenshots(File folder) throws IOException {
        // The result of mkdirs is ignored, so a missing folder shows up when a file is opened.
        folder.mkdirs();
        List<File> files = new ArrayList<File>();
        files.add(png(top().getWindow().getDecorView(),
                new File(folder, top().getClass().getSimpleName() + ".png")));
        int n = 0;
        for (View view : windows()) {
            // The activity's decor view is skipped if it is also listed. Hidden or zero-size views
            // are skipped, because a bitmap of zero width or height cannot be created.
            if (view != top().getWindow().getDecorView() && view.getVisibility() == View.VISIBLE
                    && view.getWidth() > 0 && view.getHeight() > 0) {
                // n counts only the windows actually written, so the names run window0, window1
                // and so on without gaps.
                files.add(png(view, new File(folder,
                        "window" + (n++) + "-" + view.getClass().getSimpleName() + ".png")));
            }
        }
        return files;
    }

    /** The view as it draws itself, in a bitmap of its size. */
    public static Bitmap drawn(View view) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static File png(View view, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on it.
            drawn(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
