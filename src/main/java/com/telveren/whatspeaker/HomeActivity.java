/*
 * Main screen. On create it styles the status bar, shows the app name in the toolbar, loads a
 * banner ad and wires the settings, rate and privacy-policy buttons. Each resume re-reads which
 * notification listeners are enabled, ticks the switch when this package is among them, and opens
 * the access prompt while weHaveNotificationListenerPermission is false. The prompt and the switch
 * row both lead to the system notification-listener settings screen, and declining the prompt sets
 * that same flag so the prompt stops reopening. Back shows a custom exit dialog instead of closing
 * the activity.
 */
package com.telveren.whatspeaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class HomeActivity extends AppCompatActivity {

    Animation push_animation;
    /**
     * Starts false, so the first resume shows the access prompt. It is set true when this package
     * is found enabled or when the prompt is declined, and set false again when access that was
     * found earlier is gone.
     */
    boolean weHaveNotificationListenerPermission = false;
    Button btn_setting, exit_btn_yes, exit_btn_no;
    Switch switch_option;
    ImageView img_rate, img_privacy_policy;
    ActionBar actionBar;
    TextView txt_actionTitle, exit_txt_header, exit_txt_message;
    AdRequest banner_adRequest, interstial_adRequest;
    AdView admob_banner_view;
    InterstitialAd admob_interstitial;
    RelativeLayout rel_switch;
    Dialog exit_dialog;
    String exit_dialog_header, exit_dialog_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarGradiant(HomeActivity.this);

        setContentView(R.layout.activity_home);

        // Loaded once and shared by every button here; each click restarts it on the view that was
        // clicked.
        push_animation = AnimationUtils.loadAnimation(this,
                R.anim.button_push);

        // These must run after setContentView because they look up the toolbar and banner views in
        // the inflated layout; before it, findViewById would return null.
        setUpActionBar();
        LoadAd();

        rel_switch = (RelativeLayout) findViewById(R.id.card_view_1);
        btn_setting = (Button) findViewById(R.id.btn_setting);

        switch_option = (Switch) findViewById(R.id.option);
        img_rate = (ImageView) findViewById(R.id.rate_app);
        img_privacy_policy = (ImageView) findViewById(R.id.policy);

        btn_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.startAnimation(push_animation);

                Intent it = new Intent(HomeActivity.this, SettingActivity.class);

                startActivity(it);
            }
        });

        img_rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.startAnimation(push_animation);
                ArtDSClass.RateApp(HomeActivity.this);
            }
        });

        img_privacy_policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.startAnimation(push_animation);
                PrivacyPolicyScreen();
            }
        });

    }

    /**
     * Opens PrivacyPolicyActivity on top of this screen. It is protected, so a subclass can change
     * what the privacy icon opens.
     */
    protected void PrivacyPolicyScreen() {

        Intent intent = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
        startActivity(intent);

    }

    /**
     * Builds and shows a new prompt on each call. Yes opens the system notification-listener
     * settings and leaves the flag unchanged, so the next onResume checks the enabled list again.
     * No dismisses the prompt and sets weHaveNotificationListenerPermission to true, which keeps
     * onResume from showing it again.
     */
    private void PermissionDialog() {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(HomeActivity.this);
        } else {
            builder = new AlertDialog.Builder(HomeActivity.this);
        }
        // setCancelable(false) stops back and outside touches from closing it, so only the two
        // buttons can.
        builder.setTitle("Alert").setMessage("This App requires Notification Access permission.  \nEnable Notification Access to Start the service.").setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // This action string opens the platform screen where the user grants or
                        // withdraws notification-listener access for this package.
                        Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(i);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        weHaveNotificationListenerPermission = true;
                    }
                })
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    /**
     * The app name goes in the toolbar's own TextView, and the action bar's built-in title is
     * turned off so the name is not drawn twice. No up arrow is shown.
     */
    @SuppressWarnings("deprecation")
    private void setUpActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setText(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Static, so any Activity can pass itself in. On API 21 and up it asks the window to draw the
     * system bar backgrounds, makes the status bar transparent and sets the window background to
     * the Teal_Green1 color, which then shows through under the status bar. Below API 21 it does
     * nothing.
     */
    public static void setStatusBarGradiant(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.color.Teal_Green1);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // matchString only tests whether a key exists. As long as firstTime has never been stored,
        // each resume writes visibility as the string "false".
        if (!HotsappHelper.matchString(HomeActivity.this,
                HotsappHelper.firstTime)) {

            HotsappHelper.putString(HomeActivity.this,
                    HotsappHelper.visibility, "false");
        }

        // Enabled listener packages are read only from API 18 up. Below that, the switch and the
        // flag keep whatever values they already have.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // once our own listener is found, later entries must not uncheck the switch
            boolean ownListenerFound = false;
            // Still checked from an earlier resume means this package was listed then.
            boolean hadAccess = switch_option.isChecked();
            // The switch ends up checked if this package is listed, and unchecked otherwise.
            for (String listenerName : NotificationManagerCompat.getEnabledListenerPackages(this)) {
                // Example: with enabled packages [other, ours], the first entry unchecks the
                // switch and the second checks it. With [ours, other], the switch is checked and
                // ownListenerFound stops the second entry from unchecking it. An empty list
                // changes nothing here, and the check after the loop handles a switch left
                // checked.
                if (listenerName.equals(this.getPackageName())) {
                    weHaveNotificationListenerPermission = true;
                    ownListenerFound = true;

                    switch_option.setChecked(true);
                } else if (!ownListenerFound) {
                    switch_option.setChecked(false);
                }
            }
            // Access found before and gone now was revoked, so the prompt shows again.
            if (hadAccess && !ownListenerFound) {
                weHaveNotificationListenerPermission = false;
                switch_option.setChecked(false);
            }
        }

        // The flag is true either because this package is listed or because the user declined the
        // prompt. In both cases the prompt stays closed on later resumes, until access that was
        // found is revoked.
        if (!weHaveNotificationListenerPermission) {

            // Runs on every resume while the flag is false, including the resume that follows a
            // return from the settings screen.
            PermissionDialog();
        }

        // The listener is replaced on each resume, so only one is ever attached. Tapping while the
        // switch is checked unchecks it and opens settings so access can be withdrawn; the next
        // resume checks it again if access remains. Tapping while it is unchecked shows the prompt
        // only when the flag is true, because with the flag false the prompt already opened on
        // resume.
        rel_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.startAnimation(push_animation);
                if (switch_option.isChecked()) {
                    switch_option.setChecked(false);
                    startActivity(new Intent(
                            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                } else {

                    if (weHaveNotificationListenerPermission) {
                        PermissionDialog();
                    }
                }
            }
        });
    }

    /**
     * Requests one banner ad, built with no extra options, into the banner_ad view.
     */
    private void LoadAd() {

        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view.loadAd(banner_adRequest);
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back never closes the activity by itself; only Exit in
        // ExitDialog does.
        ExitDialog();
    }

    /**
     * Each call creates a new dialog and looks up its views again, so the exit_ fields always
     * point at the newest dialog.
     */
    public void ExitDialog() {

        exit_dialog = new Dialog(this, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.dialog_conform);

        exit_btn_yes = (Button) exit_dialog.findViewById(R.id.dialog_conform_btn_yes);
        exit_btn_no = (Button) exit_dialog.findViewById(R.id.dialog_conform_btn_no);
        exit_txt_header = (TextView) exit_dialog.findViewById(R.id.dialog_conform_txt_header);
        exit_txt_message = (TextView) exit_dialog.findViewById(R.id.dialog_conform_txt_message);

        Typeface font_type = Typeface.createFromAsset(getAssets(),
                ArtDSHelper.roboto_font_path);

        exit_btn_yes.setTypeface(font_type);
        exit_btn_no.setTypeface(font_type);
        exit_txt_header.setTypeface(font_type);
        exit_txt_message.setTypeface(font_type);

        exit_dialog_header = "Exit";
        exit_dialog_message = "Are you sure you want to exit from application?";

        exit_txt_header.setText(exit_dialog_header);
        exit_txt_message.setText(exit_dialog_message);
        exit_btn_yes.setText("Exit");
        exit_btn_no.setText("Cancel");

        exit_btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // finish() returns before the activity is destroyed, so the dismiss that follows
                // still acts on a live window.
                finish();
                exit_dialog.dismiss();
            }
        });
        exit_btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();

            }
        });
        exit_dialog.show();
    }
}
