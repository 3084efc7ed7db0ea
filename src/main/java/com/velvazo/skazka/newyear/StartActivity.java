/*
 * Runs the start screen of a holiday songs-and-stories app. It plays a background track from the
 * assets, animates three snow images, and sends button presses to the player screens, a share
 * sheet, a help overlay and an exit panel. SharedPreferences hold a first-start flag, a rate flag
 * and a first-launch timestamp: getPref reads them in onCreate, and setPref writes them in onPause
 * and appExit. The stored timestamp drives the Firebase day-count events. An interstitial loaded
 * in onCreate is shown on resume and after a player screen opens, but only once it has finished
 * loading.
 */
package com.velvazo.skazka.newyear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

public class StartActivity extends Activity implements View.OnClickListener {

	private MediaPlayer mp;
	private ImageView songImg;
	AdView adView;
	// Интерстициальная реклама - полноэкранная
	private InterstitialAd interstitial;
	private static final int EXIT_DIALOG = 101;

	/**
	 * Overwritten with Build.VERSION.SDK_INT in onCreate, so the initializer only holds until this
	 * activity is first created; being public static, other classes can read it.
	 */
	public static int SDK_ID = 25;
	/**
	 * Static and loaded from preferences in getPref; when true, the exit panel shows the appTop
	 * image instead of the rate prompt.
	 */
	public static boolean app_rate;
	
	private static final int ABOUT_TEST = 102;
	
	private ImageView imgHelp;
	
	public static boolean story = true;
	
	SharedPreferences preferens;

	InstallReferrerClient referrerClient;

	/**
	 * Replaced in getPrefKeyID by the value stored under KEY, falling back to key_id, which
	 * captured this initial value when the instance was built.
	 */
	public static String keyID = "ca-app-pub-0000000000000000/1111111111";

	private String key_id = keyID;
	private String KEY = "key_pref";
	private String TIME = "time_pref";

	/**
	 * 1000*60*60*24*2 = 172,800,000 ms; used only as the default when TIME has no stored value.
	 */
	private long PAUSE_TIME = 1000 * 60 * 60 * 24 * 2;
	// сохраняем параметры 2 суток
	private long current_time = 0;
	private long last_time = 0;
	private int exit_count = 0;
	private String voit_me = "voit_me";
	/**
	 * Completed in onCreate by appending the package name, and then used as both the share link
	 * and the rating target.
	 */
	private String url = "https://play.google.com/store/apps/details?id=";
	private String urlApp1 = "https://play.google.com/store/apps/details?id=com.alterum.songs.player";
	private String urlApp2 = "https://play.google.com/store/apps/details?id=com.alterum.lullabyforkids";
	private String urlApp3 = "https://play.google.com/store/apps/details?id=com.velvazo.skazka.littlekids";
	private String urlApp4 = "https://play.google.com/store/apps/details?id=com.velvazo.skazka.kapriz";
	private String urlApp5 = "https://play.google.com/store/apps/details?id=com.velvazo.skazka.ladushki";
	private String urlApp6 = "https://play.google.com/store/apps/details?id=com.velvazo.songs.forkids";
	
	private RelativeLayout exitLayout;
	private LinearLayout appRate;

	private boolean showme = true;
	
	/**
	 * Persisted, so the help overlay replaces the first Start press only once, across launches,
	 * until preferences are cleared.
	 */
	private boolean ferst_start = true;

	public final String MY_APP_ID = "ca-app-pub-0000000000000000~0000000000";
	public final String MY_PUBLISHER_ID = "ca-app-pub-0000000000000000/2222222222";
	
	// Firebase
	FirebaseAnalytics mFirebaseAnalytics;

    private FrameLayout snowFlow;
    private ImageView snowImg1,snowImg2,snowImg3;

    
	private Animation animSnow1,animSnow2,animSnow3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		current_time = System.currentTimeMillis();
		// Must run before any click handler reads url; the share text and appRate both rely on the
		// full address.
		url = url + getPackageName();
		
		// Must run before sendFirebaseEvents because it replaces current_time with the stored
		// timestamp, or with -10 when none exists.
		getPref();
		
		getPrefKeyID();

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		sendFirebaseEvents();

		
		
		SDK_ID = Build.VERSION.SDK_INT;
		
		
		referrerClient = InstallReferrerClient.newBuilder(this).build();
		
		// The callback arrives asynchronously. On OK it fetches the referrer details, and a
		// RemoteException is only printed; the other response codes fall through to endConnection.
		referrerClient.startConnection(new InstallReferrerStateListener() {
			
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				
				switch (responseCode) {
				
				case InstallReferrerClient.InstallReferrerResponse.OK:
					
					// Connection established
					
					ReferrerDetails response;
					
					try {
						
						response = referrerClient.getInstallReferrer();
						
						response.getInstallReferrer();
						
						response.getReferrerClickTimestampSeconds();
						
						response.getInstallBeginTimestampSeconds();
						
						response.getGooglePlayInstantParam();
						
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
					
					break;
					
				case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED: 
					
					// API not available on the current Play Store app.
					
					break;
					
				case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE: 
					
					// Connection couldn't be established.
					
					break;
				}
				// The connection is ended whatever the result.
				referrerClient.endConnection();
			}
			
			@Override
			public void onInstallReferrerServiceDisconnected() {
				
			}
		});
		
		
		MobileAds.initialize(this);
		 
		// The G max-content-rating extra and tagForChildDirectedTreatment(true) both travel in the
		// single request used to load the interstitial.
		Bundle extras = new Bundle();
	    extras.putString("max_ad_content_rating", "G");
		// Создание интерстициального объявления.
		interstitial = new InterstitialAd(this);


		interstitial.setAdUnitId(
				"ca-app-pub-0000000000000000/2222222222");

		// Creating an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.tagForChildDirectedTreatment(true)
				.build();

		// A calling request to load the interstitial object
		interstitial.loadAd(adRequest);

		mp = new MediaPlayer();
		getAssets();
		// The player is created here and playMusic uses it, so the null check in onResume does not
		// start a second track right after onCreate.
		playMusic();
		Button btStart = (Button) findViewById(R.id.bt_start);
		Button btSong = (Button) findViewById(R.id.bt_song);
		
		Button btShare = (Button) findViewById(R.id.bt_share);
		Button btExit = (Button) findViewById(R.id.bt_exit);
		Button btHelp = (Button) findViewById(R.id.bt_help);
		
		btStart.setOnClickListener(this);
		btSong.setOnClickListener(this);
		
		btShare.setOnClickListener(this);
		btExit.setOnClickListener(this);
		btHelp.setOnClickListener(this);
		
        // Each of the three snow images gets its own animation resource, so they move
        // independently; animations start as soon as the views exist.
        snowImg1 = (ImageView) findViewById(R.id.snow1);
        snowImg2 = (ImageView) findViewById(R.id.snow2);
        snowImg3 = (ImageView) findViewById(R.id.snow3);
        
        animSnow1 = AnimationUtils.loadAnimation(this, R.anim.snow);
        animSnow2 = AnimationUtils.loadAnimation(this, R.anim.snow2);
        animSnow3 = AnimationUtils.loadAnimation(this, R.anim.snow3);
        
        snowImg1.startAnimation(animSnow1);
        snowImg2.startAnimation(animSnow2);
        snowImg3.startAnimation(animSnow3);
        
        exitLayout = (RelativeLayout) findViewById(R.id.exitLayout);
        appTopLayout = (ImageView) findViewById(R.id.appTop);
        appRate = (LinearLayout) findViewById(R.id.appRate);
        
        imgHelp = (ImageView) findViewById(R.id.help);
        imgHelp.setOnClickListener(this);

	}
	
	/**
	 * Rebuilds the player if onPause released it, then streams elka.aac by file descriptor with
	 * the asset's start offset and length. The descriptor is closed once setDataSource has it, and
	 * prepare blocks until the track is ready. On an IOException the trace is printed and the
	 * screen stays silent.
	 */
	private void playMusic() {
		
		if (mp == null) mp = new MediaPlayer();
		AssetManager assetManager = getAssets();
		AssetFileDescriptor descriptor;
		try {
			descriptor = assetManager.openFd("elka.aac");
			mp.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mp.prepare();
			mp.setVolume(0.5f, 0.5f);
			mp.start();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause nulls mp, so returning to this screen restarts the track from the beginning.
		if (mp == null) {
			playMusic();
		}
		
		// Shown only if loading has already finished; otherwise nothing happens until a later
		// resume or button press.
		if (interstitial.isLoaded()) {
            interstitial.show();
        }
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The settings are saved whichever way the screen is left.
		setPref();
		// stop and release free the native player; setting mp to null is the signal playMusic and
		// onResume use to build a new one.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * Returns true only when an active network exists and reports both available and connected;
	 * with no active network the first check short-circuits to false.
	 */
	private boolean checkInternetConnection()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Loads every persisted field into memory; exit_count is read under the voit_me key and
	 * written back unchanged by setPref.
	 */
	private void getPref() {

		preferens = getPreferences(MODE_PRIVATE);
		exit_count = preferens.getInt(voit_me, 0);
		
		ferst_start = preferens.getBoolean("ferst_start", true);		
		
		// A stored value of 0 or less, including the -10 default, makes sendFirebaseEvents treat
		// this as the first launch.
		current_time = preferens.getLong("current_time", -10);
		
		app_rate = preferens.getBoolean("app_rate", false);

	}
	
	/**
	 * Reads keyID and last_time from the same preference file as getPref; setPref writes neither
	 * key.
	 */
	private void getPrefKeyID()
	{
		preferens = getPreferences(MODE_PRIVATE);
		keyID = preferens.getString(KEY, key_id);

		last_time = preferens.getLong(TIME, PAUSE_TIME);
	}

	private void setPref()
	{
		preferens = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferens.edit();

		editor.putInt(voit_me, exit_count);
		editor.putBoolean("ferst_start", ferst_start);
		editor.putLong("current_time", current_time);
		editor.putBoolean("app_rate", app_rate);
		
		// commit writes synchronously; this runs from onPause and from appExit.
		editor.commit();
	}
	/**
	 * If a first-launch time is stored, logs whole days since then; otherwise it stamps the
	 * current time, which onPause saves, so the first launch fixes the start date.
	 */
	private void sendFirebaseEvents()
	{
		if (current_time > 0) {
			
			long cur = System.currentTimeMillis();
			// Integer division by 86,400,000 ms per day truncates, so 47 hours gives 1 day.
			long subtracted = (cur - current_time)/86400000;
			
			
			Bundle bundle = new Bundle();
			bundle.putLong("days", subtracted);
			
			// The three ranges do not overlap, so at most one bucket event fires. For example, 20
			// days logs days15_in_app, and days_in_app is always logged alongside it.
			if (subtracted>=30) {
	            mFirebaseAnalytics.logEvent("days30_in_app", bundle);
	        }
	        if (subtracted>=15 && subtracted<30) {
	        	mFirebaseAnalytics.logEvent("days15_in_app", bundle);
	        }
	        if (subtracted>=7 && subtracted<15) {
	        	mFirebaseAnalytics.logEvent("days7_in_app", bundle);
	        }  
			
			 mFirebaseAnalytics.logEvent("days_in_app", bundle);
			
		}else{current_time = System.currentTimeMillis();}
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.bt_exit:
			showExitApp();	
			break;
		
		case R.id.bt_help:
			
			imgHelp.setVisibility(View.VISIBLE);
			
			break;
			
		case R.id.bt_start:
			
			// The first press only reveals help and clears the flag; the player opens on the next
			// press.
			if (ferst_start) {
			
				imgHelp.setVisibility(View.VISIBLE);
				ferst_start = false;
			} else{
				
			
			Intent a = new Intent(StartActivity.this, Player.class);
			startActivity(a);
			if (interstitial.isLoaded()) {
	            interstitial.show();
	        }
			}
			
			break;
			
		case R.id.help:
			
			imgHelp.setVisibility(View.GONE);
			
			break;

		case R.id.bt_song:
			
				startActivity(new Intent(this, PlayerSongs.class));
				if (interstitial.isLoaded()) {
		            interstitial.show();
		        }
				
			break;

		// Offline, a toast is shown instead of the share chooser; online, the text carries the
		// Play Store link built in onCreate.
		case R.id.bt_share:
			if(checkInternetConnection()) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				String body = "Лучший сборник новогодних песен и сказок! Качайте! Все совершенно бесплатно! " + url;
				String subject = "Мега Сборник Лучших Новогодних песен и сказок";
				share.putExtra(Intent.EXTRA_SUBJECT, subject);
				share.putExtra(Intent.EXTRA_TEXT, body);
				startActivity(Intent.createChooser(share, "Поделиться ..."));
			} else {
				Toast.makeText(this, "Необходимо подключение к интеренету", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to showExitApp, and super.onKeyDown is not called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			showExitApp();
			
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private ImageView appTopLayout;
	
	/**
	 * Online, each call toggles exitLayout: it opens when GONE and closes when VISIBLE. If the
	 * panel is INVISIBLE, neither branch matches and nothing changes.
	 */
	public void showExitApp(){
		
		// When offline, the activity closes at once without the exit panel; onPause saves the
		// preferences.
		if (!checkInternetConnection()){
			
			finish();
			
		}else if (checkInternetConnection() && exitLayout.getVisibility() == View.GONE) {
			
			exitLayout.setVisibility(View.VISIBLE);
			
			// After the user has rated the app, the panel shows the appTop image instead of the
			// rating prompt.
			if (app_rate) {
				
				appTopLayout.setVisibility(View.VISIBLE);
				appRate.setVisibility(View.GONE);
				
			}else{
				
				appTopLayout.setVisibility(View.GONE);
				appRate.setVisibility(View.VISIBLE);
			}
			
		} else if (checkInternetConnection() && exitLayout.getVisibility() == View.VISIBLE) {
			
			exitLayout.setVisibility(View.GONE);
			
		}

	}
	
	/**
	 * Opens this app's own store page from the url completed in onCreate.
	 */
	public void appRate(View v) {
		
		// The flag stays in memory and is saved when the screen pauses.
		app_rate = true;
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		
	}
	
	/**
	 * app1Open through app6Open differ only in the fixed store URL each one opens with
	 * ACTION_VIEW.
	 */
	public void app1Open(View v) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlApp1));
		startActivity(intent);
		
	}
	
	public void app2Open(View v) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlApp2));
		startActivity(intent);
		
	}
	
	public void app3Open(View v) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlApp3));
		startActivity(intent);
		
	}
	
	public void app4Open(View v) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlApp4));
		startActivity(intent);
		
	}
	
	public void app5Open(View v) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlApp5));
		startActivity(intent);
		
	}
	
	public void app6Open(View v) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlApp6));
		startActivity(intent);
		
	}
	
	/**
	 * Saves before finish so the flags persist; onPause then runs setPref a second time with the
	 * same values.
	 */
	public void appExit(View v) {
		
		setPref();
		finish();
		
	}
	
}
