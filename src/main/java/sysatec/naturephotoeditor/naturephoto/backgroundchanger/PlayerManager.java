/*
 * Wraps one ExoPlayer instance that plays a local file in a given PlayerView. init builds and
 * starts the player. getCurrentPositions reads its position. reset and release tear it down and
 * clear the field, so later calls become no-ops and the position reads as 0.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

/**
 * Plays one video file in a PlayerView. init makes a new player each time it runs; reset and
 * release drop it, and both may run more than once.
 */
public class PlayerManager {
    private SimpleExoPlayer player;

    public PlayerManager(Context context) {
    }

    /**
     * Creates the player, attaches it to playerView and starts playing the file at path.
     */
    public void init(Context context, PlayerView playerView, String path) {
        player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        // The plain file path is turned into a file Uri for the media item.
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        player.prepare();
        // prepare starts loading, and play-when-ready begins playback as soon as enough is
        // buffered.
        player.setPlayWhenReady(true);
    }

    /**
     * The playing position in ms, 0 while there is no player.
     */
    public long getCurrentPositions() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    /**
     * Stops and releases the player; the next init makes a new one.
     */
    public void reset() {
        if (player != null) {
            player.stop();
        }
        release();
    }

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the field lets release and reset run again without touching a released
            // player.
            player = null;
        }
    }
}
