/*
 * Checks the settings screen: its saved-text label, the three choice spinners backed by
 * DataAdapter, the set and test buttons, the notification-access buttons and how back closes it.
 * Choices are stored through HotsappHelper before open() so that the spinners start on them.
 * readyEngine completes a TextToSpeech start-up by hand, and MyHotsappServiceTest uses it too.
 * Results are read from the WhatsApMessageAnnouncer and SET preferences, from toasts and from the
 * intents started.
 */
package com.telveren.whatspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.telveren.whatspeaker.HotsappHelper.language;
import com.telveren.whatspeaker.HotsappHelper.phonemode;
import com.telveren.whatspeaker.HotsappHelper.speeachrate;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    Context context = RuntimeEnvironment.getApplication();
    /**
     * Stores the choices that the screen and the listener read back, as the tests assert.
     */
    HotsappHelper helper = HotsappHelper.getInstance(context);

    static SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idles the main looper so that work posted during setup runs before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    static Spinner spinner(SettingActivity settings, int id) {
        return (Spinner) settings.findViewById(id);
    }

    /**
     * Seeds JAPAN, VIBRATE and FAST, which the lists should then show at positions 4, 2 and 3.
     */
    void storeJapanVibrateFast() {
        helper.lang(context, language.JAPAN);
        helper.phonemode(context, phonemode.VIBRATE);
        helper.rate(context, speeachrate.FAST);
    }

    static TextToSpeech readyEngine(int status) {
        // Takes the most recently created engine, so it must be called after the code under test
        // has made one; onInit is then invoked by hand with status as the engine's result.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(status);
        return engine;
    }

    @Test
    public void opensWithSavedTextAndStoredChoices() {
        storeJapanVibrateFast();
        SettingActivity settings = open();
        // This is the label when no SET text is saved; note the leading space and the double
        // space.
        assertEquals(" Announcer  for WhatsAp", ((TextView) settings.findViewById(R.id.txtSpeak)).getText().toString());
        int[] ids = {R.id.langSp, R.id.modeSp, R.id.rateSp};
        // counts holds the number of entries in the language, mode and rate lists, and shown holds
        // the stored choices' positions, for example Japanese at 4 of 6.
        int[] counts = {6, 3, 5};
        int[] shown = {4, 2, 3};
        for (int i = 0; i < ids.length; i++) {
            Spinner list = spinner(settings, ids[i]);
            assertTrue(list.getAdapter() instanceof DataAdapter);
            assertEquals(counts[i], list.getCount());
            assertEquals(shown[i], list.getSelectedItemPosition());
        }
        assertEquals("Japanese", spinner(settings, R.id.langSp).getSelectedItem());
        // Opening the screen and the spinners' first selection leave the stored choices unchanged.
        assertEquals(language.JAPAN, helper.langs(context));
        assertEquals(phonemode.VIBRATE, helper.modes(context));
        assertEquals(speeachrate.FAST, helper.speechrate(context));
    }

    @Test
    public void setStoresAndShowsText() {
        SettingActivity settings = open();
        EditText field = (EditText) settings.findViewById(R.id.edtSpeak);
        field.setText("Hello there");
        settings.findViewById(R.id.btn_set).performClick();
        // Set stores the field under SET/text, echoes it on the label, clears the field and shows
        // the toast " Set Success".
        assertEquals("Hello there", settings.getSharedPreferences("SET", Context.MODE_PRIVATE).getString("text", null));
        assertEquals("Hello there", ((TextView) settings.findViewById(R.id.txtSpeak)).getText().toString());
        assertEquals("", field.getText().toString());
        assertEquals(" Set Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingInListsStoresChoice() {
        SettingActivity settings = open();
        spinner(settings, R.id.langSp).setSelection(2);
        spinner(settings, R.id.modeSp).setSelection(1);
        spinner(settings, R.id.rateSp).setSelection(4);
        // Selection callbacks are posted, so the looper is idled before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each choice is stored as its enum constant's name: language 2 is FRANCE, mode 1 is
        // SILANT and rate 4 is VERY_FAST.
        assertEquals("FRANCE", settings.getSharedPreferences("WhatsApMessageAnnouncer", Context.MODE_PRIVATE).getString("lang", null));
        assertEquals("SILANT", settings.getSharedPreferences("WhatsApMessageAnnouncer", Context.MODE_PRIVATE).getString("mod", null));
        assertEquals("VERY_FAST", settings.getSharedPreferences("WhatsApMessageAnnouncer", Context.MODE_PRIVATE).getString("rate", null));
        assertEquals("French", spinner(settings, R.id.langSp).getSelectedItem());
        assertEquals(1, spinner(settings, R.id.modeSp).getSelectedItemPosition());
        assertEquals(4, spinner(settings, R.id.rateSp).getSelectedItemPosition());
    }

    @Test
    public void testSpeaksSavedTextWithStoredLanguageAndRate() {
        storeJapanVibrateFast();
        context.getSharedPreferences("SET", Context.MODE_PRIVATE).edit().putString("text", "Hi").commit();
        SettingActivity settings = open();
        settings.findViewById(R.id.btn_test).performClick();
        TextToSpeech engine = readyEngine(TextToSpeech.SUCCESS);
        assertEquals("Hi", shadowOf(engine).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(engine).getQueueMode());
        assertEquals(Locale.JAPAN, shadowOf(engine).getCurrentLanguage());
        // setSpeechRate keeps the rate times 100, so FAST reads back as 150, which is a rate of
        // 1.5.
        assertEquals(150, ((Bundle) ReflectionHelpers.getField(engine, "mParams")).getInt("rate"));

        settings.findViewById(R.id.btn_test).performClick();
        // The second click must have made a new engine, since the first one already spoke "Hi";
        // when the new engine fails to start, nothing is spoken.
        assertNull(shadowOf(readyEngine(TextToSpeech.ERROR)).getLastSpokenText());
    }

    @Test
    public void startAndStopOpenNotificationAccessSettings() {
        SettingActivity settings = open();
        for (int id : new int[] {R.id.btn_start, R.id.btn_stop}) {
            // Reset before each click so that each button is shown to clear DataSet.startEnable on
            // its own.
            DataSet.startEnable = true;
            settings.findViewById(id).performClick();
            assertFalse(DataSet.startEnable);
            assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                    shadowOf(settings).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void backClosesThroughInterstitialOrDirectly() {
        for (boolean adLoaded : new boolean[] {true, false}) {
            SettingActivity settings = open();
            // The first round keeps the interstitial the screen set up. The second swaps in a new
            // one whose loadAd never ran, so isLoaded() is false and back must finish without
            // showing it.
            if (!adLoaded) {
                settings.admob_interstitial = new InterstitialAd(settings);
            }
            // Creates an engine so that the test can check back shuts it down.
            settings.findViewById(R.id.btn_test).performClick();
            TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
            settings.onBackPressed();
            assertTrue(settings.isFinishing());
            assertTrue(shadowOf(engine).isShutdown());
            // InterstitialAd.show() clears loaded and fires onAdClosed at once, so the ad reads as
            // not loaded after back in either round.
            assertFalse(settings.admob_interstitial.isLoaded());
        }
    }
}
