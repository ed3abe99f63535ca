/*
 * Drives the floating icon through drags, taps, long presses, configuration changes and a
 * screen-off broadcast, then checks its window position, width, visibility and the system settings
 * it writes. Before each test, launch() starts the app host and keeps the icon view together with
 * its WindowManager.LayoutParams. Every assert reads that one captured params object, so the tests
 * rely on the window's params being changed in place rather than replaced. The expected numbers
 * assume a 320 x 470 screen, a 72-px icon and a 24-px status bar.
 */
package com.teltario.translator.service;

import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;

import com.teltario.translator.AppHost;
import com.teltario.translator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh host.
     */
    private final AppHost host = new AppHost();
    private PointerLocationView icon;
    private WindowManager.LayoutParams params;

    @Before
    public void launch() {
        host.launch();
        icon = host.window(PointerLocationView.class);
        // params.x and params.y are the icon window's top-left corner on screen, and the helpers
        // and asserts below work from them.
        params = (WindowManager.LayoutParams) icon.getLayoutParams();
    }

    /**
     * Puts a finger down on the icon's centre: 36 is half of the 72-px width that the word-mode
     * test asserts after leaving word mode.
     */
    private void press() {
        host.advance(600);
        host.touch(icon, MotionEvent.ACTION_DOWN, params.x + 36, params.y + 36);
    }

    /**
     * Returns the first host window that contains the remove-target text, or null if there is
     * none; callers call getVisibility on it directly, so a long press must already have created
     * it.
     */
    private View removeTarget() {
        for (View window : host.windows()) {
            if (window.findViewById(R.id.remove_icon_text) != null) {
                return window;
            }
        }
        return null;
    }

    /**
     * Null here means the tutorial window has been removed, which is how the test proves it
     * appears only once.
     */
    private View removeTutorial() {
        for (View window : host.windows()) {
            if (window.findViewById(R.id.remove_tutorial_ok_button) != null) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void dragAlongTheEdgeMovesTheIconAndStopsAtTheTop() {
        // The icon starts on the left edge, so x is 0 and y is its starting height.
        int top = params.y;
        assertEquals(0, params.x);
        press();
        // The finger was put down at top + 36 and moves 65 px lower, so params.y becomes top + 65
        // while x stays on the edge at 0.
        host.touch(icon, MotionEvent.ACTION_MOVE, 40, top + 36 + 65);
        assertEquals(0, params.x);
        assertEquals(top + 65, params.y);
        // A finger far above the screen clamps y at 0 instead of letting it go negative.
        host.touch(icon, MotionEvent.ACTION_MOVE, 40, -200);
        assertEquals(0, params.y);
        // Releasing at the top edge leaves the icon shown; only a drop on the remove target hides
        // it (see the dictionary-off test).
        host.touch(icon, MotionEvent.ACTION_UP, 40, -200);
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void iconPulledOffTheEdgeSnapsToTheNearerSide() {
        press();
        host.touch(icon, MotionEvent.ACTION_MOVE, 150, 240);
        host.touch(icon, MotionEvent.ACTION_MOVE, 250, 240);
        host.touch(icon, MotionEvent.ACTION_UP, 250, 240);
        // Released at x 250, which is nearer the right side of the 320-px screen, so the icon
        // snaps flush right at 320 - 72 = 248.
        assertEquals(320 - 72, params.x);
        assertEquals(View.VISIBLE, icon.getVisibility());

        press();
        host.touch(icon, MotionEvent.ACTION_MOVE, 200, 240);
        host.touch(icon, MotionEvent.ACTION_MOVE, 100, 240);
        host.touch(icon, MotionEvent.ACTION_UP, 100, 240);
        // Released at x 100, nearer the left side, so the icon snaps back to x 0.
        assertEquals(0, params.x);
    }

    @Test
    public void tapEntersWordModeAndTapAgainLeavesIt() {
        host.tapIcon(icon);
        assertEquals(1, icon.getIconMode());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(1, Settings.System.getInt(host.app.getContentResolver(),
                "instant_dictionary_get_word_mode", 0));

        host.tapIcon(icon);
        assertEquals(0, icon.getIconMode());
        assertEquals(72, params.width);
        assertEquals(0, Settings.System.getInt(host.app.getContentResolver(),
                "instant_dictionary_get_word_mode", 1));
    }

    @Test
    public void longPressShowsRemoveTargetAndTheTutorialOnlyTheFirstTime() {
        press();
        // Holding the press for another 600 ms turns it into a long press, which shows the remove
        // target.
        host.advance(600);
        assertEquals(View.VISIBLE, removeTarget().getVisibility());
        View tutorial = removeTutorial();
        assertNotNull(tutorial);
        host.touch(icon, MotionEvent.ACTION_UP, params.x + 36, params.y + 36);
        // Lifting the finger hides the target again, but the tutorial window stays open until its
        // button is clicked.
        assertFalse(removeTarget().getVisibility() == View.VISIBLE);

        ((Button) tutorial.findViewById(R.id.remove_tutorial_ok_button)).performClick();
        // settle lets the window removal that the click starts finish before the null check.
        host.settle();
        assertNull(removeTutorial());

        // A second long press shows the target again, this time without the tutorial.
        press();
        host.advance(600);
        assertEquals(View.VISIBLE, removeTarget().getVisibility());
        assertNull(removeTutorial());
        host.touch(icon, MotionEvent.ACTION_UP, params.x + 36, params.y + 36);
    }

    @Test
    public void droppingTheIconOnTheTargetSwitchesTheDictionaryOff() {
        // The dictionary on/off switch is the action view of the settings activity's menu item, so
        // the test can watch it follow the service.
        Switch onOff = (Switch) shadowOf(host.top()).getOptionsMenu()
                .findItem(R.id.dic_switch).getActionView();
        assertTrue(onOff.isChecked());
        press();
        host.advance(600);
        // The drag goes through the screen centre and then up to y 30, near the top, where the
        // drop counts as a drop on the remove target.
        host.touch(icon, MotionEvent.ACTION_MOVE, 160, 235);
        host.touch(icon, MotionEvent.ACTION_MOVE, 160, 30);
        host.touch(icon, MotionEvent.ACTION_UP, 160, 30);

        // Dropping on the target writes 0 to the dictionary setting, hides the icon, clears the
        // service's foreground notification and unchecks the settings switch.
        assertEquals(0, Settings.System.getInt(host.app.getContentResolver(),
                "setting_instant_dictionary", 1));
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertNull(shadowOf(host.service(FloatService.class)).getLastForegroundNotification());
        assertFalse(onOff.isChecked());
    }

    @Test
    public void rotationKeepsTheIconsRelativePlace() {
        press();
        // Moving the finger 88 px above the icon's centre lifts the icon by 88 px.
        host.touch(icon, MotionEvent.ACTION_MOVE, 40, params.y + 36 - 88);
        // params.y has already moved, so params.y + 36 is the finger's current position and the
        // release adds no further shift.
        host.touch(icon, MotionEvent.ACTION_UP, 40, params.y + 36);
        // In portrait the icon sits 99 px down out of 470 - 72 = 398 free pixels.
        assertEquals(99, params.y);

        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = host.app.getResources().getConfiguration();
        // The service gets the landscape configuration directly, and settle runs the work it
        // posts. y is then scaled as (int) (224 / 398.0 * 99) = 55.
        host.service(FloatService.class).onConfigurationChanged(landscape);
        host.settle();
        // The free height shrinks from 470 - 72 to 320 - 24 (status bar) - 72.
        assertEquals((int) ((320.0 - 24 - 72) / (470 - 72) * 99), params.y);
        // The icon stays on the left edge after rotation.
        assertEquals(0, params.x);
    }

    @Test
    public void screenLayoutChangeKeepsOneRemoveTarget() {
        // Switching to the xlarge screen size is a layout change that makes the service rebuild
        // its windows.
        RuntimeEnvironment.setQualifiers("xlarge");
        host.service(FloatService.class).onConfigurationChanged(host.app.getResources().getConfiguration());
        host.settle();
        // Exactly one window holds the remove-target text after the rebuild, so no old remove
        // target is left behind.
        assertEquals(1, host.windowsHolding(R.id.remove_icon_text));
    }

    @Test
    public void screenOffEndsADrag() {
        press();
        host.touch(icon, MotionEvent.ACTION_MOVE, 150, 240);
        host.touch(icon, MotionEvent.ACTION_MOVE, 250, 240);
        // During the drag the icon follows the finger, so x is 250 - 36 = 214, the finger minus
        // half the icon.
        assertEquals(250 - 36, params.x);

        // Screen-off ends the drag the same way a release would.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.settle();
        // After screen-off the icon has snapped to the right edge at 248, as in the snap test.
        assertEquals(320 - 72, params.x);
        assertEquals(View.VISIBLE, icon.getVisibility());
    }
}
