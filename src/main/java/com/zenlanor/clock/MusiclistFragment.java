/*
 * Lets the user browse audio files from MediaStore, narrow them with a search box and preview one
 * on the alarm stream. queryAudioCursor returns title-sorted rows whose second column is the file
 * path, and createFileEntry turns a row into an entry. The list is driven by RingtoneListAdapter
 * and RingtoneItemClickListener, both of which receive this fragment. onCreateView reads the clock
 * and type from the launching intent, saves the alarm volume and publishes the clock's ringtone to
 * RingSettingNotifier; onStop stops any preview and restores that volume. MusiclistNotifier
 * notifications either stop playback or replace clockRingtone.
 */
package com.zenlanor.clock;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.flurry.FlurryReporter;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.time.FileEntry;
import com.zenlanor.clock.time.FileUtils;
import com.zenlanor.clock.time.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Music tab of the ringtone picker. It lists audio files, filters them by the search box and
 * previews them on the alarm stream. It listens to MusiclistNotifier: a null notification stops the
 * preview and hides the keyboard, and a string becomes the current ringtone.
 */
public class MusiclistFragment extends Fragment implements View.OnClickListener, Observer {

    /**
     * Guards the debug output in queryAudioCursor.
     */
    final static boolean logEnabled = Logger.DEBUG;

    RingtoneListAdapter adapter;

    /**
     * Full, unfiltered titles that the search box filters; each text change copies the matches
     * into adapter.ringtoneTitles and leaves this list unchanged.
     */
    List<String> songTitles = new ArrayList<String>();

    /**
     * Cleared whenever MusiclistNotifier delivers a new ringtone string, so no earlier selection
     * stays marked.
     */
    HashMap<String, Boolean> selectedSongs = new HashMap<String, Boolean>();

    View rootView;

    private Clock clock;

    int type; // "type" from intent
    String clockRingtone; // uri from "alert" field of clock
    private ListView musicList;
    /**
     * Current preview player, or null when nothing plays. playRingtone sets it; stopPlayback or
     * the error listener release it and set it back to null.
     */
    MediaPlayer player;
    public static String[] sampleSongs = {
        "wewishyouamerrychristmas",
        "silentnight",
        "jinglebells"
    };

    /**
     * Alarm-stream volume read in onCreateView and written back in onStop; it is -1 only until the
     * view has been created.
     */
    private int originalVolume = -1;

    AppSettings settings;

    public MusiclistFragment() {
        // Registering in the constructor lets the fragment receive notifications before its view
        // exists; onDetach drops this registration.
        MusiclistNotifier.getInstance().addObserver(this);
    }


    /**
     * Builds the entry for the audio file at the cursor's current row, or null
     * if the file does not exist.
     */
    static FileEntry createFileEntry(Cursor cursor) {
        FileEntry item = null;
        // A null or empty cursor yields null, as do a missing path and a file no longer on disk.
        // Column 1 is DATA in the projection built by queryAudioCursor, so the cursor must come
        // from that query and sit on a row.
        if (cursor != null && cursor.getCount() != 0) {
            String path = cursor.getString(1);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    item = new FileEntry();
                    item.name = FileUtils.getFileName(path);
                    item.path = path;
                    // The size is read from the file on disk rather than from the cursor's SIZE
                    // column.
                    item.size = file.length();
                }
            }
        }
        return item;
    }

    /**
     * Plays the given ringtone in a loop on the alarm stream.
     */
    void playRingtone(String path) throws IOException {
        if (path != null) {
            String encodedPath = null;
            if (!MediaUtils.isBuiltinRingtone(FileUtils.getFileName(path)) && MediaUtils.ringtoneTitles.get(path) == null && !path.startsWith("content://media")) {
                encodedPath = Uri.encode(path);
            }
            Uri uri = Uri.parse(encodedPath != null ? encodedPath : path);
            player = new MediaPlayer();
            // On a playback error the player is stopped and released, and the field is set to
            // null, so a later stopPlayback finds null and leaves the released object alone.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.error("Error occurred while playing audio.");
                    mp.stop();
                    mp.release();
                    player = null;
                    return true;
                }
            });
            // On the alarm stream, the preview's loudness follows the volume that the settings tab
            // and onStop set through setMusicVolume.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(ClockApplication.getAppContext(), uri);
            player.setLooping(true);
            // prepare blocks until the source is ready; an IOException from here or from
            // setDataSource propagates to the caller.
            player.prepare();
            player.start();
        }
    }

    /**
     * True when the alarm stream is at volume 0.
     */
    static boolean isAlarmMuted() {
        return ((AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM) == 0;
    }

    /**
     * Upper bound, in stream steps, for values passed to setMusicVolume.
     */
    static int getMaxAlarmVolume() {
        return ((AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_ALARM);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_musiclist, null);

        // The launching intent carries the clock under "clock_flag" and the type under "type",
        // which is 0 when absent; with no clock, clockRingtone stays null.
        clock = getActivity().getIntent().getParcelableExtra("clock_flag");
        this.type = getActivity().getIntent().getIntExtra("type", 0);
        if (clock != null) {
            clockRingtone = clock.getAlert();
        }
        settings = new AppSettings(getActivity());
        
        musicList = (ListView)rootView.findViewById(R.id.music_list);
        adapter = new RingtoneListAdapter(this, ClockApplication.getAppContext());
        musicList.setAdapter(adapter);
        musicList.setOnItemClickListener(new RingtoneItemClickListener(this));
        
        final ImageButton button = (ImageButton)rootView.findViewById(R.id.clearButton);
        // The clear button starts hidden, and the text watcher shows it only while the box holds
        // text. Its click empties the box, which reruns the filter with an empty keyword.
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	searchBox.setText("");
			}
		});
        
        searchBox = (EditText)rootView.findViewById(R.id.editText);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(s.length() > 0){
                    button.setVisibility(View.VISIBLE);
                }
                else {
                    button.setVisibility(View.GONE);
                }
                // Case-insensitive substring match in the default locale, so "bell" keeps "Jingle
                // Bells". An empty keyword matches every title because contains("") is true, so
                // clearing the box restores the full list.
                ArrayList<String> songsScanRes = new ArrayList<String>();
                String keyword = s.toString();
            	for (String ringTitle : songTitles) {
					String title = ringTitle.toLowerCase(Locale.getDefault());
					keyword = keyword.toLowerCase(Locale.getDefault());
					if (title.contains(keyword)) {
						songsScanRes.add(ringTitle);
					}
				}
                adapter.ringtoneTitles = songsScanRes;
                adapter.notifyDataSetChanged();
                // An analytics event is sent on every text change, deletions included.
                FlurryReporter.getInstance(ClockApplication.getAppContext().getApplicationContext()).reportEvent("search_ringtone");
            }
        });
        
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key only logs the query and consumes the action, because filtering
                // has already happened in onTextChanged.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.d(MusiclistFragment.this.getClass().getName(), "Search for: " + v.getText());
                    handled = true;
                }
                return handled;
            }
        });

        // Captured before any preview changes the stream, so that onStop can restore it.
        originalVolume = ((AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // get current height of status bar
            @Override
            public void onGlobalLayout() {
            	int statusBarHeight = MediaUtils.getStatusBarHeight(getActivity());
                // The rectangle is computed once, after the first layout gives the box its size,
                // with its top and bottom moved down by the status bar height; the listener then
                // removes itself.
                searchBoxBounds = new Rect(searchBox.getLeft(), searchBox.getTop() + statusBarHeight,
                        searchBox.getRight(), searchBox.getBottom() + statusBarHeight);
                searchBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // should hide input panel when user touch on other region than
        // searchBox
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until the first layout sets searchBoxBounds, touches are ignored. A press
                // outside the rectangle hides the keyboard, and returning false leaves the touch
                // to other handlers.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (searchBoxBounds != null) {
                        int x = (int) event.getX(), y = (int) event.getY();
                        if (!searchBoxBounds.contains(x, y)) {
                            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });

        // Publishes the clock's ringtone to RingSettingNotifier observers, so the settings tab
        // previews this ringtone.
        RingSettingNotifier.getInstance().notifyChanged(clockRingtone);
        // When no clock was passed, the notification above carries null, which RingSettingFragment
        // treats as a stop request rather than a ringtone.
        return rootView;
    }


    /**
     * Any message hides the soft keyboard; update posts one 400 ms after a stop request. The null
     * checks cover a message that arrives before onCreateView has set both fields.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (inputMethodManager != null && rootView != null) {
                inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    EditText searchBox;

    InputMethodManager inputMethodManager;
    /**
     * Search box rectangle used by the touch check, null until its first layout pass.
     */
    Rect searchBoxBounds;

    /**
     * On stop, cancel any previewing currently going on and restore the
     * original alarm volume.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopPlayback();
        setMusicVolume(originalVolume);
    }

    /**
     * Sets the volume of the alarm stream.
     */
    static void setMusicVolume(int volume) {
        AudioManager mgr = (AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // FLAG_REMOVE_SOUND_AND_VIBRATE drops any sound or vibration queued by the volume change.
        mgr.setStreamVolume(AudioManager.STREAM_ALARM, volume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    public void update(Observable observable, Object data) {
        // null is the stop request sent on a page change: playback stops and the keyboard is
        // hidden 400 ms later. Any other value must be a String, or the cast throws, and it
        // becomes the ringtone shown as current, with earlier selections cleared.
        if (data == null) {
            stopPlayback();
            handler.sendEmptyMessageDelayed(0, 400);
        } else {
            clockRingtone = (String) data;
            // adapter is null until onCreateView, so an early notification only records the
            // string.
            if (adapter != null) {
                adapter.fragment.selectedSongs.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Sort keys selectable in queryAudioCursor.
     */
    static final int TITLE = 0;
    static final int SIZE = 1;
    static final int DATE = 2;
    static final int TYPE = 3;

    public static Cursor queryAudioCursor() {
        String sort;

        Uri uri = MediaStore.Audio.Media.getContentUri("external");
        // sortOrder is fixed to TITLE, so every query sorts by title ascending.
        int sortOrder = TITLE;
        switch (sortOrder) {
            case TITLE :
                sort = MediaStore.MediaColumns.TITLE + " asc";
                break;
            case SIZE :
                sort = MediaStore.MediaColumns.SIZE + " asc";
                break;
            case DATE :
                sort = MediaStore.MediaColumns.DATE_MODIFIED + " desc";
                break;
            case TYPE :
                sort = MediaStore.MediaColumns.MIME_TYPE + " asc, " + MediaStore.MediaColumns.TITLE
                    + " asc";
                break;
            default :
                sort = null;
        }

        Cursor cursor;
        // Query all audio files on external storage.
        if (uri == null) {
            if (logEnabled) Logger.debug("MusiclistFragment", "===invalid uri===");
            cursor = null;
        } else {
            String[] projection = null;

            // Column order matters here: createFileEntry reads index 1, the DATA path.
            projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};

            String filter = null;
            // The caller owns the returned cursor, which can be null if the content resolver
            // returns no cursor.
            cursor = ClockApplication.getAppContext().getContentResolver().query(uri, projection, filter, null,
                    sort);

        }
        
        return cursor;
    }

    /**
     * Creates the entry for a ringtone bundled in res/raw.
     */
    public static FileEntry createResourceInfo(String name) {
        // Only name and path are set, and size keeps FileEntry's default. The path is an
        // android.resource URI that names a file in res/raw by its name.
        FileEntry item = new FileEntry();
        item.name = name;
        item.path = "android.resource://" + ClockApplication.getAppContext().getPackageName() + "/raw/" + name;
        return item;
    }

    HashMap<String, FileEntry> songInfos = new HashMap<String, FileEntry>();


    /**
     * stop runs only while the player is playing, but release always runs and the field is
     * cleared, so repeated calls, or a call with no player, do nothing.
     */
    void stopPlayback() {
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
        // Drops the registration made in the constructor by calling deleteObservers on the
        // notifier.
        MusiclistNotifier.getInstance().deleteObservers();
        super.onDetach();
    }
}
