/*
 * Process-wide Application object that publishes itself through a static getter and keeps shared
 * state: two string-keyed maps, the last light colour and mode, and a few flags. onCreate touches
 * the A2dpService singleton, creates both maps and installs the crash handler. Map accessors work
 * only after onCreate has run. The remaining methods restart the launch activity, take audio focus
 * for playback, and show a disconnect toast.
 */
package com.renrelio.lenco;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

import com.renrelio.lenco.bluetooth.A2dpService;
import com.renrelio.lenco.bluetooth.AudioListener;
import com.renrelio.lenco.musicplayer.MusicIntentReceiver;
import com.renrelio.lenco.util.CrashHandler;
import com.renrelio.lenco.util.Logg;

import java.util.HashMap;
import java.util.Map;

public class LencoApplication extends Application {
	/**
	 * Set in the constructor, which runs before onCreate, so getInstance can return an object
	 * whose maps are still null.
	 */
	private static LencoApplication INSTANCE;
	private Map<String, Object> transferMap;
	private Map<String, Object> cacheMap;
	private boolean isCameraToAty = false;
	private int lastColor = 0xffff0000;
	private int lastMode = 1;
	private boolean lightMode=true;
	private boolean isFirstConnect=true;

	public LencoApplication() {

		INSTANCE = this;
	}

	public void setFirstConnect(boolean isFirstConnect){
		this.isFirstConnect=isFirstConnect;
	}
	public boolean getFirstConnect(){
		return isFirstConnect;
	}
	public void setCameraToAty(boolean isCameraToAty) {
		this.isCameraToAty = isCameraToAty;
	}

	public boolean getCameraToAty() {
		return isCameraToAty;
	}

	public static LencoApplication getInstance() {
		return INSTANCE;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		A2dpService.getInstance();
		// Created here rather than at declaration, so both maps exist only once onCreate runs.
		// HashMap does no locking, so callers on several threads must synchronise themselves.
		transferMap = new HashMap<String, Object>();
		cacheMap = new HashMap<String, Object>();
		// 设置Crash
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	public Map<String, Object> getTransferMap() {

		return transferMap;
	}

	/**
	 * Replaces any earlier value stored under the same key.
	 */
	public void putTransferMapElement(String key, Object value) {

		transferMap.put(key, value);
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public Object getTransferMapElement(String key) {

		return transferMap.get(key);
	}

	public void removeTransferMapElement(String key) {
		transferMap.remove(key);
	}

	/**
	 * Hands out the live map, so changes made by any caller are seen by all others.
	 */
	public Map<String, Object> getCacheMap() {
		return cacheMap;
	}

	public void setLastColor(int color) {

		lastColor = color;
	}

	public int getLastColor() {
		return lastColor;
	}

	public void setLastMode(int mode) {

		lastMode = mode;
	}

	public int getLastMode() {
		return lastMode;
	}
	
	
	public void setColorLightMode(boolean mode){
	    lightMode=mode;
	}
	public boolean getLightMode(){
		return lightMode;
	}

	public void restartApplication() {
		final Intent intent = getPackageManager()
				.getLaunchIntentForPackage(getPackageName());

		// CLEAR_TOP finishes any activities above the launch activity if it is already in the
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void prepareMusic() {

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Routes media button events to MusicIntentReceiver.
		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(
				getPackageName(), MusicIntentReceiver.class.getName()));

		// Ask other music players to pause
		Intent i = new Intent();
		i.setAction("com.android.music.musicservicecommand.pause");
		i.putExtra("command", "pause");
		sendBroadcast(i);

		// Asks for lasting focus on the music stream. Later focus changes go to the AudioListener
		// singleton.
		mAudioManager.requestAudioFocus(AudioListener.getInstance(),
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		Logg.i("TTT", "获取音频焦点==");

	}

	public void ToastShow() {

		Toast.makeText(this,getResources().getString(R.string.bluetooth_is_disconnect), Toast.LENGTH_SHORT).show();
	}

}
