/*
 * Opens the store listing for whichever app is running, by building a market: URI from its package
 * name.
 */
package com.telveren.whatspeaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ArtDSClass {

    /**
     * Opens this app's page in the store.
     */
    public static void RateApp(Activity activity) {
        // If no installed app handles market: URIs, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
