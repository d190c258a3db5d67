/*
 * Plays raw sound resources through one MediaPlayer held by the shared instance. startPlay,
 * stopPlay and the completion callback all lock that instance, so a sound finishing and a new
 * start never change the field at the same time.
 */
package utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One shared player for the app's short sounds. Starting a sound stops the one playing.
 */
public class MediaPlayerUtils {
    private static MediaPlayerUtils instance;
    /**
     * Null whenever nothing plays; each player is released before the field moves on.
     */
    private MediaPlayer mediaPlayer;

    public static synchronized MediaPlayerUtils getInstance() {
        if (instance == null) {
            instance = new MediaPlayerUtils();
        }
        return instance;
    }

    public synchronized void startPlay(Context context, int rawResId) {
        stopPlay();
        // create returns null when the sound cannot be opened.
        mediaPlayer = MediaPlayer.create(context, rawResId);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (MediaPlayerUtils.this) {
                        // A finished player that has since been replaced no longer matches the
                        // field, so its callback leaves the newer sound playing.
                        if (mp == mediaPlayer) {
                            stopPlay();
                        }
                    }
                }
            });
            mediaPlayer.start();
        }
    }

    public synchronized void stopPlay() {
        if (mediaPlayer != null) {
            // Release frees the player; nulling the field keeps a second stopPlay from touching a
            // released one.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
