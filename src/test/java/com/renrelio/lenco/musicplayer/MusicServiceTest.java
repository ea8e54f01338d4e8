/*
 * Runs MusicService under Robolectric against a fake media store of three songs, each backed by
 * 200000 ms shadow media info. The player screen and the song list act on the service only through
 * started intents, which the tests hand back to the service controller. A Bluetooth speaker is
 * linked before the service is created, and one test drops it to show that only pause still works.
 * The service keeps its play state in a static field, which the tests read directly.
 */
package com.renrelio.lenco.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.R;
import com.renrelio.lenco.activity.MusicActivity;
import com.renrelio.lenco.activity.MusicListActivity;
import com.renrelio.lenco.musicplayer.MusicService.PlayMode;
import com.renrelio.lenco.musicplayer.MusicService.PlayState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The music player: MusicService with three songs in the media store, and its two screens. */
public class MusicServiceTest extends LencoTestBase {

	/** The media store: three songs, ids 10 to 12. */
	public static class FakeMediaStore extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores the uri, projection, selection and sort, and returns the same three rows, so
			// every query the app makes sees one fixed list.
			MatrixCursor songs = new MatrixCursor(new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION });
			for (int i = 0; i < 3; i++) {
				// Ids 10 to 12 with titles Song 0 to Song 2, each 200000 ms long. These ids match
				// the uris given media info in setup.
				songs.addRow(new Object[] { 10 + i, "Singer " + i, "Song " + i, "Album", 200000 });
			}
			return songs;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ServiceController<MusicService> controller;
	private MusicService service;

	@Before
	public void songsAndLinkedSpeaker() {
		// Registered under the authority media, which MediaStore content uris use, so the
		// service's song queries reach FakeMediaStore.
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		for (int i = 0; i < 3; i++) {
			Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 10 + i);
			// Gives each song uri a 200000 ms duration and a 0 ms prepare delay in the shadow
			// MediaPlayer, so setting these uris as data sources succeeds.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(200000, 0));
		}
		// A2DP is reported connected and the speaker linked before the service is created.
		shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
		link(speaker("00:11:22:33:44:90", "Lenco PA"));
		controller = Robolectric.buildService(MusicService.class).create();
		service = controller.get();
		// Setup continues only once the service reports Stopped, so every test begins from the
		// same idle state.
		waitFor(() -> MusicService.playState == PlayState.Stopped);
		// Any bindService call for MusicService, from either screen, now receives this service
		// instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
	}

	/** Hands the service an intent the app started, as Android would. */
	private void deliver(Intent intent) {
		// Start flags 0 and start id 1; idle() then runs whatever the command posted to the main
		// looper.
		controller.withIntent(intent).startCommand(0, 1);
		idle();
	}

	private void deliverStarted() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Only intents addressed to the app's own package are handed on.
		assertEquals("com.renrelio.lenco", intent.getPackage());
		deliver(intent);
	}

	@Test
	public void playerScreenDrivesTheService() {
		MusicActivity screen = Robolectric.buildActivity(MusicActivity.class).setup().get();
		idle();
		// Binding is recorded as a start; only the buttons' intents are wanted.
		shadowOf(app).clearStartedServices();
		screen.findViewById(R.id.play).performClick();
		deliverStarted();
		assertEquals(PlayState.Playing, MusicService.playState);
		assertEquals("Song 1", ((TextView) screen.findViewById(R.id.tvNormal)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		// Starting playback requested long-term focus, AUDIOFOCUS_GAIN, rather than a transient
		// hint.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().durationHint);

		screen.findViewById(R.id.nextPlay).performClick();
		// Each button only records a start, so deliverStarted must follow every click before the
		// service state is checked.
		deliverStarted();
		assertEquals("Song 2", service.getSongName());
		screen.findViewById(R.id.backPlay).performClick();
		deliverStarted();
		assertEquals("Song 1", service.getSongName());
		screen.findViewById(R.id.playModel).performClick();
		deliverStarted();
		assertEquals(PlayMode.RepeatOne, service.getPlayMode());

		// Half-way on the bar seeks to the middle of the 200 s song.
		screen.onProgressChanged(null, 500, true);
		idle();
		// 500 on the bar is half-way, so the position should be 100000 ms of the 200000 ms song,
		// within 1000 ms.
		assertEquals(100000, service.getCurrentDuration(), 1000);
		// The volume moved elsewhere (the keys, another app) before the tap.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 3;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		screen.findViewById(R.id.soundAdd).performClick();
		// The expected level is one above the changed level, so the button must read the current
		// stream volume rather than a remembered one.
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		screen.findViewById(R.id.pause).performClick();
		deliverStarted();
		assertEquals(PlayState.Paused, MusicService.playState);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

		screen.findViewById(R.id.playList).performClick();
		// The list button opens MusicListActivity.
		assertEquals(MusicListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneBackPressKeepsThePlayerAndClosingItLetsGoOfTheService() {
		ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
		MusicActivity screen = controller.get();
		deliver(new Intent(MusicService.ACTION_PLAY));
		// Robolectric's clock starts near zero; a phone's has run since boot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The first back press only shows this toast and leaves the screen open.
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		Handler ui = ReflectionHelpers.getField(screen, "mUiHandler");
		// The back press has left message 10 queued on the screen's UI handler.
		assertTrue(ui.hasMessages(10));
		controller.destroy();
		// Destroying the screen unbinds exactly one connection and removes the pending message.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertFalse(ui.hasMessages(10));
	}

	@Test
	public void pauseWhileTheNextSongPreparesIsSafeAndDestroyReleasesThePlayer() {
		// The next song, id 12, takes a second to prepare.
		Uri next = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 12);
		// Overrides setup for id 12 with a 1000 ms prepare delay, so a skip leaves the service in
		// Preparing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, next), new ShadowMediaPlayer.MediaInfo(200000, 1000));
		deliver(new Intent(MusicService.ACTION_PLAY));
		MediaPlayer player = ReflectionHelpers.getField(service, "mPlayer");
		// With ASSERT, any call the player makes in an invalid state throws, so a pause that
		// touched the preparing player would fail the test.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		deliver(new Intent(MusicService.ACTION_SKIP));
		assertEquals(PlayState.Preparing, MusicService.playState);
		deliver(new Intent(MusicService.ACTION_PAUSE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Once the 1000 ms delay passes, the prepared song plays despite the pause, and the player
		// saw no invalid call.
		assertEquals(PlayState.Playing, MusicService.playState);

		controller.destroy();
		// Destroying the service releases its player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void songListPlaysTheChosenSong() {
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class).setup().get();
		idle();
		shadowOf(app).clearStartedServices();
		ListView songs = (ListView) list.findViewById(R.id.music_list);
		assertEquals(3, songs.getAdapter().getCount());
		shadowOf(songs).performItemClick(2);
		Intent chosen = shadowOf(app).getNextStartedService();
		// The clicked row's position, 2, travels as the playlist index; delivering that intent
		// plays Song 2.
		assertEquals(2, chosen.getIntExtra(MusicService.INTENT_EXTRA_PLAYLIST_INDEX, -1));
		deliver(chosen);
		assertEquals(PlayState.Playing, MusicService.playState);
		assertEquals("Song 2", service.getSongName());
	}

	@Test
	public void nextSongRulesAtTheEndsOfTheList() {
		deliver(new Intent(MusicService.ACTION_PLAY_LISTINDEX).putExtra(MusicService.INTENT_EXTRA_PLAYLIST_INDEX, 2));
		deliver(new Intent(MusicService.ACTION_SKIP));
		// A skip from the last index, 2, wraps to index 0, and a rewind from 0 wraps back to 2.
		assertEquals("Song 0", service.getSongName());
		deliver(new Intent(MusicService.ACTION_REWIND));
		assertEquals("Song 2", service.getSongName());

		// onCompletion is called directly with a null player. In the play mode the service starts
		// with, the finished last song wraps to Song 0.
		service.onCompletion(null);
		idle();
		assertEquals("Song 0", service.getSongName());
		service.setPlayMode(PlayMode.RepeatOne);
		service.onCompletion(null);
		idle();
		assertEquals("Song 0", service.getSongName());
		service.setPlayMode(PlayMode.Shuffle);
		// Shuffle's choice isn't checked, only that each of five completions keeps the player
		// Playing.
		for (int i = 0; i < 5; i++) {
			service.onCompletion(null);
			idle();
			assertEquals(PlayState.Playing, MusicService.playState);
		}
		// In PlayAll the last song ends the list and the player stops.
		service.setPlayMode(PlayMode.PlayAll);
		// Restarting at index 2 puts the last song in place, so the following completion reaches
		// the end of the list.
		deliver(new Intent(MusicService.ACTION_PLAY_LISTINDEX).putExtra(MusicService.INTENT_EXTRA_PLAYLIST_INDEX, 2));
		service.onCompletion(null);
		idle();
		assertEquals(PlayState.Stopped, MusicService.playState);
		assertEquals("No available music to play.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheSpeakerOnlyPauseIsTaken() {
		deliver(new Intent(MusicService.ACTION_PLAY));
		// Drops the speaker link through the SPP service singleton; after this the skip is ignored
		// and the song stays Song 1.
		com.renrelio.lenco.bluetooth.SPPService.getInstance().disconnectDevice(true);
		deliver(new Intent(MusicService.ACTION_SKIP));
		assertEquals("Song 1", service.getSongName());
		deliver(new Intent(MusicService.ACTION_PAUSE));
		// Pause is still taken with no speaker.
		assertEquals(PlayState.Paused, MusicService.playState);

		MusicActivity screen = Robolectric.buildActivity(MusicActivity.class).setup().get();
		screen.findViewById(R.id.play).performClick();
		// The player screen refuses play with this toast while no speaker is connected.
		assertEquals("The speaker is not connected", ShadowToast.getTextOfLatestToast());
	}
}
