package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;

import com.google.android.exoplayer2.ui.PlayerView;

// SKELETON (compile-only, to be replaced)
public class PlayerManager {
    public PlayerManager(Context context) { }
    public void init(Context context, PlayerView playerView, String path) { }
    public long getCurrentPositions() { return 0; }
    public void reset() { }
    public void release() { }
}
