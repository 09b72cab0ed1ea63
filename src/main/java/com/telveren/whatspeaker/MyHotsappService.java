package com.telveren.whatspeaker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Applies the stored ringer mode to every posted notification. Ticker text from packages whose
 * name contains "com.whatsapp" is then spoken through one TextToSpeech engine.
 */
@SuppressLint("NewApi")
public class MyHotsappService extends NotificationListenerService implements
		TextToSpeech.OnInitListener {

	String whatsNotify;
	TextToSpeech textToSpeech;
	// true once textToSpeech has reported that it is ready
	boolean ttsReady = false;
	String tickerText;
	String headerText;
	public static boolean bind = false;
	AudioManager audioManager;
	Vibrator vibrator;

	@SuppressWarnings("deprecation")
	@Override
	public void onInit(int status) {

		// Runs once the engine created in speakTicker is ready, and again from speakTicker for each
		// later notification. Rates are relative to 1.0, so VERY_SLOW at 0.1 is a tenth of normal
		// speed.
		if (status != TextToSpeech.ERROR) {
			ttsReady = true;

			switch (HotsappHelper.getInstance(getApplicationContext()).langs(
					getApplicationContext())) {
			case US:
				textToSpeech.setLanguage(Locale.US);
				break;
			case UK:
				textToSpeech.setLanguage(Locale.UK);
				break;
			case FRANCE:
				textToSpeech.setLanguage(Locale.FRANCE);
				break;
			case GERMANY:
				textToSpeech.setLanguage(Locale.GERMANY);
				break;
			case JAPAN:
				textToSpeech.setLanguage(Locale.JAPAN);
				break;
			case CHINA:
				textToSpeech.setLanguage(Locale.CHINA);
				break;
			}

			switch (HotsappHelper.getInstance(getApplicationContext())
					.speechrate(getApplicationContext())) {
			case VERY_SLOW:
				textToSpeech.setSpeechRate(0.1f);
				break;
			case SLOW:
				textToSpeech.setSpeechRate(0.5f);
				break;
			case NORMAL:
				textToSpeech.setSpeechRate(1f);
				break;
			case FAST:
				textToSpeech.setSpeechRate(1.5f);
				break;
			case VERY_FAST:
				textToSpeech.setSpeechRate(2.0f);
				break;
			}
			// A "text" value in the "SET" preferences replaces the notification header, and the
			// ticker follows it. QUEUE_FLUSH drops anything still queued.
			textToSpeech.speak(getSharedPreferences("SET", MODE_PRIVATE).getString(
					"text", headerText)
					+ tickerText + " ", TextToSpeech.QUEUE_FLUSH, null);

		} else {
			// An engine that failed is released, so the next notification tries a new one.
			textToSpeech.shutdown();
			textToSpeech = null;
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {

		super.onNotificationPosted(sbn);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Sets the ring stream to volume index 10 on every notification, from any app.
		audioManager.setStreamVolume(AudioManager.STREAM_RING, 10, 0);

		HotsappHelper.phonemode mode = HotsappHelper.getInstance(getApplicationContext())
				.modes(getApplicationContext());

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// The ringer mode is set before the package check, so notifications from other apps change
		// it too.
		switch (mode) {
		case NORMAL:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case SILANT:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		case VIBRATE:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			vibrator.vibrate(500);
			stopSelf();
			break;
		}

		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		int callState = manager.getCallState();
		// stay quiet while a call is in progress
		if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
			return;
		} else {

			String packageName = sbn.getPackageName();

			// Only notifications with ticker text are spoken. The package test is a substring
			// match, so any package containing "com.whatsapp" qualifies.
			if (sbn.getNotification().tickerText != null) {
				if (packageName.contains("com.whatsapp")) {
					whatsNotify = "Whatsapp Notification";
					speakTicker(sbn.getNotification().tickerText.toString());
				}
			}

		}
	}

	private void speakTicker(String ticker) {

		// The trailing spaces keep the header, the ticker and the following text apart when they
		// are joined in onInit.
		headerText = whatsNotify + " ";
		tickerText = ticker + " ";
		// One engine serves every notification. The first creates it and onInit speaks once it is
		// ready; until then a newer ticker replaces the waiting one, as QUEUE_FLUSH would.
		if (textToSpeech == null) {
			textToSpeech = new TextToSpeech(this, this);
			textToSpeech.setOnUtteranceProgressListener(new ProgressListener(this));
		} else if (ttsReady) {
			onInit(TextToSpeech.SUCCESS);
		}

	}

	/**
	 * Stops the service after an utterance finishes.
	 */
	class ProgressListener extends UtteranceProgressListener {

		final MyHotsappService whatsappService;

		ProgressListener(MyHotsappService notificationService) {
			whatsappService = notificationService;
		}

		@Override
		public void onDone(String utteranceId) {

			whatsappService.stopSelf();
		}

		@Override
		public void onError(String utteranceId) {

		}

		@Override
		public void onStart(String utteranceId) {

		}

	}

	@Override
	public IBinder onBind(Intent intent) {

		IBinder iBinder = super.onBind(intent);
		// Set only after super.onBind returns, so it is true only once binding has gone through.
		bind = true;
		return iBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stays null until the first matching notification.
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		super.onNotificationRemoved(sbn);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		boolean onUnbind = super.onUnbind(intent);
		bind = false;
		return onUnbind;
	}
}
