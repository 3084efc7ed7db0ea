/*
 * Robolectric tests for the start screen: its music, snow animation and interstitial ad, its help
 * image and navigation buttons, the exit panel with its rating prompt and store links, and the
 * analytics events logged from the saved first-launch time. Each test builds a fresh activity, and
 * the saved settings go to the "StartActivity" preferences file, which the next launch in the same
 * test reads back. Network state is switched to offline through the shadow ConnectivityManager,
 * and analytics events are read from the log.
 */
package com.velvazo.skazka.newyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Prefix of every store link; the test appends a package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    @Before
    public void setUp() {
        // Each media source reports 60000 ms with no preparation delay, so the background music
        // prepares and plays under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private StartActivity start() {
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("StartActivity", Context.MODE_PRIVATE);
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the screen take its offline paths: sharing shows a toast, and
        // exit and back close the screen.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = StartActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Intent started() {
        // Pops the next started activity, so each call returns a new one or null when none was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Analytics logs to the "FirebaseAnalytics" tag, and the first word of each message is
            // the event name.
            events.add(item.msg.split(" ")[0]);
        }
        return events;
    }

    @Test
    public void openPlaysMusicAnimatesSnowAndLoadsTheInterstitial() throws Exception {
        start();
        assertTrue(activity.findViewById(R.id.bt_start).isShown());
        // mp must be playing once setup has resumed the screen.
        assertTrue(((MediaPlayer) field("mp")).isPlaying());
        assertTrue(activity.findViewById(R.id.snow1).getAnimation().hasStarted());
        assertTrue(activity.findViewById(R.id.snow3).getAnimation().hasStarted());
        // No saved first-launch time yet, so no days events are logged.
        assertTrue(events().isEmpty());
        // The interstitial, loaded in onCreate, was shown (and so used up) by onResume.
        assertFalse(((InterstitialAd) field("interstitial")).isLoaded());
    }

    @Test
    public void pauseStopsTheMusicAndResumePlaysItAgain() throws Exception {
        start();
        // Pause releases the player (field null) and resume builds and starts a new one.
        controller.pause();
        assertNull(field("mp"));
        InterstitialAd interstitial = field("interstitial");
        // A loaded ad is forced so the test can see resume show it, which leaves it unloaded.
        interstitial.loadAd(null);
        controller.resume();
        assertTrue(((MediaPlayer) field("mp")).isPlaying());
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void helpShowsTheImageAndATapHidesIt() {
        start();
        click(R.id.bt_help);
        assertEquals(View.VISIBLE, visibility(R.id.help));
        click(R.id.help);
        assertEquals(View.GONE, visibility(R.id.help));
    }

    @Test
    public void firstPressOfFairyTalesShowsHelpAndTheNextOpensThePlayer() {
        start();
        // The first press shows help and starts nothing; only the second press opens the tale
        // player.
        click(R.id.bt_start);
        assertEquals(View.VISIBLE, visibility(R.id.help));
        assertNull(started());
        click(R.id.bt_start);
        assertEquals(Player.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void songsOpensTheSongPlayer() {
        start();
        click(R.id.bt_song);
        assertEquals(PlayerSongs.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void shareOnlineOpensAChooserAndOfflineSaysToConnect() {
        start();
        click(R.id.bt_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text ends with a space and the store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + STORE + "com.velvazo.skazka.newyear"));

        offline();
        // Offline, the same button starts nothing and only shows a toast.
        click(R.id.bt_share);
        assertNull(started());
        assertEquals("Необходимо подключение к интеренету", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAndBackToggleTheExitPanelOnlineWithTheRatePrompt() {
        start();
        // Online, exit opens the panel with the rating prompt and without the app list.
        click(R.id.bt_exit);
        assertEquals(View.VISIBLE, visibility(R.id.exitLayout));
        assertEquals(View.VISIBLE, visibility(R.id.appRate));
        assertEquals(View.GONE, visibility(R.id.appTop));
        // Back toggles the panel instead of finishing: the first press hides it and the second
        // shows it again.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, visibility(R.id.exitLayout));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, visibility(R.id.exitLayout));
    }

    @Test
    public void exitAndBackCloseTheScreenOffline() {
        offline();
        start();
        // Offline, back finishes at once; on a fresh screen exit also finishes and never shows the
        // panel.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
        start();
        click(R.id.bt_exit);
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, visibility(R.id.exitLayout));
    }

    @Test
    public void rateMarksTheAppRatedOpensTheStoreAndThenThePanelShowsTheOtherApps() {
        start();
        click(R.id.bt_exit);
        ((ViewGroup) activity.findViewById(R.id.appRate)).getChildAt(0).performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.velvazo.skazka.newyear", store.getDataString());
        // Two clicks close and reopen the panel, which now shows the app list in place of the
        // rating prompt.
        click(R.id.bt_exit);
        click(R.id.bt_exit);
        assertEquals(View.VISIBLE, visibility(R.id.appTop));
        assertEquals(View.GONE, visibility(R.id.appRate));
    }

    @Test
    public void theSixAppButtonsOpenTheirStoreLinks() {
        start();
        String[] apps = {"com.alterum.songs.player", "com.alterum.lullabyforkids", "com.velvazo.skazka.littlekids",
                "com.velvazo.skazka.kapriz", "com.velvazo.skazka.ladushki", "com.velvazo.songs.forkids"};
        ViewGroup buttons = activity.findViewById(R.id.apps);
        // Each of the first six children of the apps group opens the store page of the package at
        // the same index.
        for (int i = 0; i < apps.length; i++) {
            buttons.getChildAt(i).performClick();
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(STORE + apps[i], intent.getDataString());
        }
    }

    @Test
    public void exitSavesTheSettingsAndTheNextLaunchReadsThemBack() {
        start();
        // The first press only shows help, which counts as seen for the next launch.
        click(R.id.bt_start);
        ((ViewGroup) activity.findViewById(R.id.appRate)).getChildAt(0).performClick();
        ViewGroup exitLayout = activity.findViewById(R.id.exitLayout);
        // The panel's last child is taken as its exit button; pressing it finishes the screen and
        // saves the launch time.
        exitLayout.getChildAt(exitLayout.getChildCount() - 1).performClick();
        assertTrue(activity.isFinishing());
        // -10 is a default no saved time can match; the test needs a positive stored time.
        long firstLaunch = prefs().getLong("current_time", -10);
        assertTrue(firstLaunch > 0);
        controller.destroy();

        // The second launch reads the saved settings: help is skipped, the panel shows the app
        // list because the app was rated, and the time saved moments earlier logs only
        // days_in_app.
        start();
        click(R.id.bt_start);
        assertEquals(Player.class.getName(), started().getComponent().getClassName());
        click(R.id.bt_exit);
        assertEquals(View.VISIBLE, visibility(R.id.appTop));
        assertEquals(List.of("days_in_app"), events());
    }

    @Test
    public void leavingWithoutExitStillSavesTheSettings() {
        offline();
        start();
        click(R.id.bt_start);
        // Offline, back finishes the screen, and destroy alone must still save the first-start
        // flag and the launch time.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        controller.pause().stop().destroy();
        assertFalse(prefs().getBoolean("ferst_start", true));
        assertTrue(prefs().getLong("current_time", -10) > 0);
        start();
        click(R.id.bt_start);
        assertEquals(Player.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void daysInAppEventsFollowTheSavedTimesAge() {
        long day = 86400000L;
        long[] ages = {0, 6, 7, 14, 15, 29, 30, 45};
        // Each entry is the extra event expected for the age at the same index: none below 7 days,
        // days7 from 7, days15 from 15, days30 from 30.
        String[] extra = {null, null, "days7_in_app", "days7_in_app", "days15_in_app", "days15_in_app",
                "days30_in_app", "days30_in_app"};
        for (int i = 0; i < ages.length; i++) {
            ShadowLog.clear();
            // Subtracting another second keeps the age at least the whole number of days, e.g. 7
            // days and 1 s counts as 7.
            prefs().edit().putLong("current_time", System.currentTimeMillis() - ages[i] * day - 1000).commit();
            start();
            List<String> expected = new ArrayList<>();
            if (extra[i] != null) expected.add(extra[i]);
            expected.add("days_in_app");
            assertEquals("age " + ages[i], expected, events());
            // The first log message must carry the age in days, e.g. "days=45".
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("days=" + ages[i]));
            controller.destroy();
        }
    }
}
