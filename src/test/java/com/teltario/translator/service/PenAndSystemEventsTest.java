/*
 * Tests how FloatService reacts to stylus and pen events, pen gestures, task changes and user
 * switches, and checks the icon's visibility, the sticky smart-crop status, translations and the
 * copy/share bubble. The helpers wrap each kind of input: send starts FloatService with an intent
 * and settles, stylus and gesture build their "action" extras on top of send, and pen sends a
 * broadcast. ShadowScreenDictManager.putText gives the lookup a line of text together with its
 * bounding rectangle, and gestures then select from those lines. The last test builds a CopyShare
 * bubble on its own and checks where it is placed on a 320 x 470 screen.
 */
package com.teltario.translator.service;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.teltario.stubs.ShadowScreenDictManager;
import com.teltario.stubs.ShadowTaskWatcherHost;
import com.teltario.translator.AppHost;
import com.teltario.translator.R;
import com.teltario.translator.translation.CopyShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PenAndSystemEventsTest {
    private final AppHost host = new AppHost();
    private PointerLocationView icon;

    @Before
    public void launch() {
        host.launch();
        icon = host.window(PointerLocationView.class);
    }

    /**
     * setClass makes the intent explicit for FloatService. settle runs the work the service posts,
     * so asserts made right after send see its effects.
     */
    private void send(Intent intent) {
        intent.setClass(host.app, FloatService.class);
        host.app.startService(intent);
        host.settle();
    }

    /**
     * In these tests event 0 hides the icon and sets the smart-crop status to true, and event 1
     * sets it to false.
     */
    private void stylus(int event) {
        send(new Intent().putExtra("action", FloatService.EXTRA_ACTION_STYLUS_EVENT)
                .putExtra("stylus_event", event));
    }

    /**
     * x and y hold the points of the pen path in parallel arrays. In the tests, mode 0 picks one
     * word, 1 picks a stretch of a line and 2 picks across lines.
     */
    private void gesture(int mode, float[] x, float[] y) {
        send(new Intent().putExtra("action", FloatService.EXTRA_ACTION_GESTURE)
                .putExtra(FloatService.KEY_GESTURE_MODE, mode)
                .putExtra(FloatService.KEY_RESULT_X, x).putExtra(FloatService.KEY_RESULT_Y, y));
    }

    /**
     * In these tests state 0 switches to pen mode and hides the icon, and state 1 switches to hand
     * mode.
     */
    private void pen(int state) {
        host.app.sendBroadcast(new Intent(com.teltario.pen.Intent.ACTION_PEN_EVENT)
                .putExtra(com.teltario.pen.Intent.EXTRA_PEN_STATE, state));
        host.settle();
    }

    /**
     * registerReceiver with a null receiver registers nothing and returns the current sticky
     * broadcast for the action. The result is null if none has been sent yet, which is why the
     * return type is the three-valued Boolean.
     */
    private Boolean smartCropStatus() {
        Intent sticky = host.app.registerReceiver(null, new IntentFilter("com.teltario.smartcrop.STATUS"));
        return sticky == null ? null : sticky.getBooleanExtra("STATUS", false);
    }

    /**
     * Unlike host.windowsHolding, which counts windows, this returns the first visible window that
     * contains the view, or null.
     */
    private View window(int id) {
        for (View window : host.windows()) {
            if (window.findViewById(id) != null && window.getVisibility() == View.VISIBLE) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void stylusDownHidesTheIconAndReportsTheSmartCropStatus() {
        // The status is read from the sticky broadcast, so the assert sees the most recent value
        // rather than every change.
        stylus(0);
        assertEquals(Boolean.TRUE, smartCropStatus());
        assertEquals(View.INVISIBLE, icon.getVisibility());
        stylus(1);
        assertEquals(Boolean.FALSE, smartCropStatus());
    }

    @Test
    public void penGesturesTranslateAWordALineAndSeveralLines() {
        stylus(0);
        ShadowScreenDictManager.putText("the bank of a river", new Rect(100, 200, 290, 230));
        ShadowScreenDictManager.putText("a good book", new Rect(100, 240, 210, 270));
        // The single point (255, 215) lies near the right end of the first line, on "river", which
        // the dictionary answers with "natural stream".
        gesture(0, new float[] {255}, new float[] {215});
        host.waitForTranslation("natural stream");

        WordLookupTest.Intent.setToLanguage(host, "de");
        host.advance(600);
        // A line gesture from x 145 to 205 on the first line, with German chosen as the target
        // language just before.
        gesture(1, new float[] {145, 205}, new float[] {215, 215});
        host.waitForTranslation("Bank of<");
        host.advance(600);
        // The path begins on "bank" in the first line and ends at (205, 255) in the second line;
        // the two middle points are zeros.
        gesture(2, new float[] {145, 0, 0, 205}, new float[] {215, 0, 0, 255});
        host.waitForTranslation("Bank of a Fluss a gut Buch");
    }

    @Test
    public void withTheDictionaryOffInPenModeTheSelectionOpensCopyAndShare() {
        // Pen mode with the dictionary setting off sends a selection to the copy/share bubble
        // instead of the result overlay.
        pen(0);
        Settings.System.putInt(host.app.getContentResolver(), "setting_instant_dictionary", 0);
        host.settle();
        stylus(0);
        ShadowScreenDictManager.putText("the bank of a river", new Rect(100, 200, 290, 230));
        // x 155 is on "bank", which spans x 140 to 180 in the highlight test.
        gesture(0, new float[] {155}, new float[] {215});

        View bubble = window(R.id.copy_share);
        assertNotNull(bubble);
        assertNull(host.overlay());
        bubble.findViewById(R.id.ID_COPY_VIEW).performClick();
        ClipboardManager clipboard =
                (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bank", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bubble.findViewById(R.id.ID_SHARE_VIEW).performClick();
        host.settle();
        // The share click's intent is the last one in the list of intents sent to other apps.
        Intent share = host.sentToOtherApps.get(host.sentToOtherApps.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("bank", share.getStringExtra(Intent.EXTRA_TEXT));

        host.advance(600);
        gesture(0, new float[] {255}, new float[] {215});
        // A second selection reuses the bubble: there is still exactly one window with the
        // copy/share view.
        assertEquals(1, host.windowsHolding(R.id.copy_share));
    }

    @Test
    public void penPlugOutSelectsPenModeAndPlugInHandMode() throws Exception {
        // After the pen is pulled out, the icon stays hidden even when another app comes to the
        // front.
        pen(0);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        ShadowTaskWatcherHost.moveToFront(host.app, "com.example.notes");
        host.settle();
        assertEquals(View.INVISIBLE, icon.getVisibility());

        // After the pen is plugged back in, the next task change shows the icon again.
        pen(1);
        ShadowTaskWatcherHost.moveToFront(host.app, "com.example.mail");
        host.settle();
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void taskReorderHidesTheIconOverTheScreenSaverAndBringsItBack() throws Exception {
        // The service has registered exactly one task watcher at this point; the user-switch test
        // checks that it is gone after the service stops.
        assertEquals(1, ShadowTaskWatcherHost.watcherCount());
        ShadowTaskWatcherHost.moveToFront(host.app, "com.teltario.screensaver");
        host.settle();
        assertEquals(View.INVISIBLE, icon.getVisibility());

        ShadowTaskWatcherHost.moveToFront(host.app, "com.example.mail");
        host.settle();
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void userSwitchTurnsTheDictionaryOffAndBackgroundStopsTheService() {
        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_FOREGROUND));
        host.settle();
        // The default -1 differs from both 0 and 1, so a missing setting fails the assert.
        assertEquals(0, Settings.System.getInt(host.app.getContentResolver(),
                "setting_instant_dictionary", -1));
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertNotNull(host.service(FloatService.class));

        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_BACKGROUND));
        host.settle();
        // Going to the background stops the service and unregisters its task watcher.
        assertNull(host.service(FloatService.class));
        assertEquals(0, ShadowTaskWatcherHost.watcherCount());
    }

    @Test
    public void copyShareBubbleGoesBelowTheTextElseAboveElseCentred() {
        View bubble = View.inflate(host.app, R.layout.copy_share, null);
        CopyShare copyShare = new CopyShare(host.app, (android.widget.RelativeLayout) bubble);
        int size = 96;
        int gap = 5;

        // The bubble is 96 x 48 and sits 5 px below the text's bottom at 130, starting at the
        // text's right edge, x 150.
        assertEquals(new Rect(150, 130 + gap, 150 + size, 130 + gap + 48),
                copyShare.decideCopySharePosition(new Rect(100, 100, 150, 130), 24));
        // Starting at x 300 would run past the 320-px screen, so the bubble is pinned flush right
        // at 320 - 96 = 224.
        assertEquals(new Rect(320 - size, 130 + gap, 320, 130 + gap + 48),
                copyShare.decideCopySharePosition(new Rect(200, 100, 300, 130), 24));
        // Below the text would end at 445 + 48 = 493, past 470, so the bubble goes above it: 400 -
        // 5 - 48 = 347.
        assertEquals(new Rect(100, 400 - gap - 48, 100 + size, 400 - gap),
                copyShare.decideCopySharePosition(new Rect(100, 400, 150, 440), 24));
        // Text from y 40 to 440 leaves no room below (493 > 470) or above (40 - 53 = -13, inside
        // the 24-px status bar), so the bubble is centred at (112, 211).
        assertEquals(new Rect((320 - size) / 2, (470 - 48) / 2, (320 + size) / 2, (470 + 48) / 2),
                copyShare.decideCopySharePosition(new Rect(100, 40, 150, 440), 24));
    }
}
