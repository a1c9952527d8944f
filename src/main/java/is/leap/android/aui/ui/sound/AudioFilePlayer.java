/*
 * Keeps at most one current MediaPlayer. play stops the previous one, creates a new one, sets its
 * file and prepares it asynchronously. Both listeners compare the player they receive with the
 * current field, so a player replaced by a later play or stop does nothing. stop clears the field
 * before releasing the player.
 */
package is.leap.android.aui.ui.sound;

import android.media.MediaPlayer;

import is.leap.android.aui.AUILog;

import java.io.IOException;

/**
 * Plays a downloaded audio file with one MediaPlayer at a time. The player is released when the
 * file ends or on stop.
 */
public class AudioFilePlayer {
    private SoundHost host;
    private MediaPlayer mediaPlayer;

    public void setHost(SoundHost host) {
        this.host = host;
    }

    public void play(String path) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        // Stored before setDataSource, so the stop in the catch finds and releases this player.
        mediaPlayer = player;
        try {
            player.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            AUILog.logSoundError("AudioFilePlayer: cannot play " + path + ": " + e.getMessage());
            stop();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only if no later play or stop has replaced this player.
                if (mediaPlayer == mp) mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer == mp) stop();
            }
        });
        // Returns at once; playback begins in onPrepared.
        player.prepareAsync();
    }

    public boolean isPlaying() {
        try {
            // isPlaying can throw IllegalStateException in some player states, which is reported
            // here as not playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void stop() {
        MediaPlayer player = mediaPlayer;
        // Cleared first, so this player's listeners no longer match and a repeated stop returns
        // early.
        mediaPlayer = null;
        if (player == null) return;
        try {
            // Stops only a playing player; a player that was never started goes straight to
            // release.
            if (player.isPlaying()) player.stop();
        } catch (IllegalStateException e) {
            // not started yet
        }
        player.release();
    }
}
