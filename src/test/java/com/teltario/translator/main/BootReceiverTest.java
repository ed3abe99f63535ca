/*
 * Checks that the boot broadcast starts ScreenDictHost, marks the dictionary manager as exiting,
 * writes 0 to the instant dictionary setting and leaves FloatService stopped.
 */
package com.teltario.translator.main;

import android.content.Intent;
import android.provider.Settings;

import com.teltario.translator.AppHost;
import com.teltario.translator.service.FloatService;
import com.teltario.translator.service.ScreenDictHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Test
    public void bootStartsTheHostAndSwitchesTheFloatServiceOff() {
        AppHost host = new AppHost();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Settling delivers the broadcast on the main looper and lets the host run each service it
        // started.
        host.settle();

        assertNotNull(host.service(ScreenDictHost.class));
        assertTrue(ScreenDictManager.getInstance().isServiceExiting());
        // The -1 default would show that the setting was never written.
        assertEquals(0, Settings.System.getInt(host.app.getContentResolver(),
                "setting_instant_dictionary", -1));
        // The icon was not showing, so the switch-off also stops the float service.
        assertNull(host.service(FloatService.class));
    }
}
