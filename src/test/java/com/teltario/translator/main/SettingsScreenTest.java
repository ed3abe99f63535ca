/*
 * Drives the settings screen, memFloat, through AppHost: its language row and the language list it
 * opens, the on/off switch in the options menu, the instant dictionary system setting the switch
 * mirrors, and a rotation. Each check reads the visible result and the services behind it,
 * ScreenDictHost and FloatService, including the floating icon window and FloatService's target
 * language field. Locale.getDefault is JVM-wide, so it is saved when the test object is built and
 * put back after each test.
 */
package com.teltario.translator.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bing.api.translate.Language;
import com.teltario.translator.AppHost;
import com.teltario.translator.R;
import com.teltario.translator.service.FloatService;
import com.teltario.translator.service.PointerLocationView;
import com.teltario.translator.service.ScreenDictHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final AppHost host = new AppHost();
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    private static String shownLanguage(Activity activity) {
        return ((TextView) activity.findViewById(R.id.btnSelectLang)).getText().toString();
    }

    private static Switch onOff(Activity activity) {
        // The switch is not in the layout; it is the action view of the dic_switch menu item.
        return (Switch) shadowOf(activity).getOptionsMenu().findItem(R.id.dic_switch).getActionView();
    }

    /** The action bar overlays the coloured strip: the bar shows the strip's colour. */
    private static void assertBarShowsTheStrip(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The pixel sits at 9/16 of the width, 4 pixels from the top; on a 480-wide decor that is
        // x 270, which must show the action bar's colour.
        assertEquals(activity.getColor(R.color.actionbar_background),
                AppHost.drawn(decor).getPixel(decor.getWidth() * 9 / 16, 4));
    }

    private int dictionarySetting() {
        // -1 when the setting has never been written.
        return Settings.System.getInt(host.app.getContentResolver(), "setting_instant_dictionary", -1);
    }

    @Test
    public void launcherOpensSettingsWithLanguageRowAndTutorialButton() {
        Activity activity = host.launch();

        assertTrue(activity instanceof memFloat);
        assertBarShowsTheStrip(activity);
        assertNotNull(activity.findViewById(R.id.select_lang));
        assertEquals("English", shownLanguage(activity));
        assertNotNull(activity.findViewById(R.id.show_tutorial));
        // Opening the screen turns the dictionary on: switch checked, setting 1, both services
        // running, FloatService in the foreground and the icon window visible.
        assertTrue(onOff(activity).isChecked());
        assertNotNull(host.service(ScreenDictHost.class));
        FloatService floatService = host.service(FloatService.class);
        assertEquals(1, dictionarySetting());
        assertNotNull(shadowOf(floatService).getLastForegroundNotification());
        assertEquals(View.VISIBLE, host.window(PointerLocationView.class).getVisibility());
        // English, the shown language, is also the language FloatService translates into.
        assertEquals(Language.ENGLISH, ReflectionHelpers.getField(floatService, "mToLanguage"));
    }

    @Test
    public void pickedLanguageIsShownSavedAndSentToTheFloatService() {
        Activity settings = host.launch();
        settings.findViewById(R.id.select_lang).performClick();
        host.settle();

        Activity list = host.top();
        assertTrue(list instanceof LanguageLists);
        assertBarShowsTheStrip(list);
        ListView languages = list.findViewById(R.id.languages);
        String[] expected = {"German", "English", "Spanish", "French", "Italian", "Japanese",
                "Korean", "Portuguese", "Russian", "Chinese Simplified", "Chinese Traditional"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], languages.getAdapter().getItem(i));
        }
        // Position 1, English, is checked because it is the current choice.
        assertEquals(1, languages.getCheckedItemPosition());

        // Position 5 is Japanese; the list finishes, and the host hands its result back to the
        // settings screen and resumes it.
        languages.performItemClick(null, 5, 5);
        host.settle();

        assertEquals(settings, host.top());
        assertEquals("Japanese", shownLanguage(settings));
        SharedPreferences preferences =
                host.app.getSharedPreferences("AsusInstantDictionary", Context.MODE_PRIVATE);
        assertTrue(preferences.getBoolean("toLangSet", false));
        // The choice is stored as a language code, with a flag saying the user set it.
        assertEquals("ja", preferences.getString("toLanguage", ""));
        assertEquals(Language.JAPANESE,
                ReflectionHelpers.getField(host.service(FloatService.class), "mToLanguage"));
    }

    @Test
    public void languageComesFromTheSavedChoiceElseTheDeviceElseEnglish() {
        Locale.setDefault(Locale.TAIWAN);
        // With no saved choice, the device locale zh-TW maps to Chinese Traditional.
        assertEquals("Chinese Traditional", shownLanguage(host.launch()));

        Locale.setDefault(new Locale("xx"));
        // A locale with no listed language falls back to English.
        assertEquals("English", shownLanguage(host.launch()));

        host.app.getSharedPreferences("AsusInstantDictionary", Context.MODE_PRIVATE).edit()
                .putBoolean("toLangSet", true).putString("toLanguage", "de").commit();
        // A saved choice wins over the device locale, which is still xx here.
        assertEquals("German", shownLanguage(host.launch()));
    }

    @Test
    public void switchTurnsTheDictionaryOffAndOnAndFollowsTheSetting() {
        Activity settings = host.launch();
        FloatService floatService = host.service(FloatService.class);
        PointerLocationView icon = host.window(PointerLocationView.class);

        onOff(settings).setChecked(false);
        host.settle();
        assertEquals(0, dictionarySetting());
        // Switching off hides the icon but keeps its window, and drops the foreground
        // notification.
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertNull(shadowOf(floatService).getLastForegroundNotification());

        onOff(settings).setChecked(true);
        host.settle();
        assertEquals(1, dictionarySetting());
        assertTrue(ScreenDictManager.getInstance().getEnableStatus());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(shadowOf(floatService).getLastForegroundNotification());

        // A change written to the setting from elsewhere reaches the switch through the screen's
        // content observer.
        Settings.System.putInt(host.app.getContentResolver(), "setting_instant_dictionary", 0);
        host.settle();
        assertFalse(onOff(settings).isChecked());
    }

    @Test
    public void reopeningSettingsTurnsAnOffDictionaryBackOn() {
        Activity settings = host.launch();
        onOff(settings).setChecked(false);
        host.settle();
        assertEquals(0, dictionarySetting());

        // Launching again opens a new settings instance, which turns the dictionary back on.
        host.launch();
        assertEquals(1, dictionarySetting());
        assertEquals(View.VISIBLE, host.window(PointerLocationView.class).getVisibility());
    }

    @Test
    public void rotationRebuildsTheScreenWithItsListeners() {
        Activity settings = host.launch();
        Configuration landscape = new Configuration(settings.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calling onConfigurationChanged directly keeps the same instance, so the checks below
        // test the screen it rebuilds in place.
        settings.onConfigurationChanged(landscape);

        assertEquals("English", shownLanguage(settings));
        host.settle();
        int registrations = 0;
        for (ContentObserver observer : shadowOf(settings.getContentResolver()).getContentObservers(
                Settings.System.getUriFor("setting_instant_dictionary"))) {
            registrations += observer == ReflectionHelpers.getField(settings, "mObserver") ? 1 : 0;
        }
        // Exactly one registration of mObserver: rebuilding must not register it a second time.
        assertEquals(1, registrations);
        // The rebuilt language row still has its click listener.
        settings.findViewById(R.id.select_lang).performClick();
        host.settle();
        assertTrue(host.top() instanceof LanguageLists);
    }
}
