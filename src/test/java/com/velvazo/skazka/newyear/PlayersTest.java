/*
 * Robolectric tests that drive the two player screens through their views, a few private fields
 * read by reflection, the main looper and the shadow notification manager. Each test runs once per
 * parameter row, and the row supplies the screen class, its item count, its likes preference key,
 * the word used in item titles, the toast for an empty liked list and how many items are liked by
 * default. Media time is fake: every track reports 180000 ms, so tests advance the looper clock
 * instead of waiting. setUp resets the static list flags and SDK_ID, so one test's changes do not
 * carry into the next.
 */
package com.velvazo.skazka.newyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvazo.skazka.newyear.Services.OnClearFromRecentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Each job runs on both screens: the tales (Player) and the songs (PlayerSongs). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayersTest {
    /**
     * Three minutes in milliseconds, which is why the time label reads "0:00/3:00" right after a
     * tap.
     */
    private static final int DURATION = 180000;
    /**
     * Placeholder shown while an item's text loads; loadedText polls until the label shows
     * something else.
     */
    private static final String LOADING = "Идет загрузка текста...";

    /**
     * "{0}" names each run after the screen class, so a failure shows which screen broke.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Rows are screen class, item count, likes key, title word, empty-list toast and default
        // liked count, in the constructor's order.
        return Arrays.asList(new Object[][]{
                {Player.class, 18, "likeStorysList", "Сказка", "Список пуст. Добавте сказки", 7},
                {PlayerSongs.class, 54, "LikeSongList", "Песня", "Список пуст. Добавте песен", 12}});
    }

    private final Class<? extends Activity> screen;
    private final int count;
    private final String likeKey;
    private final String word;
    private final String emptyToast;
    private final int likedByDefault;
    /**
     * Kept so recreate can drive the same activity through pause, stop and destroy before building
     * a new one.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private GridView grid;

    public PlayersTest(Class<? extends Activity> screen, int count, String likeKey, String word, String emptyToast,
                       int likedByDefault) {
        this.screen = screen;
        this.count = count;
        this.likeKey = likeKey;
        this.word = word;
        this.emptyToast = emptyToast;
        this.likedByDefault = likedByDefault;
    }

    @Before
    public void setUp() {
        Player.likeList = false;
        PlayerSongs.likeList = false;
        // 35 takes the text-loading path; the below-API-21 test lowers this to 20 before starting.
        StartActivity.SDK_ID = 35;
        // The shadow player needs a MediaInfo for every source. This one reports 180000 ms for any
        // source with no preparation delay, so tracks start at once and finish after exactly
        // DURATION of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    private void start() {
        // setup() runs create, start and resume, and idle() then runs whatever those posted to the
        // main looper.
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.isongsList);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the paused looper's clock, running delayed tasks such as the time-label updates and
     * track completion as if that much time had passed.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private SharedPreferences prefs() {
        // The screens keep their settings in a preferences file named after the class, "Player" or
        // "PlayerSongs".
        return RuntimeEnvironment.getApplication().getSharedPreferences(screen.getSimpleName(), Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = screen.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    private MediaPlayer player() throws Exception {
        return field("mp");
    }

    private boolean playing() throws Exception {
        // A released player (null) counts as not playing instead of failing.
        return player() != null && player().isPlaying();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private void longClick(int id) {
        view(id).performLongClick();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The 1-based number of the current item, as the title shows it. */
    private int current() {
        // The title looks like "3. Сказка 3", so the text before the first dot, "3", is the
        // number.
        return Integer.parseInt(text(R.id.storyName).split("\\.")[0]);
    }

    private void tap(int position) {
        // The grid only has child views for visible rows, so the child index is the position minus
        // the first visible position; idle() then runs what the click posted.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position,
                grid.getItemIdAtPosition(position));
        idle();
    }

    private void longPress(int position) {
        // Calls the listener directly instead of simulating a touch, and does not idle afterwards.
        grid.getOnItemLongClickListener().onItemLongClick(grid,
                grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Fails unless exactly one notification is posted, which matches CreateNotification
        // reusing one ID.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private void sendAction(int index) throws Exception {
        // Actions are in the order previous, play/pause, next, so index 1 toggles playback; idle()
        // delivers the broadcast.
        notification().actions[index].actionIntent.send();
        idle();
    }

    private float textSize() {
        // getTextSize is in pixels, and dividing by scaledDensity gives sp, e.g. 16 at start.
        return ((TextView) view(R.id.songText)).getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity;
    }

    private static int pixel(Drawable drawable) {
        // Pictures are compared by their top-left pixel, which is enough to tell these drawables
        // apart; the drawable must be a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    private int pixelOf(int drawableId) {
        return BitmapFactory.decodeResource(activity.getResources(), drawableId).getPixel(0, 0);
    }

    private String loadedText() throws Exception {
        // The text loads off the main thread, so each pass sleeps 50 ms of real time and then runs
        // a second of looper time, up to 100 passes.
        for (int i = 0; i < 100 && text(R.id.songText).equals(LOADING); i++) {
            Thread.sleep(50);
            idleFor(1000);
        }
        return text(R.id.songText);
    }

    private void recreate() {
        // Closing the screen saves its settings, and the new instance reads them back, which the
        // like and text-size tests rely on.
        controller.pause().stop().destroy();
        start();
    }

    @Test
    public void openShowsEveryItemWithTheFirstCurrentAndABanner() throws Exception {
        start();
        assertEquals(count, grid.getAdapter().getCount());
        Model first = (Model) grid.getItemAtPosition(0);
        // Grid cells show "1.Сказка 1" with no space after the dot, while the title at the bottom
        // has one.
        assertEquals("1." + word + " 1", first.getShortSongName());
        assertNotEquals(first.getSongResID(), ((Model) grid.getItemAtPosition(1)).getSongResID());
        ImageView picture = grid.getChildAt(1).findViewById(R.id.songImg);
        int expected = pixelOf(((Model) grid.getItemAtPosition(1)).getSongResID());
        // The cell picture loads asynchronously, so the test polls until the second cell shows its
        // own picture.
        for (int i = 0; i < 100 && pixel(picture.getDrawable()) != expected; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(expected, pixel(picture.getDrawable()));
        TextView name = grid.getChildAt(0).findViewById(R.id.songName);
        assertEquals("1." + word + " 1", name.getText().toString());
        assertEquals("1. " + word + " 1", text(R.id.storyName));
        assertEquals(first.getSongTime(), text(R.id.storyTime));
        assertEquals(View.VISIBLE, view(R.id.adMob).getVisibility());
        // The banner container must hold exactly one view, the ad added at start.
        assertEquals(1, ((android.view.ViewGroup) view(R.id.adMob)).getChildCount());
    }

    @Test
    public void tapPlaysTheItemWithNotificationTimeAndSeekBar() throws Exception {
        start();
        // Grid position 2 is item 3 in the title, since positions start at 0 and titles at 1.
        tap(2);
        assertTrue(playing());
        assertEquals(3, current());
        assertEquals(pixelOf(R.drawable.mp_pause), pixel(view(R.id.bt_play).getBackground()));
        assertEquals(DURATION, ((SeekBar) view(R.id.seekBar)).getMax());
        assertEquals("0:00/3:00", text(R.id.storyTime));
        assertEquals(word + " 3", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification().actions.length);
        // 65 seconds of looper time moves the label from 0:00 to 1:05.
        idleFor(65000);
        assertEquals("1:05/3:00", text(R.id.storyTime));
        MediaPlayer before = player();
        tap(2);
        // Tapping the item that is already playing must keep the same MediaPlayer instance, not
        // restart the track.
        assertTrue(before == player() && playing());
    }

    @Test
    public void playButtonPausesAndPlaysAndATapOnTheCurrentItemStartsOrResumesIt() throws Exception {
        start();
        tap(0);
        assertTrue(playing());
        assertEquals(1, current());
        // Pausing keeps the player object, so the next tap resumes that same instance.
        click(R.id.bt_play);
        assertFalse(player().isPlaying());
        assertEquals(pixelOf(R.drawable.mp_play), pixel(view(R.id.bt_play).getBackground()));
        MediaPlayer paused = player();
        tap(0);
        assertTrue(paused == player() && playing());
        click(R.id.bt_play);
        click(R.id.bt_play);
        assertTrue(playing());
    }

    @Test
    public void previousAndNextWrapAtBothEndsAndStop() throws Exception {
        start();
        tap(0);
        // Previous from item 1 wraps to the last item, 18 for tales and 54 for songs, and moving
        // leaves the player released.
        click(R.id.bt_previous);
        assertEquals(count, current());
        assertNull(player());
        click(R.id.bt_next);
        assertEquals(1, current());
        click(R.id.bt_next);
        click(R.id.bt_previous);
        assertEquals(1, current());
    }

    @Test
    public void aFinishedTrackIsFollowedInOrderOrAgainWithLoop() throws Exception {
        start();
        // Position count - 1 is the last item; 500 ms past its end the test expects item 1 to be
        // playing.
        tap(count - 1);
        idleFor(DURATION + 500);
        assertEquals(1, current());
        assertTrue(playing());
        // With loop on, another full DURATION must replay item 1 instead of moving on.
        click(R.id.bt_loop_song);
        assertEquals("Повтор композиции", ShadowToast.getTextOfLatestToast());
        idleFor(DURATION);
        assertEquals(1, current());
        assertTrue(playing());
    }

    @Test
    public void shuffleFollowsTheShuffledOrderAndSwitchesLoopOff() throws Exception {
        start();
        click(R.id.bt_loop_song);
        // Loop was switched on first, so the test can check that shuffle turns it off.
        click(R.id.bt_rnd_song);
        assertEquals("Случайное проигрывание", ShadowToast.getTextOfLatestToast());
        assertFalse(this.<Boolean>field("isLooping"));
        List<Model> shuffled = field("shuffleSongsListArray");
        click(R.id.bt_play);
        idleFor(DURATION + 500);
        // getsNo is 0-based, hence the + 1; after the shuffled list's first entry finishes, the
        // second entry must play, then the third.
        assertEquals(shuffled.get(1).getsNo() + 1, current());
        idleFor(DURATION);
        assertEquals(shuffled.get(2).getsNo() + 1, current());
        // Loop turns shuffle off, and the current item then repeats after another DURATION.
        click(R.id.bt_loop_song);
        assertFalse(this.<Boolean>field("randomSong"));
        int looped = current();
        idleFor(DURATION);
        assertEquals(looped, current());
    }

    @Test
    public void touchingTheSeekBarMovesPlayback() throws Exception {
        start();
        tap(1);
        SeekBar seekBar = (SeekBar) view(R.id.seekBar);
        // setProgress alone does not move playback; the ACTION_DOWN touch makes the screen seek
        // the player to 90000.
        seekBar.setProgress(90000);
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        assertEquals(90000, player().getCurrentPosition());
    }

    @Test
    public void textButtonShowsTheDecodedTextAndBackReturnsToTheGrid() throws Exception {
        start();
        tap(1);
        // Opening the text hides the grid and shows the scroll text and the item picture.
        click(R.id.bt_text_song_show);
        assertEquals(View.VISIBLE, view(R.id.iscrollText).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.isong_img).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // The expected text is built from the item's title, e.g. "Сказка 2" followed by "Текст:
        // сказка 2." and a last line.
        assertEquals(word + " 2\nТекст: " + word.toLowerCase() + " 2.\nЗаглушка, настоящий текст будет позже.",
                loadedText());
        click(R.id.bt_text_song_show);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, view(R.id.iscrollText).getVisibility());
        click(R.id.bt_text_song_show);
        // Back while the text is open must return to the grid instead of closing the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void belowApi21TheTextSaysThereIsNotEnoughMemory() {
        // Set before start so the screen reads 20 while creating its views.
        StartActivity.SDK_ID = 20;
        start();
        assertEquals("Недостаточно памяти для загрузки текста.", text(R.id.songText));
    }

    @Test
    public void textSizeWrapsAbove32StopsAt9AndIsSavedOnClose() {
        start();
        assertEquals(16, textSize(), 0.01);
        click(R.id.bt_text_size_up);
        assertEquals(17, textSize(), 0.01);
        // 16 more presses go from 17 to 33.
        for (int i = 0; i < 16; i++) click(R.id.bt_text_size_up);
        assertEquals(33, textSize(), 0.01);
        // One press above 33 wraps the size to 10.
        click(R.id.bt_text_size_up);
        assertEquals(10, textSize(), 0.01);
        click(R.id.bt_text_size_down);
        // Two presses down from 10 give 9, not 8, so 9 is the lowest size.
        click(R.id.bt_text_size_down);
        assertEquals(9, textSize(), 0.01);
        click(R.id.bt_text_size_up);
        recreate();
        assertEquals(10, textSize(), 0.01);
        // Switching the snow before closing must not change the saved text size.
        click(R.id.bt_snow_on);
        recreate();
        assertEquals(10, textSize(), 0.01);
    }

    @Test
    public void longPressTogglesALikeThatIsSavedOnClose() {
        start();
        Model third = (Model) grid.getItemAtPosition(2);
        assertFalse(third.isLikeSong());
        longPress(2);
        assertTrue(third.isLikeSong());
        ImageView heart = grid.getChildAt(2).findViewById(R.id.likeSong);
        assertEquals(pixelOf(R.drawable.hart_on), pixel(heart.getDrawable()));
        longPress(0);
        recreate();
        // Likes are saved as comma-separated 0/1 flags, one per item. Item 1, liked by default,
        // was switched off and item 3 on, so the string starts "0,1,1,0,".
        assertTrue(prefs().getString(likeKey, "").startsWith("0,1,1,0,"));
        assertFalse(((Model) grid.getItemAtPosition(0)).isLikeSong());
        assertTrue(((Model) grid.getItemAtPosition(2)).isLikeSong());
    }

    @Test
    public void likedOnlyShowsTheDefaultLikesAndShortPressSaysToPressLong() {
        start();
        // A short press only shows a toast; the filter needs a long press.
        click(R.id.bt_like_list);
        assertEquals("Необходимо длительное нажатие кнопки", ShadowToast.getTextOfLatestToast());
        longClick(R.id.bt_like_list);
        // The liked-only list has 7 entries for tales and 12 for songs, all of them liked.
        assertEquals(likedByDefault, grid.getAdapter().getCount());
        assertEquals(pixelOf(R.drawable.like_list_on), pixel(view(R.id.bt_like_list).getBackground()));
        for (int i = 0; i < likedByDefault; i++) assertTrue(((Model) grid.getItemAtPosition(i)).isLikeSong());
        longClick(R.id.bt_like_list);
        assertEquals(count, grid.getAdapter().getCount());
        assertEquals(pixelOf(R.drawable.like_list_off), pixel(view(R.id.bt_like_list).getBackground()));
    }

    @Test
    public void reopeningTheLikedOnlyFilterWithNothingLikedShowsEveryItem() {
        start();
        longClick(R.id.bt_like_list);
        for (int i = 0; i < likedByDefault; i++) {
            // Scrolls item i into view so longPress finds its child view; unliking every item
            // empties the filter's source.
            grid.setSelection(i);
            idle();
            longPress(i);
        }
        recreate();
        // With nothing liked, the reopened screen shows the full list with item 1 current.
        assertEquals(count, grid.getAdapter().getCount());
        assertEquals("1. " + word + " 1", text(R.id.storyName));
    }

    @Test
    public void aSavedLikeListShorterThanTheItemsLeavesTheRestUnliked() {
        // Builds count - 1 flags, e.g. 17 for 18 tales, with item 2 liked, so the last item has no
        // saved flag.
        String saved = "0,1" + ",0".repeat(count - 3);
        prefs().edit().putString(likeKey, saved).commit();
        start();
        assertEquals(count, grid.getAdapter().getCount());
        assertTrue(((Model) grid.getItemAtPosition(1)).isLikeSong());
        assertFalse(((Model) grid.getItemAtPosition(count - 1)).isLikeSong());
    }

    @Test
    public void likedOnlyWithNothingLikedSaysTheListIsEmpty() {
        // One "0" per item, so nothing is liked.
        String none = String.join(",", java.util.Collections.nCopies(count, "0"));
        prefs().edit().putString(likeKey, none).commit();
        start();
        longClick(R.id.bt_like_list);
        assertEquals(emptyToast, ShadowToast.getTextOfLatestToast());
        // Asking for the liked-only list then shows the empty-list toast and keeps the full list.
        assertEquals(count, grid.getAdapter().getCount());
    }

    @Test
    public void sleepTimerCountsDownAndStopsPlayback() throws Exception {
        start();
        click(R.id.bt_time);
        assertEquals("Необходимо длительное нажатие кнопки", ShadowToast.getTextOfLatestToast());
        // Playback starts first so the timer's end can be seen as the player being released.
        click(R.id.bt_play);
        longClick(R.id.bt_time);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("Время до остановки", shadowOf(dialog).getTitle().toString());
        // 1 hour 2 minutes shows as "01:02", and after one minute of looper time "01:01".
        dialog.updateTime(1, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01:02", text(R.id.bt_time));
        idleFor(60 * 1000);
        assertEquals("01:01", text(R.id.bt_time));
        assertTrue(playing());
        // 62 more minutes run past the timer's end, so the label reads "00:00" and the player is
        // gone.
        idleFor(62 * 60 * 1000);
        assertEquals("00:00", text(R.id.bt_time));
        assertNull(player());
    }

    @Test
    public void aSleepTimerSetAfterAZeroOneStillStopsPlayback() throws Exception {
        start();
        click(R.id.bt_play);
        longClick(R.id.bt_time);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A 0:00 timer is set first, then a 0:01 one; the second must still count down and stop
        // playback after a minute.
        dialog.updateTime(0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        longClick(R.id.bt_time);
        dialog.updateTime(0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("00:01", text(R.id.bt_time));
        idleFor(60 * 1000);
        assertEquals("00:00", text(R.id.bt_time));
        assertNull(player());
    }

    @Test
    public void snowButtonSwitchesTheSnowOffAndOn() {
        start();
        click(R.id.bt_snow_on);
        // Switching snow off hides its layout and clears the flake animation; switching it on
        // restores both.
        assertEquals(View.GONE, view(R.id.snowFow).getVisibility());
        assertNull(view(R.id.snow1).getAnimation());
        click(R.id.bt_snow_on);
        assertEquals(View.VISIBLE, view(R.id.snowFow).getVisibility());
        assertTrue(view(R.id.snow1).getAnimation() != null);
    }

    @Test
    public void playerControlsHideAndShow() {
        start();
        // A long press hides the controls; while hidden a short press only shows a toast, and once
        // visible again a short press hides them.
        longClick(R.id.bt_hide_show_player);
        assertEquals(View.GONE, view(R.id.player).getVisibility());
        click(R.id.bt_hide_show_player);
        assertEquals("Необходимо длительное нажатие кнопки", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.player).getVisibility());
        longClick(R.id.bt_hide_show_player);
        assertEquals(View.VISIBLE, view(R.id.player).getVisibility());
        click(R.id.bt_hide_show_player);
        assertEquals(View.GONE, view(R.id.player).getVisibility());
    }

    @Test
    public void notificationActionsMovePauseAndPlay() throws Exception {
        start();
        tap(1);
        // Action 1 pauses and then resumes the same track, as the play button does.
        sendAction(1);
        assertFalse(player().isPlaying());
        sendAction(1);
        assertTrue(playing());
        // Next from item 2 gives item 3 and releases the player; previous twice then returns to
        // item 1.
        sendAction(2);
        assertEquals(3, current());
        assertNull(player());
        sendAction(0);
        sendAction(0);
        assertEquals(1, current());
    }

    @Test
    public void backTwiceWithin1200msLeaves() {
        start();
        // The first back press only shows a toast and starts the 1200 ms window.
        activity.onBackPressed();
        assertEquals("Нажмите еще раз для выхода", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 1300 ms the window has passed, so this press opens a new window instead of
        // leaving, and the next press inside it closes the screen.
        idleFor(1300);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removingTheTaskCancelsTheNotification() {
        start();
        // Starting the screen starts the service that cancels the notification when the task is
        // removed.
        assertEquals(OnClearFromRecentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        tap(1);
        notification();
        // onTaskRemoved is called directly on a created service instance, with no root intent.
        Robolectric.buildService(OnClearFromRecentService.class).create().get().onTaskRemoved(null);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void shortNamesAreCutAt31Characters() {
        String name = "12345678901234567890123456789012345678901";
        // Model index 4 shows as "5."; a 41-character name keeps its first 31 characters plus
        // "..", while a 30-character name is kept whole.
        assertEquals("5.1234567890123456789012345678901..", new Model(4, name, "", "", 0, false).getShortSongName());
        assertEquals("5." + name.substring(0, 30), new Model(4, name.substring(0, 30), "", "", 0, false).getShortSongName());
    }
}
