/*
 * Turns system audio broadcasts into MusicService commands. When audio is about to become noisy it
 * asks the service to pause. Media button key-down events are mapped to play/pause toggle, play,
 * pause, stop, skip or rewind. Each command goes to the service through startService with an
 * intent limited to the app package.
 */
package com.renrelio.lenco.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.renrelio.lenco.util.Logg;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
    	Logg.i("TTT", "音箱按钮=="+intent.getAction());
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Intent i = new Intent(MusicService.ACTION_PAUSE);
            // setPackage makes the service intent explicit, because startService rejects implicit
            // service intents on Android 5.0 and later.
            i.setPackage("com.renrelio.lenco");
            ctx.startService(i);
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Ignoring everything but key-down means one physical press, which arrives as a down
            // and an up event, sends one command instead of two.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // Key codes not listed here fall through the switch, so nothing is started for them.
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // the headset hook button is ignored
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                ctx.startService(new Intent(MusicService.ACTION_TOGGLE_PLAYBACK).setPackage("com.renrelio.lenco"));
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                ctx.startService(new Intent(MusicService.ACTION_PLAY).setPackage("com.renrelio.lenco"));
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                ctx.startService(new Intent(MusicService.ACTION_PAUSE).setPackage("com.renrelio.lenco"));
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                ctx.startService(new Intent(MusicService.ACTION_STOP).setPackage("com.renrelio.lenco"));
                break;
            // Next maps to ACTION_SKIP and previous maps to ACTION_REWIND, which are the service's
            // names for moving forward and back in the list.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                ctx.startService(new Intent(MusicService.ACTION_SKIP).setPackage("com.renrelio.lenco"));
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                ctx.startService(new Intent(MusicService.ACTION_REWIND).setPackage("com.renrelio.lenco"));
                break;
            }
        }
    }
}
