/*
 * Drives the tutorial screens under Robolectric by clicking views and asserting which activity
 * host.top() reports once host.settle() has run. Three tests open quickSettingTutorialActivity
 * from the launched activity's tutorial button, then cover its first page, its quick-tips pages
 * and a recreation partway through them. Two tests call TutorialManager directly after init: one
 * covers show, hide and the service binding, and one shows the removal tutorial twice.
 */
package com.teltario.translator.tutorial;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltario.translator.AppHost;
import com.teltario.translator.R;
import com.teltario.translator.main.memFloat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final AppHost host = new AppHost();

    /**
     * Fails the test unless the tutorial button on the launched activity brings
     * quickSettingTutorialActivity to the top.
     */
    private Activity openTutorial() {
        host.launch().findViewById(R.id.show_tutorial).performClick();
        host.settle();
        assertTrue(host.top() instanceof quickSettingTutorialActivity);
        return host.top();
    }

    private void click(Activity tutorial, int id) {
        tutorial.findViewById(id).performClick();
        host.settle();
    }

    private static String title(Activity tutorial) {
        return ((TextView) tutorial.findViewById(R.id.title1)).getText().toString();
    }

    /** The page's picture, whole, at its left edge on the screen. */
    private static int pictureLeft(Activity tutorial) {
        View picture = tutorial.findViewById(R.id.image_content);
        // Checking the width first makes the offsets asserted below (80, 0 and 160) the positions
        // of one 160-pixel picture on each page.
        assertEquals(160, picture.getWidth());
        int[] location = new int[2];
        picture.getLocationOnScreen(location);
        return location[0];
    }

    @Test
    public void tutorialButtonOpensTheTutorialAndOkClosesIt() {
        Activity tutorial = openTutorial();
        assertTrue(tutorial.findViewById(R.id.ID_OK).isShown());
        // On the opening page only OK is shown; Skip appears on the quick-tips pages, as the next
        // test checks.
        assertFalse(tutorial.findViewById(R.id.ID_SKIP).isShown());

        click(tutorial, R.id.ID_OK);
        assertTrue(host.top() instanceof memFloat);
    }

    @Test
    public void quickTipsWalkThePagesAndKeepTheirPageOnRotation() {
        Activity tutorial = openTutorial();
        click(tutorial, R.id.ID_QUICK_TIPS);
        assertEquals(tutorial.getString(R.string.tip_title1), title(tutorial));
        // The picture sits at a different left edge on each page: 80 on page one, 0 on page two,
        // 160 on page three.
        assertEquals(80, pictureLeft(tutorial));
        assertTrue(tutorial.findViewById(R.id.ID_SKIP).isShown());
        assertFalse(tutorial.findViewById(R.id.ID_DONE).isShown());

        click(tutorial, R.id.next);
        assertEquals(0, pictureLeft(tutorial));
        click(tutorial, R.id.next);
        assertEquals(tutorial.getString(R.string.tip_title3), title(tutorial));
        assertEquals(160, pictureLeft(tutorial));
        click(tutorial, R.id.prevoius);
        assertEquals(tutorial.getString(R.string.tip_title2), title(tutorial));

        // Reassigned so later lookups go to the activity that recreateTop returns; page two must
        // survive that recreation.
        tutorial = host.recreateTop();
        host.settle();
        assertEquals(tutorial.getString(R.string.tip_title2), title(tutorial));

        click(tutorial, R.id.next);
        // Done, hidden on page one, is shown on page three.
        assertTrue(tutorial.findViewById(R.id.ID_DONE).isShown());
        click(tutorial, R.id.ID_DONE);
        assertTrue(host.top() instanceof memFloat);
        // CURRENT_DETAIL_PAGE is static, so it outlives the activity; after Done it must be back
        // at 0.
        assertEquals(0, quickSettingTutorialActivity.CURRENT_DETAIL_PAGE);
    }

    @Test
    public void skipClosesTheTutorial() {
        Activity tutorial = openTutorial();
        click(tutorial, R.id.ID_QUICK_TIPS);
        click(tutorial, R.id.ID_SKIP);
        assertTrue(host.top() instanceof memFloat);
    }

    @Test
    public void showWaitsForTheServiceAndHideWhileBindingDropsIt() {
        Activity settings = host.launch();
        TutorialManager manager = new TutorialManager();
        manager.init(settings);
        manager.show(TutorialManager.ORIGINAL_TUTORIAL);
        // Checked before any settle, while show still waits for the service; a hide at this point
        // must keep the tutorial from opening.
        assertTrue(manager.isBinding());
        manager.hide();
        host.settle();
        assertTrue(host.top() instanceof memFloat);

        manager.show(TutorialManager.ORIGINAL_TUTORIAL);
        host.settle();
        assertTrue(manager.isBinded());
        assertTrue(host.top() instanceof quickSettingTutorialActivity);
        assertTrue(manager.isShowing());
        // hide takes effect without a settle: isShowing is false right after it.
        manager.hide();
        assertFalse(manager.isShowing());
    }

    @Test
    public void removeTutorialShownAgainStaysOneOverlay() {
        TutorialManager manager = new TutorialManager();
        manager.init(host.launch());
        manager.show(TutorialManager.CLOSE_TUTORIAL);
        host.settle();
        manager.show(TutorialManager.CLOSE_TUTORIAL);
        host.settle();
        // Showing the same tutorial again must not add a second window with the OK button.
        assertEquals(1, host.windowsHolding(R.id.remove_tutorial_ok_button));
    }
}
