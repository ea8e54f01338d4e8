/*
 * Reacts to audio focus changes by sending pause or play intents to MusicService in this package.
 * isPhonePause remembers that a transient loss paused music that was playing, so regaining focus
 * resumes it. A focus gain without that flag does nothing.
 */
package com.renrelio.lenco.bluetooth;

import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.musicplayer.MusicService;

public class AudioListener implements AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = "octopus.AudioListener";
    private static AudioListener INSTANCE;

    private AudioListener() {
    }

    public static AudioListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AudioListener();
        }
        return INSTANCE;
    }

    /**
     * Set only when a transient loss actually paused playing music. Cleared on resume or on
     * permanent loss.
     */
    private boolean isPhonePause = false;

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i("Tagg", "focusChange==" + focusChange);
        // A transient loss while music is not playing is ignored, so a later gain won't start
        // music the user had stopped. Ducking losses match no branch.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                && MusicService.playState == MusicService.PlayState.Playing) {// 必须音乐在播放的时候才进行处理
            Intent intent = new Intent(MusicService.ACTION_PAUSE);
            // setPackage makes the intent explicit to this package, which startService requires
            // for service intents on newer Android versions.
            LencoApplication.getInstance().startService(intent.setPackage("com.renrelio.lenco"));
            isPhonePause = true;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN && isPhonePause) {
            Intent intent = new Intent(MusicService.ACTION_PLAY);
            LencoApplication.getInstance().startService(intent.setPackage("com.renrelio.lenco"));
            isPhonePause = false;
        }
        // Permanent loss pauses and clears isPhonePause, so regaining focus afterwards does not
        // restart playback, even after an earlier transient loss.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {// 这是失去焦点应该停止音乐的播放
            Intent intent = new Intent(MusicService.ACTION_PAUSE);
            LencoApplication.getInstance().startService(intent.setPackage("com.renrelio.lenco"));
            isPhonePause = false;
        }
    }

}
