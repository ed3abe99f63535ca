/*
 * Tests word lookups: setup enters word mode and puts two lines of screen text in place, then the
 * tests tap, drag or use two fingers over those lines and check the dictionary entries, online
 * translations, highlights, casing, the no-network message and the blacklisted-app toast. Some
 * tests talk to TranslationService directly, through its Messenger or its private handler and
 * fields, to control when answers arrive. The nested Intent class holds the language-change helper
 * that PenAndSystemEventsTest also uses.
 */
package com.teltario.translator.service;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltario.ap.mydictionary.DictControl;
import com.teltario.stubs.ShadowScreenDictManager;
import com.teltario.stubs.ShadowTaskWatcherHost;
import com.teltario.translator.AppHost;
import com.teltario.translator.R;
import com.teltario.translator.translation.TranslationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordLookupTest {
    private final AppHost host = new AppHost();
    private PointerLocationView icon;

    @Before
    public void wordMode() {
        host.launch();
        icon = host.window(PointerLocationView.class);
        host.tapIcon(icon);
        assertEquals(1, icon.getIconMode());
        // The first line spans x 100 to 290 at y 200 to 230, and the second spans x 100 to 270 at
        // y 240 to 270; the tests' x values pick words along them.
        ShadowScreenDictManager.putText("the bank of a river", new Rect(100, 200, 290, 230));
        ShadowScreenDictManager.putText("march hello March", new Rect(100, 240, 270, 270));
    }

    @Test
    public void tappedWordShowsSearchingThenTheDictionaryEntry() throws Exception {
        // x 150 on the first line is on "bank".
        host.tap(icon, 150, 215);
        host.waitForTranslation("business that keeps");
        assertTrue(host.translation().contains("the land alongside a river"));
        assertEquals("bank", ((TextView) host.overlay().findViewById(R.id.ID_TEXTVIEW)).getText());

        // The service shows its searching text before the dictionary thread answers.
        TranslationService service = host.boundService(TranslationService.class);
        new Messenger(service.onBind(null)).send(lookUp("river", "en"));
        // runOneTask runs just one main-looper task, so the searching text can be seen before the
        // dictionary answer is delivered.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        assertTrue(host.translation().contains(service.getString(R.string.search)));
        host.waitForTranslation("natural stream");
    }

    /** The translate request that FloatService sends the translation service. */
    private static Message lookUp(String word, String language) {
        Message message = Message.obtain(null, 100);
        Bundle data = new Bundle();
        data.putString("word", word);
        data.putString("targetLanguage", language);
        // The rectangle is where "river" sits in the first line, the same one the reader test
        // highlights.
        data.putParcelable("rect", new Rect(240, 200, 290, 230));
        message.setData(data);
        return message;
    }

    @Test
    public void anOlderLookupsAnswerDoesNotTakeTheNewerOnesPlace() throws Exception {
        host.tap(icon, 150, 215);
        host.waitForTranslation("business that keeps");
        TranslationService service = host.boundService(TranslationService.class);
        // dispatchMessage runs the handler on the test thread at once instead of queuing the
        // message.
        Handler requests = ReflectionHelpers.getField(service, "mIOHandler");
        // No English-German dictionary here: the older lookup fails at once, and its answer
        // waits on the main looper.
        requests.dispatchMessage(lookUp("bank", "de"));
        // The field holds the worker thread of the lookup just started.
        Object older = ReflectionHelpers.getField(service, "mExpThread");
        // Polls every 10 ms until the older lookup has stored its answer and cleared its mbMutex
        // flag.
        while (ReflectionHelpers.getField(older, "mStrExp") == null
                || (Boolean) ReflectionHelpers.getField(older, "mbMutex")) {
            Thread.sleep(10);
        }
        // The newer lookup waits for the dictionary while the older answer arrives.
        synchronized (DictControl.getDictManager()) {
            // While the test holds the dictionary manager's lock, settle delivers the older answer
            // on the main looper.
            requests.dispatchMessage(lookUp("river", "en"));
            host.settle();
        }
        // Once the lock is released, the newer lookup's entry is the one that ends up shown.
        host.waitForTranslation("natural stream");
    }

    @Test
    public void tappedWordIsHighlighted() {
        host.tap(icon, 150, 215);
        // The highlight covers the word "bank" horizontally and the full line height.
        assertEquals(new Rect(140, 200, 180, 230), host.highlight());
    }

    @Test
    public void differentlyCasedHeadwordsFindTheirOwnEntry() {
        // x 110 is on the lowercase "march", whose entry must not be the month; x 250 is on the
        // capitalised "March".
        host.tap(icon, 110, 255);
        host.waitForTranslation("walk with regular steps");
        assertTrue(!host.translation().contains("third month"));
        host.tap(icon, 250, 255);
        host.waitForTranslation("third month");
    }

    @Test
    public void wordMissingFromTheDictionaryIsTranslatedOnline() {
        // x 185 is on "hello", which the dictionary lacks; then x 110 on "the" also goes online.
        host.tap(icon, 185, 255);
        host.waitForTranslation("hello");
        host.tap(icon, 110, 215);
        host.waitForTranslation(">the<");
    }

    @Test
    public void targetLanguageWithoutDictionaryIsTranslatedOnline() {
        Intent.setToLanguage(host, "fr");
        host.tap(icon, 150, 215);
        host.waitForTranslation("banque");
    }

    @Test
    public void withoutNetworkTheOverlaySaysSo() {
        ConnectivityManager connectivity =
                (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network type the shadow knows as disconnected.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false,
                    NetworkInfo.State.DISCONNECTED));
        }
        host.tap(icon, 185, 255);
        host.waitForTranslation(host.app.getString(R.string.no_wifi));
    }

    @Test
    public void blacklistedAppShowsCannotRetrieveToast() throws Exception {
        // Bringing a blacklisted package to the front takes the icon out of word mode, which the
        // next line asserts.
        ShadowTaskWatcherHost.moveToFront(host.app, "com.android.chrome");
        host.settle();
        assertEquals(0, icon.getIconMode());
        host.tapIcon(icon);
        // Back in word mode, a tap shows the cannot-retrieve toast and opens no overlay.
        host.tap(icon, 150, 215);
        assertEquals(host.app.getString(R.string.cannot_retrieve_text_toast),
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, host.overlay());
    }

    @Test
    public void draggedLineIsTranslated() {
        Intent.setToLanguage(host, "de");
        // Dragging from x 105 to 285 covers nearly the whole first line.
        host.drag(icon, 105, 215, 285, 215);
        host.waitForTranslation("die Bank");
        assertTrue(host.translation().contains("Fluss"));
    }

    @Test
    public void secondFingerWhileHoldingTheIconTranslatesItsLine() {
        Intent.setToLanguage(host, "de");
        host.tapIcon(icon);
        assertEquals(0, icon.getIconMode());
        // iconY is the icon's vertical centre on screen, so the first finger lands on the icon.
        int iconY = icon.leftPosInScreen().top + 36;
        host.advance(600);
        host.touch(icon, MotionEvent.ACTION_DOWN, 36, iconY);
        // A second finger at (105, 215) while the icon is held switches to mode 2.
        host.touch2(icon, MotionEvent.ACTION_POINTER_DOWN, 36, iconY, 105, 215);
        assertEquals(2, icon.getIconMode());
        // Leaving word mode cleared the screen text; press mode has the screen redrawn.
        ShadowScreenDictManager.putText("the bank of a river", new Rect(100, 200, 290, 230));
        // The second finger lifts at x 285, which ends the selection across the line; releasing
        // the icon then returns to mode 0.
        host.touch2(icon, MotionEvent.ACTION_POINTER_UP, 36, iconY, 285, 215);
        host.touch(icon, MotionEvent.ACTION_UP, 36, iconY);
        assertEquals(0, icon.getIconMode());
        host.waitForTranslation("die Bank");
    }

    /** What the settings screen sends FloatService when a language is picked. */
    static class Intent {
        /**
         * Inside this class Intent means the nested class, so the body writes
         * android.content.Intent in full.
         */
        static void setToLanguage(AppHost host, String language) {
            android.content.Intent intent = new android.content.Intent(host.app, FloatService.class);
            intent.putExtra("action", "android.intent.INSTANT_DICTIONARY_SET_TO_LANG");
            intent.putExtra("toLanguage", language);
            host.app.startService(intent);
            host.settle();
        }
    }
}
