package com.renrelio.lenco.musicplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrelio.lenco.util.Logg;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Reads the phone's music from the media store and keeps it as a list.
 */
public class MusicRetriever {
	private static final String TAG = "MusicRetriever";
	private final ContentResolver mContentResolver;
	private final List<Item> mItems = new ArrayList<Item>();
	public final Random mRandom = new Random();

	public MusicRetriever(ContentResolver cr) {
		mContentResolver = cr;
	}

	/**
	 * Queries the media store for music; run it off the main thread.
	 */
	public void prepare() {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cur = mContentResolver.query(uri, null, MediaStore.Audio.Media.IS_MUSIC + " = 1", null, null);
		if (cur == null) {
			Logg.e(TAG, "media store query failed");
			return;
		}
		try {
			int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
			int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int albumColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
			while (cur.moveToNext()) {
				mItems.add(new Item(cur.getLong(idColumn), cur.getString(artistColumn), cur.getString(titleColumn),
						cur.getString(albumColumn), cur.getLong(durationColumn)));
			}
		} finally {
			cur.close();
		}
		Logg.i(TAG, "songs found: " + mItems.size());
	}

	public List<Item> getList() {
		return mItems;
	}

	/**
	 * The song at index, or null when index is out of range.
	 */
	public Item getIndexItem(int index) {
		if (index < 0 || index >= mItems.size()) {
			return null;
		}
		return mItems.get(index);
	}

	public static class Item {
		long id;
		String artist;
		String title;

		/**
		 * album and duration are read from the media store but not kept: no caller asks for them.
		 */
		public Item(long id, String artist, String title, String album, long duration) {
			this.id = id;
			this.artist = artist;
			this.title = title;
		}

		public long getId() {
			return id;
		}

		public String getArtist() {
			return artist;
		}

		public String getTitle() {
			return title;
		}

		public Uri getURI() {
			return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		}
	}
}
