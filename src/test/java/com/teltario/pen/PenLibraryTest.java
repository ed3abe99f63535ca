/*
 * Checks that under Robolectric, where the device reports no pen SDK, the library gives version 0
 * and every feature query, icon call and pen setting gives its fallback answer.
 */
package com.teltario.pen;

import android.content.Context;
import android.view.View;

import com.teltario.pen.provider.PenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PenLibraryTest {
    @Test
    public void withoutThePenSdkEveryAnswerIsTheFallback() {
        Context context = RuntimeEnvironment.getApplication();
        // The pen sound setting is switched on first, so the false answer below shows that the
        // missing SDK wins over the stored setting.
        android.provider.Settings.System.putInt(context.getContentResolver(), "pen_sound", 1);

        assertEquals(0, PenLibrary.DEVICE_PEN_SDK_VERSION);
        assertFalse(PenLibrary.supportPenVersion(PenLibrary.SDK_VERSION_CODES.PEN_SDK_0_1));
        assertFalse(PenLibrary.hasPenFeature(context));
        assertFalse(PenLibrary.setStylusIcon(new View(context), PenLibrary.STYLUS_ICON_FOCUS));
        // The dominant hand falls back to right.
        assertEquals(PenSettings.Field.DOMINANT_HAND_RIGHT, PenSettings.getDominantHand(context));
        assertFalse(PenSettings.isPenSoundEnabled(context));
        assertFalse(PenSettings.isPenKeeperEnabled(context));
        assertFalse(PenSettings.isAirViewEnabled(context));
        assertFalse(PenSettings.isAirViewNibCursorEnabled(context));
        assertFalse(PenSettings.isAirViewInfoPreviewEnabled(context));
        assertFalse(PenSettings.isAirViewAcitonBarHintEnabled(context));
        assertFalse(PenSettings.isAutoOpenInstantPageEnabled(context));
        assertFalse(PenSettings.isAutoScrollingEnabled(context));
        assertFalse(PenSettings.isStylusPageEnabled(context));
        // Intent here is the pen package's own class, not android.content.Intent, which this file
        // does not import.
        assertEquals("com.teltario.pen.action.PEN_EVENT", Intent.ACTION_PEN_EVENT);
    }
}
