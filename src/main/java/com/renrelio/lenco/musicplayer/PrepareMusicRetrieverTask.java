package com.renrelio.lenco.musicplayer;

import android.os.AsyncTask;

/**
 * Reads the media store in the background, then tells the listener on the main thread.
 */
public class PrepareMusicRetrieverTask extends AsyncTask<Void, Void, Void> {
	private final MusicRetriever mRetriever;
	private final MusicRetrieverPreparedListener mListener;

	public interface MusicRetrieverPreparedListener {
		void onMusicRetrieverPrepared();
	}

	public PrepareMusicRetrieverTask(MusicRetriever retriever, MusicRetrieverPreparedListener listener) {
		mRetriever = retriever;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mRetriever.prepare();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.onMusicRetrieverPrepared();
	}
}
