package com.renrelio.lenco.musicplayer;

import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.bluetooth.A2dpService;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.util.Logg;

import java.io.IOException;

/**
 * Service that handles media playback. Upon initialization, it starts a {@link MusicRetriever}
 * to scan the user's media. Then, it waits for Intents which signal the service to perform
 * specific operations: Play, Pause, Rewind, Skip, etc.
 */
public class MusicService extends Service implements PrepareMusicRetrieverTask.MusicRetrieverPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	private final String Tag = "Tag-MusicService";

    // These are the Intent actions that we are prepared to handle.
    public static final String ACTION_PLAY = "lenco.musicplayer.action.PLAY";
    public static final String ACTION_PAUSE = "lenco.musicplayer.action.PAUSE";
    public static final String ACTION_STOP = "lenco.musicplayer.action.STOP";
    public static final String ACTION_SKIP = "lenco.musicplayer.action.SKIP";
    public static final String ACTION_REWIND = "lenco.musicplayer.action.REWIND";
    public static final String ACTION_URL = "lenco.musicplayer.action.URL";
    public static final String ACTION_PLAY_LISTINDEX = "lenco.musicplayer.action.LISTINDEX";
    public static final String ACTION_SHUFFLE = "lenco.musicplayer.action.SHUFFLE";
    public static final String ACTION_TOGGLE_PLAYBACK = "lenco.musicplayer.action.TOGGLE_PLAYBACK";
    public static final String ACTION_EXIT = "lenco.musicplayer.action.EXIT";
    
    public static final String INTENT_EXTRA_PLAYLIST_INDEX = "INTENTEXTRA_PLAYLISTINDEX";
    public static final String INTENT_EXTRA_PLAYMODE = "INTENTEXTRA_PLAYMODE";
    
    public static final String STATE_CHANGE = "lenco.musicplayer.statechange";
    public static final String PLAYMODE_CHANGE = "lenco.musicplayer.playmodechange";

    /**
     * Possible playing states for the music player.
     */
    public enum PlayState {
        Playing, Paused, Stopped, Preparing, Retrieving
    }
    
    /**
     * This field is static, so the state is shared by every instance and outlives the service
     * within the process. It stays Retrieving until the scan finishes and onMusicRetrieverPrepared
     * sets Stopped.
     */
    public static PlayState playState = PlayState.Retrieving;

    public enum PlayMode {
    	PlayAll, Shuffle, RepeatAll, RepeatOne
    }
    private PlayMode playMode = PlayMode.RepeatAll;// 播放模式
	public MusicRetriever musicRetriever;// 扫描的音乐列表
	public String singer = "";
	public String songName = "";
	public String mSongTitle = "";
    private MediaPlayer mPlayer = null;// 播放器
    private BroadcastReceiver receiver;
    /**
     * Index of the current song in MusicRetriever's list. -1 means no song is selected.
     */
    private int playIndex = 0;
    
    private int mCurMusicId;

    public int getId(){
    	return mCurMusicId;
    }
    
    /**
     * Makes sure the media player exists and has been reset. This will create the media player or
     * reset the existing media player if one already exists.
     */
    private void createMediaPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            // Make sure the media player will acquire a wake-lock while playing. If we don't do
            // that, the CPU might go to sleep while the song is playing,
            // causing playback to stop.
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            // We want the media  player to notify us when it's ready preparing, and when it's done
            // playing:
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnPreparedListener(this);
        } else {
        	// reset returns an existing player to the idle state, where setDataSource is allowed
        	// again.
        	mPlayer.reset();
        }
    }
    
    /**
     * Lets in-process clients get this service object directly after binding.
     */
    private final IBinder mBinder = new LocalBinder();
    
    public class LocalBinder extends Binder {
        public MusicService getMusicService() {
            return MusicService.this;
        }
    }
    
    private Handler mHandler;
	private AudioManager mAudioManager;
    @Override
    public IBinder onBind(Intent intent) {
    	Logg.i(Tag, "onBind");
		return mBinder;
	}
    
    @Override
    public boolean onUnbind(Intent intent) {
    	Logg.i(Tag, "onUnbind");
        return super.onUnbind(intent);
    }
    
    @Override
     public void onCreate() {
    	Logg.i(Tag, "onCreate");    	
         musicRetriever = new MusicRetriever(getContentResolver());
         (new PrepareMusicRetrieverTask(musicRetriever, this)).execute();
         mHandler = new Handler();
         mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);     
         
     }

    /**
     * Called when we receive an Intent. When we receive an intent sent to us via startService(),
     * this is the method that gets called. So here we react appropriately depending on the
     * Intent's action, which specifies what is being requested of us.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Logg.i(Tag, "onStartCommand");
    	
        String action = intent.getAction();
        // Only ACTION_PAUSE skips the check, so playback can always be paused after a link drops.
        // Dropped requests return START_NOT_STICKY, so the system does not redeliver them.
        boolean connected = true;
        // everything except pausing needs both the A2DP and the SPP connection
        if(!action.equals(ACTION_PAUSE)){
            if(A2dpService.getInstance().getA2dpState() != BluetoothProfile.STATE_CONNECTED){
  	    	  connected = false;
  	      }
  	      if(SPPService.getInstance().getCurrentState() != SPPService.BT_STATE_CONNECTED){
  		    connected = false;
  	      }
  	      if(!connected){
  	    	  return START_NOT_STICKY;
  	      }
        }
         
  	      
         // Actions without a branch, such as ACTION_URL and ACTION_EXIT, are accepted and ignored.
         if(action.equals(ACTION_PLAY)){        	 
               playRequest();
         }else if(action.equals(ACTION_PAUSE)){
               pauseRequest();
         }else if(action.equals(ACTION_STOP)){
               stopRequest();
         }else if(action.equals(ACTION_REWIND)){
               preRequest();
         }else if(action.equals(ACTION_SKIP)){
               nextRequest();
         }else if (action.equals(ACTION_PLAY_LISTINDEX)){
             playListRequest(intent.getIntExtra(INTENT_EXTRA_PLAYLIST_INDEX, -1));
         }else if (action.equals(ACTION_SHUFFLE)){
         	changeModeRequest();
         }else if (action.equals(ACTION_TOGGLE_PLAYBACK)){
         	playStateChangeRequest();
         }
         return START_NOT_STICKY;
         
     }

    private void playStateChangeRequest() {
        if (playState == PlayState.Paused || playState == PlayState.Stopped) {
            playRequest();
        } else {
            pauseRequest();
        }
    }

    private void playRequest() {
        // From Stopped, the next song follows the song-finished rules of getNextIndex. With the
        // default RepeatAll and playIndex 0, the first play starts at index 1.
        if (playState == PlayState.Stopped) {
            // If we're stopped, just go ahead to the next song and start playing
            playNextSong(null,getNextIndex(-1,false,false));
        } else if (playState == PlayState.Paused) {
            // If we're paused, just continue playback.
            setState(PlayState.Playing);
            startMediaPlayer();
        }
    }

    private void pauseRequest() {
        if (playState == PlayState.Playing) {
            // Simply pause the player and we set the state to Paused so we can remember to
            // try to resume playback when the user presses Play
            setState(PlayState.Paused);
            // mPlayer is non-null here. Only stopRequest releases it, and stopRequest also leaves
            // the Playing state.
            mPlayer.pause();
            this.stopForeground(true);
        }
    }

    private void nextRequest(){
    	if (playState == PlayState.Playing || playState == PlayState.Paused) {            
            playNextSong(null,getNextIndex(-1,false,true));
        }
    }
    private void preRequest(){
    	if (playState == PlayState.Playing || playState == PlayState.Paused) {            
            playNextSong(null,getNextIndex(-1,true,false));
        }
    }
    
    /**
     * Cycles PlayAll → Shuffle → RepeatAll → RepeatOne → PlayAll, then broadcasts PLAYMODE_CHANGE
     * so listeners can read getPlayMode.
     */
    private void changeModeRequest(){

        if (playMode == PlayMode.PlayAll) {
            setPlayMode(PlayMode.Shuffle);
        } else if (playMode == PlayMode.Shuffle) {
            setPlayMode(PlayMode.RepeatAll);
        } else if (playMode == PlayMode.RepeatAll) {
            setPlayMode(PlayMode.RepeatOne);
        } else if (playMode == PlayMode.RepeatOne) {
            setPlayMode(PlayMode.PlayAll);
        } else {
        	setPlayMode(PlayMode.PlayAll);
        }
        Intent intent = new Intent(PLAYMODE_CHANGE);
        sendBroadcast(intent);
    }
    
    /** Starts playing the given song. If url is null, the song at index idx of the
     *  MusicRetriever is played; otherwise url is the path of the song to play.
     */
    private void playNextSong(String url,int idx) {
        // Leaves the foreground before switching. The state is Preparing until onPrepared starts
        // playback, once prepareAsync finishes. On IOException the player is left reset and the
        // state becomes Stopped, so nothing plays.
        this.stopForeground(true);
        try {
        	MusicRetriever.Item item = null;
        	if(url != null){
        		createMediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(url);
                
                // A URL song has id 0 and no title or artist. songName, singer and mCurMusicId
                // keep the previous song's values.
                item = new MusicRetriever.Item(0, null, url, null, 0);
        	}else{
	            item = musicRetriever.getIndexItem(idx);
	            if (item == null) {
	                Toast.makeText(this, "No available music to play.",
	                        Toast.LENGTH_LONG).show();
	                stopRequest();
	                return;
	            }
                songName = item.getTitle();
                singer = item.getArtist();
                mCurMusicId = (int)item.getId();
	            createMediaPlayer();
	            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            mPlayer.setDataSource(getApplicationContext(), item.getURI());
        	}
        	
            mSongTitle = item.getTitle();
            setState(PlayState.Preparing);
            mPlayer.prepareAsync();
        } catch (IOException ex) {
            Log.e(Tag, "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
            setState(PlayState.Stopped);
        }
    }

    void playListRequest(int idx) {
        if (playState == PlayState.Retrieving){
            // do nothing
            return;
        }
        playNextSong(null,getNextIndex(idx,false,false));
    }
    
    void stopRequest() {
        // After this mPlayer is null. Methods that touch the player must not run until
        // playNextSong creates a new one.
        setState(PlayState.Stopped);

        // service is no longer necessary.
        stopSelf();
        if(mPlayer == null){
        	return;
        }
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;
    }
    
    @Override
    public void onDestroy() {
    	Logg.i(Tag, "onDestroy");
        this.stopForeground(false);
        // Releases the player and its wake lock when the service goes without a stop request.
        stopRequest();
        super.onDestroy();
    }

	@Override
	public void onMusicRetrieverPrepared() {
		setState(PlayState.Stopped);
        	    	
        // Index 1 is the song the first play request picks under the default RepeatAll (see
        // playRequest).
        MusicRetriever.Item item = musicRetriever.getIndexItem(1);
        if(item != null){
        	songName = item.getTitle();
        	singer = item.getArtist();
        }
        sendBroadcast(new Intent(STATE_CHANGE));
	}
	
	/**
	 * Called when media player is done preparing.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
	    // The media player is done preparing. That means we can start playing
	   setState(PlayState.Playing);
	    startMediaPlayer();
	}
	
	/** Called when media player is done playing current song. */
	@Override
	public void onCompletion(MediaPlayer player) {
		Logg.i(Tag, "onCompletion");
	    // The media player finished playing the current song, so we go ahead and start the next.
	    playNextSong(null,getNextIndex(-1,false,false));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logg.i(Tag, "onErrorPlay");
		// Returning false makes MediaPlayer call onCompletion afterwards, so an error moves on to
		// the next song by the usual rules.
		return false;
	}
    
    /**
     * Selects the next song to play using integer list's index.
     * 
     * @return the index
     */
    private int getNextIndex(int idx, boolean previous, boolean next){
        // With idx -1 the move is relative to playIndex. Previous wraps from 0 to size-1. Next
        // wraps to 0, or picks at random in Shuffle. With neither flag (song finished), RepeatOne
        // replays, RepeatAll wraps, Shuffle picks at random and PlayAll gives -1 after the last
        // song. With size 3 and playIndex 2, next gives 0, while a finished song in PlayAll gives
        // -1. An explicit idx out of range or an empty list gives -1. An exception leaves
        // playIndex unchanged.
        try{
            int size = musicRetriever.getList().size();
            
            if(size > 0){
                if(idx == -1){
                    if(previous){
                    	if(playMode == PlayMode.PlayAll){
	                    	if(playIndex-1 >= 0){
	                    		playIndex = playIndex-1;
	                    	}else{
	                    		playIndex = size-1;
	                    	}
                    	}else{
                    		if(playIndex-1 >= 0){
	                    		playIndex = playIndex-1;
	                    	}else{
	                    		playIndex = size-1;
	                    	}
                    	}
                    }                    
                    else if(next){
                    	if (playMode == PlayMode.PlayAll){
	                    	if(playIndex+1 < size){
	                            playIndex = playIndex+1;
	                        }else{
	                        	playIndex = 0;
	                        }
                    	}else if(playMode == PlayMode.Shuffle){
                    		playIndex = musicRetriever.mRandom.nextInt(size);
                    	}else{
                    		if(playIndex+1 < size){
	                            playIndex = playIndex+1;
	                        }else{
	                        	playIndex = 0;
	                        }
                    	}
                    }                    
                    else{                        
                    	if(playMode == PlayMode.RepeatOne){
                    		if(playIndex != -1){
                    			playIndex = playIndex;
                    		}else{
                    			playIndex = 0;
                    		}
                    	}else if(playMode == PlayMode.RepeatAll){
                    		if(playIndex+1 < size){
	                    		playIndex = playIndex+1;
	                    	}else{
	                            playIndex = 0;
	                        }
                    	}
                    	else if(playMode == PlayMode.Shuffle){
                    		playIndex = musicRetriever.mRandom.nextInt(size);
                		}else{
                    		if(playIndex+1 < size){
	                            playIndex = playIndex+1;
	                        }else{
	                        	playIndex = -1;
	                        }
                    	}
                    }
                }else{
                    if(idx >= 0 && idx < size){
                        playIndex = idx;
                    }else{
                        playIndex = -1;
                    }
                }
            }else{
                playIndex = -1;
            }                            
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return playIndex;
    }
    
    /**
     * Sets the current playState and broadcasts the change.
     */
    private void setState(PlayState state) {
    	// Playing is always rebroadcast, so starting a new song while already Playing still
    	// notifies listeners.
    	if(state != playState || state == PlayState.Playing){
	        playState = state;
	        
	        sendBroadcast(new Intent(STATE_CHANGE));
	    }         
    }

    private void startMediaPlayer() {
        // The isPlaying check keeps a resume or a repeated onPrepared from calling prepareMusic
        // and start twice.
        if (!mPlayer.isPlaying()){
        	LencoApplication.getInstance().prepareMusic();
            mPlayer.start();
        }
    }

    public String getSinger() {               
    	return singer;
    }
    public String getSongName() {
        return songName;
    }

	/**
	 * 获取当前的播放进度
	 */
	public int getCurrentDuration(){
		// Returns 0 when no player exists, for example after stopRequest.
		if(mPlayer != null){
			return mPlayer.getCurrentPosition();
		}
		return 0;
	}
	/**
	 * 获取全部时间长度
	 */
	public int getDuration(){
		if(mPlayer != null){
			return mPlayer.getDuration();
		}
		return 0;
	}
	/**
	 * 设置播放的进度
	 * @param seekTo 进度值
	 */
	public void setSeekTo(int seekTo){
		if(mPlayer != null){
			
		    // seekTo is in thousandths of the duration: 250 on a 200000 ms song seeks to 50000 ms.
		    // The long product avoids int overflow for songs longer than about 35 minutes (2^31 /
		    // 1000 ms).
		    long duration = (long) mPlayer.getDuration() * seekTo / 1000;
		    mPlayer.seekTo((int) duration);
		}
	}
	
	public PlayState getPlayState(){
		return playState;
	}
	public PlayMode getPlayMode(){
		return playMode;
	}
	public void setPlayMode(PlayMode mode){
		playMode = mode;
	}

}
