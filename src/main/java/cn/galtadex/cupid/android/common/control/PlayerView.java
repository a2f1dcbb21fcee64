/*
 * Plays a video URL in a VideoView and tells one Listener when the stream is prepared, ends or
 * fails. The MediaPlayer handed over at prepare time is kept only to apply the mute flag; play,
 * stop and errors drop it, so setMuted before preparation just stores the flag and onPrepared
 * applies it.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The room's video: a VideoView (Android's own media player) centred in a frame.
 */
public class PlayerView extends FrameLayout {

    private VideoView videoView;
    /**
     * Non-null only between onPrepared and the next play, stop or error; while null, volume
     * changes wait for the next prepare.
     */
    private MediaPlayer mediaPlayer;
    private boolean muted;
    private Listener listener;

    public PlayerView(Context context) {
        super(context);
        init(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                applyVolume();
                if (listener != null) {
                    listener.onReady(mp.getVideoWidth(), mp.getVideoHeight());
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onStopped();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mediaPlayer = null;
                if (listener != null) {
                    listener.onStopped();
                }
                // Returning true marks the error handled, so VideoView shows no error dialog and
                // does not call the completion listener as well.
                return true;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void play(String url) {
        // Drops the old player so a mute change is not sent to it before the new stream is
        // prepared.
        mediaPlayer = null;
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void stop() {
        mediaPlayer = null;
        videoView.stopPlayback();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // The same gain on both channels: 0 silences, 1 is the stream's full volume.
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public interface Listener {
        /**
         * The stream is ready and plays, with its picture size.
         */
        void onReady(int videoWidth, int videoHeight);

        /**
         * The stream ended or failed.
         */
        void onStopped();
    }
}
