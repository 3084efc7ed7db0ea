/*
 * Plays a list of audio stories stored in the app's assets through one MediaPlayer at a time. A
 * grid lets the user pick a story, and a panel shows its text and picture; the screen also has
 * snow animations, a sleep timer and a banner ad. onCreate wires the views and listeners and
 * selects the first story. The current story is held in songModel, and play, pause and stop all
 * act on the single mp field, which is null whenever nothing is loaded. The buttons and the
 * notification's broadcast actions both drive the track methods, and two Handlers repeat work: one
 * refreshes progress every second, the other counts the sleep timer down by minutes.
 */
package com.velvazo.skazka.newyear;

import android.annotation.SuppressLint;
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

public class Player extends Activity implements View.OnClickListener, Playable {

	private SharedPreferences preferens;
	/**
	 * One editor is kept for the whole activity. Text size changes are put into it on each click
	 * but are only written out by the commit in onDestroy, together with the liked-story list.
	 */
	private SharedPreferences.Editor ed;

	/**
	 * Refreshed from the adapter whenever the grid is clicked or rebuilt, so it follows whichever
	 * array the adapter currently serves. Next, previous and sequential auto-advance all index
	 * into it.
	 */
	private ArrayList<Model> songsListArray;
	/**
	 * A shuffled clone of songsListArray used only in random mode, walked forward by posSuffle.
	 */
	private ArrayList<Model> shuffleSongsListArray;

	private ListPrefAdapter adapter;
	private FrameLayout textSize;
	private GridView songsList;
	private TextView storyName = null;
	private TextView storyTime = null;
	private TextView storyText;
	private Button btPlay = null;
	private Button btTextUp;
	private Button btTextDown;
	private Button btLikeSong;
	private Button btLoop;
	private Button btLikeList;
	private Button btRndSong;
	private Button btShowPlayer;
	private Button btSnowOnOff;
	private Button btShowSongText;
	private Button btTime;

	private LinearLayout admobView = null;
	private LinearLayout mPlayer = null;

	private AdView adView = null;
	private MediaPlayer mp;
	private SeekBar seekBar;

	private Model songModel;

	private FrameLayout snowFlow;
	private ImageView snowImg1;
	private ImageView snowImg2;
	private ImageView snowImg3;
	private ImageView songImg;
	private TextView songText;
	private ScrollView scrlollText;
	private Animation animSnow1;
	private Animation animSnow2;
	private Animation animSnow3;
	private Animation animImg;

	/**
	 * Story number last shown by setText. The text is scrolled back to the top only when this
	 * changes, and -1 makes the first call scroll.
	 */
	private int old_story_namber = -1;
	private boolean playing = false;
	private boolean isLooping = false;
	private boolean randomSong = false;
	private boolean isSnowing = true;

	private int posSuffle = 0;

	/**
	 * Runs the once-a-second progress updater. The sleep timer uses handler_time instead.
	 */
	private final Handler handler = new Handler();
	private Runnable updTime = null;

	/**
	 * hour and min hold the time picker's last values, so the picker first opens at 0:20. timer
	 * holds the remaining minutes, hour * 60 + min.
	 */
	int hour, min = 20, timer;
	private final int TIME_DIALOG_ID = 0;
	private final Handler handler_time = new Handler();

	NotificationManager notificationManager;
	/**
	 * Static, so its value outlives this activity instance within the process. It is flipped by a
	 * long press on btLikeList.
	 */
	public static boolean likeList;
	/**
	 * Ad unit id copied from StartActivity.keyID by parsKeyID; it must be set before setBunner
	 * reads it.
	 */
	private String key_id = "";

	/**
	 * Set by the first back press and cleared by a delayed runnable 1200 ms later.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		preferens = getPreferences(MODE_PRIVATE);

		ed = preferens.edit();

		admobView = (LinearLayout) findViewById(R.id.adMob);

		// parsKeyID has to run first, because setBunner passes key_id to the ad view.
		parsKeyID();
		setBunner();

		adapter = new ListPrefAdapter(this, preferens);
		if (adapter.getAdapter().getSongsArray().isEmpty()) likeList = false;

		songsList = (GridView) findViewById(R.id.isongsList);
		songsList.setAdapter(adapter.getAdapter());
		songsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The array is re-read here because a long press on the like-list button may have
				// swapped the adapter's data since the last tap.
				songsListArray = adapter.getAdapter().getSongsArray();
				// Stories are compared by number. Tapping the story that is already selected does
				// not restart it; it only starts or resumes it when it is not playing.
				if (songModel.getsNo() != songsListArray.get(position).getsNo()) {
					songModel = (Model) parent.getItemAtPosition(position);
					stop();
					onTrackPlay();
				} else if (!playing) onTrackPlay();

			}
		});

		// A long press toggles the liked state of the tapped model and swaps its icon in place,
		// without rebuilding the adapter. Returning true consumes the event, so no item click
		// follows.
		songsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View itemClicked, int postion, long id) {
				Model clisckedSong = (Model) parent.getItemAtPosition(postion);

				clisckedSong.swichLikeSong();

				ImageView imgLikeSong = (ImageView) itemClicked.findViewById(R.id.likeSong);
				imgLikeSong.setImageResource(clisckedSong.getLikeSongDraw());

				return true;
			}
		});
		// The channel, receiver and service are set up only on API 26 and above. onDestroy
		// unregisters under the same check, so the two conditions must stay equal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
			registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
			startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Loading animations
		animImg = AnimationUtils.loadAnimation(this, R.anim.start_play);
		animSnow1 = AnimationUtils.loadAnimation(this, R.anim.snow);
		animSnow2 = AnimationUtils.loadAnimation(this, R.anim.snow2);
		animSnow3 = AnimationUtils.loadAnimation(this, R.anim.snow3);
		// Half the display height, halved again; for example, a 1920 px screen gives 960 and then
		// 480, because the compound assignment casts 480.0 back to int.
		distance = getWindowManager().getDefaultDisplay().getHeight() / 2;
		distance *= 0.5;
		storyName = (TextView) findViewById(R.id.storyName);
		storyTime = (TextView) findViewById(R.id.storyTime);
		storyText = (TextView) findViewById(R.id.songText);
		// Restores the saved text size in sp, with 16 as the default.
		storyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferens.getFloat("textSize", 16));
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Returning false lets the SeekBar handle the touch too. seekChange runs on each touch
		// event and seeks the player to the bar's progress at that moment.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		btPlay.setOnClickListener(this);
		btPrevious.setOnClickListener(this);
		btNext.setOnClickListener(this);
		btSnowOnOff.setOnClickListener(this);
		btLoop.setOnClickListener(this);
		btShowSongText.setOnClickListener(this);
		btRndSong.setOnClickListener(this);
		btSnowOnOff = (Button) findViewById(R.id.bt_snow_on);
		// Starts with the grid visible and the text panel hidden. snowFlow then starts the
		// animations, since isSnowing starts true.
		showPlayList();
		snowFlow();

		btTime.setOnClickListener(this);
		// A short press only shows a hint. A long press opens the time picker, which
		// onCreateDialog builds for TIME_DIALOG_ID.
		btTime.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDialog(TIME_DIALOG_ID);
				return true;
			}
		});

		btLikeList.setOnClickListener(this);
		btLikeList.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public boolean onLongClick(View v) {
				// The flag is flipped before the adapter is checked. If the adapter's array is
				// empty, it is flipped back and only a toast is shown, so the button image and the
				// grid stay as they were.
				likeList = !likeList;

				if (adapter.getAdapter().getSongsArray().size() > 0) {
					if (!likeList) btLikeList.setBackgroundResource(R.drawable.like_list_off);
					else btLikeList.setBackgroundResource(R.drawable.like_list_on);

					refreshSongsAdapter();
				} else {
					likeList = !likeList;
					Toast.makeText(getApplicationContext(), "Список пуст. Добавте сказки", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		btShowPlayer.setOnClickListener(this);
		btShowPlayer.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public boolean onLongClick(View v) {
				// A long press toggles the player panel. A short press can only hide it, so
				// reopening the panel needs a long press.
				if (mPlayer.getVisibility() == View.VISIBLE) {
					mPlayer.setVisibility(View.GONE);
				} else {
					mPlayer.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

		// Selects the first story of the current array, so the array must not be empty here. The
		// shuffle copy is made from the same array.
		songsListArray = adapter.getAdapter().getSongsArray();
		shuffleSongsListArray = (ArrayList<Model>) songsListArray.clone();
		Collections.shuffle(shuffleSongsListArray);
		songModel = songsListArray.get(0);
		setText();
	}

	/**
	 * Reattaches the adapter so the grid shows the array for the current likeList value. It then
	 * rebuilds the shuffle copy, restarts the shuffle position and selects the first story of the
	 * new array.
	 */
	private void refreshSongsAdapter() {
		songsList.setAdapter(adapter.getAdapter());
		songsList.invalidate();
		songsListArray = adapter.getAdapter().getSongsArray();
		shuffleSongsListArray.clear();
		shuffleSongsListArray = (ArrayList<Model>) songsListArray.clone();
		Collections.shuffle(shuffleSongsListArray);
		posSuffle = 0;
		songModel = songsListArray.get(0);
	}

	private void setText() {
		// Story numbers are zero-based, so story 0 is shown as "1. " followed by its name.
		storyName.setText((songModel.getsNo() + 1) + ". " + songModel.getSongName());
		storyTime.setText(songModel.getSongTime());
		// The text array is indexed by story number, not by grid position, so the lookup is the
		// same whether the full list or the liked list is shown.
		storyText.setText(adapter.getSongTextArray().get(songModel.getsNo()));
		if (songModel.getsNo() != old_story_namber) {
			old_story_namber = songModel.getsNo();
			scrlollText.scrollTo(0, 0);
		}

		// While a player exists, the catalog length is replaced by position and duration; for
		// example, 65000 ms of 750000 ms shows "1:05/12:30".
		if (mp != null) {
			long fulltime = mp.getDuration();
			long nowtime = mp.getCurrentPosition();
			// The seconds are padded to two digits, so 65000 ms shows as "1:05".
			String timer1 = String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(nowtime), TimeUnit.MILLISECONDS.toSeconds(nowtime) -
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(nowtime)));
			String timer2 = String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(fulltime), TimeUnit.MILLISECONDS.toSeconds(fulltime) -
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fulltime)));
			storyTime.setText(timer1 + "/" + timer2);
		} else {
			storyTime.setText(songModel.getSongTime());
		}

		songImg.setImageResource(songModel.getSongResID());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.bt_text_size_up:
				// pxToDp turns the current pixel size back into a size value; with the default
				// font scale at 480 dpi, a 48 px size reads as 16 and becomes 17. Any value above
				// 32 wraps round to 10.
				if (pxToDp(storyText.getTextSize()) <= 32)
					storyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, pxToDp(storyText.getTextSize()) + 1);
				else storyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				ed.putFloat("textSize", pxToDp(storyText.getTextSize()));
				break;

			case R.id.bt_text_size_down:
				// Sizes of 10 or more drop by one, so 10 becomes 9. At 9 nothing changes and
				// nothing is put into the editor.
				if (pxToDp(storyText.getTextSize()) >= 10) {
					storyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, pxToDp(storyText.getTextSize()) - 1);
					ed.putFloat("textSize", pxToDp(storyText.getTextSize()));
				}
				break;

			case R.id.bt_play:
				if (playing) {
					onTrackPause();
				} else {
					onTrackPlay();
					playing = true;
				}
				break;

			case R.id.bt_previous:
				onTrackPrevious();
				break;

			case R.id.bt_next:
				onTrackNext();
				break;

			case R.id.bt_loop_song:
				// Loop and random are kept exclusive: turning one on turns the other off, and the
				// toast shows on both on and off.
				if (isLooping) btLoop.setBackgroundResource(R.drawable.tb_loop_off);
				else {
					btLoop.setBackgroundResource(R.drawable.tb_loop_on);
					btRndSong.setBackgroundResource(R.drawable.tb_rnd_off);
					randomSong = false;
				}
				isLooping = !isLooping;
				Toast.makeText(this, "Повтор композиции", Toast.LENGTH_SHORT).show();
				break;

			case R.id.bt_text_song_show:
				if (scrlollText.getVisibility() != View.VISIBLE) {
					btShowSongText.setBackgroundResource(R.drawable.bt_text_song_on);
					hidePlayList();
				} else {
					showPlayList();
					btShowSongText.setBackgroundResource(R.drawable.bt_text_song_off);
				}
				break;

			case R.id.bt_snow_on:
				if (isSnowing) btSnowOnOff.setBackgroundResource(R.drawable.bt_snow_off);
				else btSnowOnOff.setBackgroundResource(R.drawable.bt_snow_on);
				isSnowing = !isSnowing;
				snowFlow();
				break;

			case R.id.bt_rnd_song:
				if (randomSong) btRndSong.setBackgroundResource(R.drawable.tb_rnd_off);
				else {
					btRndSong.setBackgroundResource(R.drawable.tb_rnd_on);
					btLoop.setBackgroundResource(R.drawable.tb_loop_off);
					isLooping = false;
					// Turning random on restarts the shuffle walk, so the first random pick is
					// shuffle entry 1.
					posSuffle = 0;
				}
				randomSong = !randomSong;
				Toast.makeText(this, "Случайное проигрывание", Toast.LENGTH_SHORT).show();
				break;

			case R.id.bt_time:
				// These short presses only show a hint, because the real actions are bound to long
				// presses.
				Toast.makeText(this, "Необходимо длительное нажатие кнопки",
						Toast.LENGTH_LONG).show();
				break;

			case R.id.bt_like_list:
				Toast.makeText(this, "Необходимо длительное нажатие кнопки", Toast.LENGTH_SHORT).show();
				break;

			case R.id.bt_hide_show_player:
				if (mPlayer.getVisibility() != View.VISIBLE)
					Toast.makeText(this, "Необходимо длительное нажатие кнопки", Toast.LENGTH_SHORT).show();
				else {
					// Hiding works on a short press; showing the panel again is left to the
					// long-press listener.
					mPlayer.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Chooses hidePlayList or showPlayList by the grid's current visibility.
	 */
	void hideShowPlayList() {
		if (songsList.getVisibility() == View.VISIBLE) hidePlayList();
		else showPlayList();
	}

	/**
	 * hidePlayList and showPlayList mirror each other, so the grid and the text-and-picture panel
	 * are never shown together.
	 */
	private void hidePlayList() {
		songImg.setVisibility(View.VISIBLE);
		scrlollText.setVisibility(View.VISIBLE);
		songsList.setVisibility(View.GONE);
	}

	private void showPlayList() {
		songImg.setVisibility(View.GONE);
		scrlollText.setVisibility(View.GONE);
		songsList.setVisibility(View.VISIBLE);
	}

	public float pxToDp(float px) {
		// Divides by densityDpi / 160, the density factor; at 480 dpi the factor is 3, so 48 px
		// returns 16.
		float f = getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f;
		px /= f;
		return px;
	}

	private int distance;

	/**
	 * Applies isSnowing: it either clears all three animations and hides the layer, or shows the
	 * layer and restarts all three.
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
	 * Called by the completion listener to choose the following story. Without looping it moves
	 * one step and wraps; for example, index 4 of 5 goes to index 0. With looping, the story stays
	 * the same. In random mode the shuffled list's next entry replaces either choice, wrapping to
	 * entry 0 after the last one.
	 */
	private void setNextSong() {
		int i = songsListArray.indexOf(songModel);
		if (!isLooping) {
			i++;
			if (i >= songsListArray.size()) songModel = songsListArray.get(0);
			else songModel = songsListArray.get(i);
		}
		if (randomSong) {
			if (posSuffle + 1 < shuffleSongsListArray.size()) songModel = shuffleSongsListArray.get(++posSuffle);
			else {
				posSuffle = 0;
				songModel = shuffleSongsListArray.get(0);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == TIME_DIALOG_ID) {
			TimePickerDialog tpd = new TimePickerDialog(this, timeSetListener, hour, min, true);
			tpd.setTitle("Время до остановки");
			return tpd;
		}
		return null;
	}

	/**
	 * timer counts minutes. Each run of updTime subtracts one and calls this method again, one
	 * minute apart. When it reaches 0 with a countdown active, playback stops and updTime is
	 * cleared, so a later timer setting can start a new chain. The first call with a positive
	 * timer creates the runnable and posts it; a zero timer creates nothing.
	 */
	public void startTimer() {
		// The button shows the minutes left before any branch runs; at zero, the 00:00 text
		// replaces it.
		btTime.setText(getDigitTime(timer));

		if (timer <= 0 && updTime != null) {
			stop();
			updTime = null;
			btTime.setText("00:00");
		} else if (updTime == null && timer > 0) {
			updTime = new Runnable() {
				@Override
				public void run() {
					timer--;
					startTimer();
				}
			};
		}

		// Each call that still has minutes left posts the runnable again, so the chain keeps
		// itself going until the zero branch or the cleanup in onDestroy.
		if (timer > 0 && updTime != null)
			handler_time.postDelayed(updTime, 60 * 1000);
	}	// каждую минуту

	/**
	 * Turns minutes into HH:MM; for example, 95 gives dh 1 and dm 35, which prints as "01:35".
	 * Values of 100 hours or more print more than two hour digits.
	 */
	private String getDigitTime(int digit) {
		int dh = digit / 60;
		int dm = digit - (dh * 60);
		return (dh > 9 ? String.valueOf(dh) : "0" + dh) + (":") +
				(dm > 9 ? String.valueOf(dm) : "0" + dm);
	}

	/**
	 * The chain is started only when none is running. If one is already running, it simply reads
	 * the new timer value on its next tick.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int newHour, int newMin) {
			hour = newHour;
			min = newMin;
			timer = hour * 60 + min;
			btTime.setText(getDigitTime(timer));

			if (view.isShown()) {
				if (updTime == null) startTimer();
			}
		}
	};

	/**
	 * Resumes an existing player, or builds one from the asset named after the story number; for
	 * example, story 0 loads "0.aac". prepare is synchronous, and the seek bar's maximum becomes
	 * the duration in milliseconds. Any exception on this path is only logged. The progress
	 * updater starts afterwards in every case.
	 */
	public void play() {
		try {
			btPlay.setBackgroundResource(R.drawable.mp_pause);

			if (mp != null) {
				mp.start();
			} else {
				mp = new MediaPlayer();

				AssetFileDescriptor afd = getAssets().openFd(songModel.getsNo() + ".aac");
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close(); // Обязательно освобождаем AssetFileDescriptor
				mp.prepare();
				seekBar.setMax(mp.getDuration());
				mp.start();

				// Choosing the next story, then stopping, then playing is the order that works:
				// stop releases and nulls mp, so play builds a new player for the new songModel
				// instead of restarting the finished one.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						// Следующий трек
						setNextSong();
						stop();
						onTrackPlay();
					}
				});
			}
		} catch (Exception e) {
			Log.d("result", "key CAN NOT load mp3 ");
		}
		// отображение времени трека
		startPlayProgressUpdater();
	}

	/**
	 * Releasing the player and nulling mp is what makes the next play load songModel afresh, so
	 * every story change goes through stop. The text and the bar are reset even when no player
	 * exists.
	 */
	private void stop() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
			btPlay.setBackgroundResource(R.drawable.mp_play);
			playing = false;
		}

		setText();
		seekBar.setProgress(0);
	}

	/**
	 * Unlike stop, this keeps mp, so the next play resumes with mp.start from the same position.
	 */
	private void pause() {
		setText(); // отображение нового времени вместо прервано поэтому
		if (mp != null) {
			mp.pause();
			btPlay.setBackgroundResource(R.drawable.mp_play);
			playing = false;
		}
	}

	/**
	 * Each call posts another call one second later, forming a chain. When mp becomes null, the
	 * run calls stop and posts nothing more.
	 */
	public void startPlayProgressUpdater() {
		if (mp != null) {
			seekBar.setProgress(mp.getCurrentPosition());
			Runnable updater = new Runnable() {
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
	 * Moves playback to the bar's current progress, which is in milliseconds because play set the
	 * bar's maximum to the duration.
	 */
	private void seekChange(View v) {
		if (mp != null) {
			SeekBar sb = (SeekBar) v;
			mp.seekTo(sb.getProgress());
		}
	}

	private void parsKeyID() {
		key_id = StartActivity.keyID;
	}

	/**
	 * The banner is created only while a network is connected. The container becomes visible only
	 * after an ad loads, and the request is tagged child-directed with a G content rating.
	 */
	private void setBunner() {

		if (!checkInternetConnection()) return;
		adView = new AdView(this);

		adView.setAdUnitId(key_id);
		adView.setAdSize(getAdSize());

		/**** Setup the ad view's layout ****/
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
		extras.putString("max_ad_content_rating", "G");

		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.tagForChildDirectedTreatment(true)
				.build();

		adView.loadAd(adRequest);
	}

	/**
	 * The ad width in dp is the width in pixels divided by density; for example, 1080 px at
	 * density 3 gives 360.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Returns true only when active network info exists and reports itself both available and
	 * connected.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return !(conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isAvailable() || !conMgr.getActiveNetworkInfo().isConnected());
	}

	/**
	 * Saves the liked list and commits every pending put, including text size. It then stops
	 * playback, drops pending timer ticks and destroys the ad. Notifications are cancelled and the
	 * receiver is unregistered only on API 26 and above, matching the setup in onCreate and
	 * createChannel.
	 */
	@Override
	public void onDestroy() {
		ed.putString("likeStorysList", adapter.getStringFromLikeSongsArray());
		ed.commit();

		stop();
		handler_time.removeCallbacksAndMessages(null);

		if (adView != null) adView.destroy();
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.cancelAll();
			unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * An open text panel is closed first, returning to the grid. Otherwise the app exits only when
	 * back is pressed a second time within 1200 ms.
	 */
	@Override
	public void onBackPressed() {
		if (scrlollText.getVisibility() == View.VISIBLE) {
			scrlollText.setVisibility(View.GONE);
			songImg.setVisibility(View.GONE);
			songsList.setVisibility(View.VISIBLE);
			btShowSongText.setBackgroundResource(R.drawable.bt_text_song_off);
			return;
		}
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Нажмите еще раз для выхода", Toast.LENGTH_SHORT).show();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 1200);
	}

	/**
	 * Maps the notification's "actionname" extra onto the same track methods the buttons use. Any
	 * other action name matches no case and does nothing.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getExtras().getString("actionname");

			switch (action) {
				case "actionprevious":
					onTrackPrevious();
					break;
				case "actionplay":
					if (playing) {
						onTrackPause();
					} else {
						onTrackPlay();
					}
					break;
				case "actionnext":
					onTrackNext();
					break;
			}
		}
	};

	/**
	 * notificationManager is assigned only here, on API 26 and above; below that it stays null,
	 * and onDestroy uses it only under the same version check.
	 */
	private void createChannel() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("channel1", "KOD Dev", NotificationManager.IMPORTANCE_LOW);

			notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	/**
	 * Wraps from the first story to the last. It only stops playback, so the notification gets a
	 * play icon and the user must start the new story.
	 */
	@Override
	public void onTrackPrevious() {

		int i = songsListArray.indexOf(songModel);
		i--;
		if (i < 0) songModel = songsListArray.get(songsListArray.size() - 1);
		else songModel = songsListArray.get(i);

		stop();
		CreateNotification.createNotification(this, songModel, R.drawable.ic_play_arrow_black_24dp);
	}

	@Override
	public void onTrackPlay() {
		// The notification shows a pause icon because playback is about to start.
		CreateNotification.createNotification(this, songModel, R.drawable.ic_pause_black_24dp);
		play();
		playing = true;
	}

	@Override
	public void onTrackPause() {
		CreateNotification.createNotification(this, songModel, R.drawable.ic_play_arrow_black_24dp);
		pause();
		playing = false;
	}

	@Override
	public void onTrackNext() {
		// Wraps from the last story to the first; for example, with 3 stories, index 2 goes to 0.
		// As with previous, it stops but does not start playback.
		int i = songsListArray.indexOf(songModel);
		i++;
		if (i >= songsListArray.size()) songModel = songsListArray.get(0);
		else songModel = songsListArray.get(i);

		stop();
		CreateNotification.createNotification(this, songModel, R.drawable.ic_play_arrow_black_24dp);
	}
}
