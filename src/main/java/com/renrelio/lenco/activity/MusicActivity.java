/*
 * Drives the player screen: it binds to MusicService to read the song, play state, position and
 * play mode, and sends commands to that service as startService intents. STATE_CHANGE and
 * PLAYMODE_CHANGE broadcasts become handler messages, which redraw the buttons, titles, mode icon
 * and progress. While a track plays, updateElapsedTime reschedules itself about once a second.
 * Until the binder arrives, musicService is null, so the refresh methods return early or draw
 * defaults. The volume bar mirrors STREAM_MUSIC through AudioManager. Back twice stops music and
 * exits, and a language change runs onCreate again.
 */
package com.renrelio.lenco.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelio.lenco.R;
import com.renrelio.lenco.ZeroActivity;
import com.renrelio.lenco.bluetooth.A2dpService;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.musicplayer.MusicService;
import com.renrelio.lenco.util.Logg;

import java.util.Locale;

public class MusicActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Handler.Callback {

    private static final String TAG = "MusicsActivity";

    /**
     * One buffer reused by every formatElapsedTime call; all callers run on the main thread.
     */
    private final StringBuilder mTimeBuilder = new StringBuilder();

    TextView tvSong;
    TextView tvSinger;
    TextView mElapsedView;
    TextView mDurationView;

    ImageView pause;
    ImageView play;
    ImageView backPlay;
    ImageView nextPlay;
    ImageView playModel;
    ImageView soundAdd;
    ImageView playList;
    ImageView soundSubtract;
    ImageView imagelist;
    SeekBar soundSeekBar;
    SeekBar progressSeekBar;
    private int maxVolume;
    private int currentVolume;
    /**
     * Indexed by the ordinal of MusicService's play mode, so the mode order must match these four
     * icons and any ordinal of 4 or above would throw.
     */
    public static final int[] SHUFFLE_ICONS = new int[]{R.drawable.b_repeat_az3x,
            R.drawable.b_shuffle3x, R.drawable.b_repeat_all3x, R.drawable.b_repeat_one3x};

    public AudioManager audioManager;
    TextView tvReturn;

    private MusicService musicService = null;
    private boolean mPaused;
    /**
     * Messages are handled by this activity's handleMessage on the main thread.
     */
    final Handler mUiHandler = new Handler(this);
    /**
     * True while the user drags the progress bar, so updateElapsedTime does not move the thumb
     * under the finger.
     */
    private boolean mSeekBarTracking;
    /**
     * Track length in milliseconds. It is set only while playing and stays 0 until then, which the
     * progress math checks for.
     */
    private long mDuration;

    private static final int MSG_UPDATE_PROGRESS = 10;
    private static final int MSG_STATE_CHANGE = 11;
    private static final int MSG_PLAYMODE_CHANGE = 12;
    /**
     * Static, and compared only by language in onConfigurationChanged.
     */
    private static Locale mLocale;

    private BroadcastReceiver mReceiver = null;
    private ServiceConnection mMusicServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MusicActivity.this.musicService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder only works because the service is bound in the same process.
            musicService = ((MusicService.LocalBinder) service).getMusicService();
            // First draw of song, state and mode, since broadcasts sent before binding were not
            // seen.
            loadRefresh();
        }

    };
    public int studyStartProgress;

    public int studyStatus;

    public int studyStopProgress;

    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        initView();
        setListen();

        // Bound through the application context; unbinding in onDestroy and onConfigurationChanged
        // must use the same context.
        getApplicationContext().bindService(new Intent(this, MusicService.class),
                mMusicServiceConnection, Context.BIND_AUTO_CREATE);
        // The receiver only posts a message; the view work happens in handleMessage.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (MusicService.STATE_CHANGE.equals(action)) {
                    mUiHandler.sendEmptyMessage(MSG_STATE_CHANGE);
                } else if (MusicService.PLAYMODE_CHANGE.equals(action)) {
                    mUiHandler.sendEmptyMessage(MSG_PLAYMODE_CHANGE);
                }
            }
        };
        IntentFilter filter = new IntentFilter(MusicService.STATE_CHANGE);
        filter.addAction(MusicService.PLAYMODE_CHANGE);
        registerReceiver(mReceiver, filter);
        mLocale = Locale.getDefault();
        Logg.e(TAG,"_-->oncreate=" + mLocale.getLanguage());
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        getApplicationContext().unbindService(mMusicServiceConnection);
        // Drops the pending MSG_UPDATE_PROGRESS so the once-a-second chain stops touching views
        // after destroy.
        mUiHandler.removeCallbacksAndMessages(null);
        Logg.e(TAG,"onDestroy_-->");
    }

    private void setListen() {
        play.setOnClickListener(this);
        pause.setOnClickListener(this);
        backPlay.setOnClickListener(this);
        nextPlay.setOnClickListener(this);
        playModel.setOnClickListener(this);
        playList.setOnClickListener(this);
        imagelist.setOnClickListener(this);
        soundAdd.setOnClickListener(this);
        soundSubtract.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags are applied. The level is read back and shown, so the bar matches
                // what the system holds. Programmatic setProgress calls pass fromUser false, so
                // they never write the volume.
                if (fromUser) {

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    soundSeekBar.setProgress(currentVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicActivity.this, ZeroActivity.class);
                MusicActivity.this.startActivity(intent);
                MusicActivity.this.finish();
            }
        });
    }

    private void initView() {

        mElapsedView = (TextView) findViewById(R.id.tvStartPro);
        mDurationView = (TextView) findViewById(R.id.tvEndPro);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        tvSinger = (TextView) findViewById(R.id.tvSinger);
        tvSong = (TextView) findViewById(R.id.tvNormal);
        pause = (ImageView) findViewById(R.id.pause);
        play = (ImageView) findViewById(R.id.play);
        backPlay = (ImageView) findViewById(R.id.backPlay);
        nextPlay = (ImageView) findViewById(R.id.nextPlay);
        playModel = (ImageView) findViewById(R.id.playModel);
        playList = (ImageView) findViewById(R.id.playList);
        soundAdd = (ImageView) findViewById(R.id.soundAdd);
        soundSubtract = (ImageView) findViewById(R.id.soundSubtract);
        soundSeekBar = (SeekBar) findViewById(R.id.sound_seekBar);
        progressSeekBar = (SeekBar) findViewById(R.id.progress_seekBar);
        // The bar runs from 0 to 1000, so its progress is the played fraction of the track in
        // thousandths.
        progressSeekBar.setMax(1000);
        imagelist = (ImageView) findViewById(R.id.image_list);
        // 初始化将总音量和当前音量显示在SeekBar上
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundSeekBar.setMax(maxVolume);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundSeekBar.setProgress(currentVolume);
        tvReturn = (TextView) findViewById(R.id.tvReturn);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Paired with onStopTrackingTouch; together they bracket a drag of the progress bar only,
        // since the volume bar has its own listener.
        mSeekBarTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mSeekBarTracking = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // MSG_UPDATE_PROGRESS is the self-scheduled tick. A state change redraws titles and
            // buttons first, so setDuration has run before the elapsed time is computed.
            case MSG_UPDATE_PROGRESS:
                updateElapsedTime();
                break;
            case MSG_STATE_CHANGE:
                refreshStateChange();
                updateElapsedTime();
                break;
            case MSG_PLAYMODE_CHANGE:
                refreshPlayMode();
                break;
        }
        // Returning false lets Handler run its own handleMessage too, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is in thousandths and mDuration in ms, so seconds = progress × mDuration /
        // 1000000. Example: 500 on a 240000 ms track gives 120 s, shown as 2:00. The raw 0–1000
        // value is what goes to setSeekTo.
        if (fromUser) {
            mElapsedView.setText(DateUtils.formatElapsedTime(
                    mTimeBuilder, progress * mDuration / 1000000));
            if (musicService != null) {
                musicService.setSeekTo(progress);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The toast is only a notice; the switch below still sends the command.
        if (A2dpService.getInstance().getA2dpState() != BluetoothProfile.STATE_CONNECTED
                || SPPService.getInstance().getCurrentState() != SPPService.BT_STATE_CONNECTED) {
            Toast.makeText(this, getResources().getString(R.string.bluetooth_not_connect), Toast.LENGTH_SHORT).show();
        }
        switch (v.getId()) {
            case R.id.backPlay:
                // Each playback button sends an intent limited to this app's package, and
                // MusicService acts on it by action.
                startService(new Intent(MusicService.ACTION_REWIND)
                        .setPackage("com.renrelio.lenco"));
                break;
            case R.id.nextPlay:
                startService(new Intent(MusicService.ACTION_SKIP)
                        .setPackage("com.renrelio.lenco"));
                break;
            case R.id.pause:
                startService(new Intent(MusicService.ACTION_PAUSE)
                        .setPackage("com.renrelio.lenco"));
                break;
            case R.id.play:
                startService(new Intent(MusicService.ACTION_PLAY)
                        .setPackage("com.renrelio.lenco"));
                break;
            case R.id.playList:
                Intent intent = new Intent(this, MusicListActivity.class);
                startActivity(intent);
                break;
            case R.id.playModel:
                startService(new Intent(MusicService.ACTION_SHUFFLE)
                        .setPackage("com.renrelio.lenco"));
                break;
            case R.id.soundAdd:
                // Read first: the volume may have changed through the keys or another app.
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 0);
                // Reads the level back after both changes and shows it on the bar.
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundSeekBar.setProgress(currentVolume);
                break;
            case R.id.soundSubtract:
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundSeekBar.setProgress(currentVolume);
                break;
            default:
                break;
        }
    }

    /**
     * duration is in ms and is shown in whole seconds; it also feeds the per-mille progress math.
     */
    private void setDuration(long duration) {
        mDuration = duration;
        mDurationView.setText(DateUtils.formatElapsedTime(
                mTimeBuilder, duration / 1000));
    }

    /**
     * Does nothing until bound, and nothing while paused, so the bar and clock hold their last
     * values.
     */
    private void updateElapsedTime() {
        if (musicService == null)
            return;
        if (MusicService.PlayState.Paused == MusicService.playState)
            return;

        long elapsedTime = musicService.getCurrentDuration();
        if (!mSeekBarTracking) {
            long duration = mDuration;
            // Example: 60000 ms elapsed of 240000 ms gives 1000 × 60000 / 240000 = 250. A zero
            // duration shows 0 instead of dividing by zero.
            progressSeekBar.setProgress(duration == 0 ? 0 : (int) (1000 * elapsedTime / duration));
        }

        mElapsedView.setText(DateUtils.formatElapsedTime(mTimeBuilder, elapsedTime / 1000));
        if (!mPaused && MusicService.playState == MusicService.PlayState.Playing) {
            // Aims the next tick 50 ms past the next whole second. Example: elapsed 12340 ms gives
            // 1050 − 340 = 710 ms, landing near 13050. Pending ticks are removed first so only one
            // chain runs.
            long delay = 1050 - (elapsedTime % 1000);
            mUiHandler.removeMessages(MSG_UPDATE_PROGRESS);
            mUiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, delay);
        }
    }

    /**
     * Play and pause are never both visible: whichever is shown is the action the user can take
     * next.
     */
    private void refreshStateChange() {
        if (musicService != null) {
            tvSong.setText(musicService.getSongName());
            tvSinger.setText(musicService.singer);
            if (musicService.getPlayState() == MusicService.PlayState.Playing) {
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
            } else {
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }
            // Duration is only read while playing, so mDuration keeps its old value in other
            // states.
            if (musicService.getPlayState() == MusicService.PlayState.Playing) {
                setDuration(musicService.getDuration());
            }
        } else {
            tvSong.setText(null);
            tvSinger.setText(null);
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
        }
    }

    private void refreshPlayMode() {
        if (musicService != null) {
            // Without a service the first icon is shown, the one at ordinal zero.
            playModel.setImageResource(SHUFFLE_ICONS[musicService.getPlayMode().ordinal()]);
        } else {
            playModel.setImageResource(SHUFFLE_ICONS[0]);
        }
    }

    /**
     * Mode, then state, then time; state must come before time so mDuration is current.
     */
    public void loadRefresh() {
        refreshPlayMode();
        refreshStateChange();
        updateElapsedTime();
    }


    @Override
    protected void onResume() {
        // The volume may have changed while the screen was hidden.
        soundSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        super.onResume();
        Logg.e(TAG,"_-->onResume");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                // Consumed, so the default back handling does not finish the screen.
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Anticipates the system's one-step change; setProgress clamps to the bar's range
                // and does not write the volume, since fromUser is false.
                soundSeekBar.setProgress(streamVolume + 1);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundSeekBar.setProgress(streamVolume - 1);
                break;
        }
        // Volume keys fall through to the default handling, so the system still changes the
        // volume.
        return super.onKeyDown(keyCode, event);
    }

    private long lastExitBackTime = 0;

    /**
     * Same double-press rule as the connect screen: a second back within 2000 ms of the first
     * stops playback and ends the process; otherwise the press is recorded and a toast asks for
     * another.
     */
    private void exit() {
        long now = SystemClock.elapsedRealtime();
        if ((lastExitBackTime + 2000L) > now) {
            startService(new Intent(MusicService.ACTION_STOP).setPackage("com.renrelio.lenco"));
            finish();
            System.exit(0);
        } else {
            lastExitBackTime = now;
            Toast.makeText(getApplicationContext(),
                    getString(R.string.ZeroActivity_press_again), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change of language rebuilds the screen; other configuration changes just log.
        if (!mLocale.getLanguage().equalsIgnoreCase(newConfig.locale.getLanguage())){
            // onCreate registers the receiver and binds the service again, so the old ones go.
            unregisterReceiver(mReceiver);
            getApplicationContext().unbindService(mMusicServiceConnection);
            onCreate(null);
            // Set after onCreate, which had stored Locale.getDefault(), so the stored language is
            // the new configuration's.
            mLocale=newConfig.locale;
        }
        Logg.e(TAG,"onConfigurationChanged_-->");
    }
}
