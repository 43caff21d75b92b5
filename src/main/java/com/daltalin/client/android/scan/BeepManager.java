/*
 * Gives feedback after a decode: an optional beep, plus a short vibration on every call. Whether
 * to beep is worked out at construction and again only when updatePrefs is called.
 */
package com.daltalin.client.android.scan;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Beeps and vibrates when a code is decoded.
 */
final class BeepManager {

	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private boolean playBeep;

	BeepManager(Activity activity) {
		this.activity = activity;
		updatePrefs();
	}

	void updatePrefs() {
		playBeep = PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean("preferences_play_beep", true);
		AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// A silent or vibrate ringer mode turns the beep off even when the preference is on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
	}

	void playBeepSoundAndVibrate() {
		if (playBeep) {
			// Plays a tone at volume 100 on the music stream for 150 ms.
			ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}
}
