package com.teltario.translator.main;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.translator.AppHost;
import com.teltario.translator.R;
import com.teltario.translator.service.FloatService;
import com.teltario.translator.service.ScreenDictHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final AppHost host = new AppHost();

    @Test
    public void launcherOpensSettingsWithLanguageRowAndTutorialButton() {
        Activity activity = host.launch();

        assertTrue(activity instanceof memFloat);
        assertNotNull(activity.findViewById(R.id.select_lang));
        assertEquals("English", ((TextView) activity.findViewById(R.id.btnSelectLang)).getText());
        assertNotNull(activity.findViewById(R.id.show_tutorial));
        assertNotNull(host.service(ScreenDictHost.class));
        FloatService floatService = host.service(FloatService.class);
        assertNotNull(floatService);
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(),
                "setting_instant_dictionary", 0));
        assertNotNull(shadowOf(floatService).getLastForegroundNotification());
    }
}
