package com.teltario.translator.service;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.Messenger;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltario.stubs.ShadowScreenDictManager;
import com.teltario.stubs.ShadowTaskWatcherHost;
import com.teltario.translator.AppHost;
import com.teltario.translator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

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
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        host.tap(icon, params.x + 36, params.y + 36);
        assertEquals(1, icon.getIconMode());
        ShadowScreenDictManager.putText("the bank of a river", new Rect(100, 200, 290, 230));
        ShadowScreenDictManager.putText("march hello March", new Rect(100, 240, 270, 270));
    }

    private View overlay() {
        for (View window : host.windows()) {
            if (window.getId() == R.id.trans_result && window.getVisibility() == View.VISIBLE) {
                return window;
            }
        }
        return null;
    }

    private String shown() {
        View overlay = overlay();
        WebView web = overlay.findViewById(R.id.ID_Webview);
        return web.getVisibility() == View.VISIBLE
                ? shadowOf(web).getLastLoadDataWithBaseURL().data
                : ((TextView) overlay.findViewById(R.id.ID_WebviewNoWIFI)).getText().toString();
    }

    private void waitForShown(String text) {
        try {
            host.waitFor(() -> overlay() != null && shown().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(overlay() == null ? "no overlay" : shown(), e);
        }
    }

    @Test
    public void tappedWordShowsSearchingThenTheDictionaryEntry() throws Exception {
        host.tap(icon, 150, 215);
        waitForShown("business that keeps");
        assertTrue(shown().contains("the land alongside a river"));
        assertEquals("bank", ((TextView) overlay().findViewById(R.id.ID_TEXTVIEW)).getText());

        // The service shows its searching text before the dictionary thread answers.
        android.app.Service service = host.boundService(
                com.teltario.translator.translation.TranslationService.class);
        Messenger messenger = new Messenger(service.onBind(null));
        Message message = Message.obtain(null, 100);
        Bundle data = new Bundle();
        data.putString("word", "river");
        data.putString("targetLanguage", "en");
        data.putParcelable("rect", new Rect(240, 200, 290, 230));
        message.setData(data);
        messenger.send(message);
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        assertTrue(shown().contains(service.getString(R.string.search)));
        waitForShown("natural stream");
    }

    @Test
    public void tappedWordIsHighlighted() {
        host.tap(icon, 150, 215);
        boolean highlighted = false;
        for (View window : host.windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            highlighted |= params.x == 140 && params.y == 200 && params.width == 40;
        }
        assertTrue(highlighted);
    }

    @Test
    public void differentlyCasedHeadwordsFindTheirOwnEntry() {
        host.tap(icon, 110, 255);
        waitForShown("walk with regular steps");
        assertTrue(!shown().contains("third month"));
        host.tap(icon, 250, 255);
        waitForShown("third month");
    }

    @Test
    public void wordMissingFromTheDictionaryIsTranslatedOnline() {
        host.tap(icon, 185, 255);
        waitForShown("hello");
        host.tap(icon, 110, 215);
        waitForShown(">the<");
    }

    @Test
    public void targetLanguageWithoutDictionaryIsTranslatedOnline() {
        Intent.setToLanguage(host, "fr");
        host.tap(icon, 150, 215);
        waitForShown("banque");
    }

    @Test
    public void withoutNetworkTheOverlaySaysSo() {
        ConnectivityManager connectivity =
                (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false,
                    NetworkInfo.State.DISCONNECTED));
        }
        host.tap(icon, 185, 255);
        waitForShown(host.app.getString(R.string.no_wifi));
    }

    @Test
    public void blacklistedAppShowsCannotRetrieveToast() throws Exception {
        ShadowTaskWatcherHost.moveToFront(host.app, "com.android.chrome");
        host.settle();
        assertEquals(0, icon.getIconMode());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        host.tap(icon, params.x + 36, params.y + 36);
        host.tap(icon, 150, 215);
        assertEquals(host.app.getString(R.string.cannot_retrieve_text_toast),
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, overlay());
    }

    @Test
    public void draggedLineIsTranslated() {
        Intent.setToLanguage(host, "de");
        host.drag(icon, 105, 215, 285, 215);
        waitForShown("die Bank");
        assertTrue(shown().contains("Fluss"));
    }

    @Test
    public void secondFingerWhileHoldingTheIconTranslatesItsLine() {
        Intent.setToLanguage(host, "de");
        host.tap(icon, 36, icon.leftPosInScreen().top + 36);
        assertEquals(0, icon.getIconMode());
        int iconY = icon.leftPosInScreen().top + 36;
        host.advance(600);
        host.touch(icon, MotionEvent.ACTION_DOWN, 36, iconY);
        host.touch2(icon, MotionEvent.ACTION_POINTER_DOWN, 36, iconY, 105, 215);
        assertEquals(2, icon.getIconMode());
        // Leaving word mode cleared the screen text; press mode has the screen redrawn.
        ShadowScreenDictManager.putText("the bank of a river", new Rect(100, 200, 290, 230));
        host.touch2(icon, MotionEvent.ACTION_POINTER_UP, 36, iconY, 285, 215);
        host.touch(icon, MotionEvent.ACTION_UP, 36, iconY);
        assertEquals(0, icon.getIconMode());
        waitForShown("die Bank");
    }

    /** What the settings screen sends FloatService when a language is picked. */
    static class Intent {
        static void setToLanguage(AppHost host, String language) {
            android.content.Intent intent = new android.content.Intent(host.app, FloatService.class);
            intent.putExtra("action", "android.intent.INSTANT_DICTIONARY_SET_TO_LANG");
            intent.putExtra("toLanguage", language);
            host.app.startService(intent);
            host.settle();
        }
    }
}
