/*
 * Tests the translation result overlay: speech, copy, expanding and collapsing, dragging, touching
 * outside, changing language, the hide actions and where it is placed. Before each test, launch
 * returns the settings activity, kept for checking its language label, and one lookup of "bank"
 * leaves the overlay open. lookUp enters word mode and puts the screen line back only when the
 * icon is in mode 0, so a later call made while still in word mode just taps. The placement test
 * builds a ResultShow on its own and checks posAdjustment against a 320 x 470 screen.
 */
package com.teltario.translator.translation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.stubs.ShadowScreenDictManager;
import com.teltario.translator.AppHost;
import com.teltario.translator.R;
import com.teltario.translator.service.FloatService;
import com.teltario.translator.service.PointerLocationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultOverlayTest {
    private final AppHost host = new AppHost();
    private Activity settings;
    private PointerLocationView icon;

    @Before
    public void lookUpAWord() {
        // launch returns the settings activity, which the language test reads later.
        settings = host.launch();
        icon = host.window(PointerLocationView.class);
        lookUp(150, "business that keeps");
    }

    /**
     * x picks the word on the line at y 215: 150 is "bank" and 255 is "river".
     */
    private void lookUp(int x, String entry) {
        if (icon.getIconMode() == 0) {
            host.tapIcon(icon);
            ShadowScreenDictManager.putText("the bank of a river", new Rect(100, 200, 290, 230));
        }
        host.tap(icon, x, 215);
        host.waitForTranslation(entry);
    }

    private WindowManager.LayoutParams overlayParams() {
        return (WindowManager.LayoutParams) host.overlay().getLayoutParams();
    }

    /**
     * settle lets the UI changes posted by the click land before the asserts.
     */
    private void click(int id) {
        host.overlay().findViewById(id).performClick();
        host.settle();
    }

    @Test
    public void speakReadsTheWordAndStopSilencesIt() {
        // Registers an engine activity that answers the TTS data-check intent, so the speak path
        // finds an engine.
        ResolveInfo engine = new ResolveInfo();
        engine.activityInfo = new ActivityInfo();
        engine.activityInfo.packageName = "com.example.tts";
        engine.activityInfo.name = "CheckVoiceData";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.speech.tts.engine.CHECK_TTS_DATA"), engine);

        click(R.id.ID_SPEAKVIEW);
        assertEquals(View.VISIBLE, host.overlay().findViewById(R.id.ID_STOP_SPEAK_VIEW).getVisibility());
        assertEquals(View.GONE, host.overlay().findViewById(R.id.ID_SPEAKVIEW).getVisibility());
        TranslationService service = host.boundService(TranslationService.class);
        TextToSpeech tts = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "mResultShow"), "mTts");
        ShadowTextToSpeech shadowTts = Shadow.extract(tts);
        // If speaking waits for the engine to finish starting, the init callback is fired by hand;
        // either way the spoken text must be "bank".
        if (shadowTts.getLastSpokenText() == null) {
            shadowTts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        assertEquals("bank", shadowTts.getLastSpokenText());

        click(R.id.ID_STOP_SPEAK_VIEW);
        assertTrue(shadowTts.isStopped());
        assertEquals(View.VISIBLE, host.overlay().findViewById(R.id.ID_SPEAKVIEW).getVisibility());
    }

    @Test
    public void copyPutsTheWordOnTheClipboard() {
        click(R.id.ID_COPYBUTTON_VIEW);
        ClipboardManager clipboard =
                (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bank", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void longTextExpandsAndCollapses() {
        // The sentence is long enough for the overlay to offer its expand control.
        String sentence = "the bank of a river keeps the water away from the fields in march";
        ShadowScreenDictManager.putText(sentence, new Rect(100, 300, 290, 330));
        host.drag(icon, 101, 315, 289, 315);
        host.waitFor(() -> ((TextView) host.overlay().findViewById(R.id.ID_TEXTVIEW)).getText()
                .toString().equals(sentence));
        // The collapsed overlay height, compared against after expanding and after collapsing
        // again.
        int small = host.overlay().getResources().getDimensionPixelSize(R.dimen.resultview_height_small);
        assertEquals(View.VISIBLE, host.overlay().findViewById(R.id.ID_SPINNER).getVisibility());

        click(R.id.ID_SPINNER);
        assertEquals(View.VISIBLE, host.overlay().findViewById(R.id.ID_TEXTVIEW_FULL).getVisibility());
        assertEquals(View.VISIBLE, host.overlay().findViewById(R.id.ID_SPINNER_2).getVisibility());
        // Expanding shows the full text and makes the window taller than the collapsed height.
        assertTrue(overlayParams().height > small);

        click(R.id.ID_SPINNER_2);
        assertEquals(View.VISIBLE, host.overlay().findViewById(R.id.ID_TEXTVIEW).getVisibility());
        assertEquals(View.GONE, host.overlay().findViewById(R.id.ID_TEXTVIEW_FULL).getVisibility());
        assertEquals(small, overlayParams().height);
    }

    @Test
    public void draggingTheTextMovesTheOverlay() {
        View text = host.overlay().findViewById(R.id.ID_TEXTVIEW);
        int left = overlayParams().x;
        int top = overlayParams().y;
        long now = SystemClock.uptimeMillis();
        // The finger moves from (50, 250) to (40, 210), a change of -10 and -40, and the overlay
        // window moves by the same amounts.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 250, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 210, 0));
        host.settle();
        assertEquals(left - 10, overlayParams().x);
        assertEquals(top - 40, overlayParams().y);
    }

    @Test
    public void touchOutsideHidesTheOverlayAndItsHighlight() {
        assertNotNull(host.highlight());
        long now = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE stands for a touch anywhere outside the overlay window; (5, 5) is
        // arbitrary.
        host.overlay().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 5, 5, 0));
        host.settle();
        assertNull(host.overlay());
        assertNull(host.highlight());
    }

    @Test
    public void anotherLanguageFromTheOverlayRetranslatesAndIsSaved() throws Exception {
        click(R.id.ID_LANGUAGEEXCHANGE);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The language list starts with German, and picking index 0 retranslates "bank" into
        // German.
        assertEquals("German", dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().performItemClick(null, 0, 0);
        host.waitForTranslation(">Bank<");

        // The choice is saved in shared preferences and the settings activity's language button
        // shows it.
        assertEquals("de", host.app.getSharedPreferences("AsusInstantDictionary",
                Context.MODE_PRIVATE).getString("toLanguage", ""));
        assertEquals("German",
                ((TextView) settings.findViewById(R.id.btnSelectLang)).getText().toString());

        // A client may set the language without asking for an answer.
        Message message = Message.obtain(null, TranslationManager.MSG_LANGUAGE_CHANGE);
        // "lan" carries the language code, and the service stores it with no reply needed.
        message.getData().putString("lan", "it");
        new Messenger(host.boundService(TranslationService.class).onBind(null)).send(message);
        host.settle();
        assertEquals("it", host.app.getSharedPreferences("AsusInstantDictionary",
                Context.MODE_PRIVATE).getString("toLanguage", ""));
    }

    @Test
    public void backKeyAndNotificationExpandHideTheOverlay() {
        for (String action : new String[] {FloatService.EXTRA_INSTANT_DICTIONARY_BACKKEYDOWN,
                FloatService.EXTRA_EXPAND_NOTIFICATION_INSTANT_DICTIONARY}) {
            // The first action closes the overlay, so the second action needs a new lookup, this
            // time of "river".
            if (host.overlay() == null) {
                lookUp(255, "natural stream");
            }
            host.app.startService(new Intent(host.app, FloatService.class).putExtra("action", action));
            host.settle();
            assertNull(action, host.overlay());
        }
    }

    @Test
    public void overlayGoesBelowOrAboveTheWordAndStaysOnScreen() {
        // Inflating the layout directly gives ResultShow a view that is not attached to any
        // window.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(host.app)
                .inflate(R.layout.translate_result1, null);
        ResultShow resultShow = new ResultShow(host.app, layout, new Handler(Looper.getMainLooper()));
        // 320 x 470 screen, 300 x 160 overlay, 24 px status bar, 7 px gap.
        assertEquals(new Rect(10, 237, 310, 397), resultShow.posAdjustment(host.app, 10, 200, 50, 230));
        // Below the word would end at 437 + 160 = 597, past 470, so the overlay goes above it: 400
        // - 7 - 160 = 233.
        assertEquals(new Rect(10, 233, 310, 393), resultShow.posAdjustment(host.app, 10, 400, 50, 430));
        // A left edge of 140 would run past 320 with a 300-px width, so x is pinned at 320 - 300 =
        // 20.
        assertEquals(new Rect(20, 237, 320, 397), resultShow.posAdjustment(host.app, 140, 200, 180, 230));
        // Neither below (437 + 160) nor above (100 - 167) fits, so the top is pinned just under
        // the 24-px status bar.
        assertEquals(new Rect(20, 24, 320, 184), resultShow.posAdjustment(host.app, 10, 100, 50, 430));
        // Again neither side fits, and here the overlay is pinned to the screen's bottom: 470 -
        // 160 = 310.
        assertEquals(new Rect(20, 310, 320, 470), resultShow.posAdjustment(host.app, 10, 20, 50, 310));
    }
}
