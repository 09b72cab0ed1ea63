/*
 * Drives the launcher screen under Robolectric and checks how it reacts to notification access.
 * Each test sets the secure enabled_notification_listeners value and launches through
 * StartApp.launch. It then clicks views or dialog buttons and reads back the activity started, the
 * dialogs shown and the stored preference. The controller kept from the latest launch lets a test
 * pause and resume the screen, so its checks run again after the setting changes.
 */
package com.telveren.whatspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Action of the system notification-access screen; started() returns it when the intent
     * carries no component.
     */
    static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * Replaced by every launch, so after a test launches twice it drives only the second activity.
     */
    ActivityController<HomeActivity> controller;

    HomeActivity launch(boolean listenerEnabled) throws Exception {
        // Written before launching because the screen reads it on start: the listener's component
        // name counts as access granted, and the empty string as none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                listenerEnabled ? "com.telveren.whatspeaker/com.telveren.whatspeaker.MyHotsappService" : "");
        controller = (ActivityController<HomeActivity>) StartApp.launch();
        return controller.get();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // AlertDialog buttons dismiss and act through posted messages, so the main looper is idled
        // before isShowing or started intents are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Explicit intents yield their class name and implicit ones their action, so one
        // assertEquals covers both a SettingActivity start and the settings action.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void launchShowsAppNameAndStoresServiceDisabled() throws Exception {
        HomeActivity home = launch(false);
        assertEquals("Announcer for WhatsAp", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        // The switch state is stored as a string, not a boolean, under IS_WHATSAPP_ENABLED in
        // WhatsApMessageAnnouncer.
        assertEquals("false", home.getSharedPreferences("WhatsApMessageAnnouncer", Context.MODE_PRIVATE).getString("IS_WHATSAPP_ENABLED", null));
    }

    @Test
    public void switchFollowsNotificationAccessAndPromptAsksForIt() throws Exception {
        HomeActivity home = launch(true);
        assertTrue(((Switch) home.findViewById(R.id.option)).isChecked());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        Settings.Secure.putString(home.getContentResolver(), "enabled_notification_listeners", "");
        // Revoking access and then cycling pause and resume shows that the check also runs on
        // resume, not only at creation.
        controller.pause().resume();
        assertFalse(((Switch) home.findViewById(R.id.option)).isChecked());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        home = launch(false);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Alert", shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("This App requires Notification Access permission."));
        assertFalse(shadowOf(prompt).isCancelable());
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LISTENER_SETTINGS, started(home));

        controller.pause().resume();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Once the prompt is declined, a later resume builds no new dialog, so the latest dialog
        // is still the dismissed prompt.
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        controller.pause().resume();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void switchCardOpensSettingsWhenCheckedAndPromptsAfterDecline() throws Exception {
        HomeActivity home = launch(true);
        Switch option = (Switch) home.findViewById(R.id.option);
        // With access on, tapping the card unchecks the switch and opens the notification-access
        // settings.
        home.findViewById(R.id.card_view_1).performClick();
        assertFalse(option.isChecked());
        assertEquals(LISTENER_SETTINGS, started(home));

        home = launch(false);
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        click(declined, AlertDialog.BUTTON_NEGATIVE);
        // Declining at launch does not stop the card from asking: the click builds a new prompt
        // and shows it.
        home.findViewById(R.id.card_view_1).performClick();
        assertNotSame(declined, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void settingsButtonOpensSettings() throws Exception {
        HomeActivity home = launch(true);
        home.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), started(home));
    }

    @Test
    public void rateOpensStorePage() throws Exception {
        HomeActivity home = launch(true);
        home.findViewById(R.id.rate_app).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package name is appended unchanged, the same URI format ArtDSClass.RateApp builds.
        assertEquals("market://details?id=com.telveren.whatspeaker", store.getDataString());
    }

    @Test
    public void privacyPolicyOpensAndShowsPolicy() throws Exception {
        HomeActivity home = launch(true);
        home.findViewById(R.id.policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), started(home));

        // The policy screen is set up on its own because getNextStartedActivity only records the
        // intent and does not start the activity.
        PrivacyPolicyActivity policy = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) policy.findViewById(R.id.txt_policy)).getText().toString());
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        HomeActivity home = launch(true);
        home.onBackPressed();
        // The exit confirmation is a plain Dialog with a custom layout, so it is found through
        // ShadowDialog and not ShadowAlertDialog.
        Dialog exit = ShadowDialog.getLatestDialog();
        TextView header = (TextView) exit.findViewById(R.id.dialog_conform_txt_header);
        Button yes = (Button) exit.findViewById(R.id.dialog_conform_btn_yes);
        Button no = (Button) exit.findViewById(R.id.dialog_conform_btn_no);
        assertEquals("Exit", header.getText().toString());
        assertEquals("Are you sure you want to exit from application?",
                ((TextView) exit.findViewById(R.id.dialog_conform_txt_message)).getText().toString());
        assertEquals("Exit", yes.getText().toString());
        assertEquals("Cancel", no.getText().toString());
        // The header and the Cancel button share one Typeface object, and it is not the default
        // one.
        assertNotSame(Typeface.DEFAULT, header.getTypeface());
        assertSame(header.getTypeface(), no.getTypeface());

        // Cancel only dismisses the dialog; the activity keeps running.
        no.performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        // Exit both dismisses the dialog and finishes the activity.
        exit.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
    }
}
