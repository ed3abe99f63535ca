/*
 * Checks that the tracker class sends its screen and button hits only on a debuggable userdebug
 * build with the asus_analytics setting on. Each case reloads the tracker for a build type, opens
 * the settings screen and clicks its language row, then reads the hits back as log messages under
 * one tag.
 */
package com.teltario.translator.main;

import android.provider.Settings;

import com.teltario.translator.AppHost;
import com.teltario.translator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AsusTrackerTest {
    private final AppHost host = new AppHost();

    private static List<String> hits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAStandIn")) {
            hits.add(item.msg);
        }
        return hits;
    }

    /** Loads AsusTracker as it loads on a build of that type and debuggable flag. */
    private static void build(String type, String debuggable) {
        ShadowBuild.setType(type);
        ShadowSystemProperties.override("ro.debuggable", debuggable);
        // Robolectric turns a class's static initializer into __staticInitializer__, so calling it
        // makes the tracker decide again with the new build type and property.
        ReflectionHelpers.callStaticMethod(AsusTracker.class, "__staticInitializer__");
    }

    private void clickLanguageRow() {
        // Launching records the memFloat start; the row's click records the language button event.
        host.launch().findViewById(R.id.select_lang).performClick();
    }

    @Test
    public void debuggableUserdebugBuildWithAnalyticsOnSendsViewsAndButtonEvents() {
        build("userdebug", "1");
        Settings.System.putInt(host.app.getContentResolver(), "asus_analytics", 1);
        clickLanguageRow();
        assertTrue(hits().toString(), hits().contains("activityStart memFloat"));
        assertTrue(hits().toString(), hits().contains("event click_button_event language null null"));
    }

    @Test
    public void nothingIsSentWithAnalyticsOffOrOnAnotherBuild() {
        build("userdebug", "1");
        // The analytics setting is never written in this step, so it stays off.
        clickLanguageRow();
        assertEquals(new ArrayList<String>(), hits());

        // A user build that is not debuggable sends nothing even with the setting on; the log
        // still holds the first step's lines, so this empty list covers both steps.
        build("user", "0");
        Settings.System.putInt(host.app.getContentResolver(), "asus_analytics", 1);
        clickLanguageRow();
        assertEquals(new ArrayList<String>(), hits());
    }
}
