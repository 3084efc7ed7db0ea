/*
 * Holds one text per story or per song, and StartActivity.story decides which name array sets the
 * count. The list starts full of a loading message. A background thread then reads each asset in
 * turn, decodes it and overwrites that index, so readers see the placeholder for any entry not yet
 * finished.
 */
package com.velvazo.skazka.newyear;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SongsList extends ArrayList<String> {
    int songsSize;
    private Context context;

    public SongsList(Context context) {
        this.context = context;
        if (StartActivity.story) {
            songsSize = context.getResources().getStringArray(R.array.story_name).length;
        } else {
            songsSize = context.getResources().getStringArray(R.array.story_song_name).length;
        }
        for (int i = 0; i < songsSize; i++) {
            add("Идет загрузка текста...");
        }
        asynckWork(context);
    }

    private void asynckWork(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();

                String local;
                // Reads every file in order on the single background thread; files whose read
                // fails are skipped and the loop goes on.
                for (int i = 0; i < songsSize; i++) {
                    BufferedReader reader = null;
                    // If the asset cannot be opened or read, the IOException is swallowed and that
                    // entry keeps its placeholder.
                    try {
                        reader = new BufferedReader(
                                new InputStreamReader(context.getResources().getAssets().open("bin/" + "101" + Integer.toString(i, 2))));

                        // do reading, usually loop until end of file reading
                        String mLine = "";
                        while ((mLine = reader.readLine()) != null) {
                            builder.append(mLine);
                        }
                        local = builder.toString();
                        // readLine strips line breaks, so the lines are joined with none; the
                        // first 8 and last 10 characters are then dropped before Base64 decoding.
                        byte[] b = Base64.decode(local.substring(8, local.length() - 10).getBytes(), Base64.DEFAULT);
                        local = new String(b, "UTF-8");
                        // The pattern matches a literal backslash followed by n and turns it into
                        // the platform line separator.
                        local = local.replaceAll("\\\\n", System.getProperty("line.separator"));

                        SongsList.this.set(i, local);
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
        // A plain thread with no handle kept, so callers cannot wait for it and simply read
        // whatever has been set so far.
        new Thread(runnable).start();
    }
}
