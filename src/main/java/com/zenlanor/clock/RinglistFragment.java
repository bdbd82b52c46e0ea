/*
 * Shows alarm ringtones from internal and external media storage and tracks which one is chosen
 * for the clock passed in the launching intent. onCreateView reads the clock and type extras,
 * takes the clock's alert as the starting URI, remembers the alarm stream volume and publishes the
 * URI to RingSettingNotifier. RinglistItemClickListener then drives preview playback through the
 * shared player, selectedItems and ringtoneUri fields. RingtoneNotifier updates either stop
 * playback (null) or replace the URI and clear the selection, and onStop releases the player and
 * puts the saved alarm volume back.
 */
package com.zenlanor.clock;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.service.ClockApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RinglistFragment extends Fragment implements View.OnClickListener, Observer {

	/**
	 * 列表适配器
	 */
	RingtoneCursorAdapter adapter;

	/**
	 * 选中项目的表
	 */
	SparseBooleanArray selectedItems;

	/**
	 * 标题到铃声uri的映射
	 */
	HashMap<String, String> uriByTitle;

	/**
	 * 音乐列表控件
	 */
	private ListView listView;

	/**
	 * 当前选中的铃声uri
	 */
	String ringtoneUri;

	/**
	 * 音乐播放器
	 */
	MediaPlayer player;

	/**
	 * Clock being edited, from the "clock_flag" extra; when it is null, ringtoneUri is left null.
	 */
	private Clock clock;

	/**
	 * Value of the "type" extra, 0 when absent; 1 makes the click listener use the crescendo
	 * volume and the event broadcast action.
	 */
	int alarmType;

	AppSettings settings;

	static final boolean DEBUG = Logger.DEBUG;

	/**
	 * Alarm stream volume captured in onCreateView and restored in onStop; -1 until onCreateView
	 * has run.
	 */
	private int savedVolume = -1;

	/**
	 * 外部存储的所有列
	 */
	private final static String[] EXTERNAL_COLUMNS = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"",
			MediaStore.Audio.Media.TITLE_KEY, };

	/**
	 * 内部存储的所有列
	 */
	private final static String[] INTERNAL_COLUMNS = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"",
			MediaStore.Audio.Media.TITLE_KEY, };

	public RinglistFragment() {
		selectedItems = new SparseBooleanArray();
		uriByTitle = new HashMap<String, String>();
		
		// Registering here replaces whatever fragment RingtoneNotifier held before, because its
		// addObserver keeps only the newest observer.
		RingtoneNotifier.getInstance().addObserver(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ringlist, null);

		clock = getActivity().getIntent().getParcelableExtra("clock_flag");
		alarmType = getActivity().getIntent().getIntExtra("type", 0);

		if (clock != null)
			ringtoneUri = clock.getAlert();

		settings = new AppSettings(getActivity());

		listView = (ListView) v.findViewById(R.id.ring_list);
		adapter = new RingtoneCursorAdapter(this, getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new RinglistItemClickListener(this));

		AudioManager audioManager = (AudioManager) ClockApplication.getAppContext().getSystemService(
				Context.AUDIO_SERVICE);
		// Read before any preview can raise the volume, so onStop can put the user's level back.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

		// Announces the starting URI, which is null when no clock extra was given.
		RingSettingNotifier.getInstance().notifyChanged(ringtoneUri);
		return v;
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void onStop() {
		super.onStop();
		stopPlayer();
		setVolume(savedVolume);
	}

	static void setVolume(int volume) {
		AudioManager audioManager = (AudioManager) ClockApplication.getAppContext().getSystemService(
				Context.AUDIO_SERVICE);
		// FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the feedback sound a volume change can
		// otherwise play.
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	/**
	 * A player that is playing is stopped; any player is then released and cleared.
	 */
	final void stopPlayer() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	@Override
	public void onDetach() {
		// Clears every observer, not just this one, so no notification reaches a detached
		// fragment.
		RingtoneNotifier.getInstance().deleteObservers();

		super.onDetach();
	}

	@Override
	public void update(Observable observable, Object data) {
		// A null payload means stop the preview; anything else is taken as the new ringtone URI
		// string, and the selection is cleared so rows are redrawn against it.
		if (data == null) {
			stopPlayer();
		} else {
			ringtoneUri = (String) data;
			// adapter stays null until onCreateView has run.
			if (adapter != null) {
				adapter.fragment.selectedItems.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	public final Cursor queryInternal() {
		Uri uri = MediaStore.Audio.Media.getContentUri("internal");
		String order = sortOrderFor(SortType.TITLE);

		if (uri == null) {
			if (DEBUG) {
				Logger.info("RinglistFragment", "===invalid uri===");
			}
			return null;
		}

		// filters is a shared field, so it is reset before each query rather than appended to.
		addAlarmFilter();
		return ClockApplication.getAppContext().getContentResolver()
				.query(uri, INTERNAL_COLUMNS, buildSelection(filters), null,
						order);
	}

	public final Cursor queryExternal() {
		Uri uri = MediaStore.Audio.Media.getContentUri("external");
		String order = sortOrderFor(SortType.TITLE);

		if (uri == null) {
			if (DEBUG) {
				Logger.info("RinglistFragment", "===invalid uri===");
			}
			return null;
		}

		addAlarmFilter();
		return ClockApplication.getAppContext().getContentResolver()
				.query(uri, EXTERNAL_COLUMNS, buildSelection(filters), null,
						order);
	}

	private static String sortOrderFor(int sortType) {
		String order = null;

		// Only TITLE is used here; a sort type matching no case gives null, which leaves the
		// ordering to the content provider.
		switch (sortType) {
		case SortType.TITLE:
			order = "title asc";
			break;

		case SortType.SIZE:
			order = "_size asc";
			break;

		case SortType.DATE:
			order = "date_modified desc";
			break;

		case SortType.MIME_TYPE:
			order = "mime_type asc, title asc";
			break;
		}

		return order;
	}

	/**
	 * 查询条件中的列名，每列以"=1"匹配
	 */
	private final List<String> filters = new ArrayList<String>();

	/**
	 * 把过滤列拼成以 or 连接的查询条件
	 */
	private static String buildSelection(List<String> filters) {
		if (filters == null) {
			return null;
		}

		final StringBuilder selection = new StringBuilder();
		selection.append("(");
		// Entries are joined in reverse order; for example [is_alarm] builds "(is_alarm=1 or ",
		// and cutting the four characters " or " then closing gives "(is_alarm=1)".
		for (int i = filters.size() - 1; i >= 0; i--) {
			selection.append(filters.get(i)).append("=1 or ");
		}
		// Cutting only when something was appended keeps the opening parenthesis intact for an
		// empty list.
		if (filters.size() > 0) {
			selection.setLength(selection.length() - 4);
		}
		selection.append(")");
		return selection.toString();
	}

	/**
	 * 只保留闹钟铃声的过滤器
	 */
	private void addAlarmFilter() {
		filters.clear();
		filters.add(MediaStore.Audio.Media.IS_ALARM);
	}

}
