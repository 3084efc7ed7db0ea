/*
 * Plays a set of song audio assets in one screen, with a grid of songs, the chosen song's name,
 * time, picture and lyrics, snow animations, a sleep timer, repeat and shuffle modes, a
 * liked-songs list and a banner ad. Grid taps, the player buttons and broadcasts from the media
 * notification all lead into onTrackPlay, onTrackPause, onTrackNext and onTrackPrevious, which
 * refresh the notification and drive play, pause and stop around a single MediaPlayer field.
 * songModel must be set before play, because stop releases the player and the next play builds a
 * fresh one from songModel's asset. A one-second handler loop updates the seek bar and time label
 * while a player exists, and a one-minute loop counts the sleep timer down to a stop. Liked songs
 * and text size go into the activity's private preferences and are committed in onDestroy.
 */
package com.velvazo.skazka.newyear;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velvazo.skazka.newyear.Services.CreateNotification;
import com.velvazo.skazka.newyear.Services.OnClearFromRecentService;
import com.velvazo.skazka.newyear.Services.Playable;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Implements Playable so the buttons and the notification receiver share the same four track
 * callbacks.
 */
public class PlayerSongs extends Activity implements View.OnClickListener, Playable {

	private TextView storyName = null;
	private TextView storyTime = null;
	private Button btPlay = null;
	private Button btSongsTextList = null;
	private GridView songsList;

	private String key_id = "";
	private LinearLayout admobView = null;

	private LinearLayout mPlayer = null;

	private AdView adView = null;
	/**
	 * sNo of the song whose lyrics were last scrolled to the top; -1 makes the first setText
	 * scroll.
	 */
	private int old_story_namber = -1;
	private boolean playing = false;
	private boolean isLooping = false;
	private boolean randomSong = false;
	private boolean isSnowing = true;
	private Button btTextUp;
	private Button btTextDown;
	private Button btLoop;
	private Button btShowSongText;
	private Button btSnowOnOff;
	private Button btRndSong;
	private Button btTime;
	private Button btLikeList;
	private Button btShowPlayer;
	private ScrollView scrlollText;
	private TextView songText;
	private ImageView songImg;
	private Animation animImg;
	private FrameLayout textSize;
	private SeekBar seekBar;
	private FrameLayout snowFlow;
	private ImageView snowImg3;
	private ImageView snowImg2;
	private ImageView snowImg1;
	private Animation animSnow1;
	private Animation animSnow2;
	/**
	 * Current index into shuffleSongsListArray while shuffle mode is on.
	 */
	private int posSuffle = 0;
	private int distance;
	private Animation animSnow3;
	private ArrayList<Model> songsListArray;
	private ArrayList<Model> shuffleSongsListArray;
	private Model songModel;
	private MediaPlayer mp;
	private final Handler handler = new Handler();
	private final Handler handler_time = new Handler();
	private Runnable updTime = null;
	private SharedPreferences preferens;
	private SharedPreferences.Editor ed;
	private ListSongsPrefAdapter adapter;
	/**
	 * Static, so its value outlives a single activity instance within the process.
	 */
	public static boolean likeList = false;
	private TextView storyText;
	/**
	 * Sleep-timer picker values; min starts at 20 and hour at 0, so the picker first shows 00:20.
	 */
	int min = 20;
	int hour;
	/**
	 * Minutes left on the sleep timer.
	 */
	int timer;
	private final int TIME_DIALOG_ID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		preferens = getPreferences(MODE_PRIVATE);
		ed = preferens.edit();
		initialization();

		adapter=new ListSongsPrefAdapter(this, preferens);
		// Leaves liked mode when the adapter currently has no songs to show.
		if (adapter.getAdapter().getSongsArray().isEmpty()) likeList = false;
		songsList = (GridView) findViewById(R.id.isongsList);
		songsList.setNumColumns(3);
		songsList.setAdapter(adapter.getAdapter());
		songsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				songsListArray = adapter.getAdapter().getSongsArray();
				// Tapping the song that is already selected does not restart it; it only starts or
				// resumes it when it is not playing. A different sNo stops the current player and
				// starts the new one.
				if (songModel.getsNo() != songsListArray.get(position).getsNo()) {
					setSongModel((Model) parent.getItemAtPosition(position));
					stop();
					onTrackPlay();
				} else if (!playing) onTrackPlay();
			}
		});
		songsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Model m = (Model)parent.getItemAtPosition(position);
				// Flips the like flag and redraws only this cell's heart icon, without rebuilding
				// the adapter.
				m.swichLikeSong();
				ImageView v = (ImageView) view.findViewById(R.id.likeSong);
				v.setImageResource(m.getLikeSongDraw());
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		// The channel, receiver and service are set up only on API 26+, and onDestroy unregisters
		// under the same condition so the calls stay paired.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
			registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
			startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
		}

		// Makes the hardware volume keys adjust music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		animImg = AnimationUtils.loadAnimation(this, R.anim.start_play);
		animSnow1 = AnimationUtils.loadAnimation(this, R.anim.snow);
		animSnow2 = AnimationUtils.loadAnimation(this, R.anim.snow2);
		animSnow3 = AnimationUtils.loadAnimation(this, R.anim.snow3);
		Display display = getWindowManager().getDefaultDisplay();

		// расстояние для анимации снега!!
		distance = (int) (display.getHeight() / 2 * 0.50);

		storyName = (TextView) findViewById(R.id.storyName);
		storyTime = (TextView) findViewById(R.id.storyTime);

		storyText = (TextView) findViewById(R.id.songText);
		storyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferens.getFloat("textSize", 16));

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Seeks on every touch event; returning false lets the SeekBar still handle the
				// drag itself.
				seekChange(v);
				return false;
			}

		});

		textSize = (FrameLayout) findViewById(R.id.text_size);
		mPlayer = (LinearLayout) findViewById(R.id.player);
		snowFlow = (FrameLayout) findViewById(R.id.snowFow);
		scrlollText = (ScrollView) findViewById(R.id.iscrollText);
		songText = (TextView) findViewById(R.id.songText);
		songImg = (ImageView) findViewById(R.id.isong_img);
		snowImg3 = (ImageView) findViewById(R.id.snow3);
		snowImg2 = (ImageView) findViewById(R.id.snow2);
		snowImg1 = (ImageView) findViewById(R.id.snow1);
		btPlay = (Button) findViewById(R.id.bt_play);

		Button btPrevious = (Button) findViewById(R.id.bt_previous);
		Button btNext = (Button) findViewById(R.id.bt_next);
		btTextUp = (Button) findViewById(R.id.bt_text_size_up);
		btTextDown = (Button) findViewById(R.id.bt_text_size_down);
		btLoop = (Button) findViewById(R.id.bt_loop_song);
		btShowSongText = (Button) findViewById(R.id.bt_text_song_show);
		btSnowOnOff = (Button) findViewById(R.id.bt_snow_on);
		btRndSong = (Button) findViewById(R.id.bt_rnd_song);
		btTime = (Button) findViewById(R.id.bt_time);
		btLikeList = (Button) findViewById(R.id.bt_like_list);
		btShowPlayer = (Button) findViewById(R.id.bt_hide_show_player);

		btTextUp.setOnClickListener(this);
		btTextDown.setOnClickListener(this);
		btSnowOnOff.setOnClickListener(this);
		btPlay.setOnClickListener(this);
		btPrevious.setOnClickListener(this);
		btNext.setOnClickListener(this);
		btLoop.setOnClickListener(this);
		btShowSongText.setOnClickListener(this);
		btRndSong.setOnClickListener(this);


		btSnowOnOff = (Button) findViewById(R.id.bt_snow_on);
		// The screen opens with the song grid shown and the lyrics and picture hidden.
		showPlayList();
		snowFlow();
		btTime.setOnClickListener(this);
		btTime.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDialog(TIME_DIALOG_ID);
				return true;
			}
		});
		btLikeList.setOnClickListener(this);
		btLikeList.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Toggles first and reverts below if the song list is empty, so the button state
				// only changes when there is something to show.
				likeList = !likeList;
				if (adapter.getAdapter().getSongsArray().size() > 0) {
					if (!likeList) {
						btLikeList.setBackgroundResource(R.drawable.like_list_off);
					} else {
						btLikeList.setBackgroundResource(R.drawable.like_list_on);
					}
					refreshSongsAdapter();
				} else {
					likeList=!likeList;
					Toast.makeText(getApplicationContext(),"Список пуст. Добавте песен", Toast.LENGTH_SHORT).show();
				}
				return true;

			}
		});
		btShowPlayer.setOnClickListener(this);
		btShowPlayer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(mPlayer.getVisibility()==View.VISIBLE){
					mPlayer.setVisibility(View.GONE);
				} else {
					mPlayer.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

		// Needs a non-empty song array: get(0) throws IndexOutOfBoundsException otherwise.
		songsListArray = adapter.getAdapter().getSongsArray();
		shuffleSongsListArray = (ArrayList<Model>) songsListArray.clone();
		Collections.shuffle(shuffleSongsListArray);
		songModel=songsListArray.get(0);
		setText();
	}

	/**
	 * Rebuilds the grid, the song array and a fresh shuffle copy, restarts shuffle from index 0
	 * and selects the first song; the current MediaPlayer is not touched.
	 */
	private void refreshSongsAdapter() {
		songsList.setAdapter(adapter.getAdapter());
		songsList.invalidate();
		songsListArray = adapter.getAdapter().getSongsArray();
		shuffleSongsListArray.clear();
		shuffleSongsListArray = (ArrayList<Model>) songsListArray.clone();
		Collections.shuffle(shuffleSongsListArray);
		posSuffle = 0;
		songModel=songsListArray.get(0);
	}

	private void setText() {
		// sNo is zero-based and the addition runs left to right, so sNo 0 gives 0 + 1 = 1 and the
		// label "1. name".
		storyName.setText(songModel.getsNo() + 1 + ". " + songModel.getSongName());

		storyTime.setText(songModel.getSongTime());
		// Lyrics are looked up by sNo, so the song text array must be indexed the same way as sNo.
		storyText.setText(adapter.getSongTextArray().get(songModel.getsNo()));
		// Scrolls back to the top only when the song changes, so the per-second refresh does not
		// jump the lyrics.
		if (songModel.getsNo() != old_story_namber) {
			old_story_namber = songModel.getsNo();
			scrlollText.scrollTo(0, 0);
		}
		// With a live player the label shows position/duration; otherwise it falls back to the
		// model's stored time.
		if(mp!=null) {
			long timeTotal = mp.getDuration();
			long timeCur = mp.getCurrentPosition();
			// Shows minutes and two-digit seconds, e.g. 65000 ms and 185000 ms give "1:05/3:05".
			storyTime.setText(
					String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeCur),
							TimeUnit.MILLISECONDS.toSeconds(timeCur) -TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeCur)))
							+"/"+
					String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeTotal) ,
							TimeUnit.MILLISECONDS.toSeconds(timeTotal) -	TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeTotal)))
			);

		}else {
			storyTime.setText(songModel.getSongTime());
		}
		songImg.setImageResource( songModel.getSongResID());
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.bt_previous:
				onTrackPrevious();
				break;
			case R.id.bt_next:
				onTrackNext();
				break;
			case R.id.bt_play:
				if(playing) {
					onTrackPause();
				} else{
					onTrackPlay();
					playing=true;
				}
				break;
			case R.id.bt_loop_song:
				// Repeat and shuffle exclude each other: turning either on switches the other off.
				if (isLooping) {
					btLoop.setBackgroundResource(R.drawable.tb_loop_off);
				} else {
					btLoop.setBackgroundResource(R.drawable.tb_loop_on);
					btRndSong.setBackgroundResource(R.drawable.tb_rnd_off);
					randomSong = false;
				}
				isLooping = !isLooping;
				Toast.makeText(this, "Повтор композиции", Toast.LENGTH_SHORT).show();
				break;
			case R.id.bt_text_size_up:
				// getTextSize returns pixels, so pxToDp converts back before stepping; sizes up to
				// 32 grow by one, and from 33 the size wraps to 10.
				if (pxToDp(storyText.getTextSize()) <= 32)
					storyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, pxToDp(storyText.getTextSize()) + 1);
				else
					storyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				// Only staged in the editor; the commit happens in onDestroy.
				ed.putFloat("textSize", pxToDp(storyText.getTextSize()));
				break;

			case R.id.bt_text_size_down:
				// Shrinks by one while the size is at least 10, so 10 becomes 9 and 9 is the
				// smallest reached.
				if (pxToDp(storyText.getTextSize()) >= 10) {
					storyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, pxToDp(storyText.getTextSize()) - 1);
					ed.putFloat("textSize", pxToDp(storyText.getTextSize()));
				}
				break;
			case R.id.bt_rnd_song:
				if (randomSong) {
					btRndSong.setBackgroundResource(R.drawable.tb_rnd_off);
				} else {
					btRndSong.setBackgroundResource(R.drawable.tb_rnd_on);
					btLoop.setBackgroundResource(R.drawable.tb_loop_off);
					isLooping = false;
					// Turning shuffle on restarts from the start of the shuffled order.
					posSuffle=0;
				}
				randomSong = !randomSong;
				Toast.makeText(this, "Случайное проигрывание", Toast.LENGTH_SHORT).show();
				break;

			case R.id.bt_snow_on:
				if (isSnowing) {
					btSnowOnOff.setBackgroundResource(R.drawable.bt_snow_off);
				} else {
					btSnowOnOff.setBackgroundResource(R.drawable.bt_snow_on);
				}
				isSnowing = !isSnowing;
				snowFlow();
				break;
			case R.id.bt_text_song_show:
				// The lyrics view and the grid are shown in turn; showing lyrics hides the grid.
				if (scrlollText.getVisibility() != View.VISIBLE) {
					btShowSongText.setBackgroundResource(R.drawable.bt_text_song_on);
					hidePlayList();
				} else {
					showPlayList();
					btShowSongText.setBackgroundResource(R.drawable.bt_text_song_off);
				}
				break;
			case R.id.bt_hide_show_player:
				// A short press can only hide the player; showing it again needs the long press.
				if(mPlayer.getVisibility()==View.VISIBLE){
					mPlayer.setVisibility(View.GONE);
				} else {
					Toast.makeText(this, "Необходимо длительное нажатие кнопки", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bt_time:
				Toast.makeText(this, "Необходимо длительное нажатие кнопки", Toast.LENGTH_LONG).show();
				break;

			case R.id.bt_like_list:
				Toast.makeText(this, "Необходимо длительное нажатие кнопки", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * Switches between the grid and the lyrics view depending on whether the grid is visible.
	 */
	void hideShowPlayList(){
		if(songsList.getVisibility()==View.VISIBLE){
			hidePlayList();
		}else{
			showPlayList();
		}
	}

	private void hidePlayList(){
		songImg.setVisibility(View.VISIBLE);
		scrlollText.setVisibility(View.VISIBLE);
		songsList.setVisibility(View.GONE);
	}
	private void showPlayList(){
		songImg.setVisibility(View.GONE);
		scrlollText.setVisibility(View.GONE);
		songsList.setVisibility(View.VISIBLE);
	}

	/**
	 * Divides pixels by densityDpi/160; for example 48 px at 480 dpi gives 48 / 3 = 16.
	 */
	public float pxToDp(float size) {
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		return size / (metrics.densityDpi / 160f);
	}

	/**
	 * Off clears the three animations and hides the snow layer; on shows it and restarts all
	 * three.
	 */
	private void snowFlow() {
		if (!isSnowing) {
			snowImg1.clearAnimation();
			snowImg2.clearAnimation();
			snowImg3.clearAnimation();
			snowFlow.setVisibility(View.GONE);

		} else {
			snowFlow.setVisibility(View.VISIBLE);
			snowImg1.startAnimation(animSnow1);
			snowImg2.startAnimation(animSnow2);
			snowImg3.startAnimation(animSnow3);
		}
	}

	/**
	 * Picks the song that follows completion. Without repeat it steps forward and wraps: if
	 * songModel is not in the array, indexOf gives -1, pos becomes 0 and the first song is chosen.
	 * With repeat songModel is left as is. Shuffle then overrides with the next shuffled entry;
	 * with five entries and posSuffle 4 it wraps to 0.
	 */
	private void setNextSong(){
		int pos = songsListArray.indexOf(songModel);
		if(!isLooping){
			pos++;

			if (pos >= songsListArray.size()){
				songModel=songsListArray.get(0);
			} else {
				songModel=songsListArray.get(pos);
			}
		}
		if (randomSong){

			if(posSuffle+1>=shuffleSongsListArray.size()){
				posSuffle = 0;
				songModel=shuffleSongsListArray.get(0);
			} else {
				posSuffle++;
				songModel = shuffleSongsListArray.get(posSuffle);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case TIME_DIALOG_ID:
				TimePickerDialog timePicker = new TimePickerDialog(this,
						timeSetListener, hour, min, true);
				timePicker.setTitle("Время до остановки");
				return timePicker;
		}
		return null;
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			hour = hourOfDay;
			min = minute;
			// Stored in minutes; 1 hour 20 gives 80.
			timer = hour*60+min;
			btTime.setText(getDigitTime(timer));

			// Starts the countdown only if none is running; a running loop reads the new timer
			// value on its next tick.
			if (view.isShown()) {
				if(updTime==null) startTimer();
			}
		}
	};

	/**
	 * Each tick takes one minute off timer and calls this again. With timer 2 it posts a tick,
	 * drops to 1 a minute later, reposts, and at 0 stops playback, clears updTime and shows 00:00.
	 */
	public void startTimer(){
		btTime.setText(getDigitTime(timer));
		if(timer<=0 && updTime!=null){
			stop();
			updTime = null;
			btTime.setText("00:00");
		}else {
			if(updTime==null && timer>0) {updTime = new Runnable() {
				@Override
				public void run() {
					timer--;
					startTimer();

				}
			};
			}
		}
		if(timer>0 && updTime!=null){
			handler_time.postDelayed(updTime, 1000L * 60);
		}
	}
	/**
	 * Formats minutes as two-digit hours and minutes; 80 gives "01:20" and 5 gives "00:05".
	 */
	private String getDigitTime(int time){
		int hours = time / 60;
		int minutes = time - hours*60;
		return (hours<=9? "0"+hours : String.valueOf(hours)) +":"+(minutes<=9? "0"+minutes : String.valueOf(minutes));
	}
	/**
	 * Resumes an existing player; otherwise builds one from the asset named by sNo plus "s.aac",
	 * so sNo 3 opens "3s.aac". Any exception is logged and dropped, and the progress updater still
	 * runs; with no player it then calls stop.
	 */
	public void play() {
		try {
			btPlay.setBackgroundResource(R.drawable.mp_pause);
			if(mp != null) {
				mp.start();
			} else {
				mp = new MediaPlayer();
				AssetFileDescriptor afd = getAssets().openFd(songModel.getsNo() + "s.aac");
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mp.prepare();
				// The seek bar max is the duration in milliseconds, so progress can be set
				// straight from getCurrentPosition.
				seekBar.setMax(mp.getDuration());
				mp.start();
				// On completion the next song is chosen, this player is released, and a new one is
				// started for the new songModel.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						setNextSong();
						stop();
						onTrackPlay();
					}
				});
			}
		} catch (Exception ex) {
			Log.d("result", "key CAN NOT load mp3 ");
		}
		startPlayProgressUpdater();
	}

	/**
	 * Releasing and nulling the player makes the next play build a new one for the current
	 * songModel; the text and seek bar are reset even when no player existed.
	 */
	private void stop() {
		if(mp != null) {
			mp.stop();
			mp.release();
			mp = null;
			btPlay.setBackgroundResource(R.drawable.mp_play);
			playing=false;
		}
		setText();
		seekBar.setProgress(0);
	}

	/**
	 * Keeps the player, so the next play resumes from the same position.
	 */
	private void pause() {
		setText();
		if(mp != null) {
			mp.pause();
			btPlay.setBackgroundResource(R.drawable.mp_play);
			playing=false;
		}
	}

	/**
	 * Reposts itself every second while a player exists; once mp is null it calls stop and the
	 * chain ends.
	 */
	public void startPlayProgressUpdater() {
		if(mp != null) {
			seekBar.setProgress(mp.getCurrentPosition());
			final Runnable updater = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};
			handler.postDelayed(updater, 1000);
		} else {
			stop();
		}
		setText();
	}

	/**
	 * Moves playback to the bar's progress, which is in milliseconds because of the max set in
	 * play.
	 */
	private void seekChange(View v) {
		if (mp != null) {
			SeekBar sb = (SeekBar) v;
			mp.seekTo(sb.getProgress());
		}
	}

	/**
	 * Sets up the banner ad container using the key taken from StartActivity.
	 */
	private void initialization() {
		admobView = (LinearLayout) findViewById(R.id.adMob);
		parsKeyID();
		setBunner();
	}

	private void parsKeyID() {
		key_id = StartActivity.keyID;
	}

	private void setBunner() {
		// The banner is built only when a network is connected; the container is made visible once
		// an ad loads.
		if (checkInternetConnection()) {
			adView = new AdView(this);
			adView.setAdUnitId(key_id);
			adView.setAdSize(getAdSize());

			admobView.removeAllViews();
			admobView.addView(adView);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					admobView.setVisibility(View.VISIBLE);
				}
			});

			Bundle extras = new Bundle();
			// Limits ad content to rating G and tags the request as child-directed.
			extras.putString("max_ad_content_rating", "G");
			AdRequest adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.tagForChildDirectedTreatment(true)
					.build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Converts the screen width to density-independent pixels for the adaptive banner; 1080 px at
	 * density 3 gives 360.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, so that is checked
		// first.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	@Override
	public void onDestroy() {
		// commit writes synchronously and also saves the text size staged earlier.
		ed.putString("LikeSongList",adapter.getStringFromLikeSongsArray());
		ed.commit();
		stop();
		// Drops any pending sleep-timer tick.
		handler_time.removeCallbacksAndMessages(null);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.cancelAll();
			unregisterReceiver(broadcastReceiver);
		}
	}

	private boolean doubleBackToExitPressedOnce = false;
	@Override
	public void onBackPressed()
	{
		// Back first closes the lyrics view; otherwise two presses within 1200 ms are needed to
		// leave.
		if(scrlollText.getVisibility()==View.VISIBLE) {
			scrlollText.setVisibility(View.GONE);
			songImg.setVisibility(View.GONE);
			songsList.setVisibility(View.VISIBLE);
			btShowSongText.setBackgroundResource(R.drawable.bt_text_song_off);
		}
		else{if (doubleBackToExitPressedOnce)
		{
			super.onBackPressed();
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Нажмите еще раз для выхода", Toast.LENGTH_SHORT).show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce=false;
			}
		}, 1200);
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The notification's actions arrive as an "actionname" extra; play acts as a
			// play/pause toggle.
			String actionname = intent.getExtras().getString("actionname");

			switch (actionname) {
				case "actionplay":
					if(playing) {
						onTrackPause();
					} else{
						onTrackPlay();
					}
					break;
				case "actionnext":
					onTrackNext();
					break;
				case "actionprevious":
					onTrackPrevious();
					break;
			}
		}
	};

	private void setSongModel(Model songModel) {
		this.songModel = songModel;
	}
	NotificationManager notificationManager;
	/**
	 * Low-importance channel for the playback notification; the manager is kept so onDestroy can
	 * cancel all notifications.
	 */
	private void createChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel notificationChannel = new NotificationChannel("channel1", "KOD Dev", NotificationManager.IMPORTANCE_LOW);
			notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	@Override
	public void onTrackPrevious() {
		// Steps back and wraps to the last song; indexOf -1 becomes -2, which also selects the
		// last. It stops but does not start playback, so the notification shows the play icon.
		int position = songsListArray.indexOf(songModel);
		position--;
		if (position < 0) {
			setSongModel(songsListArray.get(songsListArray.size() - 1));
		} else {
			setSongModel(songsListArray.get(position));
		}
		stop();
		CreateNotification.createNotification(this, songModel,
				R.drawable.ic_play_arrow_black_24dp);
	}

	@Override
	public void onTrackPlay() {
		// The notification shows a pause icon while playing.
		CreateNotification.createNotification(this, songModel,
				R.drawable.ic_pause_black_24dp);
		play();
		playing=true;
	}

	@Override
	public void onTrackPause() {
		CreateNotification.createNotification(this, songModel,
				R.drawable.ic_play_arrow_black_24dp);
		pause();
		playing=false;
	}

	@Override
	public void onTrackNext() {
		// Steps forward and wraps to the first song, ignoring repeat and shuffle, unlike
		// setNextSong; playback is stopped and not restarted.
		int position = songsListArray.indexOf(songModel);
		position++;
		if (position >= songsListArray.size()) {
			setSongModel(songsListArray.get(0));
		} else {
			setSongModel(songsListArray.get(position));
		}
		stop();
		CreateNotification.createNotification(this, songModel,
				R.drawable.ic_play_arrow_black_24dp);
	}

}
