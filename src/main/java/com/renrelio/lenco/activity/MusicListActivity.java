/*
 * Binds to MusicService through the application context in onCreate and unbinds in onDestroy. Once
 * the binding connects, the retriever's list is copied into titles for the ListView. A tapped
 * row's position goes back to the service as a play-by-index start command, so the row order must
 * match the retriever's list order.
 */
package com.renrelio.lenco.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrelio.lenco.R;
import com.renrelio.lenco.musicplayer.MusicRetriever;
import com.renrelio.lenco.musicplayer.MusicService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the songs MusicService found; a tap plays that song.
 */
public class MusicListActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView musicList;

	private ServiceConnection mMusicServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The titles are copied once, when the service connects, so songs the retriever adds
			// to its list afterwards do not appear in this list.
			MusicService musicService = ((MusicService.LocalBinder) service).getMusicService();
			List<String> titles = new ArrayList<String>();
			for (MusicRetriever.Item item : musicService.musicRetriever.getList()) {
				titles.add(item.getTitle());
			}
			musicList.setAdapter(new ArrayAdapter<String>(MusicListActivity.this,
					android.R.layout.simple_list_item_1, titles));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_list);
		musicList = (ListView) findViewById(R.id.music_list);
		musicList.setOnItemClickListener(this);
		// Binding goes through the application context, so onDestroy must unbind through the same
		// context for the call to match.
		getApplicationContext().bindService(new Intent(this, MusicService.class),
				mMusicServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unbindService(mMusicServiceConnection);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// setPackage keeps the action intent inside this app, and the position is a valid
		// retriever index because the adapter was built in list order.
		startService(new Intent(MusicService.ACTION_PLAY_LISTINDEX).setPackage("com.renrelio.lenco")
				.putExtra(MusicService.INTENT_EXTRA_PLAYLIST_INDEX, position));
	}
}
