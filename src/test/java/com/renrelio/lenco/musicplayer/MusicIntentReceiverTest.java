/*
 * Checks that media keys, unplugged audio and audio-focus changes become service-start intents
 * aimed at the app's own package. A play/pause key press becomes toggle and a next key press
 * becomes skip. Noisy audio becomes pause, and focus changes pause or resume only around actual
 * playback. Each check pops the oldest start recorded by Robolectric's shadow application, so
 * starts are consumed in order and a null means nothing further was started.
 */
package com.renrelio.lenco.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.renrelio.lenco.LencoTestBase;

import org.junit.Test;

/** Media keys, unplugged audio and audio focus become intents to MusicService. */
public class MusicIntentReceiverTest extends LencoTestBase {

	/**
	 * Pops the oldest recorded start; checking the package as well as the action confirms the
	 * intent names this app explicitly.
	 */
	private void assertNextStart(String action) {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(action, started.getAction());
		assertEquals("com.renrelio.lenco", started.getPackage());
	}

	/**
	 * The broadcast is delivered only when the main looper runs, so idle() must come before any
	 * started service is read.
	 */
	private void mediaKey(int action, int keyCode) {
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
		idle();
	}

	@Test
	public void mediaKeysAndNoisyAudioReachTheService() {
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertNextStart(MusicService.ACTION_TOGGLE_PLAYBACK);
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
		assertNextStart(MusicService.ACTION_SKIP);
		// Key releases and the headset hook do nothing.
		mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		// Null here proves neither the ACTION_UP release nor the headset hook queued a start after
		// the skip.
		assertNull(shadowOf(app).getNextStartedService());

		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idle();
		assertNextStart(MusicService.ACTION_PAUSE);
	}

	@Test
	public void transientFocusLossPausesAndGainResumes() {
		// Prepares the player so an audio-focus request exists; the listener under test is the one
		// recorded in the shadow AudioManager's last request.
		app.prepareMusic();
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		// Nothing is paused when nothing plays.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertNull(shadowOf(app).getNextStartedService());

		// The static play state is set directly, so the listener sees music playing without a real
		// playback start.
		MusicService.playState = MusicService.PlayState.Playing;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertNextStart(MusicService.ACTION_PAUSE);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertNextStart(MusicService.ACTION_PLAY);
		// A permanent loss pauses, and a later gain does not resume.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertNextStart(MusicService.ACTION_PAUSE);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
