/*
 * Tests RingToneActivity's ring list, music list and settings tabs against a media store kept in
 * SQLite and registered under the media authority. Each test seeds three internal sounds, two of
 * them marked as alarms, and three files on the external volume. It then opens the picker for a
 * clock whose sound is Beep and checks list contents, the preview MediaPlayer, the alarm stream
 * volume, the broadcasts sent and the values AppSettings keeps. The media player shadow reports
 * every source as one second long with no preparation delay, so previews start without real audio.
 */
package com.zenlanor.clock;

import static com.zenlanor.clock.AppTestSupport.fragment;
import static com.zenlanor.clock.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Issue "Ringtone picker": RingToneActivity started as the editors start it (clock_flag, type),
 * with sounds seeded into the media store; the broadcasts and the saved settings read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtonePickerTest {

	/** A media store on SQLite: one table per volume ("internal", "external"). */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// SQLiteDatabase.create(null) builds an in-memory database, so each provider instance
			// starts with empty tables.
			db = SQLiteDatabase.create(null);
			// Both volumes share one schema. The flag columns default to 0, so rows inserted
			// without is_alarm count as non-alarm sounds.
			for (String volume : new String[] { "internal", "external" }) {
				db.execSQL("create table " + volume + " (_id integer primary key, title text,"
						+ " title_key text, is_alarm integer default 0, is_ringtone integer default 0,"
						+ " is_notification integer default 0, _data text, _size integer,"
						+ " date_modified integer, mime_type text)");
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the volume URI with the new row id appended; the tests keep its string form
			// as the sound's URI.
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
		}

		@Override
		public String getType(Uri uri) {
			// getType answers with no type, and delete and update below change nothing and report
			// zero rows.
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

	@Rule
	public final AppTestSupport.Screens screens = new AppTestSupport.Screens();
	private Application app;
	private AudioManager audio;
	private AppSettings settings;
	private String morningUri;
	private String beepUri;

	@Before
	public void setUp() throws IOException {
		app = AppTestSupport.freshApp();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		settings = new AppSettings(app);
		// Registers MediaProvider for the authority of the MediaStore URIs, so the app's content
		// resolver reaches it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Every source is one second long and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		Uri internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		morningUri = alarmSound(internal, "Morning", 1).toString();
		beepUri = alarmSound(internal, "Beep", 1).toString();
		// Ding is stored with is_alarm 0 and so must not appear on the ring tab.
		alarmSound(internal, "Ding", 0);
		// Each song gets a 3-byte file under getFilesDir and a row with its path and size. The
		// files are inserted out of name order, and memo.amr is among them.
		song("b_song.mp3");
		song("a_song.aac");
		song("memo.amr");
	}

	private Uri alarmSound(Uri volume, String title, int isAlarm) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		// title_key holds the lower-cased title.
		v.put("title_key", title.toLowerCase());
		v.put("is_alarm", isAlarm);
		return app.getContentResolver().insert(volume, v);
	}

	private void song(String name) throws IOException {
		File file = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		ContentValues v = new ContentValues();
		v.put("title", name);
		v.put("_data", file.getAbsolutePath());
		v.put("_size", 3);
		app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** Opens the picker as the editors do, for a clock whose sound is beepUri. */
	private RingToneActivity open(int type) {
		Clock clock = new Clock();
		// Type 1 maps to 4098 and any other value to 4097. The type is also passed as its own
		// extra, and crescendo starts on.
		clock.setType(type == 1 ? 4098 : 4097);
		clock.setAlert(beepUri);
		clock.setCrescendo(true);
		return screens.open(RingToneActivity.class,
				new Intent(app, RingToneActivity.class).putExtra("clock_flag", clock).putExtra("type", type));
	}

	private static void tapRow(ListView list, int position) {
		// Builds a fresh row view, fires the list's item click with the position as id, and idles.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private Intent lastBroadcast(String action) {
		return AppTestSupport.lastBroadcast(app, action);
	}

	@Test
	public void ringTabListsAlarmSoundsByTitleAndTapPreviewsChoosesAndStops() {
		// The alarm stream is muted before the picker opens.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		RingToneActivity a = open(0);
		RinglistFragment ring = fragment(a, RinglistFragment.class);
		ListView list = (ListView) ring.getView().findViewById(R.id.ring_list);
		// Only the two is_alarm rows are listed, sorted by title: Beep comes before Morning
		// although Morning was inserted first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Beep", ring.adapter.getTitles().get(0));
		assertEquals("Morning", ring.adapter.getTitles().get(1));
		View beepRow = list.getAdapter().getView(0, null, list);
		// Beep's row shows the choose icon because it is the clock's current sound.
		assertEquals(R.drawable.ringingtone_ic_choose,
				shadowOf(((ImageView) beepRow.findViewById(R.id.select_imagebtn_btn)).getBackground()).getCreatedFromResId());

		// Tapping Morning previews it, broadcasts CLOCK_RINGTONE with its URI, and saves it as the
		// ring URI.
		tapRow(list, 1);
		// The muted alarm stream was raised to 75% of its maximum first.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 75 / 100,
				audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// The expected level uses integer division: a maximum of 7 would give 7 * 75 / 100 = 5.
		// The preview plays on STREAM_ALARM.
		assertTrue(ring.player.isPlaying());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(ring.player).getTheAudioStreamType());
		assertEquals(morningUri, lastBroadcast("com.zenlanor.action.CLOCK_RINGTONE").getStringExtra("uri"));
		assertEquals(morningUri, settings.getRingUri());

		// Tapping the playing row again stops the preview; the player may also have been released
		// to null.
		tapRow(list, 1);
		assertTrue(ring.player == null || !ring.player.isPlaying());

		// Leaving the screen puts the alarm volume back.
		screens.close(0);
		// The volume returns to the 0 that was set before the picker opened.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void musicTabListsBuiltInSongsThenFilesFiltersAndChooses() {
		// Type 1 opens the picker for a 4098 clock.
		RingToneActivity a = open(1);
		MusiclistFragment music = fragment(a, MusiclistFragment.class);
		View root = music.getView();
		ListView list = (ListView) root.findViewById(R.id.music_list);
		// Five rows: three built-in songs first, then the two files sorted by name. memo.amr is
		// not listed.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("We Wish You a Merry Christmas.mid", music.adapter.ringtoneTitles.get(0));
		assertEquals("Jingle Bells.mid", music.adapter.ringtoneTitles.get(2));
		assertEquals("a_song.aac", music.adapter.ringtoneTitles.get(3));
		assertEquals("b_song.mp3", music.adapter.ringtoneTitles.get(4));

		EditText search = (EditText) root.findViewById(R.id.editText);
		View clear = root.findViewById(R.id.clearButton);
		// Filtering ignores case: NIGHT matches a single built-in title.
		search.setText("NIGHT");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Silent Night.mid", music.adapter.ringtoneTitles.get(0));
		assertEquals(View.VISIBLE, clear.getVisibility());
		// Clearing empties the field, restores all five rows, and hides the clear button.
		clear.performClick();
		assertEquals("", search.getText().toString());
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.GONE, clear.getVisibility());

		tapRow(list, 2);
		// A built-in song's URI points into the app's raw resources.
		String jingle = "android.resource://" + app.getPackageName() + "/raw/jinglebells";
		assertTrue(music.player.isPlaying());
		// This clock's choice goes out as EVENT_RINGTONE rather than CLOCK_RINGTONE.
		assertEquals(jingle, lastBroadcast("com.zenlanor.action.EVENT_RINGTONE").getStringExtra("uri"));
		assertEquals(jingle, settings.getRingUri());

		// Changing tab stops the preview.
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		assertTrue(music.player == null || !music.player.isPlaying());
	}

	@Test
	public void settingsTabBroadcastsAndSavesVolumeVibrateAndCrescendoPerType() {
		// Type 0 makes every setting below apply to 4097.
		RingToneActivity a = open(0);
		RingSettingFragment setting = fragment(a, RingSettingFragment.class);
		View root = setting.getView();

		SeekBar volume = (SeekBar) root.findViewById(R.id.seekbar_alarm_volume);
		// The listener is taken from the shadow so a drag can be replayed: start tracking, set 40,
		// stop tracking.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created from here on is collected, so the first one can be checked
		// afterwards.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		drag.onStartTrackingTouch(volume);
		volume.setProgress(40);
		drag.onStopTrackingTouch(volume);
		idle();
		// Releasing the drag broadcasts volume 40 and stores it as ring_volume_4097.
		assertEquals(40, lastBroadcast("com.zenlanor.action.CLOCK_RINGTONE").getIntExtra("volume", -1));
		assertEquals(40, settings.getIntPref("ring_volume_4097"));
		// Released: the clock's sound plays at 40% of the alarm stream.
		assertEquals((int) (0.4f * audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)),
				audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// The level is truncated: a maximum of 7 gives 0.4 × 7 = 2.8, cast to 2.
		assertTrue(setting.player.isPlaying());
		// The sound's playability check let its own player go.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// Each click toggles its option. After the 1000 ms wait, the broadcast carries crescendo,
		// vibrate is on for 4097, and crescendo is off, reading false even with true as the
		// default. The 4098 keys stay untouched.
		root.findViewById(R.id.ringsetting_vibrate).performClick();
		root.findViewById(R.id.ringsetting_crescendo).performClick();
		AppTestSupport.idleFor(1000);
		assertTrue(lastBroadcast("com.zenlanor.action.CLOCK_RINGTONE").hasExtra("crescendo"));
		assertTrue(settings.getBooleanPref("ring_vibrate_4097", false));
		assertFalse(settings.getBooleanPref("ring_crescendo_4097", true));
		assertFalse(settings.getBooleanPref("ring_vibrate_4098", false));
	}
}
