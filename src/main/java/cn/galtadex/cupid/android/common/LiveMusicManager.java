package cn.galtadex.cupid.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.control.PlayerView;
import cn.galtadex.cupid.android.utils.LogUtils;

/**
 * The room's video: its two camera streams played one at a time in a single PlayerView, which the
 * live room and the game screen take in turn. Sound is off while muted or while the phone's ringer
 * is silent (when the ringer is monitored).
 */
public class LiveMusicManager {

    private static LiveMusicManager instance;

    public static LiveMusicManager getInstance() {
        if (instance == null) {
            instance = new LiveMusicManager();
        }
        return instance;
    }

    private PlayerView playerView;
    private String mainUrl;
    private String subUrl;
    /**
     * true while the second camera shows.
     */
    private boolean subShown;
    private boolean muted;
    private boolean ringerSilent;
    private BroadcastReceiver ringerReceiver;
    private LiveVideoListener listener;

    public void setListener(LiveVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the room's main camera.
     */
    public void setRoom(String channel, String mainUrl, String subUrl) {
        LogUtils.log("video-setRoom-" + channel);
        this.mainUrl = mainUrl;
        this.subUrl = subUrl;
        subShown = false;
        if (playerView == null) {
            playerView = new PlayerView(App.getInstance());
            playerView.setListener(new PlayerView.Listener() {
                @Override
                public void onReady(int videoWidth, int videoHeight) {
                    if (listener != null) {
                        listener.onVideoSizeChanged(0, 0, 1);
                        listener.onReady();
                    }
                }

                @Override
                public void onStopped() {
                    if (listener != null) {
                        listener.onVideoSizeChanged(0, 0, 0);
                        listener.onStopped();
                    }
                }
            });
            applyVolume();
        }
        play();
    }

    /**
     * The video view, taken out of the container it was in, for the caller to add; null before a
     * room was set.
     */
    public PlayerView showVideoView() {
        if (playerView != null && playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        return playerView;
    }

    /**
     * The same video view, for the game screen's background.
     */
    public PlayerView showBackgroundVideoView() {
        return showVideoView();
    }

    public boolean hasVideoView() {
        return playerView != null;
    }

    /**
     * Switches to the other camera.
     */
    public void switchCamera() {
        if (playerView != null) {
            subShown = !subShown;
            play();
        }
    }

    /**
     * true while the main camera shows, whose picture matches the claw's directions as they are.
     */
    public boolean isMainCameraShown() {
        return !subShown;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    public void startRingerMonitor() {
        if (ringerReceiver != null) {
            return;
        }
        ringerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                readRinger();
            }
        };
        App.getInstance().registerReceiver(ringerReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        readRinger();
    }

    public void stopRingerMonitor() {
        if (ringerReceiver != null) {
            App.getInstance().unregisterReceiver(ringerReceiver);
            ringerReceiver = null;
        }
        ringerSilent = false;
        applyVolume();
    }

    /**
     * Stops the video and drops the view and the listener; the next room starts afresh.
     */
    public void release() {
        if (playerView != null) {
            playerView.stop();
            showVideoView();
            playerView = null;
        }
        listener = null;
        mainUrl = null;
        subUrl = null;
        subShown = false;
    }

    private void play() {
        String url = subShown ? subUrl : mainUrl;
        if (!TextUtils.isEmpty(url)) {
            playerView.play(url);
        }
    }

    private void readRinger() {
        AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        ringerSilent = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
        applyVolume();
    }

    private void applyVolume() {
        if (playerView != null) {
            playerView.setMuted(muted || ringerSilent);
        }
    }

    public interface LiveVideoListener {
        /**
         * The stream shown is ready and plays.
         */
        void onReady();

        /**
         * The stream shown ended or failed.
         */
        void onStopped();

        /**
         * Reports with a width of 0 carry the stream's state: 1 playing, 0 stopped.
         */
        void onVideoSizeChanged(int w, int h, int state);
    }
}
