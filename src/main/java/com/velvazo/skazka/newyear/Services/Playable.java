package com.velvazo.skazka.newyear.Services;

/**
 * Playback commands that the player screens answer, from their own buttons and from the
 * notification's actions.
 */
public interface Playable {
    void onTrackPrevious();

    void onTrackPlay();

    void onTrackPause();

    void onTrackNext();
}
