/*
 * Builds the story entries for the list screen. The constructor reads story names and durations
 * from resources and starts text loading through SongsTextList. It then reads the saved like flags
 * from preferences and turns each index into a Model. getAdapter wraps either every Model or only
 * the liked ones in a ListviewAdapter, choosing by the static Player.likeList flag. The liked list
 * and the full list hold the same Model objects, so a like toggled in one shows in the other.
 * getStringFromLikeSongsArray turns the current flags back into the comma string used for saving.
 */
package com.velvazo.skazka.newyear;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class ListPrefAdapter {
    /**
     * Default like flags, read by position, where any nonzero value means liked; here stories 0,
     * 1, 4, 5, 8, 10 and 13 start liked.
     */
    private String strLikeListDef = "1,2,0,0,5,6,0,0,9,0,11," +
            "0,0,14,0,0,0,0";
    private String[] story_name;
    private String[] story_time;
    private Model m;
    public int[] intArrayLikeSongs;
    public ArrayList<Integer> intShortArrayLikeSongs = new ArrayList<Integer>();
    public ArrayList<Model> allSongs;
    public ArrayList<Model> likeSongs;
    SongsTextList songTextArray;
    Activity context;
    private String strLikeList;
    ListviewAdapter sAdapter = null;
    ListviewAdapter lAdapter = null;

    /**
     * One image per story, matched by index; prepeareAdapter reads imgResID[i] for every name, so
     * story_name must not hold more than these 18 entries.
     */
    private int[] imgResID = new int[]{
            R.drawable.i1, R.drawable.i2, R.drawable.i3, R.drawable.i4, R.drawable.i5,
            R.drawable.i6, R.drawable.i7, R.drawable.i8, R.drawable.i9, R.drawable.i10,
            R.drawable.i11, R.drawable.i12, R.drawable.i13, R.drawable.i14, R.drawable.i15,
            R.drawable.i16, R.drawable.i17, R.drawable.i18
    };

    public ListPrefAdapter(Activity context, SharedPreferences prefs) {
        this.context = context;
        story_name = context.getResources().getStringArray(R.array.story_name);
        story_time = context.getResources().getStringArray(R.array.story_time);
        // story_name has to be loaded first because both the text list and getArrayFromStr take
        // their size from it.
        songTextArray = new SongsTextList(context.getApplicationContext(), story_name.length);

        strLikeList = prefs.getString("likeStorysList", strLikeListDef);

        intArrayLikeSongs = getArrayFromStr(strLikeList);
        prepeareAdapter();
    }

    private void prepeareAdapter() {
        allSongs = new ArrayList<Model>(story_name.length);

        for (int i = 0; i < story_name.length; i++) {
            boolean likeSong;
            if (intArrayLikeSongs[i] != 0) {
                likeSong = true;
            } else {
                likeSong = false;
            }
            // The Model keeps whatever text songTextArray holds at this moment; texts loaded later
            // are reached through getSongTextArray().
            m = new Model(i, story_name[i],
                    story_time[i],
                    songTextArray.get(i),
                    imgResID[i],
                    likeSong);
            allSongs.add(m);
        }
    }

    private void prepeareLikeAdapter() {
        // Rebuilt from scratch on every call, so it follows likes switched since the last call.
        likeSongs = new ArrayList<Model>();
        for (int i = 0; i < allSongs.size(); i++) {
            if (allSongs.get(i).isLikeSong()) likeSongs.add(allSongs.get(i));
        }
    }

    //записываем данные в строку сохранессыйх настроек
    public String getStringFromLikeSongsArray() {
        String strLikeList = "";
        for (int i = 0; i < allSongs.size(); i++) {
            if (allSongs.get(i).isLikeSong()) {
                strLikeList += "1,";
            } else strLikeList += "0,";
        }
        // Drops the trailing comma, e.g. liked, not liked, liked gives "1,0,1"; with no stories
        // the end index would be -1 and substring throws.
        return strLikeList.substring(0, strLikeList.length() - 1);
    }

    //разбираем строку сохраненных настроек в массив лайков
    private int[] getArrayFromStr(String strTmp) {
        String tmpStr = strTmp;
        String[] split;
        int[] intTmpArray = new int[story_name.length];

        tmpStr = tmpStr.replace("[", "");
        tmpStr = tmpStr.replace("]", "");

        // Any entry that is not a plain integer makes parseInt throw a NumberFormatException.
        split = tmpStr.split(",");
        // Values are read by position, one per story; when the saved list has fewer entries than
        // there are stories, the stories past its end start unliked.
        if (split.length < story_name.length) {
            for (int i = 0; i < story_name.length; i++) {
                if (i < split.length) intTmpArray[i] = Integer.parseInt(split[i]);
                else intTmpArray[i] = 0;
            }
        } else {
            // A saved list longer than the story count is cut short; its extra entries are
            // ignored.
            for (int i = 0; i < story_name.length; i++) {
                intTmpArray[i] = Integer.parseInt(split[i]);
            }
        }
        return intTmpArray;
    }

    public SongsTextList getSongTextArray() {
        return songTextArray;
    }

    ListviewAdapter getAdapter() {
        // Player.likeList must be set before this call; each call makes a fresh adapter and simply
        // replaces the previous one held in lAdapter or sAdapter.
        if (Player.likeList) {
            prepeareLikeAdapter();
            lAdapter = new ListviewAdapter(context, likeSongs);
            return lAdapter;
        } else {
            sAdapter = new ListviewAdapter(context, allSongs);
            return sAdapter;
        }
    }
}
