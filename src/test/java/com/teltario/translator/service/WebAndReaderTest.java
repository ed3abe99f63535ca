/*
 * Tests lookups whose text comes from web views or from a reader app rather than from screen text:
 * a tap in word mode sends a broadcast asking for text, and the answer comes back either as a
 * FloatService intent carrying a "tag" extra or as a broadcast from the reader. Setup launches the
 * host and taps the icon to enter word mode. The helpers read the service's web-view agent through
 * reflection, search the broadcasts sent so far, and stand in for an answer by starting the
 * service with a tag.
 */
package com.teltario.translator.service;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.teltario.stubs.ShadowTaskWatcherHost;
import com.teltario.translator.AppHost;
import com.teltario.translator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAndReaderTest {
    private final AppHost host = new AppHost();
    private PointerLocationView icon;

    @Before
    public void wordMode() {
        host.launch();
        icon = host.window(PointerLocationView.class);
        host.tapIcon(icon);
    }

    /**
     * Reads the private field by name through reflection, so renaming mWebViewAgent breaks these
     * tests.
     */
    private WebViewAgent webViewAgent() {
        return ReflectionHelpers.getField(host.service(FloatService.class), "mWebViewAgent");
    }

    /**
     * Searches every broadcast sent since the app started, not only the latest one.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tag extra tells the service which kind of answer it is getting.
     */
    private void answer(String tag, Intent extras) {
        host.app.startService(extras.setClass(host.app, FloatService.class).putExtra("tag", tag));
        host.settle();
    }

    @Test
    public void webViewAnswerIsHighlightedAndTranslated() {
        // No canvas text under the point: the request goes to the web views.
        host.tap(icon, 150, 215);
        // With no screen text under the tap, the only request made is the web-view broadcast.
        assertTrue(broadcast("android.intent.action.ACTION_WEBVIEW_GET_EVENT_FOR_TRANSLATOR"));

        answer("FromWeb", new Intent().putExtra("wt", "bank")
                .putExtra("intArray", new int[] {140, 200, 160, 230, 150, 205, 180, 235}));
        // The eight ints read as two rectangles, (140, 200, 160, 230) and (150, 205, 180, 235),
        // and the highlight is their union (140, 200, 180, 235).
        assertEquals(new Rect(140, 200, 180, 235), host.highlight());
        host.waitForTranslation("business that keeps");
    }

    @Test
    public void otherWebViewTagsEndThePendingRequestOrRecount() {
        for (String tag : new String[] {"move_FromWebView", "longPress_FromWebView",
                "contains_FromWebView"}) {
            // The getting-text flag is set again before each tag, so each of the three tags is
            // checked for clearing it on its own.
            webViewAgent().setWebViewGettingText(true);
            answer(tag, new Intent().putExtra("x", 0));
            assertFalse(tag, webViewAgent().isWebViewGettingText());
        }

        webViewAgent().setWebViewCount(3);
        answer("WebViewFlag", new Intent().putExtra("x", 0));
        host.app.sendBroadcast(new Intent("android.intent.action.WEBVIEW_GETCOUNT_FOR_TRANSLATOR")
                .putExtra("android.intent.action.WEBVIEW_ISPAUSE_FOR_TRANSLATOR", 1));
        host.settle();
        // The WebViewFlag answer and the count broadcast together replace the preset count of 3
        // with 1.
        assertEquals(1, webViewAgent().getWebViewCount());
    }

    @Test
    public void readerAppAnswerIsHighlightedAndTranslated() throws Exception {
        // The reader app's book screen comes to the front, so a tap asks the reader for text
        // instead of the web views.
        ShadowTaskWatcherHost.moveToFront(host.app, new ComponentName("com.teltario.reader",
                "com.teltario.reader.book.BookViewActivity"));
        host.settle();
        host.tapIcon(icon);
        host.tap(icon, 150, 215);
        assertTrue(broadcast("android.intent.action.GETTEXT_EVENT_FOR_TRANSLATOR"));

        // The reader sends each rectangle as left, right, top, bottom.
        host.app.sendBroadcast(new Intent(AsusReaderAgent.ACTION_RECTTEXT_EVENT_FOR_TRANSLATOR)
                .putExtra(AsusReaderAgent.EXTRA_TEXTDATA_FOR_TRANSLATOR, "river")
                .putExtra(AsusReaderAgent.EXTRA_RECTDATA_FOR_TRANSLATOR,
                        new int[] {240, 290, 200, 230}));
        host.settle();
        // The reader's left, right, top, bottom array {240, 290, 200, 230} becomes Rect(240, 200,
        // 290, 230).
        assertEquals(new Rect(240, 200, 290, 230), host.highlight());
        host.waitForTranslation("natural stream");
    }
}
