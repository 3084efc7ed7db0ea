/*
 * Holds one story or song entry: number, full and shortened name, duration, text, image id and
 * like flag; after construction only the like flag changes, through swichLikeSong.
 */
package com.velvazo.skazka.newyear;

public class Model {
    private int songNumber;
    private String songName;
    private String songShortName;
    private String songTime;
    private String songText;
    private int songResID;
    private boolean isLikeSong;

    public Model(int songNumber, String songName
            , String songTime, String songText
            , int songResID, boolean likeSong) {
        this.songNumber = songNumber;
        this.songName = songName;
        // songNumber must already be assigned here because trimSong puts it in front of the name.
        this.songShortName = trimSong(songName);
        this.songTime = songTime;
        this.songText = songText;
        this.songResID = songResID;
        isLikeSong = likeSong;
    }

    private String trimSong(String trimmSong) {
        String trmStr;

        // Names of 31 or more characters are cut to their first 31 plus "..", then given a 1-based
        // number, so entry 4 named "Snow" becomes "5.Snow".
        if (trimmSong.length() >= 31) {
            trimmSong = trimmSong.substring(0, 31) + "..";
            trmStr = (songNumber + 1) + "." + trimmSong;
        } else trmStr = (songNumber + 1) + "." + trimmSong;

        return trmStr;
    }
    public int getsNo() {
        return songNumber;
    }
    public String getSongName() {
        return songName;
    }
    public String getShortSongName() {
        return songShortName;
    }
    public String getSongTime() {
        return songTime;
    }
    public String getSongText() {
        return songText;
    }
    public int getSongResID() {
        return songResID;
    }
    public boolean isLikeSong() {
        return isLikeSong;
    }
    /**
     * Only the in-memory flag changes; it is stored when a list adapter turns the flags into its
     * save string.
     */
    public void swichLikeSong(){
        isLikeSong = !isLikeSong;
    }
    public int getLikeSongDraw(){
        return isLikeSong()?R.drawable.hart_on:R.drawable.hart_off;
    }
}
