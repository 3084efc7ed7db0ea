/*
 * Holds one text per story or song, with the count given by the caller. It starts filled with a
 * status message. On StartActivity.SDK_ID above 20 a background thread reads each asset, decodes
 * it and overwrites that index, so entries show the loading message until their turn. On older
 * versions no thread runs and every entry keeps a not-enough-memory message.
 */
package com.velvazo.skazka.newyear;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SongsTextList extends ArrayList<String> {
    int songsSize;
    private Context context;
    String assetDir="bin/";

    public SongsTextList(Context context, int size) {
        this.context = context;
        songsSize = size;
        for (int i = 0; i < songsSize; i++) {
            // On SDK_ID 20 or below each entry gets the low-memory message, which stays because no
            // loading thread is started.
            if(StartActivity.SDK_ID >20) {
                add("Идет загрузка текста...");
            }else add("Недостаточно памяти для загрузки текста.");
        }
        // The folder is chosen by size alone: lists with more than 20 entries read from binsong/,
        // smaller ones from bin/.
        if(songsSize>20) assetDir="binsong/";
        // assetDir is set before the thread starts because run() builds every file name from it.
        if(StartActivity.SDK_ID >20) {
            asynckWork(context);
        }
    }

    private void asynckWork(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();

                String local;
                for (int i = 0; i < songsSize; i++) {
                    BufferedReader reader = null;
                    // An IOException while opening or reading is swallowed, and that entry keeps
                    // its loading message.
                    try {
                        reader = new BufferedReader(
                                new InputStreamReader(context.getResources().getAssets().open(assetDir + "101" + Integer.toString(i, 2))));

                        // do reading, usually loop until end of file reading
                        String mLine = "";
                        while ((mLine = reader.readLine()) != null) {
                            builder.append(mLine);
                        }
                        local = builder.toString();
                        // The joined lines lose their breaks to readLine; the first 8 and last 10
                        // characters are dropped before Base64 decoding.
                        byte[] b = Base64.decode(local.substring(8, local.length() - 10).getBytes(), Base64.DEFAULT);
                        local = new String(b, "UTF-8");
                        // Turns each literal backslash-n pair in the decoded text into the
                        // platform line separator.
                        local = local.replaceAll("\\\\n", System.getProperty("line.separator"));

                        SongsTextList.this.set(i, local);
                        builder.setLength(0);
                    } catch (IOException e) {
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        };
        new Thread(runnable).start();
    }
}
