/*
 * Exercises the app's notification listener the way the system would: the listener is found
 * through the manifest, created and bound, then fed StatusBarNotification objects built by
 * posted(). Assertions read the TextToSpeech engines it creates, whose start-up a test completes
 * through SettingActivityTest.readyEngine. They also read the ringer mode, ring volume and
 * vibration it sets. Stored choices go in through HotsappHelper and the SET preference before
 * anything is posted.
 */
package com.telveren.whatspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.telveren.whatspeaker.HotsappHelper.phonemode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyHotsappServiceTest {

    Context context = RuntimeEnvironment.getApplication();

    /** The listener the system binds: found through the manifest, then created and bound. */
    NotificationListenerService bindListener() throws Exception {
        // Queries for services that answer the listener interface within this package, so the test
        // needs no class name.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(context.getPackageName()), 0);
        // Exactly one listener must be declared, guarded by the permission the system requires
        // before it binds such a service.
        assertEquals(1, found.size());
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", found.get(0).serviceInfo.permission);
        Class<? extends NotificationListenerService> listener = Class.forName(found.get(0).serviceInfo.name)
                .asSubclass(NotificationListenerService.class);
        return Robolectric.buildService(listener).create().bind().get();
    }

    static StatusBarNotification posted(String packageName, String ticker) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        // The package serves as both package and op package, with id 1, a null tag, and zero uid,
        // pid, score and post time; the tests vary only the package and the ticker.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), 0);
    }

    @Test
    public void speaksWhatsappTickerWithStoredLanguageAndRate() throws Exception {
        HotsappHelper.getInstance(context).lang(context, HotsappHelper.language.GERMANY);
        HotsappHelper.getInstance(context).rate(context, HotsappHelper.speeachrate.SLOW);
        NotificationListenerService listener = bindListener();

        listener.onNotificationPosted(posted("com.whatsapp", "Bob: hello there"));
        TextToSpeech engine = SettingActivityTest.readyEngine(TextToSpeech.SUCCESS);
        // With no SET text saved, the spoken text is the prefix "Whatsapp Notification ", then the
        // ticker, then two trailing spaces.
        assertEquals("Whatsapp Notification Bob: hello there  ", shadowOf(engine).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(engine).getQueueMode());
        assertEquals(Locale.GERMANY, shadowOf(engine).getCurrentLanguage());
        // setSpeechRate stores the rate times 100 under "rate" in TextToSpeech's mParams, so SLOW
        // reads back as 50, which is a rate of 0.5.
        assertEquals(50, ((Bundle) ReflectionHelpers.getField(engine, "mParams")).getInt("rate"));

        context.getSharedPreferences("SET", Context.MODE_PRIVATE).edit().putString("text", "New message").commit();
        listener.onNotificationPosted(posted("com.whatsapp", "Bob: hello there"));
        // A saved SET text replaces the prefix and is joined to the ticker with no separator.
        assertEquals("New messageBob: hello there  ", shadowOf(engine).getLastSpokenText());
    }

    @Test
    public void notificationsShareOneEngineThatSpeaksOnlyWhenReady() throws Exception {
        NotificationListenerService listener = bindListener();
        listener.onNotificationPosted(posted("com.whatsapp", "Bob: hi"));
        TextToSpeech failed = SettingActivityTest.readyEngine(TextToSpeech.ERROR);
        // A failed initialisation leaves that engine shut down.
        assertTrue(shadowOf(failed).isShutdown());

        listener.onNotificationPosted(posted("com.whatsapp", "Ann: yes"));
        // The next notification creates a fresh engine, and a notification posted while that
        // engine is still starting reuses it.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(failed, engine);
        listener.onNotificationPosted(posted("com.whatsapp", "Cy: ok"));
        assertSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken before onInit; on success only the latest text, Cy's, is spoken once,
        // and Ann's is dropped.
        assertNull(shadowOf(engine).getLastSpokenText());
        SettingActivityTest.readyEngine(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("Whatsapp Notification Cy: ok  "), shadowOf(engine).getSpokenTextList());
    }

    @Test
    public void appliesStoredRingerModeToEveryNotification() throws Exception {
        NotificationListenerService listener = bindListener();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Ring volume starts at 1 so that the raise checked after the loop can be seen.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        int[] ringer = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE};
        // ringer is indexed by phonemode ordinal, which assumes the order NORMAL, SILANT, VIBRATE;
        // for example VIBRATE, ordinal 2, must give RINGER_MODE_VIBRATE. A notification from
        // another app is enough to apply the mode.
        for (phonemode mode : new phonemode[] {phonemode.VIBRATE, phonemode.SILANT, phonemode.NORMAL}) {
            HotsappHelper.getInstance(context).phonemode(context, mode);
            listener.onNotificationPosted(posted("com.example.mail", "You have mail"));
            assertEquals(ringer[mode.ordinal()], audio.getRingerMode());
        }
        // The loop ends on NORMAL, after which ring volume is expected at 10, or at the stream
        // maximum if that is lower.
        assertEquals(Math.min(10, audio.getStreamMaxVolume(AudioManager.STREAM_RING)),
                audio.getStreamVolume(AudioManager.STREAM_RING));
        // A 500 ms vibration must have been requested at some point during the loop.
        assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void staysQuietForOtherAppsMissingTickerAndCalls() throws Exception {
        NotificationListenerService listener = bindListener();
        // Three cases are covered: another app's package, a WhatsApp notification with no ticker,
        // and a valid WhatsApp ticker during an off-hook call; the call state is set only before
        // the third post.
        listener.onNotificationPosted(posted("com.example.mail", "You have mail"));
        listener.onNotificationPosted(posted("com.whatsapp", null));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        listener.onNotificationPosted(posted("com.whatsapp", "Bob: hello there"));
        // No engine was ever created, so none of the three cases reached speech.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
