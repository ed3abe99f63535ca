/*
 * Drives FloatService's crop gestures and ScreenshotManager's region jobs under Robolectric, where
 * no screen capture succeeds, and checks what the app leaves behind: the failure notification, the
 * pen cursor setting, the unbound cropper service, the sticky status broadcast and the cropper's
 * log lines in call order. Each crop sends the pen points as two parallel arrays, x values in one
 * and y values in the other, then settles so the host runs the started service.
 */
package com.teltario.translator.cropper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.teltario.translator.AppHost;
import com.teltario.translator.R;
import com.teltario.translator.service.FloatService;
import com.teltario.translator.service.ScreenshotManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh AppHost with its static
     * state reset.
     */
    private final AppHost host = new AppHost();

    private void crop(int mode, float[] x, float[] y) {
        Intent intent = new Intent(host.app, FloatService.class)
                .putExtra("action", FloatService.EXTRA_ACTION_GESTURE)
                .putExtra(FloatService.KEY_GESTURE_MODE, mode)
                .putExtra(FloatService.KEY_RESULT_X, x).putExtra(FloatService.KEY_RESULT_Y, y);
        host.app.startService(intent);
        host.settle();
    }

    private Notification failure() {
        NotificationManager manager =
                (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with id 789 was posted.
        return shadowOf(manager).getNotification(789);
    }

    private static List<String> cropperLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CropperSaver.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void failedCapturePostsTheScreenshotFailedNotificationAndRestoresThePen() {
        host.launch();
        crop(FloatService.GESTURE_MODE_CROP_RECTANGLE, new float[] {200, 20}, new float[] {300, 100});

        Notification notification = failure();
        assertNotNull(notification);
        assertEquals(host.app.getString(R.string.screenshot_failed_title),
                shadowOf(notification).getContentTitle());
        // The nib cursor setting reads 1 again after the failure.
        assertEquals(1, Settings.System.getInt(host.app.getContentResolver(), "airview_nib_cursor", 0));
        assertNull(host.boundService(CropperService.class));
        // With a null receiver this only returns the last sticky broadcast for the action, so it
        // reads the status the crop left behind.
        Intent status = host.app.registerReceiver(null, new IntentFilter("com.teltario.smartcrop.STATUS"));
        assertFalse(status.getBooleanExtra("STATUS", true));
    }

    @Test
    public void cropPathsAreBuiltFromThePenPointsAndTooSmallOnesAreRefused() {
        host.launch();
        // A rectangle from reversed corners and a closed path are both large enough; only the
        // capture fails for them.
        crop(FloatService.GESTURE_MODE_CROP_RECTANGLE, new float[] {200, 20}, new float[] {300, 100});
        // Points (20,20), (120,20), (70,90) and back to (20,20): a closed triangle 100 wide and 70
        // high.
        crop(FloatService.GESTURE_MODE_CROP_CLOSE_PATH,
                new float[] {20, 120, 70, 20}, new float[] {20, 20, 90, 20});
        // Corners (20,20) and (40,45) give only 20 by 25, and the closed path below spans the same
        // box, so isValidCrop refuses both before any capture.
        crop(FloatService.GESTURE_MODE_CROP_RECTANGLE, new float[] {20, 40}, new float[] {20, 45});
        crop(FloatService.GESTURE_MODE_CROP_CLOSE_PATH,
                new float[] {20, 40, 30, 20}, new float[] {20, 20, 45, 20});

        List<String> expected = new ArrayList<String>();
        for (String failure : new String[] {"takeScreenshot Surface cannot take screenshot",
                "takeScreenshot Surface cannot take screenshot",
                "takeScreenshot !isValidCrop(path)", "takeScreenshot !isValidCrop(path)"}) {
            // Each crop logs takeScreenshot and then its one failure line, in the order the crops
            // were sent.
            expected.add("takeScreenshot");
            expected.add(failure);
        }
        assertEquals(expected, cropperLog());
    }

    @Test
    public void regionScreenshotReportsNotSavedWhenNothingIsCaptured() {
        List<Integer> answers = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                answers.add(msg.what);
            }
        };
        WindowManager windowManager =
                (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        ScreenshotManager.Initialize(handler, windowManager.getDefaultDisplay(), host.app);
        ScreenshotManager.get().StartScreenshotJob(10, 10, 100, 50);
        // waitFor sleeps and settles in turns until the handler has received the answer.
        host.waitFor(() -> answers.size() == 1);
        // A zero-width region, to check the answer when there is nothing to capture.
        ScreenshotManager.get().StartScreenshotJob(10, 10, 0, 50);
        host.waitFor(() -> answers.size() == 2);
        // The 100 by 50 region and the empty one end with the same code, 110.
        assertEquals(110, (int) answers.get(0));
        assertEquals(110, (int) answers.get(1));
    }
}
