/*
 * Sets up the privacy-policy screen from its layout, puts its title in the toolbar's own TextView
 * and hides the action bar's built-in title.
 */
package com.telveren.whatspeaker;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * Shows the privacy policy (R.string.privacy_policy, set in activity_privacy_policy) under a
 * toolbar, like the other screens.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeActivity.setStatusBarGradiant(this);
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Privacy Policy");
        setSupportActionBar(toolbar);

        // setSupportActionBar must run first, because until it does getSupportActionBar returns
        // null.
        ActionBar actionBar = getSupportActionBar();
        // The built-in title is hidden so that only the toolbar_title text shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }
}
