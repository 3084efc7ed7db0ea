/*
 * Builds the song entries for the song list screen, on the same pattern as the stories list. It
 * uses its own resource arrays, its own preference key and its own flag, PlayerSongs.likeList. The
 * constructor reads names and durations, starts text loading, parses the saved like flags and
 * wraps each index in a Model holding the matching image. getAdapter returns either all songs or a
 * freshly filtered liked subset that shares the same Model objects. getStringFromLikeSongsArray
 * writes the current flags back as a "1,0,..." string for the caller to store.
 */
package com.velvazo.skazka.newyear;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class ListSongsPrefAdapter {
    /**
     * 54 default flags, one per song, where nonzero means liked; songs 0, 1, 4, 5, 8, 10, 13, 19,
     * 24, 30, 39 and 49 start liked.
     */
    private String strLikeListDef = "1,2,0,0,5,6,0,0,9,0,11," +
            "0,0,14,0,0,0,0,0,20,0,0,0,0," +
            "25,0,0,0,0,0,31,0,0,0,0," +
            "0,0,0,0,40,0,0,0,0,0,0," +
            "0,0,0,50,0,0,0,0";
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
     * 54 images, is0 to is53, matched to songs by index; story_song_name must not hold more
     * entries than this array or prepeareAdapter runs past its end.
     */
    private int[] imgResID = new int[]{
            R.drawable.is0, R.drawable.is1, R.drawable.is2, R.drawable.is3, R.drawable.is4,
            R.drawable.is5, R.drawable.is6, R.drawable.is7, R.drawable.is8, R.drawable.is9,
            R.drawable.is10, R.drawable.is11, R.drawable.is12, R.drawable.is13, R.drawable.is14,
            R.drawable.is15, R.drawable.is16, R.drawable.is17, R.drawable.is18, R.drawable.is19,
            R.drawable.is20, R.drawable.is21, R.drawable.is22, R.drawable.is23, R.drawable.is24,
            R.drawable.is25, R.drawable.is26, R.drawable.is27, R.drawable.is28, R.drawable.is29,
            R.drawable.is30, R.drawable.is31, R.drawable.is32, R.drawable.is33, R.drawable.is34,
            R.drawable.is35, R.drawable.is36, R.drawable.is37, R.drawable.is38, R.drawable.is39,
            R.drawable.is40, R.drawable.is41, R.drawable.is42, R.drawable.is43, R.drawable.is44,
            R.drawable.is45, R.drawable.is46, R.drawable.is47, R.drawable.is48, R.drawable.is49,
            R.drawable.is50, R.drawable.is51, R.drawable.is52, R.drawable.is53
    };

    public ListSongsPrefAdapter(Activity context, SharedPreferences prefs) {
        this.context = context;
        story_name = context.getResources().getStringArray(R.array.story_song_name);
        story_time = context.getResources().getStringArray(R.array.story_song_time);
        // With more than 20 entries SongsTextList reads the texts from its binsong/ asset folder
        // rather than bin/.
        songTextArray = new SongsTextList(context.getApplicationContext(), story_name.length);

        // A separate key from the stories list, so the two like lists are stored independently.
        strLikeList = prefs.getString("LikeSongList", strLikeListDef);

        intArrayLikeSongs = getArrayFromStr(strLikeList);
        prepeareAdapter();
    }

    private void prepeareAdapter() {
        allSongs = new ArrayList<Model>(story_name.length);

        for (int i = 0; i < story_name.length; i++) {
            boolean likeSong;
            // Only the saved value 0 counts as not liked; any other number, such as the 20 in the
            // default string, counts as liked.
            if (intArrayLikeSongs[i] != 0) {
                likeSong = true;
            } else {
                likeSong = false;
            }
            // The Model keeps whatever text songTextArray holds at this moment; later loaded texts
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
        // Rebuilt on every call so likes switched since the last call are included.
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
        // Removes the trailing comma, e.g. three songs liked, not liked, liked give "1,0,1"; with
        // no songs the end index is -1 and substring throws.
        return strLikeList.substring(0, strLikeList.length() - 1);
    }

    //разбираем строку сохраненных настроек в массив лайков
    private int[] getArrayFromStr(String strTmp) {
        String tmpStr = strTmp;
        String[] split;
        int[] intTmpArray = new int[story_name.length];

        tmpStr = tmpStr.replace("[", "");
        tmpStr = tmpStr.replace("]", "");

        // An entry that is not a plain integer makes parseInt throw a NumberFormatException.
        split = tmpStr.split(",");
        // Values are read by position, one per song; when the saved list has fewer entries than
        // there are songs, the songs past its end start unliked.
        if (split.length < story_name.length) {
            for (int i = 0; i < story_name.length; i++) {
                if (i < split.length) intTmpArray[i] = Integer.parseInt(split[i]);
                else intTmpArray[i] = 0;
            }
        } else {
            // Extra saved entries beyond the song count are ignored.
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
        // PlayerSongs.likeList must be set before calling; each call returns a new adapter and
        // replaces the one stored before.
        if (PlayerSongs.likeList) {
            prepeareLikeAdapter();
            lAdapter = new ListviewAdapter(context, likeSongs);
            return lAdapter;
        } else {
            sAdapter = new ListviewAdapter(context, allSongs);
            return sAdapter;
        }
    }
}
