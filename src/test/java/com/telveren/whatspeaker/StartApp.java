/*
 * Launches the app the way the launcher does, from the manifest's launch intent. It then prints
 * the toolbar title, the settings button text, the switch label and state, and any alert prompt
 * that is showing. HomeActivityTest reuses launch() to get its controller.
 */
package com.telveren.whatspeaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * Starts the app as the launcher does, with Robolectric as the host, and prints what the Home
 * screen shows: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Creates, starts and resumes the manifest's launcher activity. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher class from the manifest instead of naming it, so the test follows
        // whichever activity is declared.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // The launch intent is passed so that getIntent() matches a real start, and resume() makes
        // onResume run, where the access check also happens.
        return Robolectric.buildActivity(launcher, intent).create().start().resume();
    }

    @Test
    public void start() throws Exception {
        Activity home = launch().get();
        System.out.println("Toolbar: " + ((TextView) home.findViewById(R.id.toolbar_title)).getText());
        System.out.println("Button: " + ((Button) home.findViewById(R.id.btn_setting)).getText());
        Switch option = (Switch) home.findViewById(R.id.option);
        System.out.println("Switch: " + option.getText() + " " + (option.isChecked() ? "on" : "off"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog returns null when no alert was built, as when access is already on.
        if (prompt != null && prompt.isShowing()) {
            System.out.println("Prompt: " + shadowOf(prompt).getTitle() + ": " + shadowOf(prompt).getMessage());
        }
    }
}
